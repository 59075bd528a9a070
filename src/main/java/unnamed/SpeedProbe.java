/*
 * Measures the TV's download speed against the app's backend: running keeps a second probe from
 * starting while one is under way (CleanupTask clears it when done); measureKbps reads up to 1 MB
 * and returns kbit/s, or 0 when nothing could be measured.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpeedProbe {
    public static final AtomicBoolean running = new AtomicBoolean();

    public static long measureKbps() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://api.streamapp.example/v1/app/velocidade").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            long start = System.nanoTime();
            long total = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while (total < 1_048_576L && (n = in.read(buffer)) > 0) total += n;
            }
            long elapsedMs = Math.max(1L, (System.nanoTime() - start) / 1_000_000L);
            // bytes x 8 / ms gives kbit/s.
            return total <= 0 ? 0 : total * 8L / elapsedMs;
        } catch (Exception e) {
            Strings.logException(e, new StringBuilder("velocidade: não medi ("), ")");
            return 0;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
