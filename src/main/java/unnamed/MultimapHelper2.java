/*
 * Static pass-throughs to Guava's ListMultimap for getting, removing and replacing all values of
 * one key, using raw types.
 */
package unnamed;

import com.google.common.collect.ListMultimap;

import java.util.Collection;

public abstract class MultimapHelper2 {
    /** Retorna os valores associados a key. */
    public static Collection getValues(ListMultimap multimap, Object key) {
        // Guava returns a live view, so later changes to the multimap show through it.
        return multimap.get(key);
    }

    /** Remove todos os valores associados a key e retorna eles. */
    public static Collection removeValues(ListMultimap multimap, Object key) {
        // An absent key gives an empty collection, not null.
        return multimap.removeAll(key);
    }

    /** Substitui todos os valores de uma chave e retorna os anteriores. */
    public static Collection replaceAllValues(ListMultimap multimap, Object key, Iterable values) {
        return multimap.replaceValues(key, values);
    }
}
