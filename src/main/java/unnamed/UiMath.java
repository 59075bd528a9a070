/*
 * Small layout and text computations of the detail page: scroll limits and positions of the
 * poster row, the default tab, the remaining-time text, the focus ring and the drag direction.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class UiMath {
    // Largest scroll of a row of count items of the given stride (the last gap excluded).
    public static int maxScroll(int count, int stride, int gap, int padding, int available) {
        int content = count <= 0 ? 0 : count * stride - gap + padding;
        return Math.max(0, content - available);
    }

    // Series open on "Episódios" when there are episodes; otherwise the first tab.
    public static String defaultTab(List names, boolean series) {
        if (series && names.contains("Epis\u00f3dios")) return "Epis\u00f3dios";
        return names.isEmpty() ? "" : (String) names.get(0);
    }

    // "Faltam 35 min" for a known duration, "" otherwise.
    public static String progressText(long position, long duration) {
        if (duration <= 0 || position <= 0) return "";
        long left = Math.max(60000L, duration - position);
        return "Faltam " + (left / 60000L) + " min";
    }

    public static Drawable focusBackground(Context context, int radius) {
        return MediaUtils2.makeBorderDrawable(radius, 2 * context.getResources().getDisplayMetrics().density);
    }

    public static int clampScroll(int position, int max) {
        return Math.max(0, Math.min(position, max));
    }

    public static int indexAt(int scroll, int stride) {
        return stride <= 0 ? 0 : scroll / stride;
    }

    public static int offsetIn(int scroll, int stride) {
        return stride <= 0 ? 0 : scroll % stride;
    }

    // 1 for a horizontal drag past slop, 2 for a vertical one, 0 while still undecided.
    public static int dragAxis(float dx, float dy, int slop) {
        if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) return 1;
        if (Math.abs(dy) > slop) return 2;
        return 0;
    }
}
