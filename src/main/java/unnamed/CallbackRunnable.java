/*
 * Passes null to the owner's accept whichever kind it was built with, so that callback can be run
 * later as a Runnable.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {

  public final int kind;
  public final ScreenResultHandler owner;

  public CallbackRunnable(ScreenResultHandler owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        owner.accept(null);
        break;
      default:
        owner.accept(null);
        break;
    }
  }
}
