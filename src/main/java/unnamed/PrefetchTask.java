/*
 * Runnable that passes its stored URL string to the owner's listener through closeWindow when run.
 * Both branches of the mode switch make that same call, whatever mode was given.
 */
package unnamed;

public final class PrefetchTask implements Runnable {
    public final ActivationView owner;
    public final String url;
    public final int mode;

    public PrefetchTask(ActivationView owner, String url, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.listener.closeWindow(url);
                break;
            default:
                owner.listener.closeWindow(url);
                break;
        }
    }
}
