/*
 * Drawable that fills its bounds with a horizontal linear gradient. The shader is rebuilt on every
 * bounds change, so the gradient always runs from the left edge to the right edge.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class GradientFadeDrawable extends Drawable {
    public final Paint paint = new Paint();

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), this.paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect rect) {
        // Color stops sit at 0, 55%, 80% and 100% of the width, and CLAMP holds the end colors
        // outside that span. Alpha and color filters passed to this drawable have no effect.
        this.paint.setShader(new LinearGradient(rect.left, 0.0f, rect.right, 0.0f, new int[]{-267513837, -535949293, -1290924013, 921619}, new float[]{0.0f, 0.55f, 0.8f, 1.0f}, Shader.TileMode.CLAMP));
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
