/*
 * Holds the display fields of one candidate entry. Its id is stored either as a number or as text,
 * and setId chooses which.
 */
package unnamed;

public final class Candidate {
    public String title = "";
    public String subtitle = "";
    public String logo = "";
    public String url = "";
    public String tag = "";
    /**
     * -1 means the id is held in text instead.
     */
    public long number = -1L;
    public String text = "";
    public int rank;
    public boolean selected;
    // Catalogue variant fields (CatalogBuilder, MediaUtils2.writeCatalog/readCatalog).
    /** Key of the list this variant comes from, and its 1-based place in the catalogue's list names. */
    public String sourceName = "";
    public int sourceIndex;
    /** Entry number inside the joined copies. */
    public int id;
    /** The entry's name as the list shows it, the name it sorts by, and its language label. */
    public String displayTitle = "";
    public String sortName = "";
    public String label = "";
    /** Quality words of the entry's name ("4K", "FHD", "HD"), "" when none. */
    public String quality = "";
    /** Container extension of the entry's stream ("mp4", "mkv"), "" when the list gave none. */
    public String extension = "";
    public boolean subtitled;
    public boolean preferred;

    public final void setSource(String listKey) {
        this.sourceName = listKey == null ? "" : listKey;
    }

    /** The entry's own name, else the title. */
    public final String displayName() {
        return displayTitle.isEmpty() ? title : displayTitle;
    }

    /** List and entry id, unique among the variants of all lists. */
    public final String key() {
        return sourceName + ":" + idText();
    }

    /**
     * Returns the text id when there is one. Otherwise it returns the numeric id in decimal.
     */
    public final String idText() {
        String string = this.text;
        if (string != null) {
            return string;
        }
        return Long.toString(this.number);
    }

    /**
     * An id of 1 to 18 decimal digits with no leading zero is stored as a number, and text is set
     * to null. Eighteen digits always fit in a long, so parseLong cannot overflow. For example,
     * "42" becomes 42, while "0123", "" and "12a" are kept as text. A null id is stored as "".
     */
    public final void setId(String string) {
        int length;
        if (string != null && (length = string.length()) != 0 && length <= 18) {
            int index = 0;
            do {
                if (index >= length) {
                    this.number = Long.parseLong(string);
                    this.text = null;
                    return;
                }
                char ch = string.charAt(index);
                // A leading zero is allowed only in the one-character id "0".
                if (index == 0 && ch == '0' && length > 1) break;
                if (ch >= '0' && ch <= '9') {
                    ++index;
                    continue;
                }
                break;
            } while (true);
        }
        this.number = -1L;
        this.text = string == null ? "" : string;
    }
}
