/*
 * On boot, the nested Ligou receiver keeps the daily idle-time AtualizarJob scheduled, checks that
 * the device is not blocked, that listas.bin exists in the app files and that light mode is off,
 * then schedules PrepararJob to run at once. The job
 * rechecks the block and asks the catalog holder to schedule a download tagged for this boot path,
 * passing a DispatchTask2 with the job and its start time. It returns true so the job stays open
 * for that task.
 */
package app.nortavo.filmes;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.util.Locale;

import unnamed.AppUtil;
import unnamed.CatalogManager;
import unnamed.DeviceManager;
import unnamed.DispatchTask2;
import unnamed.NotificationUtil;
import unnamed.PlaylistUtils2;
import unnamed.Strings;

public final class PrepararJob extends JobService {
    public static final int JOB_ID;

    static {
        JOB_ID = 4302;
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters job) {
        if (DeviceManager.isBlocked(this)) {
            // Checked again because the device state may change between scheduling and running;
            // false ends the job with nothing pending.
            return false;
        }
        long inicio = System.currentTimeMillis();
        CatalogManager.getInstance(getApplicationContext()).scheduleDownload("tarefa do aviso de ligar", new DispatchTask2(this, inicio, job));
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters job) {
        // Returning false means a stopped job is not retried.
        return false;
    }

    public static final class Ligou extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                Context app = context.getApplicationContext();
                Locale locale = Locale.ROOT;
                AppUtil.logInfo("ligou a TV: aviso recebido " + (SystemClock.elapsedRealtime() / 1000) + " s depois de ligar");
                // Every boot keeps the idle-time update (AtualizarJob) scheduled once a day, with
                // the TV idle and the storage not low; it handles a blocked device itself.
                try {
                    JobScheduler agenda = (JobScheduler) app.getSystemService("jobscheduler");
                    if (agenda != null) {
                        JobInfo.Builder parada = new JobInfo.Builder(AtualizarJob.JOB_ID, new ComponentName(app, AtualizarJob.class))
                                .setRequiresDeviceIdle(true).setPeriodic(86400000L);
                        NotificationUtil.requireStorageNotLow(parada);
                        agenda.schedule(parada.build());
                    }
                } catch (RuntimeException error) {
                    Strings.logException(error, new StringBuilder("ligou a TV: não agendei a atualização ("), ")");
                }
                if (DeviceManager.isBlocked(app)) {
                    AppUtil.logInfo("ligou a TV: aparelho sem acesso (vencido/bloqueado): nada a preparar");
                    return;
                }
                // No saved lists, or light mode on, means there is nothing to prepare, so no job
                // is scheduled.
                boolean temListas = new File(app.getFilesDir(), "listas.bin").exists();
                boolean parada = PlaylistUtils2.isLightMode(app);
                if (!temListas || parada) {
                    AppUtil.logInfo("ligou a TV: nada a preparar");
                    return;
                }
                try {
                    JobScheduler parar = (JobScheduler) app.getSystemService("jobscheduler");
                    if (parar != null) {
                        ComponentName agendar = new ComponentName(app, PrepararJob.class);
                        // An override deadline of 0 lets the job run as soon as possible with no
                        // other constraints; the fixed id 4302 means a second boot broadcast
                        // replaces the pending job rather than adding one.
                        JobInfo tarefa = new JobInfo.Builder(4302, agendar).setOverrideDeadline(0L).build();
                        int agendou = parar.schedule(tarefa);
                        AppUtil.logInfo(agendou == 1 ? "ligou a TV: preparando os canais e o catálogo" : "ligou a TV: o Android não aceitou preparar");
                    }
                } catch (RuntimeException error) {
                    Strings.logException(error, new StringBuilder("ligou a TV: não agendei ("), ")");
                }
            }
        }
    }
}
