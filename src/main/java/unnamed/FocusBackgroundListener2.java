/*
 * Restyles a view of an ActivationView when its focus changes. With style 0, the view shows only
 * an outline ring while focused, and gaining focus resets the focused index. With any other style,
 * the view swaps between a filled pill and a ring around an inset pill, and scales to 1.05 when
 * focused. All sizes come from screen.dp.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

public final class FocusBackgroundListener2
    implements View.OnFocusChangeListener {
  public final int style;
  public final ActivationView theme;

  public FocusBackgroundListener2(ActivationView screen, int diff) {
    this.style = diff;
    this.theme = screen;
  }

  @Override
  public final void onFocusChange(View view, boolean focused) {
    ActivationView screen = theme;
    switch (style) {
      default: {
        Drawable d;
        if (focused) {
          // Focus ring around an inset filled pill.
          GradientDrawable border = ActivationView.roundedBackground(0, screen.dp(999.0f), Math.max(1, screen.dp(3.0f)), -3890945);
          GradientDrawable fill = ActivationView.roundedBackground(-10958464, screen.dp(999.0f), 0, 0);
          int ins = screen.dp(6.0f);
          LayerDrawable layers = new LayerDrawable(new Drawable[]{border, fill});
          d = layers;
          // Insetting the fill layer by dp(6) leaves a gap between the fill and the ring.
          layers.setLayerInset(1, ins, ins, ins, ins);
        } else {
          d = ActivationView.roundedBackground(-10958464, screen.dp(999.0f), 0, 0);
        }
        view.setBackground(d);
        float scale = focused ? 1.05f : 1.0f;
        // Under reduced motion, the scale is set at once; otherwise it animates over 200 ms with
        // the screen's easing.
        if (screen.isReducedMotion()) {
          view.setScaleX(scale);
          view.setScaleY(scale);
        } else {
          view.animate().scaleX(scale).scaleY(scale).setDuration(200L).setInterpolator(screen.easing).start();
        }
        return;
      }
      case 0: 
    }
    // Case 0 falls through to here: a dp(4) ring while focused, and no background otherwise.
    Drawable d = focused ? ActivationView.roundedBackground(0, screen.dp(999.0f), screen.dp(4.0f), -3890945) : null;
    view.setBackground(d);
    if (focused) {
      // The focused index is set to -1 only when the view gains focus.
      screen.state.setFocusedIndex(-1);
    }
  }
}
