/*
 * Tap gesture listener shared by the two player screens. Mode 0 expects a PlayerActivity and any
 * other mode a PlayerAntigoActivity; the activity is cast on every event, so a mismatch throws
 * ClassCastException. Single taps close the topmost overlay or toggle the controls. Double taps
 * seek or toggle playback depending on which third of the view was touched.
 */
package unnamed;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public final int mode;
    public final Activity activity;

    public GestureHandler(Activity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent e) {
        switch (this.mode) {
            case 0:
                return true;
            default:
                return true;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                // Checks run in priority order. A running next-episode countdown plays the next episode at once;
                // otherwise the lock overlay, then the menu, is closed; only with none open do the
                // controls toggle. getVisibility() != 0 means not VISIBLE, so hidden controls are
                // shown and shown ones hidden.
                if (playerActivity.pendingCountdown != null) {
                    EpisodeItem currentEpisode = playerActivity.findNextEpisode();
                    if (currentEpisode != null) {
                        playerActivity.playEpisode(currentEpisode);
                    }
                } else if (playerActivity.trackPanel != null) {
                    playerActivity.closeTracksPanel();
                } else if (playerActivity.qualityPanel != null) {
                    playerActivity.hideQualityPanel();
                } else {
                    playerActivity.showControls(playerActivity.controlsPanel.getVisibility() != 0);
                }
                return true;
            default:
                PlayerAntigoActivity playerAntigoActivity = (PlayerAntigoActivity) this.activity;
                // Here a pending picker plays the next episode. An open overlay is removed from
                // its parent FrameLayout and cleared, then the controls are shown, so the next tap
                // toggles them instead.
                if (playerAntigoActivity.pendingPicker != null) {
                    EpisodeItem findNextEpisode = playerAntigoActivity.findNextEpisode();
                    if (findNextEpisode != null) {
                        playerAntigoActivity.playEpisode(findNextEpisode);
                    }
                } else {
                    View view = playerAntigoActivity.overlayView;
                    if (view != null) {
                        ((FrameLayout) view.getParent()).removeView(playerAntigoActivity.overlayView);
                        playerAntigoActivity.overlayView = null;
                        playerAntigoActivity.setControlsVisible(true);
                    } else {
                        playerAntigoActivity.setControlsVisible(playerAntigoActivity.controlsPanel.getVisibility() != 0);
                    }
                }
                return true;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener
    public final boolean onDoubleTap(MotionEvent e) {
        switch (this.mode) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                // Double taps do nothing while an overlay or picker is open. The view width is
                // split into thirds: with width 900, x below 300 calls seek(10000, false), x above
                // 600 calls seek(10000, true), and 300 to 600 inclusive sends key 85.
                if (playerActivity.trackPanel == null && playerActivity.qualityPanel == null && playerActivity.pendingCountdown == null) {
                    float width = playerActivity.videoSurface.getWidth();
                    if (e.getX() < width / 3.0f) {
                        playerActivity.seek(10000, false);
                    } else if (e.getX() > (width * 2.0f) / 3.0f) {
                        playerActivity.seek(10000, true);
                    } else {
                        playerActivity.togglePlayKey(85);
                    }
                }
                return true;
            default:
                PlayerAntigoActivity playerAntigoActivity = (PlayerAntigoActivity) this.activity;
                if (playerAntigoActivity.overlayView == null && playerAntigoActivity.pendingPicker == null) {
                    // Applies the same thirds rule, measured on rootLayout rather than a video
                    // view, with the middle third passing 85 to togglePlayKey.
                    float width2 = playerAntigoActivity.rootLayout.getWidth();
                    if (e.getX() < width2 / 3.0f) {
                        playerAntigoActivity.seek(10000, false);
                    } else if (e.getX() > (width2 * 2.0f) / 3.0f) {
                        playerAntigoActivity.seek(10000, true);
                    } else {
                        playerAntigoActivity.togglePlayKey(85);
                    }
                }
                return true;
        }
    }
}
