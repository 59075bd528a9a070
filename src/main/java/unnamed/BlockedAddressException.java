/*
 * A list address HostValidator refuses: it does not parse, or it resolves into the TV's own
 * network (private, loopback, link-local or reserved ranges).
 */
package unnamed;

import java.io.IOException;

public final class BlockedAddressException extends IOException {
    public BlockedAddressException(String message) {
        super(message);
    }
}
