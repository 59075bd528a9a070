/*
 * Report of the recent host probes built by ProbeCache.buildReport: the JSON list of the last
 * outcomes ("" when none is recent), its kind, the probe time per reported host, and whether the
 * list was cut short.
 */
package unnamed;

import java.util.HashMap;

public final class ProbeReport {
    public final String json;
    public final int kind;
    public final HashMap times;
    public final boolean truncated;

    public ProbeReport(String json, int kind, HashMap times, boolean truncated) {
        this.json = json;
        this.kind = kind;
        this.times = times;
        this.truncated = truncated;
    }
}
