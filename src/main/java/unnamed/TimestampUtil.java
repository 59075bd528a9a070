/*
 * Static helper returning the unset-time constant whatever iterator it receives.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.TimestampIterator;

public abstract class TimestampUtil {
    public static long timeUnset(TimestampIterator timestampIterator) {
        return C.TIME_UNSET;
    }
}
