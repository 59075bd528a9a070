/*
 * Guava Supplier that defers a call to one of three static SimpleBasePlayer methods. The method is
 * fixed by kind at construction, and the stored state and index are passed along each time get
 * runs.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

import com.google.common.base.Supplier;

public final class PlayerStateSupplier2 implements Supplier {
    public final int kind;
    public final SimpleBasePlayer.State state;
    public final int index;

    public PlayerStateSupplier2(SimpleBasePlayer.State state, int index, int kind) {
        this.kind = kind;
        this.state = state;
        this.index = index;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        // Kind 0 selects w and 1 selects M; every other value, negative ones included, falls
        // through to u.
        switch (this.kind) {
            case 0:
                return SimpleBasePlayer.w(this.state, this.index);
            case 1:
                return SimpleBasePlayer.M(this.state, this.index);
            default:
                return SimpleBasePlayer.u(this.state, this.index);
        }
    }
}
