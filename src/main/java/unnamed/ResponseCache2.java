/*
 * Keeps per-key state in one map, used in two ways. applyResponse and getCachedValue keep a
 * StreamInfo entry per name, while fetchIfStale and recordTime keep a Long expiry time per
 * normalized host. fetchIfStale skips HostValidator.verify for 60 seconds after a recorded check.
 * A successful check and a plain IOException both record a new expiry.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class ResponseCache2 {
	public final HashMap cache;

	/**
	 * Not synchronized itself; applyResponse calls it while holding the lock. A new entry starts
	 * with an empty name and Long.MIN_VALUE as the unset time.
	 */
	public StreamInfo getOrCreateEntry(final String s) {
		final StreamInfo streamInfo = (StreamInfo)this.cache.get(s);
		if (streamInfo != null) {
			return streamInfo;
		}
		final StreamInfo s2 = new StreamInfo();
		s2.name = "";
		s2.startMillis = Long.MIN_VALUE;
		s2.endMillis = Long.MIN_VALUE;
		this.cache.put(s, s2);
		return s2;
	}

	public synchronized void applyResponse(final String s, final MessageResult messageResult, final long n) {
		final StreamInfo orCreateEntry = this.getOrCreateEntry(s);
		// active is cleared on every response, success or failure.
		orCreateEntry.active = false;
		if (messageResult != null && messageResult.kind == 1) {
			if (messageResult.ok) {
				// An enabled response only refreshes an entry that already has a source. With no
				// source it falls through to the failure branch.
				if (orCreateEntry.source != null) {
					orCreateEntry.startMillis = n;
					orCreateEntry.endMillis = Long.MIN_VALUE;
					return;
				}
			} else {
				final ParsedConfig league = LeagueParser.parseLeague(messageResult.body);
				// The parsed config is accepted only when its name equals the key and it is
				// enabled.
				if (league != null && league.name.equals(s) && league.enabled) {
					orCreateEntry.source = league;
					orCreateEntry.name = messageResult.title;
					orCreateEntry.startMillis = n;
					orCreateEntry.endMillis = Long.MIN_VALUE;
					return;
				}
			}
		}
		// Failure: remember when it happened and the delay (capped at one hour)
		orCreateEntry.endMillis = n;
		// A code of 7200 is stored as 3_600_000 and a negative code as 0. A null result also
		// stores 0.
		orCreateEntry.sizeBytes = ((messageResult == null) ? 0L : Math.max(0, Math.min(3600, messageResult.code)) * 1000L);
	}

	public synchronized String getCachedValue(final String s) {
		String name = "";
		final StreamInfo streamInfo = (StreamInfo)this.cache.get(s);
		// The name is returned only once a source has been set, so entries that have only failed
		// give an empty string.
		if (streamInfo != null && streamInfo.source != null) {
			name = streamInfo.name;
		}
		return name;
	}

	public synchronized void recordTime(final long n, final String s) {
		// More than 64 entries clears the whole map, StreamInfo entries included, instead of
		// removing one.
		if (this.cache.size() > 64) {
			this.cache.clear();
		}
		this.cache.put(s, n + 60000L);
	}

	public synchronized void removeEntry(final String s) {
		this.cache.remove(s);
	}

	// Every variant starts from an empty map
	public ResponseCache2(final int variant) {
		this.cache = new HashMap();
	}

	public void fetchIfStale(final long n, final String s) throws IOException {
		final String normalizeHost = HostValidator.normalizeHost(s);
		synchronized (this) {
			final Long n2 = (Long)this.cache.get(normalizeHost);
			// Skips the check while n lies in the 60 seconds before the stored expiry. An n
			// earlier than that window, such as after a clock change, checks again.
			if (n2 != null && n < n2 && n >= n2 - 60_000L) {
				return;
			}
		}
		try {
			HostValidator.checkPanelAddress(s);
		} catch (final ResponseException ex) {
			synchronized (this) {
				this.cache.remove(normalizeHost);
			}
			throw ex;
		} catch (final IOException ex2) {
			this.recordTime(n, normalizeHost);
			throw ex2;
		}
		this.recordTime(n, normalizeHost);
	}
}
