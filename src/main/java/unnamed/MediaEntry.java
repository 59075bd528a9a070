/*
 * Holds one media listing's fields, and getYear derives an int from the first four characters of
 * the date string.
 */
package unnamed;

public final class MediaEntry {
    /**
     * <p>The year-like int value that is parsed from
     * the "date" string field.</p>
     */
    public final int getYear() {
        // A date shorter than four characters gives 0; "2019-05" passes "2019" to
        // StringUtil.parseIntSafe. The year field is neither read nor written here.
        return (date.length() >= 4 ? MediaUtils2.parseIntSafe(date.substring(0, 4)) : 0);
    }

    public boolean flagged;
    public String title;
    public String url;
    public String date;
    public String subtitle;
    public int year;
}
