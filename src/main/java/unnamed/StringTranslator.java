/*
 * Maps strings through the translations map, but strings present as keys of keys pass through
 * unchanged. EMPTY holds two empty maps, so it returns every input as is.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class StringTranslator {

    public final Map keys;
    public final Map translations;
    public static final StringTranslator EMPTY = new StringTranslator(Collections.EMPTY_MAP, Collections.EMPTY_MAP);

    public StringTranslator(Map keys, Map translations) {
        this.keys = keys;
        this.translations = translations;
    }


    public final String translate(String input) {
        Set keys = this.keys.keySet();
        // Null input and anything in keys come back unchanged, and so does an input without a
        // translation: with translations {"x"→"y"}, "x" gives "y" unless "x" is a key of keys.
        if (input == null || keys.contains(input)) {
            return input;
        }
        String translation = (String) this.translations.get(input);
        if (translation == null) {
            return input;
        }
        return translation;
    }


}
