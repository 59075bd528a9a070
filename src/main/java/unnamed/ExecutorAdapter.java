/*
 * Lets several scheduling targets be used as one Executor, with kind choosing the cast and the
 * call. A target that does not match its kind throws ClassCastException on the first execute, not
 * at construction.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.BackgroundThreadStateHandler;
import androidx.media3.common.util.HandlerWrapper;

import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.common.util.concurrent.AbstractIdleService;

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
            // Kinds 0 and 1 pass the command to the static a of the matching Guava service class.
            case 0: AbstractExecutionThreadService.a((AbstractExecutionThreadService) target, command); break;
            case 1: AbstractIdleService.a((AbstractIdleService) target, command); break;
            case 2: ((BackgroundThreadStateHandler) target).runInBackground(command); break;
            // Queues the command on the handler's looper. The boolean from post is ignored, so a
            // refused post goes unnoticed.
            case 3: { Handler h = (Handler) target; h.post(command); break; }
            case 4: { HandlerWrapper hw = (HandlerWrapper) target; hw.post(command); break; }
            // Any kind other than 0–4 is sent to SimpleBasePlayer.m.
            default: SimpleBasePlayer.m((SimpleBasePlayer) target, command); break;
        }
    }
}
