/*
 * Toggles one of two simulated faults on a playlist chosen by a 1-based number, then logs the
 * change. Mode 0 marks the playlist as fully in use, through ignoredKeys and its busy state. Any
 * other mode marks its primary address offline through primaryOffline and then refreshes the
 * sources.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class NetworkTestToggleTask implements Runnable {
    public final int mode;
    public final CatalogManager target;
    public final int index;
    public final boolean enabled;

    public NetworkTestToggleTask(CatalogManager appRepository, int index, boolean enabled, int mode) {
        this.mode = mode;
        this.target = appRepository;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        List list;
        switch (this.mode) {
            case 0: {
                CatalogManager repository = this.target;
                int listNumber = this.index;
                boolean enabled = this.enabled;
                List list2 = repository.catalogLoader().playlists;
                // listNumber is 1-based: 1 picks the first playlist, and 0 or any number past the
                // size is ignored silently.
                if (listNumber < 1 || listNumber > list2.size()) {
                    return;
                }
                ChannelEntry2 playlist = (ChannelEntry2) list2.get(listNumber - 1);
                // The branches are not mirror images: enabling also records the list as busy at
                // the current time, while disabling also calls blockList.forget with the key.
                if (enabled) {
                    repository.ignoredKeys.add(playlist.key);
                    repository.updateListBusyState(playlist, true, 1, 1, SystemClock.elapsedRealtime(), false);
                } else {
                    repository.ignoredKeys.remove(playlist.key);
                    repository.blockList.forget(playlist.key);
                }
                Strings.logAppended(new StringBuilder("teste: lista ").append(listNumber), enabled ? " fingindo todas as telas em uso por outro aparelho" : " sem o fingimento de cheia");
                return;
            }
            default: {
                CatalogManager repository2 = this.target;
                int listNumber = this.index;
                boolean enabled = this.enabled;
                PlaylistStore snapshot = repository2.catalogLoader;
                // With no snapshot loaded the list is empty, so every number is rejected.
                if (snapshot == null) {
                    list = Collections.EMPTY_LIST;
                } else {
                    list = snapshot.playlists;
                }
                if (listNumber < 1 || listNumber > list.size()) {
                    return;
                }
                // The key is added or removed from primaryOffline; adding twice or removing an
                // absent key leaves the set unchanged.
                Set set = repository2.primaryOffline;
                String playlistKey = ((ChannelEntry2) list.get(listNumber - 1)).key;
                if (enabled) {
                    set.add(playlistKey);
                } else {
                    set.remove(playlistKey);
                }
                AppUtil.logInfo(new StringBuilder("teste: lista ").append(listNumber).append(enabled ? " com o endereço principal fingindo fora do ar" : ": o principal voltou").toString());
                // refreshSources runs after both enabling and disabling, so the sources are
                // rebuilt against the updated set.
                repository2.refreshSources(false, null);
                return;
            }
        }
    }
}
