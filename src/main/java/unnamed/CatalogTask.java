/*
 * Runnable that runs one DeviceManager job chosen by mode. Modes 0 and 2 call fetchEpg, mode 3 and
 * above call fetchGuide, and mode 1 refreshes the catalog index. Mode 1 fetches the catalog with
 * the stored key and records the outcome in catalogStore. It logs status changes, and when
 * recording reports a change it queues a catalog sync.
 */
package unnamed;

import android.os.SystemClock;

public final class CatalogTask implements Runnable {
   public final int mode;
   public final ApiSession request;
   public final DeviceManager loader;

   public CatalogTask(DeviceManager loader, ApiSession request, int mode) {
      this.mode = mode;
      this.loader = loader;
      this.request = request;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.loader.fetchEpg(this.request);
            break;
         case 1: {
            DeviceManager manager = this.loader;
            ApiSession session = this.request;

            RequestResult result;
            // A RuntimeException becomes an error result named after its class, so recording still
            // happens.
            try {
               try {
                  String key = manager.catalogStore.activeValue();
                  result = session.getCatalog(SystemClock.elapsedRealtime(), key);
               } catch (RuntimeException e) {
                  result = RequestResult.error(0, "catalogo: ".concat(e.getClass().getSimpleName()));
               }
            } catch (Throwable t) {
               // Any other throwable still records a null result before it propagates.
               manager.catalogStore.updateIndex(null, manager.nowMillis());
               throw t;
            }

            boolean changed = manager.catalogStore.updateIndex(result, manager.nowMillis());
            String status;
            // Type 1 counts as success and clears the status. Other results use their message.
            if(result.type == 1) {
               status = "";
            } else {
               status = result.message;
            }

            // Logs only when the status text changes and is not empty, so a repeated failure logs
            // once.
            if(!status.equals(manager.scheduleStatus)) {
               manager.scheduleStatus = status;
               if(!status.isEmpty()) {
                  AppUtil.logInfo("cat\u00e1logo: sem o \u00edndice geral agora (" + status + ") \u2014 fica o guardado");
               }
            }

            if(changed) {
               // The log text depends on the result. The streaming flag comes first. Next is new
               // data with sections present, sized in whole KB (5120 bytes gives 5). Otherwise the
               // stored index has passed its validity.
               AppUtil.logInfo(result.streaming
                     ? "cat\u00e1logo: o servidor est\u00e1 sem o \u00edndice geral \u2014 as fileiras ficam s\u00f3 com o que as listas dizem"
                     : result.data != null && !manager.catalogStore.getIndexState().isEmpty()
                     ? "cat\u00e1logo: \u00edndice geral novo (" + result.data.length / 1024
                           + " KB) \u2014 o cat\u00e1logo \u00e9 juntado de novo"
                     : "cat\u00e1logo: o \u00edndice geral guardado passou da validade \u2014 as fileiras ficam s\u00f3 com o que as listas dizem");

               try {
                  CatalogManager catalog = CatalogManager.getInstance(manager.context);
                  // The sync is queued only when no download is running and a refresh is pending.
                  // SyncTask uses mode 3 on refreshExecutor.
                  if(!catalog.isDownloading() && catalog.pendingRefresh != null) {
                     catalog.refreshExecutor.execute(new SyncTask(catalog, 3));
                  }
               } catch (RuntimeException e) {
                  // A failure here is logged and not rethrown, so the task still completes.
                  Strings.logException(e, new StringBuilder("cat\u00e1logo: n\u00e3o juntei de novo ("), ")");
               }
            }
            break;
         }
         case 2:
            this.loader.fetchEpg(this.request);
            break;
         case 3:
            this.loader.fetchGuide(this.request);
            break;
         default:
            this.loader.fetchGuide(this.request);
            break;
      }

   }
}
