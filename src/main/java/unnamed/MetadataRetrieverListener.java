/*
 * Receives the prepare and failure callbacks of MetadataRetriever's internal retriever and
 * forwards each, with its arguments, to the static methods a and c of the MetadataRetriever it was
 * built with. It holds no state beyond that reference.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.MetadataRetriever;
import androidx.media3.exoplayer.source.TrackGroupArray;

public final class MetadataRetrieverListener implements MetadataRetriever.MetadataRetrieverInternal.OnPreparedListener, MetadataRetriever.MetadataRetrieverInternal.OnFailureListener {
    public final MetadataRetriever retriever;

    public MetadataRetrieverListener(MetadataRetriever metadataRetriever) {
        this.retriever = metadataRetriever;
    }

    @Override // androidx.media3.exoplayer.MetadataRetriever.MetadataRetrieverInternal.OnFailureListener
    public final void onFailure(Exception exc) {
        MetadataRetriever.a(this.retriever, exc);
    }

    @Override // androidx.media3.exoplayer.MetadataRetriever.MetadataRetrieverInternal.OnPreparedListener
    public final void onPrepared(TrackGroupArray trackGroupArray, Timeline timeline) {
        MetadataRetriever.c(this.retriever, trackGroupArray, timeline);
    }
}
