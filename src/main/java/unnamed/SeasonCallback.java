/*
 * Callback that receives a ContentSummary.
 */
package unnamed;

public interface SeasonCallback {
    public void onSummary(ContentSummary summary);
}
