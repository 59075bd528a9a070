/*
 * Keeps process-wide state behind one lock: a capped listener list, a duration limit with the time
 * it was set, and the due time of a single task on a one-thread scheduler. register, record and
 * setDurationLimit store state and request a run. snapshot parses a status file, passes it to
 * every listener, and may request another run.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class Analytics {
	public static long durationMs;
	public static Long pendingDeadline;
	public static long scheduledAt;
	public static Context appContext;
	public static final Object lock = new Object();
	public static final ArrayList listeners = new ArrayList<>();
	public static long lastTime = -1L;
	public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory2(0));

	public static void schedule(Context context, long delay) {
		long when = SystemClock.uptimeMillis() + delay;
		synchronized (lock) {
			if (appContext == null && context != null) appContext = context.getApplicationContext();
			// Only the earliest request is kept. Example: with a run due at 5000, a request for
			// 6000 returns here, while a request for 4000 replaces it.
			if (scheduledAt > 0L && scheduledAt <= when) return;
			scheduledAt = when;
		}
		try {
			executor.schedule(new ProcessCleanupTask(0), delay, TimeUnit.MILLISECONDS);
		} catch (RuntimeException e) {
			// Scheduling can fail, for example after the executor is shut down. Clearing
			// scheduledAt lets the next call try again.
			synchronized (lock) {
				scheduledAt = 0L;
			}
		}
	}

	public static PlaybackMonitor snapshot(Context context, long expirationMillis) {
		long now = System.currentTimeMillis();
		Long expiration = expirationMillis > 0L ? expirationMillis - now : null;
		PlaybackMonitor status = PlaybackMonitor.parseState(PlaylistUtils2.readFileText(context, "diagnostico.txt"), now, expiration);
		ArrayList snapshotList;
		long tempLastTime;
		long tempDuration;
		synchronized (lock) {
			snapshotList = new ArrayList<>(listeners);
			tempLastTime = lastTime;
			tempDuration = durationMs;
		}
		for (int i = 0, count1 = snapshotList.size(); i < count1; i++) ((ResultListener) snapshotList.get(i)).onResult(status);
		if (tempLastTime >= 0L) status.updateBitrate(tempDuration, tempLastTime + status.clockSkew);
		if (expiration != null) {
			boolean needsSchedule;
			synchronized (lock) {
				// Example: an expiration of 12000 and a clockSkew of 4000 differ by 8000, which is
				// over 5000. The deadline is stored and a run is requested one second later. Once
				// a deadline is pending, every later expiring snapshot requests again.
				needsSchedule = Math.abs(expiration - status.clockSkew) > 5000L || pendingDeadline != null;
				if (needsSchedule) pendingDeadline = expiration;
			}
			if (needsSchedule) schedule(context, 1000L);
		}
		return status;
	}

	public static void record(Context context, String level, String scope, String message) {
		long now = System.currentTimeMillis();
		String safeScope = scope == null ? "" : scope;
		String safeMessage = message == null ? "" : message;
		register(context, new TimedEvent(now, level, safeScope, safeMessage));
	}

	public static void register(Context context, ResultListener listener) {
		synchronized (lock) {
			ArrayList list = listeners;
			// After 500 entries, new listeners are dropped silently, but a run is still requested.
			if (list.size() < 500) list.add(listener);
		}
		schedule(context, 1000L);
	}

	public static void setDurationLimit(Context context, long length) {
		if (length <= 0L) return;
		synchronized (lock) {
			lastTime = System.currentTimeMillis();
			durationMs = length;
		}
		schedule(context, 60000L);
	}
}
