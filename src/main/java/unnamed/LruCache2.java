/*
 * The LinkedHashMap is built in access order, so reads also move an entry to the end, and
 * removeEldestEntry drops the least recently used entry once the size passes 300.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

// Mapa por ordem de acesso com teto de 300 entradas. No modo 1, um valor novo ou
// diferente agenda o salvamento do painel dono para daqui a 3 s.
public final class LruCache2 extends LinkedHashMap {
  public final int kind;
  public final Object o;

  public LruCache2(TaskWrapper o) { super(16, 0.75f, true); kind = 0; this.o = o; }

  public LruCache2(HomeView panel) { super(64, 0.75f, true); kind = 1; o = panel; }

  @Override public Object put(Object key, Object value) {
    if (kind == 1) {
      String k = (String) key;
      String v = (String) value;
      String previous = (String) super.put(k, v);
      // Removing the pending save before reposting means a burst of changes saves once, 3 s after
      // the last one. A null or unchanged value posts nothing.
      if (v != null && !v.equals(previous)) {
        HomeView panel = (HomeView) o;
        CarouselTask save = panel.initialRemoveTask;
        panel.removeCallbacks(save);
        panel.postDelayed(save, 3000L);
      }
      return previous;
    }
    return super.put(key, value);
  }

  @Override public final boolean removeEldestEntry(Map.Entry eldest) {
    return size() > 300;
  }
}
