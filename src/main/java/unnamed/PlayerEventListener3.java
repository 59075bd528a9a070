/*
 * Bridges an Android media3 player to the screen that hosts it. Callbacks that need no special
 * handling go to PlayerListeners with this listener as the first argument; the rest read and
 * change fields on the held PlayerActivity. Playback-state changes drive startup timing, stall
 * tracking and automatic source switching, as well as what happens when a video ends. Errors are
 * mapped to an outcome code and passed to onSourceFailure. Track, video-size and cue callbacks pick
 * an audio track, record the measured resolution and render subtitle text. Every handler works
 * through the activity's main handler, so its scheduled runnables are cancelled and posted again
 * rather than stacked.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import app.nortavo.filmes.PlayerActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Only a few callbacks are overridden with real logic: playback state, player errors, first frame,
 * tracks, video size and cue groups; everything else is a one-line forward.
 */
public final class PlayerEventListener3 implements Player.Listener {
    /**
     * Shared state for every handler here: the player, the Handler and its runnables, the
     * playlist, the probe cache, prefs and the status views all live on this object and are
     * changed in place.
     */
    public final PlayerActivity activity;

    public PlayerEventListener3(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        // Forwarding pattern used by most callbacks: the dispatcher receives this listener so it
        // can reach the activity if needed.
        PlayerListeners.onAudioAttributesChanged(this, audioAttributes);
    }

    @Override
    public final void onAudioSessionIdChanged(int i) {
        PlayerListeners.onAudioSessionIdChanged(this, i);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands commands) {
        PlayerListeners.onAvailableCommandsChanged(this, commands);
    }

    @Override
    public final void onCues(List list) {
        // The list overload of onCues is only forwarded; subtitle text is drawn by the CueGroup
        // overload at the end of the class.
        PlayerListeners.onCues(this, list);
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        PlayerListeners.onDeviceInfoChanged(this, deviceInfo);
    }

    @Override
    public final void onDeviceVolumeChanged(int i, boolean z10) {
        PlayerListeners.onDeviceVolumeChanged(this, i, z10);
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        // onEvents is only forwarded, so batched events cause no extra work here beyond the
        // individual callbacks below.
        PlayerListeners.onEvents(this, player, events);
    }

    @Override
    public final void onIsLoadingChanged(boolean z10) {
        PlayerListeners.onIsLoadingChanged(this, z10);
    }

    @Override
    public final void onIsPlayingChanged(boolean z10) {
        int[][] resolutionTable = PlayerActivity.BUFFER_PROFILES;
        // Every play/pause toggle refreshes the progress display immediately instead of waiting
        // for a periodic update.
        this.activity.refreshPlaybackUi();
    }

