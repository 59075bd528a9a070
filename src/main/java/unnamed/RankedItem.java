/*
 * A SourceEntry that also carries a position and a revision flag, both fixed at construction.
 */
package unnamed;

public final class RankedItem extends SourceEntry {
    public final int pos;
    public final boolean revision;

    public RankedItem(boolean revision, String name, int pos, String image) {
        super(name, image);
        this.pos = pos;
        this.revision = revision;
    }
}
