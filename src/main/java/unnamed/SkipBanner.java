/*
 * Drives an on-video button that offers to skip a recap or opening and, during the credits, counts
 * down to the next episode. requestSkip() starts a background task on a single-thread executor and
 * passes it the current requestCounter, and fetchInfo() performs the HTTP request and parse. The
 * player calls update() with the playback position; update() reads skipInfo, picks the pending
 * action in state and shows its label through showText(). onOkPressed() then seeks the host player
 * or asks it to move on. reset() prepares for a new episode: it changes the counter, clears every
 * flag and hides the button.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Botao sobre o video para pular abertura/resumo e, nos creditos, ir ao
 * proximo episodio com contagem regressiva.
 */
public final class SkipBanner {
    // id (> 0) -> IMDb id, preenchido por cacheText().
    public static final HashMap<Integer, String> cache = new HashMap<>();
    public static final SizeLimitedLruMap fadeStyle = new SizeLimitedLruMap(0.75F, 16, 2, true);
    public final Activity activity;
    public final Handler handler;
    public final TaskWrapper host;
    public final TextView view;
    public final ActionState state;
    /**
     * One worker thread, so fetches run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Key of the last accepted request, in the form id|style|r; reset() clears it so the same
     * episode can be requested again.
     */
    public String lastQuery = "";
    public TrackSet skipInfo;
    /**
     * Changed by each reset(); the value is copied into each SkipTimesTask and DeferredTask, so a
     * task that carries an older value no longer matches.
     */
    public int requestCounter;
    public boolean disabled;
    public boolean skipDone;
    /**
     * When set, clear() does nothing and OK goes straight to the next episode.
     */
    public boolean dismissed;
    public String lastText = "";

