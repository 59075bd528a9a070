/*
 * Routes view clicks to one of many screen actions, where kind picks the action and decides how
 * target is cast. Most branches check the screen state first and do nothing when a guard fails, so
 * repeat or stray clicks are harmless.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

import java.util.List;

public final class ClickHandler3 implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public ClickHandler3(Object target, int kind) { this.target = target; this.kind = kind; }
    @Override
    public final void onClick(View v) {
        Object t = target;
        switch (kind) {
            case 0: ((StatusCallback) t).onComplete(); return;
            case 1: {
                FocusMenuView fv = (FocusMenuView) t;
                // While pending, the back action is not forwarded.
                if (!fv.pending) fv.backListener.onEvent(fv);
                return;
            }
            case 2: {
                CarouselRow row = (CarouselRow) t;
                DiscoverView dv = row.view;
                // The row opens only when no detail view or overlay is showing, the row has data
                // and its track is enabled.
                if (dv.detailView == null && dv.overlays.isEmpty() && row.rowData != null) {
                    GroupHolder g = row.rowData;
                    if (g.groupInfo.enabled) dv.openRow(g);
                }
                return;
            }
            case 3: { MainMenuView mv = (MainMenuView) t; mv.setFocusIndex(6); mv.showOverlay(null); return; }
            case 4: { NoticeView nv = (NoticeView) t; nv.focused = false; nv.clearAllNotices(); return; }
            case 5: {
                // The target wraps the LiveTvView. Nulling searchView after removing it makes a
                // second click do nothing.
                LiveTvView lt = (LiveTvView) ((TaskWrapper) t).target;
                ChannelSearchView sv = lt.searchView;
                if (sv != null) {
                    lt.removeView(sv);
                    lt.searchView = null;
                    lt.refreshUi();
                }
                return;
            }
            case 6: ((TaskWrapper) t).dispatch(); return;
            case 7: {
                MediaRowHolder rh = (MediaRowHolder) t;
                SeasonPickerView sp = rh.parent;
                // indexOf gives -1 once the holder is no longer in episodeRows. The episodeCount
                // bound rejects rows past the current count.
                int idx = sp.episodeRows.indexOf(rh);
                if (idx >= 0 && idx < sp.episodeCount && rh.listener != null) {
                    sp.focusedEpisode = idx;
                    // Focus is moved to the clicked episode and redrawn before the host callback
                    // runs.
                    sp.focusArea = 1;
                    sp.updateFocus();
                    EpisodeItem ep = rh.listener;
                    sp.host.processPlayback(ep);
                }
                return;
            }
            case 8: { ((PlayerActivity) t).finish(); return; }
            case 9: { ((PlayerAntigoActivity) t).finish(); return; }
            case 10: ((SkipBanner) t).onOkPressed(); return;
            case 11: {
                StandingsWidget sw = (StandingsWidget) t;
                // With no selected key, the click does nothing.
                if (!sw.selectedKey.isEmpty()) {
                    sw.dataSource.requestUpdate("lista", true);
                    sw.scheduleRefresh(true);
                    sw.updateHeader();
                }
                return;
            }
            default: {
                ContentRowView rv = (ContentRowView) t;
                HomeView bv = rv.layoutSpec;
                // Acts only on a row tab with data and no overlay open. The keyboard is hidden
                // first.
                if (!bv.hasOverlay() && rv.rowData != null && bv.isRowTab()) {
                    bv.hideKeyboard();
                    MediaSection section = rv.rowData;
                    // A hidden section opens its list only in rowMode; otherwise the overlay is
                    // shown instead.
                    if (!section.hidden || bv.rowMode) {
                        String title = bv.sectionTitle(section);
                        List<FilterState> movies = bv.itemsForSection(section);
                        boolean special = bv.isGridCategory(section.title);
                        InicioActionHandler nav = bv.navigator;
                        nav.getClass();
                        String[] names = InicioActivity.SECTION_NAMES;
                        InicioActivity base = nav.activity;
                        // Pending views are cleared before showList, so the list opens on a clear
                        // screen.
                        base.clearPendingViews();
                        base.showList(title, movies, special);
                    } else {
                        bv.showPinPad();
                    }
                }
                return;
            }
        }
    }
}
