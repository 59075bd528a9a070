/*
 * Immutable result of a request: a type, cache and streaming flags, body bytes, a content type, a
 * message and a code. A null content type or message becomes an empty string, while data may stay
 * null.
 */
package unnamed;

public final class RequestResult {
    public final int type;
    public final boolean cached;
    public final boolean streaming;
    public final byte[] data;
    public final String contentType;
    public final String message;
    public final int code;

    public RequestResult(int type, boolean cached, boolean streaming,
                  byte[] data, String contentType, String message, int code) {
        this.type = type;
        this.cached = cached;
        this.streaming = streaming;
        this.data = data;
        this.contentType = contentType == null ? "" : contentType;
        this.message = message == null ? "" : message;
        this.code = code;
    }

    /**
     * Builds a type 2 result with no data. The first argument goes into code, not type.
     */
    public static RequestResult error(int kind, String info) {
        return new RequestResult(2, false, false, null, "", info, kind);
    }
}
