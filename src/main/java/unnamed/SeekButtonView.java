/*
 * Round player button drawn directly on the canvas and shared by two player screens: mode 0
 * belongs to PlayerActivity with a media3 Player, and mode 1 to PlayerAntigoActivity with an
 * android MediaPlayer. action picks the icon: 0 is play/pause reflecting playback state, 2 a
 * clockwise arrow, and any other value a counter-clockwise arrow, both labelled "10". Clicks go
 * through ClickAction2 wrapping the given runnable. onDraw reads the host's player on every draw,
 * so the icon is only as current as the last invalidate.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;

import androidx.media3.common.Player;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class SeekButtonView extends View {
   /**
    * Set by the constructor; it decides which activity type host is cast to in onDraw.
    */
   public final int mode;
   public final Activity host;
   public final int action;
   public final Paint backgroundPaint;
   public final Paint iconPaint;

   public SeekButtonView(PlayerActivity activity, int action, Runnable runnable) {
      super(activity);
      this.mode = 0;
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.backgroundPaint = new Paint(1);
      this.iconPaint = new Paint(1);
      this.host = activity;
      this.action = action;
      this.backgroundPaint.setColor(1711276032);
      this.iconPaint.setColor(-1);
      int[][] sizes = PlayerActivity.BUFFER_PROFILES;
      // A 3 dp stroke from the activity's dp helper, used for the arc and the arrowhead lines.
      this.iconPaint.setStrokeWidth(activity.dp(3));
      this.iconPaint.setStrokeCap(Paint.Cap.ROUND);
      this.iconPaint.setTextAlign(Paint.Align.CENTER);
      this.iconPaint.setTypeface(Typeface.DEFAULT_BOLD);
      // ClickAction2 gets this view, the runnable, and 3 here versus 5 in the other constructor.
      ClickAction2 click = new ClickAction2(this, runnable, 3);
      int[] overscanInsets = TvDisplayUtils.overscanInsets;
      this.setOnClickListener(click);
      // Not focusable, so key focus does not move onto the button.
      this.setFocusable(false);
   }

   /**
    * Same setup as the PlayerActivity constructor, with mode 1.
    */
   public SeekButtonView(PlayerAntigoActivity activity, int action, Runnable runnable) {
      super(activity);
      this.mode = 1;
      this.backgroundPaint = new Paint(1);
      this.iconPaint = new Paint(1);
      this.host = activity;
      this.action = action;
      this.backgroundPaint.setColor(1711276032);
      this.iconPaint.setColor(-1);
      ContentSummary lock = PlayerAntigoActivity.sharedMenuLock;
      this.iconPaint.setStrokeWidth(activity.dp(3));
      this.iconPaint.setStrokeCap(Paint.Cap.ROUND);
      this.iconPaint.setTextAlign(Paint.Align.CENTER);
      this.iconPaint.setTypeface(Typeface.DEFAULT_BOLD);
      ClickAction2 click = new ClickAction2(this, runnable, 5);
      int[] overscanInsets = TvDisplayUtils.overscanInsets;
      this.setOnClickListener(click);
      this.setFocusable(false);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      switch (this.mode) {
         case 0: {
            float width = this.getWidth();
            float cx = width / 2.0F;
            float cy = this.getHeight() / 2.0F;
            // The radius is half the smaller side, so the circle fits; for example, a 120x100 view
            // gives radius 50 centred at (60, 50).
            float radius = Math.min(width, this.getHeight()) / 2.0F;
            canvas.drawCircle(cx, cy, radius, this.backgroundPaint);
            Paint paint = this.iconPaint;
            Paint.Style style = Paint.Style.FILL;
            paint.setStyle(style);
            int off = 0;
            int action = this.action;
            if (action == 0) {
               // Play/pause icon
               PlayerActivity activity = (PlayerActivity) this.host;
               Player player = activity.player;
               // Pause bars are drawn only while the player exists, is ready and has playWhenReady
               // true; otherwise a play triangle is drawn.
               int playing = player != null && activity.playerReady && player.getPlayWhenReady() ? 1 : off;
               // With radius 50, size is 18: the bars span cy-19.8 to cy+19.8, the left one from
               // cx-18 to cx-5.4 and the right one from cx+5.4 to cx+18.
               float size = 0.36F * radius;
               if (playing != 0) {
                  float f6 = 1.1F * size;
                  float top = cy - f6;
                  float gap = 0.3F * size;
                  float bottom = f6 + cy;
                  canvas.drawRoundRect(cx - size, top, cx - gap, bottom, activity.dp(2), activity.dp(2), paint);
                  canvas.drawRoundRect(cx + gap, top, cx + size, bottom, activity.dp(2), activity.dp(2), paint);
               } else {
                  Path path = new Path();
                  // With size 18, the triangle's vertices are (cx-12.6, cy-20.7), (cx+20.7, cy)
                  // and (cx-12.6, cy+20.7).
                  float left = cx - 0.7F * size;
                  float half = size * 1.15F;
                  path.moveTo(left, cy - half);
                  path.lineTo(cx + half, cy);
                  path.lineTo(left, cy + half);
                  path.close();
                  canvas.drawPath(path, paint);
               }
            } else {
               // Circular arrow with "10" for seeking back (1) or forward (2)
               paint.setStyle(Paint.Style.STROKE);
               // The arc radius is 0.56 of the button radius; for example, 28 for a radius of 50.
               float arc = radius * 0.56F;
               RectF bounds = new RectF(cx - arc, cy - arc, cx + arc, cy + arc);
               int forward;
               if (action == 2) {
                  forward = 1;
               } else {
                  forward = 0;
               }

               // Forward starts at -60 degrees and sweeps 300 clockwise, while back starts at -120
               // and sweeps -300; both leave a 60-degree gap centred at the top.
               canvas.drawArc(bounds, forward != 0 ? -60.0F : -120.0F, forward != 0 ? 300.0F : -300.0F, false, paint);
               float inset = 0.5F * arc;
               // The tip lies on the arc's starting point: 0.5·arc sideways and about 0.87·arc up
               // matches the point at -60 or -120 degrees.
               float tipX = forward != 0 ? inset + cx : cx - inset;
               float tipY = cy - 0.87F * arc;
               // Two strokes from the tip form the arrowhead, mirrored horizontally for the back
               // direction.
               canvas.drawLine(tipX, tipY, (forward != 0 ? -arc * 0.38F : arc * 0.38F) + tipX, tipY - arc * 0.3F, paint);
               canvas.drawLine(tipX, tipY, (forward != 0 ? -arc * 0.32F : arc * 0.32F) + tipX, arc * 0.36F + tipY, paint);
               // The style is switched back to fill so the label is drawn solid.
               paint.setStyle(style);
               paint.setTextSize(0.52F * radius);
               // Text size is 0.52·radius, and the baseline sits 0.19·radius below centre so the
               // digits appear roughly centred.
               canvas.drawText("10", cx, radius * 0.19F + cy, paint);
            }

            return;
         }
         default: {
            // Mode 1 uses the same geometry as mode 0; only the play-state check differs.
            float width = this.getWidth();
            float cx = width / 2.0F;
            float cy = this.getHeight() / 2.0F;
            float radius = Math.min(width, this.getHeight()) / 2.0F;
            canvas.drawCircle(cx, cy, radius, this.backgroundPaint);
            Paint paint = this.iconPaint;
            Paint.Style style = Paint.Style.FILL;
            paint.setStyle(style);
            int off = 0;
            int action = this.action;
            if (action == 0) {
               PlayerAntigoActivity activity = (PlayerAntigoActivity) this.host;
               MediaPlayer player = activity.player;
               // Unlike mode 0, pause bars are also shown while userPaused is set, even if
               // isPlaying is false.
               int playing = player != null && activity.playerReady && (player.isPlaying() || activity.userPaused) ? 1 : off;
               float size = 0.36F * radius;
               if (playing != 0) {
                  float f6 = 1.1F * size;
                  float top = cy - f6;
                  float gap = 0.3F * size;
                  float bottom = f6 + cy;
                  canvas.drawRoundRect(cx - size, top, cx - gap, bottom, activity.dp(2), activity.dp(2), paint);
                  canvas.drawRoundRect(cx + gap, top, cx + size, bottom, activity.dp(2), activity.dp(2), paint);
               } else {
                  Path path = new Path();
                  float left = cx - 0.7F * size;
                  float half = size * 1.15F;
                  path.moveTo(left, cy - half);
                  path.lineTo(cx + half, cy);
                  path.lineTo(left, cy + half);
                  path.close();
                  canvas.drawPath(path, paint);
               }
            } else {
               paint.setStyle(Paint.Style.STROKE);
               float arc = radius * 0.56F;
               RectF bounds = new RectF(cx - arc, cy - arc, cx + arc, cy + arc);
               int forward;
               if (action == 2) {
                  forward = 1;
               } else {
                  forward = 0;
               }

               canvas.drawArc(bounds, forward != 0 ? -60.0F : -120.0F, forward != 0 ? 300.0F : -300.0F, false, paint);
               float inset = 0.5F * arc;
               float tipX = forward != 0 ? inset + cx : cx - inset;
               float tipY = cy - 0.87F * arc;
               canvas.drawLine(tipX, tipY, (forward != 0 ? -arc * 0.38F : arc * 0.38F) + tipX, tipY - arc * 0.3F, paint);
               canvas.drawLine(tipX, tipY, (forward != 0 ? -arc * 0.32F : arc * 0.32F) + tipX, arc * 0.36F + tipY, paint);
               paint.setStyle(style);
               paint.setTextSize(0.52F * radius);
               canvas.drawText("10", cx, radius * 0.19F + cy, paint);
            }
         }
      }
   }
}
