/*
 * Static one-line helpers that configure platform HTTP request builders, an upload sink and an
 * audio-track builder. Each forwards its arguments unchanged and keeps no state. Callers decide
 * the order of calls, since every helper only sets one property on the builder it receives.
 */
package unnamed;

import android.content.Context;
import android.media.AudioTrack;
import android.net.http.UploadDataProvider;
import android.net.http.UploadDataSink;
import android.net.http.UrlRequest;

import java.util.concurrent.Executor;

public abstract class HttpRequestUtil {
    public static void setHttpMethod(UrlRequest.Builder builder, String method) {
        builder.setHttpMethod(method);
    }

    public static void addRangeHeader(UrlRequest.Builder builder, String range) {
        // The range value goes in verbatim, so the caller must supply an already formatted header
        // value.
        builder.addHeader("Range", range);
    }

    /**
     * Unlike the other setters, this one returns the builder, so it can be chained.
     */
    public static UrlRequest.Builder allowDirectExecutor(UrlRequest.Builder builder) {
        return builder.setDirectExecutorAllowed(true);
    }

    public static void setAudioContext(AudioTrack.Builder builder, Context context) {
        builder.setContext(context);
    }

    public static void reportReadSucceeded(UploadDataSink uploadDataSink) {
        // Reports the pending read as complete with the final-chunk flag cleared, so more upload
        // data is expected afterwards.
        uploadDataSink.onReadSucceeded(false);
    }

    public static void setUploadDataProvider(UrlRequest.Builder builder, UploadDataProvider uploadDataProvider, Executor executor) {
        builder.setUploadDataProvider(uploadDataProvider, executor);
    }

    public static void addUserAgentHeader(UrlRequest.Builder builder, String userAgent) {
        builder.addHeader("User-Agent", userAgent);
    }

    /**
     * Generic form of the two fixed-name header helpers above; name and value are passed
     * unchecked.
     */
    public static void addHeader(UrlRequest.Builder builder, String name, String value) {
        builder.addHeader(name, value);
    }
}
