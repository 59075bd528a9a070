/*
 * Thrown by CompetitionParser when a table reply breaks its expected shape.
 */
package unnamed;

public final class ParseException extends Exception {
}
