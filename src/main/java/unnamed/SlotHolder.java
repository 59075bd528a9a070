/*
 * Pairs a container view group with its owner and carries mutable slot state: a raw item list, an
 * integer position and a label that starts empty.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class SlotHolder {
    public final ViewGroup container;
    public final ScrollWatcherView owner;
    public final ArrayList items = new ArrayList();
    public int position;
    public String label = "";

    public SlotHolder(ViewGroup viewGroup, ScrollWatcherView slotOwner) {
        this.container = viewGroup;
        this.owner = slotOwner;
    }
}