    public SkipBanner(Activity activity, FrameLayout layer, Handler handler, boolean leftHanded, TaskWrapper host) {
        this.activity = activity;
        this.handler = handler;
        this.host = host;
        // -1 marks "no time" and "no index", and kind 0 means no pending action.
        this.state = new ActionState(); this.state.lastTime = -1L; this.state.pendingKind = 0; this.state.pendingTime = -1L; this.state.pendingIndex = -1;

        view = new TextView(activity);
        view.setTextSize(17f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(-15855597);
        view.setSingleLine(true);
        // The leftHanded flag changes only the vertical padding here and the right margin below.
        view.setPadding(dp(22), dp(leftHanded ? 10 : 12), dp(22), dp(leftHanded ? 10 : 12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(-789000);
        background.setCornerRadius(dp(24));
        view.setBackground(background);
        view.setVisibility(View.GONE);
        view.setOnClickListener(new ClickHandler3(this, 10));
        view.setFocusable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        params.rightMargin = dp(leftHanded ? 40 : 16);
        params.bottomMargin = dp(110);
        layer.addView(view, params);
    }

    /**
     * Descreve os tempos da base (resumo, abertura e creditos, em segundos)
     * ou diz que a base nao os tem.
     */
    public static String describe(TrackSet info) {
        if (info.first == null && info.second == null && info.third == null) {
            return "a base não tem os tempos";
        }
        // Millisecond values are truncated to seconds: recap 30000–90000 and opening 95000–180000
        // without credits give "resumo 30–90 s · abertura 95–180 s · sem os créditos".
        StringBuilder builder = new StringBuilder();
        if (info.second != null) {
            builder.append("resumo ")
                    .append(info.second.first / 1000L).append('–').append(info.second.second / 1000L)
                    .append(" s · ");
        }
        if (info.first != null) {
            builder.append("abertura ")
                    .append(info.first.first / 1000L).append('–').append(info.first.second / 1000L)
                    .append(" s · ");
        }
        builder.append(info.third != null
                ? Strings.appendLongAndString(new StringBuilder("créditos desde ").append(info.third.first / 1000L).append(" s (até "),
                info.third.second / 1000L, " s)")
                : "sem os créditos");
        return builder.toString();
    }

    public static void cacheText(int styleSeasonTmdb, String styleImdbId) {
        // Non-positive ids and strings rejected by isImdbId are ignored; writes lock on the map
        // itself, so any reader must also lock on it.
        if (styleSeasonTmdb <= 0 || !PlaylistUtils2.isImdbId(styleImdbId)) {
            return;
        }
        synchronized (cache) {
            cache.put(styleSeasonTmdb, styleImdbId);
        }
    }

    /** Esconde o botao e limpa a acao pendente, salvo se ja foi dispensado. */
    public final void clear() {
        if (dismissed) {
            return;
        }
        state.reset();
        showText("");
    }

    /**
     * Pede em segundo plano os tempos do episodio; repetir o mesmo pedido nao
     * faz nada.
     */
    public final void requestSkip(int styleImdbId, int style, int r) {
        if (disabled) {
            return;
        }
        // Only a new key resets state, and reset() changes requestCounter before it is read, so
        // the task carries the new value. Invalid numbers (id ≤ 0, style or r below 1) still reset
        // and record the query but start no task.
        String str = styleImdbId + "|" + style + "|" + r;
        if (!str.equals(this.lastQuery)) {
            reset();
            this.lastQuery = str;
            int counter = this.requestCounter;
            if (styleImdbId > 0 && style >= 1 && r >= 1) {
                try {
                    executor.execute(new SkipTimesTask(this, styleImdbId, style, r, counter));
                } catch (RejectedExecutionException ignored) {
                }
            }
        }
    }

    public static TrackSet fetchInfo(String str) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        try {
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setRequestProperty("Accept", "application/json");
            int code = httpURLConnection.getResponseCode();
            // 404 means the service has no times for the episode and yields null; any other
            // non-200 code becomes an IOException that carries the code.
            if (code == 404) {
                return null;
            }
            if (code != 200) {
                throw new IOException("respondeu " + code);
            }
            try (InputStreamReader reader = new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8)) {
                // The body is decoded as UTF-8 and read through a LimitedReader given 65536.
                return Strings.parseSkipTimes(new LimitedReader(reader, 65536));
            }
        } finally {
            // Runs on every path, including the null return and thrown exceptions.
            httpURLConnection.disconnect();
        }
    }

    /**
     * Atualiza o botao para a posicao atual.
     * @return true se o botao acabou de aparecer.
     */
    public final boolean update(long position, long duration, boolean canSkipCredits, boolean canSkipIntro) {
        if (disabled || dismissed || skipDone) {
            return false;
        }
        TrackSet info = this.skipInfo;
        ActionState state = this.state;
        // Abertura e resumo so valem se terminam dentro da duracao conhecida.
        LongPair opening = info == null ? null : info.first;
        LongPair range = info == null ? null : info.second;
        // A segment is dropped if it ends past a known duration; a duration of 0 or less counts as
        // unknown and skips this check.
        if (opening == null || (duration > 0 && opening.second > duration)) {
            opening = null;
        }
        if (range == null || (duration > 0 && range.second > duration)) {
            range = null;
        }
        // The offer ends 1000 ms before the segment does: for an opening of 60000–90000 it shows
        // from 60000 to 89999.
        boolean inOpening = opening != null && position >= opening.first && position < opening.second - 1000L;
        boolean inRecap = range != null && position >= range.first && position < range.second - 1000L;
        // Leaving a segment clears its suppress flag, so the offer can appear again when the
        // segment is re-entered.
        if (!inOpening) {
            state.started = false;
        }
        if (!inRecap) {
            state.paused = false;
        }
        // Inicio dos creditos; sem ele, 35 s antes do fim em videos de 70 s ou mais.
        long creditsAt = PlaylistUtils2.estimateStartTime(info, duration);
        long cst = creditsAt < 0 ? PlaylistUtils2.estimateStartTime(info, duration) : creditsAt;
        // The fallback applies only without a usable start and with no active info; for a duration
        // of 1,500,000 ms the credits start at 1,465,000.
        if (cst < 0 && duration >= 70000L) {
            if (info == null || !info.active) {
                cst = duration - 35000L;
            }
        }
        boolean inCredits = canSkipCredits && cst >= 0 && position >= cst;
        if (!inCredits) {
            state.finished = false;
            state.lastTime = -1L;
        }
        // Pending fields are cleared on every call, so an action from an earlier position never
        // survives into this one.
        state.pendingKind = 0;
        state.pendingTime = -1L;
        state.pendingIndex = -1;
        int tipoPulo;
        // Without canSkipIntro no action is offered at all, credits included.
        if (!canSkipIntro) {
            state.lastTime = -1L;
            tipoPulo = 0;
        } else {
            // Priority order: credits first, then recap, then opening.
            if (inCredits && !state.finished) {
                state.pendingKind = 3;
                // Ancora da contagem: o primeiro instante visto dentro dos creditos.
                long anchor = state.lastTime;
                if (anchor < 0 || position < anchor) {
                    state.lastTime = position;
                }
                if (creditsAt >= 0) {
                    // Contagem de 10 s a partir da ancora.
                    state.pendingIndex = (int) Math.max(0L, (state.lastTime + 10000L - position + 999L) / 1000L);
                } else {
                    // Sem tempo conhecido: conta so nos ultimos 10 s do video.
                    long remaining = duration - position;
                    // For example, 4200 ms left gives 5 and 12000 ms left gives -1 (no count). The
                    // floor of 1 means this path never reaches 0, so automatic advance happens
                    // only when creditsAt is known.
                    state.pendingIndex = remaining <= 10000L ? (int) Math.max(1L, (remaining + 999L) / 1000L) : -1;
                }
            } else if (inRecap && !state.paused) {
                state.pendingKind = 2;
                state.pendingTime = range.second;
            } else if (inOpening && !state.started) {
                state.pendingKind = 1;
                state.pendingTime = opening.second;
            }
            tipoPulo = state.pendingKind;
        }
        // When the countdown reaches zero, skipDone blocks further updates and a DeferredTask with
        // the current counter and kind 3 is posted to the handler.
        if (tipoPulo == 3 && state.pendingIndex == 0) {
            skipDone = true;
            showText("");
            AppUtil.logInfo("pulos: contagem dos créditos zerou → próximo episódio");
            handler.post(new DeferredTask(this, this.requestCounter, 3));
            return false;
        }
        return showText(PlaylistUtils2.skipLabel(tipoPulo, state.pendingIndex));
    }

    /**
     * Mostra o texto no botao ou o esconde se vazio.
     * @return true so quando o botao passou de escondido a visivel.
     */
    public final boolean showText(String pula) {
        boolean visible = isShowing();
        boolean hide = pula.isEmpty();
        // Hiding also clears lastText, so the same label is set again the next time the button is
        // shown.
        if (hide) {
            if (visible) {
                view.setVisibility(View.GONE);
            }
            lastText = "";
            return false;
        }
        if (!pula.equals(this.lastText)) {
            lastText = pula;
            // Labels that start with "Próximo" get the play icon in front.
            if (pula.startsWith("Próximo")) {
                view.setText(IconText.withIcon(activity, "ic_play", pula));
            } else {
                view.setText(pula);
            }
        }
        if (visible) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        // The accessibility announcement is made only when the button first appears, not on each
        // countdown change.
        PlaylistUtils2.announceAccessibility(view, pula + ", selecionado");
        return true;
    }

    public final boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * OK no botao: pula para o fim da abertura/resumo ou, nos creditos,
     * vai ao proximo episodio.
     */
    public final void onOkPressed() {
        if (!isShowing() || disabled) {
            return;
        }
        // During credits, or once dismissed, OK skips the seek and hands off to the host for the
        // next episode; skipDone stops the countdown from firing a second time.
        if (dismissed || state.pendingKind == 3) {
            skipDone = true;
            showText("");
            AppUtil.logInfo("pulos: OK no Próximo episódio");
            host.dispatchPlayerAction();
            return;
        }
        final ActionState state = this.state;
        // The target is read before state.reset() clears pendingTime.
        long alvo = state.pendingTime;
        AppUtil.logInfo("pulos: OK no " + PlaylistUtils2.skipLabel(state.pendingKind, -1) + " → " + (alvo / 1000) + " s");
        state.reset();
        showText("");
        // With no pending target (kind 0 leaves -1), the press only hides the button.
        if (alvo <= 0L) {
            return;
        }
        // Host kind 10 is PlayerActivity and any other kind is PlayerAntigoActivity. Both remove a
        // queued seek task before posting it with the new target, so the latest target
        // wins. If the player is missing or not ready, no seek happens.
        switch (host.kind) {
            case 10:
                PlayerActivity h2 = (PlayerActivity) host.target;
                if (h2.player != null && h2.playerReady) {
                    h2.handler.removeCallbacks(h2.seekApplyTask);
                    h2.seekTarget = alvo;
                    h2.handler.post(h2.seekApplyTask);
                }
                break;
            default:
                PlayerAntigoActivity h = (PlayerAntigoActivity) host.target;
                if (h.player != null && h.playerReady) {
                    h.handler.removeCallbacks(h.seekRunnable);
                    h.pendingSeekPosition = alvo;
                    h.handler.post(h.seekRunnable);
                }
                break;
        }
    }

    public final void reset() {
        // Changing the counter makes any task still running for the previous query carry an old
        // value.
        this.requestCounter++;
        this.lastQuery = "";
        this.skipInfo = null;
        state.finished = false;
        state.paused = false;
        state.started = false;
        state.lastTime = -1L;
        state.pendingKind = 0;
        state.pendingTime = -1L;
        state.pendingIndex = -1;
        this.skipDone = false;
        this.dismissed = false;
        showText("");
    }

    public final int dp(int i) {
        // Converts dp to pixels with the activity's display metrics and rounds to the nearest
        // pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, this.activity.getResources().getDisplayMetrics()));
    }
}
