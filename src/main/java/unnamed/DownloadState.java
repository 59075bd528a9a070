/*
 * Mutable holder of one download's filter info, text, status flags and start and end times.
 */
package unnamed;

public final class DownloadState {
    public SearchFilter info;
    public String text;
    public boolean ready;
    public boolean hidden;
    public boolean active;
    public boolean loading;
    public boolean enabled;
    public long startedAt;
    public long endedAt;
}
