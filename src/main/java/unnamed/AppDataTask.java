/*
 * Acts as a multi-purpose callback: its mode and two untyped object fields decide which of several
 * unrelated jobs it does. It answers a row-focus check, edits stored text, applies loaded bitmaps
 * to views that still expect that URL, and checks a stored signed subscription. It also fetches
 * and verifies channel lists over an authenticated session, and renames the group of catalog
 * entries that share a source key. Each method casts source and target to the types it needs, so
 * an instance must be built with the right objects for the method that will be called.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class AppDataTask implements BitmapCallback, FileEditor, Availability {
    public final int mode;
    public final Object source;
    public final Object target;

    public AppDataTask(Object target, String source, int mode) {
        this.mode = mode;
        this.target = target;
        this.source = source;
    }

    /**
     * The first object argument is stored as source and the second as target.
     */
    public AppDataTask(int mode, Object target, Object source) {
        this.mode = mode;
        this.source = target;
        this.target = source;
    }

    @Override
    public boolean isAvailable() {
        return ((HomeView) this.source).isRowFocused((MediaSection) this.target);
    }

    @Override
    public String edit(String str) {
        int i = this.mode;
        if (i == 1) {
            DisabledChannel source = (DisabledChannel) this.target;
            return PlaylistUtils2.updateRecentEntry(str, source.channelName, source.group(), (String) this.source);
        }
        // Outside mode 1, text is only supplied when the current text is empty: the target array's
        // first slot becomes true and the source string is returned. Any non-empty text yields
        // null, and str must not be null.
        if (!str.isEmpty()) {
            return null;
        }
        ((boolean[]) this.target)[0] = true;
        return (String) this.source;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        switch (this.mode) {
            case 0:
                // The bitmap is applied only if it is non-null and pendingUrl still matches, so a
                // late result for a row now showing another URL is dropped.
                if (bitmap != null && ((String) this.source).equals(((MediaRowHolder) this.target).pendingUrl)) {
                    ((MediaRowHolder) this.target).thumbnail.setImageBitmap(bitmap);
                    break;
                }
                break;
            default:
                BadgedPosterView badgedPosterView = (BadgedPosterView) this.target;
                // A stale URL is ignored. On a match, any running animation is cancelled and alpha
                // is forced to 1 so the image shows fully; the bitmap is set even when null, and
                // the title is hidden (8 is View.GONE).
                if (((String) this.source).equals(badgedPosterView.currentUrl)) {
                    ImageView imageView = badgedPosterView.poster;
                    imageView.animate().cancel();
                    imageView.setAlpha(1.0f);
                    imageView.setImageBitmap(bitmap);
                    badgedPosterView.titleView.setVisibility(8);
                    break;
                }
                break;
        }
    }

    public Subscription loadSettings() {
        Subscription subscription;
        DeviceManager deviceManager = (DeviceManager) this.target;
        HashMap map = deviceManager.serverKeys;
        SharedPreferences sharedPreferences = deviceManager.prefs;
        String string = sharedPreferences.getString("sit_corpo", "");
        String string2 = sharedPreferences.getString("sit_assinatura", "");
        String string3 = sharedPreferences.getString("sit_nonce", "");
        String string4 = sharedPreferences.getString("sit_chave", "");
        // The subscription is accepted only if the body decodes as strict Base64 and its signature
        // verifies against the server keys, the stored key, the source string and the stored
        // nonce. Otherwise the result is null, as it is when nothing is stored.
        if (string != null && !string.isEmpty()) {
            byte[] bArrDecodeStrictBase64 = AppUtils.decodeStrictBase64(string);
            subscription = (bArrDecodeStrictBase64 == null || !AppUtils.verifyChallengeSignature("nortavo-resp-v2", map, string4, (String) this.source, string3, bArrDecodeStrictBase64, string2)) ? null : AppUtils.parseLicense(bArrDecodeStrictBase64);
        } else {
            subscription = null;
        }
        // The log line is written only when a body was stored but rejected, not when none exists.
        if (subscription == null && !sharedPreferences.getString("sit_corpo", "").isEmpty()) {
            AppUtil.logInfo("aparelho: a situação guardada não confere (outro aparelho ou mexida): ignorada");
        }
        return subscription;
    }

    public CharStreamReader fetchLists() {
        ProgressStore response;
        ApiSession apiSession = (ApiSession) this.source;
        Subscription subscription = (Subscription) this.target;
        long jElapsedRealtime = SystemClock.elapsedRealtime();
        long j = subscription.end;
        // Locking the session makes the token refresh and the request a single step for concurrent
        // callers.
        synchronized (apiSession) {
            boolean z = false;
            int i = 0;
            String nonce = null;
            while (i < 2) {
                boolean z2 = true;
                // The token is refreshed when it is missing or within 60000 ms of expiry, and z2
                // records whether this attempt used a fresh token. An authentication error with
                // status 3 keeps code 3; any other becomes 2.
                if (apiSession.token == null || jElapsedRealtime >= apiSession.tokenExpiry - 60000) {
                    ApiError err = apiSession.authenticate(jElapsedRealtime, apiSession.lastCode);
                    if (err != null) {
                        return new CharStreamReader(err.type == 3 ? 3 : 2, null, "listas: " + err.message, err.retryAfter);
                    }
                } else {
                    z2 = z;
                }
                // Each attempt sends a new 16-byte Base64url nonce, which the signature check
                // below includes, tying the reply to this request.
                byte[] bArr = new byte[16];
                apiSession.random.nextBytes(bArr);
                String strEncodeBase64 = AppUtils.encodeBase64(bArr, AppUtils.BASE64URL_ALPHABET, false);
                HashMap map2 = new HashMap();
                map2.put("Authorization", "Bearer " + apiSession.token);
                map2.put("X-NortaVo-Nonce", strEncodeBase64);
                try {
                    response = apiSession.http.postJson("/v1/app/listas", "{}", map2);
                    z = z2;
                    nonce = strEncodeBase64;
                } catch (IOException e) {
                    return new CharStreamReader(2, null, "listas: rede (" + e.getClass().getSimpleName() + ")", 0);
                }
                switch (response.changeCount) {
                    case 200:
                        String strLookupByName = response.lookupByName("X-NortaVo-Assinatura");
                        String strLookupByName2 = response.lookupByName("X-NortaVo-Chave");
                        if (!AppUtils.verifyChallengeSignature("nortavo-listas-v1", apiSession.secrets, strLookupByName2, apiSession.macAddress, nonce, (byte[]) response.primary, strLookupByName)) {
                            return new CharStreamReader(2, null, "listas: a assinatura da resposta não confere", 0);
                        }
                        // The subscription end time goes to the parser; a null result is reported
                        // as a format this version does not understand.
                        CommandTask listas = PlaylistUtils.parsePlaylist(j, (byte[]) response.primary);
                        return listas == null ? new CharStreamReader(2, null, "listas: resposta que esta versão não entende", 0) : new CharStreamReader(1, listas, "", 0);
                    case 401:
                        // A 401 on a token that was not freshly obtained clears that token and
                        // loops once, forcing re-authentication; a 401 on a fresh token is
                        // returned as an error.
                        if (!z) {
                            apiSession.clearToken();
                            i++;
                            break;
                        } else {
                            ApiError rejected = ApiSession.errorResult("listas", response);
                            return new CharStreamReader(2, null, rejected.message, rejected.retryAfter);
                        }
                    default:
                        ApiError failure = ApiSession.errorResult("listas", response);
                        return new CharStreamReader(2, null, failure.message, failure.retryAfter);
                }
            }
            return new CharStreamReader(2, null, "listas: recusado de novo", 0);
        }
    }

    /**
     * Joins the names with newlines, so an empty list gives an empty string. Under the store lock,
     * that text becomes the group name of every entry with this entry's source key whose group
     * differs.
     */
    public void updateCategoryNames(ArrayList arrayList) throws IOException {
        CatalogManager catalogManager = (CatalogManager) this.source;
        ChannelEntry2 channelEntry2 = (ChannelEntry2) this.target;
        PlaylistStore playlistStoreCatalogLoader = catalogManager.catalogLoader();
        String str = channelEntry2.sourceKey;
        synchronized (playlistStoreCatalogLoader) {
            StringBuilder sb = new StringBuilder();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String str2 = (String) it.next();
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(str2);
            }
            String string = sb.toString();
            ArrayList arrayList2 = new ArrayList();
            Iterator it2 = playlistStoreCatalogLoader.playlists.iterator();
            boolean z = false;
            while (it2.hasNext()) {
                ChannelEntry2 channelEntry22 = (ChannelEntry2) it2.next();
                if (channelEntry22.sourceKey.equals(str) && !channelEntry22.groupName.equals(string)) {
                    // The matching entry is rebuilt by encoding and decoding it, and only the
                    // rebuilt entry's groupName is changed.
                    byte[] bArrEncodeAll = ChannelEntry2.encodeAll(Collections.singletonList(channelEntry22));
                    channelEntry22 = (ChannelEntry2) ChannelEntry2.decodeAll(bArrEncodeAll).get(0);
                    channelEntry22.groupName = string;
                    arrayList2.add(channelEntry22);
                    z = true;
                } else {
                    arrayList2.add(channelEntry22);
                }
            }
            // Nothing is written when no entry changed. Storage is written before the in-memory
            // list is swapped, so if the write throws, the old list stays in place.
            if (z) {
                playlistStoreCatalogLoader.storage.saveLists(arrayList2);
                playlistStoreCatalogLoader.playlists = Collections.unmodifiableList(arrayList2);
            }
        }
    }
}
