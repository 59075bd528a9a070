/*
 * Status tag of a game row: kind (0 plain, 1 live, 2 half time), a boxed label, the text beside
 * it, a style number and whether it is highlighted (reminder set).
 */
package unnamed;

public final class Badge {
    public int kind;
    public String label = "";
    public Object text = "";
    public int style;
    public boolean highlighted;

    public Badge() {
    }

    public Badge(int kind, String label, String text, int style, boolean highlighted) {
        this.kind = kind;
        this.label = label;
        this.text = text;
        this.style = style;
        this.highlighted = highlighted;
    }
}
