/*
 * Holds a bitmap callback together with a Runnable, both fixed at construction.
 */
package unnamed;

public final class CallbackPair {
    public final BitmapCallback target;
    public final Runnable action;

    public CallbackPair(BitmapCallback callback, Runnable callable) {
        this.target = callback;
        this.action = callable;
    }
}
