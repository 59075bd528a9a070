/*
 * Guava Supplier whose get() passes the stored object to a static AbstractNetwork method chosen by
 * i: 0 calls d, and any other value calls e, on every call with nothing cached.
 */
package unnamed;

import com.google.common.base.Supplier;
import com.google.common.graph.AbstractNetwork;

public final class DelegatingSupplier implements Supplier {
    public final int i;
    public final Object object;

    public DelegatingSupplier(Object object, int i) {
        this.i = i;
        this.object = object;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        int i = this.i;
        Object obj = this.object;
        switch (i) {
            case 0:
                return AbstractNetwork.d(obj);
            default:
                return AbstractNetwork.e(obj);
        }
    }
}
