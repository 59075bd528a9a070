/*
 * Mutable holder for a piece of text with integer start and end fields.
 */
package unnamed;

public final class TextRange {
    public int end;
    public String text;
    public int start;
}
