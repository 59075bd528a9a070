/*
 * Outcome of a call to the app's backend: type 1 is a verified answer (with the parsed
 * subscription, the raw body, its signature, the nonce and key id), 3 a refused registration, 0 a
 * failure with its message and how many seconds to wait before retrying.
 */
package unnamed;

public final class ApiError {
    public final int type;
    public final Subscription subscription;
    public final byte[] payload;
    public final String signature;
    public final String nonce;
    public final String keyId;
    public final String message;
    public final int retryAfter;

    public ApiError(int type, Subscription subscription, byte[] payload, String signature, String nonce,
                    String keyId, String message, int retryAfter) {
        this.type = type;
        this.subscription = subscription;
        this.payload = payload;
        this.signature = signature;
        this.nonce = nonce;
        this.keyId = keyId;
        this.message = message == null ? "" : message;
        this.retryAfter = retryAfter;
    }

    public static ApiError error(int retryAfter, String message) {
        return new ApiError(0, null, null, null, null, null, message, retryAfter);
    }
}
