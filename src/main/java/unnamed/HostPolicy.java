/*
 * Whether cover downloads follow the panel's connection policy, and the hosts left out of it.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class HostPolicy {
    public static final HostPolicy NONE = new HostPolicy(false, Collections.<String>emptySet());
    public final boolean enabled;
    public final Set<String> excludedHosts;

    public HostPolicy(boolean enabled, Set<String> excludedHosts) {
        this.enabled = enabled;
        this.excludedHosts = excludedHosts;
    }
}
