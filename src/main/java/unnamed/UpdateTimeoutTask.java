/*
 * Ends the update job at most once. It cancels the pending WorkTask on the job's handler, then, if
 * the shared flag was still false, logs the elapsed whole seconds and calls jobFinished without
 * rescheduling.
 */
package unnamed;

import android.app.job.JobParameters;

import app.nortavo.filmes.AtualizarJob;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateTimeoutTask implements Runnable {
    public final AtualizarJob activity;
    public final WorkTask callback;
    public final AtomicBoolean finished;
    public final long startTime;
    public final JobParameters jobParams;

    public UpdateTimeoutTask(AtualizarJob activity, WorkTask callback, AtomicBoolean finished,
                             long startTime, JobParameters jobParams) {
        this.activity = activity;
        this.callback = callback;
        this.finished = finished;
        this.startTime = startTime;
        this.jobParams = jobParams;
    }

    @Override public void run() {
        AtualizarJob attached = activity;
        WorkTask callback = this.callback;
        attached.handler.removeCallbacks(callback);
        // compareAndSet lets only the first holder of this flag finish the job; a later run only
        // removes the callback.
        if (finished.compareAndSet(false, true)) {
            long elapsedMillis = System.currentTimeMillis() - startTime;
            // Example: 95500 ms elapsed logs 95 s, because integer division truncates.
            Strings.logAppendedLong(new StringBuilder("atualização com a TV parada: terminou em "), elapsedMillis / 1000L, " s");
            attached.jobFinished(jobParams, false);
        }
    }
}
