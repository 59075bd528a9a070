/*
 * The matches screen ("Jogos do Dia"): tabs for today's and tomorrow's games and for the
 * standings, a header with the day's update status, and a scrolled grid of MatchCard views laid out
 * by LayoutMetrics. Pages are built off the main thread by GameListBuilder and applied by
 * GameReminderTask; only the cards near the viewport exist (updateVisibleRows). A card part opens
 * the game's channel, a team sheet or a reminder; the score toggle hides or shows the scores.
 * Tab 3 ("Seus times") shows the games of both days where a team the user follows plays.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class MatchesView extends FrameLayout {
    /** Day keys of tabs 0 and 1; tab 2 is the standings; tab 3 ("Seus times") both days' games of the followed teams. */
    public static final String[] dayKeys = {"hoje", "amanha"};
    public static final EpisodeRef emptySelection = new EpisodeRef(-1, -1, -1);

    public final InicioActivity activity;
    public final CatalogManager settings;
    public final DeviceManager repository;
    public final InicioActionHandler navigator;
    public final PlayerCallback playerCallback;
    public final ScreenLayout dimens;
    public final LayoutMetrics layoutSpec;
    public final TextPaints headerRow;
    public final CoverCache imageLoader;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final boolean reduceMotion;
    public boolean animationsEnabled;
    public final boolean liveOnly;
    /** The score toggle: false hides the scores on the cards. */
    public boolean scoreBadge;

    public int selectedTab;
    public int generation;
    public ArrayList dayList = new ArrayList();
    public ChannelNoticeOption currentDay;
    /** Tomorrow's games as tab 3 last built them. */
    public SearchFilter otherDay;
    public LayoutResult layoutModel;
    public GameRowItem[][] cellGrid = new GameRowItem[0][];
    public final HashMap<String, MatchCard> cellViews = new HashMap<>();
    public String pageMessage = "";
    /** Channel names of the page's games mapped to the channels of the user's lists. */
    public Map channelByName = new HashMap();
    public EpisodeRef selection = emptySelection;

    public final SwipeRowLayout gridContent;
    public final OverScroller scroller;
    public int scrollOffset;
    public boolean scrollAnimating;
    public boolean flinging;
    public boolean dragging;
    public boolean pendingRefresh;
    public VelocityTracker velocityTracker;
    public float downX;
    public float downY;
    public int touchSlop;
    public final int touchSlopPx;
    public final int minFlingPx;
    public final int maxFlingPx;
    public final PeriodicUpdateRunnable scrollRunnable = new PeriodicUpdateRunnable(this, 1);
    public final PeriodicUpdateRunnable minuteTask = new PeriodicUpdateRunnable(this, 0);
    public final PeriodicUpdateRunnable pulseTask = new PeriodicUpdateRunnable(this, 2);
    public final GamesViewTask imagePass = new GamesViewTask(this, 4);
    public boolean updateScheduled;

    public final LinearLayout tabRow;
    public final TextView headerText;
    public final TextView messageText;
    public View overlay;
    public MessageBanner overlayHost;
    public TeamDetailView teamSheet;
    public final PlayerEventListener teamSheetListener;
    public StandingsWidget detailPanel;

    /** The screen rebuilt after a layout change (ActivityActionTask), back on the saved tab, scroll and score toggle. */
    public MatchesView(InicioActivity activity, CatalogManager settings, boolean liveOnly, InicioActionHandler navigator, MatchesState state) {
        this(activity, settings, liveOnly, navigator, (PlayerCallback) null);
        scoreBadge = state.scoreBadge;
        selectTab(state.selectedTab, false);
        scrollOffset = state.scrollOffset;
        refresh(true);
    }

    public MatchesView(InicioActivity activity, CatalogManager settings, boolean liveOnly, InicioActionHandler navigator, PlayerCallback playerCallback) {
        super(activity);
        this.activity = activity;
        this.settings = settings;
        this.repository = DeviceManager.getInstance(activity);
        this.navigator = navigator;
        this.playerCallback = playerCallback;
        this.liveOnly = liveOnly;
        this.dimens = TvDisplayUtils.computeScreenLayout(activity);
        this.layoutSpec = new LayoutMetrics(dimens, getResources().getConfiguration().fontScale);
        this.headerRow = new TextPaints(layoutSpec);
        this.imageLoader = CoverCache.getInstance(activity);
        this.reduceMotion = !ValueAnimator.areAnimatorsEnabled();
        this.animationsEnabled = !reduceMotion;
        this.scoreBadge = activity.getSharedPreferences("jogos_dicas", 0).getBoolean("mostrar_placar", true);
        ViewConfiguration config = ViewConfiguration.get(activity);
        this.touchSlopPx = config.getScaledTouchSlop();
        this.minFlingPx = config.getScaledMinimumFlingVelocity();
        this.maxFlingPx = config.getScaledMaximumFlingVelocity();
        this.scroller = new OverScroller(activity);
        this.teamSheetListener = new PlayerEventListener(this);
        setBackgroundColor(-15855597);
        setFocusable(true);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(-1, -1));
        tabRow = new LinearLayout(activity);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        int side = layoutSpec.startOffset;
        tabRow.setPadding(side, dimens.dp(16), side, dimens.dp(6));
        String[] labels = {"Hoje", "Amanhã", "Tabelas", "Seus times", ""};
        for (int i = 0; i < labels.length; i++) {
            TextView tab = new TextView(activity);
            tab.setText(labels[i]);
            tab.setTextSize(layoutSpec.captionTextSize);
            tab.setPadding(dimens.dp(14), dimens.dp(6), dimens.dp(14), dimens.dp(6));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (index == 4) toggleScores(); else selectTab(index, false);
                }
            });
            tabRow.addView(tab);
        }
        column.addView(tabRow);
        headerText = new TextView(activity);
        headerText.setTextSize(layoutSpec.metaTextSize);
        headerText.setTextColor(-4933440);
        headerText.setPadding(side + dimens.dp(14), 0, side, dimens.dp(6));
        column.addView(headerText);
        FrameLayout body = new FrameLayout(activity);
        gridContent = new SwipeRowLayout(this, activity);
        body.addView(gridContent, new LayoutParams(-1, -1));
        messageText = new TextView(activity);
        messageText.setTextSize(layoutSpec.bodyTextSize);
        messageText.setTextColor(-4933440);
        messageText.setGravity(Gravity.CENTER);
        messageText.setVisibility(View.GONE);
        body.addView(messageText, new LayoutParams(-1, -1));
        column.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));

        // Who follows a team ("Seguir este time: os jogos dele aparecem primeiro") starts on its games.
        selectTab(settings.getFollowedTeams().isEmpty() ? 0 : 3, false);
        if (!activity.getSharedPreferences("jogos_dicas", 0).getBoolean("boas_vindas_dispensada", false)) {
            handler.postDelayed(new GamesViewTask(this, 2), 600L);
        }
    }

    /** Redraws a day when its games arrive (DeviceManager's day callbacks, ServiceTask 11). */
    public final TabClickListener dayListener = new TabClickListener(this, 1);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        repository.callbacks.add(dayListener);
        handler.post(minuteTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        repository.callbacks.remove(dayListener);
        handler.removeCallbacks(minuteTask);
        handler.removeCallbacks(imagePass);
        stopScroll();
    }

    public final String currentDayKey() {
        return selectedTab < dayKeys.length ? dayKeys[selectedTab] : dayKeys[0];
    }

    public final int viewportHeight() {
        int height = gridContent.getHeight();
        return height > 0 ? height : dimens.screenHeight - dimens.dp(90);
    }

    public final PlayerCallback currentCallback() {
        return playerCallback;
    }

    // ----- tabs, header, pages -----

    public final void selectTab(int tab, boolean fromKey) {
        selectedTab = tab;
        selection = emptySelection;
        if (tab == 2) {
            ensureDetail(0, null);
            detailPanel.setVisibility(View.VISIBLE);
            gridContent.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            updateHeader(repository.getSearchFilter(currentDayKey()));
        } else {
            if (detailPanel != null) detailPanel.setVisibility(View.GONE);
            gridContent.setVisibility(View.VISIBLE);
            scrollOffset = 0;
            refresh(false);
        }
        updateTabs();
        if (fromKey) requestFocus();
    }

    /** Builds the standings panel once, optionally opening one competition. */
    public final void ensureDetail(int mode, String key) {
        if (detailPanel != null) return;
        detailPanel = new StandingsWidget(getContext(), layoutSpec, repository, reduceMotion, new TeamSheetOpener(this), key, mode);
        LayoutParams params = new LayoutParams(-1, -1);
        params.topMargin = dimens.dp(90);
        addView(detailPanel, params);
    }

    public final void updateTabs() {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            boolean on = i == selectedTab;
            if (i == 4) tab.setText(scoreBadge ? "Placar: mostrar" : "Placar: esconder");
            tab.setTextColor(on ? -15855597 : -1117450);
            tab.setBackground(on ? LiveTvView.roundedBox(-1117450, dimens.dp(16)) : null);
        }
    }

    /** The score toggle: hides or shows the scores of every card and remembers the choice. */
    public final void toggleScores() {
        scoreBadge = !scoreBadge;
        getContext().getSharedPreferences("jogos_dicas", 0).edit().putBoolean("mostrar_placar", scoreBadge).apply();
        showMessage(scoreBadge ? "Placar à mostra." : "Placar escondido.");
        updateTabs();
        refresh(true);
    }

    public final void updateHeader(ChannelNoticeOption day) {
        currentDay = day;
        if (day == null) {
            headerText.setText("");
            return;
        }
        headerText.setText((String) PlaylistUtils2.buildUpdateStatus(day, repository.nowMillis(), -10800000).second);
    }

    /** Minute tick and day-key pushes: new data of the shown day rebuilds the page. */
    public final void refreshHeaders() {
        ChannelNoticeOption day = repository.getSearchFilter(currentDayKey());
        boolean changed = currentDay == null || day == null || currentDay.schedule != day.schedule;
        ChannelNoticeOption other = selectedTab == 3 ? repository.getSearchFilter(dayKeys[1]) : null;
        changed |= other != null && other.schedule != otherDay;
        updateHeader(day);
        if (changed && selectedTab != 2) refresh(true);
    }

    public final void refresh() {
        refresh(true);
    }

    /** Starts a page build for the shown day; keepScroll keeps the scroll position. */
    public final void refresh(boolean keepScroll) {
        if (selectedTab == 2) return;
        if (dragging || flinging) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        if (!keepScroll) scrollOffset = 0;
        int request = ++generation;
        ChannelNoticeOption day = repository.getSearchFilter(currentDayKey());
        updateHeader(day);
        if (day == null || day.schedule == null) {
            applyPage(new LiveSources(new ArrayList(), new GameRowItem[0][], layoutSpec.buildLayout(new int[0][], null),
                    new HashMap(), day != null && day.loading ? "Carregando os jogos…" : "Sem jogos para mostrar agora."));
            return;
        }
        HashSet allowed = new HashSet(Arrays.asList(CompetitionParser.COMPETITION_IDS));
        // Tab 3 is filter mode 3: today's and tomorrow's games where a followed team plays (CatalogManager.getFollowedTeams).
        ChannelNoticeOption other = selectedTab == 3 ? repository.getSearchFilter(dayKeys[1]) : null;
        otherDay = other == null ? null : other.schedule;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new GameListBuilder(this, request, settings.aoVivoList, new LinkedHashSet(),
                selectedTab, day.schedule, repository.nowMillis(), otherDay, selectedTab == 3 ? settings.getFollowedTeams() : new HashSet(), false, true, allowed,
                !dimens.isTv(), new HashMap(), new HashSet(), SystemClock.uptimeMillis()));
    }

    /** Runs on the builder's thread: one GameRowItem per game line, laid out in groups. */
    public final LiveSources buildRows(List<ScheduleTab> tabs, Map aliases, long now, boolean compact, HashMap extras, HashSet hidden) {
        ArrayList rows = new ArrayList();
        ArrayList<GameRowItem[]> grid = new ArrayList<>();
        ArrayList<int[]> heights = new ArrayList<>();
        ArrayList<Boolean> headers = new ArrayList<>();
        for (ScheduleTab tab : tabs) {
            ArrayList shown = new ArrayList();
            for (Object o : tab.channels) if (!hidden.contains(((Section) o).game.id)) shown.add(o);
            if (shown.isEmpty()) continue;
            GameRowItem[] items = new GameRowItem[shown.size()];
            int[] h = new int[shown.size()];
            for (int i = 0; i < items.length; i++) {
                Section section = (Section) shown.get(i);
                String[] teams = {section.game.homeCrest, section.game.awayCrest};
                items[i] = new GameRowItem(section, section.game.id, now, scoreBadge, layoutSpec, headerRow, teams, true, tab);
                h[i] = items[i].totalHeight;
            }
            tab.channels.clear();
            tab.channels.addAll(shown);
            rows.add(tab);
            grid.add(items);
            heights.add(h);
            headers.add(!tab.label.isEmpty());
        }
        boolean[] marks = new boolean[headers.size()];
        for (int i = 0; i < marks.length; i++) marks[i] = headers.get(i);
        LayoutResult layout = layoutSpec.buildLayout(heights.toArray(new int[0][]), marks);
        return new LiveSources(rows, grid.toArray(new GameRowItem[0][]), layout, aliases,
                rows.isEmpty() ? selectedTab == 3 ? "Nenhum jogo dos seus times hoje nem amanhã. Siga um time na página dele."
                        : "Nenhum jogo " + (selectedTab == 1 ? "amanhã" : "hoje") + " nos campeonatos do app." : "");
    }

    /** Shows a built page; called on the main thread by GameReminderTask. */
    public final void applyPage(LiveSources page) {
        dayList = (ArrayList) page.scores;
        cellGrid = (GameRowItem[][]) page.choiceKeys;
        layoutModel = (LayoutResult) page.shownAt;
        pageMessage = (String) page.cooldownUntil;
        channelByName = (Map) page.groupsById;
        messageText.setText(pageMessage);
        messageText.setVisibility(pageMessage.isEmpty() ? View.GONE : View.VISIBLE);
        gridContent.removeAllViews();
        cellViews.clear();
        scrollOffset = MediaUtils2.clamp(scrollOffset, LayoutMetrics.scrollOffset(layoutModel, viewportHeight()));
        restoreScroll(this);
    }

    // ----- scrolling and cards -----

    public static void restoreScroll(MatchesView view) {
        view.gridContent.scrollTo(0, view.scrollOffset);
        view.updateVisibleRows(view.scrollOffset, view.scrollOffset + view.viewportHeight());
    }

    /** Keeps a card for every cell overlapping the range (plus half a viewport), recycling the rest. */
    public final void updateVisibleRows(int top, int bottom) {
        LayoutResult layout = layoutModel;
        if (layout == null) return;
        int margin = viewportHeight() / 2;
        HashSet<String> keep = new HashSet<>();
        ArrayList<MatchCard> spare = new ArrayList<>();
        for (int group = 0; group < layout.positions.length && group < cellGrid.length; group++) {
            for (int index = 0; index < layout.positions[group].length && index < cellGrid[group].length; index++) {
                int y = layout.positions[group][index];
                int h = layout.spans[group][index];
                if (y + h < top - margin || y > bottom + margin) continue;
                keep.add(cellGrid[group][index].key);
            }
        }
        for (Iterator<Map.Entry<String, MatchCard>> it = cellViews.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, MatchCard> entry = it.next();
            if (!keep.contains(entry.getKey())) {
                spare.add(entry.getValue());
                it.remove();
            }
        }
        for (int group = 0; group < layout.positions.length && group < cellGrid.length; group++) {
            for (int index = 0; index < layout.positions[group].length && index < cellGrid[group].length; index++) {
                GameRowItem item = cellGrid[group][index];
                if (!keep.contains(item.key)) continue;
                MatchCard card = cellViews.get(item.key);
                boolean known = card != null;
                if (card == null) {
                    card = spare.isEmpty() ? new MatchCard(this, getContext()) : spare.remove(spare.size() - 1);
                    if (card.getParent() == null) gridContent.addView(card);
                    cellViews.put(item.key, card);
                }
                card.setTag(new int[]{layout.lefts[group][index], layout.positions[group][index], layout.widths[group][index], layout.spans[group][index]});
                card.bind(item, group, index, known && card.item == item);
                card.selectIndex(selection.slot == group && selection.index == index ? selection.group : -1);
            }
        }
        for (MatchCard card : spare) gridContent.removeView(card);
        gridContent.requestLayout();
        if (!updateScheduled && animationsEnabled) {
            updateScheduled = true;
            handler.postDelayed(pulseTask, 100L);
        }
        scheduleScroll(0L);
    }

    public final void scheduleScroll(long delay) {
        handler.removeCallbacks(imagePass);
        handler.postDelayed(imagePass, delay);
    }

    public final void stopScroll() {
        scroller.forceFinished(true);
        flinging = false;
    }

    /** After a drag or fling: a refresh that waited runs now, and crests load for the cards shown. */
    public final void flushPending() {
        if (pendingRefresh && !dragging && !flinging) refresh(true);
        scheduleScroll(0L);
    }

    /** Moves the key selection and scrolls the selected card into view. */
    public final void moveSelection(int groupStep, int indexStep) {
        if (cellGrid.length == 0) return;
        int group = Math.max(0, selection.slot);
        int index = selection.slot < 0 ? 0 : selection.index + indexStep;
        if (index < 0 && group > 0) { group--; index = cellGrid[group].length - 1; }
        else if (index >= cellGrid[group].length && group + 1 < cellGrid.length) { group++; index = 0; }
        group = Math.max(0, Math.min(cellGrid.length - 1, group + groupStep));
        index = Math.max(0, Math.min(cellGrid[group].length - 1, index));
        selection = new EpisodeRef(0, group, index);
        scrollOffset = layoutSpec.itemBounds(layoutModel, scrollOffset, group, index, viewportHeight(), 0);
        restoreScroll(this);
    }

    /** LEFT and RIGHT: the selected card's next part in the order the card draws them, past its last part the next card. */
    public final void movePart(int step) {
        int[] parts = selection.slot < 0 || selection.slot >= cellGrid.length || selection.index >= cellGrid[selection.slot].length
                ? new int[0] : cardParts(cellGrid[selection.slot][selection.index]);
        int at = 0;
        while (at < parts.length && parts[at] != selection.group) at++;
        if (at < parts.length && at + step >= 0 && at + step < parts.length) {
            selection = new EpisodeRef(parts[at + step], selection.slot, selection.index);
            restoreScroll(this);
        } else {
            moveSelection(0, step);
        }
    }

    /** A card's parts as MatchCard draws and hit-tests them: its team rows (-2, -3), then its channel badges (0 when it has none); a compact card is one. */
    public static int[] cardParts(GameRowItem row) {
        Section game = row.game;
        if (PlaylistUtils2.hasFinishedGames(game) || PlaylistUtils2.hasReminder(game)) return new int[]{0};
        int teams = PlaylistUtils2.hasTeamAlias(game) ? 2 : 0;
        int[] parts = new int[teams + Math.max(1, Math.min(game.collections.size(), row.positions.length))];
        for (int i = 0; i < parts.length; i++) parts[i] = i < teams ? -2 - i : i - teams;
        return parts;
    }

    // ----- actions -----

    /** Acts on a selected card part: a team row opens its sheet, a channel badge opens the channel. */
    public final void activate(EpisodeRef chosen) {
        if (chosen == null || chosen.slot < 0 || chosen.slot >= dayList.size()) return;
        ScheduleTab tab = (ScheduleTab) dayList.get(chosen.slot);
        if (chosen.index < 0 || chosen.index >= tab.channels.size()) return;
        Section section = (Section) tab.channels.get(chosen.index);
        Game game = section.game;
        restoreScroll(this);
        String match = game.homeName + " x " + game.awayName;
        if (chosen.group == -2 || chosen.group == -3) {
            String team = chosen.group == -2 ? game.homeTeam : game.awayTeam;
            // The team's page in the game's competition, compact (its table in short, with a button to the
            // whole table); MatchCallbacks takes its route buttons (focusChannel) and that button (openGameTable).
            showTeamSheet(new TeamDetailView(getContext(), settings, teamSheetListener, repository, section.key, team,
                    chosen.group == -2 ? game.homeCrest : game.awayCrest, section, game, true, scoreBadge, new MatchCallbacks(this, section, team), team));
            return;
        }
        if (chosen.group >= 0 && chosen.group < section.collections.size()) {
            MediaCollection channels = (MediaCollection) section.collections.get(chosen.group);
            if (repository.nowMillis() < game.startsAt) {
                // A game still to start asks first: the reminder (option 0) or its channel now (option 1).
                OptionsDialogView dialog = new OptionsDialogView(getContext(), dimens, new DeviceKeyStore(match, channels.title,
                        Arrays.asList("Lembrar na hora do jogo", "Assistir agora"), false), dimens.isTv(), new LiveSources(this, section, channels, match, game));
                dismissOverlay();
                overlay = dialog;
                addView(dialog, new LayoutParams(-1, -1));
            } else {
                openMatch(section, channels);
            }
        } else if (repository.nowMillis() < game.startsAt) {
            // A game without channels that has not started offers the reminder.
            new LiveSources(this, section, new MediaCollection("", new ArrayList(), false, true, ""), match, game).onProgress(0);
        } else {
            showMessage("Este jogo não passa em nenhum canal das suas listas.");
        }
    }

    public final void openMatch(Section section, MediaCollection channels) {
        AppUtil.logInfo("jogos: canal do jogo " + section.game.id);
        openChannelList(channels);
    }

    /** Opens the channel of a game: the first channel of the collection that the lists still hold. */
    public final void openChannelList(MediaCollection collection) {
        for (Object name : collection.items) {
            if (settings.findChannel((String) name) != null) {
                // The games screen closes under the channel; back from the live screen reopens it (PlayerClickListener2).
                PlayerCallback back = playerCallback;
                activity.removeOverlayPanel();
                activity.showSearch((String) name, true, true);
                activity.dirty = true;
                activity.catalogAdapter = back;
                return;
            }
        }
        showMessage(collection.items.size() > 1 ? "Estes canais saíram das suas listas." : "Este canal saiu das suas listas.");
    }

    /** A tap on an entry of the screen's tab list picks that tab. */
    public final void selectTeam(int position, boolean fromTouch) {
        selectTab(position, !fromTouch);
    }

    public final void showTeamSheet(TeamDetailView sheet) {
        hideTeamSheet(this);
        teamSheet = sheet;
        addView(sheet, new LayoutParams(-1, -1));
    }

    public static void hideTeamSheet(MatchesView view) {
        if (view.teamSheet == null) return;
        view.removeView(view.teamSheet);
        view.teamSheet = null;
    }

    public final void dismissOverlay() {
        if (overlay == null) return;
        removeView(overlay);
        overlay = null;
    }

    public final void showMessage(String text) {
        overlayHost = MessageBanner.show(this, dimens, text);
    }

    /** What a rebuilt screen needs to come back the same: tab, scroll and score toggle. */
    public final MatchesState saveState() {
        MatchesState state = new MatchesState();
        state.selectedTab = selectedTab;
        state.scrollOffset = scrollOffset;
        state.scoreBadge = scoreBadge;
        return state;
    }

    public final boolean onKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
        int code = event.getKeyCode();
        if (teamSheet != null) {
            if (code == KeyEvent.KEYCODE_BACK) { hideTeamSheet(this); return true; }
            return teamSheet.handleKey(event);
        }
        if (overlay != null) {
            if (code == KeyEvent.KEYCODE_BACK) { dismissOverlay(); return true; }
            if (overlay instanceof OptionsDialogView) { ((OptionsDialogView) overlay).handleKey(event); return true; }
            return overlay.dispatchKeyEvent(event);
        }
        // On the standings the panel takes the keys; left and right change the tab while the tabs hold the cursor.
        if (selectedTab == 2 && detailPanel != null && code != KeyEvent.KEYCODE_BACK
                && !(!detailPanel.autoSelect && (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT))) {
            return detailPanel.dispatchKeyEvent(event);
        }
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the games screen to the hub (the activity hands this view every key).
                activity.removeOverlayPanel();
                activity.showUpdatePanel();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (selection == emptySelection || selection.slot < 0) selectTab(Math.max(0, selectedTab - 1), true);
                else movePart(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selection == emptySelection || selection.slot < 0) selectTab(Math.min(3, selectedTab + 1), true);
                else movePart(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (selection.slot <= 0 && selection.index < layoutSpec.columnCount) { selection = emptySelection; restoreScroll(this); }
                else moveSelection(0, -layoutSpec.columnCount);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(0, selection.slot < 0 ? 0 : layoutSpec.columnCount);
                return true;
            case KeyEvent.KEYCODE_MENU:
                toggleScores();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (selection == emptySelection) toggleScores();
                else activate(new EpisodeRef(selection.group == -1 ? 0 : selection.group, selection.slot, selection.index));
                return true;
            default:
                return false;
        }
    }
}
