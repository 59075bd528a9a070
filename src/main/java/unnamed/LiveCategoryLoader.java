/*
 * Each method casts the four untyped fields to its own types, so an object built for one method
 * fails with ClassCastException in another. loadLiveChannels merges fetched live categories with a
 * cached map, feeds the channel list to a RecordWriter and then publishes the merged map. onIndex
 * applies a group menu choice, saves the new order and reloads the view.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reúne dois usos: carregar os canais ao vivo e as opções de um grupo; o
 * sentido de cada campo depende do construtor usado.
 */
public final class LiveCategoryLoader implements IndexCallback, PersistableCallback {

    public final Object resultHolder;
    public final Object target;
    public final Object hiddenGroups;
    public final Serializable source;

    public LiveCategoryLoader(LiveTvView resultHolder, ArrayList source, String target, LinkedHashSet hiddenGroups) {
        this.resultHolder = resultHolder;
        this.source = source;
        this.target = target;
        this.hiddenGroups = hiddenGroups;
    }

    public LiveCategoryLoader(Object resultHolder, Object target, Serializable source, Object hiddenGroups) {
        this.resultHolder = resultHolder;
        this.target = target;
        this.source = source;
        this.hiddenGroups = hiddenGroups;
    }

    @Override
    public void write(RecordWriter consumer) throws IOException {
        loadLiveChannels(consumer);
    }

    public void loadLiveChannels(RecordWriter consumer) throws IOException {
        HashMap map =
                PlaylistUtils2.readCacheMap((File) source);
        ChannelEntry2 channel = (ChannelEntry2) target;
        InputStreamReader reader =
                IptvApi.openReader(20000,
                        IptvApi.buildPlayerApiUrl(channel)
                                + "&action=get_live_categories");
        HashMap map2;
        try {
            HashMap map1 = AppUtil
                    .parseCategoryMap(reader);
            Set hidden = (Set) hiddenGroups;
            if (hidden != null) {
                // When a set is given, every fetched category key is added to it before merging.
                hidden.addAll(map1.keySet());
            }
            map2 = PlaylistUtils2.mergeMaps(map1, map);
        } catch (Throwable p0) {
            try {
                reader.close();
            } catch (Throwable p1) {
                p0.addSuppressed(p1);
            }
            throw p0;
        }
        reader.close();
        InputStreamReader reader1 =
                IptvApi.openReader(60000,
                        IptvApi.buildPlayerApiUrl(channel)
                                + "&action=get_live_streams");
        try {
            AppUtil.parseChannelList(reader1,
                    map2, consumer);
        } catch (Throwable p0) {
            try {
                reader1.close();
            } catch (Throwable p1) {
                p0.addSuppressed(p1);
            }
            throw p0;
        }
        // The merged map is published only after both requests and the parse succeed; any failure
        // above leaves the AtomicReference as it was.
        reader1.close();
        ((AtomicReference) resultHolder).set(
                map2);
    }

    @Override
    public void onIndex(int which) {
        LiveTvView liveTvView =
                (LiveTvView) resultHolder;
        CatalogManager repository =
                liveTvView.repo;
        ArrayList selectedGroups =
                (ArrayList) source;
        String groupLabel = (String) target;
        LinkedHashSet hiddenBuckets =
                (LinkedHashSet) hiddenGroups;
        ArrayList newSelectedGroups;
        // Choice 0 moves the group to the front, so for visible groups [A, B, C] and label C the
        // list becomes [C, A, B]. Removing first keeps the label from appearing twice.
        if (which == 0) {
            newSelectedGroups = MediaUtils2.filterVisibleGroups(selectedGroups);
            newSelectedGroups.remove(groupLabel);
            newSelectedGroups.add(0, groupLabel);
        } else if (which == 1) {
            // Choices 1 and 2 shift the group one place through moveItem; a null result saves
            // nothing and reloads nothing.
            newSelectedGroups = MediaUtils2.moveItem(-1,
                    groupLabel, selectedGroups);
        } else if (which == 2) {
            newSelectedGroups = MediaUtils2.moveItem(1,
                    groupLabel, selectedGroups);
        } else if (which != 3) {
            return;
        } else {
            // Choice 3 hides the group, saves the visible order with the updated hidden set,
            // reloads with null instead of the label and shows a toast. Any other value is
            // ignored.
            hiddenBuckets.add(groupLabel);
            repository.saveLiveOrder(
                    MediaUtils2.filterVisibleGroups(selectedGroups),
                    hiddenBuckets);
            liveTvView.reloadGroups(null);
            liveTvView.showToast("Grupo escondido: "
                    + groupLabel + " (está em “Grupos escondidos”, no fim)");
            return;
        }
        if (newSelectedGroups == null) {
            return;
        }
        repository.saveLiveOrder(newSelectedGroups,
                hiddenBuckets);
        liveTvView.reloadGroups(groupLabel);
    }

    // library-internal branch removed: see README (DefaultTrackSelector.TrackInfo.Factory)
}
