/*
 * One game line of the matches screen: the game, its competition heading and allowed group, the
 * channels of the user's lists that show it (and extra ones), reminder state and display flags.
 */
package unnamed;

import java.util.ArrayList;

public final class Section {
    public String key = "";
    public String group = "";
    public String suffix = "";
    public int state;
    public Game game;
    public TeamRecord team;
    public final ArrayList channels = new ArrayList();
    public final ArrayList extraChannels = new ArrayList();
    public final ArrayList collections = new ArrayList();
    public final ArrayList entries = new ArrayList();
    public final ArrayList names = new ArrayList();
    public final ArrayList results = new ArrayList();
    public boolean muted;
    public boolean pinned;
    public boolean reminder;
    public int reminderState;
}
