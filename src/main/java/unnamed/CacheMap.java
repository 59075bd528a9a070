/*
 * Pairs a value map with a time map under the same string keys. expiry starts at -1 and size at 0.
 */
package unnamed;

import java.util.HashMap;

public final class CacheMap {
	public final HashMap keyedValues;
	public final HashMap keyedTimes;
	public long expiry;
	public long size;

	public CacheMap() {
		this.keyedValues = new HashMap();
		this.keyedTimes = new HashMap();
		this.expiry = -1;
	}

	/**
	 * Synchronized so that both maps drop the key together under this object's lock.
	 */
	public synchronized void removeEntry(String key) {
		this.keyedValues.remove(key);
		this.keyedTimes.remove(key);
	}
}
