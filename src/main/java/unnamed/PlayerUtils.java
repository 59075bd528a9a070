/*
 * Helpers of PlayerActivity's source order: skipping full lists, the full-list prompt and the
 * lists that may be tried.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PlayerUtils {
    /**
     * When the source at position from is a full list (isFull), the first later position before
     * end whose source can be tried (usable) is moved to from, so full lists wait behind it.
     * Returns 1 when only full lists are left in the range, else 0. For example [2, 0, 1] with 2
     * full and 0 usable becomes [0, 2, 1].
     */
    public static int advancePastFullLists(ArrayList order, int from, int end, ItemFilter isFull, ItemFilter usable) {
        if (from < 0 || from >= order.size() || !isFull.accept2(order.get(from))) {
            return 0;
        }
        for (int position = from + 1; position < Math.min(end, order.size()); position++) {
            Object index = order.get(position);
            if (!isFull.accept2(index) && usable.accept2(index)) {
                order.remove(position);
                order.add(from, index);
                return 0;
            }
        }
        return 1;
    }

    /** The prompt shown before opening a list whose screens are all in use. */
    public static DeviceKeyStore displayName(String listName) {
        String name = listName == null || listName.trim().isEmpty() ? "Esta lista" : "A " + listName.trim();
        return new DeviceKeyStore(name + " est\u00e1 com todas as telas em uso",
                "Quem j\u00e1 assiste em outro aparelho pode cair se voc\u00ea abrir aqui.",
                Arrays.asList("Assistir mesmo assim", "Voltar"), false);
    }

    /**
     * A copy of lists without the lists that appear in sources with every screen in use, unless
     * the user accepted them.
     */
    public static HashSet filterSources(HashSet lists, ArrayList sources, Set accepted) {
        HashSet result = new HashSet<>(lists);
        for (Object item : sources) {
            DisabledChannel entry = (DisabledChannel) item;
            if (entry.full && !accepted.contains(entry.id)) {
                result.remove(entry.id);
            }
        }
        return result;
    }
}
