/*
 * Distinguishes a film from a series, as stored in FilterState.type.
 */
package unnamed;

public enum MediaType2 { FILME, SERIE }
