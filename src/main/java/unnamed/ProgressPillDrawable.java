/*
 * Draws a pill-shaped background filled with a horizontal gradient and inset vertically by insetY,
 * plus a light track shape near the right edge and an optional white dot with a soft glow.
 * onBoundsChange builds the gradient and glow shaders from the new bounds, so draw depends on
 * setBounds having run first. draw recomputes contentRect and arrowRect on every pass. Whether the
 * track is a short rounded handle or an edge strip depends on how large cornerRadius is compared
 * with the content height.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ProgressPillDrawable extends Drawable {
  public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final float cornerRadius;
  public final int gradientStart;
  public final int gradientEnd;
  public final float barWidth;
  public final float dotRadius;
  public final int insetY;
  public final RectF contentRect = new RectF();
  public final RectF arrowRect = new RectF();

  public ProgressPillDrawable(
      float cornerRadius,
      int gradientStart,
      int gradientEnd,
      float barWidth,
      float dotRadius,
      int insetY) {
    this.gradientStart = gradientStart;
    this.gradientEnd = gradientEnd;
    this.cornerRadius = cornerRadius;
    this.barWidth = barWidth;
    this.dotRadius = dotRadius;
    this.insetY = insetY;

    trackPaint.setColor(0xFFF4F6F9);
    thumbPaint.setColor(0xFFFFFFFF);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    contentRect.set(bounds.left, bounds.top + insetY, bounds.right, bounds.bottom - insetY);

    // Nothing is drawn when the bounds are empty or the insets use up the height; for example,
    // height 20 with insetY 10 leaves height 0.
    if (contentRect.height() <= 0 || contentRect.width() <= 0) return;
    canvas.drawRoundRect(contentRect, cornerRadius, cornerRadius, backgroundPaint);
    // With neither a bar nor a dot, only the gradient background is drawn.
    if (barWidth <= 0 && dotRadius <= 0) return;

    float indent = barWidth / 2f;
    // shaftLen is 40% of the corner radius, capped at half the content height; for example, radius
    // 30 and height 40 give min(30, 20) * 0.4 = 8.
    float shaftLen = Math.min(cornerRadius, contentRect.height() / 2f) * 0.4f;
    // The handle branch is taken when the radius is at least 40% of the content height; for
    // example, with height 40, radius 16 qualifies and radius 10 falls to the strip branch.
    if (contentRect.height() <= 0 || cornerRadius >= contentRect.height() * 0.4f) {
      // Large corners: a short rounded handle centred vertically near the right edge.
      float shaftHeight = contentRect.height() * 0.5f;
      // The handle's centre sits shaftLen plus half the bar width in from the right edge; for
      // example, right 200, shaftLen 8 and barWidth 4 give 190, so the handle spans 188 to 192.
      float arrowX = contentRect.right - shaftLen - indent;
      float centerY = contentRect.centerY();
      arrowRect.set(
          arrowX - barWidth / 2f, centerY - shaftHeight / 2f,
          arrowX + barWidth / 2f, centerY + shaftHeight / 2f);
      // A corner radius of half the bar width makes both ends of the handle fully round.
      canvas.drawRoundRect(arrowRect, barWidth / 2f, barWidth / 2f, trackPaint);
    } else {
      // Small corners: a vertical strip along the right edge, moved inward to follow the corner curve.
      float arcInsetBase = cornerRadius * 0.6f;
      // The strip is trimmed top and bottom by 60% of the radius, at most a quarter of the height;
      // for example, radius 10 and height 40 give min(6, 10) = 6.
      float capExtent = Math.min(arcInsetBase, contentRect.height() / 4f);
      float barTop = contentRect.top + capExtent;
      float barBottom = contentRect.bottom - capExtent;
      float baseRadius = Math.min(cornerRadius, contentRect.height() / 2f);
      float rightShift = 0f;
      // The strip's ends sit on the corner arc, so the strip is moved left by the arc's depth at
      // that height, r - sqrt(r² - dc²); for example, r 10 and capExtent 6 give dc 4, dx ≈ 9.17
      // and a shift ≈ 0.83.
      if (capExtent < baseRadius) {
        float dc = baseRadius - capExtent;
        // Math.max keeps the square root from seeing a negative value caused by rounding.
        float dx = (float) Math.sqrt(Math.max(0f, baseRadius * baseRadius - dc * dc));
        rightShift = baseRadius - dx;
      }

      float rightEdge = contentRect.right - rightShift;
      canvas.drawRect(rightEdge - barWidth, barTop, rightEdge, barBottom, trackPaint);
      if (dotRadius > 0) {
        // The dot sits three dot radii left of the bar and three below the content top; the glow,
        // 3.2 radii wide, is drawn first so the dot lies on top of it.
        float dotCenterX = contentRect.right - barWidth - dotRadius * 3f;
        float dotCenterY = contentRect.top + dotRadius * 3f;
        canvas.drawCircle(dotCenterX, dotCenterY, dotRadius * 3.2f, shadowPaint);
        canvas.drawCircle(dotCenterX, dotCenterY, dotRadius, thumbPaint);
      }
    }
  }

  @Override public void setAlpha(int alpha) {}

  @Override public void setColorFilter(ColorFilter colorFilter) {}

  @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

  @Override
  public boolean getPadding(Rect padding) {
    // With no vertical inset, this defers to Drawable's default; otherwise it reports insetY as
    // top and bottom padding.
    if (insetY <= 0) return super.getPadding(padding);
    padding.set(0, insetY, 0, insetY);
    return true;
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // gradientStart holds for the first 30% of the width, then blends to gradientEnd; CLAMP
    // repeats the end colours beyond the bounds.
    backgroundPaint.setShader(
        new LinearGradient(
            bounds.left, 0, bounds.right, 0,
            new int[]{gradientStart, gradientStart, gradientEnd},
            new float[]{0f, 0.3f, 1f},
            Shader.TileMode.CLAMP));
    if (dotRadius > 0) {
      float cx = bounds.right - barWidth;
      // Because contentRect.top equals bounds.top + insetY, this centre matches dotCenterY in
      // draw, and cx minus three radii matches dotCenterX, so the glow stays centred on the dot.
      float cy = bounds.top + insetY + dotRadius * 3f;
      shadowPaint.setShader(
          new RadialGradient(
              cx - dotRadius * 3f, cy, dotRadius * 3.2f,
              new int[]{0x99FFFFFF, 0x00FFFFFF},
              null,
              Shader.TileMode.CLAMP));
    }
  }
}
