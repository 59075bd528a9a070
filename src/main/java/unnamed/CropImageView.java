/*
 * Keeps the image matrix in step with the drawable and the view size. setImageDrawable and
 * onSizeChanged both call updateMatrix, which scales the drawable to cover the padded area,
 * offsets it, and hands the shared imageMatrix to setImageMatrix.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

// ImageView que enche a moldura cortando a foto, com uma matriz própria (scaleType MATRIX).
public final class CropImageView extends ImageView {
  public final Matrix imageMatrix = new Matrix();

  public CropImageView(Context ctx) {
    super(ctx);
    setScaleType(ScaleType.MATRIX);
  }

  public final void updateMatrix() {
    Drawable d = getDrawable();
    float[] values = null;
    if (d != null) {
      int srcW = d.getIntrinsicWidth(), srcH = d.getIntrinsicHeight();
      int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
      int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
      if (srcW > 0 && srcH > 0 && viewW > 0 && viewH > 0) {
        // Escala pro maior eixo (preenche a moldura inteira, corta o excesso),
        // centraliza na horizontal e na vertical corta só 15% do excesso em cima.
        float scale = Math.max(viewW / (float) srcW, viewH / (float) srcH);
        // Example: a 100x200 drawable in a 200x200 area scales by 2 to 200x400. The x offset is 0
        // and the y offset is -200 * 0.15 = -30, so 30 px are cut at the top and 170 at the
        // bottom.
        values = new float[] {
            scale,
            (viewW - srcW * scale) / 2f,
            (viewH - srcH * scale) * 0.15f
        };
      }
    }
    // With no drawable or any zero size, the matrix set last stays in place.
    if (values == null) return;
    imageMatrix.setScale(values[0], values[0]);
    imageMatrix.postTranslate(Math.round(values[1]), Math.round(values[2]));
    setImageMatrix(imageMatrix);
  }

  @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateMatrix();
  }

  @Override public final void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    updateMatrix();
  }
}
