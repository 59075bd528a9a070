/*
 * Mutable holder that pairs a public counter with a list of items.
 */
package unnamed;

import java.util.ArrayList;

public final class Bucket {
	public int count;
	public final ArrayList items = new ArrayList<>();
}
