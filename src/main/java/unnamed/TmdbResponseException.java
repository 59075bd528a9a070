/*
 * The metadata service answered with something that is not the expected reply.
 */
package unnamed;

import java.io.IOException;

public final class TmdbResponseException extends IOException {
    public TmdbResponseException(String message) {
        super("tmdb: " + message);
    }
}
