/*
 * ResultCallback for InicioActivity, with kind choosing how the result is handled. kind 0 takes a
 * list of Selections: it records those with probe-cache entries as arrivals, updates or drops the
 * matching cache entries, and refreshes the discover view, the notice overlay and the menu badge.
 * kind 1 stores a string as errorMessage, starts a background usage task and rebuilds the lists.
 * Any other kind shows an undo outcome message.
 */
package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.List;

public final class HomeResultCallback implements ResultCallback {

    public final int kind;
    public final InicioActivity activity;

    public HomeResultCallback(InicioActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                InicioActivity inicioActivity = activity;
                List list = (List) obj;
                ArrayList arrayList = new ArrayList();
                // Only selections whose item position and enabled pair already has a probe-cache
                // entry are kept; if none remain, every later step of this case is skipped.
                for (Selection selection : (List<Selection>) list) {
                    ItemState item = selection.item;

                    ProbeCache cache = inicioActivity.repository.getProbeCache();
                    ItemState item1 = selection.item;
                    if (cache.hasEntry(item1.position, item1.enabled)) {
                        arrayList.add(selection);
                    }
                }
                if (!arrayList.isEmpty()) {
                    CatalogManager repo = inicioActivity.repository;
                    // merge returns the count used for the log line and the button pulse;
                    // alerts are saved once, before the per-selection cache updates.
                    int arrivedCount = repo.getAlerts().merge(arrayList, System.currentTimeMillis());
                    repo.saveAlerts();
                    int size = arrayList.size();
                    int i = 0;
                    while (i < size) {
                        Object element = arrayList.get(i);
                        i++;
                        Selection arrived = (Selection) element;
                        ProbeCache probeCache = repo.getProbeCache();
                        // Cache lookups and edits hold the ProbeCache monitor; a continue inside
                        // the block releases it and also skips saveDiscoveredAlerts for that
                        // element.
                        synchronized (probeCache) {
                            if (arrived == null) {
                                continue;
                            }
                            ItemState arrivedItem = arrived.item;
                            ItemState cached = (ItemState) probeCache.entries.get(ProbeCache.cacheKey(arrivedItem.position, arrivedItem.enabled));
                            if (cached == null) {
                                continue;
                            }
                            // A disabled cached entry is removed, and an enabled one only moves
                            // forward: with cached.selected 3, row 5 sets it to 5, while row 2
                            // leaves it at 3 and skips the save.
                            if (!cached.enabled) {
                                probeCache.entries.remove(ProbeCache.cacheKey(cached.position, false));
                            } else {
                                int row = arrived.row;
                                if (row <= cached.selected) {
                                    continue;
                                }
                                cached.selected = row;
                            }
                        }
                        // Saved once for each element that changed the cache, not once per batch.
                        repo.saveDiscoveredAlerts();
                    }
                    if (arrivedCount > 0) {
                        AppUtil.logInfo("avisos: " + arrivedCount + " título(s)/episódio(s) chegaram nas listas (sino)");
                    }
                    DiscoverView discoverView = inicioActivity.extraView;
                    if (discoverView != null) {
                        discoverView.refreshCards();
                    }
                    MainMenuView menu = inicioActivity.contentPanel;
                    if (menu != null) {
                        boolean hasArrivals = arrivedCount > 0;
                        NoticeView noticeView = menu.overlay;
                        if (noticeView != null) {
                            noticeView.pendingDeleteKey = null;
                            noticeView.clearRequestTime = 0L;
                            noticeView.pendingReminderKey = null;
                            noticeView.removeCallbacks(noticeView.hideRunnable);
                            int previousSelection = noticeView.selection;
                            // A selection of -10 or below encodes a game row as -10 minus its
                            // index, so -12 is game 2; non-negative values index notices.
                            int gameIndex = previousSelection <= -10 ? -10 - previousSelection : -1;
                            // The selected notice's key is read before reloadNotices so the same
                            // notice can be found again by key; an out-of-range selection gives
                            // null.
                            String selectedKey = (previousSelection < 0 || previousSelection >= noticeView.notices.size()) ? null : ((CacheSlot) noticeView.notices.get(noticeView.selection)).key;
                            noticeView.reloadNotices(false);
                            noticeView.loadGames();
                            noticeView.selection = -1;
                            // The scan does not stop at a match, so with duplicate keys the last
                            // match wins.
                            for (int index = 0; selectedKey != null && index < noticeView.notices.size(); index++) {
                                if (((CacheSlot) noticeView.notices.get(index)).key.equals(selectedKey)) {
                                    noticeView.selection = index;
                                }
                            }
                            // If the previously selected notice is gone after the reload,
                            // selection falls back to the first notice.
                            if (noticeView.selection == -1 && !noticeView.notices.isEmpty() && selectedKey != null) {
                                noticeView.selection = 0;
                            }
                            if (gameIndex >= 0 && !noticeView.games.isEmpty()) {
                                // A game selection overrides any notice selection and is clamped
                                // to the last game: game 5 with 3 games becomes -10 - 2 = -12.
                                noticeView.selection = -10 - Math.min(gameIndex, noticeView.games.size() - 1);
                            }
                            noticeView.refreshLayout();
                        }
                        menu.updateBadge();
                        // The pulse runs only when something arrived, no overlay is open, the menu
                        // is shown and isLightMode is false.
                        if (hasArrivals && menu.overlay == null && menu.isShown() && !PlaylistUtils2.isLightMode(menu.getContext())) {
                            View view = menu.notificationsButton;
                            view.animate().cancel();
                            view.setScaleX(1.0f);
                            view.setScaleY(1.0f);
                            // Cancelling and resetting the scale to 1.0 first makes a pulse
                            // already in progress restart from normal size; the button scales to
                            // 1.14 over 90 ms, then MenuAction kind 0 runs.
                            view.animate().scaleX(1.14f).scaleY(1.14f).setDuration(90L).setInterpolator(new DecelerateInterpolator()).withEndAction(new MenuAction(menu, 0)).start();
                            break;
                        }
                    }
                }
                break;
            case 1:
                String value = (String) obj;
                InicioActivity usageActivity = activity;
                usageActivity.listsMessage = value;
                // The task runs on a thread named "medir-uso", while rebuildLists runs at once on
                // the calling thread without waiting for it.
                new Thread(new ActivityActionTask(usageActivity, 6), "medir-uso").start();
                usageActivity.buildListsScreen();
                break;
            default:
                Boolean undone = (Boolean) obj;
                InicioActivity undoActivity = activity;
                // true shows the done message; false shows the message saying it could not be
                // undone.
                undoActivity.showMessage(undone.booleanValue() ? "Desfeito." : "Não deu para desfazer: algo novo foi guardado.", null);
                break;
        }
    }


}
