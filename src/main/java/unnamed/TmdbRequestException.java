/*
 * The metadata service refused a request (a client error such as an unknown id or a bad query):
 * asking again gives the same answer.
 */
package unnamed;

import java.io.IOException;

public final class TmdbRequestException extends IOException {
    public TmdbRequestException(String message) {
        super("tmdb: " + message);
    }
}
