/*
 * Per-playlist caches live in m3u_-prefixed folders under cacheDir. findEntry reads a playlist's
 * live cache once and reuses that map until meta.txt changes its modification time or length;
 * describe formats the counts stored in meta.txt. Both fall back to null or a bare label while
 * cacheDir is unset.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Caches locais das listas M3U: consulta de entradas e resumo das contagens.
public abstract class M3uCache {

  // Pasta dos caches de listas. Enquanto for null, não há consulta.
  public static volatile File cacheDir;
  // Por lista: assinatura do meta.txt e o mapa lido do cache; relido quando o meta muda.
  public static final HashMap cache = new HashMap();

  /**
   * Synchronized on the class, so concurrent lookups never rebuild the same playlist at once or
   * touch the shared HashMap together.
   */
  public static synchronized CacheEntry findEntry(ChannelEntry2 item,
                                                  String wanted) {
    if (cacheDir == null) return null;

    File meta = new File(playlistDir(item.key), "meta.txt");
    // A missing meta.txt reports 0 for both values, giving the signature 0:0, so the cache is
    // still read once and kept.
    String sig = meta.lastModified() + ":" + meta.length();
    Object[] hit = (Object[]) cache.get(item.key);
    if (hit == null || !sig.equals(hit[0])) {

      File dir = playlistDir(item.key);

      ArrayList keys = PlaylistUtils2.buildSearchKeys(item.name);
      ArrayList extras = item.extraKeys();
      // Search keys from the name plus the extra keys, deduplicated in first-seen order, then
      // sorted before the cache is read.
      Set wantedSet = new LinkedHashSet(keys);
      wantedSet.addAll(extras);
      ArrayList wantedList = new ArrayList(wantedSet);
      Collections.sort(wantedList, new SortComparator(14));
      hit = new Object[] {sig, PlaylistUtils2.readLiveCache(dir, wantedList)};
      cache.put(item.key, hit);
    }
    return (CacheEntry) ((Map) hit[1]).get(wanted);
  }


  public static String describe(ChannelEntry2 item) {
    Map meta = cacheDir == null ? Collections.emptyMap()
        : PlaylistUtils2.readMetaMap(playlistDir(item.key));
    if (meta.isEmpty()) return "Link M3U";
    return "Link M3U · " + formatCount((String) meta.get("canais")) + " canais · "
        + formatCount((String) meta.get("filmes")) + " filmes · "
        + formatCount((String) meta.get("series")) + " séries";
  }

  public static String formatCount(String n) {
    // pt-BR groups thousands with dots, so 12345 becomes 12.345. A null, blank or non-numeric
    // count shows as 0.
    try { return String.format(new Locale("pt", "BR"), "%,d", Long.parseLong(n)); }
    catch (RuntimeException e) { return "0"; }
  }


  public static File playlistDir(String key) {
    return new File(cacheDir, Strings.concatStrings("m3u_", key));
  }
}
