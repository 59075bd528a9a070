/*
 * Shared state of the cast-photo face search run by WorkTask: the focus point found for each
 * image URL and how many searches have logged their time.
 */
package unnamed;

import java.util.HashMap;

public final class FaceFocusCache {
    /** Image URL to {x, y} focus; x is -1 when no face was found. Guarded by its own monitor. */
    public static final HashMap focusByUrl = new HashMap();
    public static int logCount;
}
