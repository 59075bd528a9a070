/*
 * Draws a progress indicator in one of three modes, fixed by the constructor used: a ring with a
 * quarter arc (mode 0), or a horizontal seek bar with a thumb tied to PlayerActivity (mode 1) or
 * PlayerAntigoActivity (mode 2). In the bar modes, onDraw reads progress as a 0 to 1 fraction and
 * sizes the bar from the activity's focusArea. In those modes, onTouchEvent turns a drag into a
 * millisecond seek target in the activity (seekTarget or pendingSeekPosition) and schedules the
 * activity's seek and hide-controls runnables on its handler. The two bar modes run the same steps, and only the
 * source of the duration differs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class SeekBarView extends View {
    /**
     * Set by the constructor (0 for the ring, 1 or 2 for the bar), and it decides how target is
     * cast in both onDraw and onTouchEvent.
     */
    public final int mode;
    // In ring mode (0) this holds the stroke width.
    public float progress;
    /**
     * A reused RectF in mode 0, otherwise the owning activity.
     */
    public final Object target;
    /**
     * Paint(1) sets the anti-alias flag. trackPaint draws the full background, and progressPaint
     * draws the filled part and the thumb.
     */
    public final Paint trackPaint = new Paint(1);
    public final Paint progressPaint = new Paint(1);

    public SeekBarView(Context context, int strokeWidth) {
        super(context);
        this.mode = 0;
        // Allocated once, so onDraw only resets it instead of creating a rect every frame.
        this.target = new RectF();
        this.progress = (float)strokeWidth;
        Paint.Style style = Paint.Style.STROKE;
        this.trackPaint.setStyle(style);
        this.trackPaint.setStrokeWidth(((float)strokeWidth));
        // A translucent white track sits under an opaque white arc.
        this.trackPaint.setColor(0x2EFFFFFF);
        this.progressPaint.setStyle(style);
        this.progressPaint.setStrokeWidth(((float)strokeWidth));
        this.progressPaint.setColor(-1);
    }

    public SeekBarView(PlayerActivity activity) {
        super(activity);
        this.mode = 1;
        this.target = activity;
        this.trackPaint.setColor(0x66FFFFFF);
        this.progressPaint.setColor(0xFFF5C46A);
    }

    public SeekBarView(PlayerAntigoActivity activity) {
        super(activity);
        this.mode = 2;
        this.target = activity;
        this.trackPaint.setColor(0x66FFFFFF);
        this.progressPaint.setColor(0xFFF5C46A);
    }

    @Override  // android.view.View
    public final void onDraw(Canvas canvas) {
        switch(this.mode) {
            case 0: {
                // The stroke is centred on the oval outline, so insetting by half its width keeps
                // it inside the view; a width of 8 gives an inset of 4.
                float inset = this.progress / 2.0f;
                ((RectF)this.target).set(inset, inset, ((float)this.getWidth()) - inset, ((float)this.getHeight()) - inset);
                canvas.drawOval(((RectF)this.target), this.trackPaint);
                // Starts at the top (-90 degrees) and sweeps a fixed 90 degrees clockwise,
                // whatever the state of the view.
                canvas.drawArc(((RectF)this.target), -90.0f, 90.0f, false, this.progressPaint);
                return;
            }
            case 1: {
                float centerY = ((float)this.getHeight()) / 2.0f;
                PlayerActivity activity = (PlayerActivity)this.target;
                // 8 dp of padding at each end leaves room for the thumb circle.
                float left = activity.dp(8);
                float right = ((float)this.getWidth()) - activity.dp(8);
                // Clamped so an out-of-range progress pins the thumb at one end.
                float fraction = Math.max(0.0f, Math.min(1.0f, this.progress));
                float progressX = left + fraction * (right - left);
                // When focusArea is 0, the bar is 4 dp thick with an 8 dp thumb, otherwise 3 dp
                // and 5 dp. Using the thickness as the corner radius rounds both ends.
                float thickness = (float)activity.dp((0 == activity.focusArea ? 4 : 3));
                float half = thickness / 2.0f;
                canvas.drawRoundRect(left, centerY - half, right, centerY + half, thickness, thickness, this.trackPaint);
                canvas.drawRoundRect(left, centerY - half, progressX, centerY + half, thickness, thickness, this.progressPaint);
                canvas.drawCircle(progressX, centerY, (float)activity.dp((0 == activity.focusArea ? 8 : 5)), this.progressPaint);
                return;
            }
            default: {
                // Same geometry as mode 1, with sizes and focus read from PlayerAntigoActivity.
                float centerY = ((float)this.getHeight()) / 2.0f;
                PlayerAntigoActivity activity = (PlayerAntigoActivity)this.target;
                float left = activity.dp(8);
                float right = ((float)this.getWidth()) - activity.dp(8);
                float fraction = Math.max(0.0f, Math.min(1.0f, this.progress));
                float progressX = left + fraction * (right - left);
                float thickness = (float)activity.dp((0 == activity.focusArea ? 4 : 3));
                float half = thickness / 2.0f;
                canvas.drawRoundRect(left, centerY - half, right, centerY + half, thickness, thickness, this.trackPaint);
                canvas.drawRoundRect(left, centerY - half, progressX, centerY + half, thickness, thickness, this.progressPaint);
                canvas.drawCircle(progressX, centerY, (float)activity.dp((0 == activity.focusArea ? 8 : 5)), this.progressPaint);
            }
        }
    }

    @Override  // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        switch(this.mode) {
            case 1: {
                PlayerActivity activity = (PlayerActivity)this.target;
                // Touches are consumed but ignored until a player exists, is prepared and reports
                // a positive duration.
                if(activity.player != null && activity.playerReady) {
                    long duration = activity.currentDuration();
                    if(duration > 0L) {
                        float left = activity.dp(8);
                        float right = ((float)this.getWidth()) - activity.dp(8);
                        // Maps x onto the padded track, with the divisor kept at least 1 so a
                        // narrow view cannot divide by zero. For example, with width 500 and dp(8)
                        // = 16 the track runs 16 to 484, and x = 250 gives 234 / 468 = 0.5.
                        float fraction = Math.max(0.0f, Math.min(1.0f, (event.getX() - left) / Math.max(1.0f, right - left)));
                        switch(event.getActionMasked()) {
                            // On ACTION_DOWN (0) and ACTION_MOVE (2) the target is updated and the
                            // controls are held visible. Any posted seek is removed, so no seek
                            // runs while the finger is still dragging.
                            case 0: 
                            case 2: {
                                this.getParent().requestDisallowInterceptTouchEvent(true);
                                activity.handler.removeCallbacks(activity.seekApplyTask);
                                // The target is capped 2000 ms before the end. With a duration of
                                // 600000, a fraction of 0.5 gives 300000, and a fraction of 1.0
                                // gives 598000.
                                activity.seekTarget = Math.min(duration - 2000L, ((long)(((float)duration) * fraction)));
                                activity.showControls(true);
                                activity.handler.removeCallbacks(activity.autoHideTask);
                                activity.refreshPlaybackUi();
                                return true;
                            }
                            // On ACTION_UP (1) the final target is also floored at zero, the seek
                            // is posted, and the controls are scheduled to hide again after 4500
                            // ms.
                            case 1: {
                                activity.seekTarget = Math.max(0L, Math.min(duration - 2000L, ((long)(((float)duration) * fraction))));
                                activity.handler.post(activity.seekApplyTask);
                                activity.handler.postDelayed(activity.autoHideTask, 4500L);
                                return true;
                            }
                            default: {
                                // Any other action, such as a cancel, sets seekTarget to -1 and
                                // shows the controls again, which rearms their auto-hide.
                                activity.seekTarget = -1L;
                                activity.showControls(true);
                                return true;
                            }
                        }
                    }
                }
                return true;
            }
            case 2: {
                PlayerAntigoActivity activity = (PlayerAntigoActivity)this.target;
                MediaPlayer mediaPlayer = activity.player;
                if(mediaPlayer != null && activity.playerReady) {
                    long duration;
                    // MediaPlayer.getDuration throws IllegalStateException in some player states.
                    // That exception and a non-positive duration both end handling with the event
                    // still consumed.
                    try {
                        duration = mediaPlayer.getDuration();
                        if(duration <= 0L) {
                            return true;
                        }
                    }
                    catch(IllegalStateException ignored) {
                        return true;
                    }
                    float left = activity.dp(8);
                    float right = ((float)this.getWidth()) - activity.dp(8);
                    float fraction = Math.max(0.0f, Math.min(1.0f, (event.getX() - left) / Math.max(1.0f, right - left)));
                    switch(event.getActionMasked()) {
                        case 0: 
                        case 2: {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                            activity.handler.removeCallbacks(activity.seekRunnable);
                            activity.pendingSeekPosition = Math.min(duration - 2000L, ((long)(((float)duration) * fraction)));
                            activity.setControlsVisible(true);
                            activity.handler.removeCallbacks(activity.hideControlsTask);
                            activity.refreshPlaybackUi();
                            return true;
                        }
                        case 1: {
                            activity.pendingSeekPosition = Math.max(0L, Math.min(duration - 2000L, ((long)(((float)duration) * fraction))));
                            activity.handler.post(activity.seekRunnable);
                            activity.handler.postDelayed(activity.hideControlsTask, 4500L);
                            return true;
                        }
                        default: {
                            activity.pendingSeekPosition = -1L;
                            activity.setControlsVisible(true);
                            return true;
                        }
                    }
                }
                return true;
            }
            default: {
                // The ring mode takes no touch input of its own and falls back to the default View
                // handling.
                return super.onTouchEvent(event);
            }
        }
    }
}
