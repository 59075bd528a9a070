/*
 * One server of the reseller's panel: a fixed host, or a list of addresses, or "*" for all hosts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ServerEntry {
    public String host = "";
    public final List<String> addresses = new ArrayList<>();

    public boolean isGlobal() { return "*".equals(host); }

    public boolean hasFixedHost() { return !host.isEmpty() && !isGlobal(); }
}
