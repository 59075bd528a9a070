/*
 * Runs the player's periodic checks as one Runnable whose mode picks the job. Each mode repeats by
 * posting the same instance back onto the activity's handler until it reaches its stop condition.
 * Mode 0 is a 10 s status tick that also counts smooth 4K playback. Mode 1 is a 500 ms progress
 * tick, mode 2 is the stall watchdog that moves to another source, and mode 3 bumps the current
 * source's probe entry and clears track selection. The default mode is the offline watchdog. All
 * modes read and write PlayerActivity fields directly and run on that handler, so each sees the
 * others' changes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.media3.common.Player;

import app.nortavo.filmes.PlayerActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class PlayerWatchdogTask implements Runnable {
    public final int mode;
    public final PlayerActivity activity;

    public PlayerWatchdogTask(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                int[][] table = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity activity = this.activity;
                // The 10 s loop ends only here: once enforceAccessLock(false) reports true, the task is
                // not posted again.
                if (activity.enforceAccessLock(false)) {
                    return;
                }
                activity.sendProgress(false, false);
                activity.savePlaybackState(false);
                // Test hook: a future time stored in player_ajustes fires onNetworkLost once per
                // distinct value, only while playback has started and no offline window is open.
                // Example: a value 5 minutes ahead passes (300000 ≤ 600000) and is remembered in
                // lastOfflineTestUntil, so the next tick skips it. A value 11 minutes ahead is
                // ignored.
                if (activity.playerReady && activity.networkState.startTime < 0) {
                    // Mode 4 is Context.MODE_MULTI_PROCESS.
                    SharedPreferences prefs = activity.getSharedPreferences("player_ajustes", 4);
                    long until = prefs.getLong("teste_sem_internet_ate", 0);
                    long lastSeen = activity.lastOfflineTestUntil;
                    long now = System.currentTimeMillis();
                    if (until != lastSeen && until > now && until - now <= 600000) {
                        activity.lastOfflineTestUntil = until;
                        AppUtil.logInfo("teste: a internet do aparelho 'caiu' agora (só pelo ADB)");
                        activity.onNetworkLost("teste pelo ADB");
                    }
                }
                Player player2 = activity.player;
                if (player2 != null && player2.isPlaying() && activity.selectedIndex >= 0 && activity.prefs != null) {
                    DisabledChannel channel = (DisabledChannel) activity.plan.sources.get(activity.selectedIndex);
                    // 4K time is counted per source: leaving level 4 or switching to another 4K
                    // source starts the count again from zero.
                    if (PlaylistUtils2.resolutionLevel(channel.quality, channel.resolution) != 4) {
                        activity.fourKPlayMs = 0;
                        activity.fourKSourceIndex = -1;
                    } else {
                        if (activity.fourKSourceIndex != activity.selectedIndex) {
                            activity.fourKSourceIndex = activity.selectedIndex;
                            activity.fourKPlayMs = 0;
                        }
                        // Each tick adds its 10 s period, so 600000 is reached after 60
                        // consecutive 4K ticks. The preference is written only while bufferEvents is
                        // 0 and it is still false, so it is written once.
                        activity.fourKPlayMs += 10000;
                        // 10 minutes of smooth 4K playback make 4K the default for the next videos
                        if (activity.bufferEvents == 0 && activity.fourKPlayMs >= 600000 && !activity.prefs.getBoolean("toca_4k", false)) {
                            activity.prefs.edit().putBoolean("toca_4k", true).apply();
                            Strings.logAppendedLong(new StringBuilder("player: tocou 4K "), activity.fourKPlayMs / 60000, " min sem travar → os próximos começam em 4K");
                        }
                    }
                }
                // Reposting this same instance is what keeps the tick running every 10 s.
                activity.handler.postDelayed(this, 10000L);
                return;
            }
            case 1: {
                int[][] table2 = PlayerActivity.BUFFER_PROFILES;
                PlayerActivity activity2 = this.activity;
                // Nothing in this mode stops the loop; it reposts itself every 500 ms
                // unconditionally.
                activity2.refreshPlaybackUi();
                activity2.handler.postDelayed(this, 500L);
                return;
            }
            case 2: {
                PlayerActivity activity3 = this.activity;
                Player player3 = activity3.player;
                if (player3 == null || !activity3.playerReady) {
                    return;
                }
                TimedLog timedLog = activity3.latencyTracker;
                // A negative startTime means no stall is being tracked, and the watchdog stops
                // without reposting.
                if (timedLog.startTime < 0) {
                    return;
                }
                // A paused player is not stalling: tracking is cleared and the watchdog stops.
                if (!player3.getPlayWhenReady()) {
                    SystemClock.elapsedRealtime();
                    timedLog.startTime = -1L;
                    return;
                }
                long now2 = SystemClock.elapsedRealtime();
                timedLog.trimOld(now2);
                // Keep waiting until there are enough stalls or the stall has lasted long enough
                if (((ArrayDeque) timedLog.buffer).size() < 3) {
                    long j = timedLog.startTime;
                    if (j < 0 || now2 - j < (timedLog.active ? 20000L : 15000L)) {
                        activity3.handler.postDelayed(this, 1000L);
                        return;
                    }
                }
                int current = activity3.selectedIndex;
                if (current < 0 || activity3.player == null) {
                    return;
                }
                DisabledChannel channel2 = (DisabledChannel) activity3.plan.sources.get(current);
                // Without device network, the stall is handed to the offline path instead of
                // switching sources.
                if (!activity3.isNetworkAvailable()) {
                    activity3.onNetworkLost("travou");
                    return;
                }
                // A manually chosen quality is never replaced here: the user is told, and stall
                // tracking restarts.
                if (activity3.forcedLineSelection) {
                    activity3.showMessage(6000L, "Esta opção está travando. Em Qualidade, escolha outra (ou a Automática).");
                    timedLog.reset();
                    return;
                }
                String str = channel2.id;
                TaskWrapper host = activity3.failedLists;
                int i2 = -1;
                // Before any switch, the stalled source's key is added to the player host's set; a
                // null or empty key is skipped.
                if (str != null && !str.isEmpty()) {
                    ((LinkedHashSet) host.target).add(str);
                }
                long currentPosition = activity3.player.getCurrentPosition();
                // Saving a positive position lets the next source start from the same point. A
                // position of 0 leaves the old savedPosition in place.
                if (currentPosition > 0) {
                    activity3.savedPosition = currentPosition;
                }
                HashSet s = activity3.healthyLists();
                ArrayList arrayList = activity3.plan.sources;
                ArrayList arrayList2 = activity3.startOrder;
                int i3 = activity3.selectedIndex;
                // First choice: another list with the same content
                if (arrayList != null && arrayList2 != null && i3 >= 0 && i3 < arrayList.size()) {
                    DisabledChannel channel3 = (DisabledChannel) arrayList.get(i3);
                    int size = arrayList2.size();
                    int i4 = 0;
                    while (true) {
                        if (i4 >= size) {
                            break;
                        }
                        Object obj = arrayList2.get(i4);
                        i4++;
                        int intValue = ((Integer) obj).intValue();
                        if (intValue != i3 && intValue >= 0 && intValue < arrayList.size() && ((DisabledChannel) arrayList.get(intValue)).group().equals(channel3.group())) {
                            DisabledChannel channel4 = (DisabledChannel) arrayList.get(intValue);
                            if (!channel4.id.equals(channel3.id) && s.contains(channel4.id)) {
                                i2 = intValue;
                                break;
                            }
                        }
                    }
                }
                // Every switch uses the same sequence: save progress, put the new source first, stop
                // the current one, then try the order again.
                if (i2 >= 0) {
                    activity3.sendProgress(false, false);
                    Strings.logAppendedTwo(new StringBuilder("player: a ").append(channel2.channelName).append(" travou demais → "), ((DisabledChannel) activity3.plan.sources.get(i2)).channelName, ", do mesmo ponto");
                    activity3.reportEvent("trocou_lista", ((DisabledChannel) activity3.plan.sources.get(i2)).id);
                    activity3.showMessage(5000L, "Esta opção está travando: trocando para outra, do mesmo ponto…");
                    activity3.setStartIndex(i2);
                    activity3.stopPlayback();
                    activity3.tryNextSource(null);
                    return;
                }
                int j2 = PlaylistUtils2.resolutionLevel(channel2.quality, channel2.resolution);
                // A stall at level 4 turns the toca_4k preference off and clears the 4K timer,
                // undoing what mode 0 set.
                if (j2 == 4) {
                    SharedPreferences stallPrefs = activity3.prefs;
                    if (stallPrefs != null) {
                        stallPrefs.edit().putBoolean("toca_4k", false).apply();
                        activity3.fourKPlayMs = 0;
                        AppUtil.logInfo("player: travou no 4K → os próximos começam em Full HD");
                    }
                }
                ArrayList arrayList3 = activity3.plan.sources;
                int i5 = activity3.selectedIndex;
                int fallbackIndex = -1;
                // Second choice: a list of the same kind with a lower quality
                if (arrayList3 != null && arrayList2 != null && i5 >= 0 && i5 < arrayList3.size()) {
                    DisabledChannel channel5 = (DisabledChannel) arrayList3.get(i5);
                    int j3 = PlaylistUtils2.resolutionLevel(channel5.quality, channel5.resolution);
                    // Steps one level down: 4 to 3, 3 to 2, 2 to 1. Level 1 and any unlisted level
                    // give 0, which ends the search, while level 0 maps to 2. Example: from level
                    // 4 the loop tries levels 3, 2 and 1, then stops at 0. The i7 bound caps it at
                    // four rounds.
                    int i6 = j3 != 0 ? j3 != 2 ? j3 != 3 ? j3 != 4 ? 0 : 3 : 2 : 1 : 2;
                    search:
                    for (int i7 = 0; i6 > 0 && i7 < 4; i7++) {
                        int size2 = arrayList2.size();
                        int i8 = 0;
                        while (i8 < size2) {
                            Object obj2 = arrayList2.get(i8);
                            i8++;
                            int intValue2 = ((Integer) obj2).intValue();
                            if (intValue2 != i5 && intValue2 >= 0 && intValue2 < arrayList3.size()) {
                                DisabledChannel channel6 = (DisabledChannel) arrayList3.get(intValue2);
                                // A candidate must keep the same audioKind, not be a cam rip per
                                // isCamRip, sit exactly on the level being tried, and be
                                // available.
                                if (channel6.subtitled == channel5.subtitled && !MediaUtils3.isCamRip(channel6.quality) && PlaylistUtils2.resolutionLevel(channel6.quality, channel6.resolution) == i6 && s.contains(channel6.id)) {
                                    fallbackIndex = intValue2;
                                    break search;
                                }
                            }
                        }
                        i6 = i6 != 0 ? i6 != 2 ? i6 != 3 ? i6 != 4 ? 0 : 3 : 2 : 1 : 2;
                    }
                }
                if (fallbackIndex >= 0) {
                    activity3.sendProgress(false, false);
                    Strings.logAppendedTwo(new StringBuilder("player: travou demais e não há outra lista desta qualidade → uma qualidade abaixo ("), PlaylistUtils2.qualityLabels[PlaylistUtils2.resolutionLevel(((DisabledChannel) activity3.plan.sources.get(fallbackIndex)).quality, ((DisabledChannel) activity3.plan.sources.get(fallbackIndex)).resolution)], ")");
                    activity3.showMessage(5000L, "Está travando: trocando para uma qualidade mais leve, do mesmo ponto…");
                    activity3.reportEvent("desceu_qualidade", ((DisabledChannel) activity3.plan.sources.get(fallbackIndex)).id);
                    activity3.setStartIndex(fallbackIndex);
                    activity3.stopPlayback();
                    activity3.tryNextSource(null);
                    return;
                }
                // Stall tracking is cleared either way; if the longer buffer is already on,
                // nothing more is done.
                timedLog.reset();
                if (activity3.longWait) {
                    return;
                }
                AppUtil.logInfo("player: travou demais e não há outra lista nem qualidade mais leve → espera maior (automática, 24 h)");
                activity3.showMessage(5000L, "A internet está lenta: guardando mais vídeo antes de continuar…");
                activity3.longWait = true;
                activity3.reportEvent("espera_maior", channel2.id);
                SharedPreferences sharedPreferences = activity3.prefs;
                if (sharedPreferences != null) {
                    // The longer wait is also stored for 24 h (86400000 ms) in espera_maior_ate.
                    // The same source is then reloaded with longWait set.
                    sharedPreferences.edit().putLong("espera_maior_ate", System.currentTimeMillis() + 86400000).apply();
                }
                activity3.setStartIndex(activity3.selectedIndex);
                activity3.stopPlayback();
                activity3.tryNextSource(null);
                return;
            }
            case 3: {
                Player player4 = this.activity.player;
                if (player4 != null) {
                    // While paused, this step is postponed by a minute and retried.
                    if (!player4.getPlayWhenReady()) {
                        this.activity.handler.postDelayed(this, 60000L);
                        return;
                    }
                }
                PlayerActivity activity4 = this.activity;
                int i9 = activity4.selectedIndex;
                if (i9 >= 0) {
                    ProbeCache cache = activity4.sourceStats;
                    String str2 = ((DisabledChannel) activity4.plan.sources.get(i9)).id;
                    long now3 = System.currentTimeMillis();
                    // The cache object is the lock, so this update excludes other code
                    // synchronizing on it. Each run raises the entry's speed by one and zeroes its
                    // totalBytes before the stats are persisted.
                    synchronized (cache) {
                        TransferStats entry = cache.entryFor(now3, str2);
                        entry.speed += 1.0d;
                        entry.totalBytes = 0L;
                    }
                    this.activity.saveSourceStats(false);
                }
                // Track selection is cleared even when there is no current source.
                TrackSelectionState trackSelectionState = this.activity.trackSelectionState;
                trackSelectionState.fallbackUsed = false;
                trackSelectionState.enabled = false;
                trackSelectionState.usedIndices.clear();
                return;
            }
            default: {
                PlayerActivity activity5 = this.activity;
                if (activity5.handingOff) {
                    return;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                PlaybackWindow playbackWindow = activity5.networkState;
                long offlineMs;
                // offlineMs is how long the current offline window has lasted, or 0 if none is
                // open.
                if (playbackWindow.startTime < 0) {
                    offlineMs = 0;
                } else {
                    offlineMs = Math.max(0L, elapsedRealtime - playbackWindow.startTime);
                }
                int i;
                // When the network is back, the window is cleared and the same source is retried
                // after 1 s. This happens even with offlineMs 0 when no window was open.
                if (activity5.isNetworkAvailable()) {
                    playbackWindow.startTime = -1L;
                    playbackWindow.endTime = -1L;
                    playbackWindow.isCatchup = false;
                    i = 1;
                } else {
                    // The first offline poll opens the window and sets the first retry 45 s ahead.
                    if (playbackWindow.startTime < 0) {
                        playbackWindow.isCatchup = false;
                        playbackWindow.startTime = elapsedRealtime;
                        playbackWindow.endTime = elapsedRealtime + 45000L;
                    }
                    // 30 minutes offline closes the player; every 45 s a retry is due
                    if (elapsedRealtime - playbackWindow.startTime >= 1800000) {
                        i = 3;
                    } else if (elapsedRealtime >= playbackWindow.endTime) {
                        playbackWindow.endTime = elapsedRealtime + 45000L;
                        playbackWindow.isCatchup = true;
                        i = 2;
                    } else {
                        i = 0;
                    }
                }
                // If nothing is due yet, poll again in 2 s. The other outcomes act once and do not
                // repost.
                if (i == 0) {
                    activity5.handler.postDelayed(this, 2000L);
                    return;
                }
                if (i == 3) {
                    AppUtil.logInfo("player: " + (offlineMs / 60000) + " min sem internet no aparelho — fecho o player (o ponto do vídeo já está guardado)");
                    activity5.finish();
                    return;
                } else if (i == 1) {
                    // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
                    activity5.getWindow().addFlags(128);
                    Analytics.record(activity5.getApplicationContext(), "rede_voltou", "", "");
                    Strings.logAppendedLong(new StringBuilder("player: a internet do aparelho voltou depois de "), offlineMs / 1000, " s; a mesma fonte de novo, do mesmo ponto");
                    PlayerActivity.scheduleResume(activity5, 1000L);
                    return;
                } else {
                    Strings.logAppendedLong(new StringBuilder("player: o aparelho diz que está sem rede há "), offlineMs / 1000, " s; tento a mesma fonte mesmo assim (nada é marcado; se falhar, as outras)");
                    PlayerActivity.scheduleResume(activity5, 0L);
                    return;
                }
            }
        }
    }
}
