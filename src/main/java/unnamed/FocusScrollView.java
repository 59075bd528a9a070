/*
 * ScrollView whose behaviour depends on mode: mode 1 caps its height for a PlayerActivity owner,
 * mode 0 reports scrolls to a FocusMenuView owner, and other modes act like a plain ScrollView.
 * The owner must have the type its mode expects, or the cast throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import app.nortavo.filmes.PlayerActivity;

public final class FocusScrollView extends ScrollView {

    public final int mode;
    public final KeyEvent.Callback owner;

    public FocusScrollView(KeyEvent.Callback owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 1: {
                int[][] l = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity player =
                        (PlayerActivity)this.owner;
                int height = player.dp(120);
                // Before the root layout has been laid out its height is 0, so the display height
                // is used instead.
                int pane =
                        player.rootLayout.getHeight() > 0
                        ? player.rootLayout.getHeight()
                        : this.getResources()
                                .getDisplayMetrics()
                                .heightPixels;
                // Height is at most the pane minus 130 dp but never below 120 dp. At density 2
                // with a 1080 px root that is max(240, 820) = 820, passed as AT_MOST so shorter
                // content keeps its own height.
                int max =
                        Math.max(
                                height,
                                pane - player.dp(130));
                super.onMeasure(
                        widthMeasureSpec,
                        android.view.View.MeasureSpec
                                .makeMeasureSpec(
                                        max,
                                        MeasureSpec
                                                .AT_MOST));
                return;
            }
            default:
                super.onMeasure(
                        widthMeasureSpec,
                        heightMeasureSpec);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        switch (this.mode) {
            case 0: {
                // The superclass runs first, then the menu gets the new top offset t and a refresh
                // is queued.
                super.onScrollChanged(l, t, oldl, oldt);
                FocusMenuView view =
                        (FocusMenuView)this.owner;
                view.onPageChanged(t);
                view.scheduleRefresh();
                return;
            }
            default:
                super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
