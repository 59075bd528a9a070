/*
 * LinearLayout that draws its children in a rotated order starting at the owner DiscoverView's
 * selectedIndex. This applies only when grid layout is off and the child count equals
 * cells.length; otherwise children draw in the default order.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

public final class ChildOrderLayout extends LinearLayout {
    public final DiscoverView owner;

    public ChildOrderLayout(DiscoverView discoverView, Context context) {
        super(context);
        this.owner = discoverView;
        this.setChildrenDrawingOrderEnabled(true);
    }

    @Override // android.view.ViewGroup
    public final int getChildDrawingOrder(int childCount, int drawIndex) {
        DiscoverView self = this.owner;
        if (!self.useGridLayout && childCount == self.cells.length) {
            // The sum selectedIndex + drawIndex is wrapped by AppUtil.positiveMod into the child
            // count, so drawing begins with the selected child.
            return AppUtil.positiveMod(self.selectedIndex + drawIndex, childCount);
        }
        return drawIndex;
    }
}
