/*
 * Builds a focusable, clickable horizontal button that holds a spinner, hidden at first, and a
 * text label, all sized in dp through the screen. applyBackground redraws the background.
 * updateLabel changes the text and spinner state either at once or after a short fade.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

public final class ActionButton extends LinearLayout {
	public final ActivationView screen;
	public final SpinnerView spinner;
	public final TextView label;

	public ActionButton(ActivationView screen, InicioActivity context, String text) {
		super(context);
		this.screen = screen;
		setGravity(17);
		setFocusable(true);
		setClickable(true);

		int padding = screen.dp(10.0F);
		// The width and padding both include the padding amount because the background's inner
		// layer is inset by that much on every side.
		setMinimumWidth(padding * 2 + screen.dp(260.0F));

		spinner = new SpinnerView(context, screen.dp(28.0F), 855638016, -15460838);
		spinner.setVisibility(8);
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(screen.dp(28.0F), screen.dp(28.0F));
		spinnerParams.rightMargin = screen.dp(12.0F);
		addView(spinner, spinnerParams);
		label = screen.createText(text, 30.0F, -15460838, Typeface.create("sans-serif-medium", 1));
		addView(label);
		int horizontal = screen.dp(48.0F) + padding;
		int vertical = screen.dp(24.0F) + padding;
		setPadding(horizontal, vertical, horizontal, vertical);
		applyBackground(false);
		setOnFocusChangeListener(new FocusScaleListener(this, 0));
	}

	public final void applyBackground(boolean focused) {
		ActivationView context = screen;
		int padding = context.dp(10.0F);
		// The outer layer gets a stroke colour only when focused. The filled inner layer sits
		// inside it, inset by the padding.
		GradientDrawable background = ActivationView.roundedBackground(0, context.dp(999.0F), Math.max(1, context.dp(3.0F)), focused ? -3890945 : 0);
		Drawable[] layers = new Drawable[] { background, ActivationView.roundedBackground(-789000, context.dp(999.0F), 0, 0) };
		LayerDrawable final_ = new LayerDrawable(layers);
		final_.setLayerInset(1, padding, padding, padding, padding);
		setBackground(final_);
	}

	public final void updateLabel(String title, boolean enabled) {
		// With reduced motion, the text and spinner change at once. Otherwise the label fades and
		// moves up over 180 ms, and UiUpdateTask receives title and enabled as the end action. The
		// spinner spins only when enabled is true and tvMode is off.
		boolean tv = screen.isReducedMotion();
		if (tv) {
			label.setText(title);
			int vis = enabled ? 0 : 8;
			spinner.setVisibility(vis);
			spinner.setSpinning(enabled && !screen.tvMode);
		}
		else label.animate().alpha(0.0F).translationY(-screen.dp(8.0F)).setDuration(180L).withEndAction(new UiUpdateTask(this, title, enabled, 2)).start();
	}
}
