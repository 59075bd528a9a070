package app.nortavo.filmes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.Analytics;
import unnamed.AppFiles;
import unnamed.PlayerFlags;
import unnamed.EpisodeAvailabilityTracker;
import unnamed.ClickHandler3;
import unnamed.PlayerCallback;
import unnamed.PlayerLaunchTask;
import unnamed.ClickAction2;
import unnamed.MediaType2;
import unnamed.DeferredSaveTask;
import unnamed.DetailPageView;
import unnamed.PlayerEventListener3;
import unnamed.TvDisplayUtils;
import unnamed.MultiKeyComparator;
import unnamed.EpisodeItem;
import unnamed.ProgressStore;
import unnamed.EpisodeLoadCallback;
import unnamed.HostCache;
import unnamed.FlowLayout;
import unnamed.FocusDrawable;
import unnamed.FocusScrollView;
import unnamed.GestureHandler;
import unnamed.GestureTouchListener;
import unnamed.TaskWrapper;
import unnamed.IconText;
import unnamed.TimedLog;
import unnamed.LayoutChangeListener2;
import unnamed.AppUtil;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.ContentSummary;
import unnamed.PlaybackWindow;
import unnamed.PlayerCountdownTask;
import unnamed.NoImageRenderersFactory;
import unnamed.NotificationUtil;
import unnamed.OptionsDialogView;
import unnamed.ScreenLayout;
import unnamed.TvDisplayUtils;
import unnamed.PlaylistUtils2;
import unnamed.Plan;
import unnamed.PlayerActionTask;
import unnamed.PlayerAnalyticsListener;
import unnamed.PlayerClickListener;
import unnamed.PlayerHook;
import unnamed.SkipBanner;
import unnamed.PlayerInstances;
import unnamed.PlayerRunnable;
import unnamed.PlayerAction;
import unnamed.PlayerWatchdogTask;
import unnamed.PlayerUtils;
import unnamed.ChannelEntry2;
import unnamed.QueuedJob;
import unnamed.DeferredAction3;
import unnamed.SeekButtonView;
import unnamed.ItemClickListener2;
import unnamed.SeekBarView;
import unnamed.SelectionListener;
import unnamed.LoadTask;
import unnamed.DisabledChannel;
import unnamed.SourceGroup;
import unnamed.TransferStats;
import unnamed.ProbeCache;
import unnamed.StringIndexComparator;
import unnamed.LiveSources;
import unnamed.Strings;
import unnamed.MessageBanner;
import unnamed.ColorPalettes;
import unnamed.TrackSelectionState;
import unnamed.Tracker;
import unnamed.TransferListeningDataSourceFactory;
import unnamed.PlayerTransferListener;
import unnamed.IptvApi;
import unnamed.VideoExtractorsFactory;

public class PlayerActivity extends Activity {
    // Por modo: espera mínima, máxima, para começar, para voltar (ms) e teto em MB.
    public static final int[][] BUFFER_PROFILES = {
            {15000, 50000, 2500, 4000, 48},
            {15000, 50000, 8000, 6000, 64},
            {30000, 120000, 8000, 10000, 64},
            {30000, 120000, 12000, 12000, 80},
    };
    // Tempo máximo para começar a tocar, por modo.
    public static final long[] RETRY_DELAYS_MS = {15000L, 20000L, 25000L, 30000L};

    /**
     * Values of focusArea: with FOCUS_FOOTER the D-pad moves footFocus across footButtons and OK
     * runs the matching footActions entry; with FOCUS_CONTROLS left and right seek.
     */
    private static final int FOCUS_CONTROLS = 0;
    private static final int FOCUS_FOOTER = 1;

    /**
     * Series details merged from every list that returned episodes (mergeSeriesDetails);
     * findNextEpisode and updateSkipBanner prefer it over fallbackMovie.
     */
    public ContentSummary preferredMovie;
    public SeekButtonView centerButton;
    public EpisodeItem currentEpisode;
    /**
     * Only set in the compact layout, where the first footer button toggles pause;
     * updatePauseLabel null-checks it for the touch layout.
     */
    public TextView pauseLabel;
    public ExoPlayer player;
    /**
     * 0 selects the audio column of the tracks panel, 1 the subtitle column; trackFocus is the row
     * inside that column and is reset to 0 when the tab changes.
     */
    public int trackTab;
    /**
     * Boxed so that null means the label was never drawn, which forces the first updatePauseLabel
     * call to write the text.
     */
    public Boolean lastPauseLabelState;
    public int trackFocus;
    /**
     * Built lazily by refreshFooterButtons and reused for whichever footer button holds focus.
     */
    public FocusDrawable focusDrawable;
    /**
     * Set by startPlayback and cleared by stopPlayback; retries in onSourceFailure read it to
     * reopen the same address.
     */
    public String currentPlayUrl;
    public int qualityFocus;
    public SurfaceView videoSurface;
    /**
     * True only once the player reports it is ready for the current URL; nearly every read of
     * position or duration is gated on it, and stopPlayback clears it.
     */
    public boolean playerReady;
    public long bufferingSince;
    /**
     * Once true, tryNextSource and fallBackToOldPlayer return at once; set when handing off to the
     * other player and in onStop, so no new attempt starts while the screen is going away.
     */
    public boolean handingOff;
    /**
     * Back is acted on only on key up, and only if this activity saw the matching first key down,
     * so a release left over from the previous screen does not close the player.
     */
    public boolean backPressed;
    public int bufferEvents;
    public boolean fallbackStarted;
    /**
     * True while the user has picked a quality group: tryNextSource then searches only the first
     * preferredCount positions of startOrder, and any failure turns it off again.
     */
    public boolean forcedLineSelection;
    /**
     * Wall-clock time of the last savePlaybackState write, used to limit non-immediate writes to
     * one per minute.
     */
    public long persistedRestoreAt;
    /**
     * Read in onCreate from the espera_maior_ate preference; it moves startPlayback to buffer
     * profiles 2 and 3.
     */
    public boolean longWait;
    /**
     * Passed as the inverse of playWhenReady in startPlayback, so a source reopened after a
     * failure stays paused if the user had paused.
     */
    public boolean pausedByUser;
    public boolean seekPending;
    public long playerCreatedElapsed;
    public String audioLanguage;
    public String subtitleLanguage;
    public PlayerCountdownTask pendingCountdown;
    /**
     * Seconds left in the next-episode countdown; PlayerCountdownTask counts it down once a second
     * and plays the next episode at 0.
     */
    public int countdownSeconds;
    /**
     * Counts seek presses for the automatic step size in seek: the first three move 10 s, the next
     * five 30 s, then 60 s.
     */
    public int seekPresses;
    public long attemptStartedAt;
    /**
     * Elapsed-realtime value passed as the okEm extra by the caller; used only to log how long
     * each step took since that moment.
     */
    public long okPressedAt;
    /**
     * Delayed reopen posted by openSourceSoon; stopPlayback and tryNextSource cancel it so a stale
     * URL never starts after a newer attempt.
     */
    public PlayerRunnable pendingRetry;
    public int recoveryCount;
    public boolean created;
    public SkipBanner skipBanner;
    public int tmdbId;
    public ContentSummary lastSeries;
    public long lastStallAt;
    public EpisodeItem lastEpisode;
    public SharedPreferences prefs;
    public boolean hasNextEpisode;
    /**
     * Written on the main thread in startPlayback and volatile so that readers on other threads
     * see the latest value.
     */
    public volatile boolean sourceAvailable;
    public FrameLayout controlsPanel;
    /**
     * Number of leading startOrder positions that came from the explicit list given to
     * setStartOrder; the rest are the remaining indices in plan order.
     */
    public int preferredCount;
    public Plan plan;
    public FrameLayout rootLayout;
    /**
     * Series attempts at cursor positions below this count get the longer 45 s stall timeout and
     * the slow-start task; setStartOrder resets it to 0.
     */
    public int priorityCount;
    public TextView titleView;
    public TextView subtitleView;
    public TextView currentTimeView;
    public OptionsDialogView optionsDialog;
    public TextView durationView;
    public boolean unlockedContinue;
    public volatile boolean ended;
    public TextView loadingView;
    /**
     * Same value as currentPlayUrl, but volatile so that reads from other threads see the latest
     * value.
     */
    public volatile String activePlayUrl;
    public TextView messageView;
    public TextView overlayText;
    public boolean episodesLoaded;
    public SeekBarView progressBar;
    public boolean firstFrameSeen;
    public boolean surfaceReady;
    public int videoWidth;
    public int seasonNumber;
    public int focusArea;
    public int videoHeight;
    public int episodeNumber;
    public int footFocus;
    /**
     * Start position handed to setMediaItem; only positive positions overwrite it, and playEpisode
     * resets it to 0 for a new episode.
     */
    public long savedPosition;
    public LinearLayout trackPanel;
    public LinearLayout qualityPanel;
    /**
     * Last time enforceAccessLock ran its checks; calls that are not forced are skipped for 30 s
     * after that.
     */
    public long lastGuardAt;
    public boolean receiverRegistered;
    /**
     * Set once the user's lists are loaded (WorkTask kind 15); playStarted makes the first attempt
     * start only once.
     */
    public boolean listsReady;
    public boolean playStarted;
    /**
     * Incremented for every new attempt (tryNextSource, scheduleResume, onNetworkLost); delayed
     * tasks and the full-list dialog carry the value they were created with.
     */
    public int playAttempt;
    public ContentSummary fallbackMovie;
    /**
     * Set from TvDisplayUtils.isTv in onCreate; despite the name it selects the whole remote-control
     * layout: no touch buttons, extra footer buttons, smaller paddings and a wider quality panel.
     */
    public boolean trackPanelCompact;
    public final Handler handler = new Handler();
    /**
     * Two threads for non-urgent work: deferred progress saves, background series fetches and the
     * startup task posted at the end of onCreate.
     */
    public final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(2);
    /**
     * Four threads whose core threads also time out after 60 s of idling, so the pool holds no
     * thread when unused; it runs urgent series fetches from loadSeries.
     */
    public final ThreadPoolExecutor playerExecutor;
    /**
     * Callbacks waiting on each series fetch, keyed by list id and content id; loadSeries
     * synchronizes on it so that one fetch serves every caller for the same key.
     */
    public final HostCache pendingFetches;
    /**
     * ChannelEntry2 currently used for each list id; endpoint switching in onSourceFailure replaces the
     * entry, while originalPlaylists keeps the unmodified one for counting addresses, and
     * endpointIndices records which address is in use.
     */
    public final HashMap playlistsById;
    public final HashMap originalPlaylists;
    public final HashMap endpointIndices;
    public final TrackSelectionState trackSelectionState;
    public final PlayerTransferListener transferListener;
    public final PlayerAnalyticsListener analyticsListener;
    /**
     * Permutation of indices into plan.sources giving the order of attempts; queueCursor is the
     * position last tried, so -1 means nothing tried yet.
     */
    public final ArrayList startOrder;
    public int queueCursor;
    /**
     * Index of the source last opened for playback; attemptedIndex is the one currently being
     * tried, and they differ while a series is still loading episodes.
     */
    public int selectedIndex;
    public final HashMap seriesDetails;
    /**
     * Buffer profile of the live player, or -1 when none exists; startPlayback rebuilds the player
     * whenever the needed mode differs.
     */
    public int playerMode;
    public int attemptedIndex;
    /**
     * Accumulated seek destination while presses are still arriving, or -1 when no seek is
     * pending; the UI shows it instead of the real position.
     */
    public long seekTarget;
    /**
     * Position seen at the previous UI refresh; refreshPlaybackUi hides the loading text once
     * playback has moved more than 300 ms past it.
     */
    public long lastPlaybackPosition;
    public long firstFrameElapsed;
    public String statusLabel;
    /**
     * Stall log of the current URL: startTime is when the pause to load began (-1 when none), the
     * buffer keeps recent stall times, and lastTime is the last seek or track change, after which
     * a pause is expected.
     */
    public final TimedLog latencyTracker;
    public ProbeCache sourceStats;
    /**
     * The target of this wrapper is a LinkedHashSet of list ids that failed during the current
     * pass; it is cleared on a new episode, on network loss and when a pass runs out of lists.
     */
    public final TaskWrapper failedLists;
    public final PlaybackWindow networkState;
    /**
     * Source index to resume from after the network comes back, saved by onNetworkLost;
     * scheduleResume falls back to 0 when it is out of range.
     */
    public int resumeIndex;
    /**
     * footButtons and footActions are parallel: the view at position i runs the action at position
     * i, which lets the D-pad footer focus work without Android focus.
     */
    public final ArrayList footButtons;
    public final ArrayList footActions;
    /**
     * Each entry is {index into trackGroups, track index inside that group}; subtitleTracks always
     * starts with {-1, -1}, the entry for subtitles off.
     */
    public final ArrayList audioTracks;
    public final ArrayList subtitleTracks;
    public final ArrayList audioLabels;
    public final ArrayList subtitleLabels;
    public final ArrayList trackGroups;
    /**
     * Row of the selected audio track or -1 if none is selected; subtitleSelected 0 means the off
     * row.
     */
    public int audioSelected;
    public int subtitleSelected;
    /**
     * Delayed tasks posted on handler and cancelled with removeCallbacks; stopPlayback cancels the
     * start timeout, stall, slow-start, buffering timeout, seamless switch and recovery tasks
     * together, so none of them outlives the URL it was armed for.
     */
    public final PlayerAction autoHideTask;
    public int lastQualityLevel;
    public final PlayerWatchdogTask progressTask;
    public final PlayerWatchdogTask bufferWatchTask;
    public final PlayerAction seekApplyTask;
    public final PlayerAction startTimeoutTask;
    public final PlayerAction stallTask;
    public final PlayerWatchdogTask bufferingTimeoutTask;
    public final PlayerWatchdogTask seamlessSwitchTask;
    public final PlayerAction recoveryTask;
    public long startRequestedAt;
    /**
     * Elapsed time when a player that still held media was stopped; with lastClosedListId it lets
     * openSourceSoon leave a 400 ms gap before reopening the same list.
     */
    public long teardownElapsed;
    public String currentListId;
    public String lastClosedListId;
    public final PlayerAction slowStartTask;
    /**
     * List ids the user agreed to open although all their screens were in use; fallBackToOldPlayer
     * copies them into the handed-off plan.
     */
    public final HashSet acceptedLists;
    /**
     * Index that was playing when a full list came up; declining that list's prompt goes back to
     * it, and -1 means nothing was playing.
     */
    public int unavailableIndex;
    public final PlayerEventListener3 playerListener;
    public final EpisodeAvailabilityTracker attemptSummary;
    public final PlayerAction refreshTask;
    public final PlayerWatchdogTask networkRetryTask;
    public final TaskWrapper bannerCallback;
    /**
     * Any broadcast with the PARAR_PLAYER action runs the forced access check, which stops
     * playback and closes the screen when the check fails.
     */
    public final BroadcastReceiver stopReceiver;
    /**
     * One action per row of the quality panel, row 0 being automatic selection; rebuilt on every
     * showQualityPanel call.
     */
    public final ArrayList qualityActions;
    public final PlayerAction panelHideTask;
    /**
     * Applies the quality row chosen last: pendingSource holds the plan indexes of that version and
     * pendingOption its row (0 is automatic).
     */
    public final PlayerAction qualityRunnable;
    public List pendingSource;
    public int pendingOption;
    /**
     * Smooth 4K playing time of the source at fourKSourceIndex, counted by the 10 s tick
     * (PlayerWatchdogTask 0); ten minutes make 4K the default for the next videos.
     */
    public long fourKPlayMs;
    public int fourKSourceIndex = -1;
    /** Last teste_sem_internet_ate value acted on by the 10 s tick, so each value fires once. */
    public long lastOfflineTestUntil;
    /**
     * Automatic 4K handling on a stall (PlayerEventListener3): after one move to another list's
     * 4K, preferNoFourK picks a lighter version next; after a move down, fourKDisabled stops it.
     */
    public boolean preferNoFourK;
    public boolean fourKDisabled;
    /** The first audio track was picked once for a subtitled source without a default track. */
    public boolean audioChosen;
    /** The last error was a file that could not be parsed. */
    public boolean parseFailed;

