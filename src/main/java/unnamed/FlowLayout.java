/*
 * Lays out the visible children left to right and wraps them into rows stacked from the top.
 * onMeasure and onLayout each build per-child widths that include the horizontal margins, shrink
 * them to the visible children with filterVisible, and pass them to MediaUtils2.wrapRows, which
 * returns one row number per visible child. Both then walk the children in the same order, keeping
 * a separate counter into that array so it stays aligned with the skipped GONE children. onLayout
 * places children using the sizes set during the preceding measure pass.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class FlowLayout extends ViewGroup {

  /**
   * Vertical gap added only between consecutive rows; children within a row sit side by side,
   * separated only by their own margins.
   */
  public final int spacing;

  public FlowLayout(Context c, int spacing) { super(c); this.spacing = spacing; }

  @Override public final LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }
  @Override public final LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }
  /**
   * Margins are copied when present, otherwise only width and height carry over, so every child
   * ends up with MarginLayoutParams and passes checkLayoutParams.
   */
  @Override public final LayoutParams generateLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
        : new MarginLayoutParams(p);
  }
  @Override public final boolean checkLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams;
  }

  // Só as larguras dos filhos que não estão GONE, na ordem deles.
  public final int[] filterVisible(int[] widths) {
    // Two passes: the first counts visible children to size the array, the second copies. widths
    // is indexed by child position, as onMeasure and onLayout build it, so it needs at least
    // getChildCount() entries.
    int vis = 0;
    for (int i = 0; i < getChildCount(); i++) if (getChildAt(i).getVisibility() != GONE) vis++;
    int[] out = new int[vis];
    int k = 0;
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i).getVisibility() != GONE) out[k++] = widths[i];
    }
    return out;
  }

  @Override public final void onMeasure(int wSpec, int hSpec) {
    // With an unspecified width a large fixed width replaces the spec size, so wrapRows gets a
    // very wide content area.
    int maxWidth = MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED ? 536870911
        : MeasureSpec.getSize(wSpec);
    int contentWidth = Math.max(0, maxWidth - getPaddingLeft() - getPaddingRight());

    int width = 0, height = 0, rowWidth = 0, rowHeight = 0, usedHeight = 0;
    int[] childWidths = new int[getChildCount()];
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      // Each child gets the full width as an AT_MOST bound and an unbounded height;
      // measureChildWithMargins takes the margins off that bound itself.
      measureChildWithMargins(child,
          MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 0,
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
      // GONE children keep 0 here, and filterVisible drops their slots anyway.
      childWidths[i] = child.getMeasuredWidth()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).leftMargin
                  + ((MarginLayoutParams) child.getLayoutParams()).rightMargin : 0);
    }
    // Linha de cada filho visível, pela largura disponível.
    int[] rowIndex = MediaUtils2.wrapRows(filterVisible(childWidths), contentWidth);

    int itemCount = 0;
    int curRow = -1;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      int rowOfItem = rowIndex[itemCount++];
      // A new row number closes the previous row: its height plus spacing goes into usedHeight,
      // except before the first row, while curRow is still -1.
      if (rowOfItem != curRow) {
        if (curRow >= 0) usedHeight += rowHeight + spacing;
        curRow = rowOfItem;
        rowWidth = 0;
        rowHeight = 0;
      }
      rowWidth += childWidths[i];
      // The measured content width is the widest row, margins included.
      width = Math.max(width, rowWidth);
      rowHeight = Math.max(rowHeight, child.getMeasuredHeight()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).topMargin
                  + ((MarginLayoutParams) child.getLayoutParams()).bottomMargin : 0));
    }
    // The last row adds no trailing spacing. For rows 40 and 30 high with spacing 8: 40 + 8 + 30 =
    // 78. With no visible children the height stays 0.
    height = usedHeight + rowHeight;

    // resolveSize lets an EXACTLY spec override the content size and caps it for AT_MOST.
    setMeasuredDimension(
        resolveSize(width + getPaddingLeft() + getPaddingRight(), wSpec),
        resolveSize(height + getPaddingTop() + getPaddingBottom(), hSpec));
  }

  @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
    // Uses the width actually assigned, so the rows match onMeasure's when that width equals the
    // measured one.
    int contentWidth = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight());
    int itemCount = getChildCount();
    int[] childWidths = new int[itemCount];
    for (int i = 0; i < itemCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      childWidths[i] = child.getMeasuredWidth()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).leftMargin
                  + ((MarginLayoutParams) child.getLayoutParams()).rightMargin : 0);
    }
    // A mesma quebra de linhas do onMeasure.
    int[] rowIndex = MediaUtils2.wrapRows(filterVisible(childWidths), contentWidth);

    int curRow = -1, x = 0, y = 0, rowHeight = 0, itemCount2 = 0;
    for (int i = 0; i < itemCount; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;
      int rowOfItem = rowIndex[itemCount2++];
      if (rowOfItem != curRow) {
        // Same vertical step as onMeasure, so the rows land where their heights were counted.
        if (curRow >= 0) y += rowHeight + spacing;
        curRow = rowOfItem;
        x = 0;
        rowHeight = 0;
      }
      int mlX = getPaddingLeft()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).leftMargin : 0);
      int mlY = getPaddingTop()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).topMargin : 0);
      // The child's box starts after the padding and its left and top margins. Example: a 50 px
      // child with margins 4 and 6 at x = 0 spans 4 to 54.
      child.layout(x + mlX, y + mlY,
          x + mlX + child.getMeasuredWidth(),
          y + mlY + child.getMeasuredHeight());
      // Advancing by width plus both margins puts the next child after this one's right margin (60
      // in that example).
      x += childWidths[i];
      // Row height includes the vertical margins; shorter children stay at the row's top.
      rowHeight = Math.max(rowHeight, child.getMeasuredHeight()
          + (child.getLayoutParams() instanceof MarginLayoutParams
              ? ((MarginLayoutParams) child.getLayoutParams()).topMargin
                  + ((MarginLayoutParams) child.getLayoutParams()).bottomMargin : 0));
    }
  }
}
