/*
 * Relays a focus change to another listener and then updates a screen chosen by kind: kind 0
 * switches a section on an InicioActivity and restyles its button, and any other kind moves the
 * selection on a ActivationView to index.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import app.nortavo.filmes.InicioActivity;

/**
 * Listener de foco com dois alvos: o tipo 0 repassa o evento e troca a seção da
 * {@link InicioActivity}; os demais repassam o evento e selecionam a posição na {@link ActivationView}.
 */
public final class FocusForwarder implements View.OnFocusChangeListener {

    /**
     * Chooses the branch in onFocusChange; target must be an InicioActivity when kind is 0 and a
     * ActivationView otherwise, or the cast throws ClassCastException.
     */
    public final int kind;
    public final KeyEvent.Callback target;
    public final View.OnFocusChangeListener listener;
    public final int index;

    public FocusForwarder(KeyEvent.Callback target, View.OnFocusChangeListener listener, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0: {
                InicioActivity activity = (InicioActivity) target;
                int index = this.index;
                listener.onFocusChange(v, hasFocus);
                // The section switches only when focus is gained and index differs from
                // activity.focusIndex, but refreshTab runs on both gain and loss.
                if (hasFocus && activity.focusIndex != index) activity.showSettingsSection(index);
                activity.refreshTab(index);
                return;
            }
            default: {
                ActivationView screen = (ActivationView) target;
                int index = this.index;
                View.OnFocusChangeListener listener = this.listener;
                // A null listener is skipped here; only gaining focus changes the selection.
                if (listener != null) listener.onFocusChange(v, hasFocus);
                if (hasFocus) screen.state.setFocusedIndex(index);
                return;
            }
        }
    }
}
