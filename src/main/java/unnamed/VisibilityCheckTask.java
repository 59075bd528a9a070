/*
 * Runnable posted on a FocusMenuView. Kind 0 refreshes its visuals. Any other kind runs only when
 * nothing is pending and the window is visible: it calls clearViews on every page item that is
 * laid out and at least partly on screen, plus up to two items past the last such one, then calls
 * onAttachedPage.
 */
package unnamed;

import android.view.View;

public final class VisibilityCheckTask implements Runnable {
    public final int kind; public final FocusMenuView target;

    public VisibilityCheckTask(FocusMenuView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public void run() {
        switch (kind) {
        case 0: target.refreshVisuals(); break;
        default: {
            boolean ativo = false;
            if (!target.pending && target.getWindowVisibility() == View.VISIBLE) {
                for (Object row : target.pages) {
                    SlotHolder page = (SlotHolder) row;
                    for (int i = 0, vivo = -1; ; i++) {
                        // Reached once all items are scanned. With items 0 to 9 and 3 to 5 on
                        // screen, vivo is 5, so items 6 and 7 are handled too; when nothing was
                        // visible vivo stays -1 and none are.
                        if (i >= page.items.size()) {
                            // also handle the two items after the last visible one
                            for (int j = vivo + 1; vivo >= 0 && j <= vivo + 2
                                    && j < page.items.size(); j++)
                                FocusMenuView.clearViews(((DelayedViewAction) page.items.get(j)).view);
                            break;
                        }
                        View view = ((DelayedViewAction) page.items.get(i)).view;
                        // getLocalVisibleRect writes into the shared target.bounds rect;
                        // zero-width views count as not laid out and are skipped.
                        if (view.getWidth() > 0 && view.getLocalVisibleRect(target.bounds)) {
                            FocusMenuView.clearViews(view);
                            vivo = Math.max(vivo, i);
                        }
                    }
                }
                ativo = true;
            }
            if (ativo) target.onAttachedPage();
            break;
        }
        }
    }
}
