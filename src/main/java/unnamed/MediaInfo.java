/*
 * Plain mutable holder for a media URL, title, language, width and height.
 */
package unnamed;

public final class MediaInfo {

    public String url;
    public int width;

    public String title;
    public int height;

    public String language;

}
