/*
 * Derives three labels from a display name through TeamClassifier.normalize. The category is the
 * value of the first of ten table entries whose key occurs in the text, or "Brasileiras" for an
 * unmatched name containing " NOVELA" that brazilPattern finds. The universe is set only when
 * exactly one of Marvel and DC appears. The collection is classified from the part after the last
 * '|'.
 */
package unnamed;

public final class TitleCategory {

    public final String category;
    public final String universe;
    public final String collection;

    public TitleCategory(String displayName) {
        String norm = TeamClassifier.normalize(displayName);
        String nationality = "";
        boolean matched = false;
        for (int i = 0; i < 10; i++) {
            String[] entry = TeamClassifier.nationalities[i];
            // The first match wins, so the table order decides ties.
            if (norm.contains(entry[0])) {
                nationality = entry[1];
                matched = true;
                break;
            }
        }
        if (!matched
                && norm.contains(" NOVELA")
                && TeamClassifier.brazilPattern.matcher(norm).find()) {
            nationality = "Brasileiras";
        }
        this.category = nationality;
        boolean marvel = norm.contains(" MARVEL ");
        boolean dc = norm.contains(" DC ");
        // The tokens are matched with spaces around them, so they count only as separate words;
        // both or neither present gives "".
        this.universe = marvel && !dc ? "Marvel" : (dc && !marvel ? "DC" : "");
        // Needs a raw '|' and " COLET" in the normalized text. Example: "Heróis | Marvel" with a
        // qualifying text classifies the normalized " Marvel".
        if (displayName == null
                || displayName.indexOf('|') < 0
                || !norm.contains(" COLET")) {
            this.collection = "";
            return;
        }
        int cut = displayName.lastIndexOf('|');
        String u = TeamClassifier.universeOf(TeamClassifier.normalize(displayName.substring(cut + 1)));
        this.collection = u;
    }
}
