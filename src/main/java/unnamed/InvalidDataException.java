/*
 * Unchecked exception that carries only a message string.
 */
package unnamed;

public final class InvalidDataException extends RuntimeException {
    public InvalidDataException(String message) {
        super(message);
    }
}
