/*
 * Runs one of several periodic jobs for the live TV view, chosen by the mode fixed at
 * construction, and reposts itself on the view's message queue. FLING steps the list scroller once
 * per animation frame, and EPG_CLOCK refreshes the date and time hint on 30 s marks. DECODER is a
 * once-a-second playback watchdog: it samples decoder counters, switches or reorders sources on
 * stalls, and credits a source after a minute of clean play. NETWORK_WAIT polls every 2 s for
 * connectivity, and any other mode revisits programme caches at programme transitions. All state
 * lives in the LiveTvView and its repository, which the view's own code also changes.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.OverScroller;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/*
 * Tarefas periódicas da tela ao vivo: o modo escolhe qual delas roda (rolagem da lista, vigia da
 * reprodução, espera pela rede, relógio e renovação da programação).
 */
public final class PlayerTicker implements Runnable {
    /**
     * Modes handled by run; any other value falls to the programme guide branch.
     */
    static final int FLING = 0, DECODER = 1, NETWORK_WAIT = 2, EPG_CLOCK = 3;
    public final int mode;
    public final LiveTvView view;

    public PlayerTicker(LiveTvView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case FLING: {
                LiveTvView view = this.view;
                if (view.flinging) {
                    OverScroller s = view.scroller;
                    // computeScrollOffset advances the scroller to the current time. The offset is
                    // copied and the strip redrawn before checking whether another frame is
                    // needed, so the final position is always drawn.
                    boolean moving = s.computeScrollOffset();
                    view.listScrollOffset = s.getCurrY();
                    view.updateChannelStrip();
                    // Each step is tied to a display frame. Once the scroller stops, flinging is
                    // cleared, so any leftover post returns without work.
                    if (moving && !s.isFinished()) view.postOnAnimation(this);
                    else view.flinging = false;
                }
                return;
            }
            case EPG_CLOCK: {
                LiveTvView view = this.view;
                // Without the hint view nothing is shown and the clock stops reposting itself.
                if (view.channelHintText != null) {
                    long now = view.repo.nowMillis();
                    view.channelHintText.setText(BrazilTime.formatWeekdayDate(view.repo.currentOffsetCode(), now)
                            + "  ·  " + BrazilTime.formatTime(view.repo.currentOffsetCode(), now));
                    // reagenda para 50 ms depois da próxima marca de 30 s
                    view.removeCallbacks(this);
                    // Example: now % 30000 = 12000 gives a delay of 18050 ms, which lands 50 ms
                    // past the next multiple of 30 s. removeCallbacks keeps only one pending copy.
                    view.postDelayed(this, 30050 - (now % 30000));
                }
                return;
            }
            case DECODER: {
                LiveTvView view = this.view;
                // The watchdog ends here without reposting, so it only resumes if it is posted
                // again elsewhere.
                if (view.player == null || view.currentChannel == null) return;
                long loopRealtime = SystemClock.elapsedRealtime();
                DecoderCounters counters = view.player.getVideoDecoderCounters();
                // ensureUpdated brings the counter fields up to date before
                // renderedOutputBufferCount is read; with no counters the count is taken as 0.
                if (counters != null) counters.ensureUpdated();
                LiveTvView view2 = this.view;
                StallMonitor counter = view2.playbackCounter;
                long rendered = counters != null ? counters.renderedOutputBufferCount : 0;
                // até o player montar o vídeo, não há o que cronometrar: não é parada nenhuma
                Format fmt = view2.player.getVideoFormat();
                if (fmt != null) {
                    // lastSeenMs holds the rendered count from the previous tick and is negative
                    // before the first sample. A rise of 3 or more frames since then sets
                    // imageStalled.
                    if (counter.lastSeenMs >= 0 && rendered - counter.lastSeenMs >= 3) counter.imageStalled = true;
                    if (counter.lastSeenMs >= 0 && rendered > counter.lastSeenMs) counter.lastFrameMs = loopRealtime;
                    else if (counter.lastSeenMs < 0 && rendered > 0) counter.lastFrameMs = loopRealtime;
                    if (rendered != counter.lastSeenMs) counter.lastSeenMs = rendered;
                    // While lastProgressMs is set, lastFrameMs is refreshed every tick whether or
                    // not frames arrived.
                    if (counter.lastProgressMs >= 0) counter.lastFrameMs = loopRealtime;
                }
                // motivo de travamento, se houver
                String whyStallRam = counter.stallReason(loopRealtime);
                // fonte pedida para teste: escolhe-a pelo nome entre as fontes do canal
                String test = LiveTvView.testSourceOverride;
                // A pending test override is consumed once: the static is nulled before use, and
                // this tick skips all stall checks.
                if (test != null) {
                    String pending = LiveTvView.testSourceOverride;
                    LiveTvView.testSourceOverride = null;
                    if (pending != null && view.currentChannel != null) {
                        view.sourceChoices.clear();
                        // Index 0 is a null entry meaning automatic choice, so source indices
                        // start at 1.
                        view.sourceChoices.add(null); // posição 0: escolha automática
                        view.sourceChoices.addAll(view.currentChannel.items);
                        // The trimmed text "automatica" picks 0. Otherwise the first source whose
                        // repository name, a space and its label match case-insensitively is
                        // chosen, and -1 means none matched.
                        int chosen = pending.trim().equalsIgnoreCase("automatica") ? 0 : -1;
                        for (int i = 1; i < view.sourceChoices.size() && chosen < 0; i++) {
                            ListEntry choice = view.sourceChoices.get(i);
                            if ((view.repo.sourceName(choice.key) + " " + choice.label).equalsIgnoreCase(pending.trim())) {
                                chosen = i;
                            }
                        }
                        if (chosen >= 0) {
                            view.selectSource(chosen);
                        } else {
                            AppUtil.logInfo("teste: nenhuma fonte deste canal se chama '" + pending + "'");
                        }
                        // The choice list is only built for this lookup and is emptied again
                        // either way.
                        view.sourceChoices.clear();
                    }
                    view.removeCallbacks(this);
                    view.postDelayed(this, 1000); // roda de novo
                    return;
                }
                // troca de fonte pedida por teste, se ainda dentro do prazo
                if (LiveTvView.lastNetworkCheckMillis != 0) {
                    // lastNetworkCheckMillis is an uptime deadline. It is cleared whether or not
                    // it has passed, so a test switch fires at most once, and only while another
                    // source remains.
                    boolean changed = SystemClock.uptimeMillis() < LiveTvView.lastNetworkCheckMillis;
                    LiveTvView.lastNetworkCheckMillis = 0;
                    if (changed && view.sourceIndex + 1 < view.channels.size()) {
                        view.onStreamFailed("teste pelo ADB");
                        return;
                    }
                }
                // When stallReason reports a problem and a later source exists, the view moves on
                // and this watchdog copy does not repost.
                if (whyStallRam != null && view.sourceIndex + 1 < view.channels.size()) {
                    view.onStreamFailed(whyStallRam);
                    return;
                }
                // já na última fonte e ela engasga sem parar: reordena as fontes (a de agora por último)
                // e recomeça pela primeira
                if (view.sourceIndex + 1 >= view.channels.size() && view.channels.size() > 1) {
                    // "sem parar" exige a janela de observação inteira, com a última amostra recente
                    LongHashSet epgWin = view.epgWindow;
                    // "Nonstop" means the window is full, its newest timestamp is not in the
                    // future and is at most 120 s old, and all its timestamps span at most 120 s.
                    if (epgWin.size >= epgWin.slots.length
                            && loopRealtime >= epgWin.slots[epgWin.size - 1]
                            && loopRealtime - epgWin.slots[epgWin.size - 1] <= 120000
                            && epgWin.slots[epgWin.size - 1] - epgWin.slots[0] <= 120000) {
                        // firstPlayTime marks when the last source started stalling nonstop; -1
                        // means the count is not running.
                        if (view.firstPlayTime < 0) view.firstPlayTime = loopRealtime; // começa a contar agora
                        long firstPlayDur = view.firstPlayTime >= 0 ? loopRealtime - view.firstPlayTime : 0;
                        long dur = view.firstPlayStart >= 0 ? loopRealtime - view.firstPlayStart : 0;
                        // 2 min engasgando, e no máximo uma reordenação a cada 5 min
                        if (firstPlayDur >= 120000 && (view.firstPlayStart < 0 || loopRealtime < view.firstPlayStart || dur >= 300000)) {
                            ListEntry engasgada = view.currentSource();
                            if (view.currentChannel != null && engasgada != null) {
                                // Without network the view shows the offline state instead of
                                // reordering.
                                if (!view.hasNetwork()) {
                                    view.showNoInternet("travando sem parar");
                                    return;
                                }
                                java.util.ArrayList<ListEntry> reordenada = new java.util.ArrayList<>(view.repo
                                        .getStreamRanker().rankStreams(view.currentChannel, System.currentTimeMillis(), view.repo.getActiveHosts()));
                                // Removing and re-adding moves the stalling source from its ranked
                                // place to the end.
                                reordenada.remove(engasgada); // a de agora vai para o fim da fila
                                reordenada.add(engasgada);
                                // The 5 min gap starts now and the stall count resets, even if the
                                // reorder is then declined.
                                view.firstPlayStart = SystemClock.elapsedRealtime();
                                view.firstPlayTime = -1;
                                // só reordena se houver outra fonte que não seja de lista cheia ou que já falhou
                                Set activeHosts = view.repo.getActiveHosts();
                                boolean min_ = false;
                                // The reorder goes ahead only if some other source has a key
                                // outside the active hosts or listed in failedSourceIds.
                                for (ListEntry cw : reordenada) {
                                    if (cw != engasgada && (!activeHosts.contains(cw.key)
                                            || view.failedSourceIds.contains(cw.key))) { min_ = true; break; }
                                }
                                if (!min_) {
                                    AppUtil.logInfo("ao vivo: a última fonte engasga (travando sem parar), mas as outras são de lista cheia — continua nesta");
                                    view.postDelayed(this, 1000);
                                    return;
                                }
                                AppUtil.logInfo("ao vivo: a última fonte engasga sem parar (travando sem parar) — tentando as outras de novo ("
                                        + (reordenada.size() - 1) + "), a de agora por último");
                                view.sourceTracker.reset();
                                // The reordered list replaces the source order, and all retry
                                // state is zeroed before playback restarts at index 0.
                                view.channels = reordenada;
                                view.sourceIndex = 0;
                                view.keepAlive = false;
                                view.sourceTryCount = 0;
                                view.playerSwitching = false;
                                // The event is only reported when the new first source has a
                                // different key from the stalling one.
                                if (!reordenada.get(0).key.equals(engasgada.key)) {
                                    view.reportEvent("trocou_lista", reordenada.get(0));
                                }
                                view.showToast("Engasgando — tentando " + view.sourceLabel(reordenada.get(0)));
                                view.startPlayback(0);
                            }
                            return;
                        }
                    } else {
                        // The window no longer shows nonstop stalling, so the count starts over.
                        view.firstPlayTime = -1; // esta fonte deixou de engasgar: recomeça a contagem
                    }
                } else {
                    view.firstPlayTime = -1; // ainda temos outra fonte para tentar
                }
                // sem outra fonte para tentar: parado carregando 20 s ou imagem parada 6 s
                String whyStall = null;
                // Both fallbacks need a stall reason and a started play. Either loading has made
                // no progress for 20 s, or the image has stalled with no loading and no new frame
                // for 6 s.
                if (whyStallRam != null && counter.playStartMs >= 0 && counter.lastProgressMs >= 0
                        && loopRealtime - counter.lastProgressMs >= 20000) {
                    whyStall = "parado carregando 20 s";
                } else if (whyStallRam != null && counter.playStartMs >= 0 && counter.imageStalled && counter.lastProgressMs < 0
                        && loopRealtime - counter.lastFrameMs >= 6000) {
                    whyStall = "imagem parada 6 s";
                }
                if (whyStall != null) {
                    // The error is handed to the view and this branch does not repost, so the
                    // watchdog stops until posted again.
                    LiveTvView.handleStreamError(view, whyStall);
                } else {
                    // This is non-zero only once per play. It needs at least 60 s since
                    // playStartMs, no loading in progress and no stall reason, and stateFlagH is
                    // set on the first hit.
                    long noAudioDur = counter.playStartMs >= 0 && !counter.stateFlagH
                            && loopRealtime - counter.playStartMs >= 60000 && counter.lastProgressMs < 0
                            && counter.stallReason(loopRealtime) == null ? loopRealtime - counter.playStartMs : 0;
                    if (noAudioDur > 0) counter.stateFlagH = true;
                    // 1 min tocando sem travar: conta a favor da fonte atual e agenda a gravação
                    if (noAudioDur > 0 && !view.sourceLocked) {
                        ListEntry noAudio = view.currentSource();
                        if (noAudio != null) {
                            LiveSources rankerNA = view.repo.getStreamRanker();
                            long nowNA = System.currentTimeMillis();
                            // The ranker is locked while its stats change. The source gains 1.0 in
                            // smoothedRate, has elapsedMs zeroed and is dropped from shownAt.
                            synchronized (rankerNA) {
                                LiveSource statsNA = rankerNA.getStats(noAudio, nowNA);
                                statsNA.smoothedRate += 1.0;
                                statsNA.elapsedMs = 0;
                                ((LinkedHashMap) rankerNA.shownAt).remove(LiveSources.key(noAudio));
                            }
                            Handler handler = view.repo.mainHandler;
                            Runnable delayedTask = view.repo.delayedTask;
                            // Removing before posting collapses repeated requests into one
                            // repository task 5 s later.
                            handler.removeCallbacks(delayedTask);
                            handler.postDelayed(delayedTask, 5000);
                        }
                        view.playerSwitching = false;
                    }
                    // a cada minuto, registra quadros mostrados e perdidos
                    boolean render = counters != null && loopRealtime - view.lastPlayStartMillis >= 60000;
                    if (render) {
                        long shown = counters.renderedOutputBufferCount;
                        long dropped = counters.droppedBufferCount;
                        // lastPlayTimeMillis and menuVisibleTime hold the previous shown and
                        // dropped counts. If either count went down, the sample is reset to 0 so
                        // no difference is logged this minute.
                        if (shown < view.lastPlayTimeMillis || dropped < view.menuVisibleTime) {
                            view.lastPlayStartMillis = 0; // contador voltou para trás: não dá Δ
                        }
                        // Example: 1500 shown before and 2940 now logs 1440 shown for the minute.
                        if (view.lastPlayStartMillis > 0) {
                            Format format2 = view.player.getVideoFormat();
                            Strings.logAppended(new StringBuilder("ao vivo: último minuto · quadros mostrados ")
                                    .append(shown - view.lastPlayTimeMillis).append(", perdidos ")
                                    .append(dropped - view.menuVisibleTime),
                                    format2 == null ? "" : new StringBuilder(" · ").append(format2.width).append("×").append(format2.height)
                                            .append(" · ").append(format2.bitrate > 0 ? format2.bitrate / 1000 + " kbit/s anunciados" : "taxa não anunciada").toString());
                        }
                        // The current counts become the baseline for the next minute.
                        view.lastPlayStartMillis = loopRealtime;
                        view.lastPlayTimeMillis = shown;
                        view.menuVisibleTime = dropped;
                    }
                    // Only the no-stall path reposts, once per second.
                    view.postDelayed(this, 1000);
                }
                return;
            }
            case NETWORK_WAIT: {
                LiveTvView view = this.view;
                if (view.currentChannel != null) {
                    // networkLostAt is the elapsed-realtime moment the connection dropped.
                    long offlineMs = SystemClock.elapsedRealtime() - view.networkLostAt;
                    if (!view.hasNetwork()) {
                        // After 45 s offline, playback retries the same source anyway with retry
                        // state cleared, and polling stops.
                        if (offlineMs >= 45000) {
                            // sem rede há 45 s: tenta a mesma fonte assim mesmo
                            Strings.logAppendedLong(new StringBuilder("ao vivo: o aparelho diz que está sem rede há "),
                                    offlineMs / 1000, " s; tento a mesma fonte mesmo assim (nada é marcado)");
                            view.keepAlive = false;
                            view.sourceTryCount = 0;
                            view.playerSwitching = false;
                            view.startPlayback(0);
                        } else {
                            // Under 45 s offline, the check runs again in 2 s.
                            view.postDelayed(this, 2000);
                        }
                    } else {
                        AppUtil.logInfo("ao vivo: a internet do aparelho voltou depois de " + offlineMs / 1000
                                + " s; recomeça pela 1ª da ordem (a escolhida, se houver)");
                        Analytics.record(view.getContext(), "rede_voltou", "", "");
                        // -1 clears the offline mark, and all retry and failure counters restart.
                        view.networkLostAt = -1;
                        view.keepAlive = false;
                        view.sourceTryCount = 0;
                        view.playerSwitching = false;
                        view.restartCount = 0;
                        view.failureCount = 0;
                        CatalogManager repo = view.repo;
                        // The sources are ranked afresh and playback restarts from the first one,
                        // passing 1000 to startPlayback.
                        view.channels = repo.getStreamRanker().rankStreams(view.currentChannel, System.currentTimeMillis(), repo.getActiveHosts());
                        view.sourceIndex = 0;
                        view.startPlayback(1000);
                    }
                }
                return;
            }
            default: { // EPG
                LiveTvView view = this.view;
                // Removing first prevents duplicate copies when this branch runs early; the repost
                // at the end sets the next time.
                view.removeCallbacks(this); // reagendado no fim com o atraso certo
                long now = view.repo.nowMillis();
                long nowSec = now / 1000;
                java.util.ArrayList<TimeSpan[]> progs = new ArrayList<>();
                boolean changed = false;
                for (CategoryFilter ch : view.prefetchList) {
                    TimeSpan[] cur = view.epgMemCache.get(ch.name);
                    progs.add(cur);
                    // Programme times are in seconds. cur[0] is treated as the current entry, and
                    // once its end has passed the list or strip is redrawn once for all channels.
                    if (cur != null && cur[0] != null && cur[0].end <= nowSec) changed = true;
                }
                if (changed) {
                    if (view.miniListLayout != null) view.updateMiniList(); else view.updateChannelStrip();
                }
                // In fullscreen the playing channel is used, otherwise the one returned by
                // currentChannel().
                CategoryFilter ch = view.fullscreen ? view.currentChannel : view.currentChannel();
                TimeSpan[] cur = ch == null ? null : view.epgCache.get(ch.name);
                boolean done = false;
                if (ch != null && !view.isAdultLocked() && cur != null) {
                    if (cur[0] != null ? cur[0].end <= nowSec
                            : cur.length > 1 && cur[1] != null && cur[1].start <= nowSec) {
                        view.showProgramInfo(ch);
                        done = true;
                    }
                }
                // When the info was just shown, this channel's entry is left out of the delay
                // calculation.
                if (!done && cur != null) progs.add(cur);
                // The job ends while the view is detached and only continues if posted again.
                if (view.isAttachedToWindow()) {
                    long nextChange = 30000; // no máximo 30 s entre revisões
                    for (TimeSpan[] curProg : progs) {
                        if (curProg == null) continue;
                        // The times in seconds are converted to milliseconds; an entry with no
                        // usable time is skipped.
                        long transitionMs = curProg[0] != null ? curProg[0].end * 1000L
                                : curProg.length > 1 && curProg[1] != null ? curProg[1].start * 1000L : Long.MAX_VALUE;
                        if (transitionMs != Long.MAX_VALUE && transitionMs > now) {
                            // Example: a programme ending 5000 ms from now gives 5300, which is
                            // below the 30000 cap.
                            nextChange = Math.min(nextChange, transitionMs - now + 300); // 300 ms depois da troca de programa
                        }
                    }
                    // The 250 ms floor stops tight loops when a transition is already near.
                    view.postDelayed(this, Math.max(250, nextChange));
                }
            }
        }
    }
}
