/*
 * The activation window laid over the start screen: a card with the access status, three tabs
 * (server login, partner code, this TV's code) whose pages hold the form fields and buttons, a
 * promo panel for lists that arrive while it is open, and a loading panel shown while the contents
 * load. NavigationState holds the tab and focus; LoginClickListener, LoginResultHandler and
 * LoginScreenTask drive the submissions. Sizes are given for a 1080-line screen and scaled by dp.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nortavo.filmes.InicioActivity;

import java.util.List;

/**
 * A full-screen FrameLayout holding three children: the card, centred by gravity 17; the promo
 * panel at the top centre, gravity 49; and the loading panel, centred. updateVisibility keeps the
 * card and the loading panel from showing together.
 */
public final class ActivationView extends FrameLayout {
    public final InicioActivity activity;
    public final InicioActionHandler listener;
    /**
     * Not final: applyState swaps in a new NavigationState, and every later read (refresh,
     * restoreFocus, updateFocusIndicator) then sees the new one.
     */
    public NavigationState state;
    /** The first list that is not hidden; its login counts as the saved one. */
    public final ChannelEntry2 savedLogin;
    /**
     * deviceId is printed on the code page, with an em dash when it is empty; partnerKey is the
     * source of the big grouped code on that page.
     */
    public final String deviceId, partnerKey;
    /** Light (weak) device: no spinning and no animations. */
    public final boolean tvMode;
    public final float scale;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DecelerateInterpolator easing = new DecelerateInterpolator(2f);

    /**
     * loading is set by showLoading and startLaunch, and is read by updateVisibility and
     * restoreFocus. submitted is set by showErrors. dismissed and loginPending are set together in
     * startLaunch.
     */
    public boolean loginPending, loading, dismissed, submitted;
    /** Raised on every launch, so results of an older attempt are dropped. */
    public int actionGeneration;
    /**
     * Kept as fields so that updateVisibility can apply them later, for example after the card's
     * fade-out ends, rather than only at the moment showLoading is called.
     */
    public String loadingTitleText = "", loadingSubtitleText = "";

    public final LinearLayout card, promoPanel, loadingPanel, errorRow, partnerErrorRow;
    public final FrameLayout pagesHolder;
    public final View underline;
    public final TextView statusText, messageText, codeText, errorText, partnerErrorText, loadingTitle, loadingSubtitle;
    public final TextView[] tabs = new TextView[3];
    public final LinearLayout[] pages = new LinearLayout[3];
    public final StyledEditText dnsField, userField, passwordField, partnerCodeField, partnerUserField, partnerPasswordField;
    public final ActionButton enterButton, partnerEnterButton, codeButton, promoButton;
    public final SpinnerView spinner;

    public ActivationView(InicioActivity activity, ScreenLayout identity, NavigationState state, String deviceId,
                          String partnerKey, ChannelEntry2 seed, boolean lightDevice, InicioActionHandler listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.state = state;
        this.savedLogin = seed;
        this.deviceId = deviceId;
        this.partnerKey = partnerKey;
        this.tvMode = lightDevice;
        // Scale fits a 1920x1080 design to the screen, with a floor of half the density. For
        // example, 1280x720 at density 1.5 gives min(0.667, 0.667) = 0.667 against a floor of
        // 0.75, so scale is 0.75.
        this.scale = Math.max(identity.density * 0.5f,
                Math.min(identity.screenWidth / 1920f, identity.screenHeight / 1080f));
        // The backdrop is nearly opaque (alpha 0xF0). Being clickable, this view consumes touches
        // on the backdrop.
        setBackgroundColor(0xF00E1014);
        setClickable(true);

        card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(56f), dp(44f), dp(56f), dp(44f));
        card.setBackground(roundedBackground(0xFF181B21, dp(28f), 0, 0));
        // The card is 1100 design pixels wide after scaling, with its height following its
        // content.
        addView(card, new LayoutParams(dp(1100f), LayoutParams.WRAP_CONTENT, 17));
        // In Typeface.create, style 1 is bold and style 0 is normal.
        card.addView(createText("Ativar o NortaVo", 44f, 0xFFF3F5F8, Typeface.create("sans-serif-medium", 1)));
        statusText = createText("", 26f, 0xFFAEB3BC, Typeface.DEFAULT);
        card.addView(statusText, margins(dp(8f), 0));
        messageText = createText("", 26f, 0xFFF2C46D, Typeface.DEFAULT);
        // Hidden until setMessage receives non-empty text.
        messageText.setVisibility(GONE);
        card.addView(messageText, margins(dp(8f), 0));

