/*
 * Checked exception that is cheap to create because no stack is captured.
 */
package unnamed;

public final class StacklessException extends Exception {
    // Skips capturing a stack trace.
    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }
}
