/*
 * Player metadata output that hands every Metadata object to
 * DefaultRendererCapabilitiesList.Factory.a and does nothing else.
 */
package unnamed;

import androidx.media3.common.Metadata;
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList;
import androidx.media3.exoplayer.metadata.MetadataOutput;

public final class MetadataListener implements MetadataOutput {

    @Override
    public final void onMetadata(Metadata metadata) {
        DefaultRendererCapabilitiesList.Factory.a(metadata);
    }
}
