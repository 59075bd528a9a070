/*
 * Implements UrlSigner2 by parsing the given JSON into a ProgressStore, adding one entry built
 * from the constructor's user, device, secret, timestamp, expiry and nonce, and returning the
 * store as JSON.
 */
package unnamed;

public final class UrlSigner implements UrlSigner2 {
    public final int kind;
    public final long timestamp;
    public final long expiry;
    public final long nonce;
    public final String userId;
    public final String deviceId;
    public final String secret;

    public UrlSigner(int kind, long timestamp, long expiry, long nonce, String userId, String deviceId, String secret) {
        this.kind = kind;
        this.userId = userId;
        this.deviceId = deviceId;
        this.secret = secret;
        this.timestamp = timestamp;
        this.expiry = expiry;
        this.nonce = nonce;
    }

    @Override
    public final String resolve(String json) {
        // Both branches run the same three steps, so kind does not change the result. Each call
        // parses the input anew, so the same fields are added to whatever JSON is passed in.
        switch (kind) {
            case 0: {
                ProgressStore store = ProgressStore.fromJson(json);
                store.put2(userId, deviceId, secret, timestamp, expiry, nonce);
                return store.toJson();
            }
            default: {
                ProgressStore store = ProgressStore.fromJson(json);
                store.put2(userId, deviceId, secret, timestamp, expiry, nonce);
                return store.toJson();
            }
        }
    }
}
