/*
 * Builds and memoizes a title index over a list of entries, leaving out entries whose group is in
 * an excluded key set. The last result and its key set live in static fields. buildCache hands
 * back that same object while the caller passes the identical list instance and an equal key set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class EntryListCache {
    public static DeviceKeyStore cachedResult;
    public static Set cachedKeys = Collections.EMPTY_SET;

    /**
     * Mode 1 returns value and mode 3 returns false. Any other mode returns true only for a
     * non-null true setting, so resolveFlag(2, true, null) is false.
     */
    public static boolean resolveFlag(int mode, boolean value, Boolean setting) {
        if (mode == 1) {
            return value;
        }
        return mode != 3 && setting != null && setting.booleanValue();
    }

    public static synchronized DeviceKeyStore buildCache(List entries, LinkedHashSet excludedKeys) {
        List entryList;
        entryList = entries != null ? entries : Collections.EMPTY_LIST;
        Set keySet = new HashSet(excludedKeys);
        DeviceKeyStore deviceKeyStore = cachedResult;
        // The list is compared by identity, so a list changed in place and passed again gets the
        // stale result. Every null list maps to the one shared empty list, so repeated null calls
        // hit the cache.
        if (deviceKeyStore != null && ((List) deviceKeyStore.publicKeyText) == entryList && cachedKeys.equals(keySet)) {
            return cachedResult;
        }
        ArrayList arrayList = new ArrayList();
        HashMap map = new HashMap();
        Iterator it = entryList.iterator();
        while (it.hasNext()) {
            CategoryFilter channelEntry = (CategoryFilter) it.next();
            String str;
            if (channelEntry != null && !channelEntry.isSelected && (str = channelEntry.title) != null && !str.isEmpty()) {
                // The first entry with a given title wins, and any entry whose group is in the
                // excluded set is skipped.
                if (!map.containsKey(channelEntry.title) && (keySet.isEmpty() || !keySet.contains(MediaUtils2.channelGroup(channelEntry)))) {
                    arrayList.add(channelEntry.title);
                    map.put(channelEntry.title, channelEntry.name);
                }
            }
        }
        Pattern pattern = ChannelNameUtils.qualityPattern;
        TitleIndex championsTitleIndex = new TitleIndex(arrayList);
        Map copy = Collections.unmodifiableMap(map);
        // The holder keeps the source list so the identity check above can match it on the next
        // call.
        DeviceKeyStore deviceKeyStore2 = new DeviceKeyStore(0);
        deviceKeyStore2.publicKeyText = entryList;
        deviceKeyStore2.context = championsTitleIndex;
        deviceKeyStore2.keyHandle = copy;
        deviceKeyStore2.usingVaultKey = !championsTitleIndex.byFirstWord.isEmpty();
        cachedResult = deviceKeyStore2;
        cachedKeys = keySet;
        return cachedResult;
    }
}
