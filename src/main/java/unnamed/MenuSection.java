/*
 * Declares the three menu sections as enum constants, with no extra data.
 */
package unnamed;

/** Secoes do menu. */
public enum MenuSection {
    INICIO,
    FILMES,
    SERIES
}
