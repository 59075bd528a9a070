/*
 * IOException subclass that carries only a message.
 */
package unnamed;

import java.io.IOException;

public final class ParseFailure extends IOException {
    public ParseFailure(String message) {
        super(message);
    }
}
