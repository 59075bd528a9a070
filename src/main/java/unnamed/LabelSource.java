/*
 * Single-method interface that maps an integer index to a label string.
 */
package unnamed;

public interface LabelSource {
    String getLabel(int index);
}
