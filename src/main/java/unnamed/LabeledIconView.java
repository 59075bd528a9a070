/*
 * Row made of a 22 dp square icon with an 8 dp gap, followed by a 24-size medium sans-serif label
 * built by the theme. setVisibleAnimated either snaps the row to its resting state or animates it
 * there and then queues a follow-up refresh.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.LinearLayout;

import app.nortavo.filmes.InicioActivity;

public final class LabeledIconView extends LinearLayout {
    public boolean pressed;
    public boolean shown;
    public final ActivationView theme;
    public final IconView icon;

    public LabeledIconView(ActivationView theme, InicioActivity activity, String text) {
        super(activity);
        this.theme = theme;
        // Gravity 16 is CENTER_VERTICAL, so the icon and label line up on their middles.
        setGravity(16);
        IconView iconView = new IconView(this, activity);
        this.icon = iconView;
        LayoutParams iconLp = new LayoutParams(theme.dp(22.0f), theme.dp(22.0f));
        iconLp.rightMargin = theme.dp(8.0f);
        addView(iconView, iconLp);
        addView(theme.createText(text, 24.0f, -5591370, Typeface.create("sans-serif-medium", 0)));
    }

    public final void setVisibleAnimated(boolean visible) {
        // With false the row jumps straight to full alpha and no offset, is marked pressed and has
        // its icon redrawn, with no animation.
        if (!visible) {
            setAlpha(1.0f);
            setTranslationY(0.0f);
            this.pressed = true;
            this.icon.invalidate();
            return;
        }
        // With true the row fades and slides to rest over 250 ms, and ViewRefreshTask mode 1 runs
        // at 380 ms, after the animation has finished.
        animate().alpha(1.0f).translationY(0.0f).setDuration(250).start();
        postDelayed(new ViewRefreshTask(this, 1), 380);
    }
}
