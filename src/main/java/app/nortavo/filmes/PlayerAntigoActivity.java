/*
 * The fallback player ("plano B"): PlayerActivity hands over to it with the same "plano" JSON when
 * media3 cannot open a source. It plays with android.media.MediaPlayer on a SurfaceView and keeps
 * the main player's habits in a smaller form: sources tried in plan order with failover, series
 * episodes looked up in each list, seek by accumulated presses, audio and subtitle tracks, the
 * skip banner and next-episode countdown, progress saving and the access lock. Its listeners and
 * tasks (PreparedListener, PlayerErrorListener, PlayerInfoListener, PlayerActionTask2, PlayerPoller,
 * EpisodeLoadHandler...) take mode 0 or this class and act on its fields directly.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Analytics;
import unnamed.AppUtil;
import unnamed.ChannelEntry2;
import unnamed.ClickAction2;
import unnamed.ContentSummary;
import unnamed.DeferredSaveTask;
import unnamed.DetailPageView;
import unnamed.DisabledChannel;
import unnamed.DispatchTask2;
import unnamed.EpisodeAvailabilityTracker;
import unnamed.EpisodeItem;
import unnamed.EpisodeLoadHandler;
import unnamed.GestureHandler;
import unnamed.GestureTouchListener;
import unnamed.IptvApi;
import unnamed.LayoutChangeListener2;
import unnamed.LoaderTask;
import unnamed.MediaType2;
import unnamed.PendingAction;
import unnamed.Plan;
import unnamed.PlayerActionTask2;
import unnamed.PlayerClickListener;
import unnamed.PlayerCountdownTask;
import unnamed.PlayerErrorListener;
import unnamed.PlayerInfoListener;
import unnamed.PlayerInstances;
import unnamed.PlayerListener;
import unnamed.PlayerPoller;
import unnamed.PreparedListener;
import unnamed.ProgressStore;
import unnamed.SeasonCallback;
import unnamed.SeekBarView;
import unnamed.SeekButtonView;
import unnamed.SeekCompleteListener;
import unnamed.SkipBanner;
import unnamed.SubtitleListener;
import unnamed.TaskRunner;
import unnamed.TaskWrapper;
import unnamed.UiTask;
import unnamed.VideoSizeListener;

public class PlayerAntigoActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Sentinel summary handed to a SeasonCallback when a list did not send its episodes;
     * EpisodeLoadHandler compares by identity.
     */
    public static final ContentSummary sharedMenuLock = new ContentSummary();
    /** Open PlayerActivity screens; while one is still closing its player, opening waits. */
    public static final AtomicInteger openCount = PlayerInstances.open;
    /** MediaPlayers being reset and released in the background (UiTask kind 19). */
    public static final AtomicInteger releasingPlayers = new AtomicInteger();

    public final Handler handler = new Handler();
    /** Host checks, episode lists and releases run here, off the main thread. */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    public MediaPlayer player;
    /** True from onPrepared until the player is released; most reads of position depend on it. */
    public boolean playerReady;
    public boolean stopped;
    public Plan plan;
    public SharedPreferences prefs;
    /** List id to list, with the reserve address already chosen (PlayerActionTask2 kind 12). */
    public final HashMap playlists = new HashMap<>();
    /** List id to the address index in use, for every list that loaded. */
    public final LinkedHashMap sourceStats = new LinkedHashMap<>();
    /** Full lists the user already agreed to open; copied from the plan. */
    public final HashSet acceptedLists = new HashSet<>();
    /** Lists that failed during this pass; PlayerListener leaves them out. */
    public final HashSet blockedKeys = new HashSet<>();
    /** Plan indexes in the order they are tried; cursor is the position last tried. */
    public final ArrayList candidates = new ArrayList<>();
    public int cursor = -1;
    /** Plan index being tried or playing, or -1. */
    public int planItemIndex = -1;
    /** Bumped on every attempt; episode answers for an older attempt are dropped. */
    public int attemptCount;
    /** Bumped on every open; host-check verdicts for an older open are dropped. */
    public int playToken;
    public boolean released;
    public final EpisodeAvailabilityTracker availabilityTracker = new EpisodeAvailabilityTracker();
    /** "listId|contentId" to the series answer of that list. */
    public final HashMap fetchedKeys = new HashMap<>();
    public boolean waitingForProbe;
    public CountDownTimer probeTimer;
    public int seasonNumber;
    public int episodeNumber;
    public EpisodeItem selectedEpisode;
    public ContentSummary fallbackSeries;
    /** Title id for the skip-times lookup; the plan's tmdb id unless the series answer gives one. */
    public int initialOffset;
    public long savedPosition;
    public long attemptStartedAt;
    /** Time of the last seek, so a pause to load right after a seek is not taken as a stall. */
    public long unusedTimestamp;
    /** Set once the 4K source was swapped for HD, so that happens once per screen. */
    public boolean wasPaused;
    /** Set by a seek so that onSeekComplete resumes playback. */
    public boolean userPaused;
    public long pendingSeekPosition = -1L;
    public int seekCount;
    public long lastSavedAt;
    public int videoWidth;
    public int videoHeight;
    public int focusArea;
    /** Seconds left in the next-episode countdown (PlayerCountdownTask). */
    public int unusedCounter;
    public PlayerCountdownTask pendingPicker;
    public View overlayView;
    public SkipBanner playbackOverlay;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public FrameLayout rootLayout;
    public FrameLayout controlsPanel;
    public TextView titleView;
    public TextView subtitleView;
    public TextView loadingView;
    public TextView messageView;
    public TextView overlayText;
    public TextView currentTimeView;
    public TextView durationView;
    public SeekBarView progressBar;
    public boolean tvLayout;
    /** Audio and subtitle menu: column 0 audio, 1 subtitles; trackRow is the focused row. */
    public LinearLayout trackMenu;
    public int trackColumn;
    public int trackRow;
    public final ArrayList audioTracks = new ArrayList<>();
    public final ArrayList subtitleTracks = new ArrayList<>();
    public int selectedValue;
    public int selectedIndex;
    public final PlayerActionTask2 hideControlsTask = new PlayerActionTask2(this, 8);
    public final PlayerActionTask2 seekRunnable = new PlayerActionTask2(this, 9);
    public final PlayerActionTask2 timeoutTask = new PlayerActionTask2(this, 11);
    public final PlayerActionTask2 guardRunnable = new PlayerActionTask2(this, 11);
    /** Records a pause to load that lasts 1 s (PlayerInfoListener posts it when buffering starts). */
    public final PlayerActionTask2 stallCheck = new PlayerActionTask2(this, 10);
    public final PlayerPoller progressPoller = new PlayerPoller(this, 0);
    public final PlayerPoller statusPoller = new PlayerPoller(this, 1);

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            plan = Plan.parse(getIntent().getStringExtra("plano"));
        } catch (IOException e) {
            AppUtil.logInfo("player antigo: sem plano (" + e.getMessage() + ")");
            finish();
            return;
        }
        prefs = getSharedPreferences("player_ajustes", Context.MODE_MULTI_PROCESS);
        if (enforceAccessLock(true)) {
            return;
        }
        acceptedLists.addAll(plan.accepted);
        seasonNumber = plan.season;
        episodeNumber = plan.episode;
        savedPosition = plan.startPosition;
        initialOffset = plan.tmdbId;
        SkipBanner.cacheText(plan.tmdbId, plan.imdbId);
        tvLayout = getResources().getConfiguration().uiMode != 0
                && (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_TYPE_MASK)
                == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
        buildViews();
        titleView.setText(plan.title);
        subtitleView.setText(plan.version);
        AppUtil.logInfo("player antigo: " + plan.sources.size() + " fonte(s), "
                + (plan.series ? "T" + seasonNumber + ":E" + episodeNumber : "filme"));
        executor.execute(new PlayerActionTask2(this, 12));
    }

    public final void buildViews() {
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(-16777216);
        GestureDetector detector = new GestureDetector(this, new GestureHandler(this, 1));
        rootLayout.setOnTouchListener(new GestureTouchListener(detector, 0));
        surfaceView = new SurfaceView(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        rootLayout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        rootLayout.addOnLayoutChangeListener(new LayoutChangeListener2(this, 2));
        overlayText = makeText(22, -1, true);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setShadowLayer(6.0F, 0.0F, 0.0F, -16777216);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        overlayParams.bottomMargin = dp(60);
        rootLayout.addView(overlayText, overlayParams);
        loadingView = makeText(20, -1117450, true);
        loadingView.setText("Carregando\u2026");
        loadingView.setPadding(dp(22), dp(10), dp(22), dp(10));
        loadingView.setBackground(rounded(-872415232, 22));
        rootLayout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controlsPanel = new FrameLayout(this);
        controlsPanel.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{-587202560, 0, -872415232}));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dp(40), dp(24), dp(40), 0);
        titleView = makeText(24, -1117450, true);
        subtitleView = makeText(15, -3288874, false);
        header.addView(titleView);
        header.addView(subtitleView);
        controlsPanel.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Touch screens get the three round buttons; the remote uses the keys and the footer.
        if (!tvLayout) {
            LinearLayout touch = new LinearLayout(this);
            touch.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams side = new LinearLayout.LayoutParams(dp(56), dp(56));
            LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(dp(72), dp(72));
            center.leftMargin = center.rightMargin = dp(36);
            touch.addView(new SeekButtonView(this, 1, new PlayerActionTask2(this, 1)), side);
            touch.addView(new SeekButtonView(this, 0, new PlayerActionTask2(this, 2)), center);
            touch.addView(new SeekButtonView(this, 2, new PlayerActionTask2(this, 3)),
                    new LinearLayout.LayoutParams(dp(56), dp(56)));
            controlsPanel.addView(touch, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(dp(40), 0, dp(40), dp(22));
        LinearLayout timeline = new LinearLayout(this);
        timeline.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeView = makeText(15, -1117450, false);
        durationView = makeText(15, -1117450, false);
        durationView.setGravity(Gravity.END);
        progressBar = new SeekBarView(this);
        timeline.addView(currentTimeView, new LinearLayout.LayoutParams(dp(70), ViewGroup.LayoutParams.WRAP_CONTENT));
        timeline.addView(progressBar, new LinearLayout.LayoutParams(0, dp(tvLayout ? 24 : 40), 1.0F));
        timeline.addView(durationView, new LinearLayout.LayoutParams(dp(70), ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.addView(timeline);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, dp(10), 0, 0);
        addButton(buttons, "\u00c1udio e legendas", new PlayerActionTask2(this, 5));
        if (plan.series) {
            addButton(buttons, "Pr\u00f3ximo epis\u00f3dio", new PlayerActionTask2(this, 6));
        }
        addButton(buttons, "Sair", new PlayerActionTask2(this, 0));
        footer.addView(buttons);
        controlsPanel.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        controlsPanel.setVisibility(View.GONE);
        rootLayout.addView(controlsPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        messageView = makeText(16, -15265270, true);
        messageView.setBackground(rounded(-1529542, 20));
        messageView.setPadding(dp(18), dp(8), dp(18), dp(8));
        messageView.setVisibility(View.GONE);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        messageParams.topMargin = dp(90);
        rootLayout.addView(messageView, messageParams);
        if (plan.series) {
            playbackOverlay = new SkipBanner(this, rootLayout, handler, tvLayout, new TaskWrapper(this, 11));
        }
        setContentView(rootLayout);
    }

    public final TextView makeText(int sizeSp, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    public final GradientDrawable rounded(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    public final void addButton(LinearLayout row, String label, Runnable action) {
        TextView button = makeText(15, -1117450, true);
        button.setText(label);
        button.setPadding(dp(14), dp(8), dp(14), dp(8));
        button.setBackground(rounded(872415231, 16));
        button.setOnClickListener(new ClickAction2(this, action, 4));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp(10);
        row.addView(button, params);
    }

    public final int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Answer of PlayerActionTask2 kind 12: the user's lists with their reserve addresses, or null
     * when they could not be read, which closes the screen after a message.
     */
    public final void onListsLoaded(ArrayList lists) {
        if (stopped) {
            return;
        }
        if (lists == null) {
            showMessage(5000L, "N\u00e3o consegui abrir as suas listas agora. Tente de novo.");
            handler.postDelayed(new PlayerActionTask2(this, 0), 5000L);
            return;
        }
        for (Object item : lists) {
            ChannelEntry2 list = (ChannelEntry2) item;
            Integer endpoint = plan.endpoints.get(list.key);
            playlists.put(list.key, list);
            sourceStats.put(list.key, endpoint == null ? 0 : endpoint);
        }
        resetQueue(-1);
        tryNextCandidate(null);
    }

    /**
     * Tries index first (when valid) and then every other plan index in plan order, from the start
     * of the order again.
     */
    public final void resetQueue(int index) {
        candidates.clear();
        if (index >= 0 && index < plan.sources.size()) {
            candidates.add(index);
        }
        for (int i = 0; i < plan.sources.size(); i++) {
            if (i != index) {
                candidates.add(i);
            }
        }
        cursor = -1;
    }

    /**
     * After a series answer: sources not tried yet whose list already answered without this
     * episode go to the end, so lists that have it, or were not asked yet, come first.
     */
    public final void collectSeriesCandidates() {
        ArrayList later = new ArrayList<>();
        ArrayList first = new ArrayList<>();
        for (int position = cursor + 1; position < candidates.size(); position++) {
            int index = (Integer) candidates.get(position);
            DisabledChannel source = plan.sources.get(index);
            ContentSummary summary = (ContentSummary) fetchedKeys.get(source.id + "|" + source.contentId);
            (summary != null && findEpisode(summary, seasonNumber, episodeNumber) == null ? later : first).add(index);
        }
        for (int position = candidates.size() - 1; position > cursor; position--) {
            candidates.remove(position);
        }
        candidates.addAll(first);
        candidates.addAll(later);
    }

    public static EpisodeItem findEpisode(ContentSummary summary, int season, int episode) {
        List list = (List) summary.sections.get(season);
        if (list != null) {
            for (Object item : list) {
                if (((EpisodeItem) item).episode == episode) {
                    return (EpisodeItem) item;
                }
            }
        }
        return null;
    }

    /**
     * Moves to the next candidate that PlayerListener accepts. Movies open at once; series first
     * ask the list for its episodes (EpisodeLoadHandler continues). With none left the summary
     * message shows and the screen closes.
     */
    public final void tryNextCandidate(String previousReason) {
        if (stopped) {
            return;
        }
        attemptCount++;
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(guardRunnable);
        handler.removeCallbacks(stallCheck);
        waitingForProbe = false;
        if (probeTimer != null) {
            probeTimer.cancel();
        }
        PlayerListener filter = new PlayerListener(this);
        int position = cursor + 1;
        while (position < candidates.size() && !filter.accept2(candidates.get(position))) {
            position++;
        }
        cursor = position;
        if (position >= candidates.size()) {
            loadingView.setVisibility(View.GONE);
            String message = availabilityTracker.buildFailureMessage(plan.series);
            AppUtil.logInfo("player antigo: nenhuma fonte tocou \u2014 " + message);
            long duration = Math.max(6000L, message.length() * 60L);
            showMessage(duration, message);
            handler.postDelayed(new PlayerActionTask2(this, 0), duration);
            return;
        }
        int index = (Integer) candidates.get(position);
        DisabledChannel source = plan.sources.get(index);
        ChannelEntry2 playlist = (ChannelEntry2) playlists.get(source.id);
        availabilityTracker.recordAttempt(source.channelName, source.full);
        attemptStartedAt = SystemClock.elapsedRealtime();
        AppUtil.logInfo("player antigo: tentativa " + (position + 1) + " de " + candidates.size() + " pela "
                + source.channelName + (previousReason == null ? "" : " (anterior " + previousReason + ")"));
        loadingView.setText(previousReason == null ? "Carregando\u2026" : "Tentando outra op\u00e7\u00e3o\u2026");
        loadingView.setVisibility(View.VISIBLE);
        if (!plan.series) {
            planItemIndex = index;
            subtitleView.setText(source.channelName);
            openSource(streamUrl(playlist, source, MediaType2.FILME, source.contentId, source.containerExt));
            return;
        }
        EpisodeLoadHandler callback = new EpisodeLoadHandler(this, attemptCount, index, source, playlist);
        ContentSummary cached = (ContentSummary) fetchedKeys.get(source.id + "|" + source.contentId);
        if (cached != null) {
            callback.onSummary(cached);
            return;
        }
        waitingForProbe = true;
        final int attempt = attemptCount;
        probeTimer = new CountDownTimer(20000L, 1000L) {
            @Override
            public void onTick(long left) {
                if (waitingForProbe && attempt == attemptCount) {
                    loadingView.setText("Procurando o epis\u00f3dio\u2026 " + (left / 1000L) + " s");
                }
            }

            @Override
            public void onFinish() {
                loadingView.setText("Carregando\u2026");
            }
        }.start();
        handler.postDelayed(guardRunnable, 20000L);
        fetchSeries(source, playlist, callback);
    }

    /** The plan's test source plays its test address; a missing address becomes a dead one. */
    public final String streamUrl(ChannelEntry2 playlist, DisabledChannel source, MediaType2 type, String id,
                                  String extension) {
        if (source.id.equals(plan.broken) || "*todas*".equals(plan.broken)) {
            return plan.slow.isEmpty() ? "http://127.0.0.1:9/teste.mp4" : plan.slow;
        }
        String url = playlist == null ? null : IptvApi.resolveStreamUrl(playlist, type, id, extension);
        return url != null ? url : "http://127.0.0.1:9/sem-video";
    }

    /**
     * Asks the list for the series' episodes in the background (LoaderTask kind 2); QueuedJob kind 4
     * caches the answer in fetchedKeys under "listId|contentId" and hands it to the callback.
     */
    public final void fetchSeries(DisabledChannel source, ChannelEntry2 playlist, SeasonCallback callback) {
        executor.execute(new LoaderTask(this, playlist, source, source.id + "|" + source.contentId, callback));
    }

    /**
     * Checks the address's host off the main thread; PendingAction then plays or moves on. As in
     * PlayerActivity, only a list whose address must pass HostValidator is checked.
     */
    public final void openSource(String url) {
        releasePlayer();
        int token = ++playToken;
        ChannelEntry2 playlist = planItemIndex >= 0 && planItemIndex < plan.sources.size()
                ? (ChannelEntry2) playlists.get(plan.sources.get(planItemIndex).id) : null;
        if (playlist != null && !playlist.isAvailable()) {
            handler.post(new PendingAction(this, token, false, url));
            return;
        }
        executor.execute(new TaskRunner(this, token, url, 2));
    }

    /**
     * Waits, up to 3 s from since, while another player screen or a released MediaPlayer still
     * holds the decoder, then plays.
     */
    public final void playFrom(long since, String url) {
        AppUtil.logInfo("player antigo: espera o outro player fechar antes de abrir");
        waitForPreviousPlayer(since, url);
    }

    public final void waitForPreviousPlayer(long since, String url) {
        if (stopped) {
            return;
        }
        boolean busy = openCount.get() > 0 || releasingPlayers.get() > 0;
        if (busy && SystemClock.elapsedRealtime() - since < 3000L) {
            handler.postDelayed(new DispatchTask2(this, url, since, 2), 150L);
            return;
        }
        play(url);
    }

    public final void play(String url) {
        if (stopped) {
            return;
        }
        releasePlayer();
        MediaPlayer media = new MediaPlayer();
        player = media;
        playerReady = false;
        media.setOnPreparedListener(new PreparedListener(this, 0));
        media.setOnErrorListener(new PlayerErrorListener(this, 0));
        media.setOnInfoListener(new PlayerInfoListener(this, 0));
        media.setOnSeekCompleteListener(new SeekCompleteListener(this, 0));
        media.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        media.setOnTimedTextListener(new SubtitleListener(this));
        media.setOnCompletionListener(mp -> {
            if (mp == player) {
                onEnded();
            }
        });
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "okhttp/4.12.0");
            media.setDataSource(this, Uri.parse(url), headers);
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                media.setDisplay(surfaceHolder);
            }
            media.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AppUtil.logInfo("player antigo: este endere\u00e7o n\u00e3o abre (" + e.getClass().getSimpleName() + ")");
            switchToNextSource("n\u00e3o abriu o v\u00eddeo");
            return;
        }
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 30000L);
    }

    /** The current source failed: it is left out for this pass and the next one is tried. */
    public final void switchToNextSource(String reason) {
        rememberPosition();
        if (planItemIndex >= 0 && planItemIndex < plan.sources.size()) {
            blockedKeys.add(plan.sources.get(planItemIndex).id);
        }
        releasePlayer();
        tryNextCandidate(reason);
    }

    public final void rememberPosition() {
        if (player != null && playerReady) {
            try {
                long position = player.getCurrentPosition();
                if (position > 0L) {
                    savedPosition = position;
                }
            } catch (IllegalStateException e) {
                // O player já estava sendo liberado.
            }
        }
    }

    /** The MediaPlayer is reset and released on the executor; releasingPlayers counts it meanwhile. */
    public final void releasePlayer() {
        MediaPlayer media = player;
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(stallCheck);
        handler.removeCallbacks(progressPoller);
        handler.removeCallbacks(statusPoller);
        if (media == null) {
            return;
        }
        player = null;
        playerReady = false;
        releasingPlayers.incrementAndGet();
        try {
            executor.execute(new UiTask(media, 19));
        } catch (RuntimeException e) {
            new UiTask(media, 19).run();
        }
    }

    /** Analytics event for the source being tried; adult titles go under a generic label. */
    public final void reportError(String event) {
        String listId = planItemIndex >= 0 && planItemIndex < plan.sources.size()
                ? plan.sources.get(planItemIndex).id : "";
        Analytics.record(getApplicationContext(), event, listId, plan.adult ? "Conte\u00fado adulto" : plan.title);
    }

    /** Reads the audio and subtitle tracks of the prepared player for the tracks menu. */
    public final void loadTrackInfo() {
        audioTracks.clear();
        subtitleTracks.clear();
        subtitleTracks.add(-1);
        if (player == null) {
            return;
        }
        try {
            MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
            for (int index = 0; index < tracks.length; index++) {
                int type = tracks[index].getTrackType();
                if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTracks.add(index);
                } else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                        || type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    subtitleTracks.add(index);
                }
            }
        } catch (RuntimeException e) {
            // Sem lista de faixas: o menu mostra só o que já tem.
        }
    }

    public final String trackLabel(int trackIndex, int number) {
        if (trackIndex < 0) {
            return "Desligadas";
        }
        String language = "und";
        try {
            language = player.getTrackInfo()[trackIndex].getLanguage();
        } catch (RuntimeException e) {
            // Player ainda não preparado ou faixa de outra fonte: idioma desconhecido.
        }
        return PlayerActivity.languageLabel(number, language);
    }

    /** Redraws the two columns of the tracks menu with the focused row highlighted. */
    public final void rebuildTrackMenu() {
        if (trackMenu == null || player == null) {
            return;
        }
        trackMenu.removeAllViews();
        for (int column = 0; column < 2; column++) {
            ArrayList tracks = column == 0 ? audioTracks : subtitleTracks;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView heading = makeText(18, -1117450, true);
            heading.setText(column == 0 ? "\u00c1udio" : "Legendas");
            layout.addView(heading);
            int selectedTrack = -1;
            try {
                selectedTrack = player.getSelectedTrack(column == 0 ? MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                        : MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
            } catch (RuntimeException e) {
                // Sem faixa escolhida.
            }
            for (int row = 0; row < tracks.size(); row++) {
                int track = (Integer) tracks.get(row);
                boolean chosen = track == selectedTrack;
                TextView option = makeText(16, -1117450, chosen);
                option.setText((chosen ? "\u2713 " : "") + trackLabel(track, column == 0 ? row + 1 : row));
                option.setPadding(dp(8), dp(8), dp(8), dp(8));
                if (trackColumn == column && trackRow == row) {
                    option.setBackground(rounded(872415231, 10));
                }
                option.setOnClickListener(new PlayerClickListener(this, column, row, 1));
                layout.addView(option);
            }
            trackMenu.addView(layout, new LinearLayout.LayoutParams(dp(220), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Applies row selectedIndex of column selectedValue: an audio track, a subtitle, or none. */
    public final void applySelection() {
        if (player == null || !playerReady) {
            return;
        }
        ArrayList tracks = selectedValue == 0 ? audioTracks : subtitleTracks;
        if (selectedIndex < 0 || selectedIndex >= tracks.size()) {
            return;
        }
        trackColumn = selectedValue;
        trackRow = selectedIndex;
        int track = (Integer) tracks.get(selectedIndex);
        try {
            if (track >= 0) {
                player.selectTrack(track);
            } else {
                int current = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                if (current >= 0) {
                    player.deselectTrack(current);
                }
                overlayText.setText("");
            }
        } catch (RuntimeException e) {
            showMessage(3000L, "Este v\u00eddeo n\u00e3o deixou trocar essa faixa.");
        }
    }

    public final void refreshUi() {
        rebuildTrackMenu();
    }

    public final void closeTrackMenu() {
        rootLayout.removeView(trackMenu);
        trackMenu = null;
        setControlsVisible(true);
    }

    /** Showing rearms the 4.5 s auto-hide while playing; hiding returns focus to the controls. */
    public final void setControlsVisible(boolean show) {
        controlsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        overlayText.setTranslationY(show ? -dp(90) : 0.0F);
        handler.removeCallbacks(hideControlsTask);
        if (!show) {
            focusArea = 0;
            return;
        }
        if (trackMenu == null && (player == null || !playerReady || player.isPlaying())) {
            handler.postDelayed(hideControlsTask, 4500L);
        }
        refreshPlaybackUi();
    }

    public final long duration() {
        try {
            return player != null && playerReady ? Math.max(0, player.getDuration()) : 0L;
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    public final void refreshPlaybackUi() {
        if (player == null || !playerReady) {
            return;
        }
        try {
            long duration = duration();
            long position = player.getCurrentPosition();
            long shown = pendingSeekPosition >= 0L ? pendingSeekPosition : position;
            SkipBanner banner = playbackOverlay;
            if (banner != null && pendingPicker == null && pendingSeekPosition < 0L) {
                banner.update(position, duration, findNextEpisode() != null, trackMenu == null);
            }
            if (controlsPanel.getVisibility() == View.VISIBLE) {
                currentTimeView.setText(DetailPageView.formatTime(shown));
                durationView.setText(duration > 0L ? "-" + DetailPageView.formatTime(Math.max(0L, duration - shown)) : "");
                progressBar.progress = duration > 0L ? (float) shown / duration : 0.0F;
                progressBar.invalidate();
            }
        } catch (IllegalStateException e) {
            // O player foi liberado no meio da atualização.
        }
    }

    /**
     * Presses add up on pendingSeekPosition (10, 30, then 60 s when step is 0 or less); the seek
     * runs 650 ms after the last press, clamped to 2 s before the end.
     */
    public final void seek(int stepMs, boolean forward) {
        if (player == null || !playerReady) {
            return;
        }
        long duration = duration();
        long base = pendingSeekPosition >= 0L ? pendingSeekPosition : player.getCurrentPosition();
        if (stepMs <= 0) {
            stepMs = seekCount < 3 ? 10000 : seekCount < 8 ? 30000 : 60000;
        }
        seekCount++;
        pendingSeekPosition = Math.max(0L, Math.min(duration > 0L ? duration - 2000L : Long.MAX_VALUE,
                base + (forward ? stepMs : -stepMs)));
        handler.removeCallbacks(seekRunnable);
        handler.postDelayed(seekRunnable, 650L);
        setControlsVisible(true);
    }

    /** MEDIA_PLAY plays, MEDIA_PAUSE pauses, any other key toggles; pausing saves progress. */
    public final void togglePlayKey(int keyCode) {
        if (player == null || !playerReady) {
            return;
        }
        boolean play = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE && !player.isPlaying();
        if (play) {
            player.start();
        } else {
            player.pause();
            saveProgress(false, false);
        }
        setControlsVisible(true);
        if (!play) {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Same save as PlayerActivity.sendProgress: at the end the full duration marks the title
     * watched; immediate saves on this thread because the screen is going away.
     */
    public final void saveProgress(boolean atEnd, boolean immediate) {
        if (player == null || !playerReady) {
            return;
        }
        long duration = duration();
        long position;
        try {
            position = atEnd ? duration : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        if (duration <= 0L && atEnd) {
            return;
        }
        EpisodeItem episode = selectedEpisode;
        String episodeKey = episode == null ? "" : ProgressStore.episodeKey(episode.season, episode.episode);
        String label = episode == null ? "" : "T" + episode.season + ":E" + episode.episode;
        DeferredSaveTask task = new DeferredSaveTask(this, plan.key, episodeKey, label, position, duration,
                System.currentTimeMillis(), 1);
        if (immediate) {
            task.run();
        } else {
            executor.execute(task);
        }
    }

    /** Writes filme_visto_em; calls that are not immediate write at most once a minute. */
    public final void saveWatchedAt(boolean immediate) {
        long now = System.currentTimeMillis();
        if (!immediate && lastSavedAt > 0L && now >= lastSavedAt && now - lastSavedAt < 60000L) {
            return;
        }
        lastSavedAt = now;
        SharedPreferences.Editor editor = prefs.edit().putLong("filme_visto_em", now);
        if (immediate) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Same check as PlayerActivity.enforceAccessLock: a player_parar file, or a locked device with
     * a restricted list loaded, stops playback and closes the screen.
     */
    public final boolean enforceAccessLock(boolean force) {
        long now = SystemClock.elapsedRealtime();
        if (!force && lastGuardAt > 0L && now >= lastGuardAt && now - lastGuardAt < 30000L) {
            return false;
        }
        lastGuardAt = now;
        File filesDir = getFilesDir();
        if (filesDir == null || !new File(filesDir, "player_parar").exists()) {
            if (!AppUtil.hasDemoPlayer(filesDir)) {
                return false;
            }
            boolean restricted = false;
            for (DisabledChannel source : plan.sources) {
                Object playlist = playlists.get(source.id);
                if (playlist != null && !AppUtil.isSharedSource((ChannelEntry2) playlist)) {
                    restricted = true;
                    break;
                }
            }
            if (!restricted) {
                return false;
            }
        }
        AppUtil.logInfo("player antigo: o aparelho est\u00e1 travado: o v\u00eddeo para e o player fecha");
        Toast.makeText(this, "Acesso n\u00e3o liberado: o v\u00eddeo foi parado.", Toast.LENGTH_LONG).show();
        stopped = true;
        releasePlayer();
        finish();
        return true;
    }

    public long lastGuardAt;

    /** The episode after the current one in the series answer, or null at the end. */
    public final EpisodeItem findNextEpisode() {
        ContentSummary series = fallbackSeries;
        if (series == null || selectedEpisode == null) {
            return null;
        }
        ArrayList all = new ArrayList<>();
        for (Object section : series.sections.values()) {
            all.addAll((List) section);
        }
        for (int index = 0; index < all.size() - 1; index++) {
            EpisodeItem episode = (EpisodeItem) all.get(index);
            if (episode.season == selectedEpisode.season && episode.episode == selectedEpisode.episode) {
                return (EpisodeItem) all.get(index + 1);
            }
        }
        return null;
    }

    /** Saves the current episode, then looks the new one up again from the list that played. */
    public final void playEpisode(EpisodeItem episode) {
        if (enforceAccessLock(true)) {
            return;
        }
        if (pendingPicker != null) {
            handler.removeCallbacks(pendingPicker);
            pendingPicker = null;
        }
        saveProgress(false, false);
        seasonNumber = episode.season;
        episodeNumber = episode.episode;
        savedPosition = 0L;
        blockedKeys.clear();
        availabilityTracker.reset();
        if (playbackOverlay != null) {
            playbackOverlay.reset();
        }
        releasePlayer();
        resetQueue(planItemIndex);
        tryNextCandidate(null);
    }

    /** End of the video: the title is saved as watched; a series counts down to the next episode. */
    public final void onEnded() {
        saveProgress(true, true);
        EpisodeItem next = plan.series ? findNextEpisode() : null;
        if (next == null) {
            finish();
            return;
        }
        unusedCounter = 5;
        pendingPicker = new PlayerCountdownTask(this, next, 1);
        handler.post(pendingPicker);
    }

    /** Fits the surface to the video's aspect inside the root view, centered. */
    public final void fitVideoSize(int width, int height) {
        if (width <= 0 || height <= 0 || rootLayout == null) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        int rootWidth = rootLayout.getWidth();
        int rootHeight = rootLayout.getHeight();
        if (rootWidth <= 0 || rootHeight <= 0) {
            return;
        }
        int fittedWidth = rootWidth;
        int fittedHeight = (int) ((long) rootWidth * height / width);
        if (fittedHeight > rootHeight) {
            fittedHeight = rootHeight;
            fittedWidth = (int) ((long) rootHeight * width / height);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (params.width != fittedWidth || params.height != fittedHeight) {
            params.width = fittedWidth;
            params.height = fittedHeight;
            params.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(params);
        }
    }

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
     * Answer to the full-list prompt: declining closes the screen; accepting opens exactly that
     * list (the cursor goes just before it) for the attempt the prompt belongs to.
     */
    public final void onLockOverlayResult(View dialog, boolean accepted, int fromIndex, String listId, String reason,
                                          int attempt) {
        if (dialog != null && dialog.getParent() != null) {
            rootLayout.removeView(dialog);
        }
        if (overlayView == dialog) {
            overlayView = null;
        }
        if (stopped || attempt != attemptCount) {
            return;
        }
        if (!accepted) {
            finish();
            return;
        }
        acceptedLists.add(listId);
        cursor = fromIndex - 1;
        tryNextCandidate(reason);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_POWER) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (trackMenu != null) {
                    closeTrackMenu();
                } else if (pendingPicker == null && playbackOverlay != null && playbackOverlay.isShowing()) {
                    playbackOverlay.clear();
                } else {
                    finish();
                }
            }
            return true;
        }
        boolean ok = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        if (pendingPicker != null) {
            if (ok) {
                EpisodeItem next = findNextEpisode();
                if (next != null) {
                    playEpisode(next);
                }
            }
            return true;
        }
        if (trackMenu != null) {
            ArrayList rows = trackColumn == 0 ? audioTracks : subtitleTracks;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                trackRow = Math.max(0, trackRow - 1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                trackRow = Math.min(Math.max(0, rows.size() - 1), trackRow + 1);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                trackColumn = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? 0 : 1;
                trackRow = 0;
            } else if (ok) {
                selectedValue = trackColumn;
                selectedIndex = trackRow;
                applySelection();
            }
            rebuildTrackMenu();
            return true;
        }
        if (ok && event.getRepeatCount() == 0 && playbackOverlay != null && playbackOverlay.isShowing()) {
            playbackOverlay.onOkPressed();
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seek(0, keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seek(30000, keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                new PlayerActionTask2(this, 5).run();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                setControlsVisible(true);
                return true;
            default:
                if (event.getRepeatCount() == 0 && (ok || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                    togglePlayKey(keyCode);
                }
                return true;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        fitVideoSize(videoWidth, videoHeight);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /** Leaving the screen ends it; saves run on this thread before the player goes away. */
    @Override
    public final void onStop() {
        if (plan != null) {
            saveProgress(false, true);
            saveWatchedAt(true);
        }
        stopped = true;
        released = true;
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onStop();
        finish();
    }

    @Override
    public final void onDestroy() {
        stopped = true;
        released = true;
        if (playbackOverlay != null) {
            playbackOverlay.disabled = true;
            playbackOverlay.requestCounter++;
            playbackOverlay.executor.shutdownNow();
        }
        executor.shutdown();
        super.onDestroy();
    }
}
