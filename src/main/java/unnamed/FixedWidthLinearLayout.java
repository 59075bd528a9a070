/*
 * Forces the width spec to UNSPECIFIED with size 0 on every measure, so the layout takes its
 * content's natural width; the height spec is passed through unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class FixedWidthLinearLayout extends LinearLayout {
    public FixedWidthLinearLayout(Context context) {
        super(context);
    }

    @Override // android.widget.LinearLayout, android.view.View
    public final void onMeasure(int i, int i2) {
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(0, 0), i2);
    }
}
