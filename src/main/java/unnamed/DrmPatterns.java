/*
 * Builds a MediaCodec CryptoInfo pattern, passing the blocks-to-encrypt and blocks-to-skip counts
 * through unchanged; noOp has an empty body.
 */
package unnamed;

import android.media.MediaCodec;

public abstract class DrmPatterns {
    public static MediaCodec.CryptoInfo.Pattern createPattern(int i, int i2) {
        return new MediaCodec.CryptoInfo.Pattern(i, i2);
    }

    public static void noOp() {
    }
}
