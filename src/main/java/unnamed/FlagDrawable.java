/*
 * Paints a small rounded rectangle for a short code. A fixed set of codes get simple band, cross
 * or dot patterns, and any other code gets a stroked globe on a background picked from the code.
 * onBoundsChange builds the rounded clip path and a diamond path from the bounds, and draw clips
 * to the first and fills the second, so bounds must be set before drawing. One anti-aliased Paint
 * is shared by every shape and by setAlpha and setColorFilter.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Draws a small, simplified flag for a language or region code. */
public final class FlagDrawable extends Drawable {
   public final String code;
   public final Path diamondPath;
   public final int height;
   public final Paint paint;
   public final Path roundRectPath;
   public final int width;
   private int alpha = 255;

   public FlagDrawable(String code, int height) {
      this.code = code;
      this.height = height;
      // The intrinsic width keeps a fixed 1.45 aspect ratio: height 20 gives round(29.0) = 29.
      this.width = Math.round((float)height * 1.45F);
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners and circles.
      this.paint = new Paint(1);
      this.roundRectPath = new Path();
      this.diamondPath = new Path();
   }

   /**
    * Sets the shared paint's color and fills one axis-aligned rectangle; later shapes keep that
    * color unless they set their own.
    */
   public final void fillRect(Canvas canvas, int color, float left, float top, float right, float bottom) {
      Paint paint = this.paint;
      paint.setColor(color);
      canvas.drawRect(left, top, right, bottom, paint);
   }

