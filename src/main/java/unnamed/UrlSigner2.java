/*
 * A text-to-text step: resolves an input (a saved state, a query, a JSON document) into the text
 * to use or store. Implemented by the backend client, the progress editors and the diagnostics.
 */
package unnamed;

public interface UrlSigner2 {
    String resolve(String input);
}
