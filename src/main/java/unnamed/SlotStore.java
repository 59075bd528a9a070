/*
 * Keeps per-slot state in parallel arrays that all share one capacity and are indexed by slot.
 * Callers write a slot through the two update methods, which report whether anything they compare
 * has changed, so callers can skip redundant work when they get false.
 */
package unnamed;

import java.util.Arrays;

/**
 * Estado por posicao guardado em arrays paralelos; os metodos update* devolvem
 * true quando algum valor da posicao mudou.
 */
public final class SlotStore {
    public final Object[] values;
    public final int[] ids;
    public final boolean[] flags;
    public final boolean[] locked;
    public final boolean[] visible;
    public final boolean[] valid;
    public final int[] counts;
    public final float[] weights;

    public SlotStore(int cap) {
        // A capacity of zero or less still yields one slot, so slot 0 always exists.
        int c = Math.max(1, cap);
        values = new Object[c];
        ids = new int[c];
        flags = new boolean[c];
        locked = new boolean[c];
        visible = new boolean[c];
        valid = new boolean[c];
        // Slots start valid with visible false, so on a fresh slot updateFloat(v, s, false)
        // returns false and writes nothing.
        Arrays.fill(valid, true);
        counts = new int[c];
        weights = new float[c];
        Arrays.fill(ids, -1);
    }

    public final boolean updateFloat(float v, int slot, boolean ok) {
        // The weight only counts while ok is true: after updateFloat(0.5f, s, true),
        // updateFloat(0.9f, s, false) returns true because visibility changed, but
        // updateFloat(0.7f, s, false) then returns false and the weight stays 0.9f.
        if (!valid[slot] || visible[slot] != ok || (ok && weights[slot] != v)) {
            valid[slot] = true;
            visible[slot] = ok;
            weights[slot] = v;
            return true;
        }
        return false;
    }

    public final boolean updateEntry(int slot, int id, Object value, boolean busy, boolean empty, int count) {
        // ids is written before and outside the change test, so a new id alone returns false; a
        // null value always stores -1 whatever id is passed.
        ids[slot] = value == null ? -1 : id;
        // Values are compared by reference, not with equals, so an equal but distinct object
        // counts as a change.
        if (values[slot] != value
                || flags[slot] != busy
                || locked[slot] != empty
                || counts[slot] != count) {
            values[slot] = value;
            flags[slot] = busy;
            locked[slot] = empty;
            counts[slot] = count;
            return true;
        }
        return false;
    }
}
