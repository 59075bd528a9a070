/*
 * Holds three independent static media and GL helpers: an empty crypto pattern, an immutable
 * ordered spliterator over a Guava collection, and an RGBA pixel read into a bound buffer.
 */
package unnamed;

import android.media.MediaCodec;
import android.opengl.GLES30;

import com.google.common.collect.ImmutableCollection;

import java.util.Spliterator;
import java.util.Spliterators;

public abstract class MediaGlUtils {

  public static MediaCodec.CryptoInfo.Pattern createEmptyPattern() {
    // The pattern has zero encrypted blocks and zero skipped blocks.
    return new MediaCodec.CryptoInfo.Pattern(0, 0);
  }

  public static Spliterator toSpliterator(ImmutableCollection collection) {
    // The size comes from the collection; the flags declare the elements unchangeable, non-null
    // and in iteration order.
    return Spliterators.spliterator(
        collection, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
  }

  // Reads into the currently bound pixel pack buffer at offset 0.
  public static void readPixels(int width, int height) {
    // This needs a current GLES 3.0 context on the calling thread; it writes width * height * 4
    // bytes of RGBA data.
    GLES30.glReadPixels(
        /* x= */ 0,
        /* y= */ 0,
        /* width= */ width,
        /* height= */ height,
        /* format= */ GLES30.GL_RGBA,
        /* type= */ GLES30.GL_UNSIGNED_BYTE,
        /* pixels= */ 0);
  }
}
