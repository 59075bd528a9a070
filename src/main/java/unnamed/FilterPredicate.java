package unnamed;

import com.google.common.base.Predicate;
import com.google.common.reflect.ClassPath;

/**
 * Guava predicate whose test is fixed by type: 0 keeps top-level ClassPath entries, 1 defers to
 * StringChecks.isValid for strings, and other values keep interface classes. Input must match the
 * cast for its type.
 */
public final class FilterPredicate implements Predicate {
    public final int type;

    public FilterPredicate(int i) {
        this.type = i;
    }

    @Override
    public final boolean apply(Object obj) {
        switch (this.type) {
            case 0:
                return ((ClassPath.ClassInfo) obj).isTopLevel();
            case 1:
                return StringChecks.isValid((String) obj);
            default:
                return ((Class) obj).isInterface();
        }
    }
}
