/*
 * Times EntryListCache.buildCache for the captured channels and keys, logs the timing when it
 * exceeds 200 ms, and posts a PendingAction to the MainMenuView carrying whether the cache
 * reported changes.
 */
package unnamed;

import android.os.SystemClock;

import java.util.LinkedHashSet;
import java.util.List;

public final class ChannelPostTask implements Runnable {
    public final MainMenuView menuView;
    public final List channels;
    public final LinkedHashSet keys;
    public final long queuedAt;
    public final int generation;
    public final Boolean flag;

    public ChannelPostTask(MainMenuView mainMenuView, List list, LinkedHashSet linkedHashSet, long j, int i, Boolean bool) {
        this.menuView = mainMenuView;
        this.channels = list;
        this.keys = linkedHashSet;
        this.queuedAt = j;
        this.generation = i;
        this.flag = bool;
    }

    @Override
    public final void run() {
        boolean z;
        MainMenuView mainMenuView = this.menuView;
        mainMenuView.getClass();
        long uptimeMillis = SystemClock.uptimeMillis();
        List list = this.channels;
        if (EntryListCache.buildCache(list, this.keys).usingVaultKey) {
            z = true;
        } else {
            z = false;
        }
        long uptimeMillis2 = SystemClock.uptimeMillis() - uptimeMillis;
        // Example: queued at 1000, started at 1300 and finished at 1550 logs 250 ms of work and
        // 300 ms of queue wait; 200 ms or less logs nothing.
        if (uptimeMillis2 > 200) {
            StringBuilder sb = new StringBuilder("entrada: conta dos jogos × ");
            sb.append(list.size());
            sb.append(" canais em ");
            sb.append(uptimeMillis2);
            sb.append(" ms (fila ");
            sb.append(uptimeMillis - this.queuedAt);
            sb.append(" ms, vez ");
            sb.append(this.generation);
            Strings.logAppended(sb, ")");
        }
        // Posting hands the result back through the view's message queue, with generation,
        // channels and flag passed on unchanged.
        mainMenuView.post(new PendingAction(mainMenuView, this.generation, this.channels, z, this.flag));
    }
}
