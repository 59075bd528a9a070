/*
 * The live TV screen: a column of group chips, the channel strip of the chosen group, and a
 * preview player with the programme info beside it, which can go full screen with a mini channel
 * list and an info bar. Channels are zapped by number, by arrows or by tapping; each channel plays
 * its sources in the ranker's order and moves on to the next source when one fails or stalls
 * (the PlayerTicker watchdog). Recent channels, hidden and reordered groups, the source choice and
 * programme reminders are stored through the catalogue repository.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import app.nortavo.filmes.InicioActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Deferred work is posted on this view as DelayedAction, PlayerTicker or other Runnable objects
 * built with this view and a number. The long-lived ones are kept in final fields so that
 * removeCallbacks can cancel a pending run before it is posted again. Key events come in through
 * dispatchKeyEvent and go to onKeyCommand. The overlays (info bar, channel number, toast, popups,
 * mini list, PIN pad, search) are added after the main row, so they draw above it.
 */
public final class LiveTvView extends FrameLayout {
    /** Test hooks set by SimularReceiver: a forced source failure deadline, an offline deadline and a source to pick. */
    public static long lastNetworkCheckMillis;
    /**
     * hasNetwork compares this deadline with SystemClock.uptimeMillis(). While uptime is below it,
     * hasNetwork reports no network, so onStreamFailed takes the no-internet path instead of
     * moving to the next source.
     */
    public static long lastNetworkFailMillis;
    public static String testSourceOverride;

    public final InicioActivity activity;
    public final CatalogManager repo;
    public final InicioActionHandler settingsStore;
    /**
     * Computed once in the constructor. Every pixel size here goes through its dp(), and its
     * isTv() picks the TV or phone layout.
     */
    public final ScreenLayout settings;

    // Groups and channels. viewMode: 0 groups, 1 channels, 2 reminders of the channel.
    public ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Keyed by group name and filled in the same order as groupNames. "Buscar canal" and "Grupos
     * escondidos" get no entry, so currentChannels() returns an empty list for them and their
     * chips show a count of -1.
     */
    public final LinkedHashMap<String, List> groupChannels = new LinkedHashMap<>();
    /**
     * Replaced on every reloadGroups from the "aovivo_escondidos" string set. The same instance is
     * handed to the group-menu callbacks.
     */
    public LinkedHashSet<String> hiddenGroups = new LinkedHashSet<>();
    /**
     * A copy of every stored recent name, including names that no longer resolve to a channel or
     * that belong to adult channels. The "Recentes" list itself keeps only the resolvable,
     * non-adult ones.
     */
    public ArrayList recentNames;
    public int viewMode = 1;
    /**
     * Index into groupNames. It can point past the end after groups shrink, so reloadGroups and
     * refreshUi clamp it.
     */
    public int groupIndex;
    /**
     * Index into currentChannels(): the pointed row, which need not be the playing channel (the
     * currentChannel field). refreshUi clamps it to the list size, and to 0 when the list is
     * empty.
     */
    public int channelIndex;
    public int chipFocus;
    /**
     * Cleared on every key-down in onKeyCommand. While true, the strip does not scroll to follow
     * channelIndex and no row is drawn as focused.
     */
    public boolean touchMode;
    public boolean adultUnlocked;
    public boolean compactChips;
    /**
     * Pixel scroll of the strip, a multiple of rowHeight when set from channelIndex.
     * updateChannelStrip clamps it to 0..(size - visible rows) * rowHeight.
     */
    public int listScrollOffset;
    /**
     * The full pitch of one strip row: each row is rowHeight - 6 dp tall plus a 6 dp bottom
     * margin.
     */
    public final int rowHeight;
    public int stripWidth;
    /**
     * Like touchMode, this stops updateChannelStrip from snapping the offset back to the pointed
     * channel while the list moves by itself.
     */
    public boolean flinging;
    public final OverScroller scroller;

    // Playback.
    public ExoPlayer player;
    public DefaultHttpDataSource.Factory httpFactory;
    /**
     * The playing channel. The method currentChannel() of the same name returns the pointed
     * channel instead, and the two differ whenever the user moves through the list without
     * pressing OK.
     */
    public CategoryFilter currentChannel;
    public String currentChannelId;
    /**
     * Holds the ranked sources (ListEntry objects) of the playing channel, not channels. It comes
     * from the ranker in startChannel and selectSource, and openEntry may replace it with a copy
     * that has one source inserted.
     */
    public List channels = new ArrayList();
    /**
     * Position in channels of the source now playing. onStreamFailed moves it forward one step per
     * failure; startChannel and selectSource reset it to 0.
     */
    public int sourceIndex;
    /**
     * True for the qualities "HD", "FHD" and "4K" and false for any other value, null included.
     */
    public boolean currentSourceIsHd;
    public String currentStreamUrl;
    /**
     * The source's user agent and referrer, in that order, kept next to currentStreamUrl for the
     * open step.
     */
    public String[] currentStreamInfo;
    /**
     * Element 0 is null, meaning automatic. The rest follow currentChannel.items in order, so
     * popup row i of the quality menu stands for element i.
     */
    public final ArrayList<ListEntry> sourceChoices = new ArrayList<>();
    /**
     * Keys of the sources that failed for the current channel. They are cleared only when a
     * different channel starts, and one key is removed once its source reaches the ready state.
     */
    public final HashSet<String> failedSourceIds = new HashSet<>();
    public boolean sourceLocked;
    /**
     * Counts moves to a next source since the last startChannel or source pick. sourceTryCount
     * counts every startPlayback in the same span.
     */
    public int sourceFailCount;
    public int sourceTryCount;
    public boolean keepAlive;
    public boolean playerSwitching;
    /**
     * Whole-list retries in handleStreamError. After three of them the channel gives up. A ready
     * state resets it to 0.
     */
    public int retryCount;
    public int restartCount;
    /**
     * Counts every failed source since the channel changed and is never reset by a retry.
     */
    public int failureCount;
    /**
     * -1 until the first ready state after startPlayback. It then holds the milliseconds from
     * sourceStartMillis to that moment, and onPlayerState uses the -1 to tell the first ready
     * state from later ones.
     */
    public long lastPlayStart = -1;
    public long lastPlayTimestamp;
    public long sourceStartMillis;
    public long firstPlayStart = -1;
    public long firstPlayTime = -1;
    public long lastPlayStartMillis;
    public long lastPlayTimeMillis;
    public long menuVisibleTime;
    public long networkLostAt = -1;
    public int bufferingCount;
    /**
     * startPlayback replaces it with a new monitor, so stall timings never carry over from one
     * source to the next.
     */
    public StallMonitor playbackCounter = new StallMonitor();
    public final LongHashSet epgWindow = new LongHashSet(1);
    public final TimedLog sourceTracker = new TimedLog();
    public int videoWidth;
    public int videoHeight;
    public boolean fullscreen;
    /** The retry of a channel no source served (DelayedAction 10) and its uptime; -1 when none is queued. */
    public final DelayedAction retryTask = new DelayedAction(this, 10);
    public long retryAt = -1;
    /** The live list, filter and order the groups were last built from; InicioActivity compares them on catalogue changes. */
    public List shownChannels;
    public String shownFilter = "";
    public String shownSort = "";

    // Programme guide caches, keyed by channel name; times in seconds.
    public final HashMap<String, TimeSpan[]> epgCache = new HashMap<>();
    public final HashMap<String, TimeSpan[]> epgMemCache = new HashMap<>();
    /**
     * Fetch times in seconds. prefetchVisible fetches a channel again once its entry is more than
     * 600 s old.
     */
    public final HashMap<String, Long> epgLastFetch = new HashMap<>();
    /**
     * Names listed here are put in every prefetch batch whatever their last fetch time.
     */
    public final HashSet<String> prefetchSkipped = new HashSet<>();
    /**
     * prefetchEpg runs at most once per channel name, because Set.add returns false for a name
     * already present.
     */
    public final HashSet<String> prefetchedIds = new HashSet<>();
    public ArrayList<CategoryFilter> prefetchList = new ArrayList<>();
    /**
     * While true, prefetchVisible returns at once, so only one batch is submitted at a time.
     */
    public boolean channelPrefetchRunning;
    /**
     * showProgramInfo asks for the full guide only when the channel differs from this one. Callers
     * set it to null to force a new request for the same channel.
     */
    public String lastDetailChannel;
    /**
     * DeviceManager's updateCount as last seen. settingsObserver and onAttachedToWindow compare
     * against it to notice settings changed since then.
     */
    public int lastPrefsVersion;
    /**
     * The channel whose reminders are marked. handleReminderKey does nothing while it is null, and
     * updateReminderList then shows no bell.
     */
    public CategoryFilter pendingReminder;
    public final ArrayList reminders = new ArrayList();
    /**
     * Index into reminders of the highlighted programme, clamped by the arrow keys to 0..size-1.
     */
    public int reminderIndex;

