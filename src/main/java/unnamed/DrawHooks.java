/*
 * Hook run before a screen draws: logs the uptime of each view's first frame once, so the time a
 * page takes to show can be read in the log next to its load steps.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DrawHooks {
    public static final Map drawn = Collections.synchronizedMap(new WeakHashMap());

    public static void beforeDraw(View view, Canvas canvas) {
        if (drawn.put(view, Boolean.TRUE) == null) {
            AppUtil.logInfo(view.getClass().getSimpleName() + ": primeiro quadro em " + SystemClock.uptimeMillis() + " ms");
        }
    }
}
