/*
 * Static helpers that drive a SubtitleParser: one parses a whole array into the caller's consumer,
 * one parses a slice with all output options into a Subtitle, and one does nothing.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;

import com.google.common.collect.ImmutableList;

import java.util.Objects;

import unnamed.ApiCallbackAdapter;

public abstract class b {
    public static void a(SubtitleParser parser, byte[] data, SubtitleParser.OutputOptions outputOptions, Consumer<CuesWithTiming> outputConsumer) {
        parser.parse(data, 0, data.length, outputOptions, outputConsumer);
    }

    public static Subtitle b(SubtitleParser parser, byte[] data, int offset, int length) {
        ImmutableList.Builder<CuesWithTiming> builder = ImmutableList.builder();
        Objects.requireNonNull(builder);
        // The builder is handed to the adapter used as the output consumer, and it is built only
        // after parse returns, so the Subtitle holds everything gathered by then.
        parser.parse(data, offset, length, SubtitleParser.OutputOptions.ALL, new ApiCallbackAdapter(builder, 23));
        return new CuesWithTimingSubtitle(builder.build());
    }

    public static void c(SubtitleParser parser) {
    }
}
