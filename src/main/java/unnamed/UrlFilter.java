/*
 * Decides for each URL whether to handle it, and is notified when the active state changes.
 */
package unnamed;

public interface UrlFilter {
    boolean shouldHandle(String url);
    void onStateChanged(boolean active);
}
