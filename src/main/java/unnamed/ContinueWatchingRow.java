/*
 * Builds the "continue watching" section of the entry screen: a vertical stack with an optional
 * logo, a title, a subtitle and a horizontal rail of poster cards, one card per started title
 * taken from the progress store. The constructor fills items and itemViews in the same order, so
 * an index means the same entry in both, and each card's click goes through ItemClickListener with
 * that index. updateSelection redraws the highlight and marquee state from touched and
 * selectedIndex. On TV it also schedules work on the selected card and announces it. The first
 * touch switches the row to touch mode for good.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Seção "Continuar assistindo" da tela de entrada: uma fileira rolável de
 * cartões com os filmes/séries começados.
 */
public final class ContinueWatchingRow extends FrameLayout {

    public final ScreenLayout deviceConfig;
    public final CoverCache imageCache;
    public final InicioActionHandler listener;
    public final ArrayList<PlaylistSourcePair> items;
    public final ArrayList<PosterCard> itemViews = new ArrayList<>();
    public final HorizontalScrollView scrollView;
    public boolean smoothScroll;
    /**
     * Starts true on non-TV devices, so phones never show a selection highlight. It becomes true
     * on the first ACTION_DOWN and no shown code sets it back to false.
     */
    public boolean touched;
    /**
     * Shared index into items and itemViews, starting at 0. updateSelection stops early when it
     * points past the end, as it does with an empty list.
     */
    public int selectedIndex;

