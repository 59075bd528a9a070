/*
 * Runs one of three scheduled actions on a TrailerActivity, chosen by kind. Kind 0 handles the
 * playback timeout, kind 1 fades out the message view, and any other value closes the screen after
 * the unavailable message.
 */
package unnamed;

import app.nortavo.filmes.TrailerActivity;

/** Tarefas agendadas da tela de trailer; o tipo 0 é o timeout de 15 s aguardando o vídeo tocar. */
public final class TrailerTimeoutTask implements Runnable {
    public final TrailerActivity activity;
    public final int kind;

    public TrailerTimeoutTask(TrailerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final TrailerActivity trailer = activity;
        switch (kind) {
            case 0:
                // Nothing happens if the screen has closed or video has already started, so a
                // timeout that fires late has no effect.
                if (!trailer.closed && !trailer.videoStarted) {
                    // The next queued trailer is tried first. The unavailable message appears only
                    // when the queue has nothing left to play.
                    if (trailer.playNextInQueue()) {
                        AppUtil.logInfo("trailer: nada tocou em 15 s — tentando o próximo trailer");
                    } else {
                        AppUtil.logInfo("trailer: nada tocou em 15 s — abrindo no app do YouTube");
                        trailer.showUnavailableMessage();
                    }
                }
                break;
            case 1:
                if (trailer.messageView != null) {
                    // A 400 ms fade to fully transparent. The view stays in the layout.
                    trailer.messageView.animate().alpha(0f).setDuration(400).start();
                }
                break;
            default:
                trailer.close();
                break;
        }
    }
}
