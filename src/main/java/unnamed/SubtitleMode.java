/*
 * Holds whether content is subtitled, and its label: Legendado or Dublado.
 */
package unnamed;

public final class SubtitleMode {
    public final boolean subtitled; public final String label;
    public SubtitleMode(boolean s){subtitled=s;label=s?"Legendado":"Dublado";}
}
