/*
 * Holds an access verdict: a status code, its time, plan, visibility, hard-block flag and optional
 * update deadline. resolve derives it from server state and clock values, using expiredState once
 * a server term has lapsed; withDeadline then stamps an update deadline onto an active verdict,
 * turning it into status 8 once that deadline is reached.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class AccessState {
    public final String plan;
    public final long since;
    public final int status;
    public final boolean visible;
    public final boolean hardBlock;

    public final long deadline;

    public AccessState(String plan, int status, long since) {
        this(status, since, plan, true, false);
    }

    public static AccessState withDeadline(AccessState accessState, int i, long j, long j2, int i2, long j3) {
        AccessState accessState2 = accessState;
        // Only statuses 1, 2 and 9 take a deadline; null and every other status come back
        // unchanged.
        if (accessState2 == null || !(accessState.status == 1 || accessState2.status == 2 || accessState2.status == 9)) {
            return accessState2;
        }
        // No deadline is set when i or j is not positive, nor when i2 has already reached i.
        if (i <= 0 || j <= 0) {
            return accessState2;
        }
        if (i2 >= i) {
            return accessState2;
        }
        // An earlier existing deadline wins over j. E.g. no prior deadline, j = 5000, j2 = 4000,
        // j3 = 6000: the max 6000 reaches 5000, so the result has status 8 and deadline 5000.
        long deadline2 = accessState2.deadline;
        if (deadline2 > 0) {
            if (deadline2 < j) {
                j = deadline2;
            }
        }
        return new AccessState(Math.max(j3, j2) >= j ? 8 : accessState2.status, accessState.since, accessState.plan, accessState.visible, false, j, i);
    }

    public static String formatDate(long j, TimeZone timeZone) {
        Locale locale = Locale.ROOT;
        Calendar instance = Calendar.getInstance(timeZone, locale);
        instance.setTimeInMillis(j);
        return String.format(locale, "%02d/%02d/%04d", Integer.valueOf(instance.get(5)), Integer.valueOf(instance.get(2) + 1), Integer.valueOf(instance.get(1)));
    }

    public static AccessState resolve(Subscription serverState, long j, long j2, boolean z, long j3, boolean z2, boolean z3, boolean z4) {
        long max;
        AccessState accessState;
        if (z4 && serverState == null && j3 <= 0 && z2) {
            return new AccessState(4, 0, "", true, true);
        }
        if (serverState == null) {
            max = Math.max(j, j2);
            // With j3 set, status 3 lasts until j3 + 172800000 and carries that end as its time;
            // once the later of j and j2 reaches it, the status is 7.
            if (j3 > 0) {
                long j4 = j3 + 172800000;
                accessState = max < j4 ? new AccessState("", 3, j4) : new AccessState("", 7, 0);
            } else if (z2) {
                accessState = new AccessState("", 3, max + 172800000);
            } else {
                accessState = new AccessState("", 6, 0);
            }
        } else {
            // With z set and j2 known, j2 replaces j as the current time for every comparison
            // below.
            if (z && j2 > 0) {
                j = j2;
            }
            String str = serverState.type;
            boolean equals = "bloqueado".equals(str);
            String str2 = serverState.code;
            long j5 = serverState.start;
            if (equals) {
                accessState = new AccessState(str2, 5, j5);
            } else if (!serverState.isTestOrActive()) {
                accessState = expiredState(serverState, j, z3);
            } else {
                int i = "teste".equals(str) ? 2 : 1;
                if (z3) {
                    accessState = new AccessState(str2, i, j5);
                } else {
                    long j6 = serverState.end;
                    long j7 = serverState.price;
                    if (j7 <= 0) {
                        if (j5 > 0) {
                            j7 = j5;
                        } else {
                            j7 = j6 + 2592000000L;
                        }
                    }
                    // The cutoff is price, or else start, or else end + 2592000000 when those are
                    // not positive, capped at the later of start and end + 34560000000. E.g. price
                    // 0, start 0, end 1000 gives min(2592001000, 34560001000) = 2592001000.
                    long min = Math.min(j7, Math.max(j5, j6 + 34560000000L));
                    if (j < min) {
                        accessState = new AccessState(str2, i, j5);
                    } else if (j5 <= 0) {
                        accessState = new AccessState(str2, 7, j5);
                    } else {
                        long j8 = j5;
                        accessState = Math.max(j2, j6) >= j5 ? expiredState(serverState, j, z3) : new AccessState(str2, 7, j8);
                    }
                }
            }
        }
        // A status 4 from a server record with no start becomes a hard block when z4 is set,
        // keeping the plan.
        return (z4 && serverState != null && accessState.status == 4 && serverState.start <= 0) ? new AccessState(4, 0, accessState.plan, true, true) : accessState;
    }

    public static String daysLeftText(int i) {
        if (i == 1) {
            return "falta 1 dia";
        }
        return Strings.joinWithInt("faltam ", i, " dias");
    }

    public static AccessState expiredState(Subscription serverState, long j, boolean z) {
        // Status 9 while the server record is enabled and either z is set or j is before end +
        // 2592000000; otherwise status 4 with the server's code and start.
        return (serverState.enabled && (z || j < serverState.end + 2592000000L)) ? new AccessState("", 9, 0) : new AccessState(serverState.code, 4, serverState.start);
    }

    public AccessState(int i, long j, String str, boolean z, boolean z2) {
        this(i, j, str, z, z2, 0, 0);
    }

    public AccessState(int i, long j, String str, boolean z, boolean z2, long j2, int i2) {
        int i3 = i;
        this.status = i3;
        this.since = j;
        this.plan = str == null ? "" : str;
        this.visible = z;
        // hardBlock holds only for status 4, and a negative deadline is stored as 0, meaning none.
        this.hardBlock = z2 && i3 == 4;
        this.deadline = Math.max(0, j2);
        Math.max(0, i2);
    }

    public final boolean isAccessible() {
        if (!isActiveStatus() || this.deadline <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isInactive() {
        return !isActiveStatus();
    }

    public final boolean isNotSeriesPlan() {
        return !"filmes_series".equals(this.plan);
    }

    public final boolean isNotLivePlan() {
        return !"ao_vivo".equals(this.plan);
    }

    public final boolean isActiveStatus() {
        int i = this.status;
        return i == 1 || i == 2 || i == 3 || i == 9;
    }

    /** The term or the free trial has lapsed, or the update deadline has passed: the app locks. */
    public final boolean isExpired() {
        int i = this.status;
        return i == 4 || i == 7 || i == 8;
    }

    /** A verdict from a verified server answer that grants access (paid, server trial, grace). */
    public final boolean isVerified() {
        int i = this.status;
        return i == 1 || i == 2 || i == 9;
    }

    /** A verdict exists: status 0 means none was reached yet. */
    public final boolean isReady() {
        return this.status != 0;
    }

    public final boolean isSoftBlock() {
        return this.status == 9;
    }

    public final String describeDeadline(TimeZone timeZone) {
        long j = this.deadline;
        if (j <= 0) {
            return "";
        }
        // A fixed-offset zone built from the offset BrazilTime.getOffsetFor gives for the deadline
        // instant, so the date and the hour-minute text both use that one offset.
        SimpleTimeZone simpleTimeZone = new SimpleTimeZone(BrazilTime.getOffsetFor(j, timeZone), "prazo");
        Locale locale = Locale.ROOT;
        Calendar instance = Calendar.getInstance(simpleTimeZone, locale);
        instance.setTimeInMillis(j);
        return "Atualize até " + formatDate(j, simpleTimeZone) + " às " + String.format(locale, "%dh%02d", Integer.valueOf(instance.get(11)), Integer.valueOf(instance.get(12))) + ". Depois disso, o app fica bloqueado até atualizar.";
    }

}
