/*
 * The notice InicioActivity is showing: its key, text, and the list it points to ("" for none).
 */
package unnamed;

public final class Notice {
    public final String key;
    public final String text;
    public final String target;

    public Notice(String key, String text, String target) {
        this.key = key;
        this.text = text;
        this.target = target;
    }
}
