/*
 * Plays a YouTube video in a full-screen WebView and sends remote-control keys to the page as
 * script calls. onCreate queues up to five alternative IDs, loads the player HTML for the current
 * ID, shows a key hint and arms the 15 s loadTimeout. playNextInQueue swaps the next valid ID into
 * the ready player and rearms that timeout. showUnavailableMessage blanks the page, shows a
 * message and schedules a follow-up task 3.5 s later. The closed flag stops both paths once close
 * has run.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.TrailerTimeoutTask;
import unnamed.NoNavigationWebViewClient;
import unnamed.TrailerChromeClient;
import unnamed.IptvApi;
import unnamed.Strings;
import unnamed.AppUtil;

public final class TrailerActivity extends Activity {
    public static final int DEFAULT_CODE;

    public WebView webView;
    public TextView messageView;
    /**
     * Holds only IDs that differ from currentVideo and for which buildYoutubePlayerHtml returned
     * non-null, at most 5, in intent order. playNextInQueue consumes it from the front.
     */
    public final ArrayList videoQueue = new ArrayList();
    public String currentVideo = "";
    public boolean videoStarted;
    public boolean playerReady;
    public boolean closed;
    /**
     * A single shared instance, so calling removeCallbacks before each postDelayed replaces the
     * pending 15 s timeout instead of stacking a second one.
     */
    public final TrailerTimeoutTask loadTimeout = new TrailerTimeoutTask(this, 0);

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra gives null. If the HTML built from it is null, the activity finishes
        // before any view is created.
        currentVideo = getIntent().getStringExtra("video");
        ArrayList<String> videos = getIntent().getStringArrayListExtra("videos");
        if (videos != null) {
            // Fila de até 5 vídeos alternativos, tentados se o atual não tocar.
            for (String id : videos) {
                if (IptvApi.buildYoutubePlayerHtml(id) != null
                        && !id.equals(currentVideo) && videoQueue.size() < 5) {
                    videoQueue.add(id);
                }
            }
        }
        String html = IptvApi.buildYoutubePlayerHtml(currentVideo);
        if (html == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        try {
            // WebView construction can throw a RuntimeException when the system WebView is
            // unavailable. The message path then builds its own layout, because messageView is
            // still null.
            webView = new WebView(this);
        } catch (RuntimeException e) {
            showUnavailableMessage();
            return;
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setDomStorageEnabled(true);
        // Tira a marca de WebView do user agent.
        try {
            String agent = settings.getUserAgentString();
            if (agent != null) {
                agent = agent.replace("; wv)", ")");
                // For example, "...; wv) ... Version/4.0 Chrome/..." loses "; wv" and "Version/4.0
                // " but keeps the Chrome token. A null agent is passed through unchanged, and any
                // exception leaves the default agent in place.
                agent = agent.replaceAll("Version/\\d+(\\.\\d+)* ", "");
            }
            settings.setUserAgentString(agent);
        } catch (RuntimeException e) {
        }
        webView.setBackgroundColor(Color.BLACK);
        webView.setFocusable(false);

        webView.setWebViewClient(new NoNavigationWebViewClient());
        webView.setWebChromeClient(new TrailerChromeClient(this));
        root.addView(webView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

        messageView = new TextView(this);
        messageView.setText("OK pausa  ·  ◀ ▶ 10 s  ·  Voltar fecha");
        messageView.setTextColor(0xE6FFFFFF);
        messageView.setTextSize(15);
        messageView.setBackgroundColor(0x99000000);
        // 12 dp in pixels: at density 2.0 this is 24 px, giving 48 px side padding and a 72 px
        // bottom margin.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding * 2, padding, padding * 2, padding);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = padding * 3;
        root.addView(messageView, hintParams);
        setContentView(root);
        // Task code 1 runs on the hint view after 3.5 s. The load timeout is armed only after the
        // page load has started.
        messageView.postDelayed(new TrailerTimeoutTask(this, 1), 3500);
        webView.loadDataWithBaseURL("https://app.example/", html, "text/html", "utf-8", null);
        webView.removeCallbacks(loadTimeout);
        webView.postDelayed(loadTimeout, 15000);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Back is consumed on both down and up, but close runs only on up, so one press closes
        // once.
        if (key == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) close();
            return true;
        }
        // O controle remoto vai direto para a API JS do player.
        String command;
        if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER
                || key == KeyEvent.KEYCODE_NUMPAD_ENTER || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || key == KeyEvent.KEYCODE_MEDIA_PLAY || key == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            command = "toggle()";
        } else if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_MEDIA_REWIND) {
            command = "seek(-10)";
        } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            command = "seek(10)";
        } else {
            command = "";
        }
        // Mapped keys are always consumed, but the script runs only on the first down event, so
        // holding a key does not repeat seeks. The loaded page must define toggle and seek.
        if (!command.isEmpty()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                    && webView != null) {
                webView.evaluateJavascript(command, null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void close() {
        // Makes close idempotent. Once closed is set, showUnavailableMessage and playNextInQueue
        // also return early.
        if (closed) return;
        closed = true;
        if (webView != null) webView.removeCallbacks(loadTimeout);
        finish();
    }

    // Mostra a mensagem de que o vídeo não pode ser visto e agenda a volta.
    public final void showUnavailableMessage() {
        if (closed) return;
        AppUtil.logInfo("youtube: o vídeo não tocou dentro do app — mensagem e volta (nada abre fora do app)");
        // messageView is null here when onCreate returned before building the hint, as after a
        // WebView failure, so a minimal centered layout is shown instead.
        if (messageView == null) {
            messageView = new TextView(this);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(18);
            messageView.setBackgroundColor(0xCC000000);
            int padding = Math.round(16 * getResources().getDisplayMetrics().density);
            messageView.setPadding(padding * 2, padding, padding * 2, padding);
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(Color.BLACK);
            root.addView(messageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
            setContentView(root);
        }
        // Stops any running animation on a reused hint view and restores full opacity, so the
        // message stays visible.
        messageView.animate().cancel();
        messageView.setAlpha(1f);
        messageView.setText(getIntent().getBooleanExtra("ao_vivo", false)
            ? "Esta transmissão não pode ser vista agora. Escolha outro canal do jogo."
            : "Este vídeo não pode ser visto agora.");
        messageView.setGravity(Gravity.CENTER);
        if (webView != null) {
            webView.removeCallbacks(loadTimeout);
            // Loading about:blank stops the embedded player, and removing the timeout keeps it
            // from firing after the failure is already shown.
            webView.loadUrl("about:blank");
        }
        messageView.postDelayed(new TrailerTimeoutTask(this, 2), 3500);
    }

    // Carrega no player já pronto o próximo vídeo válido da fila.
    public final boolean playNextInQueue() {
        // False means nothing was loaded. Loading needs playerReady set, a queued entry, a WebView
        // and an activity that is not closed.
        if (!playerReady || videoQueue.isEmpty() || webView == null || closed) return false;
        String candidate = (String) videoQueue.remove(0);
        String id = candidate == null ? "" : candidate.trim();
        // Only 11-character IDs made of letters, digits, _ and - are spliced into the script. For
        // example, " abcDEF12345 " is trimmed and accepted.
        String js = !id.matches("[A-Za-z0-9_-]{11}") ? null
            : Strings.concatThree("if(player&&player.loadVideoById){player.loadVideoById('", id, "');}");
        if (js == null) {  // ID malformado — pula para o próximo
            // Recursion skips malformed entries. With at most five queued, it is at most five
            // levels deep before the empty queue returns false.
            return playNextInQueue();
        }
        // Stores the untrimmed entry, and clears videoStarted so the new video's start is tracked
        // afresh.
        currentVideo = candidate;
        videoStarted = false;
        webView.evaluateJavascript(js, null);
        if (webView != null) {
            webView.removeCallbacks(loadTimeout);
            webView.postDelayed(loadTimeout, 15000);
        }
        return true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // A configuration change such as rotation recreates the activity, so closing is skipped
        // then; any other stop ends the trailer.
        if (!isChangingConfigurations()) close();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        messageView = null;
        super.onDestroy();
    }
}
