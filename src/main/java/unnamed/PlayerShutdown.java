/*
 * Tracks how many players are alive through a shared atomic counter. The caller that releases the
 * last player starts a background thread that receives the executor and a main-thread Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts active players. When the last one is released, the executor is handed
 * to a background "fim-do-player" thread together with a main-thread handler.
 */
public abstract class PlayerShutdown {
    public static final AtomicInteger activePlayerCount = new AtomicInteger();
    public static Handler mainHandler;
    public static volatile long lastActivityTime;

    public static void shutdownIfIdle(ExecutorService executor) {
        // decrementAndGet is atomic, so with two players only the second release gets past this
        // check. Any result of zero or below proceeds.
        if (activePlayerCount.decrementAndGet() > 0) {
            return;
        }
        // A new main-looper Handler is created on every shutdown and passed to Dispatcher.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Dispatcher(13, executor, handler), "fim-do-player").start();
    }
}
