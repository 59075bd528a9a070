/*
 * One source of a play plan (Plan.sources): a list that holds the title, with the content id and
 * container extension used to build its stream address, its quality and resolution labels,
 * whether the version is subtitled and whether the list had every screen in use when the plan
 * was made. Plan reads and writes it under the short keys l, n, i, e, q, r, g and o.
 */
package unnamed;

import java.util.Locale;

public final class DisabledChannel {
    public String id = "";
    public String channelName = "";
    public String contentId = "";
    public String containerExt = "";
    public String quality = "";
    public String resolution = "";
    public boolean subtitled;
    public boolean full;
    /** Resolution measured while playing and already written to qualidades.txt. */
    public String sourceType = "";

    /**
     * Version key shared by the copies of one version in several lists: language first, then the
     * quality label, e.g. "Dublado · 1080P"; consecutive sources with the same key form a group.
     */
    public final String group() {
        String label = quality == null ? "" : quality.trim().toUpperCase(Locale.ROOT);
        return (subtitled ? "Legendado" : "Dublado") + (label.isEmpty() ? "" : " \u00b7 " + label);
    }
}
