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
