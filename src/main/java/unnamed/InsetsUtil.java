/*
 * Thin static wrappers around platform calls. Most set one named parameter on a MediaParser, and
 * the others build a route discovery preference or change system bar appearance. Each wrapper
 * makes exactly one platform call with the values shown.
 */
package unnamed;

import android.media.MediaParser;
import android.media.RouteDiscoveryPreference;
import android.view.WindowInsetsController;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

public abstract class InsetsUtil {
    public static void enableChunkIndexExposure(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", true);
    }

    public static void overrideCaptionDeclarations(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", true);
    }

    public static void includeSupplementalData(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", true);
    }

    /**
     * Builds a preference for the given route features with active scanning turned off.
     */
    public static RouteDiscoveryPreference.Builder newDiscoveryPreference(ImmutableList<String> immutableList) {
        return new RouteDiscoveryPreference.Builder(immutableList, false);
    }

    public static void noop() {
    }

    public static void disableCuesSeeking(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", true);
    }

    /**
     * Passes any parameter name and value straight to the parser.
     */
    public static void setParam(MediaParser mediaParser, String string, Object object) {
        mediaParser.setParameter(string, object);
    }

    /**
     * Passes the list as the value of the caption-formats parameter.
     */
    public static void exposeCaptionFormats(MediaParser mediaParser, ArrayList arrayList) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", arrayList);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        // Mask 24 covers the light status bar and light navigation bar flags, and value 0 clears
        // both.
        windowInsetsController.setSystemBarsAppearance(0, 24);
    }

    public static void exposeDummySeekMap(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", true);
    }
}
