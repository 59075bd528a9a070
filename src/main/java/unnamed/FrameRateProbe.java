/*
 * Runs as a Choreographer frame callback that re-posts itself and invalidates the view each frame
 * so frames keep coming, and records each frame time in milliseconds. When done it saves a trimmed
 * average to the "player_ajustes" preferences, appended to up to two earlier values kept for the
 * same app version. It then classifies the samples with MediaUtils2.classifyFluency and logs the
 * result. It also clears the activity's probe reference and sets probeDone. Once finished
 * is set, later callbacks do nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.Choreographer;

import app.nortavo.filmes.InicioActivity;

import java.util.Arrays;

/** Mede o tempo por quadro do aparelho: ignora o aquecimento, junta de 20 a 90 amostras (até cerca
 *  de três segundos) e guarda a média sem os 10% mais lentos. */
public final class FrameRateProbe implements Choreographer.FrameCallback {
    public int frameCount, warmupCount;
    public long lastFrameNanos, firstFrameNanos; public boolean finished;
    public final int[] frameTimes = new int[90];
    public final AccessibleFrameLayout view; public final ApiCallbackAdapter listener;
    public FrameRateProbe(AccessibleFrameLayout v, ApiCallbackAdapter l) { view=v; listener=l; }
    @Override public void doFrame(long now) {
        if (finished) return;
        // The first seven callbacks are warm-up; a sample is taken only once warmupCount exceeds
        // 6, so the eighth callback gives the first interval.
        if (lastFrameNanos != 0 && warmupCount > 6) {
            if (firstFrameNanos == 0) firstFrameNanos = lastFrameNanos;
            // Rounded to whole ms; e.g. a 16.7 ms gap gives (16_700_000 + 500_000) / 1_000_000 =
            // 17.
            frameTimes[frameCount++] = (int) ((now - lastFrameNanos + 500_000L) / 1_000_000L);
        }
        warmupCount++;
        lastFrameNanos = now;
        // Runs until 90 samples are taken, or, once there are at least 20, until three seconds
        // have passed since the first; stopping at 90 also keeps frameCount inside frameTimes.
        if (frameCount < 90 && (frameCount < 20 || firstFrameNanos == 0
                || now - firstFrameNanos <= 3_000_000_000L)) {
            view.invalidate();
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        finished = true;
        int averageMs;
        if (frameCount <= 0) {
            averageMs = 0;
        } else {
            int[] sorted = Arrays.copyOf(frameTimes, frameCount);
            Arrays.sort(sorted);
            // E.g. 25 samples: 25 / 10 = 2 slowest dropped, and the mean is taken over 23.
            int kept = frameCount - frameCount / 10; // descarta os 10% mais lentos
            long sum = 0L;
            for (int i = 0; i < kept; i++) sum += sorted[i];
            averageMs = (int) Math.round((double) sum / kept);
        }
        InicioActivity activity = ((HomeActivityTask) listener.target).activity;
        activity.frameProbe = null;
        activity.probeDone = true;
        int version = UpdateManager.installedVersionCode(activity);
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("player_ajustes", 4);
        // Só reaproveita as medições anteriores se forem da mesma versão.
        int[] previous = MediaUtils2.parseIntList(prefs.getInt("fluidez_versao", 0) == version
                ? PlaylistUtils2.storedFluency(activity) : "");
        StringBuilder history = new StringBuilder();
        // Keeps at most the last two earlier values; with "18,17,20" stored, the new string is
        // "17,20," plus the new value.
        for (int j = Math.max(0, previous.length - 2); j < previous.length; j++) {
            history.append(previous[j]);
            history.append(',');
        }
        // Clamped to 1 to 1000, so a run with no samples is saved as 1, though the log shows the
        // raw value.
        String samples = history.append(Math.max(1, Math.min(1000, averageMs))).toString();
        prefs.edit().putString("fluidez_ms", samples).putInt("fluidez_versao", version).commit();
        int mode = MediaUtils2.compareToThreshold(MediaUtils2.parseIntList(samples), PlaylistUtils2.fluencyLimitMs(activity));
        PlaylistUtils2.cachedFluency = null;
        Strings.logAppended(new StringBuilder("fluidez medida: ").append(averageMs).append(" ms por quadro (limite ")
                        .append(PlaylistUtils2.fluencyLimitMs(activity)).append("; guardadas ").append(samples)
                        .append(") \u2192 "),
                mode == 2 ? "placa lenta: modo leve ligado (por completo ao abrir o app de novo)"
                        : mode == 1 ? "boa: modo normal" : "medir de novo na pr\u00f3xima abertura");
    }
}