    public PlayerActivity() {
        // Core threads are allowed to time out, so this fixed-size pool of four shrinks to zero
        // threads after 60 s without work.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        playerExecutor = executor;
        pendingFetches = new HostCache(8);
        playlistsById = new HashMap<>();
        originalPlaylists = new HashMap<>();
        endpointIndices = new HashMap<>();
        trackSelectionState = new TrackSelectionState();
        transferListener = new PlayerTransferListener(this);
        analyticsListener = new PlayerAnalyticsListener(this);
        startOrder = new ArrayList<>();
        // Throughout the class -1 means "none yet" for indices, timestamps and positions, which is
        // why these fields start at -1 rather than 0.
        queueCursor = -1;
        selectedIndex = -1;
        seriesDetails = new HashMap<>();
        playerMode = -1;
        attemptedIndex = -1;
        seekTarget = -1L;
        lastPlaybackPosition = -1L;
        firstFrameElapsed = -1L;
        statusLabel = "?";
        latencyTracker = new TimedLog();
        sourceStats = new ProbeCache(1);
        failedLists = new TaskWrapper(3);
        PlaybackWindow network = new PlaybackWindow();
        // Both stay -1 until the first network loss; onNetworkLost uses offlineSince < 0 to detect
        // the start of an outage.
        network.startTime = -1L;
        network.endTime = -1L;
        networkState = network;
        resumeIndex = -1;
        footButtons = new ArrayList<>();
        footActions = new ArrayList<>();
        audioTracks = new ArrayList<>();
        subtitleTracks = new ArrayList<>();
        audioLabels = new ArrayList<>();
        subtitleLabels = new ArrayList<>();
        trackGroups = new ArrayList<>();
        audioSelected = -1;
        subtitleSelected = 0;
        autoHideTask = new PlayerAction(this, 1);
        lastQualityLevel = -1;
        progressTask = new PlayerWatchdogTask(this, 0);
        bufferWatchTask = new PlayerWatchdogTask(this, 1);
        seekApplyTask = new PlayerAction(this, 2);
        startTimeoutTask = new PlayerAction(this, 3);
        stallTask = new PlayerAction(this, 4);
        bufferingTimeoutTask = new PlayerWatchdogTask(this, 2);
        seamlessSwitchTask = new PlayerWatchdogTask(this, 3);
        recoveryTask = new PlayerAction(this, 5);
        startRequestedAt = -1L;
        teardownElapsed = -1L;
        currentListId = "";
        lastClosedListId = "";
        slowStartTask = new PlayerAction(this, 6);
        acceptedLists = new HashSet<>();
        unavailableIndex = -1;
        playerListener = new PlayerEventListener3(this);
        attemptSummary = new EpisodeAvailabilityTracker();
        refreshTask = new PlayerAction(this, 7);
        networkRetryTask = new PlayerWatchdogTask(this, 4);
        bannerCallback = new TaskWrapper(this, 10);
        stopReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                PlayerActivity.this.enforceAccessLock(true);
            }
        };
        qualityActions = new ArrayList<>();
        panelHideTask = new PlayerAction(this, 8);
        qualityRunnable = new PlayerAction(this, 19);
    }

    /**
     * Maps two- and three-letter language codes, case-insensitive, to Portuguese names; any other
     * code gives "Faixa" plus the track number, followed by the code wrapped in parentheses unless
     * it is empty or "und". For example (2, "ENG") yields "Inglês", while (1, null) yields just
     * "Faixa 1". trackNumber counts per type, so the second unknown audio track is "Faixa 2".
     */
    public static String languageLabel(int trackNumber, String rawLanguage) {
        String language;
        if (rawLanguage == null) {
            language = "";
        } else {
            language = rawLanguage.toLowerCase(Locale.ROOT);
        }
        switch (language) {
            case "de":
            case "deu":
            case "ger":
                return "Alem\u00e3o";
            case "en":
            case "eng":
                return "Ingl\u00eas";
            case "es":
            case "spa":
                return "Espanhol";
            case "fr":
            case "fra":
            case "fre":
                return "Franc\u00eas";
            case "it":
            case "ita":
                return "Italiano";
            case "ja":
            case "jpn":
                return "Japon\u00eas";
            case "ko":
            case "kor":
                return "Coreano";
            case "pt":
            case "pob":
            case "por":
            case "pt-br":
            case "pt-pt":
                return "Portugu\u00eas";
            default:
                return new StringBuilder("Faixa ").append(trackNumber)
                        .append(!language.isEmpty() && !language.equals("und")
                                ? Strings.concatThree(" (", language, ")") : "")
                        .toString();
        }
    }

    /**
     * Resumes at the saved source index, or at 0 if it is invalid; incrementing playAttempt first
     * means tasks posted for the interrupted attempt carry an older number than the ResumeTask
     * posted here. plan must already be loaded.
     */
    public static void scheduleResume(PlayerActivity activity, long delayMs) {
        int resumeIndex = activity.resumeIndex;
        int index = resumeIndex >= 0 && resumeIndex < activity.plan.sources.size() ? activity.resumeIndex : 0;
        int attempt = ++activity.playAttempt;
        activity.loadingView.setText("Carregando\u2026");
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(new DeferredAction3(activity, attempt, index, 1), delayMs);
    }

    /**
     * Walks the causes of e but not e itself, stopping after five or at the first null, joined by
     * arrows; a null e, or one without a cause, gives an empty string.
     */
    public static String causeChain(Exception e) {
        StringBuilder builder = new StringBuilder();
        Throwable cause;
        if (e == null) {
            cause = null;
        } else {
            cause = e.getCause();
        }
        for (int depth = 0; depth < 5 && cause != null; depth++, cause = cause.getCause()) {
            builder.append(builder.length() == 0 ? "" : " \u2190 ");
            builder.append(cause.getClass().getSimpleName());
        }
        return builder.toString();
    }

    /**
     * Puts e's own class name in front of causeChain, so an exception caused by a timeout reads as
     * its class, an arrow, then the timeout class; e must not be null.
     */
    public static String describeError(Exception e) {
        String chain = causeChain(e);
        return new StringBuilder().append(e.getClass().getSimpleName())
                .append(chain.isEmpty() ? "" : " \u2190 ".concat(chain))
                .toString();
    }

    /**
     * The panel may be wrapped in the scroll view added by addOverlayPanel, so the wrapper is what
     * gets removed. Clearing qualityPanel before showControls lets the controls' auto-hide timer
     * be armed again.
     */
    public final void hideQualityPanel() {
        handler.removeCallbacks(panelHideTask);
        View panel = qualityPanel;
        if (panel == null) {
            return;
        }
        View parent = (View) panel.getParent();
        rootLayout.removeView(parent instanceof ScrollView ? parent : panel);
        qualityPanel = null;
        showControls(true);
    }

    /**
     * Unlike hideQualityPanel this does not check for null, so callers must only call it while
     * trackPanel is open, as dispatchKeyEvent does.
     */
    public final void closeTracksPanel() {
        handler.removeCallbacks(panelHideTask);
        View panel = trackPanel;
        View parent = (View) panel.getParent();
        rootLayout.removeView(parent instanceof ScrollView ? parent : panel);
        trackPanel = null;
        showControls(true);
    }

    /**
     * With atEnd the full duration is saved as the position, marking the title as watched, but
     * nothing is saved when the duration is still unknown (0). The time is taken now, so a
     * deferred save still records the moment of the call. immediate runs the save on the calling
     * thread; onStop and the handoff need that because the activity is about to go away.
     */
    public final void sendProgress(boolean atEnd, boolean immediate) {
        if (player != null && playerReady) {
            long duration = currentDuration();
            long position = atEnd ? duration : player.getCurrentPosition();
            if (duration > 0L || !atEnd) {
                String key = plan.key;
                EpisodeItem episode = currentEpisode;
                // Episodes get a key from EpisodeKeys and a label such as "T2:E5"; movies use
                // empty strings for both.
                String episodeKey = episode == null ? "" : ProgressStore.episodeKey(episode.season, episode.episode);
                String episodeLabel = currentEpisode != null
                        ? "T" + currentEpisode.season + ":E" + currentEpisode.episode : "";
                long now = System.currentTimeMillis();
                DeferredSaveTask task = new DeferredSaveTask(this, key, episodeKey, episodeLabel, position, duration,
                        now, 0);
                if (immediate) {
                    task.run();
                    return;
                }
                backgroundExecutor.execute(task);
            }
        }
    }

    /**
     * Writes one line per list: "N", id, good score, bad score, last good, last bad, updated,
     * blocked until, separated by tabs. That is the eight-field form onCreate reads back. The map
     * is read under its own lock because other code updates the same ProbeCache object under that
     * lock.
     */
    public final void saveSourceStats(boolean immediate) {
        SharedPreferences prefs = this.prefs;
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        ProbeCache stats = sourceStats;
        String serialized;
        synchronized (stats) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry entry : (Set<Map.Entry>) stats.entries.entrySet()) {
                TransferStats value = (TransferStats) entry.getValue();
                builder.append("N\t");
                builder.append((String) entry.getKey());
                builder.append('\t');
                builder.append(value.speed);
                builder.append('\t');
                builder.append(value.peakSpeed);
                builder.append('\t');
                builder.append(value.startMillis);
                builder.append('\t');
                builder.append(value.lastBytes);
                builder.append('\t');
                builder.append(value.lastMillis);
                builder.append('\t');
                builder.append(value.totalBytes);
                builder.append('\n');
            }
            serialized = builder.toString();
        }
        // The espera_maior key is removed in the same edit; commit writes synchronously for the
        // exit paths, and apply writes in the background otherwise.
        SharedPreferences.Editor updated = editor.putString("fontes", serialized).remove("espera_maior");
        if (immediate) {
            updated.commit();
            return;
        }
        updated.apply();
    }

    /**
     * Only a positive position is kept, so a player that was just prepared and still reports 0
     * cannot erase the resume point.
     */
    public final void rememberResumePosition() {
        Player current = player;
        if (current != null && playerReady) {
            long position = current.getCurrentPosition();
            if (position > 0L) {
                savedPosition = position;
            }
        }
    }

    /**
     * Stops the current media before opening anything; a null URL counts as a failure of this
     * source with the reason "saiu do app". When the same list was closed less than 400 ms ago,
     * opening waits for the rest of that gap; its log message gives the reason, room for a
     * one-screen account. For example, if the list closed 150 ms ago the open is delayed by 250
     * ms, otherwise it starts at once.
     */
    public final void openSourceSoon(String url) {
        stopPlayback();
        if (url == null) {
            tryNextSource("saiu do app");
            return;
        }
        int selected = selectedIndex;
        String listId = selected >= 0 ? ((DisabledChannel) plan.sources.get(selected)).id : "";
        long now = SystemClock.elapsedRealtime();
        long closedAt = teardownElapsed;
        long wait;
        if (listId.equals(lastClosedListId) && closedAt >= 0L) {
            wait = Math.max(0L, Math.max(0L, 400L - (now - closedAt)));
        } else {
            wait = 0L;
        }
        if (wait > 0L) {
            pendingRetry = new PlayerRunnable(this, playAttempt, url, 1);
            AppUtil.logInfo("player: a mesma lista fechou h\u00e1 pouco \u2014 abre em " + wait
                    + " ms (folga para a conta de 1 tela)");
            handler.postDelayed(pendingRetry, wait);
            return;
        }
        startPlayback(url);
    }

    /**
     * Saves progress of the current episode before the episode fields change. Playback then
     * restarts from the list that was playing, with the per-pass failure set and the network state
     * cleared, and the saved position reset to 0 so the new episode starts from the beginning.
     */
    public final void playEpisode(EpisodeItem episode) {
        if (enforceAccessLock(true)) {
            return;
        }
        PlayerCountdownTask countdown = pendingCountdown;
        if (countdown != null) {
            handler.removeCallbacks(countdown);
        }
        pendingCountdown = null;
        sendProgress(false, false);
        seasonNumber = episode.season;
        episodeNumber = episode.episode;
        savedPosition = 0L;
        setStartIndex(selectedIndex);
        unavailableIndex = -1;
        ((LinkedHashSet) failedLists.target).clear();
        PlaybackWindow network = networkState;
        network.startTime = -1L;
        network.endTime = -1L;
        network.isCatchup = false;
        messageView.setVisibility(View.GONE);
        SkipBanner banner = skipBanner;
        if (banner != null) {
            banner.reset();
        }
        stopPlayback();
        tryNextSource(null);
    }

    /**
     * Runs at most once. It captures the current position, copies the plan with the current
     * season, episode and resume point, and reorders the sources so the list in use goes first. If
     * that list is full and was not accepted, the first list that is not full (or was accepted)
     * goes first instead. For example, with four sources, the selected one at 2 full and
     * unaccepted, 0 also full and 1 usable, the order becomes [1, 0, 2, 3].
     */
    public final void fallBackToOldPlayer(String reason) {
        if (!fallbackStarted && !handingOff) {
            fallbackStarted = true;
            Player current = player;
            long position;
            if (current != null && playerReady) {
                position = current.getCurrentPosition();
            } else {
                position = 0L;
            }
            if (position > 0L) {
                savedPosition = position;
            }
            AppUtil.logInfo("player: " + reason + " \u2192 player antigo (plano B), do mesmo ponto");
            Plan copy = new Plan();
            Plan source = this.plan;
            copy.key = source.key;
            copy.title = source.title;
            copy.version = source.version;
            copy.broken = source.broken;
            copy.slow = source.slow;
            copy.series = source.series;
            copy.adult = source.adult;
            copy.season = seasonNumber;
            copy.episode = episodeNumber;
            // The imdb id only describes the plan's original title, so it is carried over only
            // while tmdbId still matches the plan's.
            if ((copy.tmdbId = tmdbId) == source.tmdbId) {
                copy.imdbId = source.imdbId;
            }
            copy.startPosition = savedPosition;
            int selected = selectedIndex;
            int size = source.sources.size();
            ArrayList order = new ArrayList<>();
            int start;
            if (selected >= 0 && selected < size) {
                start = selected;
            } else {
                start = 0;
            }
            HashSet accepted = acceptedLists;
            // Começa pela lista atual, a não ser que ela esteja cheia e não tenha sido aceita.
            findStart: {
                if (size > 0) {
                    if (selected >= 0 && selected < size) {
                        DisabledChannel entry = (DisabledChannel) this.plan.sources.get(selected);
                        if (!(entry.full && !accepted.contains(entry.id))) {
                            break findStart;
                        }
                    }
                    for (int index = 0; index < size; index++) {
                        DisabledChannel entry = (DisabledChannel) this.plan.sources.get(index);
                        if (!(entry.full && !accepted.contains(entry.id))) {
                            start = index;
                            break;
                        }
                    }
                }
            }
            // If no source is usable the start stays at the selected index (or 0), so every source
            // is still handed over, just in plan order after it.
            if (size > 0) {
                order.add(Integer.valueOf(start));
            }
            for (int index = 0; index < size; index++) {
                if (index != start) {
                    order.add(Integer.valueOf(index));
                }
            }
            ArrayList handoff = copy.sources;
            for (int slot = 0; slot < order.size(); slot++) {
                int index = (Integer) order.get(slot);
                handoff.add((DisabledChannel) this.plan.sources.get(index));
            }
            // Carries over the endpoint chosen for each list that switched address, so the other
            // player starts on the address that last answered.
            for (int slot = 0; slot < handoff.size(); slot++) {
                DisabledChannel entry = (DisabledChannel) handoff.get(slot);
                if (endpointIndices.containsKey(entry.id)) {
                    Map endpoints = copy.endpoints;
                    String id = entry.id;
                    endpoints.put(id, endpointIndexFor(id));
                }
            }
            copy.accepted.addAll(accepted);
            // Progress and stats are saved synchronously and before stopPlayback, which clears
            // playerReady. After handingOff is set, tryNextSource refuses to start anything, and
            // removing every callback cancels all pending timers before the player is released.
            sendProgress(false, true);
            saveSourceStats(true);
            handingOff = true;
            handler.removeCallbacksAndMessages(null);
            stopPlayback();
            releasePlayer();
            Intent intent = new Intent(this, PlayerAntigoActivity.class);
            intent.putExtra("plano", copy.toJson());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Records the index that is actually playing (or -1) in unavailableIndex before a full-list
     * prompt, so declining the prompt can go back to it; progress is saved only when something was
     * playing.
     */
    public final void rememberPlayingIndex() {
        int index;
        if (player != null && playerReady) {
            index = selectedIndex;
        } else {
            index = -1;
        }
        unavailableIndex = index;
        if (index >= 0) {
            sendProgress(false, false);
        }
    }

    /**
     * Rebuilds the five parallel track lists from the player's current tracks. Subtitle row 0 is
     * always "Desligadas" with {-1, -1}, so subtitleSelected 0 means off. Only audio and text
     * groups are kept, and each entry stores the index of its group in trackGroups so
     * applyTrackSelection can build an override. Labels are numbered per type in order of
     * appearance, so three English-less audio tracks read "Faixa 1" to "Faixa 3".
     */
    public final void rebuildTrackLists() {
        ArrayList audio = audioTracks;
        audio.clear();
        ArrayList subtitles = subtitleTracks;
        subtitles.clear();
        ArrayList audioNames = audioLabels;
        audioNames.clear();
        ArrayList subtitleNames = subtitleLabels;
        subtitleNames.clear();
        ArrayList groups = trackGroups;
        groups.clear();
        subtitleNames.add("Desligadas");
        subtitles.add(new int[]{-1, -1});
        audioSelected = -1;
        subtitleSelected = 0;
        Player current = player;
        if (current != null) {
            // A text track the player still lists as selected does not count while the text type
            // is disabled, so the panel shows subtitles as off.
            boolean textOff = current.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT);
            Iterator iterator = player.getCurrentTracks().getGroups().iterator();
            int audioCount = 0;
            int subtitleCount = 0;
            while (iterator.hasNext()) {
                Tracks.Group group = (Tracks.Group) iterator.next();
                int type = group.getType();
                if (type != C.TRACK_TYPE_AUDIO && type != C.TRACK_TYPE_TEXT) {
                    continue;
                }
                int groupIndex = groups.size();
                groups.add(group);
                for (int track = 0; track < group.length; track++) {
                    if (group.isTrackSupported(track, true)) {
                        String mimeType = group.getTrackFormat(track).sampleMimeType;
                        // Legendas em imagem ficam fora da lista.
                        if (type != C.TRACK_TYPE_TEXT || mimeType == null || !mimeType.equals("application/pgs")
                                && !mimeType.equals("application/vobsub")
                                && !mimeType.equals("application/dvbsubs")) {
                            String language = group.getTrackFormat(track).language;
                            if (type == C.TRACK_TYPE_AUDIO) {
                                if (group.isTrackSelected(track)) {
                                    audioSelected = audio.size();
                                }
                                audio.add(new int[]{groupIndex, track});
                                audioCount++;
                                audioNames.add(languageLabel(audioCount, language));
                            } else {
                                if (group.isTrackSelected(track) && !textOff) {
                                    subtitleSelected = subtitles.size();
                                }
                                subtitles.add(new int[]{groupIndex, track});
                                subtitleCount++;
                                subtitleNames.add(languageLabel(subtitleCount, language));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the field before releasing, so code running afterwards sees no player; resetting
     * playerMode forces startPlayback to build a new one.
     */
    public final void releasePlayer() {
        ExoPlayer current = player;
        if (current == null) {
            return;
        }
        player = null;
        playerMode = -1;
        current.removeListener(playerListener);
        current.removeAnalyticsListener(analyticsListener);
        current.release();
    }

    /**
     * Id of the list being tried, or "" when attemptedIndex is out of range; connectedSourceAlias
     * does the same for the list last opened.
     */
    public final String currentSourceAlias() {
        int index = attemptedIndex;
        if (index >= 0 && index < plan.sources.size()) {
            return ((DisabledChannel) plan.sources.get(attemptedIndex)).id;
        }
        return "";
    }

    public final String connectedSourceAlias() {
        int index = selectedIndex;
        if (index >= 0 && index < plan.sources.size()) {
            return ((DisabledChannel) plan.sources.get(selectedIndex)).id;
        }
        return "";
    }

    /**
     * Ids in startOrder order, so position i of the result belongs to position i of startOrder;
     * tryNextSource and onSourceFailure rely on that alignment.
     */
    public final ArrayList rankingAliases() {
        ArrayList order = startOrder;
        ArrayList aliases = new ArrayList<>(order.size());
        for (int position = 0; position < order.size(); position++) {
            int index = (Integer) order.get(position);
            aliases.add(((DisabledChannel) plan.sources.get(index)).id);
        }
        return aliases;
    }

    /**
     * Immediate calls always write and commit synchronously. Other calls are skipped when the last
     * write was less than 60 s ago: a write at T followed by a call at T + 30 s writes nothing. A
     * clock that moved backwards (now < last) does not block the write.
     */
    public final void savePlaybackState(boolean immediate) {
        if (prefs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!immediate) {
            long last = persistedRestoreAt;
            if (last > 0L && now >= last && now - last < 60000L) {
                return;
            }
        }
        persistedRestoreAt = now;
        SharedPreferences.Editor editor = prefs.edit().putLong("filme_visto_em", now);
        if (immediate) {
            editor.commit();
            return;
        }
        editor.apply();
    }

    /**
     * Snapshot of the attempt for index, used by onEpisodesFailed. Without a playlist, or with a
     * single-source one, urlCount is 1. hasAlternatives is false only when the original playlist
     * is single-source, and an invalid index leaves listId "".
     */
    public final PlayerFlags buildStatus(int index) {
        PlayerFlags status = new PlayerFlags();
        boolean hasAlternatives = true;
        status.running = true;
        status.seeking = true;
        status.startTime = -1L;
        status.endTime = -1L;
        status.label = "";
        status.retryCount = 1;
        status.hasError = true;
        status.running = isOnline();
        status.prepared = networkState.isCatchup;
        status.buffering = playerReady;
        status.seeking = currentPlayUrl != null;
        status.position = SystemClock.elapsedRealtime();
        status.startTime = startRequestedAt;
        status.endTime = playerCreatedElapsed;
        status.ended = ended;
        DisabledChannel entry;
        if (index >= 0 && index < plan.sources.size()) {
            entry = (DisabledChannel) plan.sources.get(index);
        } else {
            entry = null;
        }
        if (entry != null) {
            ChannelEntry2 playlist = (ChannelEntry2) originalPlaylists.get(entry.id);
            status.label = entry.id;
            status.retryCount = playlist == null || playlist.isSingleSource() ? 1 : AppUtil.collectUrls(playlist).size();
            status.hasError = playlist != null && playlist.isSingleSource() ? false : hasAlternatives;
        }
        return status;
    }

    /**
     * The message stays up and a task carrying the same text is posted for durationMs
     * later; several messages can be pending at once.
     */
    public final void showMessage(long durationMs, String text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> {
            if (text.contentEquals(messageView.getText())) {
                messageView.setVisibility(View.GONE);
            }
        }, durationMs);
    }

    /**
     * Hiding always returns focus to the controls area. Showing rearms the 4.5 s auto-hide only
     * while playback is running or not ready yet and no side panel is open, so the controls stay
     * up while paused. The subtitle overlay is lifted by 70 or 90 dp while the controls show so
     * the two do not overlap.
     */
    public final void showControls(boolean show) {
        controlsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        overlayText.setTranslationY(show ? -dp(trackPanelCompact ? 70 : 90) : 0.0F);
        Handler handler = this.handler;
        PlayerAction hideTask = autoHideTask;
        handler.removeCallbacks(hideTask);
        if (!show) {
            focusArea = FOCUS_CONTROLS;
            refreshFooterButtons();
            return;
        }
        Player current = player;
        if ((current == null || !playerReady || current.getPlayWhenReady()) && trackPanel == null
                && qualityPanel == null) {
            handler.postDelayed(hideTask, 4500L);
        }
        refreshPlaybackUi();
    }

    /**
     * Registering goes through NotificationUtil from API 33 on and calls registerReceiver directly
     * below it. A runtime failure is logged and swallowed, so a failed registration leaves
     * receiverRegistered unchanged. Unregistering is attempted only when the flag says the
     * receiver is registered.
     */
    public final void registerStopReceiver(boolean enabled) {
        BroadcastReceiver receiver = stopReceiver;
        try {
            if (!enabled) {
                if (receiverRegistered) {
                    unregisterReceiver(receiver);
                }
                receiverRegistered = false;
                return;
            }
            IntentFilter filter = new IntentFilter("app.nortavo.filmes.PARAR_PLAYER");
            if (Build.VERSION.SDK_INT >= 33) {
                NotificationUtil.registerReceiverCompat(this, receiver, filter);
            } else {
                registerReceiver(receiver, filter);
            }
            receiverRegistered = true;
        } catch (RuntimeException e) {
            Strings.logException(e, new StringBuilder("player: sinal de parar ("), ")");
        }
    }

    /**
     * Stops the media but keeps the player for reuse. The teardown time and list id are recorded
     * only when media was actually loaded, so openSourceSoon waits only after a real close. All
     * per-URL timers and the pending reopen are cancelled first.
     */
    public final void stopPlayback() {
        PlayerRunnable retry = pendingRetry;
        if (retry != null) {
            handler.removeCallbacks(retry);
            pendingRetry = null;
        }
        handler.removeCallbacks(startTimeoutTask);
        handler.removeCallbacks(stallTask);
        handler.removeCallbacks(slowStartTask);
        handler.removeCallbacks(bufferingTimeoutTask);
        handler.removeCallbacks(seamlessSwitchTask);
        handler.removeCallbacks(recoveryTask);
        TextView overlay = overlayText;
        if (overlay != null) {
            overlay.setText("");
        }
        playerReady = false;
        currentPlayUrl = null;
        activePlayUrl = null;
        Player current = player;
        if (current != null && current.getMediaItemCount() > 0) {
            teardownElapsed = SystemClock.elapsedRealtime();
            lastClosedListId = currentListId;
        }
        Player toStop = player;
        if (toStop != null) {
            toStop.stop();
            player.clearMediaItems();
        }
    }

    /**
     * MEDIA_PLAY always plays and MEDIA_PAUSE always pauses; any other key toggles, so ENTER while
     * playing pauses. Pausing saves progress and cancels the auto-hide, so the controls stay on
     * screen.
     */
    public final void togglePlayKey(int keyCode) {
        Player current = player;
        if (current != null && playerReady) {
            boolean play;
            if (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY
                    && (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || current.getPlayWhenReady())) {
                play = false;
            } else {
                play = true;
            }
            player.setPlayWhenReady(play);
            pausedByUser = !play;
            if (!play) {
                sendProgress(false, false);
            }
            showControls(true);
            if (!play) {
                handler.removeCallbacks(autoHideTask);
            }
            refreshPlaybackUi();
        }
    }

    /**
     * The focused footer button gets the focus drawable and the rest a translucent rounded
     * background. The progress bar and center button are invalidated too because their drawing
     * depends on focusArea.
     */
    public final void refreshFooterButtons() {
        ArrayList buttons = footButtons;
        for (int index = 0; index < buttons.size(); index++) {
            if (focusArea == FOCUS_FOOTER && index == footFocus) {
                if (focusDrawable == null) {
                    focusDrawable = makeFocusDrawable(16);
                }
                ((TextView) buttons.get(index)).setBackground(focusDrawable);
            } else {
                View button = (TextView) buttons.get(index);
                GradientDrawable background = Strings.createColorDrawable(872415231);
                background.setCornerRadius(dp(16));
                button.setBackground(background);
            }
            ((TextView) buttons.get(index)).setTextColor(-1117450);
        }
        View bar = progressBar;
        if (bar != null) {
            bar.invalidate();
        }
        View button = centerButton;
        if (button != null) {
            button.invalidate();
        }
        updatePauseLabel();
    }

    /**
     * The label and its accessibility announcement change only when the paused state differs from
     * the last one drawn, so each refresh does not repeat the announcement.
     */
    public final void updatePauseLabel() {
        if (pauseLabel != null) {
            Player current = player;
            boolean paused;
            if (current != null && playerReady && !current.getPlayWhenReady()) {
                paused = true;
            } else {
                paused = false;
            }
            Boolean last = lastPauseLabelState;
            if (last == null || last.booleanValue() != paused) {
                lastPauseLabelState = paused;
                pauseLabel.setText(IconText.withIcon(this, paused ? "ic_play" : "ic_pausa",
                        paused ? "Continuar" : "Pausar"));
                PlaylistUtils2.announceAccessibility(pauseLabel, paused ? "Continuar" : "Pausar");
            }
        }
    }

    /**
     * Presses build on the pending seekTarget, so fast repeated presses add up instead of
     * restarting from the current position. A step of 0 or less picks the size from seekPresses.
     * The target is clamped between 0 and 2 s before the end, so with a 600 s duration a forward
     * step from 595 s lands on 598 s. Applying is delayed 650 ms after the latest press so that a
     * burst of presses becomes one seek.
     */
    public final void seek(int stepMs, boolean forward) {
        if (player != null && playerReady) {
            long duration = currentDuration();
            long base = seekTarget;
            if (base < 0L) {
                base = player.getCurrentPosition();
            }
            if (stepMs <= 0) {
                int presses = seekPresses;
                if (presses < 3) {
                    stepMs = 10000;
                } else if (presses < 8) {
                    stepMs = 30000;
                } else {
                    stepMs = 60000;
                }
            }
            seekPresses++;
            seekTarget = Math.max(0L, Math.min(duration > 0L ? duration - 2000L : Long.MAX_VALUE,
                    base + (!forward ? -stepMs : stepMs)));
            Handler handler = this.handler;
            PlayerAction applyTask = seekApplyTask;
            handler.removeCallbacks(applyTask);
            handler.postDelayed(applyTask, 650L);
            showControls(true);
            refreshPlaybackUi();
        }
    }

    /**
     * Uses the same id|contentId key as the loadSeries cache and ignores lists with no sections;
     * with none left preferredMovie becomes null and callers fall back to fallbackMovie.
     */
    public final void mergeSeriesDetails() {
        ArrayList found = new ArrayList<>();
        ArrayList sources = plan.sources;
        for (int index = 0; index < sources.size(); index++) {
            DisabledChannel entry = (DisabledChannel) sources.get(index);
            ContentSummary details = (ContentSummary) seriesDetails.get(entry.id + "|" + entry.contentId);
            if (details != null && !details.sections.isEmpty()) {
                found.add(details);
            }
        }
        preferredMovie = found.isEmpty() ? null : MediaUtils2.mergeEpisodeLists(found);
    }

    /**
     * Resets the per-URL counters, chooses the buffer mode and rebuilds the player only when the
     * mode changed. It then applies language preferences and loads the URL at savedPosition. The
     * start timeout is armed last, with the delay for the mode, so a URL that never becomes ready
     * still reaches the failure path.
     */
    public final void startPlayback(String url) {
        currentPlayUrl = url;
        playerReady = false;
        firstFrameElapsed = -1L;
        lastPlaybackPosition = -1L;
        latencyTracker.reset();
        bufferEvents = 0;
        bufferingSince = 0L;
        lastQualityLevel = -1;
        int selected = selectedIndex;
        DisabledChannel entry;
        if (selected >= 0) {
            entry = (DisabledChannel) plan.sources.get(selected);
        } else {
            entry = null;
        }
        ChannelEntry2 playlist;
        if (entry == null) {
            playlist = null;
        } else {
            playlist = (ChannelEntry2) playlistsById.get(entry.id);
        }
        sourceAvailable = playlist != null && playlist.isAvailable();
        int selectedNow = selectedIndex;
        DisabledChannel selectedEntry;
        boolean big;
        if (selectedNow >= 0 && PlaylistUtils2.resolutionLevel(
                (selectedEntry = (DisabledChannel) plan.sources.get(selectedNow)).quality, selectedEntry.resolution) == 4) {
            big = true;
        } else {
            big = false;
        }
        int mode;
        // For example, a level-4 source with longWait on gets mode 3: 12 s of buffer before
        // starting and an 80 MB cap.
        if (longWait) {
            mode = big ? 3 : 2;
        } else {
            mode = big ? 1 : 0;
        }
        ExoPlayer current = player;
        // Reusing the player across sources with the same mode skips a release and rebuild; a mode
        // change needs a new player because the load control is fixed when the player is built.
        if (current == null || playerMode != mode) {
            releasePlayer();
            playerMode = mode;
            int[] profile = BUFFER_PROFILES[mode];
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setUserAgent("okhttp/4.12.0")
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(8000)
                    .setReadTimeoutMs(15000)
                    .setTransferListener(transferListener);
            DefaultLoadControl.Builder loadBuilder = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(profile[0], profile[1], profile[2], profile[3]);
            int megabytes = profile[4];
            // With size thresholds not yielding to time, the byte target caps the buffer even when
            // the time targets are not reached; light mode caps it at 40 MB.
            DefaultLoadControl control = loadBuilder
                    .setTargetBufferBytes((PlaylistUtils2.isLightMode(this) ? Math.min(megabytes, 40) : megabytes) * 1048576)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .build();
            // Decoder fallback lets the renderer try another decoder when the first one fails to
            // initialize.
            DefaultRenderersFactory renderers = new NoImageRenderersFactory(this).setEnableDecoderFallback(true);
            ExoPlayer.Builder builder = new ExoPlayer.Builder(this, renderers);
            PlayerHook hook = new PlayerHook(this, 0);
            TransferListeningDataSourceFactory dataSourceFactory = new TransferListeningDataSourceFactory(http, hook);
            VideoExtractorsFactory extractors = new VideoExtractorsFactory();
            player = builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory, extractors)
                            .setLoadErrorHandlingPolicy(Tracker.loadErrorPolicy))
                    .setLoadControl(control)
                    .build();
            // The second argument lets the player handle audio focus itself.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(), true);
            player.setVideoSurfaceView(videoSurface);
            player.addListener(playerListener);
            player.addAnalyticsListener(analyticsListener);
            playerCreatedElapsed = SystemClock.elapsedRealtime();
            Strings.logAppended(new StringBuilder("player: Media3 \u2014 espera ").append(profile[2]).append("/")
                    .append(profile[3]).append(" ms para come\u00e7ar/voltar, at\u00e9 ").append(profile[1] / 1000)
                    .append(" s ou ").append(profile[4]).append(" MB"), longWait ? " (espera maior)" : "");
        }
        // A language the user chose earlier wins; otherwise entries that are not subtitled prefer
        // "pt" and subtitled ones state no preference.
        String preferredAudio = audioLanguage;
        if (preferredAudio == null) {
            if (entry != null && !entry.subtitled) {
                preferredAudio = "pt";
            } else {
                preferredAudio = null;
            }
        }
        // Overrides from the previous source are cleared because they point at track groups that
        // no longer exist. subtitleLanguage "" means the user turned subtitles off, so text is
        // disabled, while null only means no preference.
        TrackSelectionParameters.Builder params = player.getTrackSelectionParameters().buildUpon()
                .clearOverrides()
                .setPreferredAudioLanguage(preferredAudio)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, "".equals(subtitleLanguage));
        String subtitle = subtitleLanguage;
        TrackSelectionParameters.Builder withText = params.setPreferredTextLanguage(
                subtitle != null && !subtitle.isEmpty() ? subtitleLanguage : null);
        player.setTrackSelectionParameters(withText.build());
        seekPending = false;
        currentListId = entry != null ? entry.id : "";
        startRequestedAt = SystemClock.elapsedRealtime();
        ended = false;
        activePlayUrl = url;
        // A URI the player rejects at this stage skips prepare and posts PlayerActionTask with the
        // current attempt, leaving the decision on what happens next to that task.
        try {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(url)), Math.max(0L, savedPosition));
        } catch (RuntimeException e) {
            Strings.logException(e, new StringBuilder("player: este formato n\u00e3o abre aqui ("), ")");
            int attempt = playAttempt;
            handler.post(new PlayerActionTask(this, attempt, 1));
            return;
        }
        // A source reopened after a failure keeps the user's pause.
        player.setPlayWhenReady(!pausedByUser);
        player.prepare();
        handler.removeCallbacks(startTimeoutTask);
        handler.postDelayed(startTimeoutTask, RETRY_DELAYS_MS[playerMode]);
    }

    /**
     * A negative index means no preferred start, so the order is just plan order with
     * preferredCount 0.
     */
    public final void setStartIndex(int index) {
        setStartOrder(index >= 0 ? Collections.singletonList(Integer.valueOf(index)) : Collections.EMPTY_LIST);
    }

    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        TvDisplayUtils.applyScreenOverride(this, context);
    }

    /**
     * Starts a new pass: the attempt summary, skipped lists and failure counts are reset, and
     * queueCursor goes back to -1 so the next tryNextSource begins at position 0. Requested
     * indices keep their order, with duplicates and out-of-range values dropped; the rest follow
     * in plan order. With 5 sources and [3, 3, 9] the order is [3, 0, 1, 2, 4] with preferredCount
     * 1.
     */
    public final void setStartOrder(List indices) {
        attemptSummary.reset();
        TrackSelectionState state = trackSelectionState;
        state.pendingKeys.clear();
        state.cache.clear();
        ArrayList order = startOrder;
        order.clear();
        for (Integer index : (List<Integer>) indices) {
            int value = index;
            if (value >= 0 && value < plan.sources.size() && !order.contains(index)) {
                order.add(index);
            }
        }
        preferredCount = order.size();
        priorityCount = 0;
        for (int index = 0; index < plan.sources.size(); index++) {
            if (!order.contains(index)) {
                order.add(Integer.valueOf(index));
            }
        }
        queueCursor = -1;
    }

    /**
     * Returns true after stopping and finishing the activity, and callers must return at once when
     * it does. A player_parar file in the files directory stops playback outright. Otherwise it
     * stops only when the device is locked and at least one loaded playlist is not unrestricted.
     * Calls that are not forced run at most once per 30 s.
     */
    public final boolean enforceAccessLock(boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force) {
            long last = lastGuardAt;
            if (last > 0L && now >= last && now - last < 30000L) {
                return false;
            }
        }
        lastGuardAt = now;
        File filesDir = getFilesDir();
        if (filesDir == null || !new File(filesDir, "player_parar").exists()) {
            if (!AppUtil.hasDemoPlayer(getFilesDir())) {
                return false;
            }
            ArrayList sources = plan.sources;
            boolean restricted = false;
            for (int index = 0; index < sources.size(); index++) {
                DisabledChannel entry = (DisabledChannel) sources.get(index);
                ChannelEntry2 playlist = (ChannelEntry2) playlistsById.get(entry.id);
                if (playlist != null && !AppUtil.isSharedSource(playlist)) {
                    restricted = true;
                    break;
                }
            }
            if (!restricted) {
                return false;
            }
        }
        AppUtil.logInfo("player: o aparelho est\u00e1 travado (ou o pacote n\u00e3o tem filmes): o v\u00eddeo para e o player fecha");
        Toast.makeText(this, "Acesso n\u00e3o liberado: o v\u00eddeo foi parado.", Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    /**
     * Called on every key and touch while a side panel is open, so the panel closes 8 s after the
     * last input; with no panel open it only cancels the timer.
     */
    public final void scheduleHideControls() {
        Handler handler = this.handler;
        PlayerAction hideTask = panelHideTask;
        handler.removeCallbacks(hideTask);
        if (trackPanel == null && qualityPanel == null) {
            return;
        }
        handler.postDelayed(hideTask, 8000L);
    }

    /**
     * The scroll view lets tall panels scroll on small screens; the hide methods remove this
     * wrapper rather than the panel itself.
     */
    public final void addOverlayPanel(LinearLayout panel) {
        FocusScrollView scroll = new FocusScrollView(this, this, 1);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setFocusable(false);
        scroll.addView(panel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        params.rightMargin = dp(trackPanelCompact ? 40 : 16);
        params.bottomMargin = dp(110);
        rootLayout.addView(scroll, params);
    }

    /**
     * Ignores a dialog that is no longer current and results that arrive after another attempt
     * started. Declining goes back to the list that played before, from the saved position, if
     * there was one; otherwise the screen closes so that whoever already watches on the other
     * device keeps the screen. Accepting sets queueCursor to fromIndex - 1 because tryNextSource
     * starts from cursor + 1, which opens exactly the accepted list, and unlockedContinue
     * suppresses the "trying another" message for that attempt.
     */
    public final void onLockOverlayResult(OptionsDialogView dialog, boolean accepted, int fromIndex, String listId,
                                          String reason, int attempt) {
        if (dialog != null && dialog.getParent() != null) {
            rootLayout.removeView(dialog);
        }
        OptionsDialogView current = optionsDialog;
        if (dialog != null && dialog == current) {
            optionsDialog = null;
            if (!handingOff && attempt == playAttempt) {
                if (!accepted) {
                    int previous = unavailableIndex;
                    if (previous >= 0) {
                        unavailableIndex = -1;
                        AppUtil.logInfo("player: n\u00e3o abriu a lista cheia \u2014 volta \u00e0 op\u00e7\u00e3o que tocava antes, do mesmo ponto");
                        forcedLineSelection = false;
                        priorityCount = 0;
                        setStartIndex(previous);
                        showMessage(3000L, "Continuando na op\u00e7\u00e3o de antes.");
                        tryNextSource(null);
                        return;
                    }
                    AppUtil.logInfo("player: n\u00e3o abriu a lista cheia (Voltar ou 30 s) \u2014 quem j\u00e1 assiste no outro aparelho n\u00e3o cai");
                    finish();
                    return;
                }
                acceptedLists.add(listId);
                AppUtil.logInfo("player: 'Assistir mesmo assim' \u2014 abre a lista cheia");
                unlockedContinue = true;
                queueCursor = fromIndex - 1;
                tryNextSource(reason);
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Any key, even a volume key, extends the life of an open side panel.
        if (trackPanel != null || qualityPanel != null) {
            scheduleHideControls();
        }
        // Volume, home and power go to the system; every other key is consumed here, even when
        // nothing acts on it.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_HOME
                && keyCode != KeyEvent.KEYCODE_POWER) {
            // An open dialog takes every key, so the player underneath does not react while the
            // user chooses.
            View dialog = optionsDialog;
            if (dialog != null && dialog.getParent() != null) {
                optionsDialog.handleKey(event);
                return true;
            }
            // Key down only records the press; the action happens on the matching key up, unless
            // the system cancelled the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        backPressed = true;
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP && backPressed && !event.isCanceled()) {
                    // Back closes the innermost layer first: tracks panel, then quality panel,
                    // then the skip banner (left alone while a countdown runs), and only then the
                    // screen.
                    backPressed = false;
                    if (trackPanel != null) {
                        closeTracksPanel();
                        return true;
                    }
                    if (qualityPanel != null) {
                        hideQualityPanel();
                        return true;
                    }
                    if (pendingCountdown == null) {
                        SkipBanner banner = skipBanner;
                        if (banner != null && banner.isShowing()) {
                            skipBanner.clear();
                            return true;
                        }
                    }
                    finish();
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // While the next-episode countdown runs, OK jumps to the next episode straight
                // away; other keys fall through to the final return and are consumed.
                if (pendingCountdown != null) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        EpisodeItem next = findNextEpisode();
                        if (next != null) {
                            playEpisode(next);
                            return true;
                        }
                    }
                } else {
                    // Up and down move inside the current column, left and right switch between
                    // audio and subtitles, and OK applies the focused row; the panel is redrawn
                    // after each handled key.
                    if (trackPanel != null) {
                        List items = trackTab == 0 ? audioLabels : subtitleLabels;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                trackFocus = Math.max(0, trackFocus - 1);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                trackFocus = Math.min(Math.max(0, items.size() - 1), trackFocus + 1);
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                trackTab = 0;
                                trackFocus = 0;
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                trackTab = 1;
                                trackFocus = 0;
                                break;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                applyTrackSelection();
                                break;
                            default:
                                return true;
                        }
                        refreshTracksPanel();
                        return true;
                    }
                    // Down is bounded by the number of actions; left closes the panel. The panel
                    // is redrawn only if the action did not close it.
                    if (qualityPanel != null) {
                        ArrayList actions = qualityActions;
                        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    qualityFocus = Math.max(0, qualityFocus - 1);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    qualityFocus = Math.min(actions.size() - 1, qualityFocus + 1);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    hideQualityPanel();
                                    return true;
                                default:
                                    return true;
                            }
                            if (qualityPanel != null) {
                                showQualityPanel();
                                return true;
                            }
                        } else if (qualityFocus < actions.size()) {
                            ((Runnable) actions.get(qualityFocus)).run();
                            return true;
                        }
                    } else {
                        // OK on a visible skip banner acts only on the first press, not on
                        // auto-repeat; arrow keys dismiss the banner and still do their normal job
                        // below.
                        SkipBanner banner = skipBanner;
                        if (banner != null && banner.isShowing()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                if (event.getRepeatCount() == 0) {
                                    skipBanner.onOkPressed();
                                    return true;
                                }
                                return true;
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                    || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                skipBanner.clear();
                            }
                        }
                        boolean panelVisible = controlsPanel.getVisibility() == View.VISIBLE;
                        // Dispatch for the main screen. ENTER and PLAY_PAUSE skip the block and go
                        // to play/pause or the footer action. STOP closes the screen. Rewind and
                        // fast-forward seek 30 s, PLAY and PAUSE go to togglePlayKey, and up and
                        // down move focus between controls and footer. Left and right move along
                        // the footer when it has focus and seek otherwise, and CENTER acts like
                        // ENTER.
                        playKeys: {
                            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP) {
                                    ArrayList buttons = footButtons;
                                    if (keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                                            && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                                        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                                                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                            break playKeys;
                                        }
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_DPAD_UP:
                                                focusArea = FOCUS_CONTROLS;
                                                refreshFooterButtons();
                                                showControls(true);
                                                return true;
                                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                                // The footer can take focus only when the controls
                                                // are visible and have buttons, so down on a hidden
                                                // panel only shows the controls.
                                                if (panelVisible && !buttons.isEmpty()) {
                                                    focusArea = FOCUS_FOOTER;
                                                    refreshFooterButtons();
                                                }
                                                showControls(true);
                                                return true;
                                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                                break;
                                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                                break playKeys;
                                            default:
                                                return true;
                                        }
                                    }
                                    if (panelVisible && focusArea == FOCUS_FOOTER
                                            && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                                        footFocus = Math.max(0, Math.min(buttons.size() - 1,
                                                footFocus + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1)));
                                        refreshFooterButtons();
                                        showControls(true);
                                        return true;
                                    }
                                    // A step of 0 lets seek choose 10, 30 or 60 s from the press
                                    // count, while the media keys always move 30 s.
                                    seek(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                                                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 30000 : 0,
                                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                                    || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                                    return true;
                                }
                                finish();
                                return true;
                            }
                        }
                        // Play/pause acts only on the first press of a key, so holding OK does not
                        // toggle repeatedly. With footer focus OK runs the focused action, but
                        // the play and pause media keys always go to play/pause.
                        if (event.getRepeatCount() <= 0) {
                            if (panelVisible && focusArea == FOCUS_FOOTER) {
                                int focus = footFocus;
                                ArrayList actions = footActions;
                                if (focus < actions.size() && (keyCode == KeyEvent.KEYCODE_ENTER
                                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                                    showControls(true);
                                    ((Runnable) actions.get(footFocus)).run();
                                    return true;
                                }
                            }
                            togglePlayKey(keyCode);
                            return true;
                        }
                    }
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (trackPanel != null || qualityPanel != null) {
            scheduleHideControls();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * kind selects how the failure is handled. Kinds 1 to 4 and 6 to 9 have their own paths,
     * retrying after state.lastTime, waiting for the network, switching address or handing off. Any
     * other kind, and kind 4 when no other address can be used, goes to the general path that
     * records the failure and moves to the next source.
     */
    public final void onSourceFailure(String reason, int kind, String nextReason) {
        int attempt = playAttempt;
        Handler handler = this.handler;
        TrackSelectionState state = trackSelectionState;
        switch (kind) {
            // Kind 1: the device itself is offline, so nothing is blamed and the player waits for
            // the network.
            case 1:
                onNetworkLost(reason);
                return;
            // Kind 2: the list refused as soon as the video was requested; the same URL is tried
            // again after the delay, from the saved position.
            case 2: {
                Strings.logAppendedLong(new StringBuilder("player: a lista recusou logo ao pedir o v\u00eddeo (")
                        .append(reason).append("); a mesma de novo em "), state.lastTime,
                        " ms (pode ser o limite de telas)");
                String url = currentPlayUrl;
                rememberResumePosition();
                loadingView.setText("Carregando\u2026");
                loadingView.setVisibility(View.VISIBLE);
                stopPlayback();
                handler.postDelayed(new PlayerRunnable(this, attempt, url, 2), state.lastTime);
                return;
            }
            // Kind 3: the connection dropped during playback; the same list is reopened after the
            // delay without marking it as bad.
            case 3: {
                rememberResumePosition();
                reportEvent("queda", connectedSourceAlias());
                AppUtil.logInfo("player: a rede caiu; reconectando na mesma lista");
                loadingView.setText("Reconectando\u2026");
                loadingView.setVisibility(View.VISIBLE);
                String url = currentPlayUrl;
                handler.postDelayed(new PlayerRunnable(this, attempt, url, 3), state.lastTime);
                return;
            }
            // Kind 4: the current address of the list did not answer; if another address was
            // chosen and a URL can be built for it, the same video reopens there from the saved
            // position. The choice is remembered in endpointIndices for later loads.
            case 4: {
                int selected = selectedIndex;
                if (selected >= 0 && !handingOff) {
                    DisabledChannel entry = (DisabledChannel) plan.sources.get(selected);
                    ChannelEntry2 playlist = (ChannelEntry2) originalPlaylists.get(entry.id);
                    int endpoint = state.chosenIndex;
                    if (playlist != null && endpoint >= 0) {
                        ChannelEntry2 replacement = AppUtil.selectUrl(playlist, endpoint);
                        String url;
                        if (plan.series) {
                            EpisodeItem episode = currentEpisode;
                            if (episode == null) {
                                url = null;
                            } else {
                                url = resolveUrl(replacement, entry, MediaType2.SERIE, episode.id,
                                        episode.containerExtension);
                            }
                        } else {
                            url = resolveUrl(replacement, entry, MediaType2.FILME, entry.contentId,
                                    entry.containerExt);
                        }
                        // Leaving the switch lands in the general failure path below.
                        if (url == null) {
                            break;
                        }
                        int failedEndpoint = state.currentIndex;
                        rememberResumePosition();
                        playlistsById.put(entry.id, replacement);
                        endpointIndices.put(entry.id, endpoint);
                        AppUtil.logInfo("player: o " + AppUtil.addressLabel(failedEndpoint) + " da " + entry.channelName
                                + " n\u00e3o respondeu (" + reason + "); o mesmo v\u00eddeo no "
                                + AppUtil.addressLabel(endpoint) + ", do mesmo ponto");
                        loadingView.setText("Carregando\u2026");
                        loadingView.setVisibility(View.VISIBLE);
                        openSourceSoon(url);
                        return;
                    }
                }
                break;
            }
            // Kinds 6 and 8 retry the same URL after the delay because the decoder was busy; kind
            // 7 gives up on this source and counts a decoder failure for the summary.
            case 6: {
                String url = currentPlayUrl;
                Strings.logAppendedLong(new StringBuilder("player: decodificador ocupado; a mesma fonte de novo em "),
                        state.lastTime, " ms");
                loadingView.setText("Preparando o v\u00eddeo\u2026");
                loadingView.setVisibility(View.VISIBLE);
                stopPlayback();
                handler.postDelayed(new PlayerRunnable(this, attempt, url, 0), state.lastTime);
                return;
            }
            case 7:
                reportEvent("decodificador", currentSourceAlias());
                attemptSummary.decoderFailures++;
                stopPlayback();
                tryNextSource("decodificador ocupado");
                return;
            case 8: {
                String url = currentPlayUrl;
                AppUtil.logInfo("player: decodificador ocupado logo depois de refazer o player; de novo em 1 s");
                handler.postDelayed(new PlayerRunnable(this, attempt, url, 1), state.lastTime);
                return;
            }
            case 9:
                fallBackToOldPlayer("formato que o player novo n\u00e3o abre aqui");
                return;
            default:
                break;
        }
        // General path: the failure is recorded only when state.active, which onEpisodesFailed
        // turns off while retrying regardless of the network, so those failures do not count
        // against the list.
        handler.removeCallbacks(startTimeoutTask);
        rememberResumePosition();
        if (state.active) {
            int index = attemptedIndex;
            if (index >= 0) {
                reportEvent("falhou", ((DisabledChannel) plan.sources.get(index)).id);
            }
        }
        if (state.active) {
            int index = attemptedIndex;
            if (index >= 0) {
                String id = ((DisabledChannel) plan.sources.get(index)).id;
                TaskWrapper failed = failedLists;
                if (id != null && !id.isEmpty()) {
                    ((LinkedHashSet) failed.target).add(id);
                }
            }
        }
        if (state.active) {
            int index = attemptedIndex;
            if (index >= 0) {
                DisabledChannel failed = (DisabledChannel) plan.sources.get(index);
                String id = failed.id;
                HashMap counts = state.cache;
                Integer previous = (Integer) counts.get(id);
                int failures;
                if (previous == null) {
                    failures = 1;
                } else {
                    failures = previous.intValue() + 1;
                }
                counts.put(id, failures);
                // Duas falhas: as outras cópias da mesma lista vão para o fim do seu grupo.
                if (failures >= 2) {
                    ArrayList order = startOrder;
                    ArrayList aliases = rankingAliases();
                    ArrayList entries = new ArrayList<>(order.size());
                    for (int position = 0; position < order.size(); position++) {
                        int sourceIndex = (Integer) order.get(position);
                        entries.add((DisabledChannel) plan.sources.get(sourceIndex));
                    }
                    int preferred = preferredCount;
                    ArrayList kinds = new ArrayList<>(entries.size());
                    for (int position = 0; position < entries.size(); position++) {
                        DisabledChannel entry = (DisabledChannel) entries.get(position);
                        String kindLabel;
                        if (position < preferred) {
                            kindLabel = "E";
                        } else {
                            boolean subtitled = entry.subtitled;
                            String quality = entry.quality;
                            String upper;
                            if (quality == null) {
                                upper = "";
                            } else {
                                upper = quality.toUpperCase(Locale.ROOT);
                            }
                            kindLabel = !upper.contains("CAM") && !upper.contains("CINEMA") ? subtitled ? "L" : "D" : "C";
                        }
                        kinds.add(kindLabel);
                    }
                    int from = queueCursor + 1;
                    String failedId = failed.id;
                    boolean moved;
                    if (from >= 0 && from < order.size() && failedId != null && kinds.size() >= order.size()) {
                        moved = false;
                        int end;
                        for (; from < order.size(); from = end) {
                            for (end = from; end < order.size() && ((String) kinds.get(end)).equals(kinds.get(from)); end++) {
                            }
                            ArrayList others = new ArrayList<>();
                            ArrayList sameList = new ArrayList<>();
                            // Inside each run the other lists keep their order and the copies of
                            // the failed list follow them. With the run [a, b, a] and a failing
                            // twice, it becomes [b, a, a]. The aliases were taken before any
                            // change, and each run only rearranges its own positions, so the ids
                            // still match the positions of later runs.
                            for (int position = from; position < end; position++) {
                                (failedId.equals(position < aliases.size() ? aliases.get(position) : null) ? sameList : others)
                                        .add((Integer) order.get(position));
                            }
                            for (int position = from; position < end; position++) {
                                int offset = position - from;
                                Integer replacement = (Integer) (offset < others.size() ? others.get(offset)
                                        : sameList.get(offset - others.size()));
                                int value = replacement;
                                if (((Integer) order.get(position)).intValue() != value) {
                                    order.set(position, replacement);
                                    moved = true;
                                }
                            }
                        }
                    } else {
                        moved = false;
                    }
                    if (moved) {
                        Strings.logAppendedTwo(new StringBuilder("player: a "), failed.channelName,
                                " falhou 2\u00d7 \u2014 as outras c\u00f3pias dela ficam para depois das outras listas (no mesmo idioma)");
                    }
                }
            }
        }
        // A manual quality choice ends with its first failure, so the next attempt searches the
        // whole order again.
        if (forcedLineSelection) {
            forcedLineSelection = false;
            AppUtil.logInfo("player: a fonte escolhida falhou; volta a autom\u00e1tica");
        }
        stopPlayback();
        tryNextSource(nextReason);
    }

    /**
     * Flattens the sections in the map's iteration order and returns the entry right after the one
     * matching the current season and number. It returns null at the end of the list, when the
     * current episode is not found, or when no series details are known.
     */
    public final EpisodeItem findNextEpisode() {
        ContentSummary series = preferredMovie;
        if (series == null) {
            series = fallbackMovie;
        }
        if (series != null && currentEpisode != null) {
            ArrayList all = new ArrayList<>();
            for (List section : (Collection<List>) series.sections.values()) {
                all.addAll(section);
            }
            for (int index = 0; index < all.size(); index++) {
                EpisodeItem episode = (EpisodeItem) all.get(index);
                int season = episode.season;
                EpisodeItem current = currentEpisode;
                if (season == current.season && episode.episode == current.episode) {
                    index++;
                    if (index < all.size()) {
                        return (EpisodeItem) all.get(index);
                    }
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Records the video size and, once the root view has been measured, resizes the surface to the
     * fitted size centered on screen. Layout params are set only when the size changes, so
     * repeated calls do not trigger needless relayouts.
     */
    public final void onVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            View root = rootLayout;
            if (root != null) {
                videoWidth = width;
                videoHeight = height;
                int rootWidth = root.getWidth();
                int rootHeight = rootLayout.getHeight();
                if (rootWidth > 0 && rootHeight > 0) {
                    int[] size = MediaUtils2.fitSize(width, height, rootWidth, rootHeight,
                            MediaUtils.scaleMode(width, height, rootWidth, rootHeight));
                    int fittedWidth = size[0];
                    int fittedHeight = size[1];
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
                    if (layoutParams.width != fittedWidth || layoutParams.height != fittedHeight) {
                        layoutParams.width = fittedWidth;
                        layoutParams.height = fittedHeight;
                        layoutParams.gravity = Gravity.CENTER;
                        videoSurface.setLayoutParams(layoutParams);
                        AppUtil.logInfo("player: v\u00eddeo " + width + "\u00d7" + height + " na tela " + fittedWidth + "\u00d7"
                                + fittedHeight);
                    }
                }
            }
        }
    }

    public final TextView makeTextView(int sizeSp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /**
     * Returns false only when the connectivity service exists and reports no connected active
     * network; a missing service or a runtime failure counts as connected, so playback is never
     * held back by a system that does not answer.
     */
    public final boolean isNetworkAvailable() {
        boolean connected = true;
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            if (manager == null) {
                info = null;
            } else {
                info = manager.getActiveNetworkInfo();
            }
            if (manager != null) {
                if (info != null && info.isConnected()) {
                    return connected;
                }
                connected = false;
            }
        } catch (RuntimeException e) {
            // Sem resposta do sistema, conta como conectado.
        }
        return connected;
    }

    /**
     * Moves to the next source in startOrder and starts it. Every pending timer and any open
     * dialog from the previous attempt is dropped, and playAttempt is incremented so callbacks of
     * the old attempt carry an older number. The recursive calls for a missing playlist always
     * advance queueCursor first, so recursion ends when the order runs out.
     */
    public final void tryNextSource(String previousReason) {
        if (handingOff) {
            return;
        }
        boolean unlocked = unlockedContinue;
        int outcome = 0;
        unlockedContinue = false;
        OptionsDialogView dialog = optionsDialog;
        if (dialog != null) {
            rootLayout.removeView(dialog);
            optionsDialog = null;
        }
        Handler handler = this.handler;
        handler.removeCallbacks(startTimeoutTask);
        PlayerAction stall = stallTask;
        handler.removeCallbacks(stall);
        PlayerAction slowStart = slowStartTask;
        handler.removeCallbacks(slowStart);
        PlayerRunnable retry = pendingRetry;
        if (retry != null) {
            handler.removeCallbacks(retry);
            pendingRetry = null;
        }
        handler.removeCallbacks(networkRetryTask);
        int attempt = playAttempt + 1;
        playAttempt = attempt;
        int first = queueCursor + 1;
        ArrayList aliases = rankingAliases();
        TrackSelectionState state = trackSelectionState;
        int cursor;
        // Lists whose every address already failed in this pass are in skippedLists and are passed
        // over without an attempt.
        for (cursor = Math.max(0, first); cursor < aliases.size() && state.pendingKeys.contains(aliases.get(cursor)); cursor++) {
        }
        queueCursor = cursor;
        if (cursor > first) {
            AppUtil.logInfo("player: " + (queueCursor - first)
                    + " vers\u00e3o(\u00f5es) de lista que n\u00e3o respondeu em nenhum endere\u00e7o fica(m) fora desta passada");
        }
        // Per-attempt flags of the track selection state start clean so that one source's progress
        // is never credited to the next.
        state.enabled = false;
        state.fallbackUsed = false;
        state.selected = false;
        state.waiting = false;
        state.count = 0;
        state.usedIndices.clear();
        int position = queueCursor;
        ArrayList order = startOrder;
        int size = order.size();
        PlaybackWindow network = networkState;
        EpisodeAvailabilityTracker summary = attemptSummary;
        // End of the pass. The failed set is cleared so no list stays marked bad for what may have
        // been a passing problem. The outcome is then chosen in order of priority: retry-anyway
        // returns to waiting for the network, decoder failures on every source show a decoder
        // message, only full lists left hand off to the other player, and anything else shows the
        // summary message.
        if (position >= size) {
            ((LinkedHashSet) failedLists.target).clear();
            AppUtil.logInfo("player: nenhuma lista serviu \u2014 nenhuma fica marcada como ruim (a falha foi do momento)");
            boolean retryAnyway = network.isCatchup;
            int total = order.size();
            boolean empty = plan.sources.isEmpty();
            int decoderFailures = summary.decoderFailures;
            // For example, with 3 sources and 3 decoder failures the TV decoder is blamed instead
            // of the lists; 2 failures out of 3 are not enough.
            if (decoderFailures > 0 && decoderFailures >= total) {
                outcome = 1;
            } else if (summary.busySourceNames.equals(summary.sourceNames) && !empty) {
                outcome = 2;
            }
            if (retryAnyway) {
                outcome = 10;
            }
            if (outcome == 10) {
                AppUtil.logInfo("player: a tentativa 'mesmo assim' n\u00e3o tocou em nenhuma lista \u2014 volta a esperar a internet");
                onNetworkLost("nenhuma lista tocou na tentativa 'mesmo assim'");
                return;
            }
            if (outcome == 1) {
                loadingView.setVisibility(View.GONE);
                AppUtil.logInfo("player: o decodificador da TV n\u00e3o ficou livre em nenhuma fonte");
                showMessage(8000L, "O v\u00eddeo da TV est\u00e1 ocupado ou travado. Feche outros apps de v\u00eddeo; se continuar, desligue e ligue a TV.");
                handler.postDelayed(new PlayerActionTask(this, attempt, 0), 8000L);
                return;
            }
            if (outcome == 2) {
                fallBackToOldPlayer("nenhuma lista abriu no player novo");
                return;
            }
            loadingView.setVisibility(View.GONE);
            String message = summary.buildFailureMessage(plan.series);
            // The summary stays for its reading time but at least 6 s, and the follow-up action is
            // posted with the same delay so it runs when the message is due to go.
            long duration = Math.max(6000L, MessageBanner.estimateDuration(message));
            AppUtil.logInfo("player: mensagem final: " + message);
            showMessage(duration, message);
            handler.postDelayed(new PlayerActionTask(this, attempt, 2), duration);
            return;
        }
        int firstIndex = (Integer) order.get(queueCursor);
        int cursorNow = queueCursor;
        int end;
        // With a manual quality choice only the preferred block is searched; once the cursor is
        // past that block the whole order is searched again.
        if (forcedLineSelection) {
            end = preferredCount;
            if (cursorNow >= end) {
                end = order.size();
            }
        } else {
            end = order.size();
        }
        // The result 1 means only full lists are left in the range. If the summary says only full
        // lists were tried and this is not a retry-anyway attempt, control goes to the other
        // player; otherwise the user is asked before a full list is opened.
        if (PlayerUtils.advancePastFullLists(order, cursorNow, end, new PlayerHook(this, 1), new PlayerHook(this, 2)) == 1) {
            if (!network.isCatchup) {
                boolean empty = plan.sources.isEmpty();
                if (summary.busySourceNames.equals(summary.sourceNames) && !empty) {
                    fallBackToOldPlayer("um arquivo n\u00e3o abriu no player novo e s\u00f3 sobrou lista cheia");
                    return;
                }
            }
            int askIndex = queueCursor;
            DisabledChannel entry = (DisabledChannel) plan.sources.get((Integer) order.get(askIndex));
            stopPlayback();
            loadingView.setVisibility(View.GONE);
            AppUtil.logInfo("player: a " + entry.channelName
                    + " est\u00e1 com todas as telas em uso em outro aparelho e n\u00e3o sobrou outra \u2014 pergunta antes de abrir");
            ScreenLayout palette = TvDisplayUtils.computeScreenLayout(this);
            OptionsDialogView[] holder = new OptionsDialogView[1];
            OptionsDialogView ask = new OptionsDialogView(this, palette, PlayerUtils.displayName(entry.channelName),
                    palette.isTv(), new PlayerCallback(this, holder, askIndex, entry, previousReason, attempt, 1));
            optionsDialog = ask;
            holder[0] = ask;
            rootLayout.addView(ask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Answering or letting the 30 s pass goes through PlayerCallback or PlayerLaunchTask,
            // which carry the attempt number checked in onLockOverlayResult.
            optionsDialog.startCountdown(new PlayerLaunchTask(this, holder, askIndex, entry, previousReason, attempt, 0), 30000L);
            OptionsDialogView shown = optionsDialog;
            // Keys are ignored for the first 600 ms so that a press already under way when the
            // dialog appears is not taken as an answer.
            shown.readyTime = SystemClock.uptimeMillis() + 600L;
            return;
        }
        // The cursor may have moved past full lists, so the source now under the cursor can differ
        // from firstIndex; the difference is logged.
        if (((Integer) order.get(queueCursor)).intValue() != firstIndex) {
            Strings.logAppended(new StringBuilder("player: a ").append(((DisabledChannel) plan.sources.get(firstIndex)).channelName)
                            .append(" est\u00e1 com todas as telas em uso em outro aparelho \u2014 antes, a "),
                    ((DisabledChannel) plan.sources.get((Integer) order.get(queueCursor))).channelName);
        }
        int index = (Integer) order.get(queueCursor);
        int previousAttempted = attemptedIndex;
        attemptedIndex = index;
        DisabledChannel entry = (DisabledChannel) plan.sources.get(index);
        ChannelEntry2 playlist = (ChannelEntry2) playlistsById.get(entry.id);
        // A list with no loaded playlist is skipped with the same reason openSourceSoon uses for a
        // null URL.
        if (playlist == null) {
            tryNextSource("saiu do app");
            return;
        }
        summary.recordAttempt(entry.channelName, entry.full);
        attemptStartedAt = SystemClock.elapsedRealtime();
        StringBuilder line = new StringBuilder("player: tentativa ").append(queueCursor + 1).append(" de ")
                .append(order.size()).append(" pela ").append(entry.channelName);
        String suffix = "";
        StringBuilder withReason = line.append(previousReason == null ? ""
                : Strings.concatThree(" (anterior ", previousReason, ")"));
        if (firstFrameElapsed < 0L) {
            suffix = Strings.appendTwoAndString(new StringBuilder(" \u00b7 "), PlaylistUtils2.formatDelay(okPressedAt, attemptStartedAt),
                    " desde o OK");
        }
        Strings.logAppended(withReason, suffix);
        // A reason other than the missing-episode one means the previous source failed, which
        // changes the loading text, may report a list change and shows a short notice unless the
        // user had just accepted a full list.
        boolean switching;
        if (previousReason != null && !previousReason.equals("n\u00e3o tem este epis\u00f3dio")) {
            switching = true;
        } else {
            switching = false;
        }
        if (switching && previousAttempted >= 0 && previousAttempted < plan.sources.size()
                && !((DisabledChannel) plan.sources.get(previousAttempted)).id.equals(entry.id)) {
            reportEvent("trocou_lista", entry.id);
        }
        loadingView.setText(switching ? "Tentando outra op\u00e7\u00e3o\u2026" : "Carregando\u2026");
        loadingView.setVisibility(View.VISIBLE);
        if (switching && !unlocked) {
            showMessage(4000L, Strings.concatThree("A op\u00e7\u00e3o anterior ", previousReason, ". Tentando outra\u2026"));
        }
        subtitleView.setText(MediaUtils2.joinNonEmpty(entry.group(), entry.channelName));
        // Movies open at once on the list's chosen address; series first need the episode list, so
        // selectedIndex is only set once the episode loads.
        if (!plan.series) {
            selectedIndex = index;
            if (forcedLineSelection && queueCursor >= preferredCount) {
                forcedLineSelection = false;
            }
            state.currentIndex = state.previousIndex = Math.max(0, endpointIndexFor(entry.id));
            openSourceSoon(resolveUrl(playlist, entry, MediaType2.FILME, entry.contentId, entry.containerExt));
            return;
        }
        // Priority positions get 45 s before the stall task runs and also a 15 s slow-start task;
        // other positions only the 15 s stall timeout.
        boolean priority = false;
        int cursorForSeries = queueCursor;
        if (cursorForSeries < priorityCount || forcedLineSelection && cursorForSeries < preferredCount) {
            priority = true;
        }
        handler.postDelayed(stall, priority ? 45000L : 15000L);
        if (priority) {
            handler.postDelayed(slowStart, 15000L);
        }
        loadSeries(entry, playlist, true, new EpisodeLoadCallback(this, attempt, index, entry, playlist));
    }

    /**
     * A test setting can force offline mode, but only if it ends within the next 10 minutes: 5
     * minutes ahead forces offline, while 20 minutes ahead is ignored. Otherwise ignoreOffline,
     * set in onCreate, makes a device that falsely reports no network count as online.
     */
    public final boolean isOnline() {
        boolean connected = isNetworkAvailable();
        long testUntil = getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS)
                .getLong("teste_sem_internet_ate", 0L);
        long now = System.currentTimeMillis();
        boolean testingOffline = testUntil > now && testUntil - now <= 600000L;
        PlaybackWindow network = networkState;
        if (testingOffline) {
            return false;
        }
        return network.isLive || connected;
    }

    /**
     * Does nothing during a countdown or while a seek is pending. Whether a next episode exists is
     * recomputed only when the series object or the current episode changes, compared by identity,
     * so the list is not flattened on every progress tick. When the banner update returns true
     * while the footer has focus, focus goes back to the controls.
     */
    public final void updateSkipBanner(long position, long duration) {
        SkipBanner banner = skipBanner;
        if (banner != null && pendingCountdown == null && seekTarget < 0L) {
            ContentSummary series = preferredMovie;
            if (series == null) {
                series = fallbackMovie;
            }
            if (series != lastSeries || currentEpisode != lastEpisode) {
                lastSeries = series;
                lastEpisode = currentEpisode;
                hasNextEpisode = findNextEpisode() != null;
            }
            if (banner.update(position, duration, hasNextEpisode, trackPanel == null && qualityPanel == null)
                    && focusArea == FOCUS_FOOTER) {
                focusArea = FOCUS_CONTROLS;
                refreshFooterButtons();
            }
        }
    }

    /**
     * Shows the pending seek target instead of the real position while presses are still arriving.
     * The loading label goes away only after playback actually advanced more than 300 ms between
     * two refreshes. With 90 min total and 30 min shown, the bar fraction is 0.333 and the
     * remaining time reads as minus 60 min. The try block drops a refresh that races with a
     * released player.
     */
    public final void refreshPlaybackUi() {
        updatePauseLabel();
        if (player != null && playerReady) {
            try {
                long duration = currentDuration();
                long position = player.getCurrentPosition();
                long shown = seekTarget;
                if (shown < 0L) {
                    shown = position;
                }
                if (loadingView.getVisibility() == View.VISIBLE && player.isPlaying()) {
                    long last = lastPlaybackPosition;
                    if (last >= 0L && position > last + 300L) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                lastPlaybackPosition = position;
                updateSkipBanner(position, duration);
                if (controlsPanel.getVisibility() == View.VISIBLE) {
                    View button = centerButton;
                    if (button != null) {
                        button.invalidate();
                    }
                    currentTimeView.setText(DetailPageView.formatTime(shown));
                    durationView.setText(duration > 0L ? "-".concat(DetailPageView.formatTime(Math.max(0L, duration - shown))) : "");
                    SeekBarView bar = progressBar;
                    bar.progress = duration > 0L ? (float) shown / duration : 0.0F;
                    bar.invalidate();
                }
            } catch (IllegalStateException e) {
                // O player pode ter sido liberado no meio da atualização.
            }
        }
    }

    /**
     * Buttons are not focusable, because D-pad focus is kept by hand in footFocus; the button and
     * its action are added at the same position of the two parallel lists.
     */
    public final void addFooterButton(ViewGroup group, String label, Runnable action) {
        TextView button = makeTextView(15, -1117450, true);
        button.setText(label);
        button.setPadding(dp(14), trackPanelCompact ? dp(6) : dp(10), dp(14), trackPanelCompact ? dp(6) : dp(10));
        button.setOnClickListener(new ClickAction2(this, action, 2));
        button.setFocusable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp(10);
        group.addView(button, params);
        footButtons.add(button);
        footActions.add(action);
    }

    /**
     * Cancels the timers armed for the series attempt. The failure is counted only while online,
     * so an outage does not count against the list. Kind 2 records the list as missing the
     * episode; kind 1 on a list with several addresses puts the list in skippedLists for the rest
     * of the pass.
     */
    public final void onEpisodesFailed(int kind) {
        Handler handler = this.handler;
        handler.removeCallbacks(stallTask);
        handler.removeCallbacks(slowStartTask);
        handler.removeCallbacks(startTimeoutTask);
        boolean online = isOnline();
        int failureKind = 1;
        if (online) {
            EpisodeAvailabilityTracker summary = attemptSummary;
            if (kind == 2) {
                summary.successCount++;
                if (!summary.lastSourceName.isEmpty()) {
                    summary.unusedSourceNames.add(summary.lastSourceName);
                }
            } else {
                summary.recordNoResponse();
            }
        }
        PlayerFlags status = buildStatus(attemptedIndex);
        TrackSelectionState state = trackSelectionState;
        if (kind == 1) {
            if (status.retryCount > 1) {
                String listId = status.label;
                if (listId != null && !listId.isEmpty()) {
                    state.pendingKeys.add(listId);
                }
            }
        }
        boolean retryAnyway = status.prepared;
        // While retrying regardless of the network the failure is not recorded against the list;
        // kind 5 sends it down the general path of onSourceFailure, and kind 1 treats it as a lost
        // network.
        state.active = !retryAnyway;
        onSourceFailure("n\u00e3o mandou os epis\u00f3dios", status.running || retryAnyway ? 5 : failureKind,
                "n\u00e3o mandou os epis\u00f3dios");
    }

    /**
     * Builds one column of the tracks panel; column 0 is audio and 1 subtitles, matching trackTab.
     * The empty-list row can only appear for audio, because the subtitle list always holds the off
     * row. The focused row gets the focus background and an accessibility announcement.
     */
    public final LinearLayout buildTrackColumn(String heading, ArrayList items, int activeIndex, int column) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = makeTextView(18, -1117450, true);
        title.setText(heading);
        title.setPadding(dp(8), 0, 0, dp(8));
        layout.addView(title);
        if (items.isEmpty()) {
            TextView empty = makeTextView(15, -3288874, false);
            empty.setText("S\u00f3 uma faixa");
            empty.setPadding(dp(8), dp(4), 0, 0);
            layout.addView(empty);
        }
        for (int index = 0; index < items.size(); index++) {
            boolean active = index == activeIndex;
            boolean focused = trackTab == column && trackFocus == index;
            TextView option = makeTextView(16, -1117450, active);
            option.setText(IconText.withCheck(this, (String) items.get(index), active));
            if (focused) {
                PlaylistUtils2.announceAccessibility(option,
                        new StringBuilder().append(column == 0 ? "\u00c1udio " : "Legenda ").append((String) items.get(index))
                                .append(active ? ", escolhida" : "").toString());
            }
            option.setPadding(dp(8), trackPanelCompact ? dp(6) : dp(10), dp(8), trackPanelCompact ? dp(6) : dp(10));
            option.setBackground(focused ? makeFocusDrawable(10) : null);
            option.setOnClickListener(new PlayerClickListener(this, column, index, 0));
            option.setFocusable(false);
            layout.addView(option);
            if (focused) {
                View panel = trackPanel;
                if (panel != null && panel.getParent() instanceof ScrollView) {
                    View scroll = (ScrollView) panel.getParent();
                    scroll.post(new QueuedJob(this, option, panel, scroll, 3));
                }
            }
        }
        return layout;
    }

    /**
     * Rebuilds the quality panel from scratch, together with its parallel actions list. Row 0 is
     * automatic selection, checked when no manual choice is active. After it comes one row per
     * version group with the same subtitled flag as the source playing, or as the first source
     * when nothing valid is selected. Group rows are checked only while a manual choice is active
     * and the group contains the playing index.
     */
    public final void showQualityPanel() {
        qualityPanel.removeAllViews();
        ArrayList actions = qualityActions;
        actions.clear();
        TextView title = makeTextView(18, -1117450, true);
        title.setText("Qualidade");
        title.setPadding(dp(8), 0, 0, dp(8));
        qualityPanel.addView(title);
        ArrayList labels = new ArrayList<>();
        ArrayList checked = new ArrayList<>();
        labels.add("Autom\u00e1tica (recomendada)");
        checked.add(Boolean.valueOf(!forcedLineSelection));
        actions.add(new PlayerAction(this, 0));
        Plan currentPlan = this.plan;
        int selected = selectedIndex;
        ArrayList groups = new ArrayList<>();
        if (currentPlan != null) {
            ArrayList sources = currentPlan.sources;
            if (!sources.isEmpty()) {
                boolean selectedValid;
                if (selected >= 0 && selected < sources.size()) {
                    selectedValid = true;
                } else {
                    selectedValid = false;
                }
                // Só versões no mesmo idioma (dublado ou legendado) da que está tocando.
                boolean subtitled = ((DisabledChannel) sources.get(selectedValid ? selected : 0)).subtitled;
                LinkedHashMap members = new LinkedHashMap<>();
                LinkedHashMap ranks = new LinkedHashMap<>();
                for (int index = 0; index < sources.size(); index++) {
                    DisabledChannel entry = (DisabledChannel) sources.get(index);
                    if (entry.subtitled == subtitled) {
                        String quality = entry.quality;
                        String upper;
                        if (quality == null) {
                            upper = "";
                        } else {
                            upper = quality.toUpperCase(Locale.ROOT);
                        }
                        String name;
                        // CAM and cinema sources all share one group, whatever label the version
                        // formatter would give them.
                        if (!upper.contains("CAM") && !upper.contains("CINEMA")) {
                            name = AppUtil.formatVersionLabel(entry);
                        } else {
                            name = "gravado no cinema";
                        }
                        List group = (List) members.get(name);
                        if (group == null) {
                            group = new ArrayList<>();
                            members.put(name, group);
                            int rank;
                            // Rank is -1 for cinema recordings, 0 for "Outras versões", and
                            // otherwise ten times the resolution score (or the quality score when
                            // no resolution parses), plus 2 for DV or Dolby or 1 for HDR. A score
                            // of 4 with HDR therefore ranks 41.
                            if (name.equals("Outras vers\u00f5es")) {
                                rank = 0;
                            } else if (!name.equals("gravado no cinema")) {
                                String entryQuality = entry.quality;
                                String resolution = entry.resolution;
                                String upperQuality;
                                if (entryQuality == null) {
                                    upperQuality = "";
                                } else {
                                    upperQuality = entryQuality.toUpperCase(Locale.ROOT);
                                }
                                if (!upperQuality.contains("CAM") && !upperQuality.contains("CINEMA")) {
                                    int[] size = PlaylistUtils2.parseResolution(resolution);
                                    rank = (size != null ? PlaylistUtils2.sizeCategory(size[0], size[1])
                                            : PlaylistUtils2.qualityFromName(upperQuality)) * 10
                                            + (!upperQuality.contains("DV") && !upperQuality.contains("DOLBY")
                                            ? upperQuality.contains("HDR") ? 1 : 0 : 2);
                                } else {
                                    rank = -1;
                                }
                            } else {
                                rank = -1;
                            }
                            ranks.put(name, rank);
                        }
                        group.add(Integer.valueOf(index));
                    }
                }
                ArrayList names = new ArrayList<>(members.keySet());
                Collections.sort(names, new MultiKeyComparator(ranks, 3));
                boolean ranked = false;
                for (int index = 1; index < names.size(); index++) {
                    if (((Integer) ranks.get(names.get(index))).intValue() > 0) {
                        ranked = true;
                    }
                }
                // "melhor qualidade" is added to the first group only when it and at least one
                // later group have a rank above 0, so it is not shown when there is nothing to
                // compare.
                boolean bestFirst = ranked && ((Integer) ranks.get(names.get(0))).intValue() > 0;
                for (int index = 0; index < names.size(); index++) {
                    String name = (String) names.get(index);
                    List group = (List) members.get(name);
                    StringBuilder label = new StringBuilder(name);
                    if (index == 0 && bestFirst) {
                        label.append(" \u00b7 melhor qualidade");
                    }
                    if (selectedValid && group.contains(selected)) {
                        label.append(" \u00b7 tocando");
                    }
                    groups.add(new SourceGroup(name, label.toString(), group));
                }
            }
        }
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            SourceGroup group = (SourceGroup) groups.get(groupIndex);
            List groupMembers = group.members;
            Plan planNow = this.plan;
            int playing = selectedIndex;
            ArrayList channelNames = new ArrayList<>();
            // Channel names are collected in the order returned by AppUtil.reorderByName, trimmed,
            // with blanks and duplicates removed.
            ArrayList ordered = AppUtil.reorderByName(planNow, group.members, playing);
            for (int position = 0; position < ordered.size(); position++) {
                int index = (Integer) ordered.get(position);
                if (index >= 0) {
                    if (index >= planNow.sources.size()) {
                        continue;
                    }
                    ArrayList sources = planNow.sources;
                    String name;
                    if (((DisabledChannel) sources.get(index)).channelName == null) {
                        name = "";
                    } else {
                        name = ((DisabledChannel) sources.get(index)).channelName.trim();
                    }
                    if (!name.isEmpty() && !channelNames.contains(name)) {
                        channelNames.add(name);
                    }
                }
            }
            boolean empty = channelNames.isEmpty();
            String label = group.label;
            if (!empty) {
                ArrayList shortNames = new ArrayList<>();
                for (int position = 0; position < channelNames.size() && position < 2; position++) {
                    shortNames.add(LiveSources.shortenLabel((String) channelNames.get(position)));
                }
                // Two names that shorten to the same text are shown in full so they can still be
                // told apart; more than two names add "+" and the number left.
                boolean sameShort = shortNames.size() == 2 && ((String) shortNames.get(0)).equals(shortNames.get(1));
                StringBuilder detail = new StringBuilder();
                for (int position = 0; position < shortNames.size(); position++) {
                    detail.append(position == 0 ? "" : ", ");
                    detail.append((String) (sameShort ? channelNames.get(position) : shortNames.get(position)));
                }
                if (channelNames.size() > 2) {
                    detail.append(" +");
                    detail.append(channelNames.size() - 2);
                }
                String name = group.name;
                // The detail is inserted right after the group name, keeping any suffix. The label
                // "1080p · tocando" with channels A, B and C becomes "1080p · A, B +1 · tocando",
                // with shortened names.
                label = name + " \u00b7 " + detail + label.substring(Math.min(name.length(), label.length()));
            }
            labels.add(label);
            checked.add(Boolean.valueOf(forcedLineSelection && groupMembers.contains(Integer.valueOf(selectedIndex))));
            // The row records its version and posts qualityRunnable (PlayerAction 19), which
            // applies it after the panel has closed.
            final List members = groupMembers;
            final int row = groupIndex + 1;
            actions.add((Runnable) () -> {
                pendingSource = members;
                pendingOption = row;
                hideQualityPanel();
                handler.removeCallbacks(qualityRunnable);
                handler.post(qualityRunnable);
            });
        }
        for (int index = 0; index < labels.size(); index++) {
            boolean focused = index == qualityFocus;
            boolean chosen = (Boolean) checked.get(index);
            TextView option = makeTextView(16, -1117450, chosen);
            option.setText(IconText.withCheck(this, (String) labels.get(index), chosen));
            option.setSingleLine(true);
            option.setEllipsize(TextUtils.TruncateAt.END);
            if (focused) {
                PlaylistUtils2.announceAccessibility(option,
                        new StringBuilder().append((String) labels.get(index)).append(chosen ? ", escolhida" : "")
                                .toString());
            }
            option.setPadding(dp(8), trackPanelCompact ? dp(6) : dp(10), dp(8), trackPanelCompact ? dp(6) : dp(10));
            option.setBackground(focused ? makeFocusDrawable(10) : null);
            option.setOnClickListener(new ItemClickListener2(this, index, 7));
            option.setFocusable(false);
            // Rows are single-line and ellipsized at a fixed width, wider on TV, so long channel
            // lists do not stretch the panel.
            qualityPanel.addView(option, new LinearLayout.LayoutParams(dp(trackPanelCompact ? 460 : 320),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (focused) {
                View panel = qualityPanel;
                if (panel.getParent() instanceof ScrollView) {
                    View scroll = (ScrollView) panel.getParent();
                    scroll.post(new QueuedJob(this, option, panel, scroll, 3));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Increments the shared count of open player screens; onDestroy passes the executor to
        // PlayerInstances.release.
        PlayerInstances.open.incrementAndGet();
        okPressedAt = getIntent().getLongExtra("okEm", 0L);
        AppUtil.logInfo(new StringBuilder("player: tela aberta ")
                .append(PlaylistUtils2.formatDelay(okPressedAt, SystemClock.elapsedRealtime()))
                .append(" desde o OK (").append(AquecerReceiver.warmingUp ? "processo aquecido" : "processo novo").append(")")
                .toString());
        AppFiles.dir = getFilesDir();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtil.installFallbackTrust(getApplicationContext());
        // Without a readable plan there is nothing to play, so the screen closes before any UI is
        // built.
        try {
            this.plan = Plan.parse(getIntent().getStringExtra("plano"));
        } catch (IOException e) {
            AppUtil.logInfo("player: sem plano (" + e.getMessage() + ")");
            finish();
            return;
        }
        // The receiver is registered before the access check, and onDestroy unregisters it even
        // when the check already finished the activity.
        registerStopReceiver(true);
        if (enforceAccessLock(true)) {
            return;
        }
        String saved = (prefs = getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS)).getString("fontes", "");
        ProbeCache loaded = new ProbeCache(1);
        if (saved != null) {
            String[] lines = saved.split("\n");
            for (String line : lines) {
                String[] parts = line.split("\t", -1);
                // Accepts the seven- and eight-field forms, the eighth field being blockedUntil.
                // Lines with NaN or infinite scores, or with unparsable numbers, are dropped;
                // negative scores and block times are raised to 0.
                if ((parts.length == 7 || parts.length == 8) && (parts[0].equals("N") && !parts[1].isEmpty())) {
                    TransferStats stat = new TransferStats();
                    try {
                        stat.speed = Double.parseDouble(parts[2]);
                        stat.peakSpeed = Double.parseDouble(parts[3]);
                        if (!Double.isNaN(stat.speed) && !Double.isNaN(stat.peakSpeed)
                                && !Double.isInfinite(stat.speed) && !Double.isInfinite(stat.peakSpeed)) {
                            stat.speed = Math.max(0.0, stat.speed);
                            stat.peakSpeed = Math.max(0.0, stat.peakSpeed);
                            stat.startMillis = Long.parseLong(parts[4]);
                            stat.lastBytes = Long.parseLong(parts[5]);
                            stat.lastMillis = Long.parseLong(parts[6]);
                            if (parts.length == 8) {
                                stat.totalBytes = Math.max(0L, Long.parseLong(parts[7]));
                            }
                            loaded.entries.put(parts[1], stat);
                        }
                    } catch (NumberFormatException e) {
                        // Linha inválida fica de fora.
                    }
                }
            }
            // Keeps at most 100 lists, dropping the first ones in insertion order, which follows
            // the order the lines were saved; with 130 saved lines the first 30 are dropped.
            while (true) {
                LinkedHashMap entries = loaded.entries;
                if (entries.size() <= 100) {
                    break;
                }
                Iterator iterator = entries.keySet().iterator();
                iterator.next();
                iterator.remove();
            }
        }
        sourceStats = loaded;
        long longWaitUntil = prefs.getLong("espera_maior_ate", 0L);
        long now = System.currentTimeMillis();
        // The long-wait setting counts only while its end lies in the future and no more than 24 h
        // ahead, so a far-future value does not turn it on for good.
        longWait = longWaitUntil > 0L && now < longWaitUntil && longWaitUntil - now <= 86400000L;
        PlaybackWindow network = networkState;
        long distrustUntil = prefs.getLong("rede_nao_confiar_ate", 0L);
        long nowForNetwork = System.currentTimeMillis();
        // Ignoring offline reports works the same way, but with a 30-minute limit.
        if (distrustUntil > nowForNetwork && distrustUntil - nowForNetwork <= 1800000L) {
            network.isLive = true;
        }
        if (network.isLive) {
            AppUtil.logInfo("player: este aparelho disse 'sem rede' com a internet funcionando h\u00e1 pouco \u2014 esse aviso n\u00e3o segura o filme");
        }
        // Parallel lists of ids and group keys, by plan index; full lists are collected separately
        // so they go last in their group.
        ArrayList ids = new ArrayList<>();
        ArrayList groupKeys = new ArrayList<>();
        HashSet fullLists = new HashSet<>();
        ArrayList sources = this.plan.sources;
        for (int index = 0; index < sources.size(); index++) {
            DisabledChannel entry = (DisabledChannel) sources.get(index);
            ids.add(entry.id);
            groupKeys.add(entry.group());
            if (entry.full) {
                fullLists.add(entry.id);
            }
        }
        ProbeCache stats = sourceStats;
        long sortTime = System.currentTimeMillis();
        ArrayList sorted;
        // Dentro de cada grupo: primeiro as fontes boas, depois as que falharam há pouco, por último as cheias.
        synchronized (stats) {
            // Groups are runs of consecutive sources with the same group key, so the plan's
            // grouping must keep such entries together. Inside each run the comparator orders by
            // the stored stats, and the run is split into healthy, recently penalized and full
            // lists, appended in that order.
            sorted = new ArrayList<>();
            int groupEnd;
            for (int groupStart = 0; groupStart < ids.size(); groupStart = groupEnd) {
                for (groupEnd = groupStart; groupEnd < ids.size() && ((String) groupKeys.get(groupEnd)).equals(groupKeys.get(groupStart)); groupEnd++) {
                }
                ArrayList members = new ArrayList<>();
                for (int index = groupStart; index < groupEnd; index++) {
                    members.add(Integer.valueOf(index));
                }
                Collections.sort(members, new StringIndexComparator(stats, ids, sortTime));
                ArrayList healthy = new ArrayList<>();
                ArrayList penalized = new ArrayList<>();
                ArrayList full = new ArrayList<>();
                for (int position = 0; position < members.size(); position++) {
                    Integer member = (Integer) members.get(position);
                    int index = member;
                    (fullLists.contains(ids.get(index)) ? full
                            : stats.isCoolingDown(sortTime, (String) ids.get(index)) ? penalized : healthy).add(member);
                }
                ProbeCache.dedupeIndices(healthy, ids, sorted);
                ProbeCache.dedupeIndices(penalized, ids, sorted);
                ProbeCache.dedupeIndices(full, ids, sorted);
            }
        }
        ArrayList reordered = new ArrayList<>();
        for (int position = 0; position < sorted.size(); position++) {
            int index = (Integer) sorted.get(position);
            reordered.add((DisabledChannel) this.plan.sources.get(index));
        }
        // The reorder is logged only when a different source comes first than the plan had.
        if (!sorted.isEmpty() && ((Integer) sorted.get(0)).intValue() != 0) {
            Strings.logAppendedTwo(new StringBuilder("player: aprendizado \u2014 come\u00e7a pela ")
                            .append(((DisabledChannel) reordered.get(0)).channelName).append(" (a "),
                    ((DisabledChannel) this.plan.sources.get(0)).channelName, " falhou ou travou h\u00e1 pouco)");
        }
        // The plan's list is replaced in place, so every index used from here on, including those
        // in startOrder, refers to the new order.
        this.plan.sources.clear();
        this.plan.sources.addAll(reordered);
        Plan current = this.plan;
        seasonNumber = current.season;
        episodeNumber = current.episode;
        savedPosition = current.startPosition;
        SkipBanner.cacheText(tmdbId = current.tmdbId, current.imdbId);
        trackPanelCompact = TvDisplayUtils.isTelevision(this);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(-16777216);
        // Touches on the root go through the gesture detector.
        GestureDetector detector = new GestureDetector(this, new GestureHandler(this, 0));
        rootLayout.setOnTouchListener(new GestureTouchListener(detector, 0));
        SurfaceView surface = videoSurface = new SurfaceView(this);
        rootLayout.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        rootLayout.addOnLayoutChangeListener(new LayoutChangeListener2(this, 1));
        overlayText = makeTextView(22, -1, true);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setShadowLayer(6.0F, 0.0F, 0.0F, -16777216);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        overlayParams.bottomMargin = dp(60);
        rootLayout.addView(overlayText, overlayParams);
        loadingView = makeTextView(20, -1117450, true);
        loadingView.setText("Carregando\u2026");
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(dp(22), dp(10), dp(22), dp(10));
        View loading = loadingView;
        GradientDrawable loadingBackground = Strings.createColorDrawable(-872415232);
        loadingBackground.setCornerRadius(dp(22));
        loading.setBackground(loadingBackground);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (!trackPanelCompact) {
            loadingParams.topMargin = dp(150);
        }
        rootLayout.addView(loadingView, loadingParams);
        controlsPanel = new FrameLayout(this);
        View topShade = new View(this);
        topShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-872415232, 0}));
        controlsPanel.addView(topShade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120),
                Gravity.TOP));
        View bottomShade = new View(this);
        bottomShade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{-587202560, 0}));
        controlsPanel.addView(bottomShade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180),
                Gravity.BOTTOM));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(trackPanelCompact ? dp(40) : dp(64), dp(24), dp(40), 0);
        titleView = makeTextView(24, -1117450, true);
        subtitleView = makeTextView(15, -3288874, false);
        header.addView(titleView);
        header.addView(subtitleView);
        controlsPanel.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The touch layout gets a back arrow and three round buttons centered on screen; the
        // compact TV layout gets pause and 10 s seek buttons in the footer instead.
        if (!trackPanelCompact) {
            TextView back = makeTextView(30, -1117450, true);
            back.setText("\u2039");
            back.setGravity(Gravity.CENTER);
            back.setOnClickListener(new ClickHandler3(this, 8));
            back.setFocusable(false);
            ViewGroup.MarginLayoutParams backParams = new FrameLayout.LayoutParams(dp(48), dp(48),
                    Gravity.START | Gravity.TOP);
            backParams.setMargins(dp(8), dp(18), 0, 0);
            controlsPanel.addView(back, backParams);
            LinearLayout touchButtons = new LinearLayout(this);
            touchButtons.setGravity(Gravity.CENTER_VERTICAL);
            SeekButtonView rewindButton = new SeekButtonView(this, 1, new PlayerAction(this, 12));
            centerButton = new SeekButtonView(this, 0, new PlayerAction(this, 13));
            SeekButtonView forwardButton = new SeekButtonView(this, 2, new PlayerAction(this, 14));
            LinearLayout.LayoutParams sideParams = new LinearLayout.LayoutParams(dp(56), dp(56));
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(dp(72), dp(72));
            centerParams.leftMargin = centerParams.rightMargin = dp(36);
            touchButtons.addView(rewindButton, sideParams);
            touchButtons.addView(centerButton, centerParams);
            touchButtons.addView(forwardButton, new LinearLayout.LayoutParams(dp(56), dp(56)));
            controlsPanel.addView(touchButtons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(dp(40), 0, dp(40), dp(22));
        LinearLayout timeline = new LinearLayout(this);
        timeline.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeView = makeTextView(15, -1117450, false);
        durationView = makeTextView(15, -1117450, false);
        progressBar = new SeekBarView(this);
        timeline.addView(currentTimeView, new LinearLayout.LayoutParams(dp(70), ViewGroup.LayoutParams.WRAP_CONTENT));
        timeline.addView(progressBar, new LinearLayout.LayoutParams(0, trackPanelCompact ? dp(24) : dp(40), 1.0F));
        durationView.setGravity(Gravity.END);
        timeline.addView(durationView, new LinearLayout.LayoutParams(dp(70), ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.addView(timeline);
        ViewGroup buttonRow;
        // TV uses a single row; the touch layout uses a flow layout so the buttons wrap on narrow
        // screens.
        if (trackPanelCompact) {
            buttonRow = new LinearLayout(this);
        } else {
            buttonRow = new FlowLayout(this, dp(8));
        }
        buttonRow.setPadding(0, dp(10), 0, 0);
        footer.addView(buttonRow);
        if (trackPanelCompact) {
            addFooterButton(buttonRow, "Pausar", new PlayerAction(this, 15));
            pauseLabel = (TextView) Strings.fromEnd(footButtons, 1);
            addFooterButton(buttonRow, "\u221210 s", new PlayerAction(this, 16));
            addFooterButton(buttonRow, "+10 s", new PlayerAction(this, 17));
        }
        addFooterButton(buttonRow, "\u00c1udio e legendas", new PlayerAction(this, 18));
        addFooterButton(buttonRow, "Qualidade", new PlayerAction(this, 9));
        Plan planForNext = this.plan;
        if (planForNext != null && planForNext.series) {
            addFooterButton(buttonRow, "Pr\u00f3ximo epis\u00f3dio", new PlayerAction(this, 10));
        }
        addFooterButton(buttonRow, "Sair", new PlayerAction(this, 11));
        controlsPanel.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        rootLayout.addView(controlsPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The controls start hidden and appear through showControls on the first key or gesture.
        controlsPanel.setVisibility(View.GONE);
        TextView message = messageView = makeTextView(16, -15265270, true);
        GradientDrawable messageBackground = Strings.createColorDrawable(-1529542);
        messageBackground.setCornerRadius(dp(20));
        message.setBackground(messageBackground);
        messageView.setPadding(dp(18), dp(8), dp(18), dp(8));
        messageView.setVisibility(View.GONE);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        messageParams.topMargin = dp(90);
        messageParams.leftMargin = messageParams.rightMargin = dp(32);
        messageView.setGravity(Gravity.CENTER);
        rootLayout.addView(messageView, messageParams);
        Plan planForBanner = this.plan;
        // Only series get the skip banner; for movies skipBanner stays null, and every use checks
        // for that.
        if (planForBanner != null && planForBanner.series) {
            this.skipBanner = new SkipBanner(this, rootLayout, handler, trackPanelCompact, bannerCallback);
        }
        setContentView(rootLayout);
        TvDisplayUtils.applyImmersiveMode(this);
        refreshFooterButtons();
        titleView.setText(this.plan.title);
        subtitleView.setText(this.plan.version);
        // Resets to plan order with no preferred block; the task posted last on the background
        // executor continues the startup.
        setStartIndex(-1);
        this.backgroundExecutor.execute(new PlayerAction(this, 20));
    }

    /**
     * The banner is marked closed and its generation bumped before its executor is interrupted
     * with shutdownNow. The two player executors only stop taking new work with shutdown and let
     * running tasks finish.
     */
    @Override
    public final void onDestroy() {
        registerStopReceiver(false);
        SkipBanner banner = this.skipBanner;
        if (banner != null) {
            banner.disabled = true;
            banner.requestCounter++;
            banner.executor.shutdownNow();
        }
        ExecutorService executor = this.backgroundExecutor;
        executor.shutdown();
        playerExecutor.shutdown();
        Analytics.schedule(getApplicationContext(), 0L);
        super.onDestroy();
        PlayerInstances.release(executor);
    }

    /**
     * Leaving the screen always ends it. Saves run synchronously and before stopPlayback clears
     * playerReady, and handingOff stops any new attempt. The leave time is stored only when the
     * activity was not already finishing, which means the app left the screen.
     */
    @Override
    public final void onStop() {
        sendProgress(false, true);
        savePlaybackState(true);
        saveSourceStats(true);
        handingOff = true;
        handler.removeCallbacksAndMessages(null);
        stopPlayback();
        releasePlayer();
        if (!isFinishing()) {
            getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS).edit()
                    .putLong("saiu_do_app_em", SystemClock.elapsedRealtime())
                    .commit();
        }
        super.onStop();
        finish();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only reports the event, and only while something is playing; nothing is freed here.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && playerReady) {
            reportEvent("memoria", connectedSourceAlias());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hides the system bars again each time the window gets focus back, for example after
            // a dialog or a system overlay.
            TvDisplayUtils.setFullscreen(this, true);
        }
    }

    /**
     * Redraws both columns from the current lists after every change; trackPanel must be open.
     */
    public final void refreshTracksPanel() {
        trackPanel.removeAllViews();
        trackPanel.addView(buildTrackColumn("\u00c1udio", audioLabels, audioSelected, 0),
                new LinearLayout.LayoutParams(dp(220), ViewGroup.LayoutParams.WRAP_CONTENT));
        trackPanel.addView(buildTrackColumn("Legendas", subtitleLabels, subtitleSelected, 1),
                new LinearLayout.LayoutParams(dp(220), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A cached result calls back at once with 0. Otherwise the callback joins the waiting list for
     * the key, and only the first caller starts a fetch. A later urgent caller starts another
     * fetch unless the key is already in the urgent set, so an urgent request does not have to
     * wait behind a background fetch.
     */
    public final void loadSeries(DisabledChannel entry, ChannelEntry2 playlist, boolean urgent, SelectionListener callback) {
        String key = entry.id + "|" + entry.contentId;
        ContentSummary cached = (ContentSummary) seriesDetails.get(key);
        if (cached != null) {
            callback.onSelected(cached, 0);
            return;
        }
        HostCache queue = this.pendingFetches;
        boolean start;
        synchronized (queue) {
            List waiting = (List) ((HashMap) queue.primary).get(key);
            if (waiting == null) {
                ArrayList callbacks = new ArrayList<>();
                callbacks.add(callback);
                ((HashMap) queue.primary).put(key, callbacks);
                start = true;
            } else {
                waiting.add(callback);
                start = urgent && !((HashSet) queue.secondary).contains(key);
            }
        }
        if (!start) {
            return;
        }
        ChannelEntry2 original = (ChannelEntry2) this.originalPlaylists.get(entry.id);
        ArrayList fallbacks = new ArrayList<>();
        if (original != null) {
            int current = endpointIndexFor(entry.id);
            HashSet used = new HashSet<>();
            used.add(current);
            // Os outros endereços da lista, na ordem, para tentar se o atual não responder.
            while (true) {
                int count = original.isSingleSource() ? 1 : AppUtil.collectUrls(original).size();
                int next = 0;
                while (true) {
                    if (next >= count) {
                        next = -1;
                        break;
                    }
                    if (next != current && !used.contains(next)) {
                        break;
                    }
                    next++;
                }
                if (next < 0) {
                    break;
                }
                fallbacks.add(Integer.valueOf(next));
                used.add(next);
            }
        }
        (urgent ? playerExecutor : backgroundExecutor).execute(new LoadTask(this, key, playlist, entry, fallbacks,
                original, urgent));
    }

    /**
     * Applies a quality chosen in the panel: the chosen version's sources go first and the search
     * stays inside them (forcedLineSelection) until one fails. If the playing source belongs to
     * that version only the choice is recorded; otherwise playback moves there from the same point.
     */
    public final void switchSource(List members, int row) {
        if (members == null || members.isEmpty() || plan == null) {
            return;
        }
        forcedLineSelection = true;
        qualityFocus = row;
        if (player != null && playerReady && members.contains(selectedIndex)) {
            showMessage(3000L, "Qualidade escolhida.");
            return;
        }
        rememberResumePosition();
        setStartOrder(members);
        AppUtil.logInfo("player: qualidade escolhida \u2014 " + members.size() + " fonte(s), do mesmo ponto");
        showMessage(3000L, "Trocando de qualidade, do mesmo ponto\u2026");
        stopPlayback();
        tryNextSource(null);
    }

    /**
     * Adult titles are reported under a generic label instead of their name.
     */
    public final void reportEvent(String event, String listId) {
        Context context = getApplicationContext();
        Plan current = this.plan;
        Analytics.record(context, event, listId, current == null ? "" : current.adult ? "Conte\u00fado adulto" : current.title);
    }

    /**
     * Lists with a loaded playlist that are not penalized right now, then narrowed by
     * PlayerUtils.filterSources with the plan's sources and the accepted full lists.
     */
    public final HashSet healthyLists() {
        HashSet lists = new HashSet<>();
        long now = System.currentTimeMillis();
        for (String id : (Set<String>) playlistsById.keySet()) {
            if (!sourceStats.isCoolingDown(now, id)) {
                lists.add(id);
            }
        }
        return PlayerUtils.filterSources(lists, plan.sources, acceptedLists);
    }

    /**
     * Rounds to the nearest pixel; at a density of 2.0, dp(16) is 32 px.
     */
    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Unknown or negative durations become 0, which callers treat as unknown, for example to skip
     * end-of-title saves or leave the total time blank.
     */
    public final long currentDuration() {
        Player current = player;
        if (current == null) {
            return 0L;
        }
        long duration = current.getDuration();
        if (duration != C.TIME_UNSET && duration >= 0L) {
            return duration;
        }
        return 0L;
    }

    public final FocusDrawable makeFocusDrawable(int radiusDp) {
        int color = ColorPalettes.SELECTED_COLOR;
        float radius = dp(radiusDp);
        float stroke = dp(3);
        return new FocusDrawable(radius, color, -10591379, stroke, 0.0F, 0);
    }

    /**
     * Lists that never switched address use address 0.
     */
    public final int endpointIndexFor(String listId) {
        Integer index = (Integer) endpointIndices.get(listId);
        if (index == null) {
            return 0;
        }
        return index;
    }

    /**
     * The plan's test source plays the plan's test URL, or a fixed URL when that is empty.
     * Otherwise the URL comes from UrlBuilder, and a fixed URL replaces null, so this method never
     * returns null.
     */
    public final String resolveUrl(ChannelEntry2 playlist, DisabledChannel entry, MediaType2 type, String id, String extension) {
        if (entry.id.equals(this.plan.broken) || "*todas*".equals(this.plan.broken)) {
            if (this.plan.slow.isEmpty()) {
                return "http://127.0.0.1:9/teste.mp4";
            }
            return this.plan.slow;
        }
        String url = IptvApi.resolveStreamUrl(playlist, type, id, extension);
        if (url != null) {
            return url;
        }
        return "http://127.0.0.1:9/sem-video";
    }

    /**
     * Applies the focused row of the tracks panel on top of the current parameters. The chosen
     * language, with "und" treated as none, is kept in audioLanguage or subtitleLanguage so that
     * startPlayback applies it to the next source. Choosing the off row stores "" and disables
     * text, which startPlayback repeats later. If the player rejects the change, a short message
     * is shown instead.
     */
    public final void applyTrackSelection() {
        Player current = player;
        if (current != null) {
            try {
                TrackSelectionParameters.Builder builder = current.getTrackSelectionParameters().buildUpon();
                latencyTracker.lastTime = SystemClock.elapsedRealtime();
                ArrayList groups = this.trackGroups;
                if (trackTab == 0 && trackFocus < audioTracks.size()) {
                    int[] track = (int[]) audioTracks.get(trackFocus);
                    builder.setOverrideForType(new TrackSelectionOverride(((Tracks.Group) groups.get(track[0]))
                            .getMediaTrackGroup(), track[1]));
                    audioSelected = trackFocus;
                    String language = ((Tracks.Group) groups.get(track[0])).getTrackFormat(track[1]).language;
                    audioLanguage = language == null || language.equals("und") ? null : language;
                }
                if (trackTab == 1 && trackFocus < subtitleTracks.size()) {
                    int[] track = (int[]) subtitleTracks.get(trackFocus);
                    if (track[0] < 0) {
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                        overlayText.setText("");
                        subtitleLanguage = "";
                    } else {
                        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .setOverrideForType(new TrackSelectionOverride(((Tracks.Group) groups.get(track[0]))
                                        .getMediaTrackGroup(), track[1]));
                        String language = ((Tracks.Group) groups.get(track[0])).getTrackFormat(track[1]).language;
                        subtitleLanguage = language != null && !language.equals("und") ? language : null;
                    }
                    subtitleSelected = trackFocus;
                }
                player.setTrackSelectionParameters(builder.build());
                return;
            } catch (RuntimeException e) {
                // O vídeo recusou a troca; avisa abaixo.
            }
            showMessage(3000L, "Este v\u00eddeo n\u00e3o deixou trocar essa faixa.");
        }
    }

    /**
     * The first call of an outage records its start, a 45 s wait limit and the source index to
     * resume from, and logs once; later calls only refresh the screen and the timer. Every call
     * increments playAttempt so pending retries of the failed attempt carry an older number. It
     * also lets the screen sleep, and polls the network through networkRetryTask 2 s later.
     */
    public final void onNetworkLost(String reason) {
        Handler handler = this.handler;
        handler.removeCallbacks(startTimeoutTask);
        rememberResumePosition();
        sendProgress(false, false);
        ((LinkedHashSet) failedLists.target).clear();
        long now = SystemClock.elapsedRealtime();
        PlaybackWindow network = networkState;
        network.isCatchup = false;
        if (network.startTime < 0L) {
            network.startTime = now;
            network.endTime = now + 45000L;
            int index = attemptedIndex;
            if (index >= 0) {
                resumeIndex = index;
            }
            Analytics.record(getApplicationContext(), "sem_rede", "", "");
            Strings.logAppendedTwo(new StringBuilder("player: a fonte parou ("), reason,
                    ") com o aparelho SEM internet \u2014 nada \u00e9 marcado; espera a internet voltar");
        }
        playAttempt++;
        stopPlayback();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView loading = this.loadingView;
        boolean series = this.plan.series;
        loading.setText(new StringBuilder("Sem internet neste aparelho.\n").append(series ? "O epis\u00f3dio" : "O filme")
                .append(" continua sozinho quando a internet voltar.").toString());
        this.loadingView.setVisibility(View.VISIBLE);
        PlayerWatchdogTask retry = this.networkRetryTask;
        handler.removeCallbacks(retry);
        handler.postDelayed(retry, 2000L);
    }
}
