/*
 * Static helpers that forward a task and its timing to the matching schedule_3, schedule_2,
 * scheduleAtFixedRate_2 or scheduleWithFixedDelay_2 method of a ListeningScheduledExecutorService.
 * Each helper returns the resulting ScheduledFuture untouched.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ScheduledTasks {
    public static ScheduledFuture scheduleRunnable(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule_3(runnable, delay, timeUnit);
    }

    public static ScheduledFuture scheduleCallable(ListeningScheduledExecutorService listeningScheduledExecutorService, Callable callable, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.schedule_2(callable, delay, timeUnit);
    }

    /**
     * Arguments are forwarded in the same order, so the single timeUnit applies to both
     * initialDelay and period.
     */
    public static ScheduledFuture scheduleAtFixedRate(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleAtFixedRate_2(runnable, initialDelay, period, timeUnit);
    }

    /**
     * Here too one timeUnit covers both initialDelay and the delay between runs.
     */
    public static ScheduledFuture scheduleWithFixedDelay(ListeningScheduledExecutorService listeningScheduledExecutorService, Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        return listeningScheduledExecutorService.scheduleWithFixedDelay_2(runnable, initialDelay, delay, timeUnit);
    }
}
