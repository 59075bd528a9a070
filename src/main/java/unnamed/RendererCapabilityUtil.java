/*
 * Packs and unpacks integer capability flags with bitwise OR and fixed masks.
 */
package unnamed;

import androidx.media3.exoplayer.RendererCapabilities;

public abstract class RendererCapabilityUtil {
    public static void removeListener(RendererCapabilities rendererCapabilities) {
    }

    public static void setListener(RendererCapabilities rendererCapabilities, RendererCapabilities.Listener listener) {
    }

    /**
     * The combine overloads OR their arguments together; the three- and four-argument forms fill
     * the fifth slot with 128, so combine(4, 0, 0) returns 132.
     */
    public static int combine(int i) {
        return combine(i, 0, 0, 0);
    }

    public static int combine(int i, int i2, int i3) {
        return combine(i, i2, i3, 0, 128, 0);
    }

    public static int combine(int i, int i2, int i3, int i4) {
        return combine(i, i2, i3, 0, 128, i4);
    }

    public static int combine(int i, int i2, int i3, int i4, int i5) {
        return combine(i, i2, i3, i4, i5, 0);
    }

    public static int combine(int i, int i2, int i3, int i4, int i5, int i6) {
        return i | i2 | i3 | i4 | i5 | i6;
    }

    /**
     * Each mask helper keeps only the bits named in its method name, e.g. maskBits3To4(31) returns
     * 24.
     */
    public static int maskBits3To4(int i) {
        return i & 24;
    }

    public static int maskBits9To11(int i) {
        return i & 3584;
    }

    public static int maskBits7To8(int i) {
        return i & 384;
    }

    public static int maskBits0To2(int i) {
        return i & 7;
    }

    public static int maskBit6(int i) {
        return i & 64;
    }

    public static int maskBit5(int i) {
        return i & 32;
    }

    /**
     * Returns true when the low three bits equal 4, or equal 3 and z is true; e.g.
     * isSupported(132, false) is true because 132 & 7 is 4.
     */
    public static boolean isSupported(int i, boolean z) {
        int k = maskBits0To2(i);
        return k == 4 || (z && k == 3);
    }
}
