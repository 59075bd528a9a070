/*
 * Listens to the trailer page's console output and turns fixed NORTAVO markers into calls on
 * TrailerActivity, swallowing every message.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.nortavo.filmes.TrailerActivity;

/** Traduz os avisos que a página do trailer escreve no console (pronto,
 *  tocando, fim ou erro) em ações da TrailerActivity. */
public final class TrailerChromeClient extends WebChromeClient {

    public final TrailerActivity activity;

    public TrailerChromeClient(TrailerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // A null message becomes empty text, which matches no marker and is simply swallowed.
        String text = message == null ? "" : message.message();
        TrailerActivity a = activity;
        // Once the activity is closed, markers are ignored, so a late message cannot close it
        // again or change its flags.
        if (text == null || a.closed) {
            return true;
        }
        // On error, playerReady is still set, then the next queued trailer is tried; the in-app
        // message shows only when none is left. The text after the prefix is logged as the reason.
        if (text.startsWith("NORTAVO:ERRO:")) {
            a.playerReady = true;
            if (a.playNextInQueue()) {
                AppUtil.logInfo("trailer: o player do YouTube recusou ("
                        + text.substring("NORTAVO:ERRO:".length())
                        + ") — tentando o próximo trailer");
            } else {
                AppUtil.logInfo("trailer: o player do YouTube recusou ("
                        + text.substring("NORTAVO:ERRO:".length())
                        + ") — mensagem no nosso app");
                a.showUnavailableMessage();
            }
        } else if (text.equals("NORTAVO:FIM")) {
            a.close();
        } else if (text.equals("NORTAVO:TOCANDO")) {
            a.videoStarted = true;
        } else if (text.equals("NORTAVO:PRONTO")) {
            a.playerReady = true;
        }
        // Returning true marks the message as handled, so WebView does not log it itself.
        return true;
    }

    /** Pôster vazio de 1x1 pixel. */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
