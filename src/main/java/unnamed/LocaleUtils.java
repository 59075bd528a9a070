/*
 * Gives the JVM default locale used for display formatting.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleUtils {

    public static Locale getDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }
}
