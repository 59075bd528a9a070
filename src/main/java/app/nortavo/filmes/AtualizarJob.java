/*
 * A job run while the TV is idle: it asks for an update check, then, unless the device is blocked,
 * starts a catalog refresh on the catalog's executor and returns true to keep the job open. The
 * same WorkTask (kind 2) and AtomicBoolean go both to a main-thread post fifteen minutes out and
 * to the UpdateTimeoutTask handed to the refresh, so both paths share one end flag.
 */
package app.nortavo.filmes;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppUtil;
import unnamed.CatalogManager;
import unnamed.DeviceManager;
import unnamed.UiUpdateTask;
import unnamed.UpdateManager;
import unnamed.UpdateTimeoutTask;
import unnamed.WorkTask;

public final class AtualizarJob extends JobService {
    public static final int JOB_ID;
    public final Handler handler = new Handler(Looper.getMainLooper());

    static {
        JOB_ID = 4301;
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters job) {
        final long inicio = System.currentTimeMillis();
        final AtomicBoolean fim = new AtomicBoolean();
        AppUtil.logInfo("atualização com a TV parada: começou");
        UpdateManager.checkForUpdate(getApplicationContext(), false, null);
        if (DeviceManager.isBlocked(this)) {
            AppUtil.logInfo("atualização com a TV parada: aparelho sem acesso (vencido/bloqueado): listas não atualizadas");
            // Returning false tells JobScheduler the work is already over, so no jobFinished call
            // is expected.
            return false;
        }
        final WorkTask juntos = new WorkTask(this, 2, fim, job);
        this.handler.postDelayed(juntos, 900000L);
        CatalogManager catalogo = CatalogManager.getInstance(getApplicationContext());
        UpdateTimeoutTask tarefa = new UpdateTimeoutTask(this, juntos, fim, inicio, job);
        // only the first request since the flag was cleared counts as a new refresh
        boolean primeira = !catalogo.refreshRequested;
        catalogo.refreshRequested = true;
        catalogo.executor.execute(new UiUpdateTask(catalogo, 4, tarefa, primeira));
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters job) {
        AppUtil.logInfo("atualização com a TV parada: interrompida pelo Android (a TV saiu do repouso)");
        // Returning false means the interrupted job is not rescheduled.
        return false;
    }
}
