/*
 * Lets several scheduling targets be used as one Executor, with kind choosing the cast and the
 * call. A target that does not match its kind throws ClassCastException on the first execute, not
 * at construction.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.common.util.BackgroundThreadStateHandler;
import androidx.media3.common.util.HandlerWrapper;

import java.util.concurrent.Executor;

/**
 * Executor que repassa cada tarefa ao alvo capturado, conforme o tipo.
 */
public final class ExecutorAdapter implements Executor {
    public final Object target;
    public final int kind;
    public ExecutorAdapter(Object target, int kind) { this.target = target; this.kind = kind; }
    @Override public final void execute(Runnable command) {
        switch (kind) {
            // library-internal branch removed: see README
            case 2: ((BackgroundThreadStateHandler) target).runInBackground(command); break;
            // Queues the command on the handler's looper. The boolean from post is ignored, so a
            // refused post goes unnoticed.
            case 3: { Handler h = (Handler) target; h.post(command); break; }
            case 4: { HandlerWrapper hw = (HandlerWrapper) target; hw.post(command); break; }
            // library-internal branch removed: see README
        }
    }
}