    public ContinueWatchingRow(final Context context, final CatalogManager repository,
            final InicioActionHandler onTileChosen) {
        super(context);
        this.listener = onTileChosen;
        this.imageCache = CoverCache.getInstance(context);

        deviceConfig = TvDisplayUtils.computeScreenLayout(context);
        touched = !deviceConfig.isTv();
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF1B1D21, 0xFF0E1013, 0xFF0E1013}));
        setClickable(true);
        setFocusable(false);

        // On TV the side margin is 5% of the screen width, so a 1920 px wide screen gets 96 px.
        // Other devices use the layout's horizontal padding.
        int outerSideMargin = deviceConfig.isTv()
                ? Math.round(deviceConfig.screenWidth * 0.05f)
                : deviceConfig.horizontalPadding;

        items = AppUtil.buildEntryList(repository.getProgressStore(),
                        new ListStore(repository));

        LinearLayout layoutStack = new LinearLayout(context);
        layoutStack.setOrientation(LinearLayout.VERTICAL);
        layoutStack.setPadding(0, deviceConfig.dp(deviceConfig.isTv() ? 26 : 16), 0, 0);

        // Logomarca, exceto em telas pequenas em pé.
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLp.leftMargin = outerSideMargin;
        // The logo is added only when this is false: on TV, in landscape, or on portrait screens
        // at least 450 dp tall. The same flag lowers the height reserved above the rail from 250
        // dp to 180 dp.
        boolean showsLogo = !deviceConfig.isTv() && !deviceConfig.landscape
                && deviceConfig.screenHeight < deviceConfig.dp(450);
        if (!showsLogo) {
            int logoH = deviceConfig.dp(deviceConfig.isTv() ? 76 : 56);
            layoutStack.addView(LogoHelper.createLogoView(context, logoH), logoLp);
        }

        TextView title = createTextView(deviceConfig.isTv() ? 28 : 22, 0xFFEEF2F6, true);
        title.setText("Continuar assistindo");
        title.setPadding(outerSideMargin, deviceConfig.dp(deviceConfig.isTv() ? 18 : 12),
                0, 0);
        layoutStack.addView(title);
        TextView subtitle = createTextView(deviceConfig.isTv() ? 15 : 13, 0xFFB4B8C0, false);
        // The empty-list text wins first. Otherwise the wording depends on whether the device is a
        // TV (remote control) or a touch screen.
        subtitle.setText(items.isEmpty()
                ? "Os filmes e séries que você começar a assistir aparecem aqui."
                : deviceConfig.isTv()
                        ? "Escolha o que continuar. OK continua de onde parou (ou do início)."
                        : "Toque no que quer continuar.");
        subtitle.setPadding(outerSideMargin, deviceConfig.dp(4), outerSideMargin,
                deviceConfig.dp(18));
        layoutStack.addView(subtitle);

        // Faixa lateral rolável.
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Clipping is turned off on the scroll view, its padding and the stack, so a card enlarged
        // by the 1.04 focus highlight can draw past its bounds.
        scrollView.setClipToPadding(false);
        scrollView.setClipChildren(false);
        layoutStack.setClipChildren(false);
        int railInsets = deviceConfig.dp(14);
        scrollView.setPadding(outerSideMargin, railInsets, outerSideMargin,
                deviceConfig.dp(10));

        LinearLayout track = new LinearLayout(context);
        track.setClipChildren(false);
        // The card width is the poster width times 1.60 in landscape or 1.35 in portrait. The
        // height keeps a 2:3 shape, so a width of 200 gives a height of 300.
        int s0 = Math.round(deviceConfig.posterWidth * (deviceConfig.landscape ? 1.60f : 1.35f));
        int h0 = Math.round((s0 * 3f) / 2f);
        // Space left for a card once the logo and header reserve is taken from the screen height.
        int maxH0 = deviceConfig.screenHeight
                - deviceConfig.dp(showsLogo ? 180 : 250);
        // Cards shrink only on portrait non-TV screens when the natural height is too tall and at
        // least 90 dp remains. For example, maxH0 = 300 px gives cards 200 px wide and 300 px
        // tall. In every other case cards keep their natural size.
        if (!deviceConfig.isTv() && !deviceConfig.landscape && h0 > maxH0
                && maxH0 >= deviceConfig.dp(90)) {
            // Tela em pé baixa: o cartão encolhe até caber na altura disponível.
            int s = Math.round((maxH0 * 2f) / 3f);
            for (int i = 0; i < items.size(); i++) {
                PosterCard card = new PosterCard(this, context, items.get(i), s, maxH0);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(s,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cardParams.rightMargin = deviceConfig.dp(22);
                track.addView(card, cardParams);
                itemViews.add(card);
                // The index i passed here is the same position the card has in items and
                // itemViews.
                card.setOnClickListener(new ItemClickListener(this, i, onTileChosen));
                // Cards never take Android focus; the TV selection is tracked only through
                // selectedIndex.
                card.setFocusable(false);
            }
        } else {
            int smallSize = h0;
            for (int i = 0; i < items.size(); i++) {
                PosterCard card = new PosterCard(this, context, items.get(i), s0, smallSize);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(s0,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cardParams.rightMargin = deviceConfig.dp(22);
                track.addView(card, cardParams);
                itemViews.add(card);
                card.setOnClickListener(new ItemClickListener(this, i, onTileChosen));
                card.setFocusable(false);
            }
        }
        scrollView.addView(track);
        layoutStack.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(layoutStack, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Applies the first highlight. On TV with at least one item this selects card 0.
        updateSelection();
        AppUtil.logInfo("continuar: " + items.size() + " começado(s) na tela de entrada");
    }

    public final void updateSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            PosterCard card = itemViews.get(i);
            // A card is highlighted only when the row is not in touch mode and the card is the
            // selected one.
            boolean active = !touched && i == selectedIndex;
            MediaUtils2.setFocusHighlight(card.posterFrame, card, active,
                    card.layers, 1.04f,
                    deviceConfig.dp(12));
            boolean marquee = touched || active;
            // The ellipsize setting changes only when the marquee state flips, so repeated calls
            // do not restart a running marquee.
            if (marquee != card.subtitle.isSelected()) {
                card.subtitle.setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE
                        : TextUtils.TruncateAt.END);
                card.subtitle.setSelected(marquee);
            }
        }
        // In touch mode, or when no card exists at selectedIndex, there is no scroll and no
        // announcement.
        if (touched || selectedIndex >= itemViews.size()) {
            return;
        }
        final View focused = itemViews.get(selectedIndex);
        // Posted to the scroll view's queue, so CallbackRunnable3 handles the focused card on a
        // later UI-thread message, after any pending layout.
        scrollView.post(new CallbackRunnable3(24, this, focused));
        // Anuncia o nome + subtítulo do cartão em foco.
        PlaylistSourcePair focusedItem = items.get(selectedIndex);
        PlaylistUtils2.announceAccessibility(this,
                focusedItem.mediaSource.name + ", " + AppUtil.buildSubtitle(focusedItem));
    }

    public final TextView createTextView(int textSize, int color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    @Override
    public final void draw(Canvas canvas) {
        // LogoHelper paints the background before the children, so the cards draw on top of it.
        LogoHelper.drawBackground(this, canvas);
        super.draw(canvas);
    }

    /**
     * Ao sair da janela, os cartões param o MARQUEE.
     */
    @Override
    public final void onDetachedFromWindow() {
        for (PosterCard card : itemViews) {
            if (card.subtitle.isSelected()) {
                card.subtitle.setEllipsize(TextUtils.TruncateAt.END);
                card.subtitle.setSelected(false);
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * O primeiro toque passa a seção para o modo de toque.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the first ACTION_DOWN while not in touch mode triggers the switch. Returning false
        // always lets the touch reach the cards and the scroll view.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && !touched) {
            touched = true;
            updateSelection();
        }
        return false;
    }
}
