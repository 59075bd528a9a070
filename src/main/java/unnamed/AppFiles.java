/*
 * The app's files directory, kept where code without a Context can reach it; PlayerActivity sets
 * it when it opens.
 */
package unnamed;

import java.io.File;

public final class AppFiles {
    public static volatile File dir;
}
