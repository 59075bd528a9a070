/*
 * Defers one call, where kind picks the receiver type cast from target and the payload type cast
 * from extra, and time is passed along. Kind 0 tells a MovieDetailView's listener that a
 * FilterState starts playing. Kind 1 closes a DetailPageView menu and opens an episode. Kind 2
 * makes a PlayerAntigoActivity wait for its previous player. Kind 3 logs how long a PrepararJob
 * took and finishes it. Other kinds do nothing.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.PrepararJob;

public final class DispatchTask2 implements Runnable {

  public final int kind;
  public final Object target;
  public final long time;
  public final Object extra;

  /**
   * Always yields kind 3. Here timeMs is a wall-clock start time, so run can report the elapsed
   * seconds.
   */
  public DispatchTask2(PrepararJob job, long timeMs, JobParameters params) {
    this.kind = 3;
    this.target = job;
    this.time = timeMs;
    this.extra = params;
  }

  public DispatchTask2(Object target, Object extra, long timeMs, int kind) {
    this.kind = kind;
    this.target = target;
    this.time = timeMs;
    this.extra = extra;
  }

  @Override
  public final void run() {
    long time = this.time;
    Object extra = this.extra;
    Object target = this.target;
    switch (kind) {
      case 0:
        ((MovieDetailView) target).backListener.onStreamStarted((FilterState) extra, time);
        break;
      case 1:
        DetailPageView page = (DetailPageView) target;
        // The menu is removed before the episode opens, using the page's own item and version.
        page.dismissMenu();
        page.navigator.openPlayer(page.item, page.version, (EpisodeItem) extra, time);
        break;
      case 2:
        ContentSummary summary = PlayerAntigoActivity.sharedMenuLock;
        ((PlayerAntigoActivity) target).waitForPreviousPlayer(time, (String) extra);
        break;
      case 3:
        int jobId = PrepararJob.JOB_ID;
        JobService service = (PrepararJob) target;
        JobParameters params = (JobParameters) extra;
        // Seconds are truncated, so 2,900 ms logs as 2 s. Passing false to jobFinished tells
        // JobScheduler not to reschedule the job.
        AppUtil.logInfo("ligou a TV: preparado em " + ((System.currentTimeMillis() - time) / 1000L) + " s");
        service.jobFinished(params, false);
        break;
      // library-internal branch removed: see README
    }
  }
}
