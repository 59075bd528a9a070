/*
 * Orders Integer indexes into a list of names, using a ProbeCache and one fixed reference time for
 * every comparison.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;

public final class StringIndexComparator implements Comparator {
    public final ProbeCache scorer;
    public final ArrayList names;
    public final long referenceTime;

    public StringIndexComparator(ProbeCache scorer, ArrayList names, long referenceTime) {
        this.scorer = scorer;
        this.names = names;
        this.referenceTime = referenceTime;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        Integer num2 = (Integer) obj2;
        ProbeCache cache = this.scorer;
        ArrayList arrayList = this.names;
        String str = (String) arrayList.get(num);
        long time = this.referenceTime;
        boolean firstCooling = cache.isCoolingDown(time, str);
        boolean secondCooling = cache.isCoolingDown(time, (String) arrayList.get(num2));
        // Boolean.compare ranks false before true, so names not cooling down sort first. For
        // example, if index 0 is cooling and index 1 is not, the result is 1 and index 1 comes
        // first.
        int compare = Boolean.compare(firstCooling, secondCooling);
        if (compare != 0) {
            return compare;
        }
        // The arguments are swapped, so among equals on cooling, a higher score sorts earlier.
        return Double.compare(cache.score(time, (String) arrayList.get(num2)), cache.score(time, (String) arrayList.get(num)));
    }
}
