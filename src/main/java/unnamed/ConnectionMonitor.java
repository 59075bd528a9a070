/*
 * Observer of the update downloads: when one is installed as current, UpdateManager.openConnection
 * hands it every final (non-redirect) response before the status is checked. Read and written
 * under the class lock.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class ConnectionMonitor {
    public static ConnectionMonitor current;

    public abstract void inspect(HttpURLConnection connection) throws IOException;
}
