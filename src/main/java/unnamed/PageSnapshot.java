/*
 * A list page InicioActivity put aside when a title page opened over it: the page view itself and
 * the list-page fields (title, items, flag, selection, scroll and focus) that restoreListPage
 * copies back when the page is shown again. Kept in InicioActivity.pageStack.
 */
package unnamed;

import java.util.List;

public final class PageSnapshot {
    public SearchPanelView page;
    public String title;
    public List items;
    public boolean flag;
    public FilterState selectedTitle;
    public String selectedTitleId;
    public int scroll;
    public int focus;
}
