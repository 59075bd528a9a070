/*
 * Restyles a focusable card when its focus changes: the container switches between its selected
 * and normal backgrounds. The optional title changes its text color, and the optional message
 * changes both its background and its text color. All drawables are supplied once by the
 * constructor and reused on every focus change instead of being created per event. Colors are
 * packed ARGB ints, written as negative decimals because the alpha byte sets the sign bit.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.nortavo.filmes.InicioActivity;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final LinearLayout container;
    public final GradientDrawable selectedBackground;
    public final GradientDrawable normalBackground;
    @Nullable public final TextView title;
    @Nullable public final TextView message;
    public final GradientDrawable selectedMessageBackground;
    public final GradientDrawable normalMessageBackground;

    public FocusStyleListener(LinearLayout container, GradientDrawable selectedBackground, GradientDrawable normalBackground, @Nullable TextView title, @Nullable TextView message, GradientDrawable selectedMessageBackground, GradientDrawable normalMessageBackground) {
        this.container = container;
        this.selectedBackground = selectedBackground;
        this.normalBackground = normalBackground;
        this.title = title;
        this.message = message;
        this.selectedMessageBackground = selectedMessageBackground;
        this.normalMessageBackground = normalMessageBackground;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        String[] sectionNames = InicioActivity.SECTION_NAMES;
        container.setBackground(focused ? selectedBackground : normalBackground);
        // Title and message are each null-checked, so a card without one of them still switches
        // its container background.
        if (title != null) title.setTextColor(focused ? -4933440 : -7367524);
        if (message != null) {
            message.setBackground(focused ? selectedMessageBackground : normalMessageBackground);
            message.setTextColor(focused ? -15395045 : -1117450);
        }
    }
}
