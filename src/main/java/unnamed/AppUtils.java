/*
 * Static helpers for a client that exchanges JSON with a server. They validate and encode Base64,
 * turn ISO-8601 and HTTP dates into UTC milliseconds through daysFromCivil, build request bodies
 * with quoteJson, and read flat responses with parseKeyValues. They also check ECDSA challenge
 * signatures over the bytes made by buildSignedPayload. parseLicense and extractServerError both
 * start from parseKeyValues, and parseLicense then reads the same bytes a second time to reach the
 * nested "clima" object. The class holds no mutable state, only constant tables.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utilitarios de protocolo: Base64, datas, montagem de JSON, leitura de respostas e
 * verificacao de assinaturas.
 */
public abstract class AppUtils {
  /* Cabecalho DER SubjectPublicKeyInfo de uma chave P-256 nao comprimida. */
  public static final byte[] SPKI_P256_HEADER = new byte[] {
    (byte) 0x30, (byte) 0x59, (byte) 0x30, (byte) 0x13, (byte) 0x06, (byte) 0x07, (byte) 0x2a,
    (byte) 0x86, (byte) 0x48, (byte) 0xce, (byte) 0x3d, (byte) 0x02, (byte) 0x01, (byte) 0x06,
    (byte) 0x08, (byte) 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0xce, (byte) 0x3d, (byte) 0x03,
    (byte) 0x01, (byte) 0x07, (byte) 0x03, (byte) 0x42, (byte) 0x00, (byte) 0x04};
  /* Alfabeto padrao RFC 4648. */
  public static final char[] BASE64_ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  /* Alfabeto Base64URL (RFC 4648). */
  public static final char[] BASE64URL_ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

