/*
 * Validates a JSON league payload into a ParsedConfig, reading it as a stream with JsonReader.
 * parseLeague walks the top-level object and passes each team object to parseTeam. parseTeam uses
 * parseMatch for match objects, readRangeRecord for the home and away counts, and its own loop for
 * the list of other competitions. Every scalar goes through readStringValue and then trimOrEmpty,
 * limitText or parseIntInRange, which turn bad values into null or sentinel numbers instead of
 * throwing. A bad team throws StacklessException and is dropped on its own, while a reader error
 * or an unknown competition voids the whole parse.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public abstract class LeagueParser {
	/**
	 * Accepts 1 to 12 ASCII digits, the form required of team keys, team ids and adversary ids.
	 */
	public static final Pattern numberPattern = Pattern.compile("^[0-9]{1,12}$");
	// Match keys whose value must be a scalar; a container there invalidates the match.
	public static final HashSet<String> knownKeys = new HashSet<>(Arrays.asList(
		"data", "adv", "adv_id", "casa", "pro", "contra", "r", "pen", "estadio"));
	/**
	 * Accepts exactly "Fase de liga", or "Grupo " followed by one capital letter or one or two
	 * digits, so "Grupo B" and "Grupo 12" pass while "Grupo 123" and "grupo B" fail.
	 */
	public static final Pattern groupPattern =
		Pattern.compile("^(Grupo ([A-Z]|[0-9]{1,2})|Fase de liga)$");

	// Parses the league payload: the competition id and up to 64 teams keyed by
	// their numeric id. Returns null for missing, oversized or malformed input.
	public static ParsedConfig parseLeague(byte[] json) {
		// Input is capped at 512 KiB (524288 bytes) before any parsing starts.
		if (json == null || json.length == 0 || json.length > 512 * 1024) return null;
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(
				new ByteArrayInputStream(json), StandardCharsets.UTF_8));
			String competition = null;
			boolean ok = false;
			HashMap<String, ChannelRecord> times = new HashMap<>();

			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if ("ok".equals(key)) {
					// ok becomes true only when the value reads as the text true; a container
					// yields null and so false.
					ok = "true".equals(readStringValue(reader));
				} else if ("competicao".equals(key)) {
					competition = trimOrEmpty(readStringValue(reader));
				} else if ("times".equals(key) && reader.isBeginObject()) {
					reader.beginObject();
					while (reader.hasNext()) {
						String id = reader.nextName();
						// Team keys must be numeric and hold an object. Once 64 teams are stored,
						// further teams are skipped unparsed; rejected teams do not count toward
						// the 64.
						if (!reader.isBeginObject() || times.size() >= 64 || id == null ||
								!numberPattern.matcher(id).matches()) {
							reader.skipValue();
							continue;
						}

						try {
							ChannelRecord record = parseTeam(reader);
							// A team is kept only when its inner id equals its key, so {"12":
							// {"id": "13"}} is dropped. A repeated key replaces the earlier team.
							if (id.equals(record.name)) times.put(id, record);
						} catch (StacklessException ex) {
							// A malformed team is skipped; the other teams are kept.
						}
					}
					reader.endObject();
				} else {
					// Unknown top-level fields are skipped.
					reader.skipValue();
				}
			}
			reader.endObject();
			// The competition is checked after the loop because its field may come after the
			// teams; a missing or unknown id voids the whole payload.
			if (competition == null ||
					!CompetitionParser.isKnownCompetitionId(competition)) return null;
			// A known competition with ok false or no valid teams still yields a config, with its
			// first argument false.
			return new ParsedConfig(ok && !times.isEmpty(), competition, times);
		} catch (IOException | RuntimeException ex) {
			// Malformed JSON and runtime errors give null rather than a partial result.
			return null;
		}
	}

	/**
	 * Reads one team object into a new ChannelRecord section by section. A section that is present
	 * but malformed sets invalid, yet the reader is still walked to the closing brace so the
	 * caller can go on with the next team. Throws StacklessException when any section was invalid
	 * or the id is not 1 to 12 digits. Absent sections are not an error.
	 */
	public static ChannelRecord parseTeam(JsonReader reader)
			throws IOException, StacklessException {
		ChannelRecord record = new ChannelRecord();
		boolean invalid = false;

		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "id":
					String idVal = readStringValue(reader);
					record.name = trimOrEmpty(idVal);
					break;
				case "seq":
					// Every object-valued section follows this shape: a value of the wrong JSON
					// type is skipped and marks the team invalid.
					if (!reader.isBeginObject()) {
						reader.skipValue();
						invalid = true;
						break;
					}
					String markType = "";
					int markCount = -1;
					reader.beginObject();
					while (reader.hasNext()) {
						String markKey = reader.nextName();
						if ("tipo".equals(markKey)) {
							markType = trimOrEmpty(readStringValue(reader));
						} else if ("n".equals(markKey)) {
							// A missing or out-of-range n leaves -1, which fails the check below,
							// so a streak count must lie between 3 and 999.
							markCount = parseIntInRange(3, 999, readStringValue(reader));
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					// For example, {"tipo":"invicto","n":"5"} stores group invicto and position 5,
					// while tipo "empates" or n "2" makes the team invalid.
					if (markCount >= 0 && (markType.equals("vitorias") ||
							markType.equals("invicto") || markType.equals("derrotas") ||
							markType.equals("sem_vencer"))) {
						record.group = markType;
						record.position = markCount;
					} else {
						invalid = true;
					}
					break;
				case "ultimos":
					if (!reader.isBeginArray()) {
						reader.skipValue();
						invalid = true;
						break;
					}
					reader.beginArray();
					while (reader.hasNext()) {
						// Up to five scored matches are kept. A sixth entry, a non-object entry or
						// a match that parseMatch rejects marks the whole team invalid.
						if (record.aliases.size() < 5 && reader.isBeginObject()) {
							MatchData match = parseMatch(reader, true);
							if (match != null) {
								record.aliases.add(match);
							} else {
								invalid = true;
							}
						} else {
							reader.skipValue();
							invalid = true;
						}
					}
					reader.endArray();
					break;
				case "proximo":
					if (!reader.isBeginObject()) {
						reader.skipValue();
						invalid = true;
						break;
					}
					// The upcoming match is read without score, so its result, goals and penalties
					// come back cleared.
					MatchData upcoming = parseMatch(reader, false);
					if (upcoming == null) {
						invalid = true;
					} else {
						record.secondaryUrl = upcoming;
					}
					break;
				case "maior_vitoria":
					if (!reader.isBeginObject()) {
						reader.skipValue();
						invalid = true;
						break;
					}
					MatchData biggest = parseMatch(reader, true);
					// The biggest win must carry result V, which parseMatch has already checked
					// against the goals.
					if (biggest == null || !"V".equals(biggest.result)) {
						invalid = true;
					} else {
						record.primaryUrl = biggest;
					}
					break;
				case "em_casa":
					// Home counts go into rangeStarts and away counts into rangeEnds, in v, e, d
					// slot order.
					if (!readRangeRecord(reader, record.rangeStarts)) {
						invalid = true;
					}
					break;
				case "fora":
					if (!readRangeRecord(reader, record.rangeEnds)) {
						invalid = true;
					}
					break;
				case "outras":
					if (!reader.isBeginArray()) {
						reader.skipValue();
						invalid = true;
						break;
					}
					// At most 15 entries are kept; invalid entries are dropped.
					reader.beginArray();
					while (reader.hasNext()) {
						// Unlike ultimos, surplus or non-object entries here are dropped silently
						// and never invalidate the team.
						if (!reader.isBeginObject() || record.tags.size() >= 15) {
							reader.skipValue();
							continue;
						}

						MediaSummary tag = new MediaSummary();
						// Text fields start empty, so the checks below and later readers never
						// meet null.
						tag.id = "";
						tag.title = "";
						tag.imagePath = "";
						tag.description = "";
						boolean inconsistent = false;
						reader.beginObject();
						while (reader.hasNext()) {
							switch (reader.nextName()) {
								case "codigo":
									tag.id = trimOrEmpty(readStringValue(reader));
									break;
								case "pos":
									String posVal = readStringValue(reader);
									tag.width = parseIntInRange(1, 64, posVal);
									// Position must be 1 to 64; otherwise parseIntInRange gives -1
									// and the entry is dropped.
									if (tag.width < 0) inconsistent = true;
									break;
								case "j":
									String playedVal = readStringValue(reader);
									// Played games must be 0 to 999, or the entry is dropped.
									int played = parseIntInRange(0, 999, playedVal);
									if (played < 0) inconsistent = true;
									break;
								case "grupo":
									String groupVal = readStringValue(reader);
									// Group text is cleaned and capped at 20 code points. An empty
									// or rejected group is allowed, but a non-empty one must match
									// groupPattern.
									tag.imagePath = limitText(20, groupVal);
									if (tag.imagePath == null) tag.imagePath = "";
									if (!tag.imagePath.isEmpty() &&
											!groupPattern.matcher(tag.imagePath).matches()) {
										inconsistent = true;
									}
									break;
								case "zona":
									String zoneVal = readStringValue(reader);
									tag.description = limitText(40, zoneVal);
									if (tag.description == null) tag.description = "";
									break;
								case "p":
									String pointsVal = readStringValue(reader);
									// Points may be negative, so failure is signalled by
									// Integer.MIN_VALUE rather than -1; for example, "-5" is kept
									// as -5.
									tag.height = parseIntInRange(-999, 9999, pointsVal);
									if (tag.height == Integer.MIN_VALUE) inconsistent = true;
									break;
								default:
									reader.skipValue();
									break;
							}
						}
						reader.endObject();
						// An entry counts only when its fields were consistent, its code is a
						// known competition and pos produced a positive width. The title is then
						// looked up from the code, not read from the payload.
						if (!inconsistent && CompetitionParser.isKnownCompetitionId(tag.id) &&
								tag.width > 0) {
							tag.title = CompetitionParser.nameForId(tag.id);
							record.tags.add(tag);
						}
					}
					reader.endArray();
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		reader.endObject();

		// This is checked after the walk, so the reader always ends past the team object even when
		// the team is rejected.
		if (invalid || !numberPattern.matcher(record.name).matches()) {
			throw new StacklessException();
		}

		return record;
	}

	// Reads the "v", "e" and "d" counts; all three must be present and valid.
	public static boolean readRangeRecord(JsonReader reader, int[] target)
			throws IOException {
		if (!reader.isBeginObject()) {
			reader.skipValue();
			return false;
		}

		boolean valid = true;
		// seen tracks which of v, e and d arrived with a valid value, so {"v":"3","e":"1"} fails
		// for lacking d. A repeated key overwrites its slot.
		boolean[] seen = new boolean[3];
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			int slot = "v".equals(key) ? 0 :
				"e".equals(key) ? 1 :
				"d".equals(key) ? 2 : -1;

			if (slot < 0) {
				reader.skipValue();
				continue;
			}

			String rangeValue = readStringValue(reader);
			int value = parseIntInRange(0, 999, rangeValue);
			// A bad value does not stop the loop: the remaining keys are still consumed, but the
			// result is false, and values already written into target stay there.
			if (value < 0) {
				valid = false;
				continue;
			}

			target[slot] = value;
			seen[slot] = true;
		}
		reader.endObject();
		return valid && seen[0] && seen[1] && seen[2];
	}

	/**
	 * Reads a match object. Adversary, adversary id and a positive date are required.
	 * With includeScore the goals must agree with the result and penalties may only
	 * follow a draw; without it the score fields are cleared. Returns null when invalid.
	 */
	public static MatchData parseMatch(JsonReader reader, boolean includeScore)
			throws IOException {
		// Text fields start empty and goals start at -1, so the checks after the loop can tell a
		// missing field from a present one.
		MatchData match = new MatchData();
		match.adversary = "";
		match.adversaryId = "";
		match.result = "";
		match.penalties = "";
		match.stadium = "";
		match.goalsFor = -1;
		match.goalsAgainst = -1;

		boolean invalid = false;
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (reader.isBeginObject() || reader.isBeginArray()) {
				// Containers are skipped; under a known key they invalidate the match.
				reader.skipValue();
				if (knownKeys.contains(key)) invalid = true;
				continue;
			}
			String value = readStringValue(reader);
			switch (key) {
				case "data":
					String dateVal = trimOrEmpty(value);
					match.date = DateParser.parseDate(dateVal);
					// The date must parse to a positive value; a missing date is caught by the
					// same test after the loop.
					if (match.date <= 0L) invalid = true;
					break;
				case "adv":
					String advVal = limitText(40, value);
					// The adversary name is cleaned, capped at 40 code points and must not be
					// empty.
					if (advVal == null || advVal.isEmpty()) invalid = true;
					else match.adversary = advVal;
					break;
				case "adv_id":
					String advIdVal = trimOrEmpty(value);
					match.adversaryId = advIdVal;
					if (!numberPattern.matcher(match.adversaryId).matches()) invalid = true;
					break;
				case "casa":
					// Only the text true sets the home flag; any other value sets it false.
					match.home = "true".equals(value);
					break;
				case "r":
					match.result = trimOrEmpty(value);
					break;
				case "pen":
					match.penalties = trimOrEmpty(value);
					break;
				case "pro":
					match.goalsFor = parseIntInRange(0, 99, value);
					if (match.goalsFor < 0) invalid = true;
					break;
				case "contra":
					match.goalsAgainst = parseIntInRange(0, 99, value);
					if (match.goalsAgainst < 0) invalid = true;
					break;
				case "estadio":
					String stadVal = limitText(60, value);
					match.stadium = (stadVal != null) ? stadVal : "";
					break;
				default:
					// Unknown scalar fields are ignored.
					break;
			}
		}
		reader.endObject();

		// The required fields are checked again here because an absent key never reaches its case.
		if (invalid || match.date <= 0L || match.adversary.isEmpty() ||
				match.adversaryId.isEmpty()) {
			return null;
		}
		// The team page reads the opponent, its id and the stadium under these names.
		match.opponentName = match.adversary;
		match.opponentKey = match.adversaryId;
		match.venue = match.stadium;
		// Upcoming matches keep their identity fields but lose every score field, whatever the
		// payload held.
		if (!includeScore) {
			match.goalsAgainst = -1;
			match.goalsFor = -1;
			match.penalties = "";
			match.result = "";
			return match;
		}

		boolean hasScore = match.goalsFor >= 0 && match.goalsAgainst >= 0;
		// The result must agree with the goals: 2 to 1 needs V, 0 to 3 needs D and 1 to 1 needs E.
		// Missing goals fail.
		boolean validScore = hasScore &&
			match.result.equals(match.goalsFor > match.goalsAgainst ? "V" :
			match.goalsFor < match.goalsAgainst ? "D" : "E");
		// Penalties are optional, but when given they must be V or D and may only follow a draw,
		// so r E with pen V passes while r V with pen V fails.
		if (!validScore || !match.penalties.isEmpty() &&
				(!match.result.equals("E") ||
				!match.penalties.equals("V") && !match.penalties.equals("D"))) {
			return null;
		}
		match.outcome = match.penalties;
		return match;
	}

	// Rejects text with control, format, surrogate or unassigned supplementary code
	// points, collapses runs of whitespace and returns null when the result is longer
	// than maxLength code points.
	public static String limitText(int maxLength, String value) {
		if (value != null) {
			for (int index = 0; index < value.length(); ) {
				int point = value.codePointAt(index);
				int script = Character.getType(point);
				// Tab, newline and other ISO controls reject the whole text here, before any
				// whitespace handling.
				if (Character.isISOControl(point) ||
						script == Character.FORMAT ||
						script == Character.SURROGATE ||
						script == Character.UNASSIGNED && point > 0xFFFF) {
					return null;
				}
				index += Character.charCount(point);
			}

			StringBuilder builder = new StringBuilder();
			// Because control characters were already rejected, the whitespace split can only
			// collapse runs of spaces, so "  Rio   Grande " becomes "Rio Grande". Blank input
			// becomes the empty string.
			for (String word : value.trim().split("\\s+")) {
				if (!word.isEmpty()) builder.append(
					(builder.length() > 0) ? " " : "").append(word);
			}
			// Length is counted in code points, so a character outside the BMP counts once
			// although it takes two chars.
			if (builder.codePointCount(0, builder.length()) <= maxLength) {
				return builder.toString();
			}
		}
		return null;
	}

	// Returns the value when it lies in the range; otherwise -1, or Integer.MIN_VALUE
	// when the range admits negative values.
	public static int parseIntInRange(int minimum, int maximum, String literal) {
		// -1 cannot signal failure when the range contains it, so a negative minimum, as in -999
		// to 9999, switches the sentinel to Integer.MIN_VALUE.
		int invalid = (minimum < 0) ? Integer.MIN_VALUE : -1;
		// At most six digits with an optional minus keeps parseInt far inside int range, so it
		// never overflows. Surrounding spaces are allowed, a plus sign is not.
		if (literal != null && literal.trim().matches("-?[0-9]{1,6}")) {
			int value = Integer.parseInt(literal.trim());
			if (value >= minimum && value <= maximum) return value;
		}
		return invalid;
	}

	// Reads a scalar value as text; other values are skipped and yield null.
	public static String readStringValue(JsonReader reader) throws IOException {
		if (!reader.isPrimitiveValue()) {
			reader.skipValue();
			return null;
		}
		// Callers treat the result as text and parse flags and numbers from it themselves.
		return reader.nextValueString();
	}

	public static String trimOrEmpty(String value) {
		// Maps null to empty, so callers can use equals and matches without null checks.
		return (value != null) ? value.trim() : "";
	}
}
