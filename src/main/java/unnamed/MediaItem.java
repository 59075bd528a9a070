/*
 * Where the user stood on a title page when the screen is rebuilt: the season tab (type, index,
 * label and name), the focused episode and the resume position, handed to the new page.
 */
package unnamed;

public final class MediaItem {
    public long position;
    public int tabType;
    public int tabIndex;
    public String tabLabel;
    public String tabName;
    public int episodeIndex;
}
