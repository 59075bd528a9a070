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
                player.manualQuality = false;
                player.selectedQuality = 0;
                player.handler.removeCallbacks(player.qualityRunnable);
                player.closeQualityMenu();
                player.showMessage(3500L, "Qualidade automática: o app troca sozinho se travar.");
                return;
            case 1:
                player.setOverlayShown(false);
                return;
            case 2:
                // The seek runs only when a player exists, is ready and holds a pending target; it
                // restarts the load timer, clears frameRendered and shows the loading text.
                if (player.exoPlayer != null && player.playerReady && player.pendingSeek >= 0L) {
                    player.loadStats.startedAt = SystemClock.elapsedRealtime();
                    player.trackState.pending = false;
                    player.lastSeekAt = SystemClock.elapsedRealtime();
                    player.exoPlayer.seekTo(player.pendingSeek);
                    player.exoPlayer.setPlayWhenReady(true);
                    player.frameRendered = false;
                    player.statusText.setText("Carregando…");
                    player.statusText.setVisibility(0);
                }
                // The target is reset to -1 on every path, including when no seek ran, so the same
                // pending seek is never applied twice.
                player.pendingSeek = -1L;
                player.T = 0;
                return;
            case 3:
                PlayerFlags option = player.getOption(player.currentOption);
                TrackSelectionState state = player.trackState;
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
                player.failSource("tempo esgotado", reasonPice, "não respondeu");
                return;
            case 4:
                player.openSource(0);
                return;
            case 5:
                if (player.exoPlayer != null) {
                    DecoderCounters counters = player.exoPlayer.getVideoDecoderCounters();
                    VideoSize size = player.exoPlayer.getVideoSize();
                    Strings.logAppended(new StringBuilder("player: pronto em ").append(player.readyMillis).append(" ms · 1ª imagem ").append(player.firstFrameMillis).append(" desde o OK · vídeo ").append(size.width).append("×").append(size.height),
                            counters != null ? " · quadros mostrados " + counters.renderedOutputBufferCount + ", perdidos " + counters.droppedBufferCount : "");
                }
                return;
            case 6:
                // The status text changes only if playback has not started yet; otherwise the
                // action does nothing.
                if (!player.hasStarted) {
                    player.statusText.setText("A opção escolhida está demorando para responder…");
                    return;
                }
                return;
            case 7:
                // The event is recorded only while playback has not started but the player is
                // ready, in playback state 2 and has content.
                if (!player.hasStarted && player.exoPlayer != null && player.playerReady && player.exoPlayer.getPlaybackState() == 2 && player.content != null) {
                    Context applicationContext = player.getApplicationContext();
                    String name = player.currentName();
                    boolean series = player.content.series;
                    // Adult content is logged with a generic title, and null names or titles
                    // become empty strings.
                    String title = player.content.adult ? "Conteúdo adulto" : player.content.title;
                    Analytics.record(applicationContext, new MediaEventReporter(name == null ? "" : name, title == null ? "" : title, System.currentTimeMillis(), series));
                    return;
                }
                return;
            case 8:
                // Only one panel closes per run, and the quality menu is checked first.
                if (player.qualityMenu != null) {
                    AppUtil.logInfo("player: menu Qualidade fechou sozinho (parado 8 s)");
                    player.closeQualityMenu();
                    return;
                } else if (player.audioPanel != null) {
                    AppUtil.logInfo("player: painel Áudio e legendas fechou sozinho (parado 8 s)");
                    player.closeAudioPanel();
                    return;
                }
                return;
            case 9:
                if (player.qualityMenu != null) {
                    player.closeQualityMenu();
                    return;
                }
                // Nothing opens while the audio panel is open, so the quality menu and the audio
                // panel are never both shown.
                if (player.audioPanel != null) {
                    return;
                }
                if (player.content != null) {
                    LinearLayout linearLayout = new LinearLayout(player);
                    player.qualityMenu = linearLayout;
                    linearLayout.setOrientation(1);
                    player.qualityMenu.setPadding(player.dp(18), player.dp(14), player.dp(18), player.dp(14));
                    player.qualityMenu.setBackground(MediaUtils2.makeCardBackground(player.dp(16), player.dp(1)));
                    player.qualityMenu.setClickable(true);
                    player.qualityMenu.setFocusable(false);
                    player.qualityIndex = 0;
                    player.showPanel(player.qualityMenu);
                    player.buildQualityMenu();
                    player.setOverlayShown(true);
                    // The pending hide of the controls is cancelled so the overlay stays visible
                    // under the menu, and the menu timeout is armed instead.
                    player.handler.removeCallbacks(player.hideControlsRunnable);
                    player.scheduleMenuTimeout();
                    return;
                }
                return;
            case 10:
                EpisodeItem episodeItem = player.nextEpisode();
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
                player.seekBy(10000, false);
                return;
            case 13:
            case 15:
                player.onMediaKey(85);
                return;
            case 14:
            case 17:
                player.seekBy(10000, true);
                return;
            case 18:
                if (player.audioPanel != null) {
                    player.closeAudioPanel();
                    return;
                }
                // The audio panel opens only with a ready player and no quality menu; the audio
                // and subtitle selection indices restart at 0.
                if (player.exoPlayer != null && player.playerReady && player.qualityMenu == null) {
                    player.hideControls();
                    LinearLayout linearLayout2 = new LinearLayout(player);
                    player.audioPanel = linearLayout2;
                    linearLayout2.setPadding(player.dp(24), player.dp(18), player.dp(24), player.dp(18));
                    player.audioPanel.setBackground(MediaUtils2.makeCardBackground(player.dp(16), player.dp(1)));
                    player.audioPanel.setClickable(true);
                    player.audioPanel.setFocusable(false);
                    player.audioIndex = 0;
                    player.subtitleIndex = 0;
                    player.showPanel(player.audioPanel);
                    player.buildAudioPanel();
                    player.setOverlayShown(true);
                    player.handler.removeCallbacks(player.hideControlsRunnable);
                    player.scheduleMenuTimeout();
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
