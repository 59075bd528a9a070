/*
 * Holds a static cue-dispatch entry point that never forwards cues to the given TextOutput.
 */
package unnamed;

import androidx.media3.exoplayer.text.TextOutput;

import java.util.List;

public abstract class TextOutputHelper {

  // Intentionally does nothing.
  public static void dispatchCues(TextOutput textOutput, List cues) {}
}
