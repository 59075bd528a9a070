/*
 * Static wrappers over Android media and window calls: MediaFormat reads with defaults, removal of
 * codecs-string, audio builder options, bar contrast switches and codec PerformancePoint creation.
 * Every wrapped call exists only from API level 29, so callers must reach these methods only on
 * that level or above.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Window;

public abstract class MediaUtils {

    public static void init() {}

    /**
     * A missing key gives -1 for width, height, frame rate, bitrate and channel count, but 0
     * through getIntOrZero.
     */
    public static int getWidth(MediaFormat f) { return f.getInteger("width", -1); }
    public static int getHeight(MediaFormat f) { return f.getInteger("height", -1); }
    public static float getFrameRate(MediaFormat f) { return f.getFloat("frame-rate", -1); }
    public static int getBitrate(MediaFormat f) { return f.getInteger("bitrate", -1); }
    public static int getIntOrZero(MediaFormat f, String k) { return f.getInteger(k, 0); }

    public static void removeCodecsString(MediaFormat f) {
        f.removeKey("codecs-string");
    }

    public static int getChannelCount(MediaFormat f) { return f.getInteger("channel-count", -1); }

    public static void setCapturePolicy(AudioAttributes.Builder b, int p) {
        b.setAllowedCapturePolicy(p);
    }

    public static void setOffloadedPlayback(AudioTrack.Builder b, boolean offload) {
        b.setOffloadedPlayback(offload);
    }

    public static void disableNavBarContrast(Window w) {
        w.setNavigationBarContrastEnforced(false);
    }

    public static void disableStatusBarContrast(Window w) {
        w.setStatusBarContrastEnforced(false);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint
    createPerformancePoint(int w, int h, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(w, h, fps);
    }

    /**
     * Fixed point of 1280 by 720 at 60 frames per second.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint hd720PerformancePoint() {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    /**
     * Fit mode for MediaUtils2.fitSize when a video of srcW x srcH fills a screen of bW x bH: 2
     * (stretch) when the two shapes differ by under 3 %, so a near match shows no thin bars, else 0
     * (fit inside).
     */
    public static int scaleMode(int srcW, int srcH, int bW, int bH) {
        if (srcW <= 0 || srcH <= 0 || bW <= 0 || bH <= 0) {
            return 0;
        }
        double ratio = ((double) srcW * bH) / ((double) srcH * bW);
        return Math.abs(ratio - 1.0) < 0.03 ? 2 : 0;
    }
}
