/*
 * A screen that follows the catalogue: CatalogManager.notifyChanged has SyncTask kind 7 call
 * refreshHome on each registered listener, on the main thread.
 */
package unnamed;

public interface CatalogListener {
    void refreshHome();
}
