/*
 * Runs one deferred piece of work against a DetailPageView, chosen by an integer mode fixed at
 * construction, so one Runnable type can be posted for many different page updates. run reads and
 * writes the page's fields directly: it refreshes poster cells, rotates the backdrop image, hides
 * the loading view, opens the version menu, toggles the my-list entry and the new-episode alert,
 * and scrolls the selected episode row into view. Most branches first check the page's destroyed
 * flag and return without effect once it is set. The backdrop branch creates a further instance
 * with mode 15 and hands it to the image loader alongside its callback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class DetailPageTask implements Runnable {
    public final DetailPageView page;
    /**
     * Picks the branch of run; values 0 to 15 have their own case and every other value, including
     * negatives, takes the default branch.
     */
    public final int mode;

    public DetailPageTask(DetailPageView page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void run() {
        ArrayList posterUrls;
        Object posterUrlsRef;
        switch (this.mode) {
            case 0:
                DetailPageView rowsPage = this.page;
                // Mode 0 refreshes every non-null cell of episodeRows unconditionally, then only
                // the cells of shelf rows whose view reports visibility 0 (visible), so hidden
                // rows are not redrawn.
                for (PosterItemView cell : rowsPage.seasonItems) {
                    if (cell != null) {
                        cell.reloadImage();
                    }
                }
                Iterator it = rowsPage.episodeTabState.iterator();
                while (it.hasNext()) {
                    SectionHolder row = (SectionHolder) it.next();
                    if (row.root.getVisibility() == 0) {
                        for (PosterItemView posterCell : row.posters) {
                            if (posterCell != null) {
                                posterCell.reloadImage();
                            }
                        }
                    }
                }
                break;
            case 1:
                this.page.chooseBackdrop();
                break;
            case 2:
                // Mode 2 hides the loading view by setting visibility 8 (gone); a page without one
                // is left alone.
                View view = this.page.toastView;
                if (view != null) {
                    view.setVisibility(8);
                    break;
                } else {
                    return;
                }
            case 3:
                DetailPageView detailsActivity = this.page;
                // Mode 3 rotates the backdrop only while the page is alive, no episode overlay
                // covers it and its window is visible; otherwise it returns without scheduling
                // anything.
                if (!detailsActivity.destroyed && detailsActivity.episodesOverlay == null && detailsActivity.getWindowVisibility() == 0) {
                    String str = detailsActivity.savedBackdropSource;
                    ContentSummary summary = detailsActivity.loadedDetails;
                    posterUrls = null;
                    if (summary != null) {
                        posterUrls = summary.stats.posterUrls;
                        posterUrlsRef = posterUrls;
                    } else {
                        posterUrlsRef = null;
                    }
                    // Candidates are the backdrop source first, then the posters from
                    // pendingDetails, capped at four entries.
                    ArrayList urls = new ArrayList();
                    // TMDB images are compared by file name, so other sizes of the same image count once
                    HashSet seenNames = new HashSet();
                    if (str != null && !str.isEmpty()) {
                        urls.add(str);
                        // The dedupe key is the text after the last character code 47 for
                        // image.tmdb.org URLs and the whole string otherwise; e.g.
                        // .../w780/abc.jpg and .../w500/abc.jpg both key to abc.jpg, so only the
                        // first is kept.
                        seenNames.add(str.contains("image.tmdb.org") && str.lastIndexOf(47) >= 0 ? str.substring(str.lastIndexOf(47) + 1) : str);
                    }
                    if (posterUrlsRef != null) {
                        Iterator it2 = posterUrls.iterator();
                        while (it2.hasNext()) {
                            String str2 = (String) it2.next();
                            // Once four URLs are collected the remaining posters are skipped,
                            // though the loop still runs to the end; null and empty entries are
                            // ignored.
                            if (urls.size() >= 4 || str2 == null || str2.isEmpty()) {
                                
                            } else {
                                if (seenNames.add(str2.contains("image.tmdb.org") && str2.lastIndexOf(47) >= 0 ? str2.substring(str2.lastIndexOf(47) + 1) : str2)) {
                                    urls.add(str2);
                                }
                            }
                        }
                    }
                    // With fewer than two distinct images there is nothing to rotate, so only the
                    // auto-hide is scheduled.
                    if (urls.size() < 2) {
                        detailsActivity.scheduleBackdrop();
                        break;
                    } else {
                        // backdropTries advances cyclically through the list: with four URLs a
                        // previous value of 3 becomes 0, and with two URLs 0 becomes 1 and then 0
                        // again. The size check never triggers here because size is at least two.
                        int previousIndex = detailsActivity.backdropTries;
                        int size = urls.size();
                        detailsActivity.backdropTries = size <= 0 ? 0 : (previousIndex + 1) % size;
                        // The chosen URL is rewritten for a width bounded by the screen width and
                        // the lite-mode image width; an empty result falls back to
                        // scheduling the auto-hide.
                        String imageUrl = PlaylistUtils2.imageUrl((String) urls.get(detailsActivity.backdropTries), PlaylistUtils2.imageWidthFor(detailsActivity.getResources().getDisplayMetrics().widthPixels, PlaylistUtils2.isLightMode(detailsActivity.getContext())));
                        if (imageUrl.isEmpty()) {
                            detailsActivity.scheduleBackdrop();
                            break;
                        } else {
                            int cacheWidth = detailsActivity.dp(640);
                            // A cached bitmap at the dp(640) width is shown at once; on a miss the
                            // image loads asynchronously at 640 by 360 dp, with PosterLoadCallback
                            // receiving the result and a mode-15 task passed as the loader's last
                            // argument.
                            Bitmap loadCached = detailsActivity.imageLoader.getCached(cacheWidth, imageUrl);
                            if (loadCached != null) {
                                detailsActivity.onBackdropLoaded(loadCached, imageUrl);
                            } else {
                                int loadWidth = detailsActivity.dp(640);
                                int loadHeight = detailsActivity.dp(360);
                                PosterLoadCallback posterLoadCallback = new PosterLoadCallback(detailsActivity, imageUrl, 0);
                                DetailPageTask detailPageTask = new DetailPageTask(detailsActivity, 15);
                                detailsActivity.imageLoader.load(imageUrl, loadWidth, loadHeight, posterLoadCallback, detailPageTask);
                                break;
                            }
                        }
                    }
                } else {
                    return;
                }
                break;
            case 4:
                DetailPageView detailsActivity2 = this.page;
                // Mode 4 acts only the first time: trailerBlocked is set before rebuildSimilar, so
                // later mode-4 runs return without rebuilding.
                if (!detailsActivity2.destroyed && !detailsActivity2.similarFinished) {
                    detailsActivity2.similarFinished = true;
                    detailsActivity2.rebuildSimilar();
                    break;
                } else {
                    return;
                }
            case 5:
                this.page.loadSeasonInfo();
                break;
            case 6:
                DetailPageView detailsActivity3 = this.page;
                if (!detailsActivity3.destroyed) {
                    // Mode 6 refreshes the season picker's item states when the overlay is open
                    // and otherwise rebuilds the content panel.
                    SeasonPickerView uxSeasonPicker = detailsActivity3.episodesOverlay;
                    if (uxSeasonPicker != null) {
                        uxSeasonPicker.refreshItemStates();
                        break;
                    } else {
                        detailsActivity3.renderItems();
                        break;
                    }
                } else {
                    return;
                }
            case 7:
                DetailPageView detailsActivity4 = this.page;
                // Mode 7 likewise latches ratingMissing, so updateInfoLine runs at most once
                // through this path.
                if (!detailsActivity4.destroyed && !detailsActivity4.detailsSettled) {
                    detailsActivity4.detailsSettled = true;
                    detailsActivity4.refreshStats();
                    break;
                } else {
                    return;
                }
            case 8:
                this.page.autoPlayIfReady();
                break;
            case 9:
                DetailPageView detailsActivity5 = this.page;
                // Mode 9 navigates to the current item with the selected version, a null third
                // argument and 0L.
                detailsActivity5.navigator.openPlayer(detailsActivity5.item, detailsActivity5.version, null, 0L);
                break;
            case 10:
                DetailPageView detailsActivity6 = this.page;
                detailsActivity6.getClass();
                // Mode 10 builds parallel lists, so labels.get(i) and actions.get(i) always
                // describe the same version; each action is a mode-6 DelayedMessage carrying that
                // option.
                ArrayList labels = new ArrayList();
                ArrayList actions = new ArrayList();
                Iterator it3 = detailsActivity6.versions.iterator();
                while (it3.hasNext()) {
                    SubtitleMode option = (SubtitleMode) it3.next();
                    labels.add(option.label);
                    actions.add(new DelayedMessage(6, detailsActivity6, option));
                }
                // indexOf gives -1 when the current version isn't in the list, which Math.max
                // turns into 0, so the first entry is preselected; the index is passed for both
                // position arguments.
                int max = Math.max(0, detailsActivity6.versions.indexOf(detailsActivity6.version));
                detailsActivity6.showMenu("Versão", labels, actions, max, max, false);
                break;
            case 11:
                DetailPageView detailsActivity7 = this.page;
                PersistentStringSet myList = detailsActivity7.repository.getMinhaLista();
                String contentId = detailsActivity7.contentId;
                // The set stays locked for the whole toggle, and modCount is incremented for both
                // removal and insertion.
                synchronized (myList) {
                    myList.modCount++;
                    // Removes the id if present, otherwise puts it first and keeps at most 300 entries
                    if (!((LinkedHashSet) myList.storage).remove(contentId)) {
                        LinkedHashSet linkedHashSet = new LinkedHashSet();
                        linkedHashSet.add(contentId);
                        Iterator it4 = ((LinkedHashSet) myList.storage).iterator();
                        while (it4.hasNext()) {
                            // The new set holds the added id followed by the existing ids in their
                            // old order until it reaches 300; with 300 ids already stored, the
                            // last one is dropped.
                            if (linkedHashSet.size() >= 300) {
                                break;
                            }
                            linkedHashSet.add((String) it4.next());
                        }
                        ((LinkedHashSet) myList.storage).clear();
                        ((LinkedHashSet) myList.storage).addAll(linkedHashSet);
                    }
                }
                // flushPending runs after the lock is released, then the action buttons are
                // redrawn to show the new membership.
                detailsActivity7.repository.flushPending();
                detailsActivity7.buildActions();
                break;
            case 12:
                DetailPageView scrollPage = this.page;
                ScrollView scrollView = scrollPage.verticalScroll;
                int scrollY = scrollView.getScrollY();
                int height = scrollView.getHeight();
                int target = 0;
                // Mode 12 computes a scroll target for the selected episode tab row; when
                // selectedTabType is 0 or selectedTabPos is past the end of episodeTabState,
                // target stays 0 and the view scrolls to the top.
                if (!(scrollPage.focusArea == 0 || scrollPage.selectedTabIndex >= scrollPage.episodeTabState.size())) {
                    View rowView = ((SectionHolder) scrollPage.episodeTabState.get(scrollPage.selectedTabIndex)).root;
                    View panel = scrollPage.episodePanel;
                    // Row edges are offset by the panel's top to put them in the scroll view's
                    // content coordinates.
                    int top = panel.getTop() + rowView.getTop();
                    int bottom = panel.getTop() + rowView.getBottom();
                    target = scrollY;
                    // The bottom margin is applied first and the top margin second, so for a row
                    // taller than the viewport the top wins. With dp(20)=40 and dp(16)=32: scrollY
                    // 0, height 800 and bottom 900 give 140; top 700 minus 32 is 668, not below
                    // 140, so 140 stands.
                    if (scrollPage.dp(20) + bottom > scrollY + height) {
                        target = (bottom + scrollPage.dp(20)) - height;
                    }
                    if (top - scrollPage.dp(16) < target) {
                        target = Math.max(0, top - scrollPage.dp(16));
                    }
                }
                // No scroll is started when the target equals the current position.
                if (target != scrollView.getScrollY()) {
                    scrollView.smoothScrollTo(0, target);
                    break;
                } else {
                    return;
                }
            case 13:
                DetailPageView alertPage = this.page;
                int seriesId = alertPage.meta.recordId;
                // Mode 13 toggles the new-episode alert, only for a positive series id and once
                // contentDetails is set.
                if (seriesId > 0 && alertPage.seriesInfo != null) {
                    CatalogManager store = alertPage.repository;
                    if (store.hasReminder(seriesId, true)) {
                        store.removeReminder(seriesId, true);
                        alertPage.showToast("Não vamos mais avisar os episódios novos.");
                    } else {
                        ItemState alert = new ItemState();
                        alert.position = seriesId;
                        alert.enabled = true;
                        alert.title = alertPage.item.name;
                        alert.url = MediaParser2.buildDetailsUrl(seriesId, true);
                        alert.group = alertPage.item.sortKey;
                        alert.timestamp = System.currentTimeMillis();
                        // A new alert is marked as a series (enabled) with state -2 and the current
                        // time, copying title, URL and poster from the page.
                        alert.selected = -2;
                        // A false offer means the reminder store refused the alert; only an
                        // accepted alert is saved, and otherwise the user is told the list is
                        // full.
                        boolean offer = store.getProbeCache().addRecord(alert);
                        if (offer) {
                            store.saveDiscoveredAlerts();
                        }
                        if (!offer) {
                            alertPage.showToast("Seus avisos estão cheios. Tire algum no Descobrir.");
                        } else {
                            int bannerIndex = MessageBanner.DEFAULT_INDEX;
                            // On success a banner is shown over the root content view when it is a
                            // FrameLayout; if no banner results, a toast carries the message
                            // instead.
                            View findViewById = alertPage.getRootView().findViewById(16908290);
                            Object banner = findViewById instanceof FrameLayout ? MessageBanner.show((FrameLayout) findViewById, alertPage.screen, "Pronto! Quando chegar episódio novo, o aviso aparece no sino 🔔 da tela inicial.") : null;
                            if (banner == null) {
                                alertPage.showToast("Pronto! Vamos avisar quando chegar episódio novo nas suas listas.");
                            }
                        }
                    }
                    // Buttons are refreshed after both removing and adding.
                    alertPage.buildActions();
                    break;
                } else {
                    return;
                }
            case 14:
                this.page.openEpisodesOverlay();
                break;
            case 15:
                DetailPageView detailsActivity8 = this.page;
                // Mode 15 is the task handed to loadAsync in mode 3; it schedules the auto-hide
                // unless the page is destroyed.
                if (!detailsActivity8.destroyed) {
                    detailsActivity8.scheduleBackdrop();
                    break;
                } else {
                    return;
                }
            default:
                DetailPageView detailsActivity9 = this.page;
                // Any other mode rebuilds the content panel, but only while the page is alive and
                // either the episode panel exists or the current tab is named Elenco.
                if (!detailsActivity9.destroyed && (detailsActivity9.episodePanel != null || detailsActivity9.currentTab().equals("Elenco"))) {
                    detailsActivity9.renderItems();
                    break;
                } else {
                    return;
                }
        }
    }
}
