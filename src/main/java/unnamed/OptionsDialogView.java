/*
 * Modal option picker, drawn as a dimmed full-screen overlay around a rounded card with a title,
 * an optional description and one row per option. Taps go to the StatusCallback through per-view
 * listener objects. Keys reach handleKey, which moves the highlight in focusIndex, reports a
 * confirmed index through onProgress and a back press through onComplete. refreshSelection
 * repaints the rows whenever the highlight changes. startCountdown can schedule an action on the
 * main-thread handler, and onDetachedFromWindow cancels it along with its animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class OptionsDialogView extends FrameLayout {
    public static final int DEFAULT_INDEX = 0;
    public final ScreenLayout metrics;
    public final LinearLayout container;
    public final GradientDrawable normalBackground;
    public final ProgressPillDrawable selectedBackground;
    public final StatusCallback listener;
    public final ArrayList<TextView> optionViews = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Highlighted option index. It starts at 0, and handleKey keeps it within 0..size-1.
     */
    public int focusIndex;
    /**
     * While this is false no row is highlighted, and the first non-back key only turns the
     * highlight on. It starts true in keyboard mode.
     */
    public boolean selectionVisible;
    /**
     * Uptime in milliseconds before which confirm keys are ignored. The default of 0 lets them
     * through at once.
     */
    public long readyTime;
    public CallbackRunnable3 pendingHide;
    public ValueAnimator animator;

    public OptionsDialogView(
            Context context,
            ScreenLayout metrics,
            DeviceKeyStore content,
            boolean keyboardMode,
            StatusCallback listener) {
        super(context);
        this.listener = listener;
        selectionVisible = keyboardMode;
        this.metrics = metrics;
        boolean tv = metrics.isTv();
        setBackgroundColor(0x8c000000);
        setClickable(true);
        setFocusable(false);
        setOnClickListener(new ClickHandler3(listener, 0));
        setFocusable(false);
        // The font scale is clamped to 1..2, so rows grow with large text but never shrink. For
        // example, 0.85 gives 1 and 2.5 gives 2.
        float fontScale =
                Math.max(
                        1f,
                        Math.min(
                                2f,
                                context.getResources().getConfiguration().fontScale));
        // The card is the narrower of 560dp and 92% of the screen. For example, a 700px screen
        // gives 644 whenever 560dp is wider than that.
        int contentWidth = Math.min(metrics.dp(560), Math.round(metrics.screenWidth * 0.920F));
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xff171a1f);
        bg.setCornerRadius(metrics.dp(18));
        bg.setStroke(Math.max(1, metrics.dp(1)), 0x3dffffff);
        container.setBackground(bg);
        container.setElevation(metrics.dp(12));
        container.setPadding(metrics.dp(22), metrics.dp(18), metrics.dp(22), metrics.dp(18));
        // Because the card is clickable, it consumes taps inside it, so they never reach the
        // overlay's own click listener.
        container.setClickable(true);
        container.setOnClickListener(new ClickHandler4(0));

        TextView title = createTextView(tv ? 21 : 19, 0xffeef2f6, true);
        title.setText((String) content.publicKeyText);
        container.addView(title, new LinearLayout.LayoutParams(-1, -2));

        // The description must not be null. An empty string skips the description view and its
        // part of the spoken announcement.
        String subtitle = (String) content.context;
        if (!subtitle.isEmpty()) {
            TextView description = createTextView(tv ? 16 : 15, 0xffb4b8c0, false);
            description.setText(subtitle);
            description.setLineSpacing(0f, 1.15f);
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
            descriptionParams.topMargin = metrics.dp(8);
            container.addView(description, descriptionParams);
        }

        GradientDrawable normal = Strings.createColorDrawable(0xff1f2329);
        normal.setCornerRadius(metrics.dp(20));
        normalBackground = normal;
        selectedBackground = MediaUtils2.makeTheme(context, metrics.dp(20));
        // For example, on TV with a font scale of 1.5 each row is round(dp(44) * 1.5) pixels tall.
        int rowHeight = Math.round(metrics.dp(tv ? 44 : 42) * fontScale);
        List options = (List) content.keyHandle;
        for (int i = 0; i < options.size(); i++) {
            TextView option = createTextView(tv ? 16 : 15, 0xffeef2f6, true);
            option.setText((CharSequence) options.get(i));
            option.setGravity(17);
            option.setSingleLine(true);
            option.setEllipsize(TextUtils.TruncateAt.END);
            option.setPadding(metrics.dp(16), 0, metrics.dp(16), 0);
            option.setOnClickListener(new ItemClickListener2(listener, i, 0));
            option.setFocusable(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rowHeight);
            // The first row sits 16dp below the text, and later rows are 8dp apart.
            params.topMargin = metrics.dp(i == 0 ? 16 : 8);
            container.addView(option, params);
            optionViews.add(option);
        }
        FrameLayout.LayoutParams containerParams =
                new FrameLayout.LayoutParams(contentWidth, -2, Gravity.CENTER);
        addView(container, containerParams);
        // Paints the initial backgrounds. In keyboard mode this highlights and announces option 0.
        refreshSelection();
        PlaylistUtils2.announceAccessibility(
                this, (String) content.publicKeyText + (subtitle.isEmpty() ? "" : ". " + subtitle));
    }

    /**
     * Appends a thin bar under the options and runs the action after delay milliseconds on the
     * main looper. The bar is animated from 1 to 0 over a duration derived from delay and the
     * system animator scale.
     */
    public final void startCountdown(Runnable action, long delay) {
        View mask = new View(getContext());
        mask.setBackgroundColor(0xfff5c46a);
        mask.setPivotX(0f);
        LinearLayout.LayoutParams maskParams =
                new LinearLayout.LayoutParams(-1, Math.max(2, metrics.dp(3)));
        maskParams.topMargin = metrics.dp(14);
        container.addView(mask, maskParams);
        // Only one countdown action stays scheduled, since the previous one is removed before
        // posting. Each call still appends another bar.
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
        }
        pendingHide = new CallbackRunnable3(3, this, action);
        handler.postDelayed(pendingHide, delay);
        float animatorScale;
        // If reading the global animator scale throws a RuntimeException, a scale of 1 is used.
        try {
            animatorScale =
                    Settings.Global.getFloat(
                            getContext().getContentResolver(),
                            Settings.Global.ANIMATOR_DURATION_SCALE,
                            1f);
        } catch (RuntimeException ignored) {
            animatorScale = 1f;
        }
        long animatedDelay = MediaUtils2.durationMillis(delay, animatorScale);
        // A negative duration skips only the animation; the action posted above still runs.
        if (animatedDelay < 0) {
            return;
        }
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(animatedDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ViewAnimatorUpdateListener(mask, 0));
        animator.start();
    }

    /**
     * The selected background goes only to the focused row, and only while selectionVisible is
     * true. The bounds check means an empty option list announces nothing.
     */
    public final void refreshSelection() {
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews
                    .get(i)
                    .setBackground(selectionVisible && i == focusIndex ? selectedBackground : normalBackground);
        }
        if (selectionVisible && focusIndex < optionViews.size()) {
            PlaylistUtils2.announceAccessibility(this, optionViews.get(focusIndex).getText());
        }
    }

    /**
     * Acts only on ACTION_DOWN. Back calls onComplete on the first press and ignores auto-repeat.
     * While no highlight is shown, any other key only reveals it, so a first press never picks an
     * option.
     */
    public final void handleKey(KeyEvent event) {
        int code = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (code == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                listener.onComplete();
            }
            return;
        }
        if (!selectionVisible) {
            selectionVisible = true;
            refreshSelection();
            return;
        }
        // Up and down stop at the first and last rows instead of wrapping; for example, up at
        // index 0 does nothing.
        if (code == KeyEvent.KEYCODE_DPAD_UP && focusIndex > 0) {
            focusIndex--;
            refreshSelection();
        } else if (code == KeyEvent.KEYCODE_DPAD_DOWN && focusIndex < optionViews.size() - 1) {
            focusIndex++;
            refreshSelection();
        } else if ((code == KeyEvent.KEYCODE_DPAD_CENTER
                        || code == KeyEvent.KEYCODE_ENTER
                        || code == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && event.getRepeatCount() == 0
                && SystemClock.uptimeMillis() >= readyTime) {
            // A confirm key reports focusIndex only on a non-repeated press once uptime has
            // reached readyTime. Keys other than those handled above are ignored.
            listener.onProgress(focusIndex);
        }
    }

    public final TextView createTextView(int textSizeSp, int color, boolean heavyWeight) {
        TextView view = new TextView(getContext());
        view.setTextSize(textSizeSp);
        view.setTextColor(color);
        if (heavyWeight) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removing the pending action keeps it from running after the dialog has left the window,
        // and the bar animation is cancelled with it.
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
            pendingHide = null;
        }
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
