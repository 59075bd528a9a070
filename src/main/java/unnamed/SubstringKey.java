/*
 * Hash key over a slice of a ConfigState's source URL; equality is decided by
 * CatalogBuilder.sameTitleSuffix.
 */
package unnamed;

public final class SubstringKey {
    public final ConfigState source;
    public final int hash;

    public SubstringKey(ConfigState s) {
        source = s;
        String text = s.source.url;
        int h = 0;
        // Uses String.hashCode's multiply-by-31 scheme over index..position-1. For example, "ab"
        // gives 97*31+98 = 3105, and an empty range gives 0.
        for (int i = s.index; i < s.position; i++) {
            h = h * 31 + text.charAt(i);
        }
        hash = h;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof SubstringKey
                && CatalogBuilder.sameTitleSuffix(source, ((SubstringKey) o).source);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
