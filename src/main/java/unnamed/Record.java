/*
 * A mutable holder for a name, a url and a token, plus timestamp and expiresAt values stored as
 * longs.
 */
package unnamed;

public final class Record {
    public long timestamp;
    public String name;
    public String url;
    public long expiresAt;
    public String token;
}
