/*
 * Holds four LongPair slots and an active flag, with no behaviour of its own.
 */
package unnamed;

public final class TrackSet {
	public LongPair first;
	public LongPair second;
	public LongPair third;
	public LongPair fourth;
	public boolean active;

	public TrackSet() {
	}
}
