/*
 * Static helper that ignores the Effect and returns the given timestamp unchanged.
 */
package unnamed;

import androidx.media3.common.Effect;

public abstract class EffectUtil {

	/** Returns the given timestamp unchanged. */
	public static long adjustTimestamp(Effect effect, long timestamp) {
		return timestamp;
	}
}
