/*
 * Builds a dimmed full-screen overlay with a rounded panel. The panel lists the stored notices
 * from session.getAlerts() and up to three flagged game reminders, and it handles selecting,
 * opening and two-step deleting of them. The constructor sizes the panel from the screen size and
 * font scale, loads notices and games, picks a starting selection and calls refreshLayout. Every
 * change follows one path: change the shared cache under its lock, save it, copy it back into
 * notices, then call refreshLayout or refreshSelection to resize the list and repaint highlights.
 * A second confirming press only counts within 6000 ms of uptime.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Central de avisos: apresentacao e interacao da fila de lembretes.
 */
public final class NoticeView extends FrameLayout {
    public final ScreenLayout screenScale;
    public final CatalogManager session;
    public final CoverCache prefs;
    public final TaskWrapper callbacks;
    public final int contentWidth;
    public final int rowHeight;
    public final int buttonSize;
    public final int buttonSizeLarge;
    public final int maxListHeight;
    public final LinearLayout gameSection;
    public final TextView hintView;
    public final ListView noticeList;
    public final ItemListAdapter noticeAdapter;
    public final TextView emptyView;
    public final TextView clearButton;
    public final GradientDrawable clearDrawable;
    public final ProgressPillDrawable clearDrawableFocused;
    public final GradientDrawable selectedBackground;
    /**
     * Holds one TextView per entry of games, in the same order, so row i always shows
     * games.get(i); loadGames rebuilds both together.
     */
    public final ArrayList gameRows = new ArrayList();
    /**
     * At most three reminders, taken from the front of the flagged list.
     */
    public ArrayList games = new ArrayList();
    /**
     * A snapshot copy of the alert cache, refreshed after every change; adapter positions and
     * selection index into it.
     */
    public ArrayList notices = new ArrayList();
    /**
     * Keys shown with the "novo" mark; reloadNotices adds the key of every cache item that was not
     * yet active.
     */
    public final HashSet unseenKeys;

    /** Apagar um aviso pede confirmacao; o primeiro OK so pergunta, o segundo apaga. */
    public String pendingDeleteKey;
    public long deleteRequestTime;

    /** Confirmacao para esvaziar a fila inteira (dois OK / dois toques). */
    public boolean clearPending;
    public long clearRequestTime;

    /** Confirmacao para tirar o lembrete de um jogo. */
    public String pendingReminderKey;
    public long pendingReminderTime;

    public boolean deletePending;
    public boolean reminderPending;

    public static final int INITIAL_STATE = 0;

    /** -1: botao Limpar tudo; -10, -11, ...: linhas de jogos; 0 em diante: avisos. */
    public int selection;
    /**
     * Selection highlights and spoken announcements only happen while this is true.
     */
    public boolean focused;
    /**
     * The same task is posted 6000 ms after any confirmation is armed and is cancelled before each
     * re-post and on detach.
     */
    public final UiTask hideRunnable = new UiTask(this, 15);

