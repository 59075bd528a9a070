/*
 * Runnable that hands the stored ContentSummary to the callback. All three mode branches make the
 * same accept call.
 */
package unnamed;

public final class ActionTask implements Runnable {
   public final int mode;
   public final ResultCallback callback;
   public final ContentSummary result;

   public ActionTask(ResultCallback callback, ContentSummary result, int mode) {
      this.mode = mode;
      this.callback = callback;
      this.result = result;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.callback.accept(this.result);
            break;
         case 1:
            this.callback.accept(this.result);
            break;
         default:
            this.callback.accept(this.result);
      }

   }
}
