/*
 * Copies the given cutout mode into the layout parameters passed in; nothing else is changed.
 */
package unnamed;

import android.view.WindowManager;

public abstract class DisplayCutoutHelper {
    /** Define o modo de recorte de tela da janela. */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams window, int layoutInDisplayCutoutMode) {
        window.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
