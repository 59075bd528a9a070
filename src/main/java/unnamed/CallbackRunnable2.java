/*
 * Runnable that, when run, calls accept(null) on its ResultCallback; every code value, including
 * unlisted ones, takes the same path, so code never changes the outcome.
 */
package unnamed;

public final class CallbackRunnable2 implements Runnable {
    public final int code;
    public final ResultCallback target;

    public CallbackRunnable2(ResultCallback callback, int id) {
        this.code = id;
        this.target = callback;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                target.accept(null);
                return;
            case 1:
                target.accept(null);
                return;
            case 2:
                target.accept(null);
                return;
            case 3:
                target.accept(null);
                return;
            case 4:
                target.accept(null);
                return;
            default:
                target.accept(null);
                return;
        }
    }
}