   @Override
   public final void draw(Canvas canvas) {
      Rect bounds = this.getBounds();
      float left = (float)bounds.left;
      float top = (float)bounds.top;
      float w = (float)bounds.width();
      float h = (float)bounds.height();
      // The clip is applied inside a save, so restoreToCount at the end removes it and leaves the
      // caller's canvas unchanged.
      int save = this.alpha < 255 ? canvas.saveLayerAlpha(left, top, left + w, top + h, this.alpha) : canvas.save();
      canvas.clipPath(this.roundRectPath);
      String code = this.code;
      Paint paint = this.paint;
      // A null code throws NullPointerException here, since a switch on a String calls its
      // hashCode.
      switch (code) {
         case "br":
            this.fillRect(canvas, -16737221, left, top, left + w, top + h);
            paint.setColor(-8448);
            canvas.drawPath(this.diamondPath, paint);
            paint.setColor(-16767114);
            canvas.drawCircle(w / 2.0F + left, h / 2.0F + top, h * 0.22F, paint);
            break;
         case "de": {
            float right = left + w;
            // Draws three equal horizontal bands, each h/3 tall; h = 30 puts the edges at top+10
            // and top+20.
            float firstBand = h / 3.0F + top;
            this.fillRect(canvas, -16777216, left, top, right, firstBand);
            float secondBand = 2.0F * h / 3.0F + top;
            this.fillRect(canvas, -2293760, left, firstBand, right, secondBand);
            this.fillRect(canvas, -12800, left, secondBand, right, top + h);
            break;
         }
         case "en": {
            float right = left + w;
            float bottom = top + h;
            this.fillRect(canvas, -1, left, top, right, bottom);
            // Draws a centered cross: the vertical bar spans 42 to 58 percent of the width, and
            // the horizontal bar spans 38 to 62 percent of the height.
            this.fillRect(canvas, -3272412, 0.42F * w + left, top, w * 0.58F + left, bottom);
            this.fillRect(canvas, -3272412, left, 0.38F * h + top, right, h * 0.62F + top);
            break;
         }
         case "es": {
            float right = left + w;
            this.fillRect(canvas, -5630693, left, top, right, top + h);
            // The middle band covers the central half of the height, from 25 to 75 percent.
            this.fillRect(canvas, -934144, left, 0.25F * h + top, right, h * 0.75F + top);
            break;
         }
         case "eu":
            this.fillRect(canvas, -16045469, left, top, left + w, top + h);
            paint.setColor(-13312);
            // Ring of twelve stars
            for (int i = 0; i < 12; i++) {
               // Angles step by pi/6 (30 degrees), so twelve dots close a full circle of radius
               // 0.3h. With h = 20 they sit 6 px from the center, each with radius max(1, 1.0) =
               // 1.
               double angle = i * 3.141592653589793 / 6.0;
               double radius = h * 0.3F;
               canvas.drawCircle((float)(Math.cos(angle) * radius + (w / 2.0F + left)),
                       (float)(Math.sin(angle) * radius + (h / 2.0F + top)), Math.max(1.0F, 0.05F * h), paint);
            }
            break;
         case "fr": {
            float bottom = top + h;
            // Draws three equal vertical bands, each w/3 wide.
            float firstBand = w / 3.0F + left;
            this.fillRect(canvas, -16755292, left, top, firstBand, bottom);
            float secondBand = 2.0F * w / 3.0F + left;
            this.fillRect(canvas, -1, firstBand, top, secondBand, bottom);
            this.fillRect(canvas, -1097419, secondBand, top, left + w, bottom);
            break;
         }
         case "it": {
            float firstBand = w / 3.0F + left;
            float bottom = top + h;
            this.fillRect(canvas, -16739770, left, top, firstBand, bottom);
            float secondBand = 2.0F * w / 3.0F + left;
            this.fillRect(canvas, -1, firstBand, top, secondBand, bottom);
            this.fillRect(canvas, -3265737, secondBand, top, left + w, bottom);
            break;
         }
         case "pt": {
            // The split sits at 40 percent of the width, and the circle is centered on it so it
            // straddles both fields.
            float split = 0.4F * w + left;
            float bottom = top + h;
            this.fillRect(canvas, -16751104, left, top, split, bottom);
            this.fillRect(canvas, -65536, split, top, left + w, bottom);
            paint.setColor(-13312);
            canvas.drawCircle(split, h / 2.0F + top, h * 0.2F, paint);
            break;
         }
         case "sa":
            this.fillRect(canvas, -16749515, left, top, left + w, top + h);
            // Draws a horizontal bar from 22 to 78 percent of the width and 60 to 68 percent of
            // the height.
            this.fillRect(canvas, -1, 0.22F * w + left, 0.6F * h + top, w * 0.78F + left, h * 0.68F + top);
            break;
         default: {
            // Regions without a flag get a globe on a regional color
            this.fillRect(canvas,
                    "am".equals(code) ? -14861169
                    : "as".equals(code) ? -10802554 : "nc".equals(code) ? -14733476 : -13939910, left, top, left + w,
                    top + h);
            // The outline uses a stroke of 8 percent of the height, at least 1 px.
            paint.setColor(-2234640);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1.0F, 0.08F * h));
            float centerX = w / 2.0F + left;
            float centerY = h / 2.0F + top;
            float radius = h * 0.3F;
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint);
            // Style goes back to FILL because the paint is shared; without this, the rectangles in
            // the next draw would only be outlined.
            paint.setStyle(Paint.Style.FILL);
            break;
         }
      }

      canvas.restoreToCount(save);
   }

   @Override
   public final int getIntrinsicHeight() {
      return this.height;
   }

   @Override
   public final int getIntrinsicWidth() {
      return this.width;
   }

   @Override
   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT, since the rounded corners leave transparent pixels.
      return -3;
   }

   @Override
   public final void onBoundsChange(Rect rect) {
      float left = (float)rect.left;
      float top = (float)rect.top;
      float w = (float)rect.width();
      float h = (float)rect.height();
      // The corner radius is 14 percent of the height, at least 1 px; h = 20 gives 2.8.
      float cornerRadius = Math.max(1.0F, 0.14F * h);
      Path roundRect = this.roundRectPath;
      roundRect.reset();
      roundRect.addRoundRect(new RectF(left, top, left + w, top + h), cornerRadius, cornerRadius, Path.Direction.CW);
      Path diamond = this.diamondPath;
      diamond.reset();
      float centerX = w / 2.0F + left;
      // The diamond's points sit 10 percent in from the top and bottom and 8 percent in from the
      // sides, on the center lines.
      diamond.moveTo(centerX, 0.1F * h + top);
      float centerY = h / 2.0F + top;
      diamond.lineTo(0.92F * w + left, centerY);
      diamond.lineTo(centerX, h * 0.9F + top);
      diamond.lineTo(w * 0.08F + left, centerY);
      diamond.close();
   }

   @Override
   public final void setAlpha(int alpha) {
      this.alpha = alpha;
   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
      this.paint.setColorFilter(filter);
   }
}
