/*
 * One coloured line of a team page, such as the position against the zones.
 */
package unnamed;

public final class Highlight {
    public final String text;
    public final int color;

    public Highlight(String text, int color) {
        this.text = text;
        this.color = color;
    }
}
