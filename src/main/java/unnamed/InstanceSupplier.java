/*
 * Guava Supplier whose id, fixed at construction, picks what get() produces. Ids 0 and 1 return
 * the results of static calls on DataSourceBitmapLoader and DefaultPlaybackSessionManager, 2
 * returns a new DefaultLoadControl, 3 returns the result of Striped.b(), and any other id returns
 * a new ReentrantReadWriteLock.
 */
package unnamed;

import androidx.media3.datasource.DataSourceBitmapLoader;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.analytics.DefaultPlaybackSessionManager;

import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Striped;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class InstanceSupplier implements Supplier {

    public final int id;

    public InstanceSupplier(int n) {
        this.id = n;
    }

    @Override
    public final Object get() {
        switch (this.id) {
            // Although the default case is listed first, it still catches only ids outside 0 to 3.
            default: {
                return new ReentrantReadWriteLock();
            }
            case 0: {
                return DataSourceBitmapLoader.b();
            }
            case 1: {
                return DefaultPlaybackSessionManager.a();
            }
            case 2: {
                return new DefaultLoadControl();
            }
            case 3: {
                return Striped.b();
            }
        }
    }
}
