/*
 * Action of a button that only informs (e.g. "Carregando episódios…"): the label stays a
 * focusable button, and pressing it does nothing.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    public final int kind;

    public NoOpRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // An informative button has nothing to run.
    }
}
