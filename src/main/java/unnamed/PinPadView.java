/*
 * A four-digit PIN pad overlay that takes input from touch or remote-control keys. It runs in one
 * of two ways: with mode null it unlocks adult content, and otherwise it steps through a PIN
 * change driven by ProgressStore.changeCount. Input reaches appendDigit, pressSelectedKey and
 * checkPin either through handleKey or through the per-button click listeners. These methods
 * change the shared entered buffer and selectedKey, and refresh() redraws the boxes and the key
 * highlight from that state after each step. Outcomes leave through listener: shouldHandle checks
 * a PIN, onStateChanged(true) reports success and onStateChanged(false) reports a cancel.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Teclado de senha de 4 números, usado pelo toque ou pelas teclas do controle remoto.
 */
public final class PinPadView extends FrameLayout {

    /**
     * The keys form a 4x3 grid read row by row, so index 9 is backspace, 10 is zero and 11 is OK;
     * selectedKey indexes this array.
     */
    public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "←", "0", "OK"};

    public final UrlFilter listener;
    public final ProgressStore mode;
    public final TextView messageText;
    public final TextView titleText;
    public final TextView[] pinBoxes = new TextView[4];
    public final TextView[] keyButtons = new TextView[KEYS.length];
    public final StringBuilder entered = new StringBuilder();
    /**
     * Index 4 is the "5" key in the middle of the grid, so every D-pad direction can move from the
     * start.
     */
    public int selectedKey = 4;

    /**
     * Static, so failed attempts and the lock carry over between pad instances. lockedUntil is an
     * elapsedRealtime value in milliseconds, and its default of 0 applies no lock.
     */
    public static int wrongAttempts;
    public static long lockedUntil;

    public PinPadView(Context context, UrlFilter updated, ProgressStore mode) {
        super(context);
        this.listener = updated;
        this.mode = mode;
        // Dims whatever is behind the overlay. Being clickable, the overlay keeps touches from
        // reaching the views under it.
        setBackgroundColor(ColorPalettes.withAlpha(0xFF0E1013, 230));
        setClickable(true);
        setFocusable(false);

        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER_HORIZONTAL);
        screen.setPadding(dp(32), dp(24), dp(32), dp(24));
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xFF171A1F);
        panel.setCornerRadius(dp(18));
        screen.setBackground(panel);

        screen.addView(makeText(true, mode != null ? "Senha dos adultos" : "Conteúdo adulto", 24, 0xFFEEF2F6));
        // The hint follows the change step: 0 asks for the current PIN, 1 for the new one and any
        // later step for the repeat. checkPin uses the same texts.
        String hint = mode == null ? "Digite a senha de 4 números"
                : mode.changeCount == 0 ? "Digite a senha atual"
                : mode.changeCount == 1 ? "Digite a senha nova (4 números)" : "Digite a senha nova de novo";
        titleText = makeText(false, hint, 16, 0xFFB4B8C0);
        screen.addView(titleText);

        LinearLayout pinRow = new LinearLayout(context);
        pinRow.setPadding(0, dp(16), 0, dp(8));
        for (int i = 0; i < 4; i++) {
            pinBoxes[i] = makeText(true, "", 26, 0xFFEEF2F6);
            pinBoxes[i].setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams slot = new LinearLayout.LayoutParams(dp(46), dp(54));
            slot.leftMargin = slot.rightMargin = dp(6);
            pinRow.addView(pinBoxes[i], slot);
        }
        screen.addView(pinRow);
        messageText = makeText(false, " ", 15, 0xFFFFB4A0);
        screen.addView(messageText);

        for (int line = 0; line < 12; line += 3) {
            LinearLayout buttonRow = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                int index = line + column;
                keyButtons[index] = makeText(true, KEYS[index], 22, 0xFFEEF2F6);
                keyButtons[index].setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams slot = new LinearLayout.LayoutParams(dp(78), dp(48));
                slot.setMargins(dp(5), dp(5), dp(5), dp(5));
                buttonRow.addView(keyButtons[index], slot);
                TvDisplayUtils.setClickListenerNotFocusable(keyButtons[index], new ItemClickListener2(this, index, 8));
            }
            screen.addView(buttonRow);
        }

        screen.setClickable(true);
        screen.setFocusable(false);
        addView(screen, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Draws the starting state: all boxes empty, the first box outlined and key "5"
        // highlighted.
        refresh();
    }

    /**
     * Only key-down events count. KEYCODE_0 to KEYCODE_9 are consecutive, so the offset gives the
     * digit; KEYCODE_7 becomes '7'.
     */
    public final void handleKey(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return;
        int key = event.getKeyCode();
        if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9) {
            appendDigit((char) ('0' + key - KeyEvent.KEYCODE_0));
            return;
        }
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Cancels the pending clearRunnable so it cannot run after the pad is dismissed,
                // then empties the entry and reports a cancel.
                removeCallbacks(clearRunnable);
                entered.setLength(0);
                listener.onStateChanged(false);
                break;
            case KeyEvent.KEYCODE_DEL:
                if (entered.length() > 0) {
                    entered.setLength(entered.length() - 1);
                }
                refresh();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Moves stay inside the grid: selectedKey % 3 is the column and rows change in
                // steps of 3. From index 3 ("4"), left does nothing; from 9 to 11, down does
                // nothing.
                if (selectedKey % 3 > 0) selectedKey--;
                refresh();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedKey % 3 < 2) selectedKey++;
                refresh();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (selectedKey >= 3) selectedKey -= 3;
                refresh();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (selectedKey < 9) selectedKey += 3;
                refresh();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Ignores auto-repeat while the key is held, so holding OK neither submits again
                // and again nor types several digits.
                if (event.getRepeatCount() > 0) return;
                pressSelectedKey();
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Does what the highlighted key stands for: backspace removes the last digit, OK submits, and
     * any other key adds its digit.
     */
    public final void pressSelectedKey() {
        String key = KEYS[selectedKey];
        if (key.equals("←")) {
            if (entered.length() > 0) entered.setLength(entered.length() - 1);
        } else if (key.equals("OK")) {
            checkPin();
        } else {
            appendDigit(key.charAt(0));
        }
        refresh();
    }

    /**
     * Input past four digits is dropped, and each new digit clears the old error text. The fourth
     * digit schedules clearRunnable to run 150 ms later.
     */
    public final void appendDigit(char digit) {
        if (entered.length() < 4) {
            entered.append(digit);
            messageText.setText(" ");
            refresh();
            if (entered.length() == 4) postDelayed(clearRunnable, 150);
        }
    }

    /**
     * Runs only with exactly four digits. The lock check comes first; the seconds shown are whole
     * seconds plus one, so 12,300 ms left shows 13 s. The entry is thrown away.
     */
    public final void checkPin() {
        if (entered.length() != 4) return;
        long now = SystemClock.elapsedRealtime();
        if (now < lockedUntil) {
            messageText.setText("Muitas tentativas. Espere " + ((lockedUntil - now) / 1000 + 1) + " s.");
            entered.setLength(0);
            refresh();
            return;
        }
        // Once a change is under way, each entry goes to enterPin, which returns an error
        // text or null. Step 3 means the change is done and counts as success; otherwise the title
        // moves to the next step. These entries never count as wrong attempts.
        if (mode != null && mode.changeCount != 0) {
            String problem = mode.enterPin(entered.toString());
            entered.setLength(0);
            if (mode.changeCount == 3) {
                listener.onStateChanged(true);
                return;
            }
            titleText.setText(mode.changeCount == 1 ? "Digite a senha nova (4 números)"
                    : mode.changeCount == 0 ? "Digite a senha atual" : "Digite a senha nova de novo");
            messageText.setText(problem != null ? problem : " ");
            refresh();
            return;
        }
        // A correct PIN clears the failure count. With a mode this is the current-PIN step, so it
        // is passed on to enterPin to start the change rather than closing the pad.
        if (listener.shouldHandle(entered.toString())) {
            wrongAttempts = 0;
            if (mode != null) {
                mode.enterPin(entered.toString());
                entered.setLength(0);
                titleText.setText(mode.changeCount == 0 ? "Digite a senha atual"
                        : mode.changeCount == 1 ? "Digite a senha nova (4 números)" : "Digite a senha nova de novo");
                messageText.setText(" ");
                refresh();
            } else {
                listener.onStateChanged(true);
            }
            return;
        }
        wrongAttempts++;
        // The fifth straight failure locks input for 60 seconds and resets the count, so another
        // lock takes five more failures.
        if (wrongAttempts >= 5) {
            lockedUntil = now + 60000;
            wrongAttempts = 0;
            messageText.setText("Senha errada 5 vezes. Espere 1 minuto.");
        } else {
            messageText.setText("Senha errada.");
        }
        entered.setLength(0);
        refresh();
    }

    /**
     * Fills a dot for each digit entered and outlines the box at index entered.length(), the next
     * slot to fill; when four are entered no box is outlined. New backgrounds are built on every
     * call.
     */
    public final void refresh() {
        for (int i = 0; i < 4; i++) {
            pinBoxes[i].setText(i < entered.length() ? "•" : "");
            int border = i == entered.length() ? 0xFFF3F5F8 : 0xFF30353D;
            GradientDrawable box = Strings.createColorDrawable(0xFF121419);
            box.setCornerRadius(dp(10));
            box.setStroke(dp(2), border);
            pinBoxes[i].setBackground(box);
        }
        for (int i = 0; i < keyButtons.length; i++) {
            boolean selected = i == selectedKey;
            Drawable background;
            if (selected) {
                // Only the highlighted key gets the MediaUtils2 theme background; all other keys
                // get the plain rounded fill.
                background = MediaUtils2.makeTheme(getContext(), dp(10));
            } else {
                GradientDrawable plain = Strings.createColorDrawable(0xFF1F2329);
                background = plain;
                plain.setCornerRadius(dp(10));
            }
            keyButtons[i].setBackground(background);
            keyButtons[i].setTextColor(0xFFEEF2F6);
        }
    }

    public final UiTask clearRunnable = new UiTask(this, 23);

    /**
     * Turns dp into pixels, rounded to the nearest pixel; 46 dp at density 2.0 gives 92 px.
     */
    public final int dp(int values) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values, getResources().getDisplayMetrics()));
    }

    public final TextView makeText(boolean bold, String text, int sizeSp, int color) {
        TextView value = new TextView(getContext());
        value.setText(text);
        value.setTextSize(sizeSp);
        value.setTextColor(color);
        if (bold) value.setTypeface(Typeface.DEFAULT_BOLD);
        return value;
    }

    /**
     * The clickable panel and keys take touches inside the panel, so a touch released on the
     * dimmed area cancels the pad just as Back does. Returning true keeps every touch from passing
     * through.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            removeCallbacks(clearRunnable);
            entered.setLength(0);
            listener.onStateChanged(false);
        }
        return true;
    }
}
