/*
 * Outcome of asking one list's addresses whether they answer: the list, the first address that
 * answered (if any), the last error and when the check ran.
 */
package unnamed;

public final class ProbeResult {
    public String key = "";
    public boolean ok;
    public String address = "";
    public String error = "";
    public long checkedAt;
}