  /**
   * Decodifica Base64 padrao com padding; rejeita caracteres fora do alfabeto e
   * '=' fora das duas ultimas posicoes. Devolve null se invalido.
   */
  public static byte[] decodeStrictBase64(String value) {
    // Padded Base64 always has a length that is a multiple of 4, so "QQ==" gets past this check
    // and "QQ=" does not.
    if (value == null || value.isEmpty() || value.length() % 4 != 0) return null;
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
          || (ch >= '0' && ch <= '9') || ch == '+' || ch == '/') continue;
      // A '=' is accepted only in the last two positions, and any other character outside the
      // alphabet rejects the whole string.
      if (ch != '=' || i < value.length() - 2) return null;
    }
    // This rejects a value whose second-to-last character is padding while the last one is not.
    // "QUE=" and "QQ==" pass.
    if (value.charAt(value.length() - 2) == '='
        && value.charAt(value.length() - 1) != '=') return null;
    // Only strings that passed every check above reach the decoder.
    return UpdateVerifier.decodeBase64(value);
  }

  /** Verifica se texto usa o alfabeto Base64URL sem padding. */
  public static boolean isBase64UrlSafe(String value) {
    // '=' is not in the accepted set, so any padded value returns false.
    if (value == null || value.isEmpty()) return false;
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (!((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
          || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_')) return false;
    }
    return true;
  }

  /**
   * Le o objeto JSON raiz da resposta do servidor, guardando apenas os valores
   * primitivos como texto; objetos e listas sao ignorados.
   */
  public static HashMap parseKeyValues(byte[] data) throws IOException {
    // Input that is empty or larger than 16384 bytes throws, so every caller has to handle
    // IOException.
    if (data.length == 0 || data.length > 16384)
      throw new IOException("resposta vazia ou grande demais");
    JsonReader reader = new JsonReader(new StringReader(
        new String(data, StandardCharsets.UTF_8)));
    HashMap result = new HashMap();
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // Nested objects and arrays are consumed without being stored. With a repeated key,
      // HashMap.put keeps the value read last.
      if (!reader.isPrimitiveValue()) reader.skipValue();
      else result.put(key, reader.nextValueString());
    }
    reader.endObject();
    return result;
  }

  /** Codifica Base64. */
  public static String encodeBase64(byte[] data, char[] alphabet, boolean padded) {
    // The capacity is the padded output length. For example, 5 bytes need ((5+2)/3)*4 = 8
    // characters.
    StringBuilder out = new StringBuilder(((data.length + 2) / 3) * 4);
    for (int i = 0; i < data.length; i += 3) {
      // rem counts the bytes left. Bytes missing from the final group are treated as zero bits.
      int rem = data.length - i;
      int group = (data[i] & 0xff) << 16
          | (rem > 1 ? (data[i + 1] & 0xff) << 8 : 0)
          | (rem > 2 ? (data[i + 2] & 0xff) : 0);
      // The 24-bit group is split into four 6-bit indexes. Bytes 0x4D 0x61 0x6E give "TWFu".
      out.append(alphabet[(group >> 18) & 63])
         .append(alphabet[(group >> 12) & 63]);
      // With one leftover byte only two characters are emitted, so 0x4D gives "TQ==" when padded
      // and "TQ" when not.
      if (rem > 1) out.append(alphabet[(group >> 6) & 63]);
      else if (padded) out.append('=');
      if (rem > 2) out.append(alphabet[group & 63]);
      else if (padded) out.append('=');
    }
    return out.toString();
  }

  /** Formata para XXX YYY. */
  public static String formatGroupedCode(String code) {
    // An invalid code is shown as a dash. A valid "ABC234" becomes "ABC 234".
    if (!isValidActivationCode(code)) return "—";
    return code.substring(0, 3) + " " + code.substring(3);
  }

  /* Alfabeto sem caracteres ambiguos (0/O, 1/I). */
  private static final String ACTIVATION_CODE_ALPHABET =
      "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

  /** Valida um codigo curto de 6 caracteres do alfabeto de ativacao. */
  public static boolean isValidActivationCode(String code) {
    if (code == null || code.length() != 6) return false;
    for (int i = 0; i < 6; i++) {
      // Each of the six characters must be in the alphabet. Lowercase letters fail because the
      // alphabet is uppercase only.
      if (ACTIVATION_CODE_ALPHABET.indexOf(code.charAt(i)) < 0) return false;
    }
    return true;
  }

  /** Verifica a assinatura ECDSA do desafio com a chave publica indicada por keyId. */
  public static boolean verifyChallengeSignature(String mac, Map publicKeys, String keyId,
      String challenge, String timestamp, byte[] liveKey, String signature) {
    if (publicKeys == null || keyId == null || challenge == null || timestamp == null
        || signature == null) return false;
    // keyId is trimmed before the lookup, and the stored value is cast to PublicKey.
    PublicKey key = (PublicKey) publicKeys.get(keyId.trim());
    // The text length is capped before any decoding work is done.
    if (key == null || signature.length() > 200) return false;
    byte[] sig = decodeStrictBase64(signature.trim());
    // Decoded signatures must be between 8 and 72 bytes, a range that covers a DER-encoded P-256
    // ECDSA signature.
    if (sig == null || sig.length < 8 || sig.length > 72) return false;
    try {
      Signature ec = Signature.getInstance("SHA256withECDSA");
      ec.initVerify(key);
      // Verification succeeds only if these bytes match exactly what the signer hashed.
      ec.update(buildSignedPayload(mac, challenge, timestamp, liveKey));
      return ec.verify(sig);
    } catch (GeneralSecurityException | RuntimeException e) {
      return false;
    }
  }

  /** Indica code points invisiveis que devem ser descartados do texto exibido. */
  public static boolean isZeroWidthCodePoint(int codePoint) {
    /* Categoria Unicode de formato (Cf). */
    if (Character.getType(codePoint) == Character.FORMAT) return true;
    /* Demais code points invisiveis fora da categoria Cf. */
    return codePoint == 847
      || codePoint == 4447 || codePoint == 4448
      || codePoint == 6068 || codePoint == 6069
      || (codePoint >= 6155 && codePoint <= 6159)
      || codePoint == 10240 || codePoint == 12644
      || (codePoint >= 65024 && codePoint <= 65039)
      || codePoint == 65440
      || (codePoint >= 65520 && codePoint <= 65528)
      || (codePoint >= 113824 && codePoint <= 113827)
      || (codePoint >= 119155 && codePoint <= 119162)
      || (codePoint >= 917504 && codePoint <= 921599);
  }

  /** Trunca para no maximo maxCodePoints code points; null vira "". */
  public static String truncateCodePoints(int maxCodePoints, String value) {
    if (value == null) return "";
    // Counting code points keeps surrogate pairs whole. With a limit of 2, "a😀b" becomes "a😀",
    // which is three chars long.
    int count = value.codePointCount(0, value.length());
    if (count <= maxCodePoints) return value;
    return value.substring(0, value.offsetByCodePoints(0, maxCodePoints));
  }

  /**
   * Converte um timestamp ISO-8601 com fuso explicito (Z ou +hh:mm) em milissegundos
   * UTC; -1 se invalido.
   */
  public static long parseIsoTimestamp(String value) {
    // The shortest accepted form, "YYYY-MM-DDThh:mm:ssZ", has 20 characters.
    if (value == null || value.length() < 20 || value.length() > 40) return -1L;
    try {
      // Separators sit at fixed positions, and the date/time separator may be 'T' or 't'.
      if (value.charAt(4) != '-' || value.charAt(7) != '-'
          || (value.charAt(10) != 'T' && value.charAt(10) != 't')
          || value.charAt(13) != ':' || value.charAt(16) != ':') return -1L;
      int year = parseFixedDigits(0, 4, value);
      int month = parseFixedDigits(5, 7, value);
      int day = parseFixedDigits(8, 10, value);
      int hour = parseFixedDigits(11, 13, value);
      int minute = parseFixedDigits(14, 16, value);
      int second = parseFixedDigits(17, 19, value);
      // A second value of 60 is allowed and simply adds one more second.
      if (month < 1 || month > 12 || day < 1 || day > 31
          || hour > 23 || minute > 59 || second > 60) return -1L;
      int index = 19;
      int millis = 0;
      // The fraction may have any number of digits, and only the first three are used: ".5"
      // becomes 500 ms and ".123456" becomes 123 ms.
      if (index < value.length() && value.charAt(index) == '.') {
        int start = ++index;
        while (index < value.length() && Character.isDigit(value.charAt(index))) index++;
        if (index == start) return -1L;
        millis = Integer.parseInt((value.substring(start, index) + "000").substring(0, 3));
      }
      int offsetMinutes;
      int end;
      // A zone designator is required, so a timestamp without 'Z' or an offset returns -1.
      if (index >= value.length()) return -1L;
      char zone = value.charAt(index);
      if (zone == 'Z' || zone == 'z') {
        offsetMinutes = 0;
        end = index + 1;
      } else if (zone == '+' || zone == '-') {
        // The offset must be exactly "+hh:mm" or "-hh:mm" and must end the string. "+03:00" gives
        // 180 minutes.
        if (index + 6 != value.length() || value.charAt(index + 3) != ':') return -1L;
        offsetMinutes = (parseFixedDigits(index + 1, index + 3, value) * 60
            + parseFixedDigits(index + 4, index + 6, value))
            * (zone == '+' ? 1 : -1);
        end = index + 6;
      } else return -1L;
      // For the 'Z' form, this rejects any characters that follow the zone.
      if (end != value.length()) return -1L;
      long days = daysFromCivil(year, month, day);
      // The offset is subtracted to reach UTC, so a time of 01:00:00+01:00 gives the same result
      // as 00:00:00Z on the same day.
      return ((days * 86400L + hour * 3600L + minute * 60L + second) * 1000L
          + millis - offsetMinutes * 60000L);
    } catch (RuntimeException e) {
      /* Digitos malformados. */
    }
    // Non-digit fields make parseFixedDigits throw, and the catch above turns that into this -1.
    return -1L;
  }

  /** Converte uma data HTTP (formato RFC 1123, GMT) em milissegundos; -1 se invalida. */
  public static long parseHttpDate(String value) {
    if (value == null) return -1L;
    value = value.trim();
    // The value is trimmed and must match the fixed 29-character layout "Www, DD Mon YYYY hh:mm:ss
    // GMT". The weekday name itself is never checked.
    if (value.length() != 29 || value.charAt(3) != ',' || value.charAt(4) != ' '
        || value.charAt(7) != ' ' || value.charAt(11) != ' ' || value.charAt(16) != ' '
        || value.charAt(19) != ':' || value.charAt(22) != ':'
        || !value.endsWith(" GMT")) return -1L;
    String months = "JanFebMarAprMayJunJulAugSepOctNovDec";
    int monthIndex = months.indexOf(value.substring(8, 11));
    // The match must start at a multiple of 3 so that a window crossing two names is rejected. For
    // example, "anF" matches at 1 and fails, while "Mar" gives 6, which is month 3.
    if (monthIndex < 0 || monthIndex % 3 != 0) return -1L;
    try {
      int day = parseFixedDigits(5, 7, value);
      int year = parseFixedDigits(12, 16, value);
      int hour = parseFixedDigits(17, 19, value);
      int minute = parseFixedDigits(20, 22, value);
      int second = parseFixedDigits(23, 25, value);
      // Years before 2000 are rejected.
      if (day < 1 || day > 31 || hour > 23 || minute > 59
          || second > 60 || year < 2000) return -1L;
      long days = daysFromCivil(year, monthIndex / 3 + 1, day);
      return ((days * 86400L + hour * 3600L + minute * 60L + second) * 1000L);
    } catch (RuntimeException e) {
    }
    return -1L;
  }

  /**
   * Counts days from the epoch by treating March as the first month, so the leap day falls at the
   * end of the year. Each 400-year era has 146097 days. Tracing the epoch itself: y=1969, era=4,
   * yearOfEra=369, dayOfYear=306, dayOfEra=135080, and 4*146097+135080-719468 = 0.
   */
  public static long daysFromCivil(int year, int month, int day) {
    /* Dias desde 1970-01-01 no calendario gregoriano proleptico. */
    int y = year - (month <= 2 ? 1 : 0);
    // Subtracting 399 before dividing makes the division round down for negative years.
    long era = (y >= 0 ? y : y - 399) / 400;
    long yearOfEra = y - era * 400L;
    long dayOfYear = (153L * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
    long dayOfEra = yearOfEra * 365L + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
    return era * 146097L + dayOfEra - 719468L;
  }

  /** Extrai a mensagem "erro" da resposta JSON do servidor, limpa para exibicao. */
  public static String extractServerError(byte[] data) {
    try {
      // Only the "erro" key is read. An empty, oversized or unparseable response yields "".
      String message = (String) parseKeyValues(data).get("erro");
      if (message != null) return truncateForDisplay(120, message);
    } catch (IOException e) {
    }
    return "";
  }

  /**
   * Limpa texto para exibicao: remove code points invisiveis, colapsa controles e
   * espacos em um unico espaco e limita o tamanho a maxCodePoints chars.
   */
  public static String truncateForDisplay(int maxCodePoints, String value) {
    // value must not be null. The limit is counted in UTF-16 chars of the output, not in code
    // points.
    StringBuilder out = new StringBuilder(Math.min(value.length(), maxCodePoints));
    int index = 0;
    boolean space = false;
    while (index < value.length() && out.length() < maxCodePoints) {
      int codePoint = value.codePointAt(index);
      index += Character.charCount(codePoint);
      if (isZeroWidthCodePoint(codePoint)) continue;
      if (Character.isISOControl(codePoint) || codePoint == 0x2028 || codePoint == 0x2029
          || Character.isWhitespace(codePoint)) {
        // A run of whitespace or control characters becomes a single space, and a run at the start
        // produces nothing.
        if (!space && out.length() > 0) {
          out.append(' ');
          space = true;
        }
        continue;
      }
      // A surrogate pair that would cross the limit ends the output rather than being split.
      if (out.length() + Character.charCount(codePoint) > maxCodePoints) break;
      out.appendCodePoint(codePoint);
      space = false;
    }
    // trim drops a single trailing space left behind by a final run of whitespace.
    return out.toString().trim();
  }

  /**
   * Extrai o host de uma URL, sem esquema, credenciais, porta, caminho, query e
   * fragmento, em minusculas (Locale.ROOT); "" se maior que 253 caracteres.
   */
  public static String extractHost(String url) {
    if (url == null) return "";
    String value = url.trim();
    int scheme = value.indexOf("://");
    if (scheme >= 0) value = value.substring(scheme + 3);
    int end = value.length();
    char[] stops = new char[] {'/', '?', '#'};
    // The earliest of '/', '?' or '#' ends the authority part.
    for (int i = 0; i < stops.length; i++) {
      int found = value.indexOf(stops[i]);
      if (found >= 0 && found < end) end = found;
    }
    value = value.substring(0, end);
    // lastIndexOf means everything up to the final '@' is dropped.
    int userinfo = value.lastIndexOf('@');
    if (userinfo >= 0) value = value.substring(userinfo + 1);
    // An IPv6 literal keeps its brackets and loses its port. An opening bracket with no closing
    // bracket yields "".
    if (value.startsWith("[")) {
      int close = value.indexOf(']');
      value = close > 0 ? value.substring(0, close + 1) : "";
    } else {
      int port = value.indexOf(':');
      if (port >= 0) value = value.substring(0, port);
    }
    value = value.toLowerCase(Locale.ROOT);
    return value.length() <= 253 ? value : "";
  }

  /** Monta os bytes assinados: campos separados por '|' seguidos de liveKey. */
  public static byte[] buildSignedPayload(String mac, String challenge,
      String timestamp, byte[] liveKey) {
    // The layout is "mac|challenge|timestamp|" in UTF-8, followed by the raw liveKey bytes. A null
    // liveKey throws at the next line.
    byte[] prefix = (mac + "|" + challenge + "|" + timestamp + "|")
        .getBytes(StandardCharsets.UTF_8);
    byte[] payload = new byte[prefix.length + liveKey.length];
    System.arraycopy(prefix, 0, payload, 0, prefix.length);
    System.arraycopy(liveKey, 0, payload, prefix.length, liveKey.length);
    return payload;
  }

  /** Monta os bytes que o aparelho assina: acao|mac|desafio. */
  public static byte[] signingPayload(String action, String mac, String challenge) {
    return (action + "|" + mac + "|" + challenge).getBytes(StandardCharsets.UTF_8);
  }

  /** Monta os bytes da prova do app. */
  public static byte[] buildTokenPayload(String version, String packageName, String mac) {
    // The fixed leading tag is part of the signed proof, so changing it changes every payload.
    return ("acmeplay-app-v1|" + version + "|" + packageName + "|" + mac)
        .getBytes(StandardCharsets.UTF_8);
  }

  /** Le os digitos decimais de value[start, end); lanca NumberFormatException se houver outro caractere. */
  public static int parseFixedDigits(int start, int end, String value) {
    // There is no overflow check, and an empty range returns 0. The callers read at most four
    // digits.
    int result = 0;
    for (int i = start; i < end; i++) {
      char ch = value.charAt(i);
      // This exception is caught by the RuntimeException handlers in the date parsers.
      if (ch < '0' || ch > '9') throw new NumberFormatException();
      result = result * 10 + (ch - '0');
    }
    return result;
  }

  /** Monta o JSON de login com usuario e senha. */
  public static String buildCredentialsJson(String username, String password) {
    // Null credentials are sent as empty strings.
    return new StringBuilder()
        .append("{\"usuario\":")
        .append(quoteJson(username == null ? "" : username))
        .append(",\"senha\":")
        .append(quoteJson(password == null ? "" : password))
        .append('}')
        .toString();
  }

  /** Monta o JSON com mac, desafio e assinatura. */
  public static String buildMacChallengeJson(String mac, String challenge, String signature) {
    // Each value is escaped by quoteJson, which turns null into "".
    return "{\"mac\":" + quoteJson(mac)
        + ",\"desafio\":" + quoteJson(challenge)
        + ",\"assinatura\":" + quoteJson(signature) + "}";
  }

  /**
   * Monta o JSON de estado; "dns" entra so se for uma lista JSON, "tipo" so com um
   * tipo conhecido e "diag" so se for um unico objeto JSON valido.
   */
  public static String buildStatusJson(String state, String playing, String dnsHost,
      String appVersion, String playbackContext, String xForwardedFor, String type,
      String diagnostics, boolean opened) {
    // xForwardedFor is used only when it is wrapped in square brackets, and it is then written raw
    // as the "dns" value, not quoted.
    boolean forwardedForPresent = xForwardedFor != null && xForwardedFor.startsWith("[") && xForwardedFor.endsWith("]");
    String json = Strings.appendTwoAndString(new StringBuilder()
        .append("{\"estado\":").append(quoteJson(state))
        .append(",\"assistindo\":").append(quoteJson(truncateCodePoints(80, playing)))
        .append(",\"erro\":").append(quoteJson(truncateCodePoints(80, "")))
        .append(",\"dns_host\":").append(quoteJson(truncateCodePoints(253, dnsHost)))
        .append(",\"versao\":").append(quoteJson(truncateCodePoints(40, appVersion)))
        .append(",\"sinais\":").append(quoteJson(truncateCodePoints(200, playbackContext)))
        .append(",\"abriu\":").append(opened ? "true" : "false"),
        forwardedForPresent ? Strings.concatStrings(",\"dns\":", xForwardedFor) : "",
        "}");
    // Appending a key works by cutting off the final '}' and adding it back. This relies on json
    // ending with '}'.
    if ("aovivo".equals(type) || "filme".equals(type) || "serie".equals(type))
      json = json.substring(0, json.length() - 1)
          + ",\"tipo\":" + quoteJson(type) + "}";
    boolean diagnosticsObject = false;
    // diagnostics must not be null. It must be 2 to 8000 chars long and start with '{' and end
    // with '}'.
    if (diagnostics.length() >= 2 && diagnostics.charAt(0) == '{'
        && diagnostics.charAt(diagnostics.length() - 1) == '}'
        && diagnostics.length() <= 8000) {
      try {
        JsonReader reader = new JsonReader(new StringReader(diagnostics));
        if (reader.isBeginObject()) {
          reader.skipValue();
          // The value counts as one object only if the reader reports nothing after the skipped
          // object. Any parse error leaves the flag false.
          diagnosticsObject = !reader.hasNext();
        }
      } catch (IOException | RuntimeException e) {
      }
    }
    if (diagnosticsObject)
      json = Strings.appendTwoAndString(new StringBuilder().append(json.substring(0, json.length() - 1)).append(",\"diag\":"), diagnostics, "}");
    return json;
  }

  /** Monta o JSON de cadastro do aparelho; weakPow acrescenta "fraca":true. */
  public static String buildRegistrationJson(String mac, String prova,
      String chavePublica, String plataforma, String modelo, String appVersion,
      String challenge, String signature, boolean weakPow) {
    String json = "{\"mac\":" + quoteJson(mac)
        + ",\"prova\":" + quoteJson(prova)
        + ",\"chave_publica\":" + quoteJson(chavePublica)
        + ",\"plataforma\":" + quoteJson(truncateCodePoints(40, plataforma))
        + ",\"modelo\":" + quoteJson(truncateCodePoints(120, modelo))
        + ",\"versao\":" + quoteJson(truncateCodePoints(40, appVersion))
        + ",\"desafio\":" + quoteJson(challenge)
        + ",\"assinatura\":" + quoteJson(signature) + "}";
    // When weakPow is set, the flag is added by replacing the final brace.
    return weakPow ? json.substring(0, json.length() - 1) + ",\"fraca\":true}" : json;
  }

  /** Exporta uma {@link ECPublicKey} P-256 em Base64 SubjectPublicKeyInfo; null se nao suportada. */
  public static String encodePublicKey(ECPublicKey key) {
    // Only keys over a 256-bit field are exported. Anything else, or missing parameters, returns
    // null.
    if (key == null || key.getParams() == null
        || key.getParams().getCurve().getField().getFieldSize() != 256) return null;
    // Both coordinates are padded to exactly 32 bytes. Header plus 64 bytes is 91 bytes, which
    // encode to 124 Base64 characters.
    byte[] x = toUnsigned32Bytes(key.getW().getAffineX());
    byte[] y = toUnsigned32Bytes(key.getW().getAffineY());
    if (x == null || y == null) return null;
    byte[] encoded = new byte[SPKI_P256_HEADER.length + 64];
    System.arraycopy(SPKI_P256_HEADER, 0, encoded, 0, SPKI_P256_HEADER.length);
    System.arraycopy(x, 0, encoded, SPKI_P256_HEADER.length, 32);
    System.arraycopy(y, 0, encoded, SPKI_P256_HEADER.length + 32, 32);
    return encodeBase64(encoded, BASE64_ALPHABET, true);
  }

  /** Interpreta a resposta de licenca; null se a situacao ou as datas forem invalidas. */
  public static Subscription parseLicense(byte[] data) {
    HashMap values;
    try {
      // Any failure from parseKeyValues makes the whole license invalid.
      values = parseKeyValues(data);
    } catch (IOException e) {
      return null;
    }
    String situation = (String) values.get("situacao");
    // Only these four situation values are accepted.
    if (!"teste".equals(situation) && !"ativo".equals(situation)
        && !"vencido".equals(situation)
        && !"bloqueado".equals(situation))
      return null;
    // "hora" is required and must parse to a positive time.
    long serverTime = parseIsoTimestamp((String) values.get("hora"));
    if (serverTime <= 0L) return null;
    String vale = (String) values.get("vale_ate");
    String offline = (String) values.get("offline_ate");
    long valueTo = vale == null ? 0L : parseIsoTimestamp(vale);
    long offlineTo = offline == null ? 0L : parseIsoTimestamp(offline);
    /* Datas ausentes valem 0; datas presentes mas invalidas invalidam a resposta. */
    if ((vale != null && valueTo <= 0L) || (offline != null && offlineTo <= 0L)) return null;
    // The warning defaults to 60 when "avisar_s" is missing or is not an integer.
    int warning = 60;
    try {
      String value = (String) values.get("avisar_s");
      if (value != null) warning = Integer.parseInt(value);
    } catch (NumberFormatException e) {
    }
    String value = (String) values.get("codigo");
    // An invalid activation code becomes "" instead of rejecting the license.
    if (!isValidActivationCode(value)) value = "";
    String packageName = (String) values.get("pacote");
    if (packageName == null) packageName = "";
    Subscription subscription = new Subscription(warning, valueTo, serverTime, offlineTo,
        situation, value, packageName);
    /* Etiqueta vazia ou no formato esperado e aceita; qualquer outra vira null. */
    String label = (String) values.get("listas_marca");
    // The label is kept when it is null, empty or matches HASH_PATTERN, and otherwise becomes
    // null.
    subscription.label = label == null || PlaylistUtils.HASH_PATTERN.matcher(label).matches() || label.isEmpty() ? label : null;
    subscription.enabled = "true".equals(values.get("demo"));
    subscription.visible = "true".equals(values.get("conferir"));
    /* Le o objeto "clima"; chave repetida ou conteudo apos o objeto raiz o descartam. */
    GeoPlace weather = null;
    if (data.length != 0 && data.length <= 16384) {
      try {
        JsonReader reader = new JsonReader(new StringReader(
            new String(data, StandardCharsets.UTF_8)));
        reader.beginObject();
        boolean seenClima = false;
        GeoPlace parsed = null;
        // The loop walks the root keys. When the object ends cleanly, the parsed weather is used
        // only if the reader then reports nothing further.
        while (true) {
          if (!reader.hasNext()) {
            reader.endObject();
            if (!reader.hasNext()) weather = parsed;
            break;
          }
          if (!"clima".equals(reader.nextName())) {
            reader.skipValue();
            continue;
          }
          // A second "clima" key stops the scan with weather still null.
          if (seenClima) break;
          // A "clima" that is not an object is consumed and counts as seen, leaving parsed as
          // null.
          if (!reader.isBeginObject()) {
            reader.skipValue();
          } else {
            reader.beginObject();
            String city = null;
            String lat = null;
            String lon = null;
            while (reader.hasNext()) {
              String name = reader.nextName();
              if (!reader.isPrimitiveValue()) {
                reader.skipValue();
                continue;
              }
              String field = reader.nextValueString();
              if ("cidade".equals(name)) city = field;
              else if ("lat".equals(name)) lat = field;
              else if ("lon".equals(name)) lon = field;
            }
            reader.endObject();
            // A city is required, while lat and lon may be null when handed to
            // GeoPlace.create.
            parsed = city == null ? null : GeoPlace.create(city, lat, lon);
          }
          seenClima = true;
        }
      } catch (IOException | RuntimeException e) {
      }
    }
    subscription.extra = weather;
    /* Dados de atualizacao so valem se ambos os campos forem validos. */
    String updateCode = (String) values.get("atualizar_codigo");
    String updateUntil = (String) values.get("atualizar_ate");
    // Both update fields must be present. A non-positive version or an invalid deadline is ignored
    // without rejecting the license.
    if (updateCode != null && updateUntil != null) {
      try {
        int updateVersion = Integer.parseInt(updateCode.trim());
        long updateDeadline = parseIsoTimestamp(updateUntil);
        if (updateVersion > 0 && updateDeadline > 0L) {
          subscription.index = updateVersion;
          subscription.timestamp = updateDeadline;
        }
      } catch (NumberFormatException e) {
      }
    }
    return subscription;
  }

  /** Serializa texto como string JSON entre aspas, escapando controles e U+2028/U+2029. */
  public static String quoteJson(String value) {
    if (value == null) value = "";
    StringBuilder out = new StringBuilder(value.length() + 2).append('"');
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == '\\') out.append("\\\\");
      else if (ch == '"') out.append("\\\"");
      else if (ch == '\n') out.append("\\n");
      else if (ch == '\r') out.append("\\r");
      else if (ch == '\t') out.append("\\t");
      else if (ch < 0x20 || ch == 0x2028 || ch == 0x2029)
        out.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) ch));
      else out.append(ch);
    }
    return out.append('"').toString();
  }

  /**
   * Converte um inteiro nao negativo em exatamente 32 bytes big-endian; null se
   * negativo, nulo ou grande demais.
   */
  public static byte[] toUnsigned32Bytes(BigInteger value) {
    // Negative and null values are rejected.
    if (value == null || value.signum() < 0) return null;
    byte[] bytes = value.toByteArray();
    // toByteArray includes a sign byte, so a value whose top bit is set comes out as 33 bytes with
    // a leading zero, which is dropped.
    if (bytes.length == 32) return bytes;
    if (bytes.length == 33 && bytes[0] == 0) {
      byte[] out = new byte[32];
      System.arraycopy(bytes, 1, out, 0, 32);
      return out;
    }
    if (bytes.length > 32) return null;
    byte[] out = new byte[32];
    // Shorter values are left-padded with zeros to keep the big-endian value.
    System.arraycopy(bytes, 0, out, 32 - bytes.length, bytes.length);
    return out;
  }

}
