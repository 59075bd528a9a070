/*
 * One saved ranking record ("kind\tname\tlabel\trank\tpoints" in AppUtil.parseRecords): a title's
 * kind, name and label, its rank and points. The key joins kind and name.
 */
package unnamed;

public final class RecordRow {
    public final MediaType2 kind;
    public final String name;
    public final String label;
    public final int rank;
    public final int points;

    public RecordRow(MediaType2 kind, String name, String label, int rank, int points) {
        this.kind = kind;
        this.name = name;
        this.label = label;
        this.rank = rank;
        this.points = points;
    }

    public String key() {
        return kind + "|" + name;
    }
}
