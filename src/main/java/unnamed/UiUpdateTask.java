/*
 * Performs one of five actions chosen by kind, and target, payload and flag mean different things
 * for each. Kind 0 scrolls a FocusMenuView to a page's selected item. Kind 1 hands a save to the
 * repository's ioExecutor. Kind 2 refreshes an ActionButton. Kind 3 clears the progress or list
 * file. Any other kind reloads and refreshes the catalog. Kinds 3 and the default end by posting a
 * follow-up through the repository's mainHandler.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import app.nortavo.filmes.InicioActivity;

/** Ações diversas executadas na thread de interface. */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public UiUpdateTask(Object target, int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Fills the same fields as the first constructor; only the order of the arguments differs.
     */
    public UiUpdateTask(ViewGroup target, Object payload, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FocusMenuView t = (FocusMenuView) this.target;
                // Skips the work while the menu is pending or when the page is no longer in pages.
                if (!t.pending && t.pages.indexOf(this.payload) >= 0) {
                    SlotHolder p = (SlotHolder) this.payload;
                    View v, fv = p.container;
                    int sum = 0;
                    // Adds up getTop for the container and each ancestor up to t.content, which
                    // gives the page's vertical offset inside content.
                    for (; fv != null && fv != t.content; fv = fv.getParent() instanceof View ? (View) fv.getParent() : null) {
                        sum += fv.getTop();
                    }
                    // Leaves a 70 dp (TV) or 40 dp gap above the page, and goes to the top when
                    // selectedIndex is 0. For example, an offset of 500 px with a 120 px gap gives
                    // a target of 380.
                    int top = t.selectedIndex == 0 ? 0 : Math.max(0, sum - t.dpToPx(t.config.isTv() ? 70 : 40));
                    // The scroll limit is the content height minus the viewport height, and 0 when
                    // the content fits.
                    int max = Math.max(0, t.content.getHeight() - t.scroller.getHeight());
                    PlaylistUtils2.scrollVerticalTo(t.scroller, Math.min(max, top), this.flag);
                    ScrollWatcherView hs = p.owner;
                    if (hs != null && p.position < p.items.size()) {
                        View item = ((DelayedViewAction) p.items.get(p.position)).view;
                        View ch = item;
                        v = hs.getChildCount() > 0 ? hs.getChildAt(0) : null;
                        int l;
                        // The same walk run horizontally: l becomes the item's left edge relative
                        // to the scroll view's first child.
                        for (l = 0; ch != null && ch != v && ch != hs;
                                l += ch.getLeft(), ch = ch.getParent() instanceof View ? (View) ch.getParent() : null) {
                        }
                        // Right edge, including the item's indent.
                        int r = l + item.getWidth() + FocusMenuView.indentOf((DelayedViewAction) p.items.get(p.position));
                        int x = hs.getScrollX();
                        // Keeps horizontalPadding clear on both sides. For example, with l=50,
                        // scroll x=100 and padding 20, x becomes 30. An item already fully in view
                        // leaves x unchanged, and no scroll happens.
                        if (l - x < t.horizontalPadding) {
                            x = Math.max(0, l - t.horizontalPadding);
                        } else if (r - x > hs.getWidth() - t.horizontalPadding) {
                            x = r - hs.getWidth() + t.horizontalPadding;
                        }
                        if (x != hs.getScrollX()) {
                            PlaylistUtils2.scrollHorizontalTo(hs, Math.max(0, x), this.flag);
                        }
                    }
                    t.scheduleRefresh();
                }
                break;
            case 1:
                InicioActivity activity = (InicioActivity) this.target;
                CatalogManager repo = activity.repository;
                HomeResultCallback cb = new HomeResultCallback(activity, 2);
                SaveTask task = new SaveTask(repo, this.flag, (String) this.payload, cb);
                repo.ioExecutor.execute(task);
                break;
            case 2:
                ActionButton actionBtn = (ActionButton) this.target;
                actionBtn.label.setText((String) this.payload);
                actionBtn.spinner.setVisibility(this.flag ? View.VISIBLE : View.GONE);
                actionBtn.spinner.setSpinning(this.flag);
                actionBtn.label.setTranslationY(0f);
                actionBtn.label.animate().alpha(1f).setDuration(180).start();
                break;
            case 3:
                CatalogManager repo2 = (CatalogManager) this.target;
                boolean cont = this.flag;
                ConfirmClearListener listener = (ConfirmClearListener) this.payload;
                // A flag of true picks progresso.json and clears listener2. A flag of false picks
                // minhalista.json and clears minhaLista.
                String file = cont ? "progresso.json" : "minhalista.json";
                // A one-element array, so ApiCallbackAdapter can store an error text that
                // DelayedMessage reads later.
                String[] errMsg = { "" };
                // The file rewrite, the cache reset and the retryCount increment happen together
                // under cacheLock.
                synchronized (repo2.cacheLock) {
                    PlaylistUtils2.updateLockedFile(repo2.appContext, file, new ApiCallbackAdapter(errMsg, 18));
                    if (cont) {
                        repo2.listener2 = null;
                    } else {
                        repo2.minhaLista = null;
                    }
                    repo2.retryCount++;
                }
                // The result goes to the listener through mainHandler, and then observers are
                // notified.
                repo2.mainHandler.post(new DelayedMessage(21, listener, errMsg));
                repo2.notifyChanged();
                break;
            default:
                CatalogManager repo3 = (CatalogManager) this.target;
                boolean force = this.flag;
                UpdateTimeoutTask after = (UpdateTimeoutTask) this.payload;
                try {
                    // A forced run reloads the loader, the source, the saved catalog and the lists
                    // before refreshing.
                    if (force) {
                        repo3.catalogLoader();
                        repo3.ensureTmdbSource();
                        repo3.loadSavedCatalog();
                        repo3.joinLists();
                    }
                    long atividade = System.currentTimeMillis() - repo3.lastActivityTime;
                    // Without force, the refresh runs only if at least 15 minutes (900000 ms) have
                    // passed since lastActivityTime. After 10 minutes it is skipped.
                    if (force || atividade >= 15 * 60_000L) {
                        repo3.refreshCatalog(false, null);
                    }
                } catch (RuntimeException e) {
                    AppUtil.logInfo("atualização com a TV parada: parou ("
                            + e.getClass().getSimpleName() + ")");
                } finally {
                    repo3.mainHandler.post(after);
                }
                break;
        }
    }
}