    public NoticeView(
            Context ctx,
            ScreenLayout screenScale,
            CatalogManager session,
            HashSet unseenKeys,
            boolean initiallyFocused,
            TaskWrapper callbacks
    ) {
        super(ctx);
        this.screenScale = screenScale;
        this.session = session;
        this.prefs = CoverCache.getInstance(ctx);
        this.callbacks = callbacks;
        this.focused = initiallyFocused;
        boolean lightMode = PlaylistUtils2.isLightMode(ctx);
        boolean tv = screenScale.isTv();

        setBackgroundColor(0x8C000000);
        setClickable(true);
        setFocusable(false);
        setOnClickListener(new ClickAction(callbacks, 0));
        setFocusable(false);

        // Width is the smaller of dp(520) and 92% of the screen; on a 400 px wide screen where
        // dp(520) is 1040, the panel is 368 px and contentWidth is 368 minus dp(28).
        int panelWidth = Math.min(screenScale.dp(520), Math.round(screenScale.screenWidth * 0.92f));
        contentWidth = Math.max(1, panelWidth - screenScale.dp(28));
        // The panel may use at most 80% of the screen height; the list height budget below is
        // derived from this.
        int panelMaxHeight = Math.round(screenScale.screenHeight * 0.8f);
        int side = tv ? Math.round(screenScale.screenWidth * 0.05f) : screenScale.horizontalPadding;
        // The top margin is dp(84) or dp(64), but it shrinks so the panel at full height plus
        // dp(8) still fits. With a 1000 px screen, 200 px minus dp(8) remain.
        int top = Math.min(
                screenScale.dp(tv ? 84 : 64),
                Math.max(0, screenScale.screenHeight - panelMaxHeight - screenScale.dp(8))
        );

        // The system font scale is clamped to 1..2, so rows and the header grow with large text
        // but never shrink below their base size.
        float textScale = Math.max(1f, Math.min(2f, ctx.getResources().getConfiguration().fontScale));
        rowHeight = Math.round(screenScale.dp(tv ? 82 : 76) * textScale);
        buttonSize = screenScale.dp(tv ? 42 : 40);
        buttonSizeLarge = Math.round(buttonSize * 1.5f);
        int headerHeight = Math.round(screenScale.dp(tv ? 64 : 60) * textScale);
        int bottomPadding = screenScale.dp(14);
        int hintHeight = Math.round(screenScale.dp(28) * textScale);
        // The list budget never drops below one row, so at least one notice is always visible even
        // on short screens.
        maxListHeight = Math.max(
                rowHeight,
                panelMaxHeight - headerHeight - hintHeight - bottomPadding - screenScale.dp(10)
        );

        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = Strings.createColorDrawable(0xFF171A1F);
        bg.setCornerRadius(screenScale.dp(18));
        bg.setStroke(Math.max(1, screenScale.dp(1)), 0x3DFFFFFF);
        panel.setBackground(bg);
        panel.setElevation(screenScale.dp(12));
        panel.setPadding(screenScale.dp(14), screenScale.dp(10), screenScale.dp(14), bottomPadding);
        // A clickable panel consumes its own taps, so touches inside it do not reach the
        // backdrop's click listener.
        panel.setClickable(true);
        panel.setOnClickListener(new ClickHandler4(1));
        panel.setFocusable(false);

        LinearLayout header = new LinearLayout(ctx);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(screenScale.dp(4), 0, 0, 0);
        TextView title = createTextView(tv ? 21 : 19, 0xFFEEF2F6, true);
        title.setText("Avisos");
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        clearButton = createTextView(tv ? 15 : 14, 0xFFEEF2F6, true);
        clearButton.setSingleLine(true);
        clearButton.setEllipsize(TextUtils.TruncateAt.END);
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setPadding(screenScale.dp(14), 0, screenScale.dp(14), 0);
        // Capping the button at 55% of the panel width leaves room for the title, which takes the
        // remaining weight.
        clearButton.setMaxWidth(Math.round(panelWidth * 0.55f));
        clearDrawable = createRoundedBackground(0xFF1F2329, screenScale.dp(18));
        clearDrawableFocused = MediaUtils2.makeTheme(ctx, screenScale.dp(18));
        clearButton.setOnClickListener(new ClickHandler3(this, 4));
        clearButton.setFocusable(false);
        header.addView(
                clearButton,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenScale.dp(tv ? 38 : 36))
        );

        // Touch screens get an explicit close button; TV builds rely on other input to leave.
        if (!tv) {
            TextView closeButton = createTextView(18, 0xFFEEF2F6, true);
            closeButton.setText("\u2715");
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setBackground(createRoundedBackground(0xFF1F2329, screenScale.dp(18)));
            closeButton.setContentDescription("Fechar avisos");
            closeButton.setOnClickListener(new ClickAction(callbacks, 1));
            closeButton.setFocusable(false);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(screenScale.dp(36), screenScale.dp(36));
            closeParams.leftMargin = screenScale.dp(8);
            header.addView(closeButton, closeParams);
        }
        panel.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        gameSection = new LinearLayout(ctx);
        gameSection.setOrientation(LinearLayout.VERTICAL);
        gameSection.setPadding(screenScale.dp(4), 0, screenScale.dp(4), screenScale.dp(10));
        panel.addView(gameSection, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        hintView = createTextView(tv ? 13 : 12, 0xFF8F949C, false);
        hintView.setText(tv ? "OK abre \u00b7 segure OK para apagar um aviso" : "Toque para abrir \u00b7 segure para apagar um aviso");
        hintView.setSingleLine(true);
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        hintView.setPadding(screenScale.dp(4), 0, screenScale.dp(4), screenScale.dp(8));
        panel.addView(hintView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                hintHeight
        ));

