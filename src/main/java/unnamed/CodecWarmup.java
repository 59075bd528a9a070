/*
 * Queries Media3's decoder lists for AVC, HEVC and AAC audio, not secure and without tunneling; a
 * failed query is logged with its exception name and the loop moves on to the next type.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

public abstract class CodecWarmup {
    public static void warmUp() {
        for (String mimeType : new String[]{"video/avc", "video/hevc", "audio/mp4a-latm"}) {
            try {
                MediaCodecUtil.getDecoderInfos(mimeType, false, false);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                AppUtil.logInfo("player: aquecer não consultou " + mimeType + " (" + e.getClass().getSimpleName() + ")");
            }
        }
    }
}
