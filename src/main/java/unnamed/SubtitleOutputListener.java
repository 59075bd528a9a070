/*
 * Media3 TextOutput that passes grouped cues to DefaultRendererCapabilitiesList.Factory.b, and the
 * list-of-cues callback to TextOutputDefaults.onCues together with this listener.
 */
package unnamed;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList;
import androidx.media3.exoplayer.text.TextOutput;

import java.util.List;

public final class SubtitleOutputListener implements TextOutput {

    @Override
    public void onCues(CueGroup cueGroup) {
        DefaultRendererCapabilitiesList.Factory.b(cueGroup);
    }

    @Override
    public void onCues(List<Cue> cues) {
        TextOutputDefaults.onCues(this, cues);
    }
}
