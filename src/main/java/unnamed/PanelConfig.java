/*
 * What the reseller's panel says about its servers: each server entry either covers every host
 * (global) or names its host or addresses, which CoverCache uses to decide which cover hosts get
 * the panel's connection policy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PanelConfig {
    public List<ServerEntry> servers = new ArrayList<>();
}
