/*
 * Unchecked exception that only passes a message to RuntimeException.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String message) {
        super(message);
    }
}
