/*
 * Thin access to the owner's SharedPreferences for removing keys and reading and writing long
 * timestamps, with writes queued through apply. Also saves lists through the owner's catalog
 * loader and schedules follow-up work when the saved result is dirty.
 */
package unnamed;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PreferenceStore {
    public final CatalogManager owner;

    public PreferenceStore(CatalogManager owner) {
        this.owner = owner;
    }

    public void remove4(String key) {
        // The key is removed only if it is present, so an absent key opens no editor.
        if (this.owner.prefs().contains(key))
            this.owner.prefs().edit().remove(key).apply();
    }

    public void putTimestamp(long at, String key) {
        this.owner.prefs().edit().putLong(key, at).apply();
    }

    public long getTimestamp(String key) {
        // A missing key reads as 0.
        return this.owner.prefs().getLong(key, 0);
    }

    public LinkedHashSet saveLists(List list, Set syncedSources) {
        PlaylistStore playlistStore = this.owner.catalogLoader;
        // A missing loader returns null, just as an IOException does, so callers cannot tell the
        // two cases apart.
        if (playlistStore == null) {
            return null;
        }
        try {
            TrackLists syncResult = playlistStore.syncPlaylists(list, syncedSources);
            // A dirty result queues DelayedMessage code 16 on the refresh executor, and the unique
            // keys are returned either way.
            if (syncResult.dirty) {
                this.owner.refreshExecutor.execute(new DelayedMessage(16, this.owner, syncResult));
            }
            return syncResult.uniqueKeys;
        } catch (IOException error) {
            AppUtil.logInfo("painel: não consegui guardar as listas do revendedor (" + error.getClass().getSimpleName() + ")");
            return null;
        }
    }
}