    // Views.
    public final FrameLayout groupScroll;
    public final LinearLayout groupBox;
    public final LinearLayout stripBox;
    public final LinearLayout sidePanel;
    public final FrameLayout videoFrame;
    public final SurfaceView surfaceView;
    public final TextView infoTitle;
    public final TextView infoNow;
    public final TextView infoNext;
    public final ImageView infoLogo;
    public final LinearLayout reminderBox;
    public final LinearLayout infoBar;
    public final TextView infoBarTitle;
    public final TextView infoBarText;
    public final LinearLayout infoChips;
    public final TextView channelNumberText;
    public final TextView channelHintText;
    public final TextView toastText;
    public LinearLayout miniListLayout;
    public ListView miniListView;
    public TextView positionLabel;
    public ItemAdapter miniAdapter;
    public int miniListSelection;
    public int miniListTop;
    /**
     * Maps each shown reminder row (slot) to its index in reminders, rebuilt by
     * updateReminderList.
     */
    public int[] miniListRowIndex = new int[0];
    public long lastMiniListTime;
    public LinearLayout popupMenu;
    public IndexCallback popupCallback;
    /**
     * Index of the focused option row, not counting the title, which is child 0 of popupMenu.
     */
    public int popupFocus;
    public int popupKind;
    public long lastPopupTime;
    public View overlayView;
    public ChannelSearchView searchView;

    /**
     * Collects the digits typed for number zapping. Four digits submit at once; otherwise
     * numberClearRunnable is posted again 250 ms after each digit.
     */
    public final TimedBuffer numberInput = new TimedBuffer();
    public final DelayedAction numberClearRunnable = new DelayedAction(this, 15);
    public final DelayedAction noSourceRunnable = new DelayedAction(this, 5);
    public final DelayedAction hideMenuRunnable = new DelayedAction(this, 1);
    public final DelayedAction hideInfoRunnable = new DelayedAction(this, 9);
    public final DelayedAction hideToastRunnable = new DelayedAction(this, 4);
    public final DelayedAction popupTimeout = new DelayedAction(this, 14);
    public final DelayedAction miniPrefetch = new DelayedAction(this, 2);
    public final DelayedAction pointedInfo = new DelayedAction(this, 7);
    /** Registered with DeviceManager.observers: drops guide data once the settings count moved on. */
    public final Runnable settingsObserver = () -> {
        if (DeviceManager.getInstance(getContext()).updateCount != lastPrefsVersion) post(new DelayedAction(this, 3));
    };
    /**
     * Posted 1 s after a source first becomes ready. Every startPlayback, failure, stop and
     * release removes it, so it only ever watches the current source.
     */
    public final PlayerTicker watchdog = new PlayerTicker(this, PlayerTicker.DECODER);
    /**
     * epgTicker and clockTicker are posted on attach and removed in release().
     */
    public final PlayerTicker epgTicker = new PlayerTicker(this, 4);
    public final PlayerTicker clockTicker = new PlayerTicker(this, PlayerTicker.EPG_CLOCK);

