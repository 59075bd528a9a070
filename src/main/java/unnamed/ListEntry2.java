/*
 * Immutable list entry whose constructor normalises its inputs: a null list and a null tag both
 * become empty, and kindIsFive is fixed from kind.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListEntry2 {
  public final List items;
  public final String name;
  public final String label;
  public final String tag;
  public final boolean enabled;
  public final int kind;
  public final boolean kindIsFive;
  public final boolean locked;
  
  public final int priority;

  public ListEntry2(String id, String label, int kind, boolean enabled,
                    List entries, boolean locked, int priority, String tags) {
    this.name = id;
    this.label = label;
    this.kind = kind;
    this.enabled = enabled;
    // An unmodifiable view, so later changes to the passed list still show through.
    this.items = entries == null ? Collections.emptyList() : Collections.unmodifiableList(entries);
    this.locked = locked;
    this.kindIsFive = kind == 5;
    this.priority = priority;
    this.tag = tags == null ? "" : tags;
  }
}
