/*
 * What the live card's logo strip shows and what to remember for the next launch: logos is the
 * list of logo URLs to request, savedText the newline-joined list to store ("" clears the stored
 * list, null leaves it as it is).
 */
package unnamed;

public final class LogoPlan {
    public final int kind;
    public final Object logos;
    public final Object savedText;

    public LogoPlan(int kind, Object logos, Object savedText) {
        this.kind = kind;
        this.logos = logos;
        this.savedText = savedText;
    }
}
