/*
 * Recovers embedded text by XOR-ing each byte with a repeating UTF-8 key, then decoding the result
 * as UTF-8 and trimming the ends.
 */
package unnamed;

import java.nio.charset.Charset;

/** Decodifica textos embutidos, cifrados com XOR pela chave do app. */
public abstract class KeyXorDecoder {
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /** Desfaz o XOR com a chave do app e devolve o texto UTF-8 sem espacos nas pontas. */
  public static String decodeXorBytes(byte[] encrypted) {
    if (encrypted == null || encrypted.length == 0) return "";
    byte[] key = "REPLACE_WITH_APP_KEY".getBytes(UTF_8);
    byte[] out = new byte[encrypted.length];
    for (int i = 0; i < encrypted.length; i++)
      out[i] = (byte) (encrypted[i] ^ key[i % key.length]);
    return new String(out, UTF_8).trim();
  }
}
