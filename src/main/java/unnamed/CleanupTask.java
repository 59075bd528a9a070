/*
 * Runs one background chore chosen by kind. Kind 0 throttles through a SharedPreferences timestamp
 * and then starts a minimum-priority thread running kind 1. Kind 1 asks the system to stop
 * background processes of launcher apps and logs free memory before and after. Kind 2 measures
 * connection speed, logs the result and sends a positive value to analytics. Any other kind, only
 * shortly after boot, schedules a catalog download.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import app.nortavo.filmes.PrepararJob;
import app.nortavo.filmes.VitrineProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanupTask implements Runnable {

  public final int kind;
  public final Context context;

  public CleanupTask(Context context, int kind) {
    this.kind = kind;
    this.context = context;
  }

  @Override
  public final void run() {
    Context context = this.context;
    switch (kind) {
      case 0:
        {
          // At most once every 10 minutes.
          long now = System.currentTimeMillis();
          SharedPreferences prefs = context.getSharedPreferences("limpeza_leve", 0);
          long last = prefs.getLong("ultima", 0L);
          // Example: last 1,000,000 with now 1,500,000 skips the run, while now 1,700,000 runs it.
          // A stored 0, meaning never run, or a time after now, as after a clock change, always
          // lets the run proceed.
          if (now >= last && last > 0L && now - last < 600_000L) {
            return;
          }
          // The timestamp is saved before the thread starts, so a run that later fails still
          // counts toward the throttle.
          prefs.edit().putLong("ultima", now).apply();
          Thread t = new Thread(new CleanupTask(context, 1), "limpeza-leve");
          t.setPriority(1);
          t.start();
          break;
        }
      case 1:
        try {
          ActivityManager am =
              (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          PackageManager pm = context.getPackageManager();
          // A null ActivityManager ends the task quietly, with nothing logged.
          if (am == null) {
            break;
          }
          ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
          am.getMemoryInfo(memory);
          long freeBefore = memory.availMem;
          Set<String> keep = AppUtil.findSystemUiPackages(context, pm);
          Set<String> launchers = new HashSet<>();
          String[] categories = {
            Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER
          };
          // Candidates are every package answering ACTION_MAIN in either launcher category, plus
          // one fixed package. The set removes duplicates.
          for (String category : categories) {
            Intent probe =
                new Intent(Intent.ACTION_MAIN).addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(probe, 0)) {
              if (info.activityInfo != null) {
                launchers.add(info.activityInfo.packageName);
              }
            }
          }
          launchers.add("com.google.android.googlequicksearchbox");
          int killed = 0;
          // A candidate is skipped if it is not installed, disabled, empty, starting with one of
          // the first two blockedPrefixes, in the keep set, or a system app other than
          // excludedApps[0].
          for (String pkg : launchers) {
            ApplicationInfo info;
            try {
              info = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
              continue;
            }
            if (!info.enabled) {
              continue;
            }
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (pkg == null || pkg.isEmpty()) {
              continue;
            }
            String[] blockedPrefixes = MediaUtils2.blockedPrefixes;
            boolean spared = false;
            // Only indexes 0 and 1 of blockedPrefixes are checked, so the array needs at least two
            // entries.
            for (int i = 0; i < 2; i++) {
              if (pkg.startsWith(blockedPrefixes[i])) {
                spared = true;
                break;
              }
            }
            if (spared) {
              continue;
            }
            if (keep.contains(pkg)) {
              continue;
            }
            if (system && !MediaUtils2.excludedApps[0].equals(pkg)) {
              continue;
            }
            am.killBackgroundProcesses(pkg);
            // Counts requests sent, not processes confirmed stopped.
            killed++;
          }
          // The pause gives the system time to reclaim memory before the second reading. Both
          // readings are logged in MiB, that is bytes divided by 1,048,576.
          Thread.sleep(1500L);
          am.getMemoryInfo(memory);
          AppUtil.logInfo(
              "limpeza leve (F93): "
                  + killed
                  + " app(s) parados conferidos · memória livre "
                  + (freeBefore / 1_048_576L)
                  + " → "
                  + (memory.availMem / 1_048_576L)
                  + " MB");
        } catch (Exception e) {
          // Any exception, including an interrupt during the sleep, is logged and swallowed.
          Strings.logException(e, new StringBuilder("limpeza leve (F93): não deu ("), ")");
        }
        break;
      case 2:
        {
          AtomicBoolean flag = SpeedProbe.running;
          try {
            long measured = SpeedProbe.measureKbps();
            AppUtil.logInfo(
                new StringBuilder("diagnóstico: internet da TV medida pelo nosso servidor (canal engasgando): ")
                    .append(measured > 0L ? measured + " kbit/s" : "não deu para medir")
                    .toString());
            // Only a positive measurement reaches analytics; 0 or less is logged as not
            // measurable.
            if (measured > 0L) {
              Object sink = Analytics.lock;
              long now = System.currentTimeMillis();
              Analytics.register(context, new DurationLimiter(measured, now));
            }
          } finally {
            // The flag is cleared even when measureKbps throws, so a later probe is not blocked.
            flag.set(false);
          }
          break;
        }
      default:
        String[] columns = VitrineProvider.COLUMNS;
        int jobId = PrepararJob.JOB_ID;
        Context app = context.getApplicationContext();
        // Only right after boot (first 5 minutes of uptime).
        if (SystemClock.elapsedRealtime() > 300_000L) {
          break;
        }
        if (!DeviceManager.isBlocked(app)) {
          int listFileExists =
              new File(app.getFilesDir(), "listas.bin").exists() ? 1 : 0;
          boolean lightMode = PlaylistUtils2.isLightMode(app);
          // Needs an unblocked device, an existing listas.bin in the files directory, and light
          // mode off.
          if (listFileExists > 0 && !lightMode) {
            CatalogManager manager = CatalogManager.getInstance(app);
            String reason = "vitrine da tela inicial ao ligar";
            ProcessCleanupTask task = new ProcessCleanupTask(2);
            // The log line is written only when scheduleDownload accepts the request.
            if (manager.scheduleDownload(reason, task)) {
              AppUtil.logInfo("ligou a TV: preparando (vitrine da tela inicial ao ligar)");
            }
          }
        }
        break;
    }
  }
}
