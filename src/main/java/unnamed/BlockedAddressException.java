/*
 * A list address HostValidator refuses: it does not parse, or it resolves into the TV's own
 * network (private, loopback, link-local or reserved ranges). As a ResponseException it is fatal
 * to playback (FatalErrorRetryPolicy) and drops the host from ResponseCache2.
 */
package unnamed;

public final class BlockedAddressException extends ResponseException {
    public BlockedAddressException(String message) {
        super(message);
    }
}
