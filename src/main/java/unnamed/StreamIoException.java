/*
 * Checked IOException subtype carrying just the given message, no cause.
 */
package unnamed;

import java.io.IOException;

public final class StreamIoException extends IOException {
    public StreamIoException(String str) {
        super(str);
    }
}
