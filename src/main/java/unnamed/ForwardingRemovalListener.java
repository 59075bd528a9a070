/*
 * A Guava RemovalListener that hands each removal notification, with its stored executor and
 * wrapped listener, to RemovalListeners.b. Both references are kept as given, and neither is
 * checked here.
 */
package unnamed;

import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.Executor;

public final class ForwardingRemovalListener
        implements RemovalListener {
    public final Executor executor;
    public final RemovalListener listener;

    public ForwardingRemovalListener(RemovalListener removalListener, Executor executor) {
        this.executor = executor;
        this.listener = removalListener;
    }

    @Override
    public final void onRemoval(RemovalNotification removalNotification) {
        RemovalListeners.b(this.executor, this.listener, removalNotification);
    }
}
