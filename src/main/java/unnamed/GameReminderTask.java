/*
 * Posted by GameListBuilder to the matches screen's handler with a built page: applies it when no
 * newer request started meanwhile and logs how long each phase took.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Delivers a matches page built off the main thread: run, posted to the screen's handler, drops
 * the page when requestId no longer equals host.generation, because a newer request has started,
 * and otherwise applies it. The timing fields are passed in and only read for the log line, which
 * is written when the whole request took over 300 ms.
 */
public final class GameReminderTask implements Runnable {
    public final MatchesView host;
    public final int requestId;
    public final int filterMode;
    public final SearchFilter day;
    public final LiveSources page;
    public final long startedAt;
    public final long waitMs;
    public final long indexMs;
    public final long groupMs;
    public final long buildMs;
    public final long builtAt;

    public GameReminderTask(MatchesView host, int requestId, int filterMode, SearchFilter day, LiveSources page, long startedAt,
                            long waitMs, long indexMs, long groupMs, long buildMs, long builtAt) {
        this.host = host;
        this.requestId = requestId;
        this.filterMode = filterMode;
        this.day = day;
        this.page = page;
        this.startedAt = startedAt;
        this.waitMs = waitMs;
        this.indexMs = indexMs;
        this.groupMs = groupMs;
        this.buildMs = buildMs;
        this.builtAt = builtAt;
    }

    @Override
    public final void run() {
        if (requestId != host.generation) return;
        host.applyPage(page);
        long total = SystemClock.uptimeMillis() - startedAt;
        if (total > 300) {
            // Delivery runs from builtAt to now, so it covers the wait in the handler's queue plus
            // applyPage.
            AppUtil.logInfo("jogos: tela " + filterMode + " em " + total + " ms (espera " + waitMs + ", índice " + indexMs
                    + ", grupos " + groupMs + ", montagem " + buildMs + ", entrega " + (SystemClock.uptimeMillis() - builtAt) + ")");
        }
    }
}
