/*
 * Callback with one method for progress values and one for completion.
 */
package unnamed;

public interface StatusCallback {
    void onProgress(int progress);

    void onComplete();
}
