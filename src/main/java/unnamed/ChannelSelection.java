/*
 * Pairs an enabled flag with a set of ids; EMPTY is one shared disabled selection whose set starts
 * empty.
 */
package unnamed;

import java.util.HashSet;

public final class ChannelSelection {
    public static final ChannelSelection EMPTY = new ChannelSelection(false, new HashSet());
    public final boolean enabled;
    public final HashSet ids;

    public ChannelSelection(boolean enabled, HashSet ids) {
        this.enabled = enabled;
        this.ids = ids;
    }
}
