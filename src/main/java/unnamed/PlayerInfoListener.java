/*
 * Handles MediaPlayer info events for one of two activities, chosen by mode. For the old player it
 * shows and hides the loading label while buffering and arms the stall check. If a 4K item buffers
 * after the player has been ready for more than 5000 ms, it switches to a non-4K candidate in the
 * same language and resumes from the saved position. For the test activity it times the first
 * rendered frame and counts buffering pauses. Every path returns false except events from a player
 * that is not the current one.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.TesteActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class PlayerInfoListener implements MediaPlayer.OnInfoListener {
    public final int mode;
    public final Activity activity;
    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        switch (mode) {
            case 0:
                PlayerAntigoActivity playerAntigoActivity = (PlayerAntigoActivity) this.activity;
                if (mediaPlayer != playerAntigoActivity.player) {
                    // Events from any player other than the activity's current one are consumed
                    // without effect, so an old player cannot change the UI.
                    return true;
                }
                // 3 is MEDIA_INFO_VIDEO_RENDERING_START, 701 is MEDIA_INFO_BUFFERING_START and 702
                // is MEDIA_INFO_BUFFERING_END; visibility 8 is GONE and 0 is VISIBLE.
                if (i == 3) {
                    playerAntigoActivity.loadingView.setVisibility(8);
                    return false;
                } else if (i != 701) {
                    if (i != 702) {
                        return false;
                    }
                    // Buffering has ended, so the pending stall check is cancelled before it can
                    // fire.
                    playerAntigoActivity.handler.removeCallbacks(playerAntigoActivity.stallCheck);
                    playerAntigoActivity.loadingView.setVisibility(8);
                    return false;
                } else {
                    playerAntigoActivity.loadingView.setText("Carregando…");
                    playerAntigoActivity.loadingView.setVisibility(0);
                    AppUtil.logInfo("player: pausa para carregar");
                    // Any earlier stall check is removed first, so at most one is pending. It is
                    // reposted with a 1000 ms delay only when the player is ready and
                    // unusedTimestamp is more than 5000 ms in the past.
                    playerAntigoActivity.handler.removeCallbacks(playerAntigoActivity.stallCheck);
                    if (playerAntigoActivity.playerReady && SystemClock.elapsedRealtime() - playerAntigoActivity.unusedTimestamp > 5000) {
                        playerAntigoActivity.handler.postDelayed(playerAntigoActivity.stallCheck, 1000L);
                    }
                    // The switch is skipped while wasPaused is true; it is set to true just before
                    // switching.
                    if (!playerAntigoActivity.playerReady || SystemClock.elapsedRealtime() - playerAntigoActivity.unusedTimestamp <= 5000 || playerAntigoActivity.wasPaused) {
                        return false;
                    }
                    int i3 = playerAntigoActivity.planItemIndex;
                    // Only a current plan item whose quality text contains 4K qualifies; a
                    // negative index skips the switch.
                    if (i3 < 0 || !playerAntigoActivity.plan.sources.get(i3).quality.contains("4K")) {
                        return false;
                    }
                    ArrayList episodes = playerAntigoActivity.plan.sources;
                    ArrayList candidates = playerAntigoActivity.candidates;
                    int current = playerAntigoActivity.planItemIndex;
                    // The allowed sources are the keys of sourceStats after
                    // PlayerUtils.filterSources filters them against the plan sources and
                    // acceptedLists.
                    HashSet allowed = PlayerUtils.filterSources(new HashSet<>(playerAntigoActivity.sourceStats.keySet()), playerAntigoActivity.plan.sources, playerAntigoActivity.acceptedLists);
                    // first candidate in the same language that is neither 4K nor CAM
                    int hdIndex = -1;
                    // Candidates are plan indexes scanned in order. Out-of-range indexes are
                    // skipped, and the subtitled flag must match the current item's flag.
                    if (episodes != null && candidates != null && current >= 0 && current < episodes.size()) {
                        boolean subtitled = ((DisabledChannel) episodes.get(current)).subtitled;
                        int size = candidates.size();
                        for (int j = 0; j < size; j++) {
                            int candidate = (Integer) candidates.get(j);
                            if (candidate >= 0 && candidate < episodes.size()) {
                                DisabledChannel entry = (DisabledChannel) episodes.get(candidate);
                                if (!entry.quality.contains("4K") && entry.subtitled == subtitled && !entry.quality.contains("CAM")
                                        && allowed.contains(entry.id)) {
                                    hdIndex = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (hdIndex < 0) {
                        return false;
                    }
                    playerAntigoActivity.wasPaused = true;
                    try {
                        // The position is saved before the player is released so the HD version
                        // can resume from it. A zero position, or an IllegalStateException from
                        // the player, leaves the previous savedPosition in place.
                        long currentPosition = playerAntigoActivity.player.getCurrentPosition();
                        if (currentPosition > 0) {
                            playerAntigoActivity.savedPosition = currentPosition;
                        }
                    } catch (IllegalStateException ignored) {
                    }
                    AppUtil.logInfo("player: 4K parou para carregar → versão sem 4K do mesmo idioma");
                    playerAntigoActivity.showMessage(5000L, "O 4K está travando: trocando para a versão HD, do mesmo ponto…");
                    // The order matters: the queue is reset to the HD candidate, then the current
                    // player is released, then the next candidate is started.
                    playerAntigoActivity.resetQueue(hdIndex);
                    playerAntigoActivity.releasePlayer();
                    playerAntigoActivity.tryNextCandidate(null);
                    return false;
                }
            default:
                TesteActivity testActivity = (TesteActivity) this.activity;
                // firstFrameMs starts out negative, so only the first rendering-start event is
                // timed, measured from startTime.
                if (i == 3 && testActivity.firstFrameMs < 0) {
                    testActivity.firstFrameMs = SystemClock.elapsedRealtime() - testActivity.startTime;
                    StringBuilder sb = new StringBuilder("1ª imagem em ");
                    sb.append(testActivity.firstFrameMs);
                    sb.append(" ms");
                    testActivity.label.setText(sb.toString());
                    return false;
                } else if (i == 701) {
                    // Each buffering start counts as one stutter.
                    testActivity.stutters++;
                    return false;
                } else {
                    int testMode = TesteActivity.DEFAULT_MODE;
                    return false;
                }
        }
    }

    public PlayerInfoListener(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }
}
