/*
 * Runs one of several deferred UI steps on an ActivationView, chosen by kind when the task is
 * built: restoring focus, launching with the enter button, replaying the card entrance, reporting
 * an unknown partner code, showing the ready title, or moving the focus indicator. Any kind
 * outside 0 to 5 runs the shared block after the switch, which refreshes visibility and the
 * spinner before animating the card.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import java.util.Collections;

public final class LoginScreenTask implements Runnable {

    public final ActivationView activity;

    public final int kind;
    public LoginScreenTask(ActivationView activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.restoreFocus();
                return;
            case 1:
                this.activity.startLaunch(this.activity.enterButton, "");
                return;
            case 2:
                this.activity.refresh();
                View cardCopy = this.activity.card;
                // The card is shrunk to 97% before animating back to full size and opacity over
                // 220 ms, so the entrance is visible even when it already sat at scale 1.
                cardCopy.setScaleX(0.97f);
                cardCopy.setScaleY(0.97f);
                cardCopy.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                        .setDuration(220L).setInterpolator(this.activity.easing).start();
                return;
            case 3:
                // Ends the pending login and resets the partner button label, then marks only the
                // partner code field with the not-found message.
                this.activity.loginPending = false;
                this.activity.partnerEnterButton.updateLabel("Entrar \u203a", false);
                this.activity.showErrors(Collections.singletonList(this.activity.partnerCodeField),
                        this.activity.partnerErrorText, "C\u00f3digo n\u00e3o encontrado.");
                return;
            case 4:
                TextView titleLabel = this.activity.loadingTitle;
                titleLabel.setText("✓ Pronto! Abrindo o app…");
                titleLabel.setTranslationY(0.0f);
                titleLabel.animate().alpha(1.0f).setDuration(180L).start();
                return;
            case 5:
                this.activity.updateFocusIndicator();
                return;
        }
        this.activity.updateVisibility();
        this.activity.spinner.setSpinning(this.activity.loading);
        View cardSecond = this.activity.card;
        cardSecond.setScaleX(0.97f);
        cardSecond.setScaleY(0.97f);
        cardSecond.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                .setDuration(220L).setInterpolator(this.activity.easing).start();
        // Focus comes back only once loading has ended; while loading it is left where it is.
        if (!this.activity.loading) {
            this.activity.restoreFocus();
        }
    }

}
