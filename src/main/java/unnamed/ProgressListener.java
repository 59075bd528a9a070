/*
 * onProgress receives a fetched count, and onDone takes no arguments.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(int fetched);

    void onDone();
}
