/*
 * Callback that receives a PlaybackMonitor once a result is available.
 */
package unnamed;

public interface ResultListener
{
    void onResult(final PlaybackMonitor monitor);
}
