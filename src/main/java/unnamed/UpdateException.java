/*
 * Thrown while installing an update when the downloaded APK is not the published version or no
 * longer matches its published hash; WorkTask then asks for a fresh download.
 */
package unnamed;

public final class UpdateException extends Exception {
    public UpdateException(String message) {
        super(message);
    }
}
