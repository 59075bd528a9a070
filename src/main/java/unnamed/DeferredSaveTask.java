/*
 * A Runnable that updates the locked file progresso.json in the application context with a
 * UrlSigner built from the stored user, device, secret and three long values. Mode 0 treats the
 * activity as a PlayerActivity and gives the signer 0 as its first argument. Any other mode treats
 * it as a PlayerAntigoActivity and gives 1. A mismatch between mode and activity type throws
 * ClassCastException when the task runs.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

public final class DeferredSaveTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final String userId;
    public final String deviceId;
    public final String secret;
    public final long timestamp;
    public final long expiry;
    public final long nonce;

    /**
     * All values are stored as given; timestamp, expiry and nonce reach UrlSigner in that same
     * order, after the mode flag.
     */
    public DeferredSaveTask(Activity activity, String userId, String deviceId, String secret, long timestamp, long expiry, long nonce, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.userId = userId;
        this.deviceId = deviceId;
        this.secret = secret;
        this.timestamp = timestamp;
        this.expiry = expiry;
        this.nonce = nonce;
    }


    @Override
    public final void run() {
        Activity activity = this.activity;
        switch (this.mode) {
            case 0: {
                int[][] table = PlayerActivity.BUFFER_PROFILES;
                Context applicationContext = ((PlayerActivity) activity).getApplicationContext();
                long expiry = this.expiry;
                long nonce = this.nonce;
                String userId = this.userId;
                String deviceId = this.deviceId;
                String secret = this.secret;
                long stamp = this.timestamp;
                // Both branches write the same file name, and the only difference between them is
                // the signer's first argument.
                PlaylistUtils2.updateLockedFile(applicationContext, "progresso.json", new UrlSigner(0, stamp, expiry, nonce, userId, deviceId, secret));
                // A catalogue in memory drops its copy of the progress, so continue watching reads the file again (SyncTask 10).
                if (CatalogManager.instance != null) new SyncTask(CatalogManager.instance, 10).run();
                return;
            }
            default: {
                ContentSummary summary = PlayerAntigoActivity.sharedMenuLock;
                Context applicationContext = ((PlayerAntigoActivity) activity).getApplicationContext();
                long expiry = this.expiry;
                long nonce = this.nonce;
                String userId = this.userId;
                String deviceId = this.deviceId;
                String secret = this.secret;
                long stamp = this.timestamp;
                PlaylistUtils2.updateLockedFile(applicationContext, "progresso.json", new UrlSigner(1, stamp, expiry, nonce, userId, deviceId, secret));
                if (CatalogManager.instance != null) new SyncTask(CatalogManager.instance, 10).run();
                return;
            }
        }
    }
}
