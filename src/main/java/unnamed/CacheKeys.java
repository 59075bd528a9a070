/*
 * Cache key for a DataSpec: its explicit key when set, otherwise its URI as a string.
 */
package unnamed;

import androidx.media3.datasource.DataSpec;

public abstract class CacheKeys {
    public static String cacheKey(DataSpec spec) {
        return spec.key != null ? spec.key : spec.uri.toString();
    }
}
