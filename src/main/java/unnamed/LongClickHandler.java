/*
 * Long-click listener built from a layout, a position offset and a selector type. Types 0 and 1
 * treat the layout as a LiveTvView and open the menu for a channel or a group. Any other type
 * treats it as a RowView and opens the options menu for one item in a row. True consumes the long
 * click, and false lets it pass on.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int type;
    public final ViewGroup target;
    public final int offset;

    public LongClickHandler(ViewGroup root, int offset, int tag) {
        this.type = tag;
        this.target = root;
        this.offset = offset;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        switch (this.type) {
            case 0:
                LiveTvView categoryLayout = (LiveTvView) this.target;
                categoryLayout.touchMode = true;
                // Rows scrolled past plus the visible position gives the channel index; for
                // example, scroll 480 with row height 120 and offset 2 gives 6.
                int iSafeDivide = UiMath.indexAt(categoryLayout.listScrollOffset, categoryLayout.rowHeight) + this.offset;
                if (iSafeDivide >= categoryLayout.currentChannels().size()) {
                    return false;
                }
                categoryLayout.channelIndex = iSafeDivide;
                categoryLayout.showChannelMenu();
                return true;
            case 1:
                LiveTvView categoryLayout2 = (LiveTvView) this.target;
                categoryLayout2.touchMode = true;
                int i = this.offset;
                // A different group resets channel and scroll, so old positions cannot point past
                // the new group's list.
                if (i != categoryLayout2.groupIndex) {
                    categoryLayout2.channelIndex = 0;
                    categoryLayout2.listScrollOffset = 0;
                }
                categoryLayout2.groupIndex = i;
                categoryLayout2.viewMode = 0;
                categoryLayout2.refreshUi();
                categoryLayout2.showGroupMenu();
                return true;
            default:
                ContentRowView rowInfo = (ContentRowView) this.target;
                HomeView layoutSpec = rowInfo.layoutSpec;
                // Nothing happens while an overlay is showing or when the row has no data.
                if (layoutSpec.hasOverlay() || rowInfo.rowData == null) {
                    return false;
                }
                layoutSpec.hideKeyboard();
                MediaSection rowDataWeak = rowInfo.rowData;
                int itemIndex = rowInfo.rowOffset + this.offset;
                // Outside the row titled Já assistidos, the menu opens only on the favorites
                // tab (3).
                if (itemIndex >= rowDataWeak.items.size() || (!rowDataWeak.title.equals("Já assistidos") && layoutSpec.tab != 3)) {
                    return false;
                }
                // A row no longer in the session's rows is ignored.
                int iIndexOf = layoutSpec.rows.indexOf(rowDataWeak);
                if (iIndexOf < 0) {
                    return false;
                }
                layoutSpec.selectedRow = iIndexOf;
                layoutSpec.showRemoveMenu((FilterState) rowDataWeak.items.get(itemIndex));
                return true;
        }
    }
}
