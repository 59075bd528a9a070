/*
 * A layout listener that fits a TextView's text to the width of the laid-out view. After each
 * layout it measures the text at maxTextSize and asks MediaUtils2.computeScale for a size. It
 * posts a TextSizeRunnable only when that size is more than half a unit from the current one, or
 * when the text overflows and sizeFlag[0] is false. sizeFlag is a one-slot array handed on to the
 * runnable.
 */
package unnamed;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

// Ajusta o tamanho da fonte do texto à largura disponível após cada layout.
public final class TextAutoSizer implements View.OnLayoutChangeListener {
    public final TextView textView;
    public final float maxTextSize;
    public final boolean[] sizeFlag;

    public TextAutoSizer(TextView textView, float maxTextSize, boolean[] sizeFlag) {
        super();
        this.textView = textView;
        this.maxTextSize = maxTextSize;
        this.sizeFlag = sizeFlag;
    }


    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        String[] ss = InicioActivity.SECTION_NAMES;
        boolean oneLine = true;
        // Width inside the padding; zero or less skips all work.
        int available = right - left - view.getPaddingLeft() - view.getPaddingRight();
        if (available > 0) {
            TextView textView = this.textView;
            // Measures with a copy of the view's paint, so changing the probe's size leaves the
            // view's own paint untouched.
            Paint probe = new Paint(textView.getPaint());
            float max = this.maxTextSize;
            probe.setTextSize(max);
            String text = textView.getText().toString();
            float width = probe.measureText(text);
            float avail = available;
            // tamanho que faz o texto caber na largura; oneLine fica falso
            // se nem com esse tamanho o texto couber
            float scale = MediaUtils2.computeScale(max, width, avail);
            // oneLine is false when scale times width over max is still wider than avail; for
            // example, max 40, width 400, avail 300 and a scale of 30 give 300, which fits.
            if (max > 0 && width > 0 && avail > 0
                    && (MediaUtils2.computeScale(max, width, avail) * width) / max > avail) {
                oneLine = false;
            }
            float atual = Math.abs(scale - textView.getTextSize());
            // Near-equal sizes post nothing, and the change itself is posted instead of applied
            // inside the layout callback.
            if (atual > 0.5f || !oneLine && !this.sizeFlag[0]) {
                textView.post(new TextSizeRunnable(textView, scale, oneLine, this.sizeFlag));
            }
        }
    }
}
