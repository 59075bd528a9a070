/*
 * Supplier that calls one of two static ExoPlayer.Builder methods with the stored track selector
 * each time get runs.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.TrackSelector;

import com.google.common.base.Supplier;

public final class PlayerBuilderSupplier4 implements Supplier {
    public final int kind;
    public final TrackSelector trackSelector;

    public PlayerBuilderSupplier4(TrackSelector trackSelector, int kind) {
        this.kind = kind;
        this.trackSelector = trackSelector;
    }

    @Override
    public final Object get() {
        // kind 0 selects s. Every other value, negatives included, selects m.
        switch (kind) {
            case 0:
                return ExoPlayer.Builder.s(this.trackSelector);
            default:
                return ExoPlayer.Builder.m(this.trackSelector);
        }
    }
}
