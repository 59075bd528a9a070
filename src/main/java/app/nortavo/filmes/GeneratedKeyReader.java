/*
 * Reads a static byte-array field by reflection and decodes it with KeyXorDecoder.decodeXorBytes.
 * Catching Throwable also covers errors such as NoClassDefFoundError, not only exceptions.
 */
package app.nortavo.filmes;

import unnamed.KeyXorDecoder;

public abstract class GeneratedKeyReader {
    public static boolean carregada;

    // Lê a chave gerada por reflexão; devolve "" se a classe ou o campo faltarem.
    public static String readKey() {
        try {
            return KeyXorDecoder.decodeXorBytes((byte[]) ChaveGerada.class.getDeclaredField("L").get(null));
        } catch (Throwable e) {
            return "";
        }
    }
}
