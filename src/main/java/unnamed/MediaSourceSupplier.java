/*
 * Builds a media-source factory on each get(), choosing by kind: 0 uses the progressive factory
 * helper and any other value the single-sample one. Both are given the stored supplier and
 * consumer, which are fixed at construction.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;

import com.google.common.base.Supplier;

public final class MediaSourceSupplier implements Supplier {
    public final int kind;

    public final Supplier factory;
    public final Consumer listener;

    public MediaSourceSupplier(Supplier factory, Consumer consumer, int i) {
        this.kind = i;
        this.factory = factory;
        this.listener = consumer;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ProgressiveMediaSource.Factory.b(this.factory, this.listener);
            default:
                return SingleSampleMediaSource.Factory.a(this.factory, this.listener);
        }
    }
}
