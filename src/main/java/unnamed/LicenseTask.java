/*
 * Runnable that passes its session, helper and future to one of three static OfflineLicenseHelper
 * calls. mode selects the call: 0 calls e, 1 calls a, and any other value calls c. One constructor
 * takes mode explicitly. The other takes its arguments in a different order and always uses mode
 * 1.
 */
package unnamed;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.google.common.util.concurrent.SettableFuture;

public final class LicenseTask implements Runnable {
   public final int mode;
   public final OfflineLicenseHelper licenseHelper;
   public final DrmSession session;
   public final SettableFuture future;

   public LicenseTask(OfflineLicenseHelper helper, SettableFuture future, DrmSession session, int mode) {
      this.mode = mode;
      this.licenseHelper = helper;
      this.future = future;
      this.session = session;
   }

   /**
    * Fixed to mode 1, so run calls OfflineLicenseHelper.a.
    */
   public LicenseTask(DrmSession session, OfflineLicenseHelper helper, SettableFuture future) {
      this.mode = 1;
      this.licenseHelper = helper;
      this.session = session;
      this.future = future;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            OfflineLicenseHelper.e(this.session, this.licenseHelper, this.future);
            break;
         case 1:
            OfflineLicenseHelper.a(this.session, this.licenseHelper, this.future);
            break;
         default:
            OfflineLicenseHelper.c(this.session, this.licenseHelper, this.future);
            break;
      }

   }
}
