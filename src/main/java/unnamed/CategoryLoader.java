/*
 * Loads the VOD and series catalogs from an IPTV player API into a record writer, one media type
 * at a time. For each type it downloads the category list, merges it with cached categories and
 * stores the results in the shared maps. It then streams the items through a StreamCounter
 * that fills count arrays. Those counts decide whether the type looks like it lost its category
 * names; if so, the load is either aborted by throwing or the shared flagged slot is set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

public final class CategoryLoader implements IoConsumer {
    public final long lastCheck;
    public final ChannelEntry2 config;
    public final CatalogManager session;
    public final EnumMap categoriesByType;
    public final EnumMap namesByType;
    public final boolean checkNames;
    public final DetTransaction filter;
    public final boolean checkEmpty;
    public final boolean strict;
    public final boolean[] flagged;

    public CategoryLoader(CatalogManager catalogService, ChannelEntry2 sourceConfig, EnumMap loadedCats, EnumMap queriedCats, boolean forceRefresh, DetTransaction channelIdx, boolean verbose, boolean silentFail, long lastRefreshTime, boolean[] out) {
        this.session = catalogService;
        this.config = sourceConfig;
        this.categoriesByType = loadedCats;
        this.namesByType = queriedCats;
        this.checkNames = forceRefresh;
        this.filter = channelIdx;
        this.checkEmpty = verbose;
        this.strict = silentFail;
        this.lastCheck = lastRefreshTime;
        this.flagged = out;
    }

    @Override
    public final void accept(RecordWriter recordWriter) throws IOException {
        for (MediaType2 mediaType2 : MediaType2.values()) {
            boolean z2 = mediaType2 == MediaType2.SERIE;
            // Any type other than SERIE uses the VOD endpoints.
            InputStreamReader categoriesReader = IptvApi.openReader(60000, IptvApi.buildPlayerApiUrl(this.config) + "&action=" + (z2 ? "get_series_categories" : "get_vod_categories"));
            HashMap mapParseCategoryMap;
            try {
                mapParseCategoryMap = AppUtil.parseCategoryMap(categoriesReader);
            } catch (Throwable th) {
                try {
                    categoriesReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            categoriesReader.close();
            // categoriesByType gets the server map merged with the cached one, while namesByType
            // gets only the keys the server returned.
            HashMap mapReadCacheMap = PlaylistUtils2.mergeMaps(mapParseCategoryMap, PlaylistUtils2.toCategoryMap(this.session.readCacheMap(this.config.key, ".cats-" + mediaType2.name().toLowerCase(Locale.ROOT))));
            this.categoriesByType.put(mediaType2, mapReadCacheMap);
            this.namesByType.put(mediaType2, mapParseCategoryMap.keySet());
            int iCount = 0;
            // iCount counts categories with a non-blank name; zero means no usable names came
            // back.
            for (String str : (Collection<String>) mapParseCategoryMap.values()) {
                if (str != null && !str.trim().isEmpty()) {
                    iCount++;
                }
            }
            int[] iArr = new int[1];
            int[] iArr2 = new int[1];
            int[] iArr3 = new int[1];
            StreamCounter itemHandler = new StreamCounter(this.session, this.checkNames, iArr, iArr2, mapParseCategoryMap, iArr3, recordWriter, mediaType2, this.filter);
            InputStreamReader inputStreamReaderOpenReader = IptvApi.openReader(60000, IptvApi.buildPlayerApiUrl(this.config) + "&action=" + (z2 ? "get_series" : "get_vod_streams"));
            try {
                AppUtil.parseStreamList(inputStreamReaderOpenReader, mediaType2, mapReadCacheMap, itemHandler);
            } catch (Throwable th) {
                try {
                    inputStreamReaderOpenReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            inputStreamReaderOpenReader.close();
            int i = iArr[0];
            int i2 = iArr3[0];
            // A type is suspect when at least 50 items came back and either no category has a name
            // or iArr3 exceeds half the items; 2L keeps the product in long. Example: 120 items
            // with 70 in iArr3 gives 140 > 120, so it is suspect.
            boolean z3 = i >= 50 && (iCount <= 0 || i2 * 2L > i);
            long jCurrentTimeMillis = System.currentTimeMillis();
            if (z3 && this.checkEmpty && !this.strict) {
                long j = this.lastCheck;
                // It throws only when checkEmpty is set, strict is not, and lastCheck is unset or
                // falls within the past 24 hours and not in the future. The throw skips the flag
                // and all remaining media types.
                if (j <= 0 || (j <= jCurrentTimeMillis && jCurrentTimeMillis - j < 86400000)) {
                    throw new ChannelIoException(((mediaType2 == MediaType2.SERIE) ? "séries" : "filmes") + " sem os nomes das categorias (" + iArr[0] + " itens, " + iArr2[0] + " sem nome, " + mapReadCacheMap.size() + " categorias)");
                }
            }
            // Otherwise a suspect type only sets flagged[0], which no code here ever clears.
            if (z3) {
                this.flagged[0] = true;
            }
        }
    }
}
