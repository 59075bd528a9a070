/*
 * One figure of a team's season card: the value, its label and the colour it is drawn in.
 */
package unnamed;

public final class StatEntry {
    public final String value;
    public final String label;
    public final int color;

    public StatEntry(String value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }
}
