/*
 * Shared executor for short background checks started by the screens (such as the home card
 * shortcut check); idle threads end after a minute.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundTasks {
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(0, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
}
