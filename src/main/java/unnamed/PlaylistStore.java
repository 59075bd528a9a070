/*
 * Keeps the in-memory playlists and every write to them: adding a backup URL, saving a checked
 * form, removing, renaming, syncing reseller lists from a remote set and merging accounts. Each
 * write builds a fresh ArrayList, passes it to storage.saveLists first and only then swaps it into
 * the volatile playlists field as an unmodifiable list, so a failed save leaves the published
 * snapshot as it was. All writers synchronize on this store. savePlaylist runs its server checks
 * outside the lock, may route an already-known account to addBackupUrl, and locks only for its
 * final validate-and-append step.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

// Holds the playlists: an immutable snapshot read without locking; writes are
// synchronized and persisted through ListStore.
public final class PlaylistStore {
    /**
     * The reference is replaced on every successful write and the list it points to is never
     * changed, so an iterator taken from it stays valid while a writer publishes the next one.
     */
    public volatile List playlists;
    /**
     * Every write path calls saveLists before publishing; its IOException either propagates or is
     * turned into a failed SaveResult.
     */
    public final ListStore storage;

    public PlaylistStore(ArrayList initial, ListStore s) {
        // Copies initial before wrapping it, so later changes to the caller's ArrayList don't show
        // through the snapshot.
        playlists = Collections.unmodifiableList(new ArrayList(initial));
        storage = s;
    }

    // Adds a URL as a backup of the list with this id.
    // Returns the updated list, or null if nothing was touched.
    public final synchronized ChannelEntry2 addBackupUrl(String listId,
            String url) throws IOException {
        // Scans the whole list without breaking, so with repeated ids the last match is the one
        // used.
        ChannelEntry2 existing = null;
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (g.key.equals(listId)) {
                existing = g;
            }
        }
        // Rejects an unknown id, a null or empty URL, the list's own main URL (ignoring case) and
        // reseller lists; callers read null as nothing changed.
        if (existing == null || url == null || url.isEmpty() ||
                existing.server.equalsIgnoreCase(url) ||
                existing.isFromPanel()) {
            return null;
        }
        // The duplicate check against existing backups also ignores case, so a URL differing only
        // in case returns null.
        ArrayList urls = existing.backupUrlList();
        for (int i = 0, n = urls.size(); i < n; i++) {
            if (((String)urls.get(i)).equalsIgnoreCase(url)) {
                return null;
            }
        }
        // The new backup is set on the object copy() returns, which then replaces the original
        // entry in a new list.
        ChannelEntry2 updated = existing.copy();
        // backupUrls is one newline-separated string: empty becomes just url, while an existing
        // "a" plus url "b" becomes "a", a newline, "b".
        updated.backupUrls = existing.backupUrls.isEmpty() ?
                url : existing.backupUrls + "\n" + url;
        ArrayList list = new ArrayList();
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            list.add(g.key.equals(listId) ? updated : g);
        }
        // Saved before publishing: if saveLists throws, the IOException propagates and playlists
        // keeps the old snapshot.
        storage.saveLists(list);
        this.playlists = Collections.unmodifiableList(list);
        return updated;
    }

    // Checks the account of a filled-in form with its server and saves it.
    // When the same account is already stored, its URL becomes a backup of
    // that list instead.
    public final SaveResult savePlaylist(DeviceKeyStore form, String name,
            AccountValidator checker, AccountValidator finder) {
        // A form that failed to parse is returned as is, with its own message and field.
        if (!form.usingVaultKey) {
            return new SaveResult(false, (String) form.error,
                    (String) form.errorField, null);
        }
        ChannelEntry2 candidate = (ChannelEntry2) form.keyHandle;
        String error;
        try {
            // The check contacts the list's server and runs outside the store lock; a non-null
            // string is the error to show.
            error = checker.validate(candidate);
        } catch (IOException e) {
            // A failure to reach the server is reported against the dns field.
            return new SaveResult(false,
                    "N\u00e3o consegui falar com o servidor dessa lista. Confira o endere\u00e7o (DNS) e a internet da TV.",
                    "dns", null);
        }
        if (error != null) {
            // Other check errors point at the dns field for link-only lists and at the usuario
            // field for account lists.
            return new SaveResult(false, error,
                    candidate.isM3u() ? "dns" : "usuario", null);
        }
        ChannelEntry2 same = null;
        // Only account lists are looked up for an existing match; a lookup failure counts as no
        // match and the save goes on.
        if (finder != null && !candidate.isM3u()) {
            try {
                same = finder.findSameAccount(candidate, this.playlists);
            } catch (IOException e) {
                same = null;
            }
        }
        if (same != null) {
            ChannelEntry2 updated;
            try {
                // addBackupUrl takes the lock itself; when it returns null (same main URL, already
                // a backup, reseller list) control falls through to a normal save below.
                updated = addBackupUrl(same.key, candidate.server);
            } catch (IOException e) {
                return new SaveResult(false, "N\u00e3o consegui guardar na TV. Tente de novo.", "",
                        null);
            }
            if (updated != null) {
                SaveResult result = new SaveResult(true,
                        "Essa conta j\u00e1 est\u00e1 nesta TV como \"" + updated.name
                        + "\". Este endere\u00e7o ficou de reserva: o app usa ele se o principal cair.", "",
                        updated);
                // addedAsBackup tells the caller that no new list was created.
                result.addedAsBackup = true;
                return result;
            }
        }
        // Validation and append share one lock, so the checks PlaylistParser makes against
        // this.playlists still hold when that same snapshot is extended.
        synchronized (this) {
            DeviceKeyStore parsed;
            if (candidate.isM3u()) {
                // The stored ChannelEntry2 comes from re-validating with the name passed here, not from
                // form.value itself.
                parsed = PlaylistParser.validateM3uUrl(name, candidate.link,
                        this.playlists);
            } else {
                parsed = PlaylistParser.validateXtreamInput(name, candidate.server,
                        candidate.username, candidate.password, this.playlists);
            }
            if (!parsed.usingVaultKey) {
                return new SaveResult(false, (String) parsed.error,
                        (String) parsed.errorField, null);
            }
            ChannelEntry2 added = (ChannelEntry2) parsed.keyHandle;
            // New lists go at the end, after every existing reseller and local list.
            ArrayList list = new ArrayList(this.playlists);
            list.add(added);
            try {
                // On a save failure the snapshot stays as it was and the caller gets a failed
                // result instead of an exception.
                storage.saveLists(list);
            } catch (IOException e) {
                return new SaveResult(false, "N\u00e3o consegui guardar a lista na TV. Tente de novo.", "",
                        null);
            }
            this.playlists = Collections.unmodifiableList(list);
            return new SaveResult(true, "Lista salva: " + added.name + ".", "",
                    added);
        }
    }

    /**
     * Drops every non-reseller list with this id; a reseller list is kept even when its id
     * matches, so asking to remove one returns false. Returns true only when something was
     * dropped, and saves before publishing.
     */
    public final synchronized boolean removePlaylist(String listId) throws IOException {
        ArrayList list = new ArrayList();
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (!g.key.equals(listId) || g.isFromPanel()) {
                list.add(g);
            }
        }
        // An unchanged size means nothing matched, so nothing is saved.
        if (list.size() == this.playlists.size()) {
            return false;
        }
        storage.saveLists(list);
        this.playlists = Collections.unmodifiableList(list);
        return true;
    }

    // Renames one local playlist by id; reseller lists are renamed elsewhere.
    public final synchronized SaveResult renamePlaylist
            (String listId, String rawName) throws IOException {
        // The name is sanitized first; an empty result is rejected against the nome field.
        String novo = PlaylistParser.sanitizeName
                (rawName);
        if (novo.isEmpty()) {
            return new SaveResult(false, "Escreva um nome.", "nome",
                    null);
        }
        ChannelEntry2 atual = null;
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (g.key.equals(listId)) {
                atual = g;
            }
        }
        if (atual == null) {
            return new SaveResult(false, "Essa lista já não está mais aqui.", "",
                    null);
        }
        if (atual.isFromPanel()) {
            return new SaveResult(false, "Essa lista é do seu revendedor: o nome dela é mudado no painel dele.", "",
                    null);
        }
        // An unchanged name succeeds without saving and returns the existing object.
        if (atual.name.equals(novo)) {
            return new SaveResult(true, "Nome: " + novo + ".", "", atual);
        }
        // Uniqueness is checked against the current snapshot, with listId passed along.
        if (PlaylistParser.isNameTaken
                (novo, listId, this.playlists)) {
            return new SaveResult(false, "Já existe uma lista com esse nome. Escolha outro.", "nome",
                    null);
        }
        ArrayList list = new ArrayList();
        ChannelEntry2 renamed = null;
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (g.key.equals(listId)) {
                // The entry to rename comes from a serialize and deserialize round trip of this
                // one list, and only that result gets the new name.
                ArrayList keyed = ChannelEntry2.parseEntries
                        (ChannelEntry2.serialize(Collections.singletonList(g)));
                ChannelEntry2 keyedPlaylist = (ChannelEntry2)keyed.get(0);
                renamed = keyedPlaylist;
                keyedPlaylist.name = novo;
                list.add(renamed);
            } else {
                list.add(g);
            }
        }
        try {
            // A failed save becomes a failed SaveResult rather than an exception, and the old
            // snapshot stays published.
            storage.saveLists(list);
        } catch (IOException e) {
            return new SaveResult(false, "Não consegui guardar o nome na TV. Tente de novo.", "",
                    null);
        }
        this.playlists = Collections.unmodifiableList(list);
        return new SaveResult(true, "Nome trocado: " + novo + ".", "",
                renamed);
    }

    // Replaces the reseller lists with the given ones, keeping the cached info
    // of lists whose credentials did not change, and reports what was added,
    // changed and removed. Local lists stay as they are.
    public final synchronized TrackLists syncPlaylists
            (List remoteLists, Set packageKeys) throws IOException {
        TrackLists changes = new TrackLists();
        // Indexes the current reseller lists by id, in list order.
        LinkedHashMap oldByKey = new LinkedHashMap();
        Iterator oldIterator = this.playlists.iterator();
        while (oldIterator.hasNext()) {
            ChannelEntry2 oldPlaylist = (ChannelEntry2)oldIterator.next();
            if (oldPlaylist.isFromPanel()) {
                oldByKey.put(oldPlaylist.key, oldPlaylist);
            }
        }
        ArrayList merged = new ArrayList();
        HashSet seenIds = new HashSet();
        Iterator remoteIterator = remoteLists.iterator();
        while (remoteIterator.hasNext()) {
            ChannelEntry2 remote = (ChannelEntry2)remoteIterator.next();
            if (remote.isFromPanel()) {
                // A remote id seen twice is taken only the first time; non-reseller entries in
                // remoteLists are ignored.
                if (seenIds.add(remote.key)) {
                    ChannelEntry2 next = remote.copy();
                    ChannelEntry2 previous =
                            (ChannelEntry2)oldByKey.get(next.key);
                    // A new id goes to items; equal username, password and link keep the old
                    // cachedInfo and go to dirty only if url or backupUrls changed ignoring case;
                    // any other difference goes to urls. For example, old url A and new url a with
                    // equal credentials lands in neither set.
                    if (previous == null) {
                        changes.items.add(next.key);
                    } else if (previous.username.equals(next.username) &&
                            previous.password.equals(next.password) &&
                            previous.link.equals(next.link)) {
                        if (next.link.equals(previous.link)) {
                            next.cachedInfo = previous.cachedInfo;
                        }
                        if (!previous.server.equalsIgnoreCase
                                (next.server) ||
                                !previous.backupUrls.equalsIgnoreCase
                                        (next.backupUrls)) {
                            changes.sources.add(next.key);
                        }
                    } else {
                        changes.urls.add(next.key);
                    }
                    // merged gets remote reseller lists first, as copies, in remote order.
                    merged.add(next);
                }
            }
        }
        // remoteIds gathers the packageKey of every stored reseller list, whether or not the
        // remote set still has it.
        HashSet remoteIds = new HashSet();
        Iterator oldValues = oldByKey.values().iterator();
        while (oldValues.hasNext()) {
            ChannelEntry2 oldPlaylist = (ChannelEntry2)oldValues.next();
            remoteIds.add(oldPlaylist.packageKey);
            // A stored reseller list absent from the remote set is kept when packageKeys holds its
            // packageKey; otherwise it is reported in titles and dropped.
            if (!seenIds.contains(oldPlaylist.key)) {
                if (packageKeys != null && packageKeys.contains
                        (oldPlaylist.packageKey)) {
                    // Still covered by one of the given package keys: kept.
                    merged.add(oldPlaylist);
                    seenIds.add(oldPlaylist.key);
                } else {
                    changes.titles.add(oldPlaylist.key);
                }
            }
        }
        // With packageKeys null, no uniqueKeys are reported and every stored list missing remotely
        // is dropped.
        if (packageKeys != null) {
            Iterator packageIterator = packageKeys.iterator();
            while (packageIterator.hasNext()) {
                String packageKey = (String)packageIterator.next();
                if (!remoteIds.contains(packageKey)) {
                    // A given package key that no stored reseller list carries.
                    changes.uniqueKeys.add(packageKey);
                }
            }
        }
        // Local lists are appended after all reseller lists, keeping their relative order.
        Iterator localIterator = this.playlists.iterator();
        while (localIterator.hasNext()) {
            ChannelEntry2 localPlaylist = (ChannelEntry2)localIterator.next();
            if (!localPlaylist.isFromPanel()) {
                merged.add(localPlaylist);
            }
        }
        // Serialized forms are compared so an identical result skips the save and leaves sources
        // false. Order counts: if local lists used to come before reseller lists, moving them
        // after is a change and is saved.
        if (ChannelEntry2.serialize(merged).equals(
                ChannelEntry2.serialize(this.playlists))) {
            return changes;
        }
        this.storage.saveLists(merged);
        this.playlists = Collections.unmodifiableList(merged);
        // dirty marks that the stored set was rewritten.
        changes.dirty = true;
        return changes;
    }

    // Merges the selected lists into the target one: their URLs become its
    // backups and they are removed. Returns false, leaving the store
    // untouched, when the target is missing or a reseller list, a selected
    // list is a reseller list, or there is nothing to merge.
    public final synchronized boolean mergeAccounts(String targetId,
            ArrayList selectedIds) throws IOException {
        ChannelEntry2 target = null;
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (g.key.equals(targetId)) {
                target = g;
            }
        }
        if (target == null || target.isFromPanel()) {
            return false;
        }
        // Any reseller id among selectedIds stops the merge before anything is built.
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (selectedIds.contains(g.key) && g.isFromPanel()) {
                return false;
            }
        }
        // Starts from the target's existing backups; contains compares case-sensitively, while the
        // check against the target's main URL ignores case.
        ArrayList urls = new ArrayList(target.backupUrlList());
        ArrayList merged = new ArrayList();
        boolean hasOthers = false;
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            // The target itself and link-only selections are skipped; hasOthers records whether
            // any account list was actually picked.
            if (g != target && selectedIds.contains(g.key) &&
                    !g.isM3u()) {
                hasOthers = true;
                // Each URL that AppUtil.collectUrls returns for a selected list is added once, in the
                // order met.
                Iterator urlIterator = AppUtil.collectUrls
                        (g).iterator();
                while (urlIterator.hasNext()) {
                    String url = (String)urlIterator.next();
                    if (!url.equalsIgnoreCase(target.server) &&
                            !urls.contains(url)) {
                        urls.add(url);
                    }
                }
            }
        }
        // Selecting only the target or only link-only lists leaves nothing to merge.
        if (!hasOthers) {
            return false;
        }
        ChannelEntry2 fused = target.copy();
        // Rejoins the URLs with newlines and no leading or trailing separator, so [a, b] becomes
        // a, newline, b.
        StringBuilder flat = new StringBuilder();
        Iterator urlIterator = urls.iterator();
        while (urlIterator.hasNext()) {
            String url = (String)urlIterator.next();
            if (flat.length() > 0) {
                flat.append('\n');
            }
            flat.append(url);
        }
        fused.backupUrls = flat.toString();
        // When the target fails AppUtil.isValidPlaylist, the fused list takes the name of the first
        // selected account list, in snapshot order, that passes it.
        if (!AppUtil.isValidPlaylist(target)) {
            Iterator localIterator;
            localIterator = this.playlists.iterator();
            while (localIterator.hasNext()) {
                ChannelEntry2 g = (ChannelEntry2)localIterator.next();
                if (g != target && selectedIds.contains(g.key) &&
                    !g.isM3u() && AppUtil.isValidPlaylist(g)) {
                    fused.name = g.name;
                    break;
                }
            }
        }
        // The fused list keeps the target's position; merged account lists are dropped and
        // selected link-only lists stay.
        for (ChannelEntry2 g : (List<ChannelEntry2>) this.playlists) {
            if (g == target) {
                merged.add(fused);
            } else if (selectedIds.contains(g.key) && !g.isM3u()) {
                // merged into the target
            } else {
                merged.add(g);
            }
        }
        // Saved before publishing; an IOException leaves the store unchanged.
        storage.saveLists(merged);
        this.playlists = Collections.unmodifiableList(merged);
        return true;
    }
}
