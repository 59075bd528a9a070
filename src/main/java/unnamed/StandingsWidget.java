/*
 * Builds a screen that lists competitions in a rail (a vertical sidebar or a horizontal strip) and
 * shows the chosen competition's standings in a card with a title, season subtitle, status line
 * and an overlay message. The constructor lays out all views, then calls reloadTable and
 * updateHeader. reloadTable groups the competition list by today's games and by level, picks a
 * fallback key and rebuilds the rail only when its content changes. updateHeader loads the chosen
 * table, fills the header texts and binds the table with the teams playing today and the focused
 * teams. Selection state (selectedKey, selectedIndex, focusCell) is shared by these methods and
 * updateSelection, and delayed work runs through the main-thread handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class StandingsWidget extends FrameLayout {
	public final ScreenLayout dimens;
	public final LayoutMetrics2 settings;
	public final DeviceManager dataSource;
	public final CoverCache theme;
	public final boolean instantScroll;
	/**
	 * Bound to the main looper, so every posted runnable runs on the UI thread where these views
	 * may be touched.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());

	public final ScheduleView tableView;
	public final TextView titleView;
	public final TextView subtitleView;
	public final TextView statusView;
	public final TextView messageView;
	public final ScrollView verticalScroll;
	public final HorizontalScrollView horizontalScroll;
	public final LinearLayout verticalContainer;
	public final LinearLayout horizontalContainer;
	/**
	 * Parallel to the active choices list: entry i is the header or row view built for
	 * choices.get(i). updateSelection and the click actions depend on the indices matching.
	 */
	public final ArrayList rowViews = new ArrayList();
	public final TeamSheetOpener bridge;
	public TeamSheetOpener teamOpener;

	/**
	 * Holds section headers (empty key) and competition entries. A key can appear twice: once
	 * under the live/today section and again under its level section.
	 */
	public ArrayList rows = new ArrayList();
	/**
	 * Same entries as rows, without headers and keeping only the first copy of each key. It is the
	 * choices list when the rail is horizontal.
	 */
	public ArrayList uniqueRows = new ArrayList();
	public String selectedKey = "";
	/**
	 * Joined key:label:badge| text of the current choices. reloadTable uses it to skip rebuilding
	 * rail views when nothing visible changed.
	 */
	public String rowsSignature = "";
	/**
	 * Index into rows when the sidebar is shown, otherwise into uniqueRows. It stays -1 until it
	 * is first resolved.
	 */
	public int selectedIndex = -1;
	/**
	 * Compared by reference with the data source's current objects to decide whether the rows must
	 * be regrouped.
	 */
	public LazyValue cachedFixtures;
	public SearchFilter cachedRound;
	public boolean autoSelect;
	/**
	 * One-shot request, consumed in updateHeader the first time standings for this key are
	 * available while autoSelect is on.
	 */
	public String pendingSelection = "";
	public int[] pendingFocus;
	public String pendingTeam = "";
	public ContentItem lastStandings;
	public SearchFilter lastRound;
	public Set highlightedTeams = Collections.EMPTY_SET;
	/**
	 * Millisecond time divided by 60000. A change forces the today highlights to be recomputed at
	 * least once per minute, because a game's status depends on the clock.
	 */
	public long lastTableMinute = -1L;
	public long lastMinute = -1L;
	public String lastKey = "";
	public String focusTeamOne = "";
	public String focusTeamTwo = "";
	/**
	 * True when not in TV mode. It picks the "tap" or "press OK" retry text and turns off the
	 * focus highlight in updateSelection.
	 */
	public boolean canRetry;
	/**
	 * Two-int table position passed to tableView.itemAt and shiftPosition. Null means no table
	 * cell has focus.
	 */
	public int[] focusCell;

	public final int touchSlop;
	public final int minFlingVelocity;
	public final int maxFlingVelocity;

	public final LayoutHolder refreshListener = new LayoutHolder(this, 2);
	public final StandingsTask refreshRunnable = new StandingsTask(this, 1);
	public final StandingsTask delayedScrollRunnable = new StandingsTask(this, 2);

	public StandingsWidget(Context context, LayoutMetrics metrics, DeviceManager dataSource,
			boolean instantScroll, TeamSheetOpener bridge, String autoKey, int autoMode) {
		super(context);
		dimens = TvDisplayUtils.computeScreenLayout(context);
		settings = new LayoutMetrics2(metrics);
		this.dataSource = dataSource;
		theme = CoverCache.getInstance(context);
		this.instantScroll = instantScroll;
		this.bridge = bridge;
		// A null key becomes "" so the later isEmpty checks cover both. Any non-zero mode turns on
		// autoSelect, and mode 2 also queues the key as pendingSelection.
		selectedKey = autoKey == null ? "" : autoKey;
		this.autoSelect = autoMode != 0;
		pendingSelection = autoMode == 2 && autoKey != null ? autoKey : "";
		// Lets children draw outside this layout's bounds.
		setClipChildren(false);
		canRetry = !settings.isWide;

		int railHeight = settings.headerHeight;
		int edge = settings.startOffset;
		int gap = settings.cardGap;

		if (settings.showSidebar) {
			ScrollView scroll = new ScrollView(context);
			verticalScroll = scroll;
			scroll.setVerticalScrollBarEnabled(false);
			scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
			scroll.setClipToPadding(false);
			int pad = settings.tinyPadding;
			scroll.setPadding(0, pad, 0, gap);
			LinearLayout column = new LinearLayout(context);
			verticalContainer = column;
			column.setOrientation(LinearLayout.VERTICAL);
			scroll.addView(column, new FrameLayout.LayoutParams(-1, -2));
			// The column is pad wider on each side and shifted left by pad, so the row content
			// still starts at edge. For example, with edge 48 and pad 8 the leftMargin is 40 and
			// the column padding brings the rows back to 48.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pad * 2 + settings.sidebarWidth, -1);
			lp.leftMargin = edge - pad;
			column.setPadding(pad, 0, pad, 0);
			addView(scroll, lp);
			horizontalScroll = null;
			horizontalContainer = null;
		} else {
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			horizontalScroll = scroll;
			scroll.setHorizontalScrollBarEnabled(false);
			scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
			scroll.setClipToPadding(false);
			scroll.setPadding(edge, 0, edge, 0);
			LinearLayout row = new LinearLayout(context);
			horizontalContainer = row;
			row.setGravity(Gravity.CENTER_VERTICAL);
			scroll.addView(row, new FrameLayout.LayoutParams(-2, -1));
			// The strip spans the full width at the rail height. The card below gets topMargin
			// railHeight so it sits underneath.
			addView(scroll, new FrameLayout.LayoutParams(-1, railHeight));
			verticalScroll = null;
			verticalContainer = null;
		}

		FrameLayout card = new FrameLayout(context);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(settings.smallPadding);
		background.setColor(-15263201);
		card.setBackground(background);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(context);
		// With availableWidth the title and status share one line, the status filling the rest and
		// aligned to the end. Otherwise they are stacked.
		header.setOrientation(settings.useCompactRows ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		header.setGravity(settings.useCompactRows ? Gravity.CENTER_VERTICAL : Gravity.START);
		int inner = settings.innerPadding;
		header.setPadding(inner, settings.useCompactRows ? 0 : inner, inner, 0);
		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setGravity(Gravity.BOTTOM);
		titleView = createTextView(settings.posterTextSize, -1117450, true);
		titleView.setSingleLine(true);
		TvDisplayUtils.enableMarquee(titleView);
		titleView.setIncludeFontPadding(false);
		subtitleView = createTextView(settings.bodyTextSize, -4933440, false);
		subtitleView.setSingleLine(true);
		subtitleView.setIncludeFontPadding(false);
		// Leaves room beside the title for the subtitle and status. For example, with
		// contentAvailable 1000, inner 24 and a 260dp reserve at density 1, the width is
		// 1000-48-260 = 692, never below 120dp.
		int titleMax = Math.max(dimens.dp(120),
				settings.gridAvailable - inner * 2 - dimens.dp(settings.useCompactRows ? 260 : 130));
		titleView.setMaxWidth(titleMax);
		titleRow.addView(titleView, new LinearLayout.LayoutParams(-2, -2));
		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -2);
		subtitleParams.leftMargin = dimens.dp(12);
		titleRow.addView(subtitleView, subtitleParams);
		statusView = createTextView(settings.bodyTextSize, -4933440, false);
		TvDisplayUtils.enableMarquee(statusView);
		statusView.setIncludeFontPadding(false);
		if (settings.useCompactRows) {
			header.addView(titleRow, new LinearLayout.LayoutParams(-2, -2));
			LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(0, -2, 1f);
			statusParams.leftMargin = dimens.dp(16);
			statusView.setGravity(Gravity.END);
			header.addView(statusView, statusParams);
		} else {
			header.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
			LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
			statusParams.topMargin = dimens.dp(4);
			header.addView(statusView, statusParams);
		}
		content.addView(header, new LinearLayout.LayoutParams(-1, settings.itemHeight));
		tableView = new ScheduleView(this, context);
		// Zero height with weight 1 makes the table fill whatever the fixed-height header leaves.
		content.addView(tableView, new LinearLayout.LayoutParams(-1, 0, 1f));
		card.addView(content, new FrameLayout.LayoutParams(-1, -1));
		messageView = createTextView(settings.heroTextSize, -4933440, false);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(inner, 0, inner, 0);
		messageView.setVisibility(GONE);
		messageView.setOnClickListener(new ClickHandler3(this, 11));
		messageView.setFocusable(false);
		FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(-1, -1);
		// Offset by the header height, so the overlay message covers only the table area and the
		// title stays visible.
		messageParams.topMargin = settings.itemHeight;
		card.addView(messageView, messageParams);
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(settings.gridAvailable, -1);
		cardParams.leftMargin = settings.gridStart;
		cardParams.topMargin = railHeight;
		cardParams.bottomMargin = gap;
		addView(card, cardParams);

		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		// reloadTable runs first because it may fill an empty selectedKey with a fallback, and
		// updateHeader reads that key.
		reloadTable();
		updateHeader();
	}

	/**
	 * Removing the queued task before posting keeps at most one pending. Repeated calls push the
	 * scroll later instead of stacking it.
	 */
	public static void postDelayedScroll(StandingsWidget widget, long delay) {
		Handler handler = widget.handler;
		StandingsTask task = widget.delayedScrollRunnable;
		handler.removeCallbacks(task);
		handler.postDelayed(task, delay);
	}

	/**
	 * Null or empty keys are ignored. The index is only recomputed when the current one does not
	 * already point at this key, so in the sidebar the copy of a duplicated key that is already
	 * selected stays selected. An unknown key falls back to index 0.
	 */
	public final void selectKey(String key, boolean deferFetch) {
		if (key == null || key.isEmpty()) return;
		boolean changed = !key.equals(selectedKey);
		selectedKey = key;
		List choices = settings.showSidebar ? rows : uniqueRows;
		if (selectedIndex < 0 || selectedIndex >= choices.size()
				|| !key.equals(((TeamSlot) choices.get(selectedIndex)).key)) {
			selectedIndex = Math.max(0, TeamNameUtils.indexOfTeamName(key, choices));
		}
		if (changed) {
			// A new key resets the table. The focused team names are kept only when returning to
			// lastKey.
			tableView.reset();
			if (!key.equals(lastKey)) {
				focusTeamTwo = "";
				focusTeamOne = "";
			}
		}
		updateHeader();
		// With deferFetch the refresh waits 350 ms, and the next selectKey call cancels it first,
		// so quickly moving through the rail does not fetch every competition passed.
		handler.removeCallbacks(refreshRunnable);
		if (deferFetch) handler.postDelayed(refreshRunnable, 350L);
		else scheduleRefresh(false);
		updateSelection(true);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		dataSource.addListener(refreshListener);
		subscribeToData();
		post(new StandingsTask(this, 0));
	}

	/**
	 * Does nothing while detached. Otherwise it requests the competition list, schedules the table
	 * refresh and redraws both rail and header.
	 */
	public final void subscribeToData() {
		if (!isAttachedToWindow()) return;
		dataSource.addListener(refreshListener);
		dataSource.getCachedOrFetch("lista", false);
		scheduleRefresh(false);
		reloadTable();
		updateHeader();
	}

	@Override
	public final void onDetachedFromWindow() {
		// Both runnables are cancelled so no handler callback touches the views after detach.
		dataSource.listeners.remove(refreshListener);
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(delayedScrollRunnable);
		tableView.stopScrolling();
		super.onDetachedFromWindow();
	}

	/**
	 * Speaks a Portuguese description of the focused cell. For example: "3º, Name, 1 ponto, 2
	 * jogos, saldo de gols 0". The absolute value makes -1 point singular as well, and ", joga
	 * hoje" is added when tableView.favoriteKeys holds the team's key.
	 */
	public final void announceMatch() {
		int[] sel = focusCell;
		Match standing = tableView.itemAt(sel);
		if (standing == null) return;
		boolean playsToday = tableView.favoriteKeys.contains(standing.id);
		StringBuilder text = new StringBuilder();
		text.append(standing.position).append("º, ")
			.append(standing.name).append(", ")
			.append(standing.points).append(Math.abs(standing.points) == 1 ? " ponto, " : " pontos, ")
			.append(standing.played).append(standing.played == 1 ? " jogo" : " jogos")
			.append(", saldo de gols ").append(standing.goalDiff);
		if (!standing.zone.isEmpty()) text.append(", ").append(standing.zone);
		if (playsToday) text.append(", joga hoje");
		PlaylistUtils2.announceAccessibility(this, text.toString());
	}

	public final void reloadTable() {
		LoadRequest standingsRequest = dataSource.requestTable("lista");
		ChannelNoticeOption roundRequest = dataSource.getSearchFilter("hoje");
		long now = dataSource.nowMillis();
		LazyValue standingsSource = standingsRequest.source;
		SearchFilter round = roundRequest.schedule;
		// Regroups when either source object changed identity, when no rows exist yet, or when the
		// minute changed.
		boolean fresh = standingsSource != cachedFixtures || round != cachedRound || rows.isEmpty()
				|| now / 60000L != lastMinute;
		if (fresh) {
			cachedFixtures = standingsSource;
			cachedRound = round;
			lastMinute = now / 60000L;
			ArrayList keys = TeamNameUtils.listNamesForFilter(standingsSource);
			HashMap priority = new HashMap();
			// For each of today's games whose competition maps to an id and whose statusAt is not
			// 2, records 2 for LIVE or HT and 1 otherwise. A competition keeps its highest value,
			// so one game at HT outranks any other game that day.
			if (round != null) {
				Iterator remaining = round.options.iterator();
				while (remaining.hasNext()) {
					Game game = (Game) remaining.next();
					String key = CompetitionParser.idForAlias(game.competition);
					if (!key.isEmpty() && GameRepository.statusAt(game, now) != 2) {
						int value = "LIVE".equals(game.status) || "HT".equals(game.status) ? 2 : 1;
						Integer old = (Integer) priority.get(key);
						if (old == null || old.intValue() < value) {
							priority.put(key, Integer.valueOf(value));
						}
					}
				}
			}
			// Builds the top section: first competitions with a live game, then those with a game
			// today, each in list order. There is a single SECTION_LABELS[0] header before the
			// first entry, and each entry's badge is its priority.
			ArrayList grouped = new ArrayList();
			int[] priorities = new int[]{2, 1};
			for (int index = 0; index < priorities.length; index++) {
				int wanted = priorities[index];
				Iterator remaining = keys.iterator();
				while (remaining.hasNext()) {
					String key = (String) remaining.next();
					Integer value = (Integer) priority.get(key);
					if (value != null && value.intValue() == wanted) {
						if (grouped.isEmpty()) {
							grouped.add(new TeamSlot(0, "", CompetitionParser.SECTION_LABELS[0], 0));
						}
						grouped.add(new TeamSlot(0, key, CompetitionParser.nameForId(key), wanted));
					}
				}
			}
			// Then one section per level 1 to 4 from COMPETITION_LEVELS, each with its own header.
			// Competitions from the top section appear again here with badge 0, and ids with no
			// known level (-1) or a level outside 1-4 never appear.
			for (int level = 1; level <= 4; level++) {
				boolean added = false;
				Iterator remaining = keys.iterator();
				while (remaining.hasNext()) {
					String key = (String) remaining.next();
					int index = CompetitionParser.indexOfCompetitionId(key);
					int value = index < 0 ? -1 : CompetitionParser.COMPETITION_LEVELS[index];
					if (value == level) {
						if (!added) {
							grouped.add(new TeamSlot(level, "",
								CompetitionParser.SECTION_LABELS[level], 0));
							added = true;
						}
						grouped.add(new TeamSlot(level, key,
							CompetitionParser.nameForId(key), 0));
					}
				}
			}
			rows = grouped;
			ArrayList visible = new ArrayList();
			HashSet seen = new HashSet();
			// Because the top section comes first, the copy kept for a duplicated key is the one
			// carrying the live/today badge.
			Iterator remaining = grouped.iterator();
			while (remaining.hasNext()) {
				TeamSlot slot = (TeamSlot) remaining.next();
				if (!slot.key.isEmpty() && seen.add(slot.key)) visible.add(slot);
			}
			uniqueRows = visible;
		}
		if (selectedKey.isEmpty() || TeamNameUtils.indexOfTeamName(selectedKey, rows) < 0) {
			String oldKey = selectedKey;
			// Prefer the first live/today entry, then "bra.1", then the first competition listed.
			String fallback = null;
			if (rows != null && !rows.isEmpty()) {
				// The first pass applies only when the rows start with the top section, so it
				// returns the first live or today competition.
				if (((TeamSlot) rows.get(0)).section == 0) {
					for (int index = 0; index < rows.size(); index++) {
						TeamSlot slot = (TeamSlot) rows.get(index);
						if (!slot.key.isEmpty()) {
							fallback = slot.key;
							break;
						}
					}
				}
				if (fallback == null) {
					for (int index = 0; index < rows.size(); index++) {
						TeamSlot slot = (TeamSlot) rows.get(index);
						if ("bra.1".equals(slot.key)) {
							fallback = slot.key;
							break;
						}
					}
				}
				if (fallback == null) {
					for (int index = 0; index < rows.size(); index++) {
						TeamSlot slot = (TeamSlot) rows.get(index);
						if (!slot.key.isEmpty()) {
							fallback = slot.key;
							break;
						}
					}
				}
			}
			// No competitions leaves the key empty, which makes updateHeader show the load-failure
			// message.
			if (fallback == null) fallback = "";
			selectedKey = fallback;
			// The focused cell and the table are reset only when the key actually changed.
			if (!selectedKey.equals(oldKey)) {
				focusCell = null;
				tableView.reset();
			}
		}
		ArrayList choices = settings.showSidebar ? rows : uniqueRows;
		StringBuilder signature = new StringBuilder();
		Iterator remaining = choices.iterator();
		while (remaining.hasNext()) {
			TeamSlot slot = (TeamSlot) remaining.next();
			signature.append(slot.key).append(':').append(slot.label)
				.append(':').append(slot.badge).append('|');
		}
		if (!signature.toString().equals(rowsSignature)) {
			rowsSignature = signature.toString();
			// The whole rail is rebuilt, and rowViews is refilled in the same order as choices.
			ViewGroup parent = settings.showSidebar ? verticalContainer : horizontalContainer;
			parent.removeAllViews();
			rowViews.clear();
			for (int index = 0; index < choices.size(); index++) {
				TeamSlot slot = (TeamSlot) choices.get(index);
				// Header entries become full-width labels of height cardHeight, led by a bullet
				// 3dp wide and 1.05 times the text size tall.
				if (slot.key.isEmpty()) {
					TextView header = createTextView(settings.subtitleTextSize, -670614, true);
					GradientDrawable bullet = Strings.createColorDrawable(-670614);
					bullet.setCornerRadius(dimens.dp(2));
					int size = Math.round(header.getTextSize() * 1.05f);
					bullet.setSize(dimens.dp(3), size);
					// setCompoundDrawables draws with the bounds already on the drawable, so they
					// are set here.
					bullet.setBounds(0, 0, dimens.dp(3), size);
					header.setCompoundDrawables(bullet, null, null, null);
					header.setCompoundDrawablePadding(dimens.dp(8));
					header.setText(slot.label.toUpperCase(Locale.ROOT));
					header.setLetterSpacing(0.06f);
					header.setSingleLine(true);
					header.setEllipsize(TextUtils.TruncateAt.END);
					header.setGravity(Gravity.BOTTOM);
					header.setPadding(dimens.dp(10), 0, dimens.dp(10), dimens.dp(4));
					parent.addView(header, new LinearLayout.LayoutParams(-1, settings.cardHeight));
					rowViews.add(header);
					continue;
				}
				LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				int horizontal = settings.showSidebar ? dimens.dp(12) : settings.gridGap;
				int rightPadding = settings.showSidebar ? dimens.dp(10) : settings.gridGap;
				row.setPadding(horizontal, 0, rightPadding, 0);
				TextView text = createTextView(settings.showSidebar ? settings.titleTextSize : settings.tagTextSize,
					-3881011, false);
				text.setSingleLine(true);
				text.setEllipsize(TextUtils.TruncateAt.END);
				String label = slot.label;
				// The strip shows short names instead of full labels, or nothing when the id is
				// not found.
				if (!settings.showSidebar) {
					int competitionIndex = CompetitionParser.indexOfCompetitionId(slot.key);
					label = competitionIndex < 0 ? "" : CompetitionParser.COMPETITION_SHORT_NAMES[competitionIndex];
				}
				text.setText(label);
				LinearLayout.LayoutParams textParams = settings.showSidebar
					? new LinearLayout.LayoutParams(0, -2, 1f)
					: new LinearLayout.LayoutParams(-2, -2);
				row.addView(text, textParams);
				if (slot.badge != 0) {
					// The badge is 3 smaller than the row text with a floor of 10. For example,
					// tag size 12 gives 9, raised to 10.
					TextView badge = createTextView(Math.max(10,
						(settings.showSidebar ? settings.titleTextSize : settings.tagTextSize) - 3),
						slot.badge == 2 ? -1117450 : -11743094,
						true);
					badge.setSingleLine(true);
					badge.setText(slot.badge == 2 ? "AO VIVO" : "hoje");
					// Only the live badge ("AO VIVO") gets a rounded pill background; "hoje" is
					// plain text.
					if (slot.badge == 2) {
						GradientDrawable background = new GradientDrawable();
						background.setCornerRadius(dimens.dp(10));
						background.setColor(1207911478);
						badge.setBackground(background);
						badge.setPadding(dimens.dp(7), dimens.dp(1), dimens.dp(7), dimens.dp(1));
					}
					LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
					badgeParams.leftMargin = dimens.dp(8);
					row.addView(badge, badgeParams);
				}
				LinearLayout.LayoutParams params = settings.showSidebar
					? new LinearLayout.LayoutParams(-1, settings.cardWidth)
					: new LinearLayout.LayoutParams(-2, settings.rowHeight);
				// The 8dp gap goes between strip items; index 0 is always a competition there
				// because uniqueRows has no headers.
				if (!settings.showSidebar && index > 0) params.leftMargin = dimens.dp(8);
				parent.addView(row, params);
				rowViews.add(row);
				// The click carries this entry's index into the choices list.
				row.setOnClickListener(new ItemClickListener2(this, index, 9));
				row.setFocusable(false);
			}
		}
		// Also recomputed when the stored index points at a header or at a different key.
		if (selectedIndex < 0 || selectedIndex >= choices.size()
				|| ((TeamSlot) choices.get(selectedIndex)).key.isEmpty()
				|| !selectedKey.equals(((TeamSlot) choices.get(selectedIndex)).key)) {
			selectedIndex = Math.max(0, TeamNameUtils.indexOfTeamName(selectedKey, choices));
		}
		updateSelection(false);
	}

	public final void updateHeader() {
		// With no competition the header shows the generic title and the retry message, and the
		// table is bound to nothing.
		if (selectedKey.isEmpty()) {
			titleView.setText("Tabelas");
			subtitleView.setText("");
			statusView.setText("");
			messageView.setText("Não foi possível carregar agora. "
					.concat(canRetry ? "Toque para tentar de novo." : "Aperte OK para tentar de novo."));
			messageView.setVisibility(VISIBLE);
			Set empty = Collections.EMPTY_SET;
			tableView.bindSchedule(null, empty, empty);
			return;
		}
		LoadRequest request = dataSource.requestTable(selectedKey);
		String title = CompetitionParser.nameForId(selectedKey);
		// Text is only set when it differs, which avoids calling setText on every refresh.
		if (!title.contentEquals(titleView.getText())) titleView.setText(title);
		ContentItem standings = request.playlist;

		// Check if all matches have been played
		if (standings != null
				&& standings.items.size() == 1
				&& ((NamedGroup) standings.items.get(0)).name.isEmpty()) {
			List results = ((NamedGroup) standings.items.get(0)).items;
			if (results.size() >= 4) {
				boolean complete = true;
				Iterator remaining = results.iterator();
				while (remaining.hasNext()) {
					Match result = (Match) remaining.next();
					// Treats the table as finished when every team has played twice against each
					// other team. For example, 20 teams need 38 games each. This applies only to a
					// single unnamed group with at least 4 teams.
					if (result.played != (results.size() - 1) * 2) {
						complete = false;
						break;
					}
				}
				if (complete) dataSource.refreshTimes(selectedKey);
			}
		}

		String subtitle = standings == null || standings.label.isEmpty()
				? "" : "Temporada ".concat(standings.label);
		if (!subtitle.contentEquals(subtitleView.getText())) subtitleView.setText(subtitle);

		long now = dataSource.nowMillis();
		String status = "";
		if (standings != null) {
			TimeZone defaultTz = TimeZone.getDefault();
			// One offset, taken for the present moment, converts both the update time and now into
			// day numbers.
			int timeZoneOffset = BrazilTime.getOffsetFor(System.currentTimeMillis(), defaultTz);
			if (standings.timestamp > 0L) {
				if (BrazilTime.dayNumber(timeZoneOffset, standings.timestamp)
						!= BrazilTime.dayNumber(timeZoneOffset, now)) {
					String date = BrazilTime.formatWeekdayDate(timeZoneOffset, standings.timestamp);
					// On a different day, the first word of the formatted date is dropped and the
					// time appended. On the same day only the time is shown.
					status = "Atualizada em " + date.substring(date.indexOf(' ') + 1)
							+ " " + BrazilTime.formatTime(timeZoneOffset, standings.timestamp);
				} else {
					status = "Atualizada às " + BrazilTime.formatTime(timeZoneOffset, standings.timestamp);
				}
			}
		}
		boolean staleCache = request.cached;
		String caution = "";
		String staleMessage = "Sem conexão agora · pode estar desatualizada";
		if (standings != null) {
			// A cached response shows the offline warning. Otherwise the warning shows when the
			// timestamp is missing or older than 21600000 ms, which is 6 hours.
			if (staleCache) caution = staleMessage;
			else if (standings.timestamp <= 0L || now - standings.timestamp > 21600000L)
				caution = "Pode estar desatualizada";
		}
		if (!caution.isEmpty())
			status = status.isEmpty() ? caution : Strings.concatThree(status, " · ", caution);
		Match leader = TeamNameUtils.findTopSeed(standings,
				dataSource.getCachedTimes(selectedKey), now);
		String winner = leader == null ? "" : leader.name;
		String ended = winner.isEmpty() ? "" : "Encerrado · Campeão: ".concat(winner);
		// The champion text, when findTopSeed returns a team, goes before the update/caution text.
		if (!ended.isEmpty())
			status = status.isEmpty() ? ended : Strings.concatThree(ended, " · ", status);
		if (!status.contentEquals(statusView.getText())) statusView.setText(status);
		statusView.setTextColor(caution.isEmpty() ? -4933440 : -670614);
		// Empty once standings exist, which hides the overlay. The failure text appears only for a
		// forced refresh that allows no retry and fell back to cache; otherwise the loading text
		// is shown.
		String loading = standings != null ? "" : request.forceRefresh && !request.allowRetry && staleCache
				? "Não foi possível carregar agora. "
					.concat(canRetry ? "Toque para tentar de novo." : "Aperte OK para tentar de novo.")
				: "Carregando a tabela…";
		if (!loading.contentEquals(messageView.getText())) messageView.setText(loading);
		messageView.setVisibility(loading.isEmpty() ? GONE : VISIBLE);

		SearchFilter round = dataSource.getSearchFilter("hoje").schedule;
		// The set of teams playing today is rebuilt only when the standings or schedule object
		// changes or the minute ticks.
		if (standings != lastStandings || round != lastRound || now / 60000L != lastTableMinute) {
			lastStandings = standings;
			lastRound = round;
			lastTableMinute = now / 60000L;
			HashSet playing = new HashSet();
			if (standings != null && round != null) {
				Iterator remaining = round.options.iterator();
				while (remaining.hasNext()) {
					Game game = (Game) remaining.next();
					String home = CompetitionParser.idForAlias(game.competition);
					// Skips games from other competitions and games whose statusAt is 2. Both home
					// and away names are mapped to team keys in this table.
					if (!standings.key.equals(home) || GameRepository.statusAt(game, now) == 2)
						continue;
					String[] names = new String[]{game.homeTeam, game.awayTeam};
					for (int index = 0; index < names.length; index++) {
						String key = TeamNameUtils.resolveTeamName(standings, names[index]);
						if (!key.isEmpty()) playing.add(key);
					}
				}
			}
			highlightedTeams = playing;
		}
		Set playing = highlightedTeams;
		Set focused = new HashSet();
		// The focused teams apply only while the shown competition is lastKey.
		if (standings != null && selectedKey.equals(lastKey)) {
			String[] names = new String[]{focusTeamOne, focusTeamTwo};
			for (int index = 0; index < names.length; index++) {
				String key = TeamNameUtils.resolveTeamName(standings, names[index]);
				if (!key.isEmpty()) focused.add(key);
			}
		}
		tableView.bindSchedule(standings, playing, focused);

		if (standings != null && autoSelect && !pendingSelection.isEmpty()
				&& pendingSelection.equals(selectedKey)) {
			// Cleared before resolving, so the pending focus is applied at most once.
			pendingSelection = "";
			int[] resolved = null;
			// Order of preference: the stored pending position adjusted to the current group
			// sizes, then the pending team, then the focused teams when no position was given, and
			// finally the first cell.
			if (pendingFocus != null)
				resolved = TeamNameUtils.shiftPosition(tableView.groupCounts(),
						pendingFocus[0], pendingFocus[1], 0);
			if (resolved == null && !pendingTeam.isEmpty()) {
				String key = TeamNameUtils.resolveTeamName(standings, pendingTeam);
				if (!key.isEmpty())
					resolved = TeamNameUtils.findFirstInSet(standings, Collections.singleton(key));
			}
			if (resolved == null && pendingFocus == null)
				resolved = TeamNameUtils.findFirstInSet(standings, focused);
			pendingFocus = null;
			pendingTeam = "";
			focusCell = resolved != null ? resolved
					: TeamNameUtils.shiftPosition(tableView.groupCounts(), 0, 0, 0);
			updateSelection(false);
			// Jumps without animation, then announces the newly focused cell.
			tableView.scrollToItem(focusCell, false);
			announceMatch();
			return;
		}
		// Re-checks the focused cell against the current group sizes after new data. It moves or
		// clears the focus when shiftPosition returns a different cell or null.
		if (focusCell != null && standings != null) {
			int[] resolved = TeamNameUtils.shiftPosition(tableView.groupCounts(),
					focusCell[0], focusCell[1], 0);
			if (resolved == null || resolved[0] != focusCell[0] || resolved[1] != focusCell[1]) {
				focusCell = resolved;
				updateSelection(false);
			}
		}
	}

	/**
	 * The data source returns a delay. When it is positive, the refresh is posted 50 ms after it;
	 * zero or negative posts nothing. A pending refresh is always cancelled first.
	 */
	public final void scheduleRefresh(boolean force) {
		handler.removeCallbacks(refreshRunnable);
		if (selectedKey.isEmpty()) return;
		long delay = dataSource.getCachedOrFetch(selectedKey, force);
		if (delay > 0L) handler.postDelayed(refreshRunnable, delay + 50L);
	}

	public final void updateSelection(boolean center) {
		ArrayList choices = settings.showSidebar ? rows : uniqueRows;
		// The rail highlight shows only in auto-select, non-touch mode while no table cell has
		// focus, meaning the rail holds focus.
		boolean showFocus = autoSelect && !canRetry && focusCell == null;
		for (int index = 0; index < rowViews.size() && index < choices.size(); index++) {
			TeamSlot slot = (TeamSlot) choices.get(index);
			if (slot.key.isEmpty()) continue;
			View view = (View) rowViews.get(index);
			boolean chosen = showFocus && index == selectedIndex;
			// Every entry with the selected key is marked, so in the sidebar both copies of a
			// duplicated key can show as current.
			boolean current = slot.key.equals(selectedKey);
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(settings.showSidebar
					? dimens.dp(10) : settings.rowHeight / 2f);
			background.setColor(chosen ? -789000
					: current ? ColorPalettes.SELECTED_COLOR
					: settings.showSidebar ? 0 : 0x1FFFFFFF);
			view.setBackground(background);
			if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() > 0
					&& ((LinearLayout) view).getChildAt(0) instanceof TextView) {
				TextView text = (TextView) ((LinearLayout) view).getChildAt(0);
				text.setTextColor(chosen ? -15855597
						: current ? -1117450 : -3881011);
				text.setTypeface(chosen || current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			}
		}
		int[] oldSelection = tableView.selection;
		// The table's selection is a copy of focusCell, set only under the same mode. The table is
		// redrawn only when the cell changed.
		int[] selection = autoSelect && !canRetry && focusCell != null
				? new int[]{focusCell[0], focusCell[1]} : null;
		tableView.selection = selection;
		if (oldSelection == null ? selection != null
				: selection == null || oldSelection[0] != selection[0]
				|| oldSelection[1] != selection[1]) {
			tableView.invalidate();
		}
		if (!center) return;
		if (selectedIndex >= 0 && selectedIndex < rowViews.size()) {
			View target = (View) rowViews.get(selectedIndex);
			boolean smooth = !instantScroll;
			if (settings.showSidebar && verticalScroll != null) {
				int scrollTarget = target.getTop();
				// When the entry sits right after a section header, the target becomes the
				// header's top so the section title scrolls into view too.
				if (selectedIndex > 0 && ((TeamSlot) choices.get(selectedIndex - 1)).key.isEmpty())
					scrollTarget = ((View) rowViews.get(selectedIndex - 1)).getTop();
				// The viewport is the scroll height minus padding, with an 8dp margin. The maximum
				// scroll is the content plus padding minus the view height, clamped at 0.
				int next = MediaUtils2.computeFocusOffset(verticalScroll.getScrollY(),
						scrollTarget, target.getBottom(),
						verticalScroll.getHeight() - verticalScroll.getPaddingTop() - verticalScroll.getPaddingBottom(),
						dimens.dp(8), Math.max(0, verticalScroll.getPaddingTop()
						+ verticalContainer.getHeight() - verticalScroll.getHeight()
						+ verticalScroll.getPaddingBottom()));
				if (next != verticalScroll.getScrollY()) {
					if (smooth) verticalScroll.smoothScrollTo(0, next);
					else verticalScroll.scrollTo(0, next);
				}
			} else if (horizontalScroll != null) {
				int next = MediaUtils2.computeFocusOffset(horizontalScroll.getScrollX(),
						target.getLeft(), target.getRight(),
						horizontalScroll.getWidth() - horizontalScroll.getPaddingLeft() - horizontalScroll.getPaddingRight(),
						dimens.dp(8), Math.max(0, horizontalContainer.getWidth() - horizontalScroll.getWidth()
						+ horizontalScroll.getPaddingLeft() + horizontalScroll.getPaddingRight()));
				if (next != horizontalScroll.getScrollX()) {
					if (smooth) horizontalScroll.smoothScrollTo(next, 0);
					else horizontalScroll.scrollTo(next, 0);
				}
			}
		}
		// While the rail holds focus, the selected entry is announced with a suffix for a live
		// game or a game today.
		if (autoSelect && !canRetry && focusCell == null && selectedIndex >= 0
				&& selectedIndex < choices.size()) {
			TeamSlot slot = (TeamSlot) choices.get(selectedIndex);
			PlaylistUtils2.announceAccessibility(this, slot.label
				+ (slot.badge == 2 ? ", jogo ao vivo agora" : slot.badge == 1 ? ", tem jogo hoje" : ""));
		}
	}

	/**
	 * Turns off the rail/table focus highlighting and drops any pending auto-selection.
	 */
	public final void clearAutoSelect() {
		autoSelect = false;
		pendingSelection = "";
		updateSelection(false);
	}

	/**
	 * The remote on the standings tab (MatchesView hands its keys here). Down or OK from the tabs
	 * gives the panel the cursor (autoSelect). On the rail (no focusCell) up/down, left/right on
	 * the strip, change the competition as a tap does, and up past the first one gives the cursor
	 * back to the tabs; right (down on the strip) or OK enters the table. There up/down move
	 * focusCell a row, up from the first row or left goes back to the rail, and OK opens the
	 * focused team's page as a tap on its row does.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
		int code = event.getKeyCode();
		boolean ok = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
		boolean sidebar = settings.showSidebar;
		if (!autoSelect) {
			if (ok || code == KeyEvent.KEYCODE_DPAD_DOWN) {
				autoSelect = true;
				updateSelection(true);
			}
			return true;
		}
		if (focusCell == null) {
			int step = code == (sidebar ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_LEFT) ? -1
					: code == (sidebar ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT) ? 1 : 0;
			List choices = sidebar ? rows : uniqueRows;
			for (int index = selectedIndex + step; step != 0 && index >= 0 && index < choices.size(); index += step) {
				String key = ((TeamSlot) choices.get(index)).key;
				if (key.isEmpty()) continue;
				// The index is set first, so selectKey keeps this copy of a key the rail shows twice.
				selectedIndex = index;
				selectKey(key, true);
				return true;
			}
			if (code == KeyEvent.KEYCODE_DPAD_UP) clearAutoSelect();
			else if (ok || code == (sidebar ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN))
				focusRow(TeamNameUtils.shiftPosition(tableView.groupCounts(), 0, 0, 0));
			return true;
		}
		if (ok) {
			Match team = tableView.itemAt(focusCell);
			if (team != null && bridge != null) bridge.openTeamFromSchedule(selectedKey, team);
		} else if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
			// shiftPosition gives null going up from the first row: the rail.
			focusRow(TeamNameUtils.shiftPosition(tableView.groupCounts(), focusCell[0], focusCell[1],
					code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
		} else if (sidebar && code == KeyEvent.KEYCODE_DPAD_LEFT) {
			focusRow(null);
		}
		return true;
	}

	/** Puts the table cursor on cell, scrolled into view and spoken; null gives it back to the rail. */
	public final void focusRow(int[] cell) {
		focusCell = cell;
		updateSelection(cell == null);
		if (cell == null) return;
		tableView.scrollToItem(cell, !instantScroll);
		announceMatch();
	}

	/**
	 * setTextSize with a plain number uses scaled pixels (sp).
	 */
	public final TextView createTextView(int size, int color, boolean bold) {
		TextView text = new TextView(getContext());
		text.setTextSize(size);
		text.setTextColor(color);
		if (bold) text.setTypeface(Typeface.DEFAULT_BOLD);
		return text;
	}
}
