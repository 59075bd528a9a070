package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LiveSources implements StatusCallback {

    public LiveSources(MatchesView teamScreen, Section matchItem, MediaCollection channelOption, String str, Game game) {
        this.cooldownUntil = teamScreen;
        this.scores = matchItem;
        this.choiceKeys = channelOption;
        this.shownAt = str;
        this.groupsById = game;
    }

    @Override
    public final void onProgress(int i) {
        String string;
        MatchesView teamScreen = (MatchesView) this.cooldownUntil;
        teamScreen.dismissOverlay();
        Section matchItem = (Section) this.scores;
        MediaCollection channelOption = (MediaCollection) this.choiceKeys;
        if (i != 1) {
            Game game = (Game) this.groupsById;
            String channel = (channelOption.favorite || !channelOption.extra.isEmpty() || channelOption.items.isEmpty()) ? "" : (String) teamScreen.channelByName.get(channelOption.items.get(0));
            int iAddEntry = teamScreen.settings.addEntry(channel == null ? "" : channel, channelOption.title, (String) this.shownAt, game.startsAt / 1000, teamScreen.repository.nowMillis() / 1000, game.id);
            if (iAddEntry == 1) {
                string = Strings.appendTwoAndString(new StringBuilder("Pronto! Às "), game.timeLabel, " o app avisa na tela para você ir ao jogo.");
            } else if (iAddEntry == 0) {
                string = "Lembrete tirado.";
            } else {
                string = iAddEntry == 3 ? "Muitos lembretes marcados. Tire algum no sino." : "O jogo já começou.";
            }
            Strings.logAppended(new StringBuilder("jogos: lembrete "), iAddEntry == 1 ? "marcado" : iAddEntry == 0 ? "tirado" : Strings.joinWithInt("recusado (", iAddEntry, ")"));
            teamScreen.overlayHost = MessageBanner.show(teamScreen, teamScreen.dimens, string);
            teamScreen.refreshHeaders();
            return;
        }
        teamScreen.openMatch(matchItem, channelOption);
    }

    @Override
    public final void onComplete() {
        ((MatchesView) this.cooldownUntil).dismissOverlay();
    }

    public static String key(ListEntry channelVariant) {
        return channelVariant.key + ":" + channelVariant.url;
    }

    public static ArrayList buildQualityLabels(List qualities, List extras, boolean heavyFlag) {
        ArrayList arrayList = new ArrayList();
        HashMap map = new HashMap();
        for (int i = 0; i < qualities.size(); i++) {
            String str = qualities.get(i) == null ? "" : (String) qualities.get(i);
            String strTrim = (extras == null || i >= extras.size() || extras.get(i) == null) ? "" : ((String) extras.get(i)).trim();
            String strJoinWithSeparator = Strings.concatThree(str, "\u0000", strTrim);
            int iIntValue = map.containsKey(strJoinWithSeparator) ? ((Integer) map.get(strJoinWithSeparator)).intValue() + 1 : 1;
            map.put(strJoinWithSeparator, Integer.valueOf(iIntValue));
            StringBuilder sb = new StringBuilder(str.equals("FHD") ? "Full HD" : str.equals("HD") ? "HD" : str.equals("SD") ? "SD" : str.equals("4K") ? "4K" : "Padrão");
            if (heavyFlag && str.equals("4K")) {
                sb.append(" — pesado nesta TV");
            }
            if (!strTrim.isEmpty()) {
                sb.append(" · ");
                sb.append(shortenLabel(strTrim));
            }
            if (iIntValue > 1) {
                sb.append(" · opção ");
                sb.append(iIntValue);
            }
            arrayList.add(sb.toString());
        }
        return arrayList;
    }

    public static String shortenLabel(String str) {
        if (str.codePointCount(0, str.length()) <= 14) {
            return str;
        }
        return str.substring(0, str.offsetByCodePoints(0, 14)).trim() + " …";
    }

    // Each constructor fills these fields with different objects: the ranking maps,
    // the reminder callback's data, or the layout data.
    public final Object scores;
    public final Object choiceKeys;
    public Object groupsById;
    public final Object shownAt;
    public final Object cooldownUntil;

    public LiveSources() {
        this.scores = new LinkedHashMap();
        this.choiceKeys = new LinkedHashMap();
        this.groupsById = new HashMap();
        this.shownAt = new LinkedHashMap();
        this.cooldownUntil = new HashMap();
    }

    public LiveSources(ArrayList scores, GameRowItem[][] choiceKeys, LayoutResult shownAt, Map groupsById, String cooldownUntil) {
        this.scores = scores;
        this.choiceKeys = choiceKeys;
        this.shownAt = shownAt;
        this.groupsById = groupsById;
        this.cooldownUntil = cooldownUntil;
    }

    public synchronized boolean isOnCooldown(ListEntry channelVariant, long j) {
        LiveSource livePlay = (LiveSource) ((LinkedHashMap) this.scores).get(key(channelVariant));
        if (livePlay != null) {
            if (j < livePlay.elapsedMs && livePlay.elapsedMs - j <= 300000 && livePlay.bytes - j <= 86400000) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean removeUnavailable4k(List items, Set qualities) {
        if (((LinkedHashMap) this.choiceKeys).isEmpty() || qualities.isEmpty()) {
            return false;
        }
        HashMap map = new HashMap();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            CategoryFilter item = (CategoryFilter) it.next();
            map.put(item.name, item);
        }
        boolean removed = false;
        Iterator it2 = ((LinkedHashMap) this.choiceKeys).entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            CategoryFilter item2 = (CategoryFilter) map.get(entry.getKey());
            if (item2 != null) {
                Iterator it3 = item2.items.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    ListEntry variant = (ListEntry) it3.next();
                    if (key(variant).equals((String) entry.getValue())) {
                        if ("4K".equals(variant.quality) && qualities.contains(ChannelNames.canonicalize(variant.label, false, false, null, true))) {
                            it2.remove();
                            removed = true;
                        }
                        break;
                    }
                }
            }
        }
        return removed;
    }

    public synchronized ListEntry findSelected(CategoryFilter item) {
        String str = (String) ((LinkedHashMap) this.choiceKeys).get(item.name);
        if (str == null) {
            List list = (List) ((HashMap) this.groupsById).get(item.name);
            if (list != null) {
                Iterator it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    str = (String) ((LinkedHashMap) this.choiceKeys).get((String) it.next());
                    if (str != null) {
                        break;
                    }
                }
            }
        }
        if (str == null) {
            return null;
        }
        for (Object variant : item.items) {
            ListEntry channelVariant = (ListEntry) variant;
            if (key(channelVariant).equals(str)) {
                return channelVariant;
            }
        }
        return null;
    }

    public synchronized void remember(String channelId, ListEntry variant) {
        ((LinkedHashMap) this.choiceKeys).remove(channelId);
        List list = (List) ((HashMap) this.groupsById).get(channelId);
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ((LinkedHashMap) this.choiceKeys).remove((String) it.next());
            }
        }
        if (variant == null) {
            return;
        }
        ((LinkedHashMap) this.choiceKeys).put(channelId, key(variant));
        while (((LinkedHashMap) this.choiceKeys).size() > 300) {
            Iterator it2 = ((LinkedHashMap) this.choiceKeys).keySet().iterator();
            it2.next();
            it2.remove();
        }
    }

    public synchronized void recordPick(ListEntry variant, long j) {
        LiveSource livePlay = getStats(variant, j);
        livePlay.rateDeviation += 1.0d;
        long j2 = livePlay.lastPickAt;
        livePlay.elapsedMs = ((j2 <= 0 || j < j2 || j - j2 >= 1800000) ? 120000L : 300000L) + j;
        livePlay.lastPickAt = j;
    }

    public void trimCaches() {
        while (true) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.scores;
            if (linkedHashMap.size() <= 600) {
                break;
            }
            Iterator it = linkedHashMap.keySet().iterator();
            it.next();
            it.remove();
        }
        while (true) {
            LinkedHashMap linkedHashMap2 = (LinkedHashMap) this.choiceKeys;
            if (linkedHashMap2.size() <= 300) {
                break;
            }
            Iterator it2 = linkedHashMap2.keySet().iterator();
            it2.next();
            it2.remove();
        }
        while (true) {
            LinkedHashMap linkedHashMap3 = (LinkedHashMap) this.shownAt;
            if (linkedHashMap3.size() <= 300) {
                return;
            }
            Iterator it3 = linkedHashMap3.keySet().iterator();
            it3.next();
            it3.remove();
        }
    }

    public synchronized boolean isKeyOnCooldown(long j, String key) {
        Long l = (Long) ((HashMap) this.cooldownUntil).get(key);
        return l != null && j < l && l - j <= 120000;
    }

    public synchronized void setKeyCooldown(long j, String key) {
        if (key != null) {
            ((HashMap) this.cooldownUntil).put(key, j + 120000);
        }
    }

    public List prioritize(ArrayList items, Set avoidedSources, long now) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            if (avoidedSources.contains(((ListEntry) it.next()).key)) {
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                ArrayList arrayList4 = new ArrayList();
                ArrayList arrayList5 = new ArrayList();
                for (Object item : items) {
                    ListEntry variant = (ListEntry) item;
                    boolean zContains = avoidedSources.contains(variant.key);
                    if (wasShownToday(variant, now)) {
                        arrayList5.add(variant);
                    } else if ("4K".equals(variant.quality)) {
                        (zContains ? arrayList4 : arrayList3).add(variant);
                    } else {
                        (zContains ? arrayList2 : arrayList).add(variant);
                    }
                }
                arrayList.addAll(arrayList2);
                arrayList.addAll(arrayList3);
                arrayList.addAll(arrayList4);
                arrayList.addAll(arrayList5);
                return arrayList;
            }
        }
        return items;
    }

    public synchronized boolean wasShownToday(ListEntry variant, long j) {
        Long l = (Long) ((LinkedHashMap) this.shownAt).get(key(variant));
        return l != null && j < l && l - j <= 86400000;
    }

    public LiveSource getStats(ListEntry variant, long j) {
        String strKey = key(variant);
        LinkedHashMap linkedHashMap = (LinkedHashMap) this.scores;
        LiveSource livePlay = (LiveSource) linkedHashMap.remove(strKey);
        if (livePlay == null || livePlay.bytes - j > 86400000) {
            livePlay = new LiveSource();
        } else {
            long j2 = j - livePlay.bytes;
            double dPow = j2 <= 0 ? 1.0d : Math.pow(0.5d, j2 / 259200000.0d);
            livePlay.smoothedRate *= dPow;
            livePlay.rateDeviation *= dPow;
        }
        livePlay.bytes = Math.max(livePlay.bytes, j);
        linkedHashMap.put(strKey, livePlay);
        trimCaches();
        return livePlay;
    }

    public synchronized List rankStreams(CategoryFilter item, long j, Set set) {
        if (set == null) {
            set = Collections.EMPTY_SET;
        }
        ArrayList arrayList = item.items;
        HashMap map = new HashMap();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ListEntry variant = (ListEntry) it.next();
            map.put(variant, Double.valueOf(score(variant, j)));
        }
        ArrayList arrayList2 = new ArrayList(arrayList);
        HashMap map2 = new HashMap();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            ListEntry variant2 = (ListEntry) it2.next();
            int i = 0;
            while (true) {
                if (i < arrayList.size()) {
                    if (((ListEntry) arrayList.get(i)).quality.equals(variant2.quality)) {
                        map2.put(variant2, Integer.valueOf(i));
                        break;
                    }
                    i++;
                } else {
                    map2.put(variant2, 0);
                    break;
                }
            }
        }
        Collections.sort(arrayList2, new CandidateComparator(this, j, map2, map));
        List listPrioritize = prioritize(arrayList2, set, j);
        ListEntry selected = findSelected(item);
        if (selected == null || wasShownToday(selected, j)) {
            return listPrioritize;
        }
        if (set.contains(selected.key)) {
            return listPrioritize;
        }
        ArrayList arrayList3 = new ArrayList();
        arrayList3.add(selected);
        Iterator it3 = listPrioritize.iterator();
        while (it3.hasNext()) {
            ListEntry variant3 = (ListEntry) it3.next();
            if (variant3 != selected && !isOnCooldown(variant3, j) && !set.contains(variant3.key) && variant3.quality.equals(selected.quality) && !variant3.key.equals(selected.key)) {
                arrayList3.add(variant3);
            }
        }
        Iterator it4 = listPrioritize.iterator();
        while (it4.hasNext()) {
            ListEntry variant4 = (ListEntry) it4.next();
            if (variant4 != selected && !isOnCooldown(variant4, j) && !set.contains(variant4.key) && !arrayList3.contains(variant4)) {
                arrayList3.add(variant4);
            }
        }
        Iterator it5 = listPrioritize.iterator();
        while (it5.hasNext()) {
            ListEntry variant5 = (ListEntry) it5.next();
            if (variant5 != selected && !arrayList3.contains(variant5)) {
                arrayList3.add(variant5);
            }
        }
        return arrayList3;
    }

    public synchronized double score(ListEntry variant, long j) {
        LiveSource livePlay = (LiveSource) ((LinkedHashMap) this.scores).get(key(variant));
        if (livePlay != null && livePlay.bytes - j <= 86400000) {
            long j2 = j - livePlay.bytes;
            double dPow = j2 <= 0 ? 1.0d : Math.pow(0.5d, j2 / 259200000.0d);
            double d = (livePlay.smoothedRate * dPow) - ((livePlay.rateDeviation * 2.0d) * dPow);
            long j3 = livePlay.lastUpdate;
            double dPow2 = (j3 < 0 ? 0.0d : (1.0d - (Math.min(j3, 8000L) / 8000.0d)) * 0.5d * dPow) + d;
            return Math.abs(dPow2) < 0.05d ? 0.0d : dPow2;
        }
        return 0.0d;
    }
}
