/*
 * Holds one record as ten tab-separated columns in fixed order: key, rank, watched, count, title,
 * subtitle, favorite, genre, hidden, note. fromLine parses one line into a record, and toLine
 * writes the record back in the same order with booleans as 1 or 0.
 */
package unnamed;

public final class TsvRecord {
    public String key = "";
    public int rank;
    public boolean watched;
    public int count;
    public String title = "";
    public String subtitle = "";
    public boolean favorite;
    public String genre = "";
    public boolean hidden;
    public String note = "";

    public static TsvRecord fromLine(final String s) {
        final TsvRecord tsvRecord = new TsvRecord();
        // Null or empty input gives a record with every field at its default.
        if (s == null || s.isEmpty()) {
            return tsvRecord;
        }
        // The -1 limit keeps trailing empty columns. Missing columns keep their defaults, so
        // shorter lines still parse.
        final String[] split = s.split("\t", -1);
        tsvRecord.key = split[0];
        tsvRecord.rank = ((split.length > 1) ? MediaUtils2.parseIntSafe(split[1]) : 0);
        // Only the exact text "1" reads as true; "true", "0" or anything else gives false.
        tsvRecord.watched = (split.length > 2 && split[2].equals("1"));
        tsvRecord.count = ((split.length > 3) ? MediaUtils2.parseIntSafe(split[3]) : 0);
        tsvRecord.title = ((split.length > 4) ? split[4] : "");
        tsvRecord.subtitle = ((split.length > 5) ? split[5] : "");
        tsvRecord.favorite = (split.length > 6 && split[6].equals("1"));
        tsvRecord.genre = ((split.length > 7) ? split[7] : "");
        tsvRecord.hidden = (split.length > 8 && split[8].equals("1"));
        tsvRecord.note = ((split.length > 9) ? split[9] : "");
        return tsvRecord;
    }

    /**
     * Replacing tabs and newlines with spaces keeps the text fields from adding columns or lines,
     * so they parse back into the same columns.
     */
    public static String sanitize(final String s) {
        if (s == null) {
            return "";
        }
        return s.replace('\t', ' ').replace('\n', ' ');
    }

    public final String toLine() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.key);
        sb.append('\t');
        sb.append(this.rank);
        sb.append('\t');
        sb.append(this.watched ? 1 : 0);
        sb.append('\t');
        sb.append(this.count);
        sb.append('\t');
        sb.append(sanitize(this.title));
        sb.append('\t');
        sb.append(sanitize(this.subtitle));
        sb.append('\t');
        sb.append(this.favorite ? 1 : 0);
        sb.append('\t');
        sb.append(sanitize(this.genre));
        sb.append('\t');
        sb.append(this.hidden ? 1 : 0);
        sb.append('\t');
        sb.append(sanitize(this.note));
        return sb.toString();
    }
}
