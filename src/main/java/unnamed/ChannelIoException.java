/*
 * Checked IOException subtype that carries only a message string.
 */
package unnamed;

import java.io.IOException;

public final class ChannelIoException extends IOException {
    public ChannelIoException(String str) {
        super(str);
    }
}
