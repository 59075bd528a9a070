/*
 * One click listener shared by several views, with mode deciding how target and payload are cast.
 * Mode 0 dismisses the panel of a grid that is not exhausted. Mode 1 closes the series view of a
 * detail page once. Modes 2 and 4 show an activity's controls and then run the payload. Mode 3 and
 * the default case run the payload first and then show the controls on the button's host and
 * redraw the button.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class ClickAction2 implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final Object payload;

    public ClickAction2(KeyEvent.Callback target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
            case 0:
                // Exhausted grids ignore the click; otherwise the payload must be a
                // PlayerUiListener.
                if (!((MovieGridView) target).exhausted) {
                    ((PlayerUiListener) this.payload).onDismissPanel();
                    break;
                }
                break;
            case 1: {
                DetailPageView detailPageView = (DetailPageView) target;
                // destroyed is set before the view is removed, so any later click on this page
                // does nothing.
                if (!detailPageView.destroyed) {
                    detailPageView.destroyed = true;
                    InicioActionHandler handler = (InicioActionHandler) this.payload;
                    String[] sectionNames = InicioActivity.SECTION_NAMES;
                    handler.activity.removeSeriesView();
                    break;
                }
                break;
            }
            case 2:
                // The controls are shown before the payload action runs.
                int[][] rowSpecs = PlayerActivity.BUFFER_PROFILES;
                ((PlayerActivity) target).showControls(true);
                ((Runnable) this.payload).run();
                break;
            case 3: {
                // The payload runs first, then the controls are shown on the button's host, which
                // must be a PlayerActivity in this mode.
                SeekButtonView skipAction = (SeekButtonView) target;
                ((Runnable) this.payload).run();
                int[][] rowSpecs2 = PlayerActivity.BUFFER_PROFILES;
                ((PlayerActivity) skipAction.host).showControls(true);
                skipAction.invalidate();
                break;
            }
            case 4:
                // Same order as mode 2, but for the older player activity.
                ContentSummary contentSummary = PlayerAntigoActivity.sharedMenuLock;
                ((PlayerAntigoActivity) target).setControlsVisible(true);
                ((Runnable) this.payload).run();
                break;
            // Every mode from 5 upward lands here. The button's host must be a
            // PlayerAntigoActivity, or the cast fails.
            default: {
                SeekButtonView seekButtonView = (SeekButtonView) target;
                ((Runnable) this.payload).run();
                ContentSummary contentSummary2 = PlayerAntigoActivity.sharedMenuLock;
                ((PlayerAntigoActivity) seekButtonView.host).setControlsVisible(true);
                seekButtonView.invalidate();
                break;
            }
        }
    }
}
