/*
 * Runs one player action on the activity, chosen by the `action` code given at construction. Most
 * codes call a single activity method. Some do more: build the track menu, apply a pending seek,
 * record a playback statistic, react to a probe result, or load the playlists with fallback
 * addresses. The loaded playlists are handed back through the activity's handler.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.nortavo.filmes.PlayerAntigoActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class PlayerActionTask2 implements Runnable {

    public final int action;
    public final PlayerAntigoActivity activity;

    public PlayerActionTask2(PlayerAntigoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ArrayList result = null;
        final PlayerAntigoActivity act = activity;
        switch (action) {
            case 0:
                act.finish();
                return;

            case 1:
                // Both seek actions use the same 10000 ms step and differ only in the boolean
                // flag.
                act.seek(10000, false);
                return;

            case 2:
                // 85 is KEYCODE_MEDIA_PLAY_PAUSE; codes 2 and 4 send the same key.
                act.togglePlayKey(85);
                return;

            case 3:
                act.seek(10000, true);
                return;

            case 4:
                act.togglePlayKey(85);
                return;

            case 5:
                // The menu opens only when the player exists and is ready. Column and row start at
                // 0, so focus begins at the first cell. Gravity 8388693 is BOTTOM|END, so the
                // panel sits at the lower corner. Removing `hideControlsTask` keeps the controls
                // visible while the menu is open.
                if (act.player != null && act.playerReady) {
                    act.loadTrackInfo();
                    act.trackMenu = new LinearLayout(act);
                    act.trackMenu.setPadding(act.dp(24), act.dp(18), act.dp(24), act.dp(18));
                    act.trackMenu.setBackground(DimensionUtil.makeCardBackground(act.dp(16), act.dp(1)));
                    act.trackMenu.setClickable(true);
                    act.trackMenu.setFocusable(false);
                    act.trackColumn = 0;
                    act.trackRow = 0;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, 8388693);
                    lp.rightMargin = act.dp(40);
                    lp.bottomMargin = act.dp(110);
                    act.rootLayout.addView(act.trackMenu, lp);
                    act.rebuildTrackMenu();
                    act.setControlsVisible(true);
                    act.handler.removeCallbacks(act.hideControlsTask);
                }
                return;

            case 6:
                EpisodeItem next = act.findNextEpisode();
                if (next != null)
                    act.playEpisode(next);
                else
                    act.showMessage(2500L, "Este é o último episódio.");
                return;

            case 7:
                act.fitVideoSize(act.videoWidth, act.videoHeight);
                return;

            case 8:
                act.setControlsVisible(false);
                return;

            case 9:
                // A pending position below 0 means no seek is queued. The seek is applied only
                // when the player is ready, and the loading text is shown until playback
                // continues.
                if (act.player != null && act.playerReady && act.pendingSeekPosition >= 0L) {
                    act.userPaused = true;
                    act.unusedTimestamp = SystemClock.elapsedRealtime();
                    act.player.seekTo((int)act.pendingSeekPosition);
                    act.loadingView.setText("Carregando…");
                    act.loadingView.setVisibility(0);
                }
                // Always cleared, so a seek queued while the player was not ready is dropped
                // rather than kept for later.
                act.pendingSeekPosition = -1L;
                act.seekCount = 0;
                return;

            case 10:
                if (!act.stopped && act.playerReady) {
                    Context appCtx = act.getApplicationContext();
                    // The source name is "" when `planItemIndex` is out of range, and null names
                    // or categories become "", so the recorded stats never hold null.
                    String sourceName = act.planItemIndex >= 0 && act.planItemIndex < act.plan.sources.size()
                            ? act.plan.sources.get(act.planItemIndex).channelName : "";
                    String typeLabel = act.plan.adult ? "Conteúdo adulto" : act.plan.title;
                    boolean isSeries = act.plan.series;
                    long now = System.currentTimeMillis();
                    Analytics.register(appCtx, new MediaEventReporter(sourceName == null ? "" : sourceName,
                            typeLabel == null ? "" : typeLabel, now, isSeries));
                }
                return;

            case 11:
                // If the probe was still awaited its timer is cancelled, otherwise an error is
                // reported; in both cases playback moves to the next source.
                if (act.waitingForProbe) {
                    act.waitingForProbe = false;
                    act.probeTimer.cancel();
                } else {
                    act.reportError("falhou");
                }
                act.switchToNextSource("não respondeu");
                return;

            case 12:
                final Context ctx = act.getApplicationContext();
                final LinkedHashMap extraFallbacks = act.plan.endpoints;
                // cada lista usa o endereço reserva escolhido, se houver um válido
                synchronized (MediaUtils2.class) {
                    ArrayList loaded = MediaUtils2.loadListsForPlayer(ctx);
                    if (loaded != null) {
                        for (int i = 0; i < loaded.size(); i++) {
                            ChannelEntry2 playlist = (ChannelEntry2) loaded.get(i);
                            Integer fromList = extraFallbacks == null ? null : (Integer) extraFallbacks.get(playlist.key);
                            SharedPreferences prefs = ctx.getApplicationContext()
                                    .getSharedPreferences("enderecos_em_uso", 4);
                            int stored = prefs.getInt("dns_reserva_" + playlist.key, 0);
                            int idx = fromList != null ? fromList.intValue() : stored;
                            boolean isHost = playlist.isHost();
                            // Only indexes from 1 up to the URL count minus one are kept. Host
                            // lists have a bound of 1, so they always keep the main address.
                            // Example: 3 URLs and a stored value of 2 use address 2, while a
                            // stored value of 5 falls back to 0.
                            if (idx < 1
                                    || idx >= (isHost ? 1 : AppUtil.collectUrls(playlist).size()))
                                idx = 0;
                            if (idx > 0) {
                                ChannelEntry2 fallback = AppUtil.selectUrl(playlist, idx);
                                loaded.set(i, fallback);
                                AppUtil.logInfo("player: uma lista usa o endereço reserva " + idx
                                        + " (o principal não respondeu)");
                            }
                        }
                        result = loaded;
                    }
                }
                // Posted even when loading returned null, so the activity always gets an answer,
                // possibly a null list.
                act.handler.post(new ActivityTask(10, act, result));
                return;

            default:
                // Any other code tries the next candidate, unless the player was stopped.
                if (!act.stopped)
                    act.tryNextCandidate(null);
                return;
        }
    }
}
