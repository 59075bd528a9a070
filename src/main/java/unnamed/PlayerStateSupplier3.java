/*
 * Supplies a value from a captured SimpleBasePlayer.State, with the mode choosing which of the
 * player's static helpers to call. Modes 0 to 6 each map to one helper, and any other value uses
 * the default branch. The helper runs on each get call, not at construction.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

import com.google.common.base.Supplier;

public final class PlayerStateSupplier3 implements Supplier {
    public final int mode;
    public final SimpleBasePlayer.State state;

    public PlayerStateSupplier3(SimpleBasePlayer.State state, int i) {
        this.mode = i;
        this.state = state;
    }

    @Override
    public final Object get() {
        SimpleBasePlayer.State state = this.state;
        switch (this.mode) {
            case 0:
                return SimpleBasePlayer.L(state);
            case 1:
                return SimpleBasePlayer.S(state);
            case 2:
                return SimpleBasePlayer.H(state);
            case 3:
                return SimpleBasePlayer.l0(state);
            case 4:
                return SimpleBasePlayer.G(state);
            case 5:
                return SimpleBasePlayer.f(state);
            case 6:
                return SimpleBasePlayer.n(state);
            default:
                return SimpleBasePlayer.g(state);
        }
    }
}
