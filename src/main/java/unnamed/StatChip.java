/*
 * Builds a horizontal chip showing a label and an optional count, sized and styled through its
 * LiveTvView owner's settings and label factory. The default rounded background is applied at
 * construction. The selected background and the ProgressPillDrawable shadow share the same 12-dp
 * corner radius and are only kept in fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public final class StatChip extends LinearLayout {
  public final TextView titleView;
  public final TextView countView;
  public final Drawable defaultBackground;
  public final Drawable selectedBackground;
  public final ProgressPillDrawable shadow;

  public StatChip(LiveTvView owner, Context context, CharSequence value, int count) {
    super(context);
    this.setGravity(16);
    this.titleView = owner.newLabel(!owner.settings.isTv() ? 15 : 16, -4933440, true);
    this.titleView.setSingleLine(true);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setText(value);
    ScreenLayout layout = owner.settings;
    this.countView = owner.newLabel(layout.isTv() ? 14 : 13, -4933440, false);
    this.countView.setSingleLine(true);
    // A negative count shows nothing; otherwise digits are grouped in the pt-BR style, so 12345
    // becomes "12.345".
    this.countView.setText(count < 0 ? "" : String.format(new Locale("pt", "BR"), "%,d", Integer.valueOf(count)));
    // In the non-compact layout the title gets zero width and weight 1, so it takes the leftover
    // space and is ellipsized, while the count keeps its natural width.
    this.addView(this.titleView, owner.compactChips ? new LinearLayout.LayoutParams(-2, -2) : new LinearLayout.LayoutParams(0, -2, 1.0F));
    LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(-2, -2);
    countParams.leftMargin = layout.dp(8);
    this.addView(this.countView, countParams);
    int radius = layout.dp(12);
    this.defaultBackground = LiveTvView.roundedDrawable(owner, ColorPalettes.HIGHLIGHT_COLOR, 0, radius, 0);
    this.selectedBackground = LiveTvView.roundedDrawable(owner, ColorPalettes.PRIMARY_TEXT_COLOR, ColorPalettes.SECONDARY_TEXT_COLOR, radius, 0);
    this.shadow = new ProgressPillDrawable(radius, ColorPalettes.SELECTED_COLOR, -10591379, layout.dp(3), layout.dp(0), 0);
    this.setBackground(this.defaultBackground);
  }
}
