/*
 * Builds PositionSupplier lambdas for a SimpleBasePlayer: either a constant position, or one
 * extrapolated from a base position using elapsed realtime.
 */
package unnamed;

import android.os.SystemClock;

import androidx.media3.common.SimpleBasePlayer;

/**
 * Fábricas de {@link SimpleBasePlayer.PositionSupplier}: o player lê o valor atual a cada consulta.
 */
public abstract class PositionSuppliers {
    // Referência a PositionSupplier.ZERO feita na carga da classe.
    static {
        SimpleBasePlayer.PositionSupplier zero = SimpleBasePlayer.PositionSupplier.ZERO;
    }

    public static SimpleBasePlayer.PositionSupplier fixedSupplier(long valueMs) {
        return () -> valueMs;
    }

    /** Posição que avança com o tempo real desde a criação, multiplicado pela velocidade. */
    public static SimpleBasePlayer.PositionSupplier extrapolatingSupplier(long basePositionMs, float speed) {
        // Realtime is captured once, when the supplier is created; e.g. base 10000 ms at speed 2.0
        // reads 12000 ms one second later. elapsedRealtime keeps counting in deep sleep and
        // ignores wall-clock changes.
        long baseRealtime = SystemClock.elapsedRealtime();
        return () -> basePositionMs + (long) ((SystemClock.elapsedRealtime() - baseRealtime) * speed);
    }

    public static long toPositionMs(long valueMs) {
        return valueMs;
    }
}
