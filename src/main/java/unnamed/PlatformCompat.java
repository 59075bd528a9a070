/*
 * Thin static wrappers over Android framework calls, so callers reach each platform method through
 * one place. Each method forwards its arguments unchanged, except where a fixed framework constant
 * is passed in.
 */
package unnamed;

import android.app.Activity;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.TextView;

public abstract class PlatformCompat {

    // library-internal branch removed: see README (FrameworkMediaDrm listener setters)

    public static void disableBreakStrategy(TextView textView) {

        // 0 is TextView's simple break strategy, so lines are wrapped without the high-quality
        // balancing pass.
        textView.setBreakStrategy(0);
    }

    public static void disableHyphenation(TextView textView) {

        // 0 is the "none" hyphenation frequency, which turns automatic hyphenation off.
        textView.setHyphenationFrequency(0);
    }

    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
        // 2 is AudioManager's output-devices flag, so only sinks such as speakers and headsets are
        // listed.
        return audioManager.getDevices(2);
    }

    /**
     * Returns the PackageManager grant result: 0 when granted, -1 when denied.
     */
    public static int checkAudioPermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.READ_MEDIA_AUDIO");
    }

    public static int checkImagePermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES");
    }

    public static int checkVideoPermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.READ_MEDIA_VIDEO");
    }

    public static AudioTrack.Builder newAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }
}
