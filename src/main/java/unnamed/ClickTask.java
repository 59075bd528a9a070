/*
 * A click listener for a MessageBanner with one of two behaviours fixed by mode. Mode 0 only
 * dismisses the banner. Any other mode first runs the banner's notNowAction when one is set, and
 * then dismisses.
 */
package unnamed;

import android.view.View;

public final class ClickTask implements View.OnClickListener {
    public final int mode;
    public final MessageBanner banner;

    public ClickTask(MessageBanner banner, int mode) {
        super();
        this.mode = mode;
        this.banner = banner;
    }


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MessageBanner banner = this.banner;
                banner.dismiss();
                return;
            }
            default: {
                MessageBanner banner = this.banner;
                Runnable it = banner.notNowAction;
                // The action runs before dismiss, so if it throws, the banner is not dismissed.
                if (it != null) {
                    it.run();
                }
                banner.dismiss();
                return;
            }
        }
    }
}
