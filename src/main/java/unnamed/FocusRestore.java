/*
 * Where focus stood on a detail page (area 0 actions, 1 tabs, 2 chips), with the focused action's
 * label and index, so restoreFocus can put it back after the page is rebuilt.
 */
package unnamed;

public final class FocusRestore {
    public final int area;
    public final String label;
    public final int index;

    public FocusRestore(int area, String label, int index) {
        this.area = area;
        this.label = label;
        this.index = index;
    }
}
