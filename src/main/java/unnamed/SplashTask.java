/*
 * End action of a SplashScreen animation, chosen by kind. Kind 4 ends the fade-out of the status
 * line started by InicioActivity.checkSplash: the line comes back, in place, with the ready text.
 */
package unnamed;

public final class SplashTask implements Runnable {
    public final SplashScreen splash;
    public final int kind;

    public SplashTask(SplashScreen splash, int kind) {
        this.splash = splash;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                splash.statusText.setText("\u2713 Pronto! Abrindo o app\u2026");
                splash.statusText.animate().alpha(1.0F).translationY(0.0F).setDuration(180L).start();
                return;
        }
    }
}