    @Override
    public final void onLoadingChanged(boolean z10) {
        PlayerListeners.onLoadingChanged(this, z10);
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long j3) {
        PlayerListeners.onMaxSeekToPreviousPositionChanged(this, j3);
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        PlayerListeners.onMediaItemTransition(this, mediaItem, i);
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerListeners.onMediaMetadataChanged(this, mediaMetadata);
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        PlayerListeners.onMetadata(this, metadata);
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean z10, int i) {
        PlayerListeners.onPlayWhenReadyChanged(this, z10, i);
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        PlayerListeners.onPlaybackParametersChanged(this, playbackParameters);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        // Callbacks that arrive after the player has been released are ignored, so nothing below
        // touches a null player.
        if (this.activity.player == null) {
            return;
        }
        // One monotonic timestamp is taken up front so startup time, stall start and the 5 s
        // windows below are all measured on the same clock.
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        // Player.STATE_READY: either the first successful start of this load or the end of a
        // stall.
        if (i == 3) {
            PlayerActivity playerActivity = this.activity;
            // Reaching READY ends the need for the buffer watchdog, in both the first-start and
            // the stall-end case.
            playerActivity.handler.removeCallbacks(playerActivity.startTimeoutTask);
            PlayerActivity playerActivity2 = this.activity;
            // playerReady gates the first-start work, so it runs once per load; later READY events
            // only close an open stall.
            if (!playerActivity2.playerReady) {
                playerActivity2.playerReady = true;
                playerActivity2.unavailableIndex = -1;
                // Startup latency in ms, e.g. startRequestedAt 1000 and now 3400 give 2400.
                playerActivity2.firstFrameElapsed = jElapsedRealtime;
                int i5 = playerActivity2.selectedIndex;
                if (i5 >= 0) {
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    PlayerActivity playerActivity3 = this.activity;
                    // Assumes selectedIndex is a valid index into plan.sources whenever it is
                    // non-negative.
                    String str = ((DisabledChannel) playerActivity3.plan.sources.get(playerActivity3.selectedIndex)).id;
                    PlayerActivity playerActivity4 = this.activity;
                    ProbeCache probeCache = playerActivity4.sourceStats;
                    long j5 = playerActivity4.firstFrameElapsed - playerActivity4.startRequestedAt;
                    // The read-modify-write of the stats is done while holding the cache's lock,
                    // so other code that locks the cache never sees a half-updated entry.
                    synchronized (probeCache) {
                        TransferStats typeStats = probeCache.entryFor(jCurrentTimeMillis, str);
                        long j10 = typeStats.startMillis;
                        // A negative initAt means no earlier sample, so the new value is taken as
                        // is; otherwise it is a 2:1 weighted average, e.g. old 1500 and new 2400
                        // give (3000 + 2400) / 3 = 1800.
                        typeStats.startMillis = j10 >= 0 ? ((j10 * 2) + j5) / 3 : j5;
                        typeStats.totalBytes = 0L;
                    }
                    this.activity.reportEvent("tocou", str);
                    // Lists that failed earlier in this load are collected, except the one that
                    // just played, so only the others are marked.
                    LinkedHashSet linkedHashSet = (LinkedHashSet) this.activity.failedLists.target;
                    ArrayList arrayList = new ArrayList();
                    Iterator it = linkedHashSet.iterator();
                    while (it.hasNext()) {
                        String str2 = (String) it.next();
                        if (!str2.equals(str)) {
                            arrayList.add(str2);
                        }
                    }
                    // The set is emptied before marking, so the next load starts with no failed
                    // lists left over.
                    linkedHashSet.clear();
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        // Each other failed list gets an attempt recorded at the same wall-clock
                        // time used for the stats update.
                        this.activity.sourceStats.markAttempt(jCurrentTimeMillis, (String) it2.next());
                    }
                    if (!arrayList.isEmpty()) {
                        AppUtil.logInfo("player: " + arrayList.size() + " lista(s) que falharam antes desta ficam de lado (2 min; 5 se repetir) — outra tocou no lugar");
                    }
                    this.activity.saveSourceStats(false);
                }
                PlayerActivity playerActivity5 = this.activity;
                // Network state is checked only once playback really playerReady, so a device that
                // claims no network while video plays is detected here.
                boolean zIsNetworkUp = playerActivity5.isNetworkAvailable();
                PlaybackWindow playbackWindow = playerActivity5.networkState;
                // The resume anchor is cleared with -1 sentinels, as playback is now under way.
                playbackWindow.startTime = -1L;
                playbackWindow.endTime = -1L;
                playbackWindow.isCatchup = false;
                // isLive keeps the message to one log line per player session.
                if (!zIsNetworkUp && !playbackWindow.isLive) {
                    playbackWindow.isLive = true;
                    AppUtil.logInfo("player: o vídeo tocou com o aparelho dizendo 'sem rede' — até o player fechar (e 30 min guardado), esse aviso não segura mais o filme");
                }
                if (!zIsNetworkUp) {
                    SharedPreferences sharedPreferences = this.activity.prefs;
                    if (sharedPreferences != null) {
                        // A wall-clock deadline 30 minutes ahead (1,800,000 ms) is stored, since
                        // elapsedRealtime would not stay meaningful once saved to prefs.
                        sharedPreferences.edit().putLong("rede_nao_confiar_ate", System.currentTimeMillis() + 1800000).apply();
                    }
                }
                // Window flag 128 is FLAG_KEEP_SCREEN_ON, so the screen stays awake during
                // playback.
                this.activity.getWindow().addFlags(128);
                PlayerActivity playerActivity6 = this.activity;
                // Each runnable is removed before it is posted, so only one pending copy exists;
                // the controls hide 10 s after the start.
                playerActivity6.handler.removeCallbacks(playerActivity6.autoHideTask);
                PlayerActivity playerActivity7 = this.activity;
                playerActivity7.handler.postDelayed(playerActivity7.autoHideTask, 10000L);
                PlayerActivity playerActivity8 = this.activity;
                playerActivity8.handler.removeCallbacks(playerActivity8.bufferWatchTask);
                PlayerActivity playerActivity9 = this.activity;
                // bufferWatchTask runs at once, while seamlessSwitchTask waits 5 minutes (300,000 ms) and
                // progressTask waits 10 s.
                playerActivity9.handler.post(playerActivity9.bufferWatchTask);
                PlayerActivity playerActivity10 = this.activity;
                playerActivity10.handler.removeCallbacks(playerActivity10.seamlessSwitchTask);
                PlayerActivity playerActivity11 = this.activity;
                playerActivity11.handler.postDelayed(playerActivity11.seamlessSwitchTask, 300000L);
                PlayerActivity playerActivity12 = this.activity;
                playerActivity12.handler.removeCallbacks(playerActivity12.progressTask);
                PlayerActivity playerActivity13 = this.activity;
                playerActivity13.handler.postDelayed(playerActivity13.progressTask, 10000L);
                this.activity.showControls(true);
                PlayerActivity playerActivity14 = this.activity;
                // Only for a plan marked testeB, the plan B test (UiTask 18) runs 3 s after the start.
                if (playerActivity14.plan.testB) {
                    playerActivity14.handler.postDelayed(new UiTask(this, 18), 3000L);
                }
            } else if (playerActivity2.latencyTracker.startTime >= 0) {
                playerActivity2.handler.removeCallbacks(playerActivity2.refreshTask);
                PlayerActivity playerActivity15 = this.activity;
                playerActivity15.latencyTracker.startTime = -1L;
                playerActivity15.handler.removeCallbacks(playerActivity15.bufferingTimeoutTask);
            }
            // The loading status is hidden on every READY, first or not.
            this.activity.loadingView.setVisibility(8);
            return;
        }
        // Player.STATE_BUFFERING: treated as a stall only after the first READY and only while
        // playback is wanted.
        if (i == 2) {
            PlayerActivity playerActivity16 = this.activity;
            // Buffering during the first load shows no status and starts no stall tracking.
            if (!playerActivity16.playerReady) {
                return;
            }
            playerActivity16.loadingView.setText("Carregando…");
            this.activity.loadingView.setVisibility(0);
            PlayerActivity playerActivity17 = this.activity;
            // A stall already open returns early, so repeated BUFFERING callbacks neither count
            // twice nor reschedule checks.
            if (playerActivity17.latencyTracker.startTime >= 0) {
                return;
            }
            // Buffering while paused is not a stall.
            if (!playerActivity17.player.getPlayWhenReady()) {
                return;
            }
            // When the activity reports it is not ready, playback is paused with a reason and no
            // stall is opened.
            if (!this.activity.isOnline()) {
                this.activity.onNetworkLost("pausa para carregar");
                return;
            }
            TimedLog timedLog = this.activity.latencyTracker;
            // Opens a stall: active is true when the previous event was under 5 s ago, and such
            // stalls are not added to the deque, e.g. lastTime 10000 and now 13000 give 3000 <
            // 5000, so it is not recorded.
            if (timedLog.startTime < 0) {
                timedLog.startTime = jElapsedRealtime;
                long j10 = timedLog.lastTime;
                boolean z10 = j10 >= 0 && jElapsedRealtime - j10 < 5000L;
                timedLog.active = z10;
                if (!z10) {
                    ((ArrayDeque) timedLog.buffer).addLast(jElapsedRealtime);
                }
                timedLog.trimOld(jElapsedRealtime);
            }
            PlayerActivity playerActivity18 = this.activity;
            int i10 = playerActivity18.selectedIndex;
            if (i10 >= 0) {
                String str3 = ((DisabledChannel) playerActivity18.plan.sources.get(i10)).quality;
                PlayerActivity playerActivity19 = this.activity;
                // bufferEvents only grows for sources whose resolutionLevel is 4.
                if (PlaylistUtils2.resolutionLevel(str3, ((DisabledChannel) playerActivity19.plan.sources.get(playerActivity19.selectedIndex)).resolution) == 4) {
                    this.activity.bufferEvents++;
                }
            }
            // Same 5 s window as above, but read after startTime, which the decision below depends
            // on.
            long j11 = this.activity.latencyTracker.lastTime;
            // a stall right after a seek is expected and does not trigger a source switch
            boolean z11 = j11 >= 0 && jElapsedRealtime - j11 < 5000L;
            AppUtil.logInfo("player: pausa para carregar".concat(z11 ? " (depois de avançar/voltar)" : ""));
            PlayerActivity playerActivity20 = this.activity;
            // refreshTask is always cancelled, but is posted again 1 s later only for a stall
            // that is not right after a seek.
            playerActivity20.handler.removeCallbacks(playerActivity20.refreshTask);
            if (!z11) {
                PlayerActivity playerActivity21 = this.activity;
                playerActivity21.handler.postDelayed(playerActivity21.refreshTask, 1000L);
            }
            PlayerActivity playerActivity22 = this.activity;
            // Any stall pushes the session save 5 minutes further out.
            playerActivity22.handler.removeCallbacks(playerActivity22.seamlessSwitchTask);
            PlayerActivity playerActivity23 = this.activity;
            playerActivity23.handler.postDelayed(playerActivity23.seamlessSwitchTask, 300000L);
            if (!z11) {
                PlayerActivity playerActivity24 = this.activity;
                // Automatic switching is skipped after a manual switch or once fourKDisabled is
                // set; either way control falls to the bufferingTimeoutTask post at the end.
                if (!playerActivity24.forcedLineSelection && !playerActivity24.fourKDisabled) {
                    int i11 = playerActivity24.selectedIndex;
                    // With no current source there is nothing to switch from, so only the stall
                    // check runs.
                    if (i11 < 0) {
                        PlayerActivity playerActivity25 = this.activity;
                        playerActivity25.handler.removeCallbacks(playerActivity25.bufferingTimeoutTask);
                        PlayerActivity playerActivity26 = this.activity;
                        playerActivity26.handler.post(playerActivity26.bufferingTimeoutTask);
                        return;
                    }
                    DisabledChannel episodeRef2 = (DisabledChannel) playerActivity24.plan.sources.get(i11);
                    // Only level-4 sources are switched away from automatically; others get the
                    // plain stall check.
                    if (PlaylistUtils2.resolutionLevel(episodeRef2.quality, episodeRef2.resolution) != 4) {
                        PlayerActivity playerActivity27 = this.activity;
                        playerActivity27.handler.removeCallbacks(playerActivity27.bufferingTimeoutTask);
                        PlayerActivity playerActivity28 = this.activity;
                        playerActivity28.handler.post(playerActivity28.bufferingTimeoutTask);
                        return;
                    }
                    ArrayList arrayList2 = this.activity.plan.sources;
                    ArrayList arrayList3 = this.activity.startOrder;
                    int i12 = this.activity.selectedIndex;
                    // Candidates must belong to one of these list ids.
                    HashSet listIds = this.activity.healthyLists();
                    boolean z12 = this.activity.preferNoFourK;
                    // another 4K source from a different list wins; otherwise the first non-4K one
                    int i3 = -1;
                    // Any bad input (null lists, index out of range, current source not level 4)
                    // leaves i3 at -1, meaning no switch.
                    if (arrayList2 != null && arrayList3 != null && i12 >= 0 && i12 < arrayList2.size()) {
                        DisabledChannel episodeRef22 = (DisabledChannel) arrayList2.get(i12);
                        if (PlaylistUtils2.resolutionLevel(episodeRef22.quality, episodeRef22.resolution) == 4) {
                            Iterator it3 = arrayList3.iterator();
                            while (true) {
                                if (it3.hasNext()) {
                                    int iIntValue = ((Integer) it3.next()).intValue();
                                    // The current index and indices outside sources are skipped.
                                    if (iIntValue != i12 && iIntValue >= 0 && iIntValue < arrayList2.size()) {
                                        DisabledChannel episodeRef23 = (DisabledChannel) arrayList2.get(iIntValue);
                                        // A candidate must match the current source's subtitled,
                                        // must not be a cam rip and must come from a known list.
                                        if (episodeRef23.subtitled == episodeRef22.subtitled && !MediaUtils3.isCamRip(episodeRef23.quality) && listIds.contains(episodeRef23.id)) {
                                            boolean z13 = PlaylistUtils2.resolutionLevel(episodeRef23.quality, episodeRef23.resolution) == 4;
                                            // E.g. alternates [2, 5, 7] where 2 is level 3 and 5
                                            // is level 4 from another list: i3 first becomes 2,
                                            // then 5 wins and the loop stops. With preferNoFourK
                                            // set, no level-4 candidate can win, so the first
                                            // non-level-4 one is kept.
                                            if (z13 && !z12 && !episodeRef23.id.equals(episodeRef22.id)) {
                                                i3 = iIntValue;
                                                break;
                                            }
                                            if (!z13 && i3 < 0) {
                                                i3 = iIntValue;
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    if (i3 >= 0) {
                        DisabledChannel episodeRef24 = (DisabledChannel) arrayList2.get(i3);
                        boolean z14 = PlaylistUtils2.resolutionLevel(episodeRef24.quality, episodeRef24.resolution) == 4;
                        long currentPosition = this.activity.player.getCurrentPosition();
                        // Only a positive position is saved, so a zero or unknown position never
                        // overwrites an earlier resume point.
                        if (currentPosition > 0) {
                            this.activity.savedPosition = currentPosition;
                        }
                        // The activity is reset for the switch before the new source is selected.
                        this.activity.sendProgress(false, false);
                        this.activity.reportEvent(z14 ? "trocou_lista" : "desceu_qualidade", ((DisabledChannel) arrayList2.get(i3)).id);
                        if (z14) {
                            // After one switch to another level-4 source, preferNoFourK makes the
                            // next stall pick a non-level-4 source.
                            this.activity.preferNoFourK = true;
                            Strings.logAppendedTwo(new StringBuilder("player: 4K parou para carregar → o 4K de outra lista ("), ((DisabledChannel) arrayList2.get(i3)).channelName, ")");
                            this.activity.showMessage(5000L, "O 4K está travando: trocando para outra opção em 4K, do mesmo ponto…");
                        } else {
                            PlayerActivity playerActivity29 = this.activity;
                            // Dropping to a non-level-4 source disables the whole automatic-switch
                            // branch for this session, and the saved pref turns it off for later
                            // ones too.
                            playerActivity29.fourKDisabled = true;
                            SharedPreferences sharedPreferences2 = playerActivity29.prefs;
                            if (sharedPreferences2 != null) {
                                sharedPreferences2.edit().putBoolean("toca_4k", false).apply();
                            }
                            this.activity.fourKPlayMs = 0L;
                            AppUtil.logInfo("player: 4K parou para carregar → versão sem 4K do mesmo idioma (os próximos começam em Full HD)");
                            this.activity.showMessage(5000L, "O 4K está travando: trocando para uma versão mais leve, do mesmo ponto…");
                        }
                        // Order matters: the new source is selected first, then the UI is
                        // refreshed and the subtitle is reloaded with null.
                        this.activity.setStartIndex(i3);
                        this.activity.stopPlayback();
                        this.activity.tryNextSource(null);
                        return;
                    }
                }
            }
            // Reached when the stall is right after a seek or no switch target was found: the
            // stall check runs at once.
            PlayerActivity playerActivity210 = this.activity;
            playerActivity210.handler.removeCallbacks(playerActivity210.bufferingTimeoutTask);
            PlayerActivity playerActivity2102 = this.activity;
            playerActivity2102.handler.post(playerActivity2102.bufferingTimeoutTask);
            return;
        }
        // Player.STATE_ENDED: either an early stop, counted as a failure, or a real end that moves
        // to what comes next.
        if (i == 4) {
            PlayerActivity playerActivity31 = this.activity;
            // Ends without a player or with no media item are ignored.
            if (playerActivity31.player == null || playerActivity31.player.getMediaItemCount() <= 0) {
                return;
            }
            PlayerActivity playerActivity32 = this.activity;
            // All stall and session timers are cancelled and the buffer log is reset, so nothing
            // fires after the end.
            playerActivity32.handler.removeCallbacks(playerActivity32.startTimeoutTask);
            PlayerActivity playerActivity33 = this.activity;
            playerActivity33.handler.removeCallbacks(playerActivity33.bufferingTimeoutTask);
            PlayerActivity playerActivity34 = this.activity;
            playerActivity34.handler.removeCallbacks(playerActivity34.seamlessSwitchTask);
            this.activity.latencyTracker.reset();
            long jCurrentDuration = this.activity.currentDuration();
            long currentPosition2 = this.activity.player.getCurrentPosition();
            // ended more than a minute before the known duration: treat as a failure
            if (jCurrentDuration > 0 && currentPosition2 < jCurrentDuration - 60000) {
                // E.g. duration 5,400,000 ms and position 3,000,000 ms log 3000 of 5400 s; a
                // position of 5,350,000 is not below 5,340,000, so it counts as a normal end.
                Strings.logAppendedLong(new StringBuilder("player: terminou antes da hora (").append(currentPosition2 / 1000).append(" de "), jCurrentDuration / 1000, " s)");
                PlayerActivity playerActivity35 = this.activity;
                playerActivity35.handler.removeCallbacks(playerActivity35.startTimeoutTask);
                // The flags come from attemptedIndex here, while the error path uses selectedIndex.
                PlayerFlags playerFlagsFlagsFor = playerActivity35.buildStatus(playerActivity35.attemptedIndex);
                TrackSelectionState trackState = playerActivity35.trackSelectionState;
                boolean prepared = playerFlagsFlagsFor.prepared;
                trackState.active = !prepared;
                // Outcome 1 when the source neither ran nor got prepared, otherwise 5.
                playerActivity35.onSourceFailure("parou no meio", (!playerFlagsFlagsFor.running && !prepared) ? 1 : 5, "parou no meio");
                return;
            }
            PlayerActivity playerActivity36 = this.activity;
            boolean z15 = jCurrentDuration > 0;
            // enforceAccessLock gets the first chance; when it returns true it has handled the end by
            // itself.
            if (playerActivity36.enforceAccessLock(true)) {
                return;
            }
            if (z15) {
                // The player is released only when a duration was known.
                playerActivity36.sendProgress(true, false);
            }
            EpisodeItem episodeItemCurrentEpisode = playerActivity36.findNextEpisode();
            // With no current episode there is nothing more to play, so the screen closes.
            if (episodeItemCurrentEpisode == null) {
                playerActivity36.finish();
                return;
            }
            SkipBanner skipBanner = playerActivity36.skipBanner;
            // A skip banner that is visible, not dismissed and in state 3 starts the episode at
            // once, with no countdown.
            if (skipBanner != null && !skipBanner.dismissed && skipBanner.state.pendingKind == 3 && skipBanner.isShowing()) {
                playerActivity36.playEpisode(episodeItemCurrentEpisode);
                return;
            }
            // Otherwise countdownSeconds is set to 8 and a countdown task for the episode is stored on
            // the activity and posted.
            playerActivity36.countdownSeconds = 8;
            PlayerCountdownTask playerCountdownTask2 = new PlayerCountdownTask(playerActivity36, episodeItemCurrentEpisode, 0);
            playerActivity36.pendingCountdown = playerCountdownTask2;
            playerActivity36.handler.post(playerCountdownTask2);
        }
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {
        PlayerListeners.onPlaybackSuppressionReasonChanged(this, i);
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        // Errors that arrive after the player has been released are ignored.
        PlayerActivity playerActivity = this.activity;
        if (playerActivity.player == null) {
            return;
        }
        String strDescription = PlayerActivity.describeError(playbackException);
        // Out-of-memory errors and category-1 errors are logged as separate events before the
        // generic log line.
        if (strDescription.contains("OutOfMemoryError")) {
            playerActivity.reportEvent("memoria", playerActivity.connectedSourceAlias());
        } else if (PlayerErrors.category(playbackException.errorCode) == 1) {
            playerActivity.reportEvent("formato", playerActivity.connectedSourceAlias());
        }
        // Source position is printed 1-based, out of the number of startOrder entries.
        AppUtil.logInfo(new StringBuilder("player: erro ").append(playbackException.getErrorCodeName())
                .append(strDescription.isEmpty() ? "" : Strings.concatThree(" (", strDescription, ")")).append(" na fonte ")
                .append(playerActivity.queueCursor + 1).append(" de ").append(playerActivity.startOrder.size()).toString());
        PlayerFlags playerFlags = playerActivity.buildStatus(playerActivity.selectedIndex);
        // The shortened text is kept on the flags, where chooseTrack reads it below.
        playerFlags.errorText = PlayerErrors.shorten(strDescription);
        int errorCode = playbackException.errorCode;
        TrackSelectionState trackState = playerActivity.trackSelectionState;
        // active is set to the opposite of prepared, as in the early-end path.
        trackState.active = !playerFlags.prepared;
        int category = PlayerErrors.category(errorCode);
        int outcome;
        decide:
        {
            // Outcome is decided by category first, then by how far this source got; each branch
            // that retries also sets lastTime.
            if (category == 4) {
                // network errors: up to three retries with a growing delay
                int attempts = trackState.count;
                trackState.count = attempts + 1;
                long delay;
                // count counts every network error, and delays grow as 1000, 2000, 3000
                // ms for attempts 0–2; from the fourth on the delay is -1, which gives outcome 7.
                if (attempts >= 0 && attempts < 3) {
                    delay = (attempts + 1) * 1000L;
                } else {
                    delay = -1L;
                }
                trackState.lastTime = delay;
                if (delay > 0L && playerFlags.seeking) {
                    outcome = 6;
                } else {
                    outcome = 7;
                }
            } else if (category == 1) {
                // Only one format retry per state, and only when the failure came less than 3 s
                // after endTime, e.g. 10000 and 11500 give 1500, so outcome 8 with a 1 s
                // delay.
                if (!trackState.enabled) {
                    long firstFrameAt = playerFlags.endTime;
                    if (firstFrameAt >= 0L && playerFlags.position - firstFrameAt < 3000L && playerFlags.seeking) {
                        trackState.enabled = true;
                        trackState.lastTime = 1000L;
                        outcome = 8;
                    } else {
                        outcome = 9;
                    }
                } else {
                    outcome = 9;
                }
            } else if (!playerFlags.running && !playerFlags.prepared) {
                outcome = 1;
            } else {
                // Media3 codes: IO unspecified (2000), network connection failed (2001), bad HTTP
                // status (2004), malformed container (3001) and unsupported container (3003).
                if ((errorCode == 2004 || errorCode == 3001 || errorCode == 3003 || errorCode == 2000
                        || errorCode == 2001) && !trackState.fallbackUsed) {
                    long failedAt = playerFlags.position;
                    long openedAt = playerFlags.startTime;
                    if (openedAt >= 0L && failedAt >= openedAt) {
                        long elapsed = failedAt - openedAt;
                        if (elapsed < 8000L && playerFlags.seeking && !playerFlags.prepared) {
                            trackState.fallbackUsed = true;
                            // Delay is 3000 minus elapsed, clamped to 1500–3000, e.g. elapsed 500
                            // gives 2500 and elapsed 2000 gives 1500.
                            trackState.lastTime = Math.max(1500L, Math.min(3000L, 3000L - Math.max(0L, elapsed)));
                            outcome = 2;
                            break decide;
                        }
                    }
                }
                // Default outcome 3; for category 3 with an alternative, a one-time fallback
                // clears fallbackUsed so the fallback gets its own quick retry.
                outcome = 3;
                if (category == 3 && playerFlags.hasError && !trackState.selected) {
                    trackState.selected = true;
                    trackState.fallbackUsed = false;
                    trackState.lastTime = 1000L;
                } else if (errorCode != 2000 && errorCode != 2001 && errorCode != 2002
                        || !trackState.chooseTrack(playerFlags, true)) {
                    outcome = 5;
                } else {
                    outcome = 4;
                }
            }
        }
        // Outcome 5 with category 0 and a code of 3000 or more marks the error state as a parse
        // failure.
        if (outcome == 5 && PlayerErrors.category(playbackException.errorCode) == 0 && playbackException.errorCode >= 3000) {
            playerActivity.parseFailed = true;
        }
        // The reason text depends on whether this load ever reached READY.
        playerActivity.onSourceFailure(playbackException.getErrorCodeName(), outcome, playerActivity.playerReady ? "parou no meio" : "não abriu o vídeo");
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
        PlayerListeners.onPlayerErrorChanged(this, playbackException);
    }

    @Override
    public final void onPlayerStateChanged(boolean z10, int i) {
        PlayerListeners.onPlayerStateChanged(this, z10, i);
    }

    @Override
    public final void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        PlayerListeners.onPlaylistMetadataChanged(this, mediaMetadata);
    }

    @Override
    public final void onPositionDiscontinuity(int i) {
        PlayerListeners.onLegacyPositionDiscontinuity(this, i);
    }

    @Override
    public final void onRenderedFirstFrame() {
        PlayerActivity playerActivity = this.activity;
        // The first rendered frame hides the loading status and marks the picture as shown; a
        // statusLabel of "?" is replaced once with the delay since the OK, and later frames leave
        // it alone.
        playerActivity.loadingView.setVisibility(8);
        playerActivity.firstFrameSeen = true;
        if ("?".equals(playerActivity.statusLabel)) {
            playerActivity.statusLabel = PlaylistUtils2.formatDelay(playerActivity.okPressedAt, SystemClock.elapsedRealtime());
        }
    }

    @Override
    public final void onRepeatModeChanged(int i) {
        PlayerListeners.onRepeatModeChanged(this, i);
    }

    @Override
    public final void onSeekBackIncrementChanged(long j3) {
        PlayerListeners.onSeekBackIncrementChanged(this, j3);
    }

    @Override
    public final void onSeekForwardIncrementChanged(long j3) {
        PlayerListeners.onSeekForwardIncrementChanged(this, j3);
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean z10) {
        PlayerListeners.onShuffleModeEnabledChanged(this, z10);
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean z10) {
        PlayerListeners.onSkipSilenceEnabledChanged(this, z10);
    }

    @Override
    public final void onSurfaceSizeChanged(int i, int i5) {
        PlayerListeners.onSurfaceSizeChanged(this, i, i5);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int i) {
        PlayerListeners.onTimelineChanged(this, timeline, i);
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
        PlayerListeners.onTrackSelectionParametersChanged(this, trackSelectionParameters);
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        // Track types 1 and 2 are C.TRACK_TYPE_AUDIO and C.TRACK_TYPE_VIDEO; i3 and i record that
        // such a group exists, and z10 and z11 record that at least one of them is supported.
        int i = 0;
        boolean z10 = false;
        int i3 = 0;
        boolean z11 = false;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == 1) {
                z10 |= group.isSupported(true);
                i3 = 1;
            }
            if (group.getType() == 2) {
                z11 |= group.isSupported(true);
                i = 1;
            }
        }
        PlayerActivity playerActivity = this.activity;
        // An issue is shown when audio exists but none is playable, or video exists but none is
        // playable; tracks of a missing type raise nothing.
        if ((i3 != 0 && !z10) || (i != 0 && !z11)) {
            int[][] resolutionTable = PlayerActivity.BUFFER_PROFILES;
            playerActivity.reportEvent("formato", playerActivity.currentSourceAlias());
            // When audio is fine (absent or supported), the failure must be video, so the video
            // message is chosen.
            playerActivity.fallBackToOldPlayer((i3 == 0 || z10) ? "vídeo que o player novo não toca aqui" : "áudio que o player novo não toca aqui");
            return;
        }
        // Audio is picked automatically only once, only without a user override and only for
        // sources with subtitled set.
        if (!playerActivity.audioChosen && playerActivity.audioLanguage == null) {
            int i5 = playerActivity.selectedIndex;
            if (i5 >= 0 && ((DisabledChannel) playerActivity.plan.sources.get(i5)).subtitled) {
                boolean z12 = false;
                Tracks.Group group2 = null;
                int i10 = 0;
                for (Tracks.Group group3 : tracks.getGroups()) {
                    if (group3.getType() == 1) {
                        // All audio tracks are counted, and bit 1 of selectionFlags
                        // (C.SELECTION_FLAG_DEFAULT) notes whether any is marked default.
                        for (int i11 = 0; i11 < group3.length; i11++) {
                            i10++;
                            if ((group3.getTrackFormat(i11).selectionFlags & 1) != 0) {
                                z12 = true;
                            }
                        }
                        // Remembers the first audio group whose first track is supported.
                        if (group2 == null && group3.isTrackSupported(0, true)) {
                            group2 = group3;
                        }
                    }
                }
                // audioChosen is set whenever any audio track exists, even if no override follows,
                // so later track changes do not revisit it.
                if (i10 != 0) {
                    playerActivity.audioChosen = true;
                    // no default audio track marked: pick the first one of the file
                    if (i10 >= 2 && !z12 && group2 != null && !group2.isTrackSelected(0)) {
                        Player player = playerActivity.player;
                        // buildUpon keeps every other selection parameter and replaces only the
                        // override for that group's type.
                        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setOverrideForType(new TrackSelectionOverride(group2.getMediaTrackGroup(), 0)).build());
                        AppUtil.logInfo("player: legendado sem áudio principal marcado → o 1º áudio do arquivo (o original)");
                    }
                }
            }
        }
        // Pending subtitles wait until tracks are known; tracks are applied before the subtitle
        // list is refreshed.
        if (playerActivity.trackPanel != null) {
            playerActivity.rebuildTrackLists();
            playerActivity.refreshTracksPanel();
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        int i = videoSize.width;
        // Height is divided by the pixel aspect ratio, floored at 0.01 so a zero ratio cannot
        // divide by zero, e.g. 1440×1080 at ratio 1.333 gives 810.
        int iRound = Math.round(videoSize.height / Math.max(0.01f, videoSize.pixelWidthHeightRatio));
        int[][] resolutionTable = PlayerActivity.BUFFER_PROFILES;
        PlayerActivity playerActivity = this.activity;
        playerActivity.onVideoSize(i, iRound);
        int i3 = playerActivity.selectedIndex;
        // Changes to the source are made only when selectedIndex is inside sources.
        if (i3 >= 0 && i3 < playerActivity.plan.sources.size()) {
            // The label is built from the raw width and height, not from the adjusted height
            // passed to setVideoSize.
            String strFormatResolution = PlaylistUtils2.formatResolution(videoSize.width, videoSize.height);
            // An empty label leaves the stored resolution unchanged.
            if (!strFormatResolution.isEmpty()) {
                ((DisabledChannel) playerActivity.plan.sources.get(playerActivity.selectedIndex)).resolution = strFormatResolution;
            }
            DisabledChannel episodeRef2 = (DisabledChannel) playerActivity.plan.sources.get(playerActivity.selectedIndex);
            // Background work is sent only for plans that are not tests (no broken source, no
            // testeB); sourceType is set first, so repeated callbacks with the same label send
            // nothing again.
            if (!strFormatResolution.isEmpty() && playerActivity.plan.broken.isEmpty() && !playerActivity.plan.testB && !strFormatResolution.equals(episodeRef2.sourceType)) {
                episodeRef2.sourceType = strFormatResolution;
                playerActivity.backgroundExecutor.execute(new WorkTask(this, 16, episodeRef2, strFormatResolution));
            }
        }
    }

    @Override
    public final void onVolumeChanged(float f) {
        PlayerListeners.onVolumeChanged(this, f);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        // Texts of all cues are joined with newlines and cues without text are skipped; an empty
        // group yields an empty string, which clears the view.
        StringBuilder sb2 = new StringBuilder();
        Iterator it = cueGroup.cues.iterator();
        while (it.hasNext()) {
            Cue cue = (Cue) it.next();
            CharSequence charSequence = cue.text;
            if (charSequence != null) {
                if (sb2.length() > 0) {
                    sb2.append('\n');
                }
                sb2.append(charSequence);
            }
        }
        this.activity.overlayText.setText(sb2);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2, int i) {
        // The three-argument overload is forwarded like the single-argument one above.
        PlayerListeners.onPositionDiscontinuity(this, positionInfo, positionInfo2, i);
    }
}
