/*
 * Implements many unrelated callback interfaces with one class: each method casts the stored
 * target to the one type it needs and forwards the call, and where one interface serves two target
 * kinds, type picks the route. Every cast is unchecked, so the target given to the constructor
 * must match the interface the instance is later called through, or the call throws
 * ClassCastException. Besides forwarding, the class holds a JSON POST helper and a parser for one
 * page of results. The POST helper builds the request, sends it, reads a size-capped body and
 * returns the status, the bytes and selected headers.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;

import androidx.media3.common.util.Consumer;
import androidx.media3.extractor.text.CuesWithTiming;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// Adaptador de callbacks: `type` escolhe o caso executado e `target` e o objeto alvo.
public final class ApiCallbackAdapter implements BitmapCallback, TransferListener2, Availability, ReaderParser, UrlSigner2, Consumer {
    /**
     * Selects the branch in onBitmapLoaded; any value other than the case label takes the default
     * branch.
     */
    public final int type;
    /**
     * Held untyped; each method casts it to the single type that method expects, so one instance
     * is only usable through the interfaces matching what was passed in.
     */
    public final Object target;

    public ApiCallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public String resolve(String input) {
        // Target must be a String array of at least one element; the input is left in slot 0 for
        // the caller to read, and the return value is always an empty string.
        String[] h = (String[]) target;
        h[0] = input;
        return "";
    }

    @Override
    public void accept(Object obj) {
        // Adds the cue to the target ImmutableList.Builder.
        switch (type) {
            // library-internal branch removed: see README
            default:
                ((ImmutableList.Builder<CuesWithTiming>) target).add((CuesWithTiming) obj);
                break;
        }
    }

    @Override public boolean isSourceHd() { return ((LiveTvView) target).currentSourceIsHd; }

    /**
     * Sends postData as UTF-8 JSON to the endpoint path on a fixed base host and returns status,
     * body bytes and a subset of response headers; the connection is always disconnected in the
     * finally block, even when a step throws.
     */
    public ProgressStore postJson(String endpoint, String postData, HashMap<String, String> headers) throws IOException {
        // Simula servidor fora do ar para teste, conforme as preferencias "teste_fora_*".
        DeviceManager deviceManager = (DeviceManager) target;
        SharedPreferences prefs = deviceManager.prefs;
        // The simulated outage applies only while elapsedRealtime lies in [teste_fora_desde,
        // teste_fora_desde + teste_fora_ms); e.g. desde 1000 and ms 5000 fail calls from 1000
        // through 5999, and a zero in either preference disables it.
        long teste_fora_desde = prefs.getLong("teste_fora_desde", 0);
        long teste_fora_ms = prefs.getLong("teste_fora_ms", 0);
        long agora = SystemClock.elapsedRealtime();
        long teste_fora_boot = prefs.getLong("teste_fora_boot", -1);
        long boot_atual = DeviceManager.bootCount(deviceManager.context);
        // Tied to a boot count because elapsedRealtime restarts at zero after a reboot, which
        // would make the stored start meaningless; a stored boot of -1 (unset) or an unknown
        // current count counts as a match.
        boolean teste_no_boot_certo = teste_fora_boot < 0 || boot_atual < 0 || teste_fora_boot == boot_atual;
        if (teste_no_boot_certo
                && teste_fora_desde > 0 && teste_fora_ms > 0
                && agora >= teste_fora_desde && agora - teste_fora_desde < teste_fora_ms) {
            throw new IOException("teste: servidor fora");
        }

        // A stored "api_endereco" points the calls at another server; empty keeps the built-in one.
        String base = prefs.getString("api_endereco", "");
        if (base.isEmpty()) base = "https://api.streamapp.example";
        // Endpoint is appended as is, so it must begin with a slash.
        URL url = new URL(base.concat(endpoint));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            // Connect timeout is 10 s; the read timeout is 40 s for the novidade endpoint and 15 s
            // for every other one.
            connection.setReadTimeout("/v1/app/novidade".equals(endpoint) ? 40000 : 15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx comes back as the status and its body is read
            // from the normal input stream, since only 400 and above use the error stream.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "StreamApp/" + deviceManager.deviceFingerprint + " (Android " + Build.VERSION.SDK_INT + ")");
            // Caller headers are set after the defaults, and setRequestProperty replaces an
            // existing value, so a caller can override Content-Type, Accept or User-Agent.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            byte[] payload = postData.getBytes(StandardCharsets.UTF_8);
            // Must be called before getOutputStream; it streams exactly payload.length bytes
            // instead of buffering the whole body.
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload);
            }

            int status = connection.getResponseCode();
            // Runs after the response code is known and for every status except 200, including 3xx
            // and errors.
            if (status != 200) {
                deviceManager.syncClockFromDate(connection);
            }
            // getErrorStream may return null, for example when the error response has no body;
            // that case is handled below as an empty byte array.
            InputStream responseStream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Limite de leitura da resposta por endpoint.
            byte[] responseBytes;
            // The cap passed to readCapped depends on the endpoint; any endpoint not listed falls
            // back to 16_384.
            if (responseStream == null) {
                responseBytes = new byte[0];
            } else if ("/v1/app/tmdb".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 2_101_248);
            } else if ("/v1/app/epg".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 4_194_304);
            } else if ("/v1/app/tabelas".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 524_288);
            } else if ("/v1/app/catalogo".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 1_048_576);
            } else if ("/v1/app/listas".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 8_388_608);
            } else if ("/v1/app/jogos".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 2_097_152);
            } else if ("/v1/app/guia".equals(endpoint)) {
                responseBytes = DeviceManager.readCapped(responseStream, 524_288);
            } else {
                responseBytes = DeviceManager.readCapped(responseStream, 16_384);
            }
            HashMap<String, String> responseHeaders = new HashMap<>();
            // Cabecalhos da resposta repassados ao chamador.
            for (String name : new String[]{"X-NortaVo-Assinatura", "X-NortaVo-Chave", "Retry-After", "ETag", "X-NortaVo-Cache"}) {
                String value = connection.getHeaderField(name);
                if (value != null) {
                    responseHeaders.put(name, value);
                }
            }
            return new ProgressStore(status, responseBytes, responseHeaders);
        } finally {
            connection.disconnect();
        }
    }

    // library-internal branch removed: see README (ReorderingBufferQueue.OutputConsumer, TrackInfo.Factory, AdaptiveTrackSelectionFactory, ProgressiveMediaExtractor.Factory)

    // Le uma pagina de resultados (ate 100 itens) e o total de paginas.
    @Override public Object parse(Reader reader) throws IOException {
        // A top-level value that is not an object is skipped so the reader is left consumed, and
        // an empty Bucket is returned.
        Bucket r = new Bucket();
        JsonReader jr = new JsonReader(reader);
        if (!jr.isBeginObject()) { jr.skipValue(); return r; }
        // results is parsed into r.items with a limit of 100 and target as the Boolean flag;
        // total_pages is read only when primitive, a null string gives 0 and a negative value is
        // clamped, e.g. "-3" gives 0; every other key is skipped so unknown fields do not break
        // parsing.
        for (jr.beginObject(); jr.hasNext(); ) {
            String key = jr.nextName();
            if (key.equals("results")) {
                MediaParser2.parseMediaList(jr, (Boolean) target, r.items, 100);
            } else if (key.equals("total_pages") && jr.isPrimitiveValue()) {
                String tp = jr.nextValueString();
                r.count = tp != null ? Math.max(0, MediaUtils2.parseIntSafe(tp)) : 0;
            } else jr.skipValue();
        }
        jr.endObject();
        return r;
    }
    /**
     * Reports available until the detail page has been destroyed.
     */
    @Override public boolean isAvailable() { return !((DetailPageView) this.target).destroyed; }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Both branches drop the bitmap once their view or loader has been released, so late loads
        // never reach a torn-down view.
        switch (type) {
            case 2:
                    PosterImageView poster = (PosterImageView) target;
                    if (!poster.loader.pending) poster.applyBitmap(bitmap, true);
                break;
            default:
                    final TitleInfoView view = (TitleInfoView) target;
                    if (view.pending) return;
                    view.backdropView.setImageBitmap(bitmap);
                    // Alpha is reset to 0 first so every new backdrop fades in from invisible to
                    // 0.55 over 260 ms, even when an earlier one was showing.
                    view.backdropView.setAlpha(0f);
                    view.backdropView.animate()
                        .alpha(0.55f)
                        .setDuration(260)
                        .start();
                break;
        }
    }
    // library-internal branch removed: see README (ListenerSet.Event, CacheWriter.ProgressListener, RequirementsWatcher.Listener, SeekTimestampConverter, IterationFinishedEvent)
}
