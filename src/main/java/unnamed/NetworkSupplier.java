/*
 * Defers a call on a Guava AbstractNetwork. get() passes the stored network and input to
 * AbstractNetwork.a when mode is 0 and to AbstractNetwork.b otherwise. The call runs on every
 * get() and its result is not cached.
 */
package unnamed;

import com.google.common.base.Supplier;
import com.google.common.graph.AbstractNetwork;

public final class NetworkSupplier implements Supplier {
    public final int mode;
    public final AbstractNetwork network;
    public final Object input;
    @Override // com.google.common.base.Supplier
    public final Object get() {
        switch (mode) {
            case 0:
                return AbstractNetwork.a(network, input);
            default:
                return AbstractNetwork.b(network, input);
        }
    }

    public NetworkSupplier(AbstractNetwork abstractNetwork, Object obj, int i) {
        this.mode = i;
        this.network = abstractNetwork;
        this.input = obj;
    }
}
