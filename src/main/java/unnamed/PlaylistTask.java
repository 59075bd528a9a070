/*
 * ChannelEntry2 jobs on an CatalogManager, keyed by a list name and picked by type. Types 0 and 1 only
 * hand types 3 and 2 to the repository's refreshExecutor, so the work runs there. Type 2 rechecks
 * an excluded list, type 3 saves a copy of one eligible list, and any other type deletes a list
 * and rebuilds the catalog. While a download is running, types 2 and 3 set inFlight instead of
 * starting work.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PlaylistTask implements Runnable {
    public final int type;
    public final CatalogManager repository;
    public final String key;

    public PlaylistTask(int i, CatalogManager appRepository, String str) {
        this.type = i;
        this.repository = appRepository;
        this.key = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                CatalogManager appRepository = this.repository;
                appRepository.getClass();
                appRepository.refreshExecutor.execute(new PlaylistTask(3, appRepository, this.key));
                return;
            case 1:
                CatalogManager appRepository2 = this.repository;
                appRepository2.getClass();
                appRepository2.refreshExecutor.execute(new PlaylistTask(2, appRepository2, this.key));
                return;
            case 2:
                CatalogManager appRepository3 = this.repository;
                String str = this.key;
                // Only a key still in excludedKeys is rechecked.
                if (appRepository3.excludedKeys.contains(str)) {
                    if (appRepository3.isDownloading()) {
                        appRepository3.inFlight.set(true);
                        return;
                    } else {
                        AppUtil.logInfo("lista recusada há 2 min: conferindo de novo (bloqueio passageiro do painel volta logo)");
                        appRepository3.checkLists(false, Collections.singleton(str));
                        return;
                    }
                }
                return;
            case 3:
                CatalogManager appRepository4 = this.repository;
                String str2 = this.key;
                // The key leaves pausedKeys first, so it is cleared even when the checks below
                // stop early.
                appRepository4.pausedKeys.remove(str2);
                List<ChannelEntry2> lists = appRepository4.getLists();
                ChannelEntry2 playlist = null;
                // There is no break, so when several lists share the name, the last one wins.
                for (ChannelEntry2 playlist2 : lists) {
                    if (playlist2.name.equals(str2)) {
                        playlist = playlist2;
                    }
                }
                // Any failed condition, such as a missing list or an existing live file, only
                // notifies listeners.
                if (playlist != null && !playlist.isBroken() && !appRepository4.shouldSkip(playlist) && !appRepository4.excludedKeys.contains(str2) && !appRepository4.blocked.contains(str2) && !appRepository4.getLiveFile(str2).isFile()) {
                    // With no listeners registered, nothing is done and nothing is notified.
                    if (!appRepository4.listeners.isEmpty()) {
                        if (appRepository4.isDownloading()) {
                            appRepository4.inFlight.set(true);
                            return;
                        } else {
                            appRepository4.saveCopy(playlist);
                            // Lists are joined only when saveCopy left a live file, and listeners
                            // are notified either way.
                            if (appRepository4.getLiveFile(str2).isFile()) {
                                appRepository4.joinLists();
                            }
                            appRepository4.notifyChanged();
                            return;
                        }
                    }
                    return;
                }
                appRepository4.notifyChanged();
                return;
            default:
                String str3 = this.key;
                CatalogManager appRepository5 = this.repository;
                appRepository5.getClass();
                try {
                    // A false result from delete leaves everything unchanged, with no
                    // notification.
                    if (appRepository5.catalogLoader().removePlaylist(str3)) {
                        appRepository5.removeList(str3);
                        appRepository5.joinLists();
                        appRepository5.rebuildCatalog();
                        appRepository5.notifyChanged();
                        return;
                    }
                    return;
                } catch (IOException unused) {
                    AppUtil.logInfo("não consegui remover a lista");
                    appRepository5.failedRemovals.add(str3);
                    appRepository5.notifyChanged();
                    return;
                }
        }
    }
}
