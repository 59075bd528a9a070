/*
 * Which methods may be called depends on the constructor: append needs the timestamp form, trimOld
 * and reset need the queue form, and a mismatch throws ClassCastException.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayDeque;

/**
 * Either a log of timed segments (timestamp constructor) or a queue of
 * recent timestamps (no-argument constructor).
 */
public final class TimedLog {
  public long startTime;
  public final Serializable buffer;

  public long lastTime;

  public boolean active;

  public TimedLog() {
    buffer = new ArrayDeque<Long>();
    startTime = -1;
    lastTime = -1;
  }

  public TimedLog(long timestampMillis) {
    buffer = new StringBuilder();
    this.lastTime = timestampMillis;
    this.startTime = timestampMillis;
  }

  public void append(long timestamp, String segment) {
    if (active) return;
    // lastTime moves even when the gap is dropped: starting from 1000, append at 1003 adds
    // nothing, then append at 1050 adds the segment with 47.
    long d = timestamp - lastTime;
    lastTime = timestamp;
    if (d < 5L) return;
    StringBuilder b = (StringBuilder) buffer;
    if (b.length() > 0) b.append(" · ");
    b.append(segment).append(' ').append(d);
  }

  /** Drops timestamps older than three minutes. */
  public void trimOld(long now) {
    ArrayDeque<Long> q = (ArrayDeque<Long>) buffer;
    while (!q.isEmpty() && now - (long) q.peekFirst() > 180000L) {
      q.pollFirst();
    }
  }

  public void reset() {
    ((ArrayDeque<?>) buffer).clear();
    startTime = -1;
    active = false;
  }
}
