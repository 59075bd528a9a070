/*
 * Keeps a downloaded binary index and a small state file in storage, and decides from each request
 * result whether to store, clear or only re-date them. updateIndex and expireIfStale change the
 * in-memory state under this object's monitor, then write files under lock. Before writing they
 * check that their generation still equals counter, so a later change wins over an earlier one
 * still waiting. lock is always taken before the monitor. loadState reads the state file lazily,
 * and persistState rewrites it only while indexState matches the current stamp.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class IndexCache {
	public final TaskWrapper storage;
	public final Object lock = new Object();
	public final long instanceSalt;

	/**
	 * Zero means no index is stored; otherwise it feeds the stamp and the age check.
	 */
	public long revision;
	public long recordedAt;
	/**
	 * Generation bumped by each change that must reach the files; see the checks made under lock.
	 */
	public long counter;
	public String ownerKey = "";
	public String dataTag = "";
	public boolean started;
	public boolean dirty;
	public long timestamp = Long.MIN_VALUE;
	public long stampKey = Long.MIN_VALUE;
	public long expiresAt = Long.MIN_VALUE;
	public String indexState = "";

	public IndexCache(TaskWrapper store) {
		synchronized (HashIndex.class) {
			if (HashIndex.random == null) HashIndex.random = new SecureRandom();
			// One shared SecureRandom is created under the HashIndex class lock, and each cache
			// draws its own salt for readIndex.
			instanceSalt = HashIndex.random.nextLong();
		}
		storage = store;
	}

	public final HashIndex parseIndex(byte[] bytes) {
		// Bodies under 2 bytes or over 1 MiB are refused without parsing; parse errors also give
		// null.
		if (bytes == null || bytes.length < 2 || bytes.length > 1024 * 1024) return null;
		try {
			return HashIndex.readIndex(new ByteArrayInputStream(bytes), instanceSalt);
		} catch (IOException | RuntimeException ex) {
			return null;
		}
	}

	public final boolean updateIndex(RequestResult info, long nowMillis) {
		boolean newData = info != null && info.type == 1 &&
			!info.cached && !info.streaming;
		// Parsing and serializing happen before the monitor is taken, so other callers are not
		// held up by them.
		HashIndex parsedIndex = newData ? parseIndex(info.data) : null;
		boolean usableIndex = parsedIndex != null;
		byte[] indexBytes = usableIndex ? parsedIndex.toBytes() : null;
		byte[] stateWrite = null;
		boolean deleteIndexFiles = false;
		boolean writeFiles = false;
		boolean persistOnly = false;
		boolean accepted = false;
		long generation = 0L;
		String stamp = null;

		synchronized (this) {
			loadState();
			dirty = false;
			// For example, code 7200 gives now plus two hours, code 60 is raised to one hour, and
			// null info gives one hour. No files or timestamp change in this branch.
			if (info == null || info.type != 1 ||
					info.cached && revision == 0L && dataTag.isEmpty()) {
				// Next attempt after one to six hours, following the response's code in seconds.
				expiresAt = Math.max(3600000L, (info == null) ? 0L :
					Math.min(21600000L, info.code * 1000L)) + nowMillis;
			} else {
				expiresAt = Long.MIN_VALUE;
				timestamp = nowMillis;
				if (info.cached) {
					persistOnly = true;
				} else if (info.streaming) {
					dataTag = "";
					if (revision != 0L) {
						revision = 0L;
						ownerKey = "";
						recordedAt = 0L;
						stateWrite = serializeState();
						generation = ++counter;
						deleteIndexFiles = true;
						writeFiles = true;
					} else {
						persistOnly = true;
					}
				} else if (usableIndex) {
					ownerKey = ResponseCache.isValidEtag(info.contentType) ? info.contentType : "";
					dataTag = "";
					// Revision always grows, even if the clock goes back: revision 5000 with now
					// 4000 gives 5001.
					revision = Math.max(nowMillis, revision + 1L);
					recordedAt = parsedIndex.generatedAtMillis();
					stateWrite = serializeState();
					generation = ++counter;
					writeFiles = true;
				} else {
					dataTag = ResponseCache.isValidEtag(info.contentType) ? info.contentType : "";
					persistOnly = true;
				}
				// Stamp of the new state, copied into indexState only after the files are written.
				stamp = currentStamp();
			}
		}

		if (persistOnly) {
			persistState();
		} else if (writeFiles) {
			synchronized (lock) {
				boolean current;
				synchronized (this) {
					// If counter moved on, a newer update or expiry owns the files and this write
					// is abandoned.
					current = generation == counter;
				}
				if (current) {
					try {
						// Index files are replaced before the state file is written.
						if (deleteIndexFiles) {
							storage.deleteFile("indice.bin");
							storage.deleteFile("indice.gz");
						} else {
							storage.deleteFile("indice.bin");
							storage.writeFile("indice.gz", info.data);
							storage.writeFile("indice.bin", indexBytes);
						}
						storage.writeFile("indice.estado", stateWrite);
						synchronized (this) {
							indexState = stamp;
						}
					} catch (RuntimeException ex) {}
				}
			}
			// Only the streaming and new-index branches set writeFiles, and both need an uncached
			// reply, so this is always true here.
			accepted = !info.cached;
		}

		// The staleness check runs on every update.
		return expireIfStale(nowMillis) || accepted;
	}

	/**
	 * Clears the cached index once it is more than nine days old.
	 */
	public final boolean expireIfStale(long nowMillis) {
		byte[] reset;
		long generation;
		synchronized (this) {
			loadState();
			// Age runs from the earlier of recordedAt and revision when recordedAt is set: a
			// revision 8 days old with recordedAt 10 days old is stale.
			boolean stale = revision != 0L &&
				nowMillis - (recordedAt > 0L ? Math.min(recordedAt, revision) : revision) >
				777600000L;
			if (!stale) return false;
			revision = 0L;
			ownerKey = "";
			recordedAt = 0L;
			reset = serializeState();
			generation = ++counter;
		}
		synchronized (lock) {
			// Another change bumped counter, so the reset stays in memory only and false is
			// returned.
			synchronized (this) { if (generation != counter) return false; }
			try {
				storage.deleteFile("indice.bin");
				storage.deleteFile("indice.gz");
				storage.writeFile("indice.estado", reset);
				synchronized (this) { indexState = ""; }
			} catch (RuntimeException ex) {}
			return true;
		}
	}

	public final byte[] serializeState() {
		// The field order (owner key, timestamp, revision, data tag, recordedAt) must stay in step
		// with loadState.
		return Strings.appendLongAndString(new StringBuilder().append(ownerKey).append("\n").append(timestamp)
			.append("\n").append(revision).append("\n").append(dataTag).append("\n"), recordedAt, "\n")
			.getBytes(StandardCharsets.UTF_8);
	}

	public final synchronized String activeValue() {
		loadState();
		// A stored data tag wins; otherwise the owner key is returned only while an index exists.
		return dataTag.isEmpty() ? (revision == 0L ? "" : ownerKey) : dataTag;
	}

	public final void persistState() {
		synchronized (lock) {
			byte[] snapshot;
			synchronized (this) {
				// Skips the write while a new index is pending, so the state file never runs ahead
				// of files not yet written.
				if (!indexState.equals(currentStamp())) return;
				snapshot = serializeState();
			}
			try { storage.writeFile("indice.estado", snapshot); }
			catch (RuntimeException ex) {}
		}
	}

	// Loads the state file once: key, timestamp, revision, data tag and recorded time,
	// one per line.
	public final void loadState() {
		// Runs once per instance, even when the read fails; later calls then keep the defaults.
		if (started) return;
		started = true;
		byte[] raw = null;
		try {
			if (storage != null) raw = storage.readFile("indice.estado");
		} catch (RuntimeException ex) {}
		if (raw == null || raw.length > 400) return;
		String text = new String(raw, StandardCharsets.UTF_8);
		int separator = text.indexOf('\n');
		int third = (separator < 0) ? -1 : text.indexOf('\n', separator + 1);
		int fourth = (third < 0) ? -1 : text.indexOf('\n', third + 1);
		// At least four newlines are needed, ending the key, timestamp, revision and data-tag
		// lines.
		if (fourth < 0) return;
		try {
			long loadedTimestamp = Long.parseLong(text.substring(separator + 1, third).trim());
			long loadedRevision = Long.parseLong(text.substring(third + 1, fourth).trim());
			String loadedKey = text.substring(0, separator);
			ownerKey = ResponseCache.isValidEtag(loadedKey) ? loadedKey : "";
			timestamp = loadedTimestamp;
			revision = Math.max(0L, loadedRevision);
			// Loaded state counts as already written, so persistState may rewrite it.
			indexState = currentStamp();
			int end = text.indexOf('\n', fourth + 1);
			String loadedTag = end < 0 ? "" : text.substring(fourth + 1, end);
			dataTag = ResponseCache.isValidEtag(loadedTag) ? loadedTag : "";
			int recordedEnd = end < 0 ? -1 : text.indexOf('\n', end + 1);
			try {
				// recordedAt is optional; a missing or bad value becomes 0 without discarding the
				// other fields.
				recordedAt = (recordedEnd < 0) ? 0L :
					Math.max(0L, Long.parseLong(text.substring(end + 1, recordedEnd).trim()));
			} catch (NumberFormatException ex) { recordedAt = 0L; }
		} catch (NumberFormatException ex) {}
	}

	public final synchronized String getIndexState() {
		loadState();
		return indexState;
	}

	public final String currentStamp() {
		// Owner key and revision joined with @, for example "abc@5001"; empty while no index is
		// stored.
		return (revision == 0L) ? "" : ownerKey + "@" + revision;
	}

}
