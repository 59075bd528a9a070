/*
 * Serves one list for two hosts, picked by kind: kind 0 reads notices from a NoticeView and any
 * other kind reads results from a ChannelSearchView. Every method casts source to the host type
 * for its kind, so the pair given to the constructor must match or the cast throws
 * ClassCastException. Rows are recycled: getView reuses a row of the right type and only builds
 * and sizes a new one when handed none.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public final class ItemListAdapter extends BaseAdapter {

    public final FrameLayout source;

    public final int kind;
    public ItemListAdapter(FrameLayout source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final int getCount() {
        switch (this.kind) {
            case 0:
                NoticeView noticeViewCopy = (NoticeView) this.source;
                return noticeViewCopy.notices.size();
            default:
                ChannelSearchView channelSearchViewCopy = (ChannelSearchView) this.source;
                return channelSearchViewCopy.results.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (this.kind) {
            case 0:
                NoticeView noticeViewCopy = (NoticeView) this.source;
                return noticeViewCopy.notices.get(i);
            default:
                ChannelSearchView channelSearchViewCopy = (ChannelSearchView) this.source;
                return channelSearchViewCopy.results.get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        // The position is the id, so ids change when items move and are not stable across list
        // updates.
        switch (this.kind) {
            case 0:
                return (long) i;
            default:
                return (long) i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.kind) {
            case 0:
                boolean newRowCopy = view instanceof MediaItemView;
                NoticeView noticeViewCopy = (NoticeView) this.source;
                MediaItemView row;
                if (newRowCopy) {
                    row = (MediaItemView) view;
                } else {
                    row = new MediaItemView(noticeViewCopy, noticeViewCopy.getContext());
                }
                // Layout params are set only on new rows: full width, with the notice view's
                // rowHeight or 60 dp for search rows; recycled rows keep theirs.
                if (!newRowCopy) {
                    row.setLayoutParams(new AbsListView.LayoutParams(-1, noticeViewCopy.rowHeight));
                }
                // Binding is skipped when the position is past the list end, returning the row
                // with whatever it last showed. A notice row is highlighted only while the view is
                // focused and the position equals its selection.
                if (i < noticeViewCopy.notices.size()) {
                    row.bind((CacheSlot) noticeViewCopy.notices.get(i), noticeViewCopy.focused && i == noticeViewCopy.selection);
                }
                return row;
            default:
                boolean newRowCopy2 = view instanceof MediaRowItem;
                ChannelSearchView channelSearchViewCopy = (ChannelSearchView) this.source;
                MediaRowItem row2;
                if (newRowCopy2) {
                    row2 = (MediaRowItem) view;
                } else {
                    row2 = new MediaRowItem(channelSearchViewCopy, channelSearchViewCopy.getContext());
                }
                if (!newRowCopy2) {
                    row2.setLayoutParams(new AbsListView.LayoutParams(-1, channelSearchViewCopy.settings.dp(60)));
                }
                if (i < channelSearchViewCopy.results.size()) {
                    // Search result rows are always bound unhighlighted.
                    row2.bind((CategoryFilter) channelSearchViewCopy.results.get(i), false);
                }
                return row2;
        }
    }

}
