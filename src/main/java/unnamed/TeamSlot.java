/*
 * One entry of the competition picker: a section header (empty key) or a competition, with its
 * level section, label and badge number.
 */
package unnamed;

public final class TeamSlot {
    public final int section;
    public final String key;
    public final String label;
    /** The name the picker finds an entry by (TeamNameUtils.indexOfTeamName): its key. */
    public final String name;
    public final int badge;

    public TeamSlot(int section, String key, String label, int badge) {
        this.section = section;
        this.key = key;
        this.label = label;
        this.name = key;
        this.badge = badge;
    }
}
