/*
 * Metadata shown in the HomeView hero for one title (certification and its rank, rating, genres,
 * duration, note), kept serialized in the view's metaCache so details fetched earlier or for
 * other titles are ready when the title is focused.
 */
package unnamed;

public final class HeroMeta {
    public String certification = "";
    public int certificationLevel;
    public boolean complete;
    public int duration;
    public String genres = "";
    public String rating = "";
    public boolean ratingReady;
    public String fallbackRating = "";
    public String note = "";
    public boolean noteFromDetails;

    // Campos separados por U+001F, na ordem dos campos acima.
    public String serialize() {
        return String.join("\u001f", certification, String.valueOf(certificationLevel), complete ? "1" : "0",
                String.valueOf(duration), genres, rating, ratingReady ? "1" : "0", fallbackRating, note,
                noteFromDetails ? "1" : "0");
    }

    /** Null or a damaged text gives an empty HeroMeta. */
    public static HeroMeta parse(String text) {
        HeroMeta meta = new HeroMeta();
        if (text == null) return meta;
        String[] f = text.split("\u001f", -1);
        if (f.length != 10) return meta;
        try {
            meta.certificationLevel = Integer.parseInt(f[1]);
            meta.duration = Integer.parseInt(f[3]);
        } catch (NumberFormatException e) {
            return new HeroMeta();
        }
        meta.certification = f[0];
        meta.complete = "1".equals(f[2]);
        meta.genres = f[4];
        meta.rating = f[5];
        meta.ratingReady = "1".equals(f[6]);
        meta.fallbackRating = f[7];
        meta.note = f[8];
        meta.noteFromDetails = "1".equals(f[9]);
        return meta;
    }
}
