/*
 * Darkens another view's background as this ScrollView scrolls, and uses the DetailPageView only
 * to convert dp to pixels.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import app.nortavo.filmes.InicioActivity;

public final class ScrollTintView extends ScrollView {

  public final DetailPageView scrollHost;
  public final View tintTarget;

  public ScrollTintView(DetailPageView scrollHost, InicioActivity activity, View tintTarget) {
    super(activity);
    this.scrollHost = scrollHost;
    this.tintTarget = tintTarget;
  }

  @Override
  public final void onScrollChanged(int x, int y, int oldX, int oldY) {
    super.onScrollChanged(x, y, oldX, oldY);
    // The background grows opaque over the first 48dp of scrolling.
    int fadeDistance = scrollHost.dp(48);
    // Alpha rises linearly to a cap of 242 out of 255. With a fade distance of 96 px, y of 48
    // gives 121 and y of 96 or more gives 242. Math.max guards against a zero distance, and the
    // long math avoids overflow.
    int alpha =
        y <= 0 ? 0 : (int) Math.min((long) 242, ((long) y * 242) / Math.max(1, fadeDistance));
    tintTarget.setBackgroundColor(ColorPalettes.withAlpha(0xFF0E1013, alpha));
  }
}
