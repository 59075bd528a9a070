/*
 * An HTTP answer other than 200 from a list's server; statusCode tells a refused login (401/403)
 * from a missing page or a server failure.
 */
package unnamed;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