        // Tab row with the underline that follows the selected tab.
        FrameLayout tabFrame = new FrameLayout(activity);
        LinearLayout tabRow = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            TextView tab = createText(NavigationState.labels[i], 28f, 0xFFF3F5F8, Typeface.create("sans-serif-medium", 0));
            tab.setPadding(dp(24f), dp(14f), dp(24f), dp(14f));
            tab.setFocusable(true);
            tab.setOnFocusChangeListener(new FocusBackgroundListener2(this, 0));
            // Each tab's click listener gets the tab's own index i.
            tab.setOnClickListener(new ItemClickListener2(this, i, 2));
            tabs[i] = tab;
            tabRow.addView(tab);
        }
        tabFrame.addView(tabRow);
        underline = new View(activity);
        underline.setBackgroundColor(0xFFF26D6D);
        // The underline starts at width 0 and is pinned to the bottom of the tab frame (gravity
        // 80). The zero width makes the first updateFocusIndicator call snap into place instead of
        // animating.
        tabFrame.addView(underline, new LayoutParams(0, dp(4f), 80));
        card.addView(tabFrame, margins(dp(24f), dp(16f)));

        pagesHolder = new FrameLayout(activity);
        // All three pages sit stacked in this FrameLayout. showStep leaves only one VISIBLE, so
        // the holder's height follows that page.
        card.addView(pagesHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Page 0: the user's own panel (address, user, password).
        pages[0] = page();
        // Field indexes run from 0 to 5 across both form pages. field() reduces each with index %
        // 3 to a position 0 to 2 within its page.
        dnsField = field(pages[0], "Endere\u00e7o do servidor (ex.: http://meuservidor.com:8080)", 0, InputType.TYPE_TEXT_VARIATION_URI);
        userField = field(pages[0], "Usu\u00e1rio", 1, InputType.TYPE_CLASS_TEXT);
        passwordField = field(pages[0], "Senha", 2, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        errorText = createText("", 24f, 0xFFF26D6D, Typeface.DEFAULT);
        errorRow = errorRow(pages[0], errorText);
        enterButton = button(pages[0], "Entrar \u203a", 0, 3);

        // Page 1: a partner code with its user and password.
        pages[1] = page();
        // field() ORs this capitals flag with TYPE_CLASS_TEXT, giving a text field that
        // capitalises every character.
        partnerCodeField = field(pages[1], "C\u00f3digo da parceria (6 letras ou n\u00fameros)", 3, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        partnerUserField = field(pages[1], "Usu\u00e1rio", 4, InputType.TYPE_CLASS_TEXT);
        partnerPasswordField = field(pages[1], "Senha", 5, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        partnerErrorText = createText("", 24f, 0xFFF26D6D, Typeface.DEFAULT);
        partnerErrorRow = errorRow(pages[1], partnerErrorText);
        partnerEnterButton = button(pages[1], "Entrar \u203a", 1, 3);

        // Page 2: this TV's code for the reseller, and the one action the state allows.
        pages[2] = page();
        pages[2].addView(createText("Passe este c\u00f3digo ao seu revendedor para ativar esta TV:", 26f, 0xFFAEB3BC, Typeface.DEFAULT));
        codeText = createText(AppUtils.formatGroupedCode(partnerKey), 72f, 0xFFF3F5F8, Typeface.create("sans-serif-medium", 1));
        pages[2].addView(codeText, margins(dp(12f), 0));
        pages[2].addView(createText("Aparelho: " + (deviceId.isEmpty() ? "\u2014" : deviceId), 24f, 0xFF6B6F77, Typeface.DEFAULT));
        // Ended maps to action 4 and the label "Atualizar agora". Otherwise preview maps to 3 and
        // "Fechar", and anything else maps to 2 and "Já ativei". applyState repeats this mapping,
        // so the two must stay in sync.
        int codeAction = state.isEnded ? 4 : state.isPreview ? 3 : 2;
        codeButton = button(pages[2], state.isEnded ? "Atualizar agora" : state.isPreview ? "Fechar" : "J\u00e1 ativei \u203a", codeAction, 0);

        promoPanel = new LinearLayout(activity);
        promoPanel.setOrientation(LinearLayout.VERTICAL);
        promoPanel.setBackground(roundedBackground(0xFF24272E, dp(20f), 0, 0));
        promoPanel.setPadding(dp(32f), dp(24f), dp(32f), dp(24f));
        promoPanel.addView(createText("Chegou a lista do seu revendedor.", 28f, 0xFFF3F5F8, Typeface.DEFAULT));
        promoButton = new ActionButton(this, activity, "Ver agora");
        // The promo button uses action 2, the same action the code button has when the state is
        // neither ended nor preview.
        promoButton.setOnClickListener(new LoginClickListener(this, 2));
        promoPanel.addView(promoButton, margins(dp(16f), 0));
        promoPanel.setVisibility(GONE);
        addView(promoPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 49));

        loadingPanel = new LinearLayout(activity);
        loadingPanel.setOrientation(LinearLayout.VERTICAL);
        loadingPanel.setGravity(17);
        spinner = new SpinnerView(activity, dp(64f), 855638016, 0xFFF26D6D);
        loadingPanel.addView(spinner, new LinearLayout.LayoutParams(dp(64f), dp(64f)));
        loadingTitle = createText("", 36f, 0xFFF3F5F8, Typeface.create("sans-serif-medium", 0));
        loadingPanel.addView(loadingTitle, margins(dp(24f), 0));
        loadingSubtitle = createText("", 26f, 0xFFAEB3BC, Typeface.DEFAULT);
        loadingPanel.addView(loadingSubtitle, margins(dp(8f), 0));
        loadingPanel.setVisibility(GONE);
        addView(loadingPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17));

        // This shows the starting tab's page without animation and without requesting focus.
        // showStep calls refresh itself as well.
        refresh();
        showStep(state.selectedIndex, false, false);
    }

    public final int dp(float value) {
        // The value is rounded to whole pixels. With scale 0.75, dp(56) is 42 and dp(44) is 33.
        return Math.round(value * scale);
    }

    public final boolean isReducedMotion() {
        // On API 26 and above, animations are also skipped when the system animator setting is
        // off. Below 26, only tvMode turns them off.
        return tvMode || (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled());
    }

    public final TextView createText(String text, float size, int color, Typeface typeface) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // The size is set in raw pixels, scaled like every other dimension, so the system
        // font-size setting does not change it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setIncludeFontPadding(false);
        return view;
    }

    public static GradientDrawable roundedBackground(int fill, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radius);
        // The stroke is drawn only for a positive width. Both calls in this class pass 0, so their
        // backgrounds have no border.
        if (strokeWidth > 0) drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private LinearLayout.LayoutParams margins(int top, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        params.bottomMargin = bottom;
        return params;
    }

    private LinearLayout page() {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // Pages are added to the holder as they are created, so pages[i] matches tab i.
        pagesHolder.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return page;
    }

    private StyledEditText field(LinearLayout page, String hint, int index, int inputType) {
        StyledEditText field = new StyledEditText(this, activity);
        field.setHint(hint);
        // Variation and flag constants carry no input class of their own, so each is ORed with
        // TYPE_CLASS_TEXT. Plain TYPE_CLASS_TEXT is passed through unchanged.
        field.setInputType(inputType == InputType.TYPE_CLASS_TEXT ? inputType : InputType.TYPE_CLASS_TEXT | inputType);
        // IME option 6 is actionDone and 5 is actionNext. The third field of each page (position
        // 2) gets Done; the others get Next.
        field.setImeOptions(index % 3 == 2 ? 6 : 5);
        field.setOnEditorActionListener(new EditorActionHandler2(this, index % 3));
        // The focus listener receives the field's position within its page, the same numbering
        // that items() uses.
        field.setOnFocusChangeListener(new FocusForwarder(this, new FocusScaleListener(field, 1), index % 3, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(12f);
        page.addView(field, params);
        return field;
    }

    private LinearLayout errorRow(LinearLayout page, TextView text) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(text);
        row.setVisibility(GONE);
        // The row starts hidden. showErrors reveals it through the text's parent, which is why the
        // text is the row's only child.
        page.addView(row, margins(dp(12f), 0));
        return row;
    }

    private ActionButton button(LinearLayout page, String text, int action, int index) {
        ActionButton button = new ActionButton(this, activity, text);
        button.setOnClickListener(new LoginClickListener(this, action));
        // The index passed here matches the button's slot in items(): 3 for the two enter buttons
        // and 0 for the code button.
        button.setOnFocusChangeListener(new FocusForwarder(this, new FocusScaleListener(button, 0), index, 1));
        page.addView(button, margins(dp(20f), 0));
        return button;
    }

    /** The focusable items of a tab, in NavigationState focus order. */
    private View[] items(int tab) {
        // restoreFocus indexes into these arrays with state.focusIndex, so their order must match
        // the positions given to the listeners.
        if (tab == 0) return new View[]{dnsField, userField, passwordField, enterButton};
        if (tab == 1) return new View[]{partnerCodeField, partnerUserField, partnerPasswordField, partnerEnterButton};
        // Any tab other than 0 or 1 yields only the code button.
        return new View[]{codeButton};
    }

    public static void clearError(View row, TextView text) {
        text.setText("");
        row.setVisibility(GONE);
    }

    /** Marks the given fields, shows the message under the form and focuses the first marked field. */
    public final void showErrors(List fields, TextView text, String message) {
        // This sets every field's focused flag to whether the field is in the list, and redraws
        // it. Marks from an earlier call are therefore cleared on fields that are not listed this
        // time.
        submitted = true;
        StyledEditText[] all = {dnsField, userField, passwordField, partnerCodeField, partnerUserField, partnerPasswordField};
        for (StyledEditText field : all) {
            field.focused = fields.contains(field);
            field.updateBackground(field.hasFocus());
        }
        text.setText(message);
        ((View) text.getParent()).setVisibility(VISIBLE);
        if (!fields.isEmpty()) ((View) fields.get(0)).requestFocus();
    }

    public final void hideKeyboard() {
        // The service name is the input-method service. The null check skips hiding when the
        // manager is unavailable.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** The six typed values, in the order dns, user, password, code, partner user, partner password. */
    public final String[] getInputValues() {
        // The order matches the field indexes 0 to 5 given in the constructor.
        EditText[] all = {dnsField, userField, passwordField, partnerCodeField, partnerUserField, partnerPasswordField};
        String[] values = new String[6];
        for (int i = 0; i < 6; i++) values[i] = all[i].getText().toString();
        return values;
    }

    /** Rewrites the status line and the tabs from the state. */
    public final void refresh() {
        AccessState access = state.access;
        String status;
        switch (access.status) {
            case 1:
                // Status 1 with a positive since shows the formatted date in the default time
                // zone, while since of 0 shows just "Ativo". Statuses 4 and 7 share one text, and
                // any unlisted status, 6 for example, falls to the default.
                status = access.since > 0 ? "Ativo at\u00e9 " + AccessState.formatDate(access.since, java.util.TimeZone.getDefault()) : "Ativo";
                break;
            case 2:
                status = "Teste gr\u00e1tis";
                break;
            case 3:
                status = "Sem resposta do servidor: liberado por enquanto";
                break;
            case 4:
            case 7:
                status = "Vencido: ative com o seu revendedor";
                break;
            case 5:
                status = "Bloqueado pelo revendedor";
                break;
            case 8:
                status = "Atualize o app para continuar";
                break;
            case 9:
                status = "Demonstra\u00e7\u00e3o";
                break;
            default:
                status = "Sem confirma\u00e7\u00e3o do servidor: confira a internet";
        }
        statusText.setText(status);
        for (int i = 0; i < 3; i++) {
            // A tab is hidden (GONE) when the state cannot select it. The selected tab is at full
            // alpha and the others at 0.6.
            tabs[i].setVisibility(state.canSelect(i) ? VISIBLE : GONE);
            tabs[i].setAlpha(i == state.selectedIndex ? 1f : 0.6f);
        }
    }

    /** Shows the card or the loading panel. */
    public final void updateVisibility() {
        card.setVisibility(loading ? GONE : VISIBLE);
        loadingPanel.setVisibility(loading ? VISIBLE : GONE);
        loadingTitle.setText(loadingTitleText);
        loadingSubtitle.setText(loadingSubtitleText);
        // While loading, the promo panel is hidden. Leaving the loading state does not bring it
        // back; only showNotice does.
        if (loading) promoPanel.setVisibility(GONE);
    }

    public final void showLoading(String title, String subtitle, boolean animate) {
        loading = true;
        loadingTitleText = title == null ? "" : title;
        loadingSubtitleText = subtitle == null ? "" : subtitle;
        // In the animated branch, the card fades over 180 ms and the end action takes over.
        // updateVisibility and the spinner are not touched on this path.
        if (animate && !isReducedMotion()) {
            card.animate().alpha(0f).setDuration(180L).withEndAction(new LoginScreenTask(this, 6)).start();
        } else {
            updateVisibility();
            // The spinner turns only when tvMode is false, even if system animations are off.
            spinner.setSpinning(!tvMode);
        }
    }

    public final void setMessage(String text) {
        messageText.setText(text);
        // A null or empty text hides the line.
        messageText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public final void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /** Offers the lists that arrived, with the focus on "Ver agora". */
    public final void showPromo() {
        // Unlike showNotice, this also moves focus to the promo button.
        showNotice();
        promoButton.requestFocus();
    }

    /** Shows the arrival notice without taking the focus from what is being typed. */
    public final void showNotice() {
        // Marks the list as seen and clears the pending flag before the panel appears.
        state.listSeen = true;
        state.promoPending = false;
        promoPanel.setVisibility(VISIBLE);
    }

    public final void applyState(NavigationState next) {
        state = next;
        // The code button's listener and label are rebuilt because the new state may have changed
        // its ended or preview flags.
        codeButton.setOnClickListener(new LoginClickListener(this, next.isEnded ? 4 : next.isPreview ? 3 : 2));
        codeButton.label.setText(next.isEnded ? "Atualizar agora" : next.isPreview ? "Fechar" : "J\u00e1 ativei \u203a");
        refresh();
        // Unlike the constructor's call, this one restores focus from the new state.
        showStep(next.selectedIndex, false, true);
    }

    /** Shows the page of a tab, animating the height change when asked. */
    public final void showStep(int index, boolean animate, boolean focus) {
        // The height is read before the page swap. It is 0 before the first layout, and that skips
        // the animation.
        int before = pagesHolder.getHeight();
        for (int i = 0; i < 3; i++) pages[i].setVisibility(i == index ? VISIBLE : GONE);
        refresh();
        if (animate && !isReducedMotion() && before > 0) {
            // The new page is measured at the holder's exact width with no height limit, to get
            // its natural height. For example, a holder at 300 px and a page measuring 420 px
            // animate from 300 to 420 over 220 ms.
            pages[index].measure(MeasureSpec.makeMeasureSpec(pagesHolder.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            android.view.ViewGroup.LayoutParams params = pagesHolder.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofInt(before, pages[index].getMeasuredHeight());
            animator.addUpdateListener(new SizeAnimatorListener(this, params, 0));
            animator.addListener(new LayoutResetListener(this, params));
            animator.setDuration(220L).setInterpolator(easing);
            animator.start();
        }
        // Posted so that it runs after the current layout pass, whether or not the height
        // animation started.
        post(new LoginScreenTask(this, 5));
        if (focus) restoreFocus();
    }

    /** Moves the underline under the selected tab. */
    public final void updateFocusIndicator() {
        TextView tab = tabs[state.selectedIndex];
        LayoutParams params = (LayoutParams) underline.getLayoutParams();
        // Reduced motion, or a width still at 0, snaps the underline to the tab's width and left
        // edge. Otherwise width and translation animate together over 200 ms. getLeft is relative
        // to the tab row, which starts at the frame's left edge.
        if (isReducedMotion() || params.width == 0) {
            params.width = tab.getWidth();
            underline.setLayoutParams(params);
            underline.setTranslationX(tab.getLeft());
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(params.width, tab.getWidth());
        animator.addUpdateListener(new SizeAnimatorListener(this, params, 1));
        animator.setDuration(200L).setInterpolator(easing);
        animator.start();
        underline.animate().translationX(tab.getLeft()).setDuration(200L).setInterpolator(easing).start();
    }

    /** Focuses what the state points at: the selected tab, or an item of its page. */
    public final void restoreFocus() {
        // Nothing is focused while the loading panel is up.
        if (loading) return;
        int index = state.focusIndex;
        View[] items = items(state.selectedIndex);
        // A negative focusIndex targets the selected tab itself. Otherwise the index is clamped to
        // the last item: focusIndex 3 on tab 2 gives min(3, 0) = 0, the code button.
        View target = index < 0 ? tabs[state.selectedIndex] : items[Math.min(index, items.length - 1)];
        // A hidden target, such as a GONE tab, falls back to the page's first item.
        if (target.getVisibility() != VISIBLE) target = items[0];
        target.requestFocus();
    }

    /**
     * A login went through: the form gives way to the ready message, and the window closes through
     * the listener with the result message.
     */
    public final void startLaunch(ActionButton button, String message) {
        dismissed = true;
        loginPending = true;
        // Raising the counter here means any result still arriving from a submission started
        // before this launch no longer matches.
        actionGeneration++;
        hideKeyboard();
        // The button shows a check mark before the card is swapped for an empty loading panel with
        // the spinner stopped.
        button.updateLabel("\u2713", false);
        loading = true;
        loadingTitleText = "";
        loadingSubtitleText = "";
        updateVisibility();
        spinner.setSpinning(false);
        long delay = isReducedMotion() ? 0L : 300L;
        // The first task runs after 300 ms, or at once under reduced motion. The prefetch with the
        // message runs 900 ms after that, at 1200 ms or 900 ms.
        handler.postDelayed(new LoginScreenTask(this, 4), delay);
        handler.postDelayed(new PrefetchTask(this, message, 0), delay + 900L);
    }
}
