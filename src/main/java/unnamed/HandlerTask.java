/*
 * Defers a call until run: it stores the handler, state and kind, and run forwards the first two
 * unchanged to a static BackgroundThreadStateHandler method. Each run repeats the same call.
 */
package unnamed;

import androidx.media3.common.util.BackgroundThreadStateHandler;

/** Runnable que repassa handler e estado a {@link BackgroundThreadStateHandler#b} ou {@link BackgroundThreadStateHandler#c}, conforme o kind. */
public final class HandlerTask implements Runnable {

    /** BackgroundThreadStateHandler capturado. */
    public final BackgroundThreadStateHandler handler;
    /** Estado repassado ao handler. */
    public final Object state;
    /**
     * 0 routes to b; any other value, negative included, routes to c.
     */
    public final int kind;

    public HandlerTask(BackgroundThreadStateHandler handler, Object state, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BackgroundThreadStateHandler.b(this.handler, this.state);
                break;
            }
            default: {
                BackgroundThreadStateHandler.c(this.handler, this.state);
                break;
            }
        }
    }
}
