/*
 * Runs a timed playback test of one stream URL with Media3. onCreate shows a black full-screen
 * SurfaceView, builds an ExoPlayer over an HTTP data source, starts playback and posts a task on
 * the handler after the requested seconds. releasePlayer logs the collected figures and finishes.
 * onStop also calls releasePlayer, and because player is cleared after release, any later call
 * does nothing.
 */
package app.nortavo.filmes;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.Collections;

import unnamed.AppUtil;
import unnamed.MediaPlayerListener;
import unnamed.UiTask;
import unnamed.NoImageRenderersFactory;
import unnamed.VideoExtractorsFactory;

public class TesteMedia3Activity extends Activity {
    public static final int DEFAULT_CODE;

    public final Handler handler = new Handler();
    public ExoPlayer player;
    public long startTimeMs;
    /**
     * Starts at -1, so a logged -1 means no ready time was stored before release.
     */
    public long readyDelayMs = -1;
    public int bufferPauses = 0;
    public String videoInfo = "?";

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtil.installFallbackTrust(getApplicationContext());

        String url = getIntent().getStringExtra("url");
        // The "segundos" extra is clamped to 10..600 and defaults to 25: a missing extra gives 25,
        // 5 gives 10 and 900 gives 600. The delay below multiplies it by 1000, so 25 becomes 25000
        // ms.
        int segundos = Math.max(10, Math.min(600, getIntent().getIntExtra("segundos", 25)));

        FrameLayout palco = new FrameLayout(this);
        palco.setBackgroundColor(Color.BLACK);
        android.view.SurfaceView tela = new android.view.SurfaceView(this);
        palco.addView(tela, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The layout is set before the URL check, so even an immediate finish passes through a
        // black screen.
        setContentView(palco);

        if (url == null || url.isEmpty()) {
            AppUtil.logInfo("media3: sem endereço");
            finish();
            return;
        }
        DefaultHttpDataSource.Factory fontes = new DefaultHttpDataSource.Factory()
            .setUserAgent("okhttp/4.12.0")
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(Collections.<String, String>emptyMap());
        // The custom renderers and extractors factories limit what can be decoded. The HTTP source
        // follows redirects between http and https and adds no extra request headers.
        player = new ExoPlayer.Builder(this, new NoImageRenderersFactory(this))
            .setMediaSourceFactory(new DefaultMediaSourceFactory(fontes, new VideoExtractorsFactory()))
            .build();
        player.setVideoSurfaceView(tela);
        player.addListener(new MediaPlayerListener(this));
        // Monotonic clock read just before the item is set, so prepare and buffering time fall
        // after this start mark.
        startTimeMs = android.os.SystemClock.elapsedRealtime();
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player.prepare();
        player.setPlayWhenReady(true);
        // Encerra o teste depois do tempo pedido.
        handler.postDelayed(new UiTask(this, 26), segundos * 1000L);
    }

    public final void releasePlayer() {
        if (player == null) return;
        // The counters can be null when no video decoder was set up, which drops the frame figures
        // from the log line.
        DecoderCounters quadros = player.getVideoDecoderCounters();
        AppUtil.logInfo("media3: Android " + Build.VERSION.SDK_INT
            + " · pronto em " + readyDelayMs + " ms · vídeo " + videoInfo
            + (quadros == null ? "" : " · quadros mostrados " + quadros.renderedOutputBufferCount
                + ", perdidos " + quadros.droppedBufferCount)
            + " · pausas para carregar " + bufferPauses);
        player.release();
        player = null;
        finish();
    }

    @Override
    public final void onStop() {
        releasePlayer();
        super.onStop();
    }
}
