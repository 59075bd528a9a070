/*
 * One adapter class whose int kind decides what target holds and which methods are valid.
 * Depending on the kind, target is a directory File, a counter map, an AtomicBoolean, preferences
 * through DeviceManager, or one of several views and player activities. Every method casts target
 * without checking, so calling a method that does not match the instance's kind throws
 * ClassCastException. The file methods write through a temporary file and read with size caps. The
 * episode methods build display settings and start, resume or report playback for series and
 * detail screens.
 */
package unnamed;

import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskWrapper implements UrlFilter {

	public final int kind;
	public Object target;

	/**
	 * Leaves target null; the boolean argument is not used.
	 */
	public TaskWrapper(int kind, boolean ignored) {
		this.kind = kind;
	}

	public TaskWrapper(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kind 1 gets a failure-count map, 3 an ordered string set, and 5 an LruCache2 that receives
	 * this wrapper. Every other kind gets an AtomicBoolean, which is what resetFlag expects.
	 */
	public TaskWrapper(int kind) {
		this.kind = kind;
		switch (kind) {
			case 1:
				target = new ConcurrentHashMap<String, Integer>();
				break;
			case 3:
				target = new LinkedHashSet<String>();
				break;
			case 5:
				target = new LruCache2(this);
				break;
			default:
				target = new AtomicBoolean();
				break;
		}
	}

	public void deleteFile(String id) {
		File file = new File((File) target, id);
		// A file that cannot be deleted now is scheduled for removal when the JVM exits. A missing
		// file is a no-op.
		if (file.exists() && !file.delete()) {
			file.deleteOnExit();
		}
	}

	public void writeFile(String name, byte[] content) {
		File dir = (File) target;
		// Fails silently when the directory cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}

		// Write to a temporary file first, then move it into place
		File tempFile = new File(dir, name.concat(".tmp"));
		File targetFile = new File(dir, name);

		try (FileOutputStream out = new FileOutputStream(tempFile)) {
			out.write(content);
			// Syncing before the rename forces the bytes to disk before the final name points at
			// them.
			out.getFD().sync();
		} catch (IOException e) {
			// After a failed write the partial temp file is removed and any existing file under
			// name is left as it was.
			if (!tempFile.delete()) {
				tempFile.deleteOnExit();
			}
			return;
		}

		// A failed rename also leaves the existing file in place and discards the new content.
		if (!tempFile.renameTo(targetFile)) {
			if (!tempFile.delete()) {
				tempFile.deleteOnExit();
			}
		}
	}

	public byte[] readFile(String id) {
		File file = new File((File) target, id);
		// indice.bin gets the largest cap, indice.estado a small one, and every other name 1 MiB.
		int maxSize =
				"indice.bin".equals(id) ? 12582996 :
						"indice.estado".equals(id) ? 400 : 1048576;

		// Returns null when the file is missing, larger than its cap, or fails to read; callers
		// cannot tell these cases apart.
		if (file.isFile() && file.length() <= maxSize) {
			try {
				return DeviceManager.readCapped(new FileInputStream(file), maxSize);
			} catch (IOException ignored) {
			}
		}
		return null;
	}

	public void resetFlag() {
		((AtomicBoolean) target).set(false);
	}

	/**
	 * Kind 10 drives PlayerActivity and every other kind PlayerAntigoActivity. Each one plays the
	 * next episode and does nothing after the last one.
	 */
	public void dispatchPlayerAction() {
		switch (kind) {
			case 10:
				int[][] stateSets = PlayerActivity.BUFFER_PROFILES;
				PlayerActivity activity = (PlayerActivity) target;
				EpisodeItem next = activity.findNextEpisode();
				if (next != null) {
					activity.playEpisode(next);
				}
				break;
			default:
				ContentSummary summary = PlayerAntigoActivity.sharedMenuLock;
				PlayerAntigoActivity oldActivity = (PlayerAntigoActivity) target;
				EpisodeItem episode = oldActivity.findNextEpisode();
				if (episode != null) {
					oldActivity.playEpisode(episode);
				}
				break;
		}
	}

	public void processPlayback(EpisodeItem episode) {
		switch (this.kind) {
			case 7:
				SeasonsView view = (SeasonsView) target;
				// Episodes are keyed as "season:episode", so season 2 episode 5 becomes "2:5".
				String key = episode.season + ":" + episode.episode;
				EpisodeItem storedEpisode = (EpisodeItem) view.episodesById.get(key);
				FilterState playlist = view.seriesRef;
				CatalogManager repository = view.repository;
				FilterState resolvedChannel = playlist == null ? null : repository.resolveChannel(playlist);
				String message;
				long startPosition;
				if (storedEpisode != null && resolvedChannel != null) {
					ProgressStore store = repository.getProgressStore();
					String playlistKey = ProgressStore.cacheKey(resolvedChannel);
					String episodeKey = ProgressStore.episodeKey(storedEpisode.season, storedEpisode.episode);
					DownloadProgress progress = store.getEpisode(playlistKey, episodeKey);
					message = progress == null ? "" : MediaUtils2.formatRemaining(progress.downloaded, progress.total);
					// A non-empty remaining-time text means saved progress exists, so playback
					// starts at the downloaded position instead of 0.
					startPosition = message.isEmpty() ? 0 : progress.downloaded;
					view.backListener.onBufferSegment(resolvedChannel, storedEpisode, startPosition, view.seriesInfo.id);
				} else {
					// When the episode or its channel is unknown, only an availability message is
					// reported and nothing plays.
					EpisodeInfo info = (EpisodeInfo) view.loadedEpisodes.get(key);
					message = TagTranslations.availabilityMessage(
							resolvedChannel != null,
							false,
							info == null ? "" : info.imageUrl,
							view.todayDays
					);
					view.backListener.onMessage(message);
				}
				break;
			default:
				DetailPageView detailView = (DetailPageView) target;
				DetailPageView.closeEpisodesOverlay(detailView);
				ProgressStore store = detailView.repository.getProgressStore();
				String episodeKey = ProgressStore.episodeKey(episode.season, episode.episode);
				DownloadProgress progress = store.getEpisode(detailView.contentId, episodeKey);
				// Offer to resume only when at least 30 seconds were watched and playback was not finished
				if (progress != null && progress.downloaded >= 30_000 && !progress.finished()) {
					// Example: 45_000 downloaded and unfinished shows the resume menu at 45_000.
					// At 20_000, the else branch starts from 0.
					detailView.showResumeMenu(episode, progress.downloaded);
				} else {
					detailView.navigator.openPlayer(detailView.item, detailView.version, episode, 0);
				}
				break;
		}
	}

	/**
	 * Kind 7 builds settings from SeasonsView data. Every other kind delegates to DetailPageView.
	 */
	public MediaSettings buildEpisodeInfo(EpisodeItem episode) {
		switch (this.kind) {
			case 7:
				SeasonsView view = (SeasonsView) target;
				MediaSettings settings = new MediaSettings();
				String key = episode.season + ":" + episode.episode;
				EpisodeInfo storedEpisode = (EpisodeInfo) view.loadedEpisodes.get(key);
				FilterState playlist = view.seriesRef;
				// True only when the series has a channel and the episode is stored. The else
				// branch therefore always runs with watched false.
				boolean watched = playlist != null && view.episodesById.containsKey(key);
				if (watched) {
					FilterState resolvedChannel = view.repository.resolveChannel(playlist);
					// Language falls back from the series info to the first linked entry, and then
					// to the empty string.
					String language = !view.seriesInfo.language.isEmpty() ? view.seriesInfo.language :
							view.seriesLink != null ? view.seriesLink.first.language : "";
					settings = EpisodeMatcher.resolveEpisode(
							episode,
							storedEpisode,
							view.listener,
							resolvedChannel == null ? "" : resolvedChannel.sortKey,
							language,
							view.pendingSeasons.contains(episode.season)
					);
				} else {
					String title = episode.title == null ? "" : episode.title;
					// An empty title, or one for which matchesEpisodeNumber holds, is replaced by
					// the stored title when that is non-empty.
					if (title.isEmpty() || EpisodeMatcher.matchesEpisodeNumber(episode.episode, title)) {
						if (storedEpisode != null && !storedEpisode.title.isEmpty()) {
							title = storedEpisode.title;
						}
					}
					// The last fallback is "Episódio" plus the number, for example "Episódio 3".
					settings.title = title.isEmpty() ? "Episódio " + episode.episode : title;
					settings.subtitle = episode.subtitle == null || episode.subtitle.isEmpty() ? storedEpisode == null ? "" : storedEpisode.subtitle : episode.subtitle;
					String description = episode.description == null || episode.description.isEmpty() ? storedEpisode == null ? "" : storedEpisode.description : episode.description;
					// url holds the chosen description. language holds the stored description only
					// when it differs from that choice.
					settings.url = description;
					settings.language = storedEpisode == null || storedEpisode.description.equals(description) ? "" : storedEpisode.description;
					boolean enabled;
					// enabled is true only when there is no text for either field.
					enabled = description.isEmpty() && settings.language.isEmpty();
					settings.enabled = enabled;
					// A non-positive duration falls back to the stored one, or to 0.
					settings.count = episode.durationMinutes <= 0 ? (storedEpisode != null ? storedEpisode.duration : 0) : episode.durationMinutes;
					settings.description = TagTranslations.availabilityMessage(
							playlist != null,
							watched,
							storedEpisode == null ? "" : storedEpisode.imageUrl,
							view.todayDays
					);
					// active is set when an availability message was produced.
					settings.active = !settings.description.isEmpty();
				}
				return settings;
			default:
				return ((DetailPageView) target).episodeLabel(episode);
		}
	}

	public void putConversion(String key, String playlistKey) {
		DeviceManager deviceManager = (DeviceManager) target;
		// Stored under "conv_" plus key, with apply() writing asynchronously.
		deviceManager.prefs.edit().putString("conv_".concat(key), playlistKey).apply();
	}

	public String getConversion(String key) {
		DeviceManager deviceManager = (DeviceManager) target;
		// Returns null when no conversion was saved for key.
		return deviceManager.prefs.getString("conv_".concat(key), null);
	}

	public Set getActiveKeys() {
		HashSet<String> keys = new HashSet<>();
		ConcurrentHashMap map = (ConcurrentHashMap) target;
		Iterator iterator = map.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Only keys that have failed exactly once are collected; see countAttempt.
			if (((int) entry.getValue()) == 1) {
				keys.add((String) entry.getKey());
			}
		}

		// Returns a read-only snapshot that does not follow later changes to the map.
		return Collections.unmodifiableSet(keys);
	}

	/**
	 * Success clears the key and returns false. Each failure increments the count and returns true
	 * from the second failure on, or on every failure when shouldRemove is false. Example with
	 * shouldRemove true: the first failure stores 1 and returns false, and the second stores 2 and
	 * returns true.
	 */
	public boolean countAttempt(String channelKey, boolean success, boolean shouldRemove) {
		ConcurrentHashMap counts = (ConcurrentHashMap) target;
		if (success) {
			counts.remove(channelKey);
			return false;
		}

		int updatedCount;
		while (true) {
			Integer currentCount = (Integer) counts.get(channelKey);
			updatedCount = currentCount == null ? 1 : currentCount + 1;
			if (currentCount == null
					? counts.putIfAbsent(channelKey, updatedCount) == null
					: counts.replace(channelKey, currentCount, updatedCount)) {
				break;
			}
		}
		return updatedCount >= 2 || !shouldRemove;
	}

	/**
	 * The PIN check is delegated to the HomeView's model (isBlocked).
	 */
	@Override
	public boolean shouldHandle(String url) {
		return ((HomeView) target).model.isBlocked(url);
	}

	/**
	 * The overlay is always removed. Only when ready is true is it marked closed, the rows laid
	 * out again from index 0 and the header refreshed.
	 */
	@Override
	public void onStateChanged(boolean ready) {
		HomeView view = (HomeView) target;
		view.removeView(view.pinPad);
		view.pinPad = null;
		if (!ready) {
			return;
		}

		view.adultsUnlocked = true;
		view.layoutRows(0);
		view.updateHeader();
	}

	/**
	 * Kind 7 forwards the SeasonsView to its callbacks' onEvent. Every other kind clears the
	 * detail page overlay.
	 */
	public void dispatch() {
		switch (kind) {
			case 7:
				SeasonsView view = (SeasonsView) target;
				view.backListener.onEvent(view);
				break;
			default:
				DetailPageView.closeEpisodesOverlay((DetailPageView) target);
				break;
		}
	}
}
