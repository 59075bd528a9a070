/*
 * Estimates a playback position from readings that pair a time with a timeline counter. Two tracks
 * are kept: position with lastTime/lastCount is the running estimate, and maxPosition with
 * maxTime/maxCount is the furthest value reported. recordMax feeds reported values in. advance
 * returns the next estimate and prefers the extrapolated maximum while it is recent. delta
 * measures elapsed time, treating a counter change or time going backwards as a restart. The
 * public methods lock the instance; reconcile does not, and it runs inside the locked ones.
 */
package unnamed;

// Posição de reprodução estimada entre leituras, guardando também o maior avanço já visto.
public final class PlaybackClock {

    public long position;
    public long maxPosition;
    /**
     * Time of the stored maximum; reconcile sets it to 0 when it rebases the maximum onto a new
     * timeline.
     */
    public long maxTime;
    public long lastTime;

    // contadores de timeline para validar deltas entre leituras
    public long maxCount;
    public long lastCount;
    /**
     * Set once recordMax stores a maximum and never cleared in this class.
     */
    public boolean hasMax;
    /**
     * Read by advance and not written in this class; while it is false, advance ignores the
     * maximum.
     */
    public boolean active;

    /**
     * Copies position, maxPosition and lastCount under one lock, so the three values belong
     * together.
     */
    public static long[] snapshot(PlaybackClock clock) {
        synchronized (clock) {
            long[] snap = new long[3];
            snap[0] = clock.position;
            snap[1] = clock.maxPosition;
            snap[2] = clock.lastCount;
            return snap;
        }
    }

    /**
     * A negative counter means unknown. For example, time1 1000 and time2 1500 on the same counter
     * give 500, a changed counter gives the full 1500, and unknown counters with time2 900 give
     * 900.
     */
    public static long delta(long time1, long count1, long time2, long count2) {
        long delta;
        if (count2 >= 0 && count1 >= 0) {
            // Mesma timeline e tempo avançando: delta é a diferença;
            // senão o tempo novo conta inteiro.
            if (count2 == count1 && time2 >= time1) delta = time2 - time1;
            else {
                delta = time2;
            }
        } else {
            delta = time2;
            if (time2 >= time1) {
                // Sem contadores confiáveis: delta direto entre as leituras.
                return Math.max(0L, time2 - time1);
            }
        }
        return Math.max(0L, delta);
    }

    public final void reconcile(long time, long count2) {
        boolean sameTimeline;
        // Work is done only when a maximum and a last reading exist and the new reading is a
        // restart, meaning the counter changed or time went backwards.
        if (maxPosition <= 0 || lastTime <= 0) {
            // sem histórico não há o que reconciliar
        } else {
            if (count2 >= 0 && lastCount >= 0) {
                if (count2 == lastCount && time >= lastTime) return;
            } else if (time >= lastTime) return;

            if (maxCount >= 0 && lastCount >= 0) {
                sameTimeline = maxCount == lastCount;
            } else {
                sameTimeline = lastTime >= maxTime;
            }

            // If the last reading was on the maximum's timeline and after it, the maximum moves
            // forward by the gap; for example, 10000 at maxTime 2000 with lastTime 5000 becomes
            // 13000.
            if (sameTimeline && lastTime > maxTime) {
                maxPosition = (maxPosition + lastTime) - maxTime;
            }
            if (sameTimeline) {
                // From here on, delta from the maximum on the new counter is just the new time,
                // because maxTime is 0.
                maxTime = 0L;
                maxCount = count2;
            }
        }
    }


    public synchronized void recordMax(long value, long time, long count2) {
        // Non-positive reports are ignored completely, including the reconcile step.
        if (value <= 0) return;

        reconcile(time, count2);
        long delta = delta(lastTime, lastCount, time, count2);
        // The estimate moves by delta but never falls below the report; a position of 0 simply
        // takes the value, for example 4000.
        position = Math.max(position > 0 ? position + delta : 0, value);
        lastTime = time;
        lastCount = count2;

        // A new maximum is kept only if it beats the old one extrapolated to now; 10000 at time 0,
        // read again at 3000 on the same counter, makes 12000 lose to 13000.
        long baselinePosition = maxPosition > 0 ? maxPosition + delta(maxTime, maxCount, time, count2) : 0;
        if (value > baselinePosition) {
            maxPosition = value;
            maxTime = time;
            maxCount = count2;
            hasMax = true;
        }
    }

    /** Avança a posição: usa o máximo recente se ainda vale; senão o maior entre candidate e a posição anterior mais o delta. */

    public synchronized long advance(long candidate, long time, long count2) {
        long nextPos;
        reconcile(time, count2);
        // With active set and a same-counter maximum under three hours old, the estimate snaps to
        // that maximum plus elapsed time and candidate is ignored.
        if (active && isRecentMax(time, count2)) {
            nextPos = maxPositionForCount(time, count2);
            position = nextPos;
            lastTime = time;
            lastCount = count2;
            return nextPos;
        }
        long baseDelta = delta(lastTime, lastCount, time, count2);
        long basePos = position;
        // Otherwise candidate wins unless the previous estimate plus elapsed time is larger; when
        // position is 0, candidate is taken as given.
        if (basePos > 0) {
            candidate = Math.max(candidate, basePos + baseDelta);
        }
        position = candidate;
        lastTime = time;
        lastCount = count2;
        return candidate;
    }

    public synchronized long maxPositionForCount(long time, long count2) {
        long baseDelta;
        long basePos = maxPosition;
        // Returns 0 while no maximum has been recorded.
        baseDelta = basePos > 0 ? basePos + delta(maxTime, maxCount, time, count2) : 0;
        return baseDelta;
    }

    /** Máximo ainda confiável para a timeline (janela de 3h). */
    public synchronized boolean isRecentMax(long time, long count2) {
        // An unknown counter, a different counter or no stored maximum gives false, and so does a
        // time earlier than maxTime.
        if (!hasMax || maxPosition <= 0 || count2 < 0 || maxCount < 0 || count2 != maxCount) {
            return false;
        }
        return time >= maxTime && time - maxTime < 10_800_000;
    }

    public synchronized long getLastCount() {
        return lastCount;
    }

    public synchronized long getMaxCount() {
        return maxCount;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized long getMaxTime() {
        return maxTime;
    }

    public synchronized long getMaxPosition() {
        return maxPosition;
    }
}
