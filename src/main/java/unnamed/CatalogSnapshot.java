/*
 * A consistent view of the lists and the live channels taken at one moment, for jobs that work
 * through them while the catalogue may change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CatalogSnapshot {
    public List<ChannelEntry2> playlists = new ArrayList<>();
    public List channels = new ArrayList();
}
