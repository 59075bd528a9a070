/*
 * Runnable posted on the home activity's container; mode selects one of three jobs. Mode 0 repeats
 * every 20 s. It copies start times from today's and tomorrow's schedules into the repository,
 * moves due reminders onto the action stack and shows them. Mode 1 repeats a refresh check every
 * 20 s while auto refresh is on. Any other mode starts a frame-rate probe once the screen is idle,
 * retrying every 6 s a limited number of times. When no probe is wanted, it sets autoSearch
 * instead.
 */
package unnamed;

import android.os.SystemClock;
import android.view.Choreographer;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public final class HomeActivityTask implements Runnable {
    public final InicioActivity activity;
    public final int mode;

    public HomeActivityTask(InicioActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                InicioActivity acti = activity;
                // Removed first so that only one pending copy of this task remains before it posts
                // itself again.
                acti.container.removeCallbacks(this);
                // Start times are stored in seconds, by game key. Games without a positive time
                // are skipped, and the step is skipped when the repository has no ids.
                if (!acti.repository.collectIds().isEmpty()) {
                    HashMap map = new HashMap();
                    for (String instant : new String[] { "hoje", "amanha" }) {
                        SearchFilter filter = DeviceManager.getInstance(acti).getSearchFilter(instant).schedule;
                        if (filter != null)
                            for (Object option : filter.options) {
                                Game advance = (Game) option;
                                long t = advance.startTime;
                                if (t > 0) map.put(advance.key, t / 1000L);
                            }
                    }
                    if (!map.isEmpty()) acti.repository.updateTimestamps(map);
                }
                ArrayDeque deque = acti.actionStack;
                CatalogManager manager = acti.repository;
                List dueItems;
                // The reminder queue is read, trimmed and saved under the manager's lock.
                synchronized (manager) {
                    if (manager.remindersDisabled()) {
                        dueItems = Collections.EMPTY_LIST;
                    } else {
                        NoticeCache queue = manager.getReminderCache();
                        int size = queue.items.size();
                        if (size == 0) {
                            dueItems = Collections.EMPTY_LIST;
                        } else {
                            long nowSeconds = manager.nowMillis() / 1000L;
                            ArrayList collected = new ArrayList();
                            Iterator iterator = queue.items.iterator();
                            while (iterator.hasNext()) {
                                PendingItem item = (PendingItem) iterator.next();
                                // Reminders more than 30 s in the future stay queued. Every other
                                // reminder leaves the queue, and is collected only if at most 600
                                // s late, or 6300 s when longLived. Example: timestamp 1000, now
                                // 1700, not longLived: 700 > 600, so it is dropped.
                                if (item.timestamp - 30L > nowSeconds) {
                                    continue;
                                }
                                iterator.remove();
                                // lembretes atrasados demais são descartados
                                if (nowSeconds - item.timestamp <= (item.longLived ? 6300L : 600L)) {
                                    collected.add(item);
                                }
                            }
                            // The queue is saved only when something was removed.
                            if (queue.items.size() != size) {
                                manager.saveReminders(queue);
                            }
                            dueItems = collected;
                        }
                    }
                }
                deque.addAll(dueItems);
                // Queued actions are processed, and a reminder banner is shown if none is up. The
                // task then posts itself again for 20 s later.
                if (!acti.actionStack.isEmpty()) acti.processActions();
                if (acti.bannerState == null) acti.showNextReminder();
                acti.container.postDelayed(this, 20000L);
                break;
            }
            case 1: {
                InicioActivity acti = activity;
                acti.container.removeCallbacks(this);
                // With auto refresh off, the task stops posting itself.
                if (acti.autoRefreshEnabled) {
                    acti.maybeAutoRefresh();
                    acti.container.postDelayed(this, 20000L);
                }
                break;
            }
            default: {
                InicioActivity acti = activity;
                // Skipped once autoSearch is set, while auto refresh is off, after a dismiss or
                // finish, and while a probe is already running.
                if (!acti.probeDone && acti.autoRefreshEnabled && !acti.dismissed && !acti.isFinishing() && acti.frameProbe == null) {
                    int modoLeve = PlaylistUtils2.getPlayerPrefs(acti).getInt("modo_leve", 0);
                    boolean mediaLeveProgramado;
                    // With modo_leve 0, a probe is wanted unless memory is low or the fluidity
                    // comparison returns 2. If it returns 1, the probe is wanted only when
                    // fluidez_versao differs from the installed version code. Any nonzero
                    // modo_leve means no probe.
                    if (modoLeve == 0) {
                        int currentVersion = acti.getApplicationContext().getSharedPreferences("player_ajustes", 4).getInt("fluidez_versao", 0);
                        mediaLeveProgramado = currentVersion != UpdateManager.installedVersionCode(acti);
                        boolean memoriaBaixa = PlaylistUtils2.isLowMemoryDevice(acti);
                        int flag = MediaUtils2.compareToThreshold(MediaUtils2.parseIntList(PlaylistUtils2.storedFluency(acti)), PlaylistUtils2.fluencyLimitMs(acti));
                        if (modoLeve == 0 && !memoriaBaixa && flag != 2) {
                            if (flag != 1)
                                mediaLeveProgramado = true;
                        } else {
                            mediaLeveProgramado = false;
                        }
                    } else {
                        mediaLeveProgramado = false;
                    }
                    // No probe is needed, so setting autoSearch makes later runs return at once.
                    if (!mediaLeveProgramado) {
                        acti.probeDone = true;
                    } else {
                        // Idle means the window has focus, and no overlay, request, dialog or
                        // catalog view exists. The content panel or the home view must be visible,
                        // and the scroll view, header and overlay frame must all be hidden.
                        boolean ocioso = acti.hasWindowFocus()
                                && acti.activeOverlay == null && acti.activeRequest == null && acti.dialogHelper == null && acti.catalogView == null
                                && (InicioActivity.isVisible(acti.contentPanel) || InicioActivity.isVisible(acti.homeView))
                                && !AppUtil.anyTrue(InicioActivity.isVisible(acti.scrollView), InicioActivity.isVisible(acti.header), InicioActivity.isVisible(acti.overlayFrame));
                        // The probe starts only after 4 s without a key press. Storing it in
                        // frameCallback blocks a second one. Otherwise the check retries every 6 s
                        // while the incremented probeRetries stays below 8.
                        if (ocioso && SystemClock.uptimeMillis() - acti.lastPressUptime >= 4000L) {
                            FrameRateProbe probe = acti.frameProbe = new FrameRateProbe(acti.container, new ApiCallbackAdapter(this, 8));
                            Choreographer.getInstance().postFrameCallback(probe);
                        } else if (++acti.probeRetries < 8) {
                            acti.container.postDelayed(this, 6000L);
                        }
                    }
                }
                break;
            }
        }
    }
}
