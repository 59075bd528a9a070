/*
 * Runs one PlayerActivity action chosen by actionId, so that one Runnable type can be posted for
 * many jobs. Each branch reads and writes the player's fields directly on the thread that runs it:
 * quality and audio panels, the pending seek, source switching, stall timeouts, diagnostic logging
 * and analytics. The default branch loads the saved lists, maps each list id to an integer stored
 * under a key prefixed with dns_reserva_, and posts a WorkTask with both back to the player's
 * handler.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.widget.LinearLayout;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;

import app.nortavo.filmes.PlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acoes do player postadas como Runnable; {@code actionId} escolhe qual.
 */
public final class PlayerAction implements Runnable {
    public final int actionId;
    public final PlayerActivity player;

    public PlayerAction(PlayerActivity player, int actionId) {
        this.actionId = actionId;
        this.player = player;
    }

    @Override
    public final void run() {
        PlayerActivity player = this.player;
        switch (actionId) {
            // Returns to automatic quality; qualityRunnable is removed so that a manual change
            // already queued is not applied afterwards.
            case 0:
                player.forcedLineSelection = false;
                player.pendingOption = 0;
                player.handler.removeCallbacks(player.qualityRunnable);
                player.hideQualityPanel();
                player.showMessage(3500L, "Qualidade automática: o app troca sozinho se travar.");
                return;
            case 1:
                player.showControls(false);
                return;
            case 2:
                // The seek runs only when a player exists, is ready and holds a pending target; it
                // restarts the load timer, clears firstFrameSeen and shows the loading text.
                if (player.player != null && player.playerReady && player.seekTarget >= 0L) {
                    player.startRequestedAt = SystemClock.elapsedRealtime();
                    player.trackSelectionState.selected = false;
                    player.latencyTracker.lastTime = SystemClock.elapsedRealtime();
                    player.player.seekTo(player.seekTarget);
                    player.player.setPlayWhenReady(true);
                    player.firstFrameSeen = false;
                    player.loadingView.setText("Carregando…");
                    player.loadingView.setVisibility(0);
                }
                // The target is reset to -1 on every path, including when no seek ran, so the same
                // pending seek is never applied twice.
                player.seekTarget = -1L;
                player.seekPresses = 0;
                return;
            case 3:
                PlayerFlags option = player.buildStatus(player.attemptedIndex);
                TrackSelectionState state = player.trackSelectionState;
                boolean preparing = option.prepared;
                // The track state stays inactive while the option is still preparing.
                state.active = !preparing;
                int reasonPice;
                // Reason codes: 1 when the option is neither running nor prepared; 5 when it has
                // ended or chooseTrack(option, true) returns false; 4 otherwise. chooseTrack is
                // called only when the option has not ended.
                if (!option.running && !preparing) {
                    reasonPice = 1;
                } else if (option.ended || !state.chooseTrack(option, true)) {
                    reasonPice = 5;
                } else {
                    reasonPice = 4;
                }
                player.onSourceFailure("tempo esgotado", reasonPice, "não respondeu");
                return;
            case 4:
                player.onEpisodesFailed(0);
                return;
            case 5:
                if (player.player != null) {
                    DecoderCounters counters = player.player.getVideoDecoderCounters();
                    VideoSize size = player.player.getVideoSize();
                    Strings.logAppended(new StringBuilder("player: pronto em ").append(player.firstFrameElapsed - player.startRequestedAt).append(" ms · 1ª imagem ").append(player.firstFrameElapsed - player.okPressedAt).append(" desde o OK · vídeo ").append(size.width).append("×").append(size.height),
                            counters != null ? " · quadros mostrados " + counters.renderedOutputBufferCount + ", perdidos " + counters.droppedBufferCount : "");
                }
                return;
            case 6:
                // The status text changes only if playback has not started yet; otherwise the
                // action does nothing.
                if (!player.firstFrameSeen) {
                    player.loadingView.setText("A opção escolhida está demorando para responder…");
                    return;
                }
                return;
            case 7:
                // The event is recorded only while playback has not started but the player is
                // ready, in playback state 2 and has content.
                if (!player.firstFrameSeen && player.player != null && player.playerReady && player.player.getPlaybackState() == 2 && player.plan != null) {
                    Context applicationContext = player.getApplicationContext();
                    String name = player.currentSourceAlias();
                    boolean series = player.plan.series;
                    // Adult content is logged with a generic title, and null names or titles
                    // become empty strings.
                    String title = player.plan.adult ? "Conteúdo adulto" : player.plan.title;
                    Analytics.register(applicationContext, new MediaEventReporter(name == null ? "" : name, title == null ? "" : title, System.currentTimeMillis(), series));
                    return;
                }
                return;
            case 8:
                // Only one panel closes per run, and the quality menu is checked first.
                if (player.qualityPanel != null) {
                    AppUtil.logInfo("player: menu Qualidade fechou sozinho (parado 8 s)");
                    player.hideQualityPanel();
                    return;
                } else if (player.trackPanel != null) {
                    AppUtil.logInfo("player: painel Áudio e legendas fechou sozinho (parado 8 s)");
                    player.closeTracksPanel();
                    return;
                }
                return;
            case 9:
                if (player.qualityPanel != null) {
                    player.hideQualityPanel();
                    return;
                }
                // Nothing opens while the audio panel is open, so the quality menu and the audio
                // panel are never both shown.
                if (player.trackPanel != null) {
                    return;
                }
                if (player.plan != null) {
                    LinearLayout linearLayout = new LinearLayout(player);
                    player.qualityPanel = linearLayout;
                    linearLayout.setOrientation(1);
                    player.qualityPanel.setPadding(player.dp(18), player.dp(14), player.dp(18), player.dp(14));
                    player.qualityPanel.setBackground(MediaUtils2.makeCardBackground(player.dp(16), player.dp(1)));
                    player.qualityPanel.setClickable(true);
                    player.qualityPanel.setFocusable(false);
                    player.qualityFocus = 0;
                    player.addOverlayPanel(player.qualityPanel);
                    player.showQualityPanel();
                    player.showControls(true);
                    // The pending hide of the controls is cancelled so the overlay stays visible
                    // under the menu, and the menu timeout is armed instead.
                    player.handler.removeCallbacks(player.autoHideTask);
                    player.scheduleHideControls();
                    return;
                }
                return;
            case 10:
                EpisodeItem episodeItem = player.findNextEpisode();
                if (episodeItem != null) {
                    player.playEpisode(episodeItem);
                    return;
                } else {
                    player.showMessage(2500L, "Este é o último episódio.");
                    return;
                }
            case 11:
                player.finish();
                return;
            // Paired ids share one action: 12 and 16 seek with false, 14 and 17 with true, and 13
            // and 15 forward media key 85.
            case 12:
            case 16:
                player.seek(10000, false);
                return;
            case 13:
            case 15:
                player.togglePlayKey(85);
                return;
            case 14:
            case 17:
                player.seek(10000, true);
                return;
            case 18:
                if (player.trackPanel != null) {
                    player.closeTracksPanel();
                    return;
                }
                // The audio panel opens only with a ready player and no quality menu; the audio
                // and subtitle selection indices restart at 0.
                if (player.player != null && player.playerReady && player.qualityPanel == null) {
                    player.showControls(false);
                    LinearLayout linearLayout2 = new LinearLayout(player);
                    player.trackPanel = linearLayout2;
                    linearLayout2.setPadding(player.dp(24), player.dp(18), player.dp(24), player.dp(18));
                    player.trackPanel.setBackground(MediaUtils2.makeCardBackground(player.dp(16), player.dp(1)));
                    player.trackPanel.setClickable(true);
                    player.trackPanel.setFocusable(false);
                    player.trackTab = 0;
                    player.trackFocus = 0;
                    player.addOverlayPanel(player.trackPanel);
                    player.refreshTracksPanel();
                    player.showControls(true);
                    player.handler.removeCallbacks(player.autoHideTask);
                    player.scheduleHideControls();
                    return;
                }
                return;
            case 19:
                player.switchSource(player.pendingSource, player.pendingOption);
                return;
            default:
                ArrayList<ChannelEntry2> lists = MediaUtils2.loadListsForPlayer(player.getApplicationContext());
                HashMap map = new HashMap();
                // When no lists load, the map stays empty and the WorkTask is still posted with
                // the null list; if ids repeat, the last entry's value wins.
                if (lists != null) {
                    for (ChannelEntry2 entry : lists) {
                        map.put(entry.key, player.getApplicationContext().getApplicationContext().getSharedPreferences("enderecos_em_uso", 4).getInt("dns_reserva_" + entry.key, 0));
                    }
                }
                player.handler.post(new WorkTask(player, 15, lists, map));
                return;
        }
    }
}
