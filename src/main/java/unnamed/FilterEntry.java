/*
 * One source of a saved live channel (AppUtil.saveChannelList): its stream id, name and address,
 * logo, group and guide id, the user's favourite and hidden marks, its position, catch-up source
 * and note.
 */
package unnamed;

public final class FilterEntry {
    public String id = "";
    public String name = "";
    public String url = "";
    public String logo = "";
    public String groupTitle = "";
    public String tvgId = "";
    public boolean favorite;
    public boolean hidden;
    public int position;
    public String catchupSource = "";
    public String note = "";
}
