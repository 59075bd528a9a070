/*
 * Told by DeviceManager (CacheTaskRunnable mode 8) that the data under a name (a table, a day of
 * games, "times:" plus a competition) changed.
 */
package unnamed;

public interface DataListener {
    void onChanged(String name);
}
