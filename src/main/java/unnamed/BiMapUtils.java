/*
 * Passes a BiMap through to its values_2 method and returns the resulting Collection.
 */
package unnamed;

import com.google.common.collect.BiMap;

import java.util.Collection;

public abstract class BiMapUtils {
    public static Collection valuesOf(BiMap biMap) {
        return biMap.values_2();
    }
}
