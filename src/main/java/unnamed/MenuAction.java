/*
 * End action of the hub's bell pulse (HomeResultCallback): kind 0 brings the notifications button
 * back from its 1.14 scale-up to its normal size, over the same 90 ms.
 */
package unnamed;

import android.view.animation.DecelerateInterpolator;

public final class MenuAction implements Runnable {
    public final MainMenuView menu;
    public final int kind;

    public MenuAction(MainMenuView menu, int kind) {
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            menu.notificationsButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(90L)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }
}
