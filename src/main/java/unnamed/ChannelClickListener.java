/*
 * Handles a click on one entry of the search panel. In mode 0 it turns the position into an index
 * of the current page and opens that item. Any other mode selects a section and reapplies the
 * filter.
 */
package unnamed;

import android.view.View;

/** Clique em um item do painel: modo 0 abre o item da pagina atual, os demais selecionam a secao. */
public final class ChannelClickListener implements View.OnClickListener {
  public final int mode;
  public final SearchPanelView adapter;
  public final int position;

  public ChannelClickListener(SearchPanelView adapter, int position, int mode) {
    this.mode = mode;
    this.adapter = adapter;
    this.position = position;
  }

  @Override public final void onClick(View view) {
    int value = position;
    SearchPanelView adapter = this.adapter;
    switch (mode) {
      case 0:
        // The position is relative to the page. With pageIndex 2, columns 4 and position 1 the
        // index is 9, and an index past the visible items does nothing.
        value = adapter.pageIndex * adapter.columns + value;
        if (value < adapter.visibleItems.size()) {
          adapter.hideKeyboard();
          FilterState item = (FilterState) adapter.visibleItems.get(value);
          adapter.listener.activity.showPage(item, false);
        }
        return;
      default:
        adapter.scrollEnabled = true;
        // Both the section and category indexes are set to the position, but only when it is in
        // range.
        if (value >= 0 && value < adapter.sections.size()) {
          adapter.selectedSectionIndex = value;
          adapter.focusedCategoryIndex = value;
          adapter.applyFilter();
        }
        return;
    }
  }
}
