/*
 * Thrown by UpdateManager.downloadApk when the update folder has less free space than twice the
 * APK plus 50 MB.
 */
package unnamed;

import java.io.IOException;

public final class NotEnoughSpaceException extends IOException {
    public NotEnoughSpaceException() {
        super("sem espa\u00e7o para baixar");
    }
}
