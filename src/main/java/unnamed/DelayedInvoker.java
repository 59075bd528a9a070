/*
 * Runnable that passes a stored playlist and probe result to the repository's handleCheckResult
 * when run.
 */
package unnamed;

/**
 * Runnable that hands a probe result back to the repository.
 */
public final class DelayedInvoker implements Runnable {
    public final int kind;
    public final CatalogManager app;
    public final ChannelEntry2 item;
    public final ProbeResult check;

    public DelayedInvoker(CatalogManager app, ChannelEntry2 item, ProbeResult check, int kind) { this.kind = kind; this.app = app; this.item = item; this.check = check; }

    @Override public void run() {
        // Every kind value leads to the same handleCheckResult call.
        switch (kind) {
            case 0: app.handleCheckResult(item, check); break;
            default: app.handleCheckResult(item, check); break;
        }
    }
}
