/*
 * A ThreadFactory that passes its stored name and each runnable to one of two Util helpers. Mode 0
 * uses Util.e and any other value uses Util.d. The mode is fixed at construction.
 */
package unnamed;

import androidx.media3.common.util.Util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final String name;

    public NamedThreadFactory(String name, int mode) {
        super();
        this.mode = mode;
        this.name = name;
    }


    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0: {
                Thread thread = Util.e(this.name, runnable);
                return thread;
            }
            default: {
                Thread thread = Util.d(this.name, runnable);
                return thread;
            }
        }
    }
}
