/*
 * Every method ignores its arguments: toFormat and extractBinaryData always return null, and
 * populateMetadata leaves the builder untouched.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

public abstract class MetadataHelpers {

    public static Format toFormat(Metadata.Entry entry) {
        return null;
    }

    public static void populateMetadata(Metadata.Entry entry, MediaMetadata.Builder builder) {
    }

    public static byte[] extractBinaryData(Metadata.Entry entry) {
        return null;
    }
}
