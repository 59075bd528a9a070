/*
 * Outcome of ApiSession.requestDemo: rejected when the server refused the user and password
 * (login_recusado), result holding the verified state reply on success, a message for the log
 * ("" on success) and the seconds the server asked to wait before another try.
 */
package unnamed;

public final class DemoResult {
    public final boolean rejected;
    public final ApiError result;
    public final String message;
    public final int retryAfterSeconds;

    public DemoResult(boolean rejected, ApiError result, String message, int retryAfterSeconds) {
        this.rejected = rejected;
        this.result = result;
        this.message = message;
        this.retryAfterSeconds = retryAfterSeconds;
    }

    /** A failure that may be tried again after retryAfterSeconds (0 when the server gave none). */
    public static DemoResult error(int retryAfterSeconds, String message) {
        return new DemoResult(false, null, message, retryAfterSeconds);
    }
}