        selectedBackground = MediaUtils2.makeRoundedBackground(ctx, screenScale.dp(12), 0xFF262930);
        // The list is never focusable and has a transparent selector; the highlight comes only
        // from the selection field through refreshSelection.
        noticeList = new ListView(ctx);
        noticeList.setDivider(null);
        noticeList.setSelector(new ColorDrawable(0));
        noticeList.setCacheColorHint(0x00000000);
        noticeList.setVerticalScrollBarEnabled(!tv);
        noticeList.setFocusable(false);
        noticeList.setItemsCanFocus(false);
        noticeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        noticeAdapter = new ItemListAdapter(this, 0);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnItemClickListener(new ItemClickDispatcher(this, 1));
        noticeList.setOnItemLongClickListener(new NoticeLongClickListener(this));
        // The height starts at 0 and is set by refreshLayout from the notice count.
        panel.addView(noticeList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        emptyView = createTextView(tv ? 16 : 15, 0xFFB4B8C0, false);
        emptyView.setText("Nada por aqui ainda.\nQuando um filme ou s\u00e9rie que voc\u00ea pediu com "
                + "LEMBRAR chegar \u00e0s suas listas, ele aparece aqui.");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLineSpacing(0f, 1.15f);
        emptyView.setPadding(screenScale.dp(12), screenScale.dp(18), screenScale.dp(12), screenScale.dp(22));
        panel.addView(emptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                panelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END
        );
        panelParams.topMargin = top;
        // The right margin is the side inset, but never more than the distance that would center
        // the panel, and never negative.
        panelParams.rightMargin = Math.max(
                0,
                Math.min(side, (screenScale.screenWidth - panelWidth) / 2)
        );
        addView(panel, panelParams);

        // The incoming set is copied into a new set, so marks added here do not touch the caller's
        // set. It must be assigned before reloadNotices, which writes to it.
        this.unseenKeys = unseenKeys != null ? new HashSet(unseenKeys) : new HashSet();
        reloadNotices(true);
        loadGames();
        // The start is the first game row (-10) if any game exists, else the first notice, else
        // the clear button (-1).
        selection = !games.isEmpty() ? -10 : (notices.isEmpty() ? -1 : 0);
        refreshLayout();

        // Light mode skips the fade-in and slide-down animation and shows the overlay at once.
        if (!lightMode) {
            setAlpha(0f);
            panel.setTranslationY(-screenScale.dp(10));
            animate().alpha(1f).setDuration(160).start();
            panel.animate()
                    .translationY(0f)
                    .setDuration(160)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        // The summary is built after loading, so it counts the current notices and the new keys,
        // e.g. "Avisos. 3 avisos, 1 novo".
        String summary = notices.isEmpty()
                ? "Avisos. Nenhum aviso."
                : "Avisos. " + notices.size() + (notices.size() == 1 ? " aviso" : " avisos")
                + (this.unseenKeys.isEmpty() ? "" : ", " + this.unseenKeys.size()
                + (this.unseenKeys.size() == 1 ? " novo" : " novos"));
        post(new DelayedMessage(8, this, summary));
    }

    public static GradientDrawable createRoundedBackground(int fillColor, int radius) {
        GradientDrawable drawable = Strings.createColorDrawable(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Shows either the list or the empty text, then sizes the list to fit below the games section
     * before rebinding rows.
     */
    public final void refreshLayout() {
        boolean empty = notices.isEmpty();
        noticeList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        hintView.setVisibility(empty ? View.GONE : View.VISIBLE);
        clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noticeList.getLayoutParams();
        // The games section is measured here at the exact content width because its real layout
        // has not happened yet, and its height is taken from the list budget.
        gameSection.measure(
                View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        // With maxListHeight 800 and a 200 px games section, the cap is 600; it never goes below
        // one row.
        int listCap = Math.max(rowHeight, maxListHeight - gameSection.getMeasuredHeight());
        int height = 0;
        if (!empty) {
            // Three notices at 152 px rows ask for 456 px, which fits under a 600 px cap; ten
            // would be clipped to 600 and scroll.
            height = Math.min(notices.size() * rowHeight, listCap);
        }
        // The params are reassigned only on a real change, avoiding a needless layout request on
        // every refresh.
        if (params.height != height) {
            params.height = height;
            noticeList.setLayoutParams(params);
        }
        noticeAdapter.notifyDataSetChanged();
        refreshSelection();
    }

    /**
     * Marks every notice as seen by the overlay. Notices not yet active become "new" here, then
     * all are set active under the cache lock.
     */
    public final void reloadNotices(boolean updateBadge) {
        NoticeCache activeCache = session.getAlerts();
        // Pruning already counts as a change, so it also triggers a save.
        boolean changed = activeCache.pruneExpired(System.currentTimeMillis());
        Iterator iterator = activeCache.copyItems().iterator();
        while (iterator.hasNext()) {
            CacheSlot notice = (CacheSlot) iterator.next();
            if (!notice.active) {
                unseenKeys.add(notice.key);
            }
        }
        // The flags are flipped on the live list under the cache lock; the earlier pass only read
        // a copy to collect keys.
        synchronized (activeCache) {
            Iterator it = activeCache.items.iterator();
            while (it.hasNext()) {
                CacheSlot notice = (CacheSlot) it.next();
                if (!notice.active) {
                    notice.active = true;
                    changed = true;
                }
            }
        }
        notices = activeCache.copyItems();
        // A badge update happens after any change; with nothing changed it happens only when the
        // caller asks for it.
        if (changed) {
            session.saveAlerts();
            ((MainMenuView) callbacks.target).updateBadge();
        } else if (updateBadge) {
            ((MainMenuView) callbacks.target).updateBadge();
        }
    }

    /** Hora do jogo; quando cai em outro dia, vem com "amanha" na frente. */
    public final String formatGameTime(PendingItem item, int offsetCode) {
        // The timestamp is in seconds, so it is scaled to milliseconds before formatting.
        long dateMillis = item.timestamp * 1000L;
        long nowMillis = session.nowMillis();
        String time = BrazilTime.formatTime(offsetCode, dateMillis);
        // Day numbers are compared in the same offset as the time text. Any day number that
        // differs from now's gets the "amanhã" prefix.
        if (BrazilTime.dayNumber(offsetCode, dateMillis) == BrazilTime.dayNumber(offsetCode, nowMillis)) {
            return time;
        }
        return Strings.concatStrings("amanh\u00e3 ", time);
    }

    /**
     * Two-step clear: the first call arms the confirmation, and a second call within 6000 ms
     * empties the cache.
     */
    public final void clearAllNotices() {
        if (notices.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A zero time means not armed. An arming older than 6000 ms is treated as a fresh first
        // press.
        if (clearRequestTime == 0 || now - clearRequestTime >= 6000) {
            clearRequestTime = now;
            // Arming the clear disarms any pending single delete, so only one confirmation is
            // shown at a time.
            pendingDeleteKey = null;
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 6000);
            refreshSelection();
            PlaylistUtils2.announceAccessibility(this, screenScale.isTv()
                    ? "Limpar tudo? OK de novo para confirmar"
                    : "Limpar tudo? Toque de novo para confirmar");
            return;
        }
        clearRequestTime = 0;
        removeCallbacks(hideRunnable);
        NoticeCache cache = session.getAlerts();
        boolean removed;
        // The live list is cleared under the cache lock; it only saves if something was actually
        // there.
        synchronized (cache) {
            removed = !cache.items.isEmpty();
            cache.items.clear();
        }
        if (removed) {
            session.saveAlerts();
            ((MainMenuView) callbacks.target).updateBadge();
        }
        notices = session.getAlerts().copyItems();
        // Once every notice is gone, no key can be new, and the selection moves to the clear
        // button.
        unseenKeys.clear();
        selection = -1;
        refreshLayout();
        PlaylistUtils2.announceAccessibility(this, "Todos os avisos foram apagados");
    }

    /**
     * Rebuilds the games section from the flagged reminders, showing at most three rows plus a
     * count of the rest.
     */
    public final void loadGames() {
        CatalogManager session = this.session;
        ArrayList flagged;
        // The flagged list is read under the session lock.
        synchronized (session) {
            flagged = session.getReminderCache().getFlagged();
        }
        // With 5 flagged, the first 3 become rows and the footer below reads "e mais 2 jogos
        // agendados".
        games = flagged.size() > 3 ? new ArrayList(flagged.subList(0, 3)) : flagged;
        gameSection.removeAllViews();
        gameRows.clear();
        boolean tv = screenScale.isTv();

        TextView heading = createTextView(tv ? 15 : 14, 0xFFB4B8C0, true);
        heading.setText("Jogos do Dia");
        gameSection.addView(heading, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // With no games, only the heading and the hint are added, and gameRows stays empty, so no
        // selection below -1 can map to a row.
        if (games.isEmpty()) {
            TextView hint = createTextView(tv ? 14 : 13, 0xFF8F949C, false);
            hint.setText("Nenhum jogo agendado. Em Jogos do Dia, aperte OK num jogo "
                    + "que ainda vai come\u00e7ar.");
            hint.setPadding(0, screenScale.dp(4), 0, 0);
            gameSection.addView(hint, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            return;
        }

        int offsetCode = session.currentOffsetCode();
        for (int i = 0; i < games.size(); i++) {
            PendingItem item = (PendingItem) games.get(i);
            TextView row = createTextView(tv ? 16 : 15, 0xFFEEF2F6, true);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setText("\ud83d\udd14 " + formatGameTime(item, offsetCode)
                    + " \u00b7 " + item.label
                    + (item.value.isEmpty() ? "" : " \u00b7 " + item.value));
            row.setPadding(screenScale.dp(10), screenScale.dp(8), screenScale.dp(10), screenScale.dp(8));
            // Each row listener gets its own index i, the same index used to encode selection as
            // -10 - i.
            row.setOnClickListener(new ItemClickListener2(this, i, 5));
            row.setFocusable(false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.topMargin = screenScale.dp(4);
            gameSection.addView(row, params);
            gameRows.add(row);
        }

        if (flagged.size() > games.size()) {
            TextView more = createTextView(tv ? 13 : 12, 0xFF8F949C, false);
            int hidden = flagged.size() - games.size();
            more.setText("e mais " + hidden + (hidden == 1 ? " jogo agendado" : " jogos agendados"));
            more.setPadding(screenScale.dp(10), screenScale.dp(4), 0, 0);
            gameSection.addView(more, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    /**
     * Dispatches on selection: values of -10 and below go to the game rows, -1 is the clear
     * button, and 0 or more are notices.
     */
    public final void activateSelected() {
        if (selection <= -10) {
            removeReminder();
            return;
        }
        if (selection == -1) {
            clearAllNotices();
            return;
        }
        // Other negative values such as -2..-9, and indexes past the end, do nothing.
        if (selection < 0 || selection >= notices.size()) {
            return;
        }
        CacheSlot notice = (CacheSlot) notices.get(selection);
        long now = SystemClock.uptimeMillis();
        // The second press must hit the same notice key within 6000 ms for the delete to go
        // through.
        if (notice.key.equals(pendingDeleteKey)
                && now - deleteRequestTime < 6000) {
            pendingDeleteKey = null;
            removeCallbacks(hideRunnable);
            NoticeCache mutableCache = session.getAlerts();
            boolean deleted;
            // The key is looked up again under the lock because the cache may have changed since
            // notices was copied.
            synchronized (mutableCache) {
                int index = mutableCache.indexOfKey(notice.key);
                deleted = index >= 0;
                if (deleted) {
                    mutableCache.items.remove(index);
                }
            }
            if (deleted) {
                session.saveAlerts();
                ((MainMenuView) callbacks.target).updateBadge();
            }
            notices = session.getAlerts().copyItems();
            // If the last of 4 notices is deleted at selection 3, the list now has 3, so selection
            // is clamped to 2. If it is empty, selection goes to the clear button.
            selection = notices.isEmpty() ? -1 : Math.min(selection, notices.size() - 1);
            refreshLayout();
            PlaylistUtils2.announceAccessibility(this, "Aviso apagado");
            return;
        }
        // While a delete is armed for another notice, OK runs the pending task at once instead of
        // opening anything.
        if (pendingDeleteKey != null) {
            hideRunnable.run();
            return;
        }
        // A plain press marks the notice read, closes the overlay and opens the matching catalog
        // entry.
        if (session.getAlerts().markRead(notice.key)) {
            session.saveAlerts();
        }
        MainMenuView screen = (MainMenuView) callbacks.target;
        screen.closeOverlay();
        InicioActivity activity = screen.navigator.activity;
        // The entry is matched by kind, title and id against the current catalog, since the
        // notice only stores that info.
        FilterState entry = CatalogLookup.find(
                activity.catalog.allTitles(),
                notice.item.item.enabled ? MediaType2.SERIE : MediaType2.FILME,
                notice.item.item.title,
                notice.item.item.position
        );
        // A title that has left the lists gets a message instead of an open.
        if (entry == null) {
            activity.showMessage("Este t\u00edtulo n\u00e3o est\u00e1 mais nas suas listas.", null);
            return;
        }
        activity.dismissOverlays();
        activity.showPage(entry, false);
    }

    /** OK num jogo pede confirmacao; o segundo OK tira o lembrete. */
    public final void removeReminder() {
        // This decodes the row index from selection: -10 gives 0 and -12 gives 2.
        int index = -10 - selection;
        if (index < 0 || index >= games.size()) {
            return;
        }
        PendingItem item = (PendingItem) games.get(index);
        long now = SystemClock.uptimeMillis();
        // Reminders are confirmed by their source string, not by position, so a rebuilt list
        // cannot confirm the wrong game.
        if (item.source.equals(pendingReminderKey) && now - pendingReminderTime < 6000) {
            pendingReminderKey = null;
            session.forgetEntry(item.source);
            loadGames();
            // After removal the selection stays on the same index, clamped to the shorter list, or
            // falls back to the first notice or to the clear button.
            selection = !games.isEmpty()
                    ? -10 - Math.min(index, games.size() - 1)
                    : (notices.isEmpty() ? -1 : 0);
            refreshSelection();
            PlaylistUtils2.announceAccessibility(this, "Lembrete tirado");
            return;
        }
        pendingReminderKey = item.source;
        pendingReminderTime = now;
        UiTask pendingTask = hideRunnable;
        removeCallbacks(pendingTask);
        postDelayed(pendingTask, 6000);
        refreshSelection();
        PlaylistUtils2.announceAccessibility(this, "Tirar o lembrete de " + item.label + "? "
                + (screenScale.isTv() ? "OK de novo para tirar" : "Toque de novo para tirar"));
    }

    /**
     * Arms deletion of the selected notice; activateSelected performs it on the next press within
     * 6000 ms.
     */
    public final void requestDelete() {
        if (selection < 0 || selection >= notices.size()) {
            return;
        }
        pendingDeleteKey = ((CacheSlot) notices.get(selection)).key;
        deleteRequestTime = SystemClock.uptimeMillis();
        // This disarms any pending clear-all so its confirm label is reset by refreshSelection.
        clearRequestTime = 0;
        UiTask pendingTask = hideRunnable;
        removeCallbacks(pendingTask);
        postDelayed(pendingTask, 6000);
        refreshSelection();
        PlaylistUtils2.announceAccessibility(this, "Apagar este aviso? "
                + (screenScale.isTv() ? "OK de novo para apagar" : "Toque de novo para apagar"));
    }

    /**
     * Repaints highlights and confirmation labels for the games, the clear button and the visible
     * notice rows, then keeps the selected notice scrolled into view.
     */
    public final void refreshSelection() {
        for (int i = 0; i < gameRows.size(); i++) {
            TextView row = (TextView) gameRows.get(i);
            // The row for game i is highlighted when selection equals -10 - i.
            boolean armed = focused && selection == -10 - i;
            boolean pending = i < games.size()
                    && ((PendingItem) games.get(i)).source.equals(pendingReminderKey);
            row.setBackground(armed ? selectedBackground : null);
            row.setTextColor(pending ? 0xFFF5C46A : 0xFFEEF2F6);
            if (pending) {
                row.setText("Tirar o lembrete? "
                        + (screenScale.isTv() ? "OK de novo" : "Toque de novo"));
            } else if (i < games.size() && row.getText().toString().startsWith("Tirar")) {
                int offsetCode = session.currentOffsetCode();
                for (int j = 0; j < gameRows.size() && j < games.size(); j++) {
                    PendingItem game = (PendingItem) games.get(j);
                    ((TextView) gameRows.get(j)).setText("\ud83d\udd14 "
                            + formatGameTime(game, offsetCode)
                            + " \u00b7 " + game.label
                            + (game.value.isEmpty() ? "" : " \u00b7 " + game.value));
                }
            }
        }
        // The game label is spoken only when no reminder confirmation is armed, so it does not
        // override the prompt just announced.
        if (focused && selection <= -10 && -10 - selection < games.size()
                && pendingReminderKey == null) {
            PlaylistUtils2.announceAccessibility(this, ((PendingItem) games.get(-10 - selection)).label);
        }
        // A nonzero clear time means the clear button is armed and shows the confirm text.
        boolean confirming = clearRequestTime != 0;
        clearButton.setText(confirming ? "Confirmar: limpar tudo" : "Limpar tudo");
        clearButton.setTextColor(confirming ? 0xFFF5C46A : 0xFFEEF2F6);
        Drawable background = (focused && selection == -1)
                ? clearDrawableFocused : clearDrawable;
        // The background is set only when it differs, avoiding a redraw on every refresh.
        if (clearButton.getBackground() != background) {
            clearButton.setBackground(background);
        }
        for (int i = 0; i < noticeList.getChildCount(); i++) {
            View row = noticeList.getChildAt(i);
            // Only created children exist, so child i maps to adapter position firstVisible + i.
            int position = noticeList.getFirstVisiblePosition() + i;
            if (row instanceof MediaItemView && position < notices.size()) {
                ((MediaItemView) row).bind(
                        (CacheSlot) notices.get(position),
                        focused && position == selection
                );
            }
        }

        if (focused && selection >= 0 && selection < notices.size()) {
            // This is the number of fully fitting rows: a 456 px list with 152 px rows holds 3,
            // and the result is never less than 1.
            int listCapacity = Math.max(1, noticeList.getLayoutParams().height / rowHeight);
            int firstVisible = noticeList.getFirstVisiblePosition();
            View firstRow = noticeList.getChildAt(0);
            // A first row scrolled partly above the top does not count as visible, so the next one
            // is treated as first.
            if (firstRow != null && firstRow.getTop() < 0 && noticeList.getChildCount() > 1) {
                firstVisible++;
            }
            int target = selection;
            // Above the view, the target row is scrolled to the top. Below it, the row is placed
            // one row height above the bottom: with a 456 px list and 152 px rows, row 3 gets top
            // 304.
            if (target < firstVisible) {
                noticeList.setSelection(target);
            } else if (target >= firstVisible + listCapacity) {
                noticeList.setSelectionFromTop(target, noticeList.getLayoutParams().height - rowHeight);
            }
            CacheSlot noticex = (CacheSlot) notices.get(selection);
            PlaylistUtils2.announceAccessibility(
                    this,
                    noticex.item.item.title + ", "
                            + NoticeCache.describeStatus(noticex, System.currentTimeMillis())
                            + (unseenKeys.contains(noticex.key) ? ", novo" : "")
            );
        } else if (focused && selection == -1 && clearButton.getVisibility() == View.VISIBLE
                && !confirming) {
            PlaylistUtils2.announceAccessibility(this, "Limpar tudo");
        }
    }

    /**
     * Builds a plain TextView; setTextSize with one argument uses sp units.
     */
    public final TextView createTextView(int sizeSp, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Any pending confirmation task is dropped so it cannot run after the view leaves the
        // window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

}
