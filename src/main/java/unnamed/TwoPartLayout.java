/*
 * A ViewGroup that places a primary TextView on the left and an optional secondary TextView on the
 * right, both vertically centred. When their natural widths plus horizontalGap exceed the
 * available width, it stacks the secondary below the primary instead. onMeasure makes that
 * decision and stores it in stacked, and onLayout reads it, so layout depends on the measure pass
 * before it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

/** Mostra um texto principal e um secundário lado a lado, ou empilhados quando não cabem na largura. */
public final class TwoPartLayout extends ViewGroup {
    public final TextView primaryView;
    public final TextView secondaryView;
    public final int horizontalGap, verticalGap;
    /**
     * Written by onMeasure and read by onLayout; true only when a non-null secondary of non-zero
     * width does not fit beside the primary.
     */
    public boolean stacked;

    /**
     * secondary may be null, in which case only the primary is added and laid out.
     */
    public TwoPartLayout(InicioActivity activity, TextView primary, TextView secondary, int horizontalGapPx, int verticalGapPx) {
        super(activity);
        primaryView = primary;
        secondaryView = secondary;
        horizontalGap = horizontalGapPx;
        verticalGap = verticalGapPx;
        addView(primary);
        if (secondary != null) addView(secondary);
    }

    @Override public final void onMeasure(int wSpec, int hSpec) {
        final int width = MeasureSpec.getSize(wSpec);
        // An UNSPECIFIED width counts as unlimited, so stacking would need a sum above
        // Integer.MAX_VALUE. The long cast keeps that sum from overflowing.
        final int maxWidth = MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        final int exact = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int secondaryWidth = 0, secondaryHeight = 0;
        if (secondaryView != null) {
            // The secondary is measured first at its natural width, up to the full width, so it
            // keeps its size and the primary gets the remaining room.
            final int maxSecondary = maxWidth == Integer.MAX_VALUE ? 0 : maxWidth;
            secondaryView.measure(MeasureSpec.makeMeasureSpec(maxSecondary,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), exact);
            secondaryWidth = secondaryView.getMeasuredWidth();
            secondaryHeight = secondaryView.getMeasuredHeight();
        }
        primaryView.measure(exact, exact);
        final int primaryWidth = primaryView.getMeasuredWidth();
        // For example, with width 300, primary 180, gap 16 and secondary 120, the sum is 316,
        // which exceeds 300, so the views stack.
        stacked = secondaryView != null && secondaryWidth > 0
                && (long) primaryWidth + horizontalGap + secondaryWidth > maxWidth;
        int measuredHeight;
        if (stacked) {
            // Sem espaço lado a lado: o secundário vai para baixo do principal.
            primaryView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), exact);
            measuredHeight = primaryView.getMeasuredHeight() + verticalGap + secondaryHeight;
        } else {
            // Side by side, the primary is limited to the width minus the secondary and gap, for
            // example 300 - (100 + 16) = 184.
            final int primaryRoom = maxWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE :
                    Math.max(0, maxWidth - (secondaryView == null ? 0 : secondaryWidth + horizontalGap));
            primaryView.measure(primaryRoom == Integer.MAX_VALUE ? exact :
                    MeasureSpec.makeMeasureSpec(primaryRoom, MeasureSpec.AT_MOST), exact);
            measuredHeight = Math.max(primaryView.getMeasuredHeight(), secondaryHeight);
        }
        // A bounded width reports the full available width; an unbounded one reports primary + gap
        // + secondary.
        setMeasuredDimension(View.resolveSize(
                maxWidth == Integer.MAX_VALUE ? primaryView.getMeasuredWidth() +
                        (secondaryView == null ? 0 : horizontalGap + secondaryWidth) : width, wSpec),
                View.resolveSize(measuredHeight, hSpec));
    }

    @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // Both children are left-aligned, and the secondary is placed verticalGap below the
        // primary. stacked implies the secondary is non-null.
        if (stacked) {
            primaryView.layout(0, 0, primaryView.getMeasuredWidth(), primaryView.getMeasuredHeight());
            final int y = primaryView.getMeasuredHeight() + verticalGap;
            secondaryView.layout(0, y, secondaryView.getMeasuredWidth(), y + secondaryView.getMeasuredHeight());
            return;
        }
        // Side by side, each child is centred vertically, and the secondary is right-aligned.
        final int primaryY = (height - primaryView.getMeasuredHeight()) / 2;
        primaryView.layout(0, primaryY, primaryView.getMeasuredWidth(), primaryY + primaryView.getMeasuredHeight());
        if (secondaryView != null) {
            final int secondaryY = (height - secondaryView.getMeasuredHeight()) / 2;
            secondaryView.layout(width - secondaryView.getMeasuredWidth(), secondaryY,
                    width, secondaryY + secondaryView.getMeasuredHeight());
        }
    }
}
