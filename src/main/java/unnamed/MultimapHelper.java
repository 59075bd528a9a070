/*
 * Static pass-throughs to Guava's SortedSetMultimap for reading, removing and replacing the values
 * stored under one key. Each operation comes in two forms with the same call: one returns a
 * Collection and one returns a Set. Raw types are used, so callers cast elements themselves.
 */
package unnamed;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public abstract class MultimapHelper {
    /**
     * <p>Returns the values for key for values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @return the collection
     */
    public static Collection getValues(SortedSetMultimap multimap, Object key) {
        // Guava's get returns a view backed by the multimap, so later puts for this key show up in
        // it; for an absent key it is empty, not null.
        return multimap.get(key);
    }

    /**
     * <p>Returns the values for key for values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @return the set
     */
    public static Set getValueSet(SortedSetMultimap multimap, Object key) {
        // SortedSetMultimap declares get with a SortedSet result, so the same call fits Set
        // without a cast.
        return multimap.get(key);
    }

    /**
     * <p>Remove all values for key from values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @return the collection
     */
    public static Collection removeValues(SortedSetMultimap multimap, Object key) {
        // removeAll returns the removed values as a collection no longer backed by the multimap;
        // an absent key yields an empty one.
        return multimap.removeAll(key);
    }

    /**
     * <p>Remove all values for key from values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @return the set
     */
    public static Set removeValueSet(SortedSetMultimap multimap, Object key) {
        // Same removeAll call; its SortedSet result is returned as a Set.
        return multimap.removeAll(key);
    }

    /**
     * <p>Replaces all values for key from values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @param values the values
     * @return the collection
     */
    public static Collection replaceValues(SortedSetMultimap multimap, Object key, Iterable values) {
        // replaceValues stores the new values for key and returns the values it replaced.
        return multimap.replaceValues(key, values);
    }

    /**
     * <p>Replaces all values for key from values-view collection instance</p>
     *
     * @param multimap the multimap
     * @param key the key
     * @param values the values
     * @return the set
     */
    public static Set replaceValueSet(SortedSetMultimap multimap, Object key, Iterable values) {
        // Same replaceValues call; its SortedSet result is returned as a Set.
        return multimap.replaceValues(key, values);
    }
}
