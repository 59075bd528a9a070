/*
 * Test hook that flips one playlist's key in the catalog's blockedKeys set, logs the change and,
 * unless silent, starts a catalog refresh.
 */
package unnamed;

import java.util.List;

public final class SimulateOutageTask implements Runnable {

    public final CatalogManager activity;
    public final int position;
    public final boolean online;
    public final boolean silent;
    public SimulateOutageTask(CatalogManager activity, int position, boolean online, boolean silent) {
        this.activity = activity;
        this.position = position;
        this.online = online;
        this.silent = silent;
    }

    @Override
    public final void run() {
        CatalogManager catalogCopy = this.activity;
        int positionCopy = this.position;
        boolean onlineCopy = this.online;
        boolean silentCopy = this.silent;
        List<ChannelEntry2> playlists = catalogCopy.catalogLoader().playlists;
        // Position is 1-based: 1 maps to playlists.get(0); 0, negatives and anything past the list
        // size return with nothing changed or logged.
        if (positionCopy < 1 || positionCopy > playlists.size()) {
            return;
        }
        // With online set the key is added; otherwise it is removed, and removing an absent key
        // leaves the set as it was.
        if (onlineCopy) {
            catalogCopy.blockedKeys.add(playlists.get(positionCopy - 1).key);
        } else {
            catalogCopy.blockedKeys.remove(playlists.get(positionCopy - 1).key);
        }
        Strings.logAppended(new StringBuilder("teste: lista ").append(positionCopy).append(onlineCopy ? " fingindo fora do ar" : " voltou"),
                silentCopy ? " (sem pedir conferência)" : "");
        if (!silentCopy) {
            catalogCopy.startRefresh(false);
        }
    }


}
