/*
 * Keeps one context per thread: an Object[8] with seven HashMaps in slots 0–6 and an Integer
 * nesting depth in slot 7. increment creates the context on the first call and deepens it on later
 * calls. decrement undoes one level and drops the context when the depth reaches zero, so calls
 * must come in balanced pairs. Outside such a span, put3 does nothing and get2 returns null.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Contexto por thread: 7 mapas e, na posição 7, a profundidade de aninhamento.
public abstract class ThreadLocalCounters {
    public final static ThreadLocal CONTEXT = new java.lang.ThreadLocal<>();

    public static void increment() {
        Object value = CONTEXT.get();
        Object[] o = (Object[]) value;
        if (o != null) {
            // A nested call keeps the existing maps and only raises the depth, for example from 1
            // to 2.
            int count = ((Integer) o[7]).intValue() + 1;
            o[7] = count;
        } else {
            Object[] contextObj = new Object[8];

            int mapCount = 0;
            do {
                HashMap ctxMap = new HashMap();
                contextObj[mapCount++] = ctxMap;

            } while (mapCount < 7);
            contextObj[7] = 1;
            CONTEXT.set(contextObj);
        }
    }

    public static void decrement() {
        ThreadLocal value = CONTEXT;
        Object[] o = ((Object[]) value.get());
        if (o == null) {
            return;
        }

        int counter = ((Integer) o[7]).intValue() - 1;
        // Leaving depth 1 removes the thread's context, discarding all seven maps at once.
        if (counter <= 0) {
            value.remove();
            return;
        }
        o[7] = counter;
    }

    public static void put3(int mapa, String key, Serializable value) {
        // mapa must be 0 to 6: slot 7 holds the Integer depth and fails the Map cast, and larger
        // values throw ArrayIndexOutOfBoundsException; a null key or value is silently ignored.
        int idx = mapa;
        Object[] context = (Object[]) CONTEXT.get();
        if (context == null || key == null || value == null) {
            return;
        }
        ((Map) context[idx]).put(key, (Object) value);
    }

    public static Object get2(int mapa, String key) {
        int idx = mapa;
        Object[] context = (Object[]) CONTEXT.get();
        if (context == null || key == null) {
            return null;
        }
        return ((Map) context[idx]).get(key);
    }
}
