/*
 * Holds one schedule tab: a fixed kind and label, whether it is selected, a list of channels, and
 * editable query and text fields.
 */
package unnamed;

import java.util.ArrayList;

public final class ScheduleTab {

    public final int kind;
    public boolean selected;
    public final String label;
    public final ArrayList<Section> channels = new ArrayList<>();
    public String query = "";
    public String title = "";
    public String subtitle = "";
    public String description = "";

    public ScheduleTab(int kind) {
        this.kind = kind;
        // Kind 0 gets "Agora", kind 1 gets "Mais tarde", and every other value, negatives
        // included, gets "Encerrados".
        this.label = kind == 0 ? "Agora" : (kind == 1 ? "Mais tarde" : "Encerrados");
    }

    public ScheduleTab(int kind, String label) {
        this.kind = kind;
        this.label = label;
    }

    public final boolean hasQuery() {
        return !query.isEmpty();
    }
}
