/*
 * Guava Supplier that keeps a size and, on every get, returns the result of one of four library
 * helpers called with that size.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecAdapter;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Striped;

public final class LazyValueSupplier implements Supplier {
    public final int mode;
    public final int size;

    public LazyValueSupplier(int size, int mode) {
        this.mode = mode;
        this.size = size;
    }

    @Override
    public final Object get() {
        // Modes 0 and 1 call the AsynchronousMediaCodecAdapter.Factory helpers, mode 2 calls
        // Striped.a, and any other mode falls to Striped.c.
        switch (this.mode) {
            case 0:
                return AsynchronousMediaCodecAdapter.Factory.b(this.size);
            case 1:
                return AsynchronousMediaCodecAdapter.Factory.a(this.size);
            case 2:
                return Striped.a(this.size);
            default:
                return Striped.c(this.size);
        }
    }
}
