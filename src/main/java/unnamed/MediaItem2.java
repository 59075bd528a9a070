/*
 * Plain mutable holder with two String fields and four int fields, no logic.
 */
package unnamed;

public final class MediaItem2 {
    public String url, title;
    public int position, count, start, end;
}
