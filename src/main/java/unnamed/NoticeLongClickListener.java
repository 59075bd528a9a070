/*
 * Handles a long press on an item in the notice list by selecting that item and asking the notice
 * view to delete it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class NoticeLongClickListener implements AdapterView.OnItemLongClickListener {
    public final NoticeView noticeView;

    public NoticeLongClickListener(NoticeView noticeView) {
        super();
        this.noticeView = noticeView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int n, long l) {
        this.noticeView.focused = false;
        this.noticeView.selection = n;
        this.noticeView.requestDelete();
        // Returning true marks the long press as handled.
        return true;
    }
}
