/*
 * One row of the quality panel: the version name (e.g. "1080p"), the label shown with its suffixes
 * and the plan indexes of the sources in that version.
 */
package unnamed;

import java.util.List;

public final class SourceGroup {
    public final String name;
    public final String label;
    public final List members;

    public SourceGroup(String name, String label, List members) {
        this.name = name;
        this.label = label;
        this.members = members;
    }
}
