/*
 * Holds one shared zero-length byte array constant and no other state.
 */
package app.nortavo.filmes;

final class ChaveGerada {
    static final byte[] EMPTY_KEY = new byte[0];

    public ChaveGerada() {
    }
}