    /**
     * Views are built first and reloadGroups runs last, because reloadGroups calls rebuildChips
     * and refreshUi, which use groupBox, stripBox and reminderBox.
     */
    public LiveTvView(InicioActivity activity, CatalogManager repo, InicioActionHandler settingsStore) {
        super(activity);
        this.activity = activity;
        this.repo = repo;
        this.settingsStore = settingsStore;
        this.settings = TvDisplayUtils.computeScreenLayout(activity);
        // On TV the chips, strip and side panel sit left to right; on phones they stack top to
        // bottom.
        boolean tv = settings.isTv();
        this.rowHeight = settings.dp(tv ? 56 : 60);
        this.scroller = new OverScroller(activity);
        this.compactChips = !tv;
        setBackgroundColor(-15855597);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taken before any observer is registered, so a settings change made while the view is
        // away is caught by onAttachedToWindow.
        lastPrefsVersion = DeviceManager.getInstance(activity).updateCount;

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(tv ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        int pad = settings.dp(tv ? 24 : 8);
        row.setPadding(pad, pad, pad, pad);
        // The row is the first child. setFullscreen later inserts the video frame at index 1,
        // above the row and below the overlays added after it.
        addView(row, new LayoutParams(-1, -1));

        // Group chips: a vertical column on TV, a horizontal row on phones.
        groupBox = new LinearLayout(activity);
        groupBox.setOrientation(tv ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (tv) {
            ScrollView scroll = new ScrollView(activity);
            scroll.setVerticalScrollBarEnabled(false);
            groupScroll = scroll;
            scroll.addView(groupBox);
            // A fixed 210 dp column for the chips on TV; on phones the chip row spans the full
            // width.
            row.addView(scroll, new LinearLayout.LayoutParams(settings.dp(210), -1));
        } else {
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            scroll.setHorizontalScrollBarEnabled(false);
            groupScroll = scroll;
            scroll.addView(groupBox);
            row.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        }

        // Channel strip: a fixed set of recycled ChannelRow views, scrolled by listScrollOffset.
        stripBox = new LinearLayout(activity);
        stripBox.setOrientation(LinearLayout.VERTICAL);
        stripBox.setOnTouchListener(new GestureTouchListener(this, 2));
        // Weight 1 gives the strip the width left over on TV and the height left over on phones.
        LinearLayout.LayoutParams stripParams = tv ? new LinearLayout.LayoutParams(0, -1, 1f) : new LinearLayout.LayoutParams(-1, 0, 1f);
        stripParams.leftMargin = tv ? settings.dp(16) : 0;
        row.addView(stripBox, stripParams);

        // Preview, programme info and reminders.
        sidePanel = new LinearLayout(activity);
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        videoFrame = new FrameLayout(activity);
        videoFrame.setBackgroundColor(-16777216);
        surfaceView = new SurfaceView(activity);
        videoFrame.addView(surfaceView, new LayoutParams(-1, -1, Gravity.CENTER));
        videoFrame.setOnClickListener(new PlayerClickListener2(this, 0));
        videoFrame.addOnLayoutChangeListener(new LayoutChangeListener2(this, 0));
        // On TV, for example, a 1920 px wide screen gives round(1920 * 0.36) = 691 px, and 691 * 9
        // / 16 = 388 px of height. On phones the preview is the screen width minus the left and
        // right padding.
        int previewWidth = tv ? Math.round(settings.screenWidth * 0.36f) : settings.screenWidth - 2 * pad;
        sidePanel.addView(videoFrame, new LinearLayout.LayoutParams(previewWidth, previewWidth * 9 / 16));
        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        infoLogo = new ImageView(activity);
        infoLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleRow.addView(infoLogo, new LinearLayout.LayoutParams(settings.dp(52), settings.dp(34)));
        infoTitle = newLabel(tv ? 20 : 17, -1117450, true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1f);
        titleParams.leftMargin = settings.dp(10);
        titleRow.addView(infoTitle, titleParams);
        LinearLayout.LayoutParams rowTop = new LinearLayout.LayoutParams(-1, -2);
        rowTop.topMargin = settings.dp(10);
        sidePanel.addView(titleRow, rowTop);
        infoNow = newLabel(15, -1644308, false);
        infoNext = newLabel(14, -4933440, false);
        sidePanel.addView(infoNow);
        sidePanel.addView(infoNext);
        channelHintText = newLabel(13, -4933440, false);
        sidePanel.addView(channelHintText, rowTop);
        reminderBox = new LinearLayout(activity);
        reminderBox.setOrientation(LinearLayout.VERTICAL);
        reminderBox.setVisibility(View.GONE);
        sidePanel.addView(reminderBox, rowTop);
        LinearLayout.LayoutParams sideParams = tv ? new LinearLayout.LayoutParams(previewWidth, -1) : new LinearLayout.LayoutParams(-1, -2);
        sideParams.leftMargin = tv ? settings.dp(16) : 0;
        row.addView(sidePanel, tv ? sideParams : sideParams);
        if (!tv) {
            // On phones the preview sits above the strip.
            row.removeView(sidePanel);
            // Index 1 puts the side panel between the chip scroll (index 0) and the strip.
            row.addView(sidePanel, 1, sideParams);
        }

        // Full-screen info bar with its action chips.
        infoBar = new LinearLayout(activity);
        infoBar.setOrientation(LinearLayout.VERTICAL);
        infoBar.setBackgroundColor(-870244845);
        infoBar.setPadding(settings.dp(24), settings.dp(14), settings.dp(24), settings.dp(14));
        infoBarTitle = newLabel(tv ? 22 : 18, -1117450, true);
        infoBarText = newLabel(15, -1644308, false);
        infoBar.addView(infoBarTitle);
        infoBar.addView(infoBarText);
        infoChips = new LinearLayout(activity);
        // The order counts: onInfoAction treats 0 as the quality menu, 1 as reminders and any
        // other number as the channel list.
        String[] actions = {"Qualidade", "Lembretes", "Canais"};
        for (int i = 0; i < actions.length; i++) {
            StatChip chip = new StatChip(this, activity, actions[i], -1);
            chip.setPadding(settings.dp(14), settings.dp(8), settings.dp(14), settings.dp(8));
            chip.setOnClickListener(new ChannelClickListener2(this, i, 2));
            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
            chipParams.rightMargin = settings.dp(10);
            infoChips.addView(chip, chipParams);
        }
        infoBar.addView(infoChips, rowTop);
        infoBar.setVisibility(View.GONE);
        // Pinned to the bottom and added after the row, so it covers the video when the frame is
        // full screen.
        addView(infoBar, new LayoutParams(-1, -2, Gravity.BOTTOM));

        channelNumberText = newLabel(tv ? 44 : 34, -1117450, true);
        channelNumberText.setBackground(roundedBox(-870244845, settings.dp(12)));
        channelNumberText.setPadding(settings.dp(18), settings.dp(8), settings.dp(18), settings.dp(8));
        channelNumberText.setVisibility(View.GONE);
        LayoutParams numberParams = new LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        numberParams.setMargins(0, settings.dp(24), settings.dp(24), 0);
        addView(channelNumberText, numberParams);
        toastText = newLabel(15, -1117450, false);
        toastText.setBackground(roundedBox(-870244845, settings.dp(10)));
        toastText.setPadding(settings.dp(16), settings.dp(10), settings.dp(16), settings.dp(10));
        toastText.setVisibility(View.GONE);
        LayoutParams toastParams = new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        toastParams.topMargin = settings.dp(24);
        addView(toastText, toastParams);

        reloadGroups(null);
        // Start on the first real group rather than on the search entry.
        groupIndex = Math.min(groupNames.size() - 1, groupNames.indexOf("Buscar canal") + 1);
        refreshUi();
    }

    // ----- factories -----

    public final TextView newLabel(int sp, int color, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * Unlike newLabel, no ellipsis is set here and the view is built on the given context.
     */
    public final MarqueeTextView newTextView(Context context, int sp, int color, boolean bold) {
        MarqueeTextView view = new MarqueeTextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        view.setSingleLine(true);
        return view;
    }

    /** Rounded fill; a non-zero stroke colour draws a border lineWidth wide (2 dp when lineWidth is 0). */
    public static Drawable roundedDrawable(LiveTvView owner, int fill, int stroke, int radius, int lineWidth) {
        GradientDrawable drawable = roundedBox(fill, radius);
        // For example, stroke set and lineWidth 0 give a 2 dp border; stroke 0 gives a plain fill
        // whatever lineWidth is.
        if (stroke != 0) drawable.setStroke(lineWidth > 0 ? lineWidth : owner.settings.dp(2), stroke);
        return drawable;
    }

    public static GradientDrawable roundedBox(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    // ----- groups and channels -----

    public final String currentGroup() {
        // An out-of-range index gives "", which has no entry in groupChannels, so callers see an
        // empty channel list.
        return groupIndex >= 0 && groupIndex < groupNames.size() ? groupNames.get(groupIndex) : "";
    }

    public final List currentChannels() {
        // Returns the stored list itself, not a copy. For groups without an entry it returns an
        // immutable empty list.
        List list = groupChannels.get(currentGroup());
        return list == null ? Collections.emptyList() : list;
    }

    /** The channel the list points at. */
    public final CategoryFilter currentChannel() {
        List list = currentChannels();
        // Null when the group is empty or channelIndex is out of range. Callers such as onOkKey
        // and showChannelMenu return early on null.
        return channelIndex >= 0 && channelIndex < list.size() ? (CategoryFilter) list.get(channelIndex) : null;
    }

    /** The channel selected in the mini list when it is open, otherwise the one the list points at. */
    public final CategoryFilter selectedChannel() {
        List list = currentChannels();
        // miniListSelection is set from Math.max(0, ...) and clamped by the keys, so only the
        // upper bound is checked here.
        if (miniListLayout != null && miniListSelection < list.size()) return (CategoryFilter) list.get(miniListSelection);
        return currentChannel();
    }

    public final boolean isAdultLocked() {
        // Once unlocked, nothing is locked. Otherwise the whole "Adultos" group is locked, as is a
        // pointed channel with isSelected set in any other group, such as search results or
        // Recentes.
        if (adultUnlocked) return false;
        if ("Adultos".equals(currentGroup())) return true;
        CategoryFilter c = currentChannel();
        return c != null && c.isSelected;
    }

    /** Rebuilds the groups from the catalogue, in the saved order, and selects the given group (or keeps the current one). */
    public final void reloadGroups(String select) {
        // With no group given, the current name is kept so that the same group stays selected
        // after the rebuild even if its index changes.
        String keep = select != null ? select : currentGroup();
        // Saved group order (one name a line) and hidden groups, as saveLiveOrder stores them.
        ArrayList<String> order = new ArrayList<>();
        // "".split("\n") yields one empty string, which the isEmpty check drops, so a missing key
        // gives an empty order.
        for (String name : repo.prefs().getString("aovivo_ordem", "").split("\n")) if (!name.isEmpty()) order.add(name);
        hiddenGroups = new LinkedHashSet<>(repo.prefs().getStringSet("aovivo_escondidos", Collections.<String>emptySet()));
        LinkedHashMap<String, List> byGroup = new LinkedHashMap<>();
        ArrayList adult = new ArrayList();
        for (Object o : repo.aoVivoList) {
            CategoryFilter c = (CategoryFilter) o;
            // Channels with isSelected set are kept out of the normal groups and collected for
            // "Adultos" only.
            if (c.isSelected) { adult.add(c); continue; }
            String group = MediaUtils2.channelGroup(c);
            List list = byGroup.get(group);
            if (list == null) byGroup.put(group, list = new ArrayList());
            list.add(c);
        }
        // The order is the saved names first, then the names of CATEGORY_ORDER not saved yet, then
        // any other catalogue group in the order first met. For example, saved "B\nA" with
        // catalogue groups A, B and C puts B and A before C.
        for (Object name : ChannelNames.CATEGORY_ORDER) if (!order.contains(name)) order.add((String) name);
        for (String name : byGroup.keySet()) if (!order.contains(name)) order.add(name);
        groupChannels.clear();
        groupNames = new ArrayList<>();
        // Built in this order: search entry, "Recentes" if any resolve, the ordered visible groups
        // that have channels, "Adultos" if any, and "Grupos escondidos" when something is hidden.
        groupNames.add("Buscar canal");
        ArrayList recent = recentChannels();
        if (!recent.isEmpty()) {
            groupNames.add("Recentes");
            groupChannels.put("Recentes", recent);
        }
        for (String name : order) {
            List list = byGroup.get(name);
            // Names from the saved order or CATEGORY_ORDER that have no channels in this
            // catalogue, and hidden groups, get neither a chip nor a list.
            if (list == null || hiddenGroups.contains(name)) continue;
            groupNames.add(name);
            groupChannels.put(name, list);
        }
        if (!adult.isEmpty()) {
            groupNames.add("Adultos");
            groupChannels.put("Adultos", adult);
        }
        if (!hiddenGroups.isEmpty()) groupNames.add("Grupos escondidos");
        // If the kept group vanished, the old index stays and is clamped. groupNames always holds
        // at least the search entry, so the clamp never gives -1.
        int index = groupNames.indexOf(keep);
        if (index >= 0) groupIndex = index;
        if (groupIndex >= groupNames.size()) groupIndex = groupNames.size() - 1;
        rebuildChips();
        refreshUi();
    }

    /** The stored recent channel names, resolved to channels; adult ones stay out. */
    public final ArrayList recentChannels() {
        ArrayList names;
        // The recent list is read under repo.aoVivoLock.
        synchronized (repo.aoVivoLock) {
            names = repo.loadRecentLists();
        }
        recentNames = new ArrayList(names);
        ArrayList list = new ArrayList();
        for (Object name : names) {
            CategoryFilter c = repo.findChannel((String) name);
            // Duplicate names, names no longer in the catalogue and adult channels are dropped, so
            // this list can be shorter than recentNames.
            if (c != null && !c.isSelected && !list.contains(c)) list.add(c);
        }
        return list;
    }

    /** The recents group is rebuilt when chosen, so it shows the latest channels. */
    public final void ensureGroupLoaded() {
        // Only "Recentes" is rebuilt here; other groups keep the lists from the last reloadGroups.
        if ("Recentes".equals(currentGroup())) groupChannels.put("Recentes", recentChannels());
    }

    public final void reloadChannels() {
        reloadGroups(currentGroup());
    }

    public final void refresh() {
        reloadGroups(currentGroup());
        // In full screen the info follows the playing channel; otherwise it follows the pointed
        // one. Locked adult content gets no info.
        CategoryFilter shown = fullscreen ? currentChannel : currentChannel();
        if (shown != null && !isAdultLocked()) showProgramInfo(shown);
    }

    /** Points at the first channel of one list (a list key), in its group. */
    public final void openSource(String listKey) {
        // Scans the catalogue in order and stops at the first channel whose source equals the key.
        // Adult channels are skipped unless unlocked, and with no match only the toast is shown.
        for (Object o : repo.aoVivoList) {
            CategoryFilter c = (CategoryFilter) o;
            if (!listKey.equals(c.source) || (c.isSelected && !adultUnlocked)) continue;
            restoreSelection(MediaUtils2.channelGroup(c), c.name, false);
            return;
        }
        showToast("Esta lista não tem canais ao vivo.");
    }

    /** After the view is rebuilt: the saved group, the pointed channel, and full screen playing it. */
    public final void restoreSelection(String group, String channelName, boolean full) {
        // restoreGroup rebuilds the groups and sets channel mode. If the channel is missing,
        // locked or not in that group, channelIndex is left as it was and nothing plays.
        restoreGroup(group);
        CategoryFilter c = findChannel(channelName);
        int index = c == null ? -1 : currentChannels().indexOf(c);
        if (index < 0) return;
        channelIndex = index;
        if (full) new SaveTask(this, c, "retomar", true).run();
        refreshUi();
    }

    /** A copy of the list with item first. */
    public static List moveToFront(List list, Object item) {
        // If item is absent it is still put first. If it appears twice, only its first copy is
        // removed.
        ArrayList out = new ArrayList(list);
        out.remove(item);
        out.add(0, item);
        return out;
    }

    public final void restoreGroup(String group) {
        reloadGroups(group);
        viewMode = 1;
        refreshUi();
    }

    public final void rebuildChips() {
        // Chips are rebuilt from scratch so that chip i always matches groupNames[i]. The click
        // and long-click listeners carry that index.
        groupBox.removeAllViews();
        for (int i = 0; i < groupNames.size(); i++) {
            String name = groupNames.get(i);
            List list = groupChannels.get(name);
            StatChip chip = new StatChip(this, getContext(), name, list == null ? -1 : list.size());
            chip.setPadding(settings.dp(14), settings.dp(10), settings.dp(14), settings.dp(10));
            chip.setOnClickListener(new ChannelClickListener2(this, i, 3));
            chip.setOnLongClickListener(new LongClickHandler(this, i, 1));
            LinearLayout.LayoutParams params = settings.isTv() ? new LinearLayout.LayoutParams(-1, -2) : new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(0, 0, settings.dp(6), settings.dp(6));
            groupBox.addView(chip, params);
        }
    }

    public final CategoryFilter findChannel(String name) {
        if (name == null) return null;
        // Searches the built groups first (Recentes included) and then the whole catalogue. A name
        // that matches an adult channel gives null while adult content is locked.
        for (List list : groupChannels.values()) {
            for (Object o : list) if (name.equals(((CategoryFilter) o).name)) return ((CategoryFilter) o).isSelected && !adultUnlocked ? null : (CategoryFilter) o;
        }
        CategoryFilter c = repo.findChannel(name);
        return c == null || (c.isSelected && !adultUnlocked) ? null : c;
    }

    /** Redraws chips, strip, reminders and hint for the current mode and selection. */
    public final void refreshUi() {
        if (groupIndex >= groupNames.size()) groupIndex = Math.max(0, groupNames.size() - 1);
        List list = currentChannels();
        if (channelIndex >= list.size()) channelIndex = Math.max(0, list.size() - 1);
        for (int i = 0; i < groupBox.getChildCount(); i++) {
            StatChip chip = (StatChip) groupBox.getChildAt(i);
            boolean selected = i == groupIndex;
            // The selected chip gets selectedBackground in group mode or touch mode and shadow in
            // the other modes; the others get defaultBackground.
            chip.setBackground(selected && (viewMode == 0 || touchMode) ? chip.selectedBackground : selected ? chip.shadow : chip.defaultBackground);
        }
        if (viewMode == 0 || viewMode == 1) {
            View chip = groupBox.getChildAt(groupIndex);
            // Posted rather than run now so it works on the chip after layout.
            if (chip != null) post(new CallbackRunnable3(22, this, chip));
        }
        reminderBox.setVisibility(viewMode == 2 ? View.VISIBLE : View.GONE);
        if (viewMode == 2) updateReminderList();
        updateChannelStrip();
        // clockTicker is posted again only while the hint label is still empty.
        if (channelHintText.getText().length() == 0) post(clockTicker);
    }

    /** Binds the visible rows of the strip from listScrollOffset, keeping the pointed channel in view. */
    public final void updateChannelStrip() {
        int height = stripBox.getHeight();
        // Before the first layout the height is 0, so the screen height minus 48 dp stands in. For
        // example, 600 px with rowHeight 84 gives 7 visible rows, and 20 channels give max = 20 *
        // 84 - 7 * 84 = 1092.
        int visible = Math.max(1, (height > 0 ? height : settings.screenHeight - settings.dp(48)) / rowHeight);
        stripWidth = stripBox.getWidth();
        List list = currentChannels();
        int max = Math.max(0, list.size() * rowHeight - visible * rowHeight);
        if (!touchMode && !flinging) {
            // Keeps the pointed row in view. With 7 visible rows, offset 0 and channelIndex 9, the
            // top row is 0 and 9 >= 7, so the offset becomes (9 - 7 + 1) * 84 = 252 and rows 3..9
            // show.
            int top = MediaUtils2.safeDivide(listScrollOffset, rowHeight);
            if (channelIndex < top) listScrollOffset = channelIndex * rowHeight;
            else if (channelIndex >= top + visible) listScrollOffset = (channelIndex - visible + 1) * rowHeight;
        }
        listScrollOffset = Math.max(0, Math.min(max, listScrollOffset));
        // Rows are only ever added, never removed, so the strip keeps as many rows as it ever
        // needed. The listeners get the slot number, not a list index, because rows are rebound as
        // the offset moves.
        while (stripBox.getChildCount() < visible) {
            int slot = stripBox.getChildCount();
            ChannelRow row = new ChannelRow(this, getContext());
            row.setOnClickListener(new ChannelClickListener2(this, slot, 1));
            row.setOnLongClickListener(new LongClickHandler(this, slot, 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, rowHeight - settings.dp(6));
            params.bottomMargin = settings.dp(6);
            stripBox.addView(row, params);
        }
        int first = MediaUtils2.safeDivide(listScrollOffset, rowHeight);
        LinkedHashSet checked = repo.mergedKeys();
        ArrayList<CategoryFilter> shown = new ArrayList<>();
        boolean locked = isAdultLocked();
        for (int slot = 0; slot < stripBox.getChildCount(); slot++) {
            ChannelRow row = (ChannelRow) stripBox.getChildAt(slot);
            int index = first + slot;
            // Rows past the end of the list are hidden but keep their space. While adult content
            // is locked every row is hidden.
            if (index >= list.size() || locked) {
                row.setVisibility(View.INVISIBLE);
                continue;
            }
            CategoryFilter c = (CategoryFilter) list.get(index);
            shown.add(c);
            row.setVisibility(View.VISIBLE);
            boolean playing = currentChannel != null && currentChannel.name.equals(c.name);
            // playing compares names with the channel now playing. The focus flag is set only in
            // channel mode without touch, on the pointed row.
            row.bind(c, index, checked.contains(c.name), playing, viewMode == 1 && !touchMode && index == channelIndex);
        }
        prefetchList = shown;
        // Only the channels actually bound go into the guide prefetch, and a copy is handed over.
        prefetchVisible(new ArrayList(shown), 0, shown.size());
    }

    /**
     * Fetches now/next in the background for the channels of the range not fetched in the last
     * 10 minutes; MapResultRow stores the answer.
     */
    public final void prefetchVisible(ArrayList list, int from, int to) {
        if (channelPrefetchRunning) return;
        // Times are in seconds. For example, a channel fetched at 1000 s is skipped at 1500 s (500
        // ≤ 600) and fetched again at 1700 s (700 > 600).
        long now = repo.nowMillis() / 1000L;
        ArrayList batch = new ArrayList();
        for (int i = Math.max(0, from); i < Math.min(to, list.size()); i++) {
            CategoryFilter c = (CategoryFilter) list.get(i);
            Long at = epgLastFetch.get(c.name);
            if (at == null || now - at > 600 || prefetchSkipped.contains(c.name)) batch.add(c);
        }
        if (batch.isEmpty()) return;
        channelPrefetchRunning = true;
        // Runs on the repository's I/O executor. The callback is built with the current settings
        // update count.
        repo.ioExecutor.execute(new WorkTask(repo, 23, batch,
                new MapResultRow(this, DeviceManager.getInstance(getContext()).updateCount, 0)));
    }

    /** Fetches the guide of one channel for the mini list; ResultCallback2 stores it. */
    public final void prefetchEpg(CategoryFilter channel) {
        if (!prefetchedIds.add(channel.name)) return;
        repo.ioExecutor.execute(new WorkTask(repo, 24, channel,
                new ResultCallback2(this, channel, DeviceManager.getInstance(getContext()).updateCount, 0)));
    }

    // ----- programme info and reminders -----

    /** Shows title, logo and cached programmes of a channel, and asks for its full guide. */
    public final void showProgramInfo(CategoryFilter channel) {
        // The old logo is cleared first so the previous channel's image is not shown while the new
        // one loads.
        infoTitle.setText(channel.title);
        infoLogo.setImageBitmap(null);
        loadLogo(channel, settings.dp(52), settings.dp(34), infoLogo, new CallbackAdapter2(19, this, channel.name), 0);
        TimeSpan[] cached = epgCache.get(channel.name);
        if (cached == null) cached = epgMemCache.get(channel.name);
        showEpg(cached);
        // The full guide is requested only when the channel changes, so repeated calls for the
        // same channel reuse the caches.
        if (!channel.name.equals(lastDetailChannel)) {
            lastDetailChannel = channel.name;
            repo.ioExecutor.execute(new WorkTask(repo, 25, channel,
                    new ChannelLoadCallback(this, channel, DeviceManager.getInstance(getContext()).updateCount, true)));
        }
        if (fullscreen) updateMiniInfo();
    }

    public final void showEpg(TimeSpan[] programs) {
        // A null or empty array shows "Sem programação" with an empty next line. A single
        // programme shows now without next.
        TimeSpan now = programs != null && programs.length > 0 ? programs[0] : null;
        TimeSpan next = programs != null && programs.length > 1 ? programs[1] : null;
        infoNow.setText(now == null ? "Sem programação" : "Agora  " + clock(now.start) + "–" + clock(now.end) + "  " + now.label);
        infoNext.setText(next == null ? "" : "Depois  " + clock(next.start) + "  " + next.label);
    }

    public final String clock(long seconds) {
        // The seconds are turned into milliseconds for Date and formatted as 24-hour time in the
        // default time zone.
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(seconds * 1000L));
    }

    public final boolean isInfoShown() {
        return infoBar.getVisibility() == View.VISIBLE;
    }

    public final void showInfoBar() {
        // The bar exists only in full screen. Each call restarts the 6 s hide timer.
        if (!fullscreen) return;
        updateMiniInfo();
        infoBar.setVisibility(View.VISIBLE);
        removeCallbacks(hideInfoRunnable);
        postDelayed(hideInfoRunnable, 6000L);
    }

    public final void hideInfoBar() {
        removeCallbacks(hideInfoRunnable);
        infoBar.setVisibility(View.GONE);
    }

    public final void updateMiniInfo() {
        CategoryFilter c = currentChannel;
        if (c == null) return;
        ListEntry source = currentSource();
        // The source label is added after a middle dot only while a source is current.
        infoBarTitle.setText(c.title + (source == null ? "" : "  ·  " + sourceLabel(source)));
        TimeSpan[] programs = epgCache.get(c.name);
        if (programs == null) programs = epgMemCache.get(c.name);
        TimeSpan now = programs != null && programs.length > 0 ? programs[0] : null;
        TimeSpan next = programs != null && programs.length > 1 ? programs[1] : null;
        infoBarText.setText(now == null ? "Sem programação" : clock(now.start) + "  " + now.label
                + (next == null ? "" : "     Depois " + clock(next.start) + "  " + next.label));
    }

    /** Lists the channel's coming programmes; a tap or OK marks or clears a reminder. */
    public final void updateReminderList() {
        reminderBox.removeAllViews();
        TextView head = newLabel(15, -1117450, true);
        head.setText(reminders.isEmpty() ? "Sem programas futuros" : "Lembretes — escolha um programa");
        reminderBox.addView(head);
        // Shows at most 8 rows, centred on the highlighted one where possible. With 20 reminders
        // and reminderIndex 10, first = max(0, min(10 - 4, 12)) = 6, so rows 6..13 show; with
        // reminderIndex 18 it is min(14, 12) = 12, so rows 12..19.
        int visible = Math.min(reminders.size(), 8);
        int first = Math.max(0, Math.min(reminderIndex - visible / 2, reminders.size() - visible));
        miniListRowIndex = new int[visible];
        NoticeCache alerts = repo.getReminderCache();
        for (int slot = 0; slot < visible; slot++) {
            int index = first + slot;
            miniListRowIndex[slot] = index;
            TimeSpan p = (TimeSpan) reminders.get(index);
            boolean marked = false;
            for (Object o : alerts.copyItems()) {
                PendingItem item = (PendingItem) o;
                // A row is marked when some stored reminder has the same start time and the
                // pending channel's name as its key. With no pending channel nothing is marked.
                marked |= pendingReminder != null && item.timestamp == p.start && pendingReminder.name.equals(item.key);
            }
            TextView row = newLabel(14, index == reminderIndex ? -1117450 : -4933440, index == reminderIndex);
            row.setText((marked ? "🔔 " : "") + clock(p.start) + "  " + p.label);
            row.setPadding(settings.dp(8), settings.dp(6), settings.dp(8), settings.dp(6));
            if (index == reminderIndex) row.setBackground(roundedBox(ColorPalettes.HIGHLIGHT_COLOR, settings.dp(8)));
            row.setOnClickListener(new ChannelClickListener2(this, slot, 0));
            reminderBox.addView(row);
        }
    }

    public final void handleReminderKey() {
        if (pendingReminder == null || reminderIndex >= reminders.size()) return;
        TimeSpan p = (TimeSpan) reminders.get(reminderIndex);
        NoticeCache alerts = repo.getReminderCache();
        // The result decides the toast below: 1 means added, 0 means removed, 3 means too many,
        // and any other value means the programme has begun. The cache is saved whatever the
        // result.
        int result = alerts.addOrRemove(pendingReminder.name, pendingReminder.title, p.label,
                p.start, repo.nowMillis() / 1000L, repo.createIndexView());
        repo.saveReminders(alerts);
        showToast(result == 1 ? "Pronto! Às " + clock(p.start) + " o app avisa na tela."
                : result == 0 ? "Lembrete tirado."
                : result == 3 ? "Muitos lembretes marcados. Tire algum no sino." : "O programa já começou.");
        updateReminderList();
    }

    // ----- playback -----

    /** Plays a channel from its best-ranked source. */
    public final void startChannel(CategoryFilter channel, String reason) {
        if (channel == null) return;
        AppUtil.logInfo("ao vivo: " + channel.title + " (" + reason + ")");
        // Starting the same channel again keeps its failed sources and counters; a different
        // channel clears them.
        boolean same = currentChannel != null && currentChannel.name.equals(channel.name);
        currentChannel = channel;
        currentChannelId = channel.name;
        // The last channel name is saved for every channel except those with isSelected set.
        if (!channel.isSelected) repo.prefs().edit().putString("aovivo_ultimo", channel.name).apply();
        if (!same) {
            failedSourceIds.clear();
            retryCount = 0;
            restartCount = 0;
            failureCount = 0;
            sourceLocked = false;
            firstPlayStart = -1;
            sourceTracker.reset();
        }
        // The ranking is recomputed on every start, so sources that failed or were picked recently
        // reorder the list.
        channels = repo.getStreamRanker().rankStreams(channel, System.currentTimeMillis(), repo.getActiveHosts());
        sourceIndex = 0;
        sourceFailCount = 0;
        sourceTryCount = 0;
        keepAlive = false;
        playerSwitching = false;
        startPlayback(0);
        showProgramInfo(channel);
        updateChannelStrip();
        if (miniListLayout != null) updateMiniList();
    }

    public final void playChannel(CategoryFilter channel) {
        int index = currentChannels().indexOf(channel);
        // channelIndex changes only when the channel belongs to the current group; playback starts
        // either way.
        if (index >= 0) channelIndex = index;
        startChannel(channel, "busca");
    }

    /** Opens a channel by id (deep link): selects its group and plays it full screen. */
    public final void openChannel(String id) {
        CategoryFilter channel = findChannel(id);
        if (channel == null) {
            showToast("Canal não encontrado nas suas listas.");
            return;
        }
        closePopupMenu();
        hideMiniList();
        String group = MediaUtils2.channelGroup(channel);
        // If the channel's group is hidden or missing, the selection stays where it was and the
        // channel still plays full screen.
        int g = groupNames.indexOf(group);
        if (g >= 0) {
            groupIndex = g;
            channelIndex = Math.max(0, currentChannels().indexOf(channel));
        }
        viewMode = 1;
        refreshUi();
        new SaveTask(this, channel, "link", true).run();
    }

    /** Opens a picked program row of the mini list: plays that channel of the group. */
    public final void openProgramAt(int position) {
        List list = currentChannels();
        if (position < 0 || position >= list.size()) return;
        // A locked adult group opens the PIN pad instead of playing.
        if (isAdultLocked()) {
            showOverlay(new DelayedAction(this, 16));
            return;
        }
        miniListSelection = position;
        channelIndex = position;
        startChannel((CategoryFilter) list.get(position), "lista");
        hideMiniList();
    }

    /** OK on the list: the pointed channel starts, or goes full screen when it is already playing. */
    public final void onOkKey() {
        CategoryFilter c = currentChannel();
        if (c == null) return;
        // player must exist too: a channel left over after release() starts again instead of going
        // full screen.
        if (currentChannel != null && currentChannel.name.equals(c.name) && player != null) {
            setFullscreen(true);
        } else {
            startChannel(c, "lista");
        }
    }

    public final ListEntry currentSource() {
        // Null when the ranking is empty or every source has been tried. startPlayback and
        // onStreamFailed stop on null.
        return sourceIndex >= 0 && sourceIndex < channels.size() ? (ListEntry) channels.get(sourceIndex) : null;
    }

    public final String sourceLabel(ListEntry source) {
        String label = source.label == null ? "" : source.label;
        // The trim drops the trailing space when the source has no label.
        return (repo.sourceName(source.key) + " " + label).trim();
    }

    public final void reportEvent(String event, ListEntry source) {
        Analytics.record(getContext(), event, repo.sourceName(source.key), currentChannel == null ? "" : currentChannel.title);
    }

    public final void ensurePlayer() {
        if (player != null) return;
        // Cross-protocol redirects (for example http to https) are followed. Connecting gives up
        // after 8 s and reading after 15 s.
        httpFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8000).setReadTimeoutMs(15000);
        player = new ExoPlayer.Builder(getContext()).setMediaSourceFactory(new DefaultMediaSourceFactory(httpFactory)).build();
        player.setVideoSurfaceView(surfaceView);
        // Both listeners forward player events back to this view, for example to onPlayerState.
        player.addAnalyticsListener(new AnalyticsForwarder(this));
        player.addListener(new PlayerEventForwarder(this));
    }

    /** Player state changes feed the stall monitor and mark the first frame of each source. */
    public final void onPlayerState(int state) {
        long now = SystemClock.elapsedRealtime();
        // READY clears the buffering mark. Only the first READY after startPlayback (lastPlayStart
        // still -1) records the start-up time, clears this source's failure mark, resets
        // retryCount so a later total failure gets three retries again, and schedules the
        // follow-up actions and the watchdog.
        if (state == Player.STATE_READY) {
            playbackCounter.lastProgressMs = -1;
            if (lastPlayStart < 0) {
                lastPlayStart = now - sourceStartMillis;
                playbackCounter.playStartMs = now;
                playbackCounter.lastFrameMs = now;
                removeCallbacks(noSourceRunnable);
                ListEntry source = currentSource();
                if (source != null) failedSourceIds.remove(source.key);
                retryCount = 0;
                post(new DelayedAction(this, 0));
                postDelayed(new DelayedAction(this, 11), 2000L);
                postDelayed(new DelayedAction(this, 13), 3000L);
                removeCallbacks(watchdog);
                postDelayed(watchdog, 1000L);
                if (fullscreen) updateMiniInfo();
            }
        } else if (state == Player.STATE_BUFFERING && lastPlayStart >= 0) {
            if (playbackCounter.lastProgressMs < 0) playbackCounter.lastProgressMs = now;
            postDelayed(new DelayedAction(this, 12), 1000L);
        } else if (state == Player.STATE_ENDED && currentChannel != null) {
            // A live stream that reaches its end is treated as a failed source.
            onStreamFailed("o vídeo acabou");
        }
    }

    /** Opens the source at sourceIndex after delayMs; DelayedAction 8 hands the URL to the player. */
    public final void startPlayback(long delayMs) {
        // Pending checks are removed even when there is nothing to play, so no stale watchdog
        // survives.
        removeCallbacks(noSourceRunnable);
        removeCallbacks(watchdog);
        ListEntry source = currentSource();
        if (currentChannel == null) return;
        if (source == null) {
            showToast("Nenhuma fonte deste canal está disponível agora.");
            return;
        }
        ensurePlayer();
        currentSourceIsHd = "HD".equals(source.quality) || "FHD".equals(source.quality) || "4K".equals(source.quality);
        currentStreamUrl = source.url;
        currentStreamInfo = new String[] {source.userAgent, source.referrer};
        // All per-source state is reset before the open, so timings from the previous source never
        // mix in.
        lastPlayStart = -1;
        playbackCounter = new StallMonitor();
        epgWindow.size = 0;
        bufferingCount = 0;
        lastPlayStartMillis = 0;
        sourceTryCount++;
        repo.getStreamRanker().recordPick(source, System.currentTimeMillis());
        // The old stream stops before the new one is opened, after the delay when one is given.
        player.stop();
        lastPlayTimestamp = SystemClock.elapsedRealtime();
        DelayedAction open = new DelayedAction(this, 8);
        if (delayMs > 0) postDelayed(open, delayMs); else post(open);
    }

    /** A source failed: the next one is tried, or the channel retries from the start. */
    public final void onStreamFailed(String why) {
        ListEntry source = currentSource();
        if (currentChannel == null || source == null) return;
        AppUtil.logInfo("ao vivo: fonte " + sourceLabel(source) + " falhou (" + why + ")");
        removeCallbacks(watchdog);
        removeCallbacks(noSourceRunnable);
        // The key is marked failed and put on cooldown in the ranker before the network check, so
        // the mark stays even without internet.
        failedSourceIds.add(source.key);
        repo.getStreamRanker().setKeyCooldown(System.currentTimeMillis(), source.key);
        failureCount++;
        // Without network the source index does not move, so the same source is tried again once
        // the connection returns.
        if (!hasNetwork()) {
            showNoInternet(why);
            return;
        }
        // For example, with 3 sources a failure at index 0 moves to 1 and one at 1 moves to 2,
        // each opening 300 ms later. A failure at 2 goes to handleStreamError.
        if (sourceIndex + 1 < channels.size()) {
            sourceIndex++;
            sourceFailCount++;
            ListEntry next = currentSource();
            reportEvent("trocou_fonte", next);
            showToast("Fonte com problema — tentando " + sourceLabel(next));
            startPlayback(300);
            return;
        }
        handleStreamError(this, why);
    }

    /** The last source failed too: retries the whole list a few times, then gives up with a message. */
    public static void handleStreamError(LiveTvView view, String why) {
        view.removeCallbacks(view.watchdog);
        // The delay grows with each retry: 3 s, 6 s and 9 s. A fourth total failure stops the
        // player and leaves the channel.
        if (view.retryCount < 3) {
            view.retryCount++;
            view.showToast("Nenhuma fonte respondeu (" + why + ") — tentando de novo");
            view.removeCallbacks(view.retryTask);
            view.retryAt = SystemClock.uptimeMillis() + 3000L * view.retryCount;
            view.postDelayed(view.retryTask, 3000L * view.retryCount);
            return;
        }
        if (view.player != null) view.player.stop();
        view.showToast("Este canal não abriu em nenhuma fonte agora. Tente outro canal.");
    }

    public final boolean hasNetwork() {
        // The test deadline wins over the real state while uptime is below it.
        if (SystemClock.uptimeMillis() < lastNetworkFailMillis) return false;
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the network is assumed present. With no active network,
        // the capabilities are null and the result is false.
        if (manager == null) return true;
        NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public final void showNoInternet(String why) {
        AppUtil.logInfo("ao vivo: sem internet (" + why + ")");
        if (player != null) player.stop();
        // Records when the loss was noticed. The NETWORK_WAIT ticker is posted 2 s later.
        networkLostAt = SystemClock.elapsedRealtime();
        showToast("Sem internet — o canal volta sozinho quando a conexão voltar.");
        PlayerTicker wait = new PlayerTicker(this, PlayerTicker.NETWORK_WAIT);
        postDelayed(wait, 2000L);
    }

    /** Source menu pick: 0 goes back to the automatic order, others fix that source for the channel. */
    public final void selectSource(int index) {
        closePopupMenu();
        // Index 0 of sourceChoices is null, so picking "Automática" passes null to remember and
        // leaves the source unlocked.
        if (currentChannel == null || index < 0 || index >= sourceChoices.size()) return;
        LiveSources ranker = repo.getStreamRanker();
        ListEntry chosen = sourceChoices.get(index);
        ranker.remember(currentChannel.name, chosen);
        // Saved 5 s later, one save for several picks (as the player's clean minute does).
        repo.mainHandler.removeCallbacks(repo.delayedTask);
        repo.mainHandler.postDelayed(repo.delayedTask, 5000);
        // The ranking is rebuilt, then the chosen source is moved to the front so it plays first,
        // and later failures can still fall back to the others.
        channels = ranker.rankStreams(currentChannel, System.currentTimeMillis(), repo.getActiveHosts());
        if (chosen != null) channels = moveToFront(channels, chosen);
        sourceLocked = chosen != null;
        sourceIndex = 0;
        sourceFailCount = 0;
        sourceTryCount = 0;
        keepAlive = false;
        playerSwitching = false;
        showToast(chosen == null ? "Qualidade automática" : "Qualidade: " + sourceLabel(chosen));
        startPlayback(0);
    }

    public final void showSourceMenu() {
        if (currentChannel == null) return;
        sourceChoices.clear();
        // The null first entry pairs with the "Automática" label. Each source then adds a quality
        // and a list name in the same order, so row i maps to sourceChoices[i] as long as
        // buildQualityLabels gives one label per source.
        sourceChoices.add(null);
        ArrayList qualities = new ArrayList();
        ArrayList extras = new ArrayList();
        for (Object o : currentChannel.items) {
            ListEntry v = (ListEntry) o;
            sourceChoices.add(v);
            qualities.add(v.quality);
            extras.add(repo.sourceName(v.key));
        }
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Automática");
        labels.addAll(LiveSources.buildQualityLabels(qualities, extras, !settings.isTv()));
        showPopup("Qualidade", labels, null, 4);
        // The menu closes by itself after 8 s; any arrow key in the popup cancels that timer.
        postDelayed(popupTimeout, 8000L);
    }

    /** Answer of the dialog offering another list's copy of the channel: yes opens it at once. */
    public final void onSourceChoice(OptionsDialogView dialog, ListEntry entry, String label, boolean accepted, int position) {
        if (accepted) {
            openEntry(dialog, entry, label, true, position);
            return;
        }
        removeView(dialog);
    }

    public final void openEntry(OptionsDialogView dialog, ListEntry entry, String label, boolean confirmed, int position) {
        removeView(dialog);
        if (currentChannel == null) return;
        // A source not in the ranking is inserted at position, clamped to the end, into a fresh
        // copy so the ranker's list is left as it was. For example, with two ranked sources
        // position 5 inserts at index 2.
        int index = channels.indexOf(entry);
        if (index < 0) {
            channels = new ArrayList(channels);
            channels.add(Math.min(position, channels.size()), entry);
            index = channels.indexOf(entry);
        }
        sourceIndex = index;
        // confirmed decides whether the opened source counts as the user's fixed choice.
        sourceLocked = confirmed;
        showToast("Abrindo " + label);
        startPlayback(0);
    }

    public final void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        int frameW = videoFrame.getWidth();
        int frameH = videoFrame.getHeight();
        // Sizes of zero (before layout or before the video reports its size) leave the surface as
        // it is; the new size is still stored.
        if (width <= 0 || height <= 0 || frameW <= 0 || frameH <= 0) return;
        int w = frameW;
        // Fits the video inside the frame without changing its shape. A 1280x720 frame and a
        // 1440x1080 video give h = 960 > 720, so h = 720 and w = 720 * 1440 / 1080 = 960. The long
        // cast keeps the products from overflowing int.
        int h = (int) ((long) frameW * height / width);
        if (h > frameH) {
            h = frameH;
            w = (int) ((long) frameH * width / height);
        }
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // Layout params are set only when the size changed, to avoid a needless relayout.
        if (params.width != w || params.height != h) {
            params.width = w;
            params.height = h;
            surfaceView.setLayoutParams(params);
        }
    }

    public final void setFullscreen(boolean on) {
        if (on == fullscreen) return;
        fullscreen = on;
        // The video frame moves between the side panel and the whole view.
        ((android.view.ViewGroup) videoFrame.getParent()).removeView(videoFrame);
        if (on) {
            // Index 1 puts the video above the main row and below the info bar, number and toast
            // overlays.
            addView(videoFrame, 1, new LayoutParams(-1, -1));
        } else {
            // Back in the side panel it takes the panel's width, or a third of the screen before
            // the panel is laid out, at 16:9.
            int width = sidePanel.getWidth() > 0 ? sidePanel.getWidth() : settings.screenWidth / 3;
            sidePanel.addView(videoFrame, 0, new LinearLayout.LayoutParams(width, width * 9 / 16));
        }
        hideMiniList();
        if (on) {
            showInfoBar();
            requestFocus();
        } else {
            hideInfoBar();
        }
        post(new DelayedAction(this, 19));
        updateChannelStrip();
    }

    public final void stopPlayback() {
        removeCallbacks(noSourceRunnable);
        removeCallbacks(watchdog);
        if (player != null) player.stop();
        // Clearing the channel makes later callbacks that check currentChannel return early.
        currentChannel = null;
        currentChannelId = null;
        channels = new ArrayList();
        currentStreamUrl = null;
        hideInfoBar();
        updateChannelStrip();
    }

    public final void release() {
        // Every pending runnable that uses the player or the view is removed before the player is
        // released.
        removeCallbacks(noSourceRunnable);
        removeCallbacks(watchdog);
        removeCallbacks(epgTicker);
        removeCallbacks(clockTicker);
        removeCallbacks(numberClearRunnable);
        removeCallbacks(retryTask);
        retryAt = -1;
        DeviceManager.getInstance(getContext()).observers.remove(settingsObserver);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(epgTicker);
        post(clockTicker);
        // addIfAbsent keeps repeated attaches from registering the observer twice.
        DeviceManager.getInstance(getContext()).observers.addIfAbsent(settingsObserver);
        // Settings changed while away: DelayedAction 3 drops guide data of channels they affect.
        if (DeviceManager.getInstance(getContext()).updateCount != lastPrefsVersion) post(new DelayedAction(this, 3));
    }

    // ----- mini list, popups, overlays -----

    public final void showMiniList() {
        if (miniListLayout != null) return;
        miniListLayout = new LinearLayout(getContext());
        miniListLayout.setOrientation(LinearLayout.VERTICAL);
        miniListLayout.setBackgroundColor(-870244845);
        miniListLayout.setPadding(settings.dp(12), settings.dp(12), settings.dp(12), settings.dp(12));
        TextView head = newLabel(16, -1117450, true);
        head.setText(currentGroup());
        miniListLayout.addView(head);
        positionLabel = newLabel(13, -4933440, false);
        miniListLayout.addView(positionLabel);
        miniListView = new ListView(getContext());
        miniAdapter = new ItemAdapter(this);
        miniListView.setAdapter(miniAdapter);
        miniListView.setOnScrollListener(new ScrollListener(this, 0));
        miniListView.setOnItemClickListener(new ItemClickDispatcher(this, 0));
        miniListView.setOnTouchListener(new GestureTouchListener(this, 2));
        miniListLayout.addView(miniListView, new LinearLayout.LayoutParams(-1, -1));
        // On the start side, 34% of the screen width on TV and 80% on phones, over the full
        // height.
        addView(miniListLayout, new LayoutParams(Math.round(settings.screenWidth * (settings.isTv() ? 0.34f : 0.8f)), -1, Gravity.START));
        int playing = currentChannel == null ? -1 : currentChannels().indexOf(currentChannel);
        // Opens on the playing channel when it is in this group, otherwise on the first row.
        miniListSelection = Math.max(0, playing);
        updateMiniList();
        scheduleMenuHide();
    }

    public final void updateMiniList() {
        if (miniListLayout == null) return;
        miniAdapter.notifyDataSetChanged();
        // Scrolls so the selection sits two rows below the top, leaving context above it.
        miniListView.setSelection(Math.max(0, miniListSelection - 2));
        miniListTop = miniListView.getFirstVisiblePosition();
        removeCallbacks(miniPrefetch);
        // Restarted on each change, so the guide prefetch runs only 400 ms after the selection
        // stops moving.
        postDelayed(miniPrefetch, 400L);
    }

    public final void hideMiniList() {
        removeCallbacks(hideMenuRunnable);
        if (miniListLayout == null) return;
        removeView(miniListLayout);
        // With the layout set to null, selectedChannel falls back to the pointed channel and key
        // handling leaves mini-list mode.
        miniListLayout = null;
        miniListView = null;
        positionLabel = null;
        miniAdapter = null;
    }

    public final void scheduleMenuHide() {
        removeCallbacks(hideMenuRunnable);
        postDelayed(hideMenuRunnable, 8000L);
    }

    /** A small menu of rows; a tap reaches ChannelClickListener2 of the given kind (5 calls back callback). */
    public final void showPopup(String title, List<String> options, IndexCallback callback, int clickKind) {
        closePopupMenu();
        popupMenu = new LinearLayout(getContext());
        popupMenu.setOrientation(LinearLayout.VERTICAL);
        popupMenu.setBackground(roundedBox(-14540254, settings.dp(14)));
        popupMenu.setPadding(settings.dp(16), settings.dp(14), settings.dp(16), settings.dp(14));
        TextView head = newLabel(17, -1117450, true);
        head.setText(title);
        // The title is child 0, so option i is child i + 1. markPopupFocus and the key count
        // depend on this.
        popupMenu.addView(head);
        for (int i = 0; i < options.size(); i++) {
            TextView row = newLabel(16, -1644308, false);
            row.setText(options.get(i));
            row.setPadding(settings.dp(12), settings.dp(10), settings.dp(12), settings.dp(10));
            row.setOnClickListener(new ChannelClickListener2(this, i, clickKind));
            popupMenu.addView(row, new LinearLayout.LayoutParams(-1, -2));
        }
        popupCallback = callback;
        popupKind = clickKind;
        popupFocus = 0;
        addView(popupMenu, new LayoutParams(settings.dp(360), -2, Gravity.CENTER));
        markPopupFocus();
    }

    public final void markPopupFocus() {
        if (popupMenu == null) return;
        for (int i = 1; i < popupMenu.getChildCount(); i++) {
            // Child i stands for option i - 1; only the focused option gets the highlight.
            popupMenu.getChildAt(i).setBackground(i - 1 == popupFocus ? roundedBox(ColorPalettes.HIGHLIGHT_COLOR, settings.dp(8)) : null);
        }
    }

    public final void closePopupMenu() {
        removeCallbacks(popupTimeout);
        if (popupMenu != null) removeView(popupMenu);
        popupMenu = null;
        // Clearing the callback also decides, in the key handler, whether an arrow key re-arms the
        // popup timeout.
        popupCallback = null;
    }

    /** Group menu: hidden groups can be brought back; other groups move or hide. */
    public final void showGroupMenu() {
        String group = currentGroup();
        // The hidden-groups entry offers each hidden group back. Search and Recentes have no group
        // menu.
        if ("Grupos escondidos".equals(group)) {
            ArrayList<String> hidden = new ArrayList<>(hiddenGroups);
            showPopup("Trazer de volta", hidden, new CallbackAdapter(this, 0, hidden, hiddenGroups), 5);
        } else if (!"Buscar canal".equals(group) && !"Recentes".equals(group)) {
            showPopup(group, Arrays.asList("Mover para o início", "Subir", "Descer", "Esconder grupo"),
                    new LiveCategoryLoader(this, new ArrayList(groupNames), group, hiddenGroups), 5);
        }
    }

    /** Channel menu of the pointed channel; in Recentes it can be taken out of the recents. */
    public final void showChannelMenu() {
        CategoryFilter c = currentChannel();
        if (c == null) return;
        if ("Recentes".equals(currentGroup())) {
            // In Recentes the menu offers removal from the recents; a locked adult channel gets
            // nothing.
            showPopup(c.title, Arrays.asList("Tirar dos recentes", "Cancelar"), new CallbackAdapter2(0, this, c), 5);
        } else if (!isAdultLocked()) {
            // Elsewhere the long press opens the channel's coming programmes for reminders.
            viewMode = 2;
            pendingReminder = null;
            lastDetailChannel = null;
            showProgramInfo(c);
            refreshUi();
        }
    }

    /** Info bar chips: quality menu, reminders of the channel, channel list. */
    public final void onInfoAction(int chip) {
        if (chip == 0) {
            showSourceMenu();
        } else if (chip == 1) {
            // Reminders are shown on the list screen, so full screen is left first.
            setFullscreen(false);
            viewMode = 2;
            if (currentChannel != null) {
                lastDetailChannel = null;
                showProgramInfo(currentChannel);
            }
            refreshUi();
        } else {
            showMiniList();
        }
    }

    /** PIN overlay for adult channels; HostCache runs after once the right PIN unlocks them. */
    public final void showOverlay(Runnable after) {
        // Only one overlay at a time; a second request is ignored while one is open.
        if (overlayView != null) return;
        overlayView = new PinPadView(getContext(), new HostCache(this, 0, after, false), null);
        addView(overlayView, new LayoutParams(-1, -1));
    }

    public final void openSearch() {
        if (searchView != null) return;
        ArrayList all = new ArrayList();
        // Adult channels go into the search only once unlocked.
        for (Object o : repo.aoVivoList) if (adultUnlocked || !((CategoryFilter) o).isSelected) all.add(o);
        searchView = new ChannelSearchView(getContext(), settings, CoverCache.getInstance(getContext()), all, adultUnlocked, new TaskWrapper(this, 0));
        addView(searchView, new LayoutParams(-1, -1));
    }

    public final void showToast(String text) {
        toastText.setText(text);
        toastText.setVisibility(View.VISIBLE);
        toastText.bringToFront();
        // A new toast replaces the text and restarts the 3.5 s timer.
        removeCallbacks(hideToastRunnable);
        postDelayed(hideToastRunnable, 3500L);
    }

    public final void showMessage(String text) {
        MessageBanner.show(this, settings, text);
    }

    /** Loads the channel logo; a failed URL retries with the next alternative logo of the channel. */
    public final void loadLogo(CategoryFilter channel, int width, int height, ImageView target, CallbackAdapter2 signal, int attempt) {
        // Attempt 0 uses excludedTerm and attempt n uses recentTerms[n - 1]. With two
        // alternatives, attempts 0, 1 and 2 try a URL, and attempt 3 finds null and stops.
        String url = attempt == 0 ? channel.excludedTerm
                : attempt - 1 < channel.recentTerms.size() ? (String) channel.recentTerms.get(attempt - 1) : null;
        if (url == null) return;
        CoverCache.getInstance(getContext()).load(url, width, height, new CallbackAdapter2(20, signal, target),
                new ImageLoadRunnable(this, signal, channel, width, height, target, attempt));
    }

    // ----- keys and number zapping -----

    public final void submitNumberInput() {
        removeCallbacks(numberClearRunnable);
        // The buffer is emptied before parsing, so the next digit starts a new number even when
        // this one is invalid.
        String typed = numberInput.buffer.toString();
        numberInput.buffer.setLength(0);
        postDelayed(new DelayedAction(this, 6), 1200L);
        int number;
        try {
            // An empty or non-numeric buffer is ignored.
            number = Integer.parseInt(typed);
        } catch (NumberFormatException e) {
            return;
        }
        List list = currentChannels();
        if (number < 1 || number > list.size()) {
            showToast("Não há canal " + number + " em " + currentGroup() + ".");
            return;
        }
        // Numbers count from 1: typing 12 points at index 11 of the current group.
        channelIndex = number - 1;
        viewMode = 1;
        // The channel is pointed at even when locked, so the PIN pad shows over the right row.
        if (isAdultLocked()) {
            refreshUi();
            showOverlay(new DelayedAction(this, 16));
            return;
        }
        startChannel((CategoryFilter) list.get(number - 1), "número");
        refreshUi();
    }

    public final boolean onKeyCommand(KeyEvent event) {
        // The guide opened from here lies over this screen and takes the keys while it is open.
        if (activity.guideView != null) return activity.guideView.dispatchKeyEvent(event);
        int code = event.getKeyCode();
        // Only key-down events are handled; other actions fall through to the default dispatch.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        touchMode = false;
        // While the PIN pad or the search is open, no other handling runs.
        if (overlayView != null || searchView != null) {
            if (code == KeyEvent.KEYCODE_BACK && searchView != null) {
                removeView(searchView);
                searchView = null;
                refreshUi();
                return true;
            }
            // The PIN pad, else the search panel, takes the remote's keys (digits, OK, Back; the key grid and results).
            if (overlayView != null) {
                ((PinPadView) overlayView).handleKey(event);
                return true;
            }
            return searchView.dispatchKeyEvent(event);
        }
        // Covers both the top-row digits and the numeric keypad.
        int digit = code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9 ? code - KeyEvent.KEYCODE_0
                : code >= KeyEvent.KEYCODE_NUMPAD_0 && code <= KeyEvent.KEYCODE_NUMPAD_9 ? code - KeyEvent.KEYCODE_NUMPAD_0 : -1;
        if (digit >= 0) {
            numberInput.buffer.append(digit);
            numberInput.timestamp = SystemClock.uptimeMillis();
            channelNumberText.setText(numberInput.buffer);
            channelNumberText.setVisibility(View.VISIBLE);
            channelNumberText.bringToFront();
            // The fourth digit submits the number at once.
            if (numberInput.buffer.length() >= 4) submitNumberInput();
            else {
                removeCallbacks(numberClearRunnable);
                postDelayed(numberClearRunnable, 250L);
            }
            return true;
        }
        boolean up = code == KeyEvent.KEYCODE_DPAD_UP, down = code == KeyEvent.KEYCODE_DPAD_DOWN;
        boolean ok = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        if (popupMenu != null) {
            // count is the number of options. Focus is clamped to 0..count-1, and the timeout is
            // re-armed only for popups without a callback, such as the quality menu.
            int count = popupMenu.getChildCount() - 1;
            if (code == KeyEvent.KEYCODE_BACK) closePopupMenu();
            else if (up || down) { popupFocus = Math.max(0, Math.min(count - 1, popupFocus + (up ? -1 : 1))); markPopupFocus(); removeCallbacks(popupTimeout); if (popupCallback == null) postDelayed(popupTimeout, 8000L); }
            else if (ok) new ChannelClickListener2(this, popupFocus, popupKind).onClick(popupMenu);
            return true;
        }
        if (code == KeyEvent.KEYCODE_CHANNEL_UP || code == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            // Channel up moves to the previous channel and channel down to the next.
            zap(code == KeyEvent.KEYCODE_CHANNEL_UP ? -1 : 1);
            return true;
        }
        if (code == KeyEvent.KEYCODE_GUIDE && activity.guideView == null) {
            // The remote's guide key opens the channel guide over the live screen; back closes it (InicioActivity.closeGuide).
            activity.guideView = new ChannelGuideView(activity, repo);
            activity.root.addView(activity.guideView, new LayoutParams(-1, -1));
            return true;
        }
        // In full screen the arrows, OK and menu keys have their own meanings.
        if (fullscreen) return fullscreenKey(code, up, down, ok);
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Back leaves reminder mode. Otherwise false is returned, so the key passes on.
                if (viewMode == 2) { viewMode = 1; refreshUi(); return true; }
                return false;
            case KeyEvent.KEYCODE_MENU:
                if (viewMode == 0) showGroupMenu(); else showChannelMenu();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left steps back from reminders to channels to groups and stops at groups.
                if (viewMode > 0) { viewMode--; refreshUi(); }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right enters a group's channels; from a channel that is not locked it opens its
                // reminders.
                if (viewMode == 0) { ensureGroupLoaded(); viewMode = 1; }
                else if (viewMode == 1 && currentChannel() != null && !isAdultLocked()) { viewMode = 2; pendingReminder = null; lastDetailChannel = null; showProgramInfo(currentChannel()); }
                refreshUi();
                return true;
            default:
                break;
        }
        if (up || down) {
            int step = up ? -1 : 1;
            if (viewMode == 0) {
                // Changing group resets the pointed channel and the scroll to the top.
                groupIndex = Math.max(0, Math.min(groupNames.size() - 1, groupIndex + step));
                channelIndex = 0;
                listScrollOffset = 0;
                ensureGroupLoaded();
            } else if (viewMode == 1) {
                channelIndex = Math.max(0, Math.min(currentChannels().size() - 1, channelIndex + step));
                removeCallbacks(pointedInfo);
                // pointedInfo is restarted on each step, so it runs only 300 ms after the pointer
                // stops.
                postDelayed(pointedInfo, 300L);
            } else {
                reminderIndex = Math.max(0, Math.min(reminders.size() - 1, reminderIndex + step));
            }
            refreshUi();
            return true;
        }
        if (ok) {
            if (viewMode == 0) {
                // OK on a group acts like a tap on its chip.
                new ChannelClickListener2(this, groupIndex, 3).onClick(this);
                touchMode = false;
            } else if (isAdultLocked()) {
                showOverlay(new DelayedAction(this, 16));
            } else if (viewMode == 1) {
                onOkKey();
            } else {
                handleReminderKey();
            }
            return true;
        }
        return false;
    }

    public final boolean fullscreenKey(int code, boolean up, boolean down, boolean ok) {
        if (miniListLayout != null) {
            // Any key while the mini list is open restarts its 8 s hide timer.
            scheduleMenuHide();
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_DPAD_LEFT) hideMiniList();
            else if (up || down) {
                miniListSelection = Math.max(0, Math.min(currentChannels().size() - 1, miniListSelection + (up ? -1 : 1)));
                updateMiniList();
            } else if (ok) openProgramAt(miniListSelection);
            return true;
        }
        if (code == KeyEvent.KEYCODE_BACK) {
            setFullscreen(false);
            return true;
        }
        // Up and down zap channels; OK opens the mini list; menu opens the quality menu. Right or
        // info first shows the bar and, once shown, runs the action of chip chipFocus.
        if (up || down) zap(up ? -1 : 1);
        else if (ok) showMiniList();
        else if (code == KeyEvent.KEYCODE_MENU) showSourceMenu();
        else if (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_INFO) {
            if (isInfoShown()) onInfoAction(chipFocus); else showInfoBar();
        } else return false;
        return true;
    }

    /** Previous or next channel of the group, wrapping around. */
    public final void zap(int step) {
        List list = currentChannels();
        if (list.isEmpty()) return;
        if (isAdultLocked()) {
            showOverlay(new DelayedAction(this, 16));
            return;
        }
        // Steps from the playing channel. If it is not in this group, indexOf gives -1 and the
        // first channel plays without a step; with nothing playing the pointed channel is the
        // base.
        int index = currentChannel == null ? channelIndex : list.indexOf(currentChannel);
        // Wraps at both ends: with 5 channels, index 4 plus 1 gives 0, and index 0 minus 1 gives
        // (-1 % 5 + 5) % 5 = 4.
        index = ((index < 0 ? 0 : index + step) % list.size() + list.size()) % list.size();
        channelIndex = index;
        startChannel((CategoryFilter) list.get(index), "zapear");
        if (fullscreen) showInfoBar();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys the live screen does not handle reach the focused child views.
        return onKeyCommand(event) || super.dispatchKeyEvent(event);
    }
}
