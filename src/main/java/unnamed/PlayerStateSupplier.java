package unnamed;

import androidx.media3.common.SimpleBasePlayer;

import com.google.common.base.Supplier;

/**
 * Defers one of four SimpleBasePlayer static calls, chosen by type and each given the captured
 * state and flag: 0, 1 and 2 select c0, b0 and j0, and any other value selects y. Nothing runs
 * until get is called, and each get repeats the call.
 */
public final class PlayerStateSupplier implements Supplier {
    public final int type;
    public final SimpleBasePlayer.State state;
    public final boolean flag;

    public PlayerStateSupplier(SimpleBasePlayer.State state, boolean z, int i) {
        this.type = i;
        this.state = state;
        this.flag = z;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return SimpleBasePlayer.c0(this.state, this.flag);
            case 1:
                return SimpleBasePlayer.b0(this.state, this.flag);
            case 2:
                return SimpleBasePlayer.j0(this.state, this.flag);
            default:
                return SimpleBasePlayer.y(this.state, this.flag);
        }
    }
}
