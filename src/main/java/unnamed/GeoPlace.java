/*
 * Holds a named place whose latitude and longitude are kept as the validated strings they arrived
 * as. create is the checked way to build one. It returns null unless both coordinates match the
 * short decimal format and lie in range, they are not both zero, and the name is short and uses
 * only allowed characters. Equality, hashing and the text form all come from the same three
 * strings.
 */
package unnamed;

import java.util.regex.Pattern;

public final class GeoPlace {
	public final String name;
	public final String latitude;
	public final String longitude;
	/**
	 * An optional minus sign, then an integer part that is 0 or one to three digits with no
	 * leading zero, then up to four decimals. No leading plus is allowed.
	 */
	public static final Pattern COORD_PATTERN = Pattern.compile("-?(0|[1-9][0-9]{0,2})(\\.[0-9]{1,4})?");

	public GeoPlace(String name, String latitude, String longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// Coordenadas exigem faixa e formato (até 3 dígitos inteiros, até 4 decimais,
	// ponto decimal).
	public static boolean isInRange(String v, double limit) {
		// Nine characters fit the longest legal value, such as "-179.9999". "200" passes the
		// pattern but fails a limit of 180.
		if (v == null || v.length() > 9 || !COORD_PATTERN.matcher(v).matches()) {
			return false;
		}
		// sem exponencial (já bloqueado pelo regex); faixa convencional
		double d = Double.parseDouble(v);
		return d >= -limit && d <= limit;
	}

	public static GeoPlace create(String name, String lat, String lon) {
		if (!isInRange(lat, 90) || !isInRange(lon, 180)) {
			return null;
		}
		// Rejects the point (0, 0), including spellings such as "-0" or "0.00".
		if (Double.parseDouble(lat) == 0 && Double.parseDouble(lon) == 0) {
			return null;
		}
		String cleanName = name != null ? name : "";
		// Counts code points, so a letter outside the Basic Multilingual Plane counts as one
		// toward the limit of 40.
		if (cleanName.codePointCount(0, cleanName.length()) > 40) {
			return null;
		}
		// trim() strips chars up to and including the space, so names with edge spaces or control
		// chars are rejected, as are names with double spaces.
		if (!cleanName.equals(cleanName.trim()) || cleanName.contains("  ")) {
			return null;
		}
		int cp;
		for (int pos = 0; pos < cleanName.length(); pos += Character.charCount(cp)) {
			cp = cleanName.codePointAt(pos);
			boolean allowed = Character.isLetterOrDigit(cp)// letras de qualquer alfabeto e dígitos
														  || cp == ' ' || cp == '-' || cp == '\'' || cp == '.';
			if (!allowed) {
				return null;
			}
		}
		return new GeoPlace(cleanName, lat, lon);
	}

	public String toKey() {
		return this.latitude + '|' + this.longitude + '|' + this.name;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof GeoPlace)) {
			return false;
		}
		GeoPlace other = (GeoPlace) obj;
		// Compares the raw strings, so "10.5" and "10.50" count as different places. hashCode uses
		// toKey and agrees with this, because equal fields always give equal keys.
		return this.name.equals(other.name)
			&& this.latitude.equals(other.latitude)
			&& this.longitude.equals(other.longitude);
	}

	@Override
	public int hashCode() {
		return toKey().hashCode();
	}

	@Override
	public String toString() {
		return toKey();
	}
}
