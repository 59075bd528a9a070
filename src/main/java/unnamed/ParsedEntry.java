/*
 * One card of the launcher showcase (films, series, live channels): its key, title, the line
 * under it, the deep link it opens, and its wide image and tall poster (address and the hash the
 * provider serves it under).
 */
package unnamed;

public final class ParsedEntry {
    public String key = "";
    public String title = "";
    public String meta = "";
    public String link = "";
    public String imageUrl = "";
    public String imageHash = "";
    public String posterUrl = "";
    public String posterHash = "";
    public String mediaType = "";
    public String url = "";
    public String video = "";
}
