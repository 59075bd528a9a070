/*
 * Returns the given shuffle order unchanged and ignores the three index arguments.
 */
package unnamed;

import androidx.media3.exoplayer.source.ShuffleOrder;

public abstract class ShuffleOrderUtil {
    public static ShuffleOrder passThrough(ShuffleOrder order, int i, int j, int k) {
        return order;
    }
}
