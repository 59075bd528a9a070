/*
 * The telatvfilmes:// links InicioActivity answers, in the form the launcher showcase builds them
 * (VitrineProvider entries: telatvfilmes://titulo/<id>, telatvfilmes://canal/<id>): the search
 * screen, a title, a channel and a category, each id URL-encoded.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public final class DeepLinks {
    public static final String CATEGORY_PREFIX = "telatvfilmes://categoria/";
    public static final List knownLinks = Arrays.asList("telatvfilmes://buscar", "telatvfilmes://titulo/",
            "telatvfilmes://canal/", CATEGORY_PREFIX);

    /**
     * The category name of a telatvfilmes://categoria/<name> link, decoded; null for any other
     * link, an empty name or a malformed escape.
     */
    public static String parseCategoryLink(String link) {
        if (link == null || !link.startsWith(CATEGORY_PREFIX)) {
            return null;
        }
        try {
            String name = URLDecoder.decode(link.substring(CATEGORY_PREFIX.length()), "UTF-8");
            return name.isEmpty() ? null : name;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}
