/*
 * Runnable that stores a target object and a time in microseconds, and when run passes that time
 * to one call chosen by kind. Kind 1 opens the resume menu on a PlaybackController; other kinds do
 * nothing. A target of the wrong type fails its cast at run time.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final int kind; public final Object target; public final long timeUs;

    public DispatchRunnable(Object target, long timeUs, int kind) { this.kind = kind; this.target = target; this.timeUs = timeUs; }

    @Override
    public final void run() {
        switch (kind){
            case 1: ((PlaybackController) target).showResumeMenu(null, this.timeUs); break;
            // library-internal branch removed: see README
        }
    }

}
