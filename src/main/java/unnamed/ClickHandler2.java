/*
 * One click listener class serves three SearchPanelView buttons. kind 0 opens search and focuses
 * the query field. kind 1 cycles the shared sort order and reapplies the filter. Any other value
 * hides the keyboard and notifies the panel's listener that it is dismissed.
 */
package unnamed;

import android.view.View;

public final class ClickHandler2 implements View.OnClickListener {

    public final int kind;
    public final SearchPanelView host;

    public ClickHandler2(SearchPanelView host, int kind) {
        this.kind = kind;
        this.host = host;
    }


    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                SearchPanelView panel = host;
                // Opening by touch does nothing on TV, where the on-screen keyboard takes the query.
                if (!panel.metrics.isTv()) {
                    panel.scrollEnabled = true;
                    panel.searchVisible = true;
                    panel.updateViews();
                    View queryView = panel.queryField;
                    queryView.requestFocus();
                    // post queues the UiTask to run later on the view's thread, after the
                    // focus request and updateViews have returned.
                    queryView.post(new UiTask(panel, 6));
                }
                break;
            case 1:
                SearchPanelView sortPanel = host;
                sortPanel.scrollEnabled = true;
                // sortOrder is static, so every panel shares it; it cycles 0→1→2→3→0, for example
                // (3+1)%4 = 0.
                SearchPanelView.sortOrder = (SearchPanelView.sortOrder + 1) % 4;
                sortPanel.applyFilter();
                break;
            default:
                SearchPanelView closingPanel = host;
                closingPanel.hideKeyboard();
                closingPanel.listener.closeOverlay();
                break;
        }
    }


}
