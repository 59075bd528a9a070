/*
 * Plain holder for one channel's parsed data: name, aliases, two URL matches, three start/end
 * ranges, group, tags and position.
 */
package unnamed;

import java.util.ArrayList;

public final class ChannelRecord {
	public String name = "";
	public final ArrayList aliases = new ArrayList<>();
	public MatchData primaryUrl;
	public MatchData secondaryUrl;
	public final int[] rangeStarts = new int[3];
	public final int[] rangeEnds = new int[3];
	public String group = "";
	public final ArrayList tags = new ArrayList<>();
	public int position;
}
