/*
 * Wraps the given map in an unmodifiable view without copying it, so later changes to the caller's
 * HashMap still show through values. A null map is rejected by Collections.unmodifiableMap.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Result holding a flag, a name and a read-only view of the given values.
 */
public final class ParsedConfig {
    public final boolean enabled;
    public final String name;
    public final Map values;

    public ParsedConfig(boolean enabled, String name, HashMap values) {
        this.enabled = enabled;
        this.name = name;
        this.values = Collections.unmodifiableMap(values);
    }
}
