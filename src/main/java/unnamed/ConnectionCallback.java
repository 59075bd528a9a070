/*
 * Single-method callback that receives an HttpURLConnection to act on.
 */
package unnamed;

import java.net.HttpURLConnection;

public interface ConnectionCallback {
  void onConnected(HttpURLConnection connection);
}
