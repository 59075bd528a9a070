/*
 * Runs one of two small jobs posted by the main menu view, picked by kind. Kind 0 scales the
 * notifications button back to full size. Any other kind hides the toast and sets the loading
 * indicator to match the view's busy flag.
 */
package unnamed;

public final class MenuAnimationTask implements Runnable {
    public final int kind;
    public final MainMenuView target;

    public MenuAnimationTask(MainMenuView mainMenuView, int n) {
        super();
        this.kind = n;
        this.target = mainMenuView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.target.notificationsButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                return;
            }
            default: {
                // Once the toast is hidden, the loading indicator is shown or hidden to match
                // busy, so the two states agree.
                this.target.toastView.setVisibility(8);
                this.target.setLoadingVisible(this.target.busy);
                return;
            }
        }
    }
}
