/*
 * Helpers of PlayerActivity's source order and quality panel: skipping full lists, the full-list
 * prompt, resolution and quality scores, and the lists that may be tried.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlayerUtils {
    public static final Pattern RESOLUTION = Pattern.compile("(\\d{3,4})\\s*[x\u00d7X]\\s*(\\d{3,4})");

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

    /** "1920x1080" (or with ×) to {1920, 1080}; null when the text holds no size. */
    public static int[] parseResolution(String resolution) {
        if (resolution == null) {
            return null;
        }
        Matcher matcher = RESOLUTION.matcher(resolution);
        if (!matcher.find()) {
            return null;
        }
        return new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    /** 4 for 4K, 3 for Full HD, 2 for HD, 1 for anything smaller. */
    public static int resolutionScore(int width, int height) {
        if (width >= 3600 || height >= 2000) {
            return 4;
        }
        if (width >= 1800 || height >= 1000) {
            return 3;
        }
        if (width >= 1200 || height >= 700) {
            return 2;
        }
        return 1;
    }

    /** Same scale from an upper-case quality label; 0 when the label names no quality. */
    public static int qualityScore(String upperQuality) {
        String quality = upperQuality == null ? "" : upperQuality.toUpperCase(Locale.ROOT);
        if (quality.contains("4K") || quality.contains("UHD") || quality.contains("2160")) {
            return 4;
        }
        if (quality.contains("FHD") || quality.contains("FULL HD") || quality.contains("1080")) {
            return 3;
        }
        if (quality.contains("HD") || quality.contains("720")) {
            return 2;
        }
        if (quality.contains("SD") || quality.contains("480")) {
            return 1;
        }
        return 0;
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
