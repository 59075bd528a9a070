/*
 * Defers one static call until get() runs. The constructor stores a kind selector with a receiver
 * and an argument, and get() picks the target from the kind and passes both values, cast to the
 * types that target takes. Kinds 0 to 7 each map to one target, and any other kind falls to the
 * final branch.
 */
package unnamed;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Size;

import com.google.common.base.Supplier;
import com.google.common.graph.AbstractNetwork;

public final class CallSupplier implements Supplier {

    public final int kind;
    public final Object receiver;
    public final Object argument;

    public CallSupplier(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        // Casting happens only here, so a receiver or argument of the wrong type for its kind
        // fails with a ClassCastException when get() runs, not at construction.
        switch (kind) {
            case 0:
                // Kind 0 is the only branch that passes the receiver and argument uncast.
                return AbstractNetwork.c(receiver, argument);
            case 1:
                return SimpleBasePlayer.i0((SimpleBasePlayer.State) receiver, (Size) argument);
            case 2:
                return SimpleBasePlayer.l((SimpleBasePlayer.State) receiver, (MediaMetadata) argument);
            case 3:
                return SimpleBasePlayer.Z((SimpleBasePlayer.State) receiver, (SurfaceHolder) argument);
            case 4:
                return SimpleBasePlayer.Y((SimpleBasePlayer.State) receiver, (SurfaceView) argument);
            case 5:
                return SimpleBasePlayer.z((SimpleBasePlayer.State) receiver, (AudioAttributes) argument);
            case 6:
                return SimpleBasePlayer.Q((SimpleBasePlayer) receiver, (SimpleBasePlayer.State) argument);
            case 7:
                return SimpleBasePlayer.t((SimpleBasePlayer.State) receiver, (PlaybackParameters) argument);
            default:
                return SimpleBasePlayer.K((SimpleBasePlayer.State) receiver, (TrackSelectionParameters) argument);
        }
    }
}
