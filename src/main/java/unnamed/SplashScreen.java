/*
 * The splash InicioActivity shows while the catalogue loads: the app name, a status line, an
 * animated progress bar and two step lines (films and series, live channels) that checkSplash
 * marks done. The activity closes it by setting closing, hiding the bar and posting its open task
 * on handlerView; showing stays true until that task takes the splash off the root.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SplashScreen extends FrameLayout {
    public boolean showing = true;
    public boolean closing;
    public final TextView statusText;
    public final TextView detailText;
    public final ProgressBarView progressBar;
    public final TextView catalogStep;
    public final TextView channelsStep;
    /**
     * The view the activity posts the open task on once the closing animation starts.
     */
    public final View handlerView;

    public SplashScreen(Context context) {
        super(context);
        setBackgroundColor(-15855597);
        // Touches must not reach the screens being built underneath.
        setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(text(context, "NortaVo", 40, -1117450, true));
        statusText = text(context, "Carregando seus conte\u00fados\u2026", 18, -4933440, false);
        statusText.setPadding(0, (int) dp(16), 0, 0);
        column.addView(statusText);
        detailText = text(context, "", 15, -7367524, false);
        detailText.setVisibility(GONE);
        column.addView(detailText);
        progressBar = new ProgressBarView(context, (int) dp(6));
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams((int) dp(280), (int) dp(6));
        barParams.topMargin = barParams.bottomMargin = (int) dp(18);
        column.addView(progressBar, barParams);
        catalogStep = text(context, "", 15, -4933440, false);
        channelsStep = text(context, "", 15, -4933440, false);
        column.addView(catalogStep);
        column.addView(channelsStep);
        markSteps(false, false);
        addView(column, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        handlerView = this;
        progressBar.setAnimating(true);
    }

    public static TextView text(Context context, String s, int size, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Light mode (weak devices) skips the fade of the status line, so the app opens sooner.
     */
    public final boolean isFast() {
        return PlaylistUtils2.isLightMode(getContext());
    }

    public final void markSteps(boolean catalogDone, boolean channelsDone) {
        catalogStep.setText((catalogDone ? "\u2713 " : "\u23f3 ") + "Filmes e s\u00e9ries");
        catalogStep.setTextColor(catalogDone ? -11743094 : -4933440);
        channelsStep.setText((channelsDone ? "\u2713 " : "\u23f3 ") + "Canais ao vivo");
        channelsStep.setTextColor(channelsDone ? -11743094 : -4933440);
    }

    /**
     * Replaces the status line with a title and an optional detail line; progress decides whether
     * the bar keeps moving or is hidden (keeping its space).
     */
    public final void showMessage(String title, String detail, boolean progress) {
        statusText.setText(title);
        detailText.setText(detail);
        detailText.setVisibility(detail == null || detail.isEmpty() ? GONE : VISIBLE);
        progressBar.setAnimating(progress);
        progressBar.setVisibility(progress ? VISIBLE : INVISIBLE);
    }
}
