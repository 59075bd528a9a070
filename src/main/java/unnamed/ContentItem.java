/*
 * Value holder for a keyed entry with a label, a timestamp, an enabled flag and a list that can
 * only be read through this object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item imutável; a lista recebida é exposta somente para leitura.
 */
public final class ContentItem {

    public final String key;
    public final String label;
    public final long timestamp;
    public final boolean enabled;
    public final List items;

    public ContentItem(String key, String label, long timestamp,
            boolean enabled, ArrayList items) {
        this.key = key;
        // validate runs after key is stored. If it throws, construction fails and the object is
        // never returned.
        KeyValidator.validate(key);
        this.label = label;
        this.timestamp = timestamp;
        this.enabled = enabled;
        // The unmodifiable wrapper is a view, so later changes to the caller's ArrayList still
        // show through items.
        this.items = Collections.unmodifiableList(items);
    }
}
