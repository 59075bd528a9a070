/*
 * Runnable that hands a fixed list to a ResultCallback when run. Both mode branches make the same
 * accept call, so mode does not change the result.
 */
package unnamed;

import java.util.List;

public final class ListTask implements Runnable {
    public final ResultCallback target;
    public final List items;
    public final int mode;

    public ListTask(ResultCallback listConsumer, List list, int mode) {
        this.mode = mode;
        this.target = listConsumer;
        this.items = list;
    }

    @Override
    public final void run() {
        List list = this.items;
        switch (this.mode) {
            case 0:
                this.target.accept(list);
                return;
            default:
                this.target.accept(list);
                return;
        }
    }
}
