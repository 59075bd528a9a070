/*
 * Two static helpers that take an extractor: one ignores it and returns an empty immutable list,
 * and the other returns the same instance unchanged.
 */
package unnamed;

import androidx.media3.extractor.Extractor;

import com.google.common.collect.ImmutableList;

import java.util.List;

public abstract class ExtractorUtil {
    public static List emptyExtractors(Extractor ex) {
        return ImmutableList.of();
    }

    public static Extractor passThrough(Extractor ex) {
        return ex;
    }
}
