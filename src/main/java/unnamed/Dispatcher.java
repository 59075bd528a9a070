/*
 * Runs on the "fim-do-player" thread once the last player is released: it lets the player's
 * executor finish its queued work (up to 5 s) and then posts the check that ends the player
 * process when no player screen is open.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class Dispatcher implements Runnable {
    public final int kind;
    public final ExecutorService executor;
    public final Handler handler;

    public Dispatcher(int kind, ExecutorService executor, Handler handler) {
        this.kind = kind;
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public final void run() {
        executor.shutdown();
        try {
            executor.awaitTermination(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        handler.post(new ProcessCleanupTask(3));
    }
}
