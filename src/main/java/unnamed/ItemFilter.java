/*
 * Single-method interface, so callers can supply it as a lambda.
 */
package unnamed;

/** Predicado sobre um item. */
public interface ItemFilter {

  boolean accept2(Object item);
}
