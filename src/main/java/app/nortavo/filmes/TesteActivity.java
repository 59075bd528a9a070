/*
 * Plays a given address with the platform MediaPlayer on a full-screen SurfaceView and reports one
 * summary line to logcat and to an on-screen label. The player is created in surfaceCreated,
 * prepared asynchronously, and given listener objects that receive this activity; reportResult
 * reads the timing, stall and error fields and prints them. reportResult reports only once, then
 * posts a TimedAction to run after 2 s. onDestroy cancels any pending posts and releases the
 * player.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlayerErrorListener;
import unnamed.PlayerInfoListener;
import unnamed.PreparedListener;
import unnamed.SeekCompleteListener;
import unnamed.Strings;
import unnamed.TimedAction;

/**
 * Toca um endereço com o MediaPlayer do sistema e registra no log e na tela o resultado do teste.
 */
public class TesteActivity extends Activity implements SurfaceHolder.Callback {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public String url;
    public String title;
    public MediaPlayer player;
    public TextView label;

    public long startTime;
    /**
     * -1 means "not measured" and is printed as "-1ms" in the result line.
     */
    public long readyMs = -1;
    public long firstFrameMs = -1;
    public long positionMs = -1;
    public long advancedMs = -1;
    public int errorCode;
    public int errorExtra;
    public int stutters;               // travadas
    /**
     * While this is negative, the "(de Ns)" part of the result is left out.
     */
    public int limitMs = -1;
    /**
     * Set by the first reportResult call, so later calls return at once.
     */
    public boolean reported;

    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        url = getIntent().getStringExtra("url");
        // String.valueOf turns a missing title into the text "null".
        title = String.valueOf(getIntent().getStringExtra("titulo"));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(this);
        // -1 is MATCH_PARENT and -2, below, is WRAP_CONTENT; 0x99000000 is semi-transparent black.
        root.addView(surface, new FrameLayout.LayoutParams(-1, -1));
        label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        label.setBackgroundColor(0x99000000);
        label.setPadding(24, 12, 24, 12);
        root.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        setContentView(root);

        surface.getHolder().addCallback(this);
        label.setText("Teste do player: " + title);

        // Reports at once, but an empty, non-null address still passes the null check in
        // surfaceCreated, and any later report is then dropped.
        if (url == null || url.isEmpty()) {
            reportResult("sem endereço");
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending TimedAction so it never runs after destruction.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Escreve o resultado no logcat e na tela, uma única vez, e fecha a tela depois de 2 s.
     */
    public final void reportResult(String motivo) {
        if (reported) return;
        reported = true;
        StringBuilder faixas = new StringBuilder();
        int largura = 0;
        int altura = 0;
        int posicao = -1;
        int duracao = -1;
        if (player != null) {
            // MediaPlayer getters throw IllegalStateException in some states, so any failure
            // leaves the defaults in place: 0x0 size and -1 for position and duration.
            try {
                posicao = player.getCurrentPosition();
                duracao = player.getDuration();
                largura = player.getVideoWidth();
                altura = player.getVideoHeight();
                MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
                for (MediaPlayer.TrackInfo t : tracks) {
                    faixas.append(t.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO ? "áudio"
                            : t.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO ? "vídeo"
                            : t.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT ? "legenda" : "outro");
                    faixas.append(':').append(t.getLanguage()).append(' ');
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Times are in ms and divided into whole seconds, so 95,400 shows as 95s and -1 shows as
        // 0s. The error part appears only when errorCode is non-zero.
        String linha = "RESULTADO " + title
                + " · motivo=" + motivo
                + " · pronto=" + readyMs + "ms"
                + " · 1ªimagem=" + firstFrameMs + "ms"
                + " · posição=" + (posicao / 1000) + "s de " + (duracao / 1000) + "s"
                + " · avançou1min="
                + (advancedMs >= 0 ? Strings.appendLongAndString(new StringBuilder(), advancedMs, "ms") : "não")
                + (limitMs >= 0 ? " (de " + (limitMs / 1000) + "s)" : "")
                + " · travadas=" + stutters
                + " · " + largura + "x" + altura
                + " · faixas=" + faixas.toString().trim()
                + (errorCode != 0 ? " · erro=" + errorCode + "/" + errorExtra : "");
        Log.i("NortaVoFilmes", linha);
        final String mostrar = linha.replace("RESULTADO ", "");
        label.setText(mostrar);
        // The TimedAction runs 2000 ms later, unless onDestroy removes it first.
        handler.postDelayed(new TimedAction(this, 0), 2000);
    }

    @Override public final void surfaceCreated(SurfaceHolder holder) {
        if (url == null) return;
        // If the surface is recreated, the existing player is reattached instead of a new one
        // being created.
        if (player != null) {
            player.setDisplay(holder);
            return;
        }

        // Elapsed-time baseline, unaffected by wall-clock changes.
        startTime = SystemClock.elapsedRealtime();

        MediaPlayer mp = new MediaPlayer();
        player = mp;

        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "okhttp/4.12.0");
            // The request headers are passed along with the data source.
            mp.setDataSource(this, Uri.parse(url), headers);
            mp.setDisplay(holder);
            mp.setOnPreparedListener(new PreparedListener(this, 1));
            mp.setOnInfoListener(new PlayerInfoListener(this, 1));
            mp.setOnSeekCompleteListener(new SeekCompleteListener(this, 1));
            mp.setOnErrorListener(new PlayerErrorListener(this, 1));
            // Preparation runs asynchronously, so the UI thread is not blocked; the result arrives
            // through the listeners set above.
            mp.prepareAsync();
        } catch (Exception e) {
            Log.i("NortaVoFilmes", "falha ao abrir: " + e.getClass().getSimpleName());
            // Only the exception's class name is logged.
            reportResult("falha ao abrir");
        }
    }

    @Override public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override public final void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Only the display is detached here; the player keeps running until onDestroy releases
            // it.
            player.setDisplay(null);
        }
    }
}
