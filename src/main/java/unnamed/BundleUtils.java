/*
 * Returns the given bundle unchanged, including null.
 */
package unnamed;

import android.os.Bundle;

public abstract class BundleUtils
{
    public static Bundle passthrough(final Bundle bundle) {
        return bundle;
    }
}
