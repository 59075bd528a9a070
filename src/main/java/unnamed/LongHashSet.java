/*
 * Stores distinct non-zero longs in an open-addressing array. add hashes the value and walks
 * forward from the masked slot until it finds the value or an empty slot. Before inserting, it
 * grows the table whenever the new size would exceed half its length.
 */
package unnamed;

/**
 * Conjunto de longs com sondagem linear, sem boxing. 0 marca slot vazio e nunca entra;
 * a tabela dobra quando passaria de metade da ocupação.
 */
public final class LongHashSet {

    public int size;
    public long[] slots;

    public LongHashSet(int kind) {
        switch (kind) {
            case 1:
                slots = new long[3];
                return;
            default:
                slots = new long[4096];
                return;
        }
    }

    public boolean add(long value) {
        if (value == 0L) return false;             // sentinela de slot vazio
        // Example: with 4096 slots, adding the 2049th value doubles the table to 8192 before
        // inserting.
        if ((size + 1) * 2 > slots.length) rehash();
        int mask = slots.length - 1;
                int idx = (int) (mix(value) & mask);
                while (true) {
                        if (slots[idx] == 0L) {
                                slots[idx] = value;
                                size++;
                                return true;
                        } else if (slots[idx] == value) {
                                return false;                           // já presente
                        }
                        idx = (idx + 1) & mask;
                }
    }

    private void rehash() {
        long[] old = slots;
        slots = new long[old.length * 2];
        size = 0;
        // Reinserting through add rebuilds size and each value's position in the larger table.
        for (long s : old) if (s != 0L) add(s);
    }

    /** Primeira rodada do fmix64 do MurmurHash3. */
    private static long mix(long v) {
        v ^= v >>> 33; v *= 0xff51afd7ed558ccdL;
        v ^= v >>> 33;
        return v;
    }
}
