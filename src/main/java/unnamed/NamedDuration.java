/*
 * Immutable pair of a label and a time in milliseconds.
 */
package unnamed;

public final class NamedDuration {

    public final String label;
    public final long timeMs;

    public NamedDuration(String label, long timeMs) {
        this.label = label;
        // The result is discarded, so only side effects of nameForId matter here.
        CompetitionParser.nameForId(label);
        this.timeMs = timeMs;
    }
}
