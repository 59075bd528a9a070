/*
 * Callback that receives a chosen ContentSummary together with its position.
 */
package unnamed;

public interface SelectionListener {
    void onSelected(ContentSummary item, int position);
}
