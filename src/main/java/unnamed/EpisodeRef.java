/*
 * Immutable reference to an item by group, slot and index, with an optional title, description,
 * duration and image URL.
 */
package unnamed;

public final class EpisodeRef {
    public final String imageUrl;
    public final int group, slot;
    public final int index;
    public final String title, description;
    public final int duration;

    /**
     * Short form: duration -1 and title null; imageUrl is never null.
     */
    public EpisodeRef(int group, int slot, int index) { this(group, slot, index, -1, null); }

    public EpisodeRef(int group, int slot, int index, int duration, String title) {
        this(group, slot, index, title, null, duration, "");
    }

    public EpisodeRef(int group, int slot, int index, String title, String description, int duration, String imageUrl) {
        this.imageUrl = imageUrl != null ? imageUrl : "";
        this.group = group;
        this.slot = slot;
        this.index = index;
        this.title = title;
        this.description = description;
        this.duration = duration;
    }

    public boolean isUnset() { return group < 0; }

    /**
     * Only group, slot and index count, so refs with different titles or durations are equal;
     * hashCode uses the same three fields to stay consistent.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof EpisodeRef)) return false;
        EpisodeRef e = (EpisodeRef) o;
        return e.group == group && e.slot == slot && e.index == index;
    }

    @Override public int hashCode() { return (group * 31 + slot) * 31 + index; }
}
