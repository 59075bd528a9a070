/*
 * Static create method taking a width and height for a SurfaceView.
 */
package unnamed;

import android.view.SurfaceView;

public abstract class SurfaceFactory {
    public static SurfaceView create(int w, int h) {
        return null;
    }
}
