/*
 * Callback that receives a single integer index.
 */
package unnamed;

public interface IndexCallback {

    void onIndex(int index);
}
