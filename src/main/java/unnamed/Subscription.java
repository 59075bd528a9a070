/*
 * Holds a subscription record: name, count, type, price, a start and end, and a code, all fixed at
 * construction. The mutable fields are left unset by the constructor. isTestOrActive tells whether
 * the type is one of two status strings.
 */
package unnamed;

public final class Subscription {
    public final String name;
    public final int count;
    public final String type;
    public String label;
    public final long price;
    public final long start;
    public final long end;
    public final String code;
    public boolean enabled;
    public int index;
    public long timestamp;
    public boolean visible;
    public GeoPlace extra;

    /**
     * label, enabled, index, timestamp, visible and extra keep their defaults (null, false or 0)
     * until callers assign them.
     */
    public Subscription(int count, long start, long end, long price, String type, String name, String code) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.count = count;
        this.name = name;
        this.code = code;
        this.price = price;
    }

    /** True when the status is trial ("teste") or active ("ativo"). */
    public final boolean isTestOrActive() {
        String type = this.type;
        // Calling equals on the constant makes a null type return false instead of throwing.
        return "teste".equals(type) || "ativo".equals(type);
    }
}
