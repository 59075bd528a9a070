/*
 * Checks a signed update manifest and turns it into an UpdateInfo: parseSignedManifest splits the
 * raw bytes at the first newline, decodes the second part with decodeBase64, verifies it against
 * the embedded key from parsePublicKey, and only then reads and validates the JSON fields, using
 * isHttpUrl for addresses. Every failure surfaces as a MessageException with a short reason, and
 * humanizeMessage rewrites known technical messages for display. All members are static and share
 * no mutable state.
 */
package unnamed;

/**
 * Conferência da atualização automática: a assinatura ECDSA (SHA-256, chave
 * pública fixa) do manifesto, a leitura do JSON assinado e a decodificação
 * em base64 padrão que o manifesto usa para a assinatura e a chave.
 */
public abstract class UpdateVerifier {

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Chave pública embutida (X.509, base64) que confere a assinatura do manifesto.
    private static final String UPDATE_PUBLIC_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESMi07+2c42PWq4FuIb1qKv4uHINjTPyf/bwd0H01sJcycKOLQMy1Twi/DjsmTiz8s28WWhVh5s+xgHv1d1AaoA==";
    /**
     * Upper bound for the declared APK size: 200 × 1024 × 1024 = 209,715,200 bytes; the L suffix
     * keeps the product in long arithmetic.
     */
    private static final long MAX_APK_BYTES = 200L * 1024 * 1024;

    // Decodificador base64 padrão; null quando a entrada é inválida.
    public static byte[] decodeBase64(String value) {
        if (value == null) return null;
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(value.length());
        // buffer accumulates 6-bit groups, bits counts how many of them are not yet emitted, and
        // symbols counts alphabet characters so the final length check can reject impossible
        // groups.
        int buffer = 0, bits = 0, symbols = 0;
        boolean padding = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\r' || c == '\n' || c == ' ' || c == '\t') continue;
            if (c == '=') { padding = true; continue; }
            int idx = alphabet.indexOf(c);
            // A character outside the alphabet, or any symbol after a '=', invalidates the whole
            // input; '=' itself is only recorded, so the number of '=' signs is never checked.
            if (idx < 0 || padding) return null;
            buffer = (buffer << 6) | idx;
            bits += 6;
            symbols++;
            // Whenever 8 or more bits are pending, the top 8 are written and the rest kept. For
            // "TWE=", the 3 symbols give 18 bits, two bytes are written and the 2 leftover bits
            // are dropped. Older bits may shift out of the int, but the mask only reads pending
            // ones.
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        // 0 símbolos ou 1 símbolo sobrando num grupo incompleto não equivalem a byte algum.
        if (symbols == 0 || symbols % 4 == 1) return null;
        return out.toByteArray();
    }

    // Lê uma chave pública EC em X.509 (base64) e exige campo de 256 bits;
    // qualquer outra coisa é rejeitada como inválida.
    public static java.security.interfaces.ECPublicKey parsePublicKey(String base64) {
        byte[] der = decodeBase64(base64);
        if (der == null) return null;
        java.security.PublicKey key;
        try {
            key = java.security.KeyFactory.getInstance("EC")
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(der));
            // A key of another type from the EC factory is refused, and then a 256-bit field is
            // required, so keys of other curve sizes fail here.
            if (!(key instanceof java.security.interfaces.ECPublicKey)) return null;
            if (((java.security.interfaces.ECPublicKey) key).getParams().getCurve().getField().getFieldSize() != 256)
                return null;
        } catch (java.security.GeneralSecurityException | RuntimeException ex) {
            // Any provider, encoding or parameter failure becomes null, so callers only need a
            // null check.
            return null;
        }
        return (java.security.interfaces.ECPublicKey) key;
    }

    // Aceita somente endereços http(s) com host; qualquer outro esquema ou URL
    // malformada é recusado.
    public static boolean isHttpUrl(String value) {
        if (value == null) return false;
        try {
            java.net.URL url = new java.net.URL(value);
            String protocol = url.getProtocol();
            // A file or ftp URL returns false, and so does an http URL whose host is empty.
            return ("http".equals(protocol) || "https".equals(protocol))
                    && url.getHost() != null && !url.getHost().isEmpty();
        } catch (java.net.MalformedURLException e) {
            return false;
        }
    }

    public static String toHex(byte[] value) {
        char[] chars = new char[value.length * 2];
        for (int i = 0; i < value.length; i++) {
            // The mask removes sign extension: the byte 0xAB (-85) shifts to -6, masks to 10, and
            // gives "ab".
            chars[i * 2] = HEX_DIGITS[(value[i] >> 4) & 0xF];
            chars[i * 2 + 1] = HEX_DIGITS[value[i] & 0xF];
        }
        return new String(chars);
    }

    // Formato do arquivo assinado: <JSON>\n<assinatura base64 DER>.
    // A assinatura é conferida sobre os bytes exatamente como vieram,
    // antes de qualquer leitura dos campos.
    public static UpdateInfo parseSignedManifest(String baseUrl, byte[] raw) throws MessageException {
        if (raw == null || raw.length == 0)
            throw new MessageException("arquivo vazio");
        // The manifest is capped at 65,536 bytes before any parsing.
        if (raw.length > 64 * 1024)
            throw new MessageException("arquivo grande demais");
        int newline = 0;
        while (newline < raw.length && raw[newline] != '\n') newline++;
        if (newline >= raw.length)
            throw new MessageException("sem a linha da assinatura");
        // A '\r' just before the newline is left out of the signed bytes, so a CRLF file verifies
        // the same as an LF one; the signature must therefore cover the JSON without it.
        int jsonLength = newline > 0 && raw[newline - 1] == '\r' ? newline - 1 : newline;
        byte[] signedJson = new byte[jsonLength];
        System.arraycopy(raw, 0, signedJson, 0, jsonLength);
        // US-ASCII decoding plus trim removes surrounding whitespace, and decodeBase64 also skips
        // whitespace inside the text.
        byte[] signature = decodeBase64(new String(raw, newline + 1, raw.length - newline - 1,
                java.nio.charset.StandardCharsets.US_ASCII).trim());
        // Signatures shorter than 8 bytes are refused before any crypto work.
        if (signature == null || signature.length < 8)
            throw new MessageException("assinatura ilegível");
        // The embedded key is parsed again on every call; null here means the constant itself
        // failed to parse.
        java.security.interfaces.ECPublicKey key = parsePublicKey(UPDATE_PUBLIC_KEY);
        if (key == null)
            throw new MessageException("chave pública inválida");
        try {
            java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(signedJson);
            if (!verifier.verify(signature))
                throw new MessageException("a assinatura não confere");
        } catch (java.security.GeneralSecurityException | RuntimeException ex) {
            throw new MessageException("a assinatura não confere");
        }
        String versionRaw = null, sizeRaw = null;
        String version_name = null, apk = null, sha = null, channel = null;
        boolean mandatory = false, urgent = false;
        String notesRaw = "", address = "", serial = null;
        try {
            JsonTokenReader reader = new JsonTokenReader(new java.io.StringReader(
                    new String(signedJson, java.nio.charset.StandardCharsets.UTF_8)));
            reader.beginObject();
            while (reader.hasNext()) {
                String key_ = reader.nextName();
                // Objects and arrays are skipped whole, so only primitive values are read. A null
                // value string is ignored, unknown names fall through the switch, and a repeated
                // name keeps its last value.
                if (!reader.isPrimitiveValue()) {
                    reader.skipValue();
                    continue;
                }
                String value = reader.nextValueString();
                if (value == null) continue;
                switch (key_) {
                    case "codigo": versionRaw = value; break;
                    case "nome": version_name = value.trim(); break;
                    case "apk": apk = value.trim(); break;
                    case "tamanho": sizeRaw = value; break;
                    case "sha256": sha = value.trim().toLowerCase(java.util.Locale.ROOT); break;
                    // The flags are true only when the text is exactly "true"; any other value, or
                    // a missing field, leaves them false.
                    case "obrigatoria": mandatory = "true".equals(value); break;
                    case "urgente": urgent = "true".equals(value); break;
                    case "novidades": notesRaw = value.trim(); break;
                    case "canal": channel = value; break;
                    case "endereco": address = value.trim(); break;
                    case "serie": serial = value.trim(); break;
                }
            }
            reader.endObject();
        } catch (java.io.IOException | RuntimeException e) {
            throw new MessageException("dados ilegíveis");
        }
        int version;
        long size;
        try {
            // A missing field becomes "", so the parse throws. A value outside int or long range
            // also throws, and every one of these cases gives the same message.
            version = Integer.parseInt(versionRaw == null ? "" : versionRaw.trim());
            size = Long.parseLong(sizeRaw != null ? sizeRaw.trim() : "");
        } catch (NumberFormatException e) {
            throw new MessageException("sem o número ou o tamanho");
        }
        if (version <= 0)
            throw new MessageException("número da versão inválido");
        if (size <= 0 || size > MAX_APK_BYTES)
            throw new MessageException("tamanho do APK inválido");
        // sha was lowercased when it was read, so uppercase hex is accepted here.
        if (sha == null || !sha.matches("[0-9a-f]{64}"))
            throw new MessageException("código de conferência inválido");
        if (channel == null || channel.isEmpty())
            throw new MessageException("sem o canal");
        if (version_name == null || version_name.isEmpty())
            throw new MessageException("sem o nome da versão");
        // Names longer than 30 characters are truncated, not rejected.
        if (version_name.length() > 30) version_name = version_name.substring(0, 30);
        String apkUrl = null;
        if (apk != null && !apk.isEmpty()) {
            try {
                // A relative apk path is resolved against baseUrl, while an absolute one replaces
                // it; a result that is not http(s) is discarded.
                apkUrl = baseUrl != null && !baseUrl.isEmpty()
                        ? new java.net.URL(new java.net.URL(baseUrl), apk).toString()
                        : new java.net.URL(apk).toString();
                if (!isHttpUrl(apkUrl)) apkUrl = null;
            } catch (java.net.MalformedURLException e) {
                apkUrl = null;
            }
        }
        if (apkUrl == null)
            throw new MessageException("endereço do APK inválido");
        // Endereço novo é opcional, mas quando vem tem de ser http(s).
        if (!address.isEmpty() && !isHttpUrl(address))
            throw new MessageException("endereço novo inválido");
        // Limita as notas a 600 caracteres.
        String notes = notesRaw;
        // For a 700-character text, the first 599 characters are kept, trailing spaces are trimmed
        // and an ellipsis is added, giving at most 600 characters.
        if (notes.length() > 600) notes = notes.substring(0, 599).trim() + "…";
        UpdateInfo result = new UpdateInfo(version, version_name, apkUrl, sha, size,
                notes, mandatory, channel, address);
        // urgent and serial are assigned as fields because the constructor call takes neither.
        result.urgent = urgent;
        if (serial != null) {
            try {
                // A negative serial is clamped to 0, and a non-numeric one fails the whole
                // manifest.
                result.serial = Math.max(0, Long.parseLong(serial));
            } catch (NumberFormatException e) {
                throw new MessageException("série inválida");
            }
        }
        return result;
    }

    // Converte mensagens técnicas em frases para mostrar a uma pessoa leiga.
    public static String humanizeMessage(String raw) {
        // A null or empty message is read as a download still in progress.
        if (raw == null || raw.isEmpty()) return "A versão nova ainda está sendo baixada nesta TV.";
        if (raw.startsWith("Você já tem a versão mais nova"))
            return "A versão nova ainda não chegou para esta TV.";
        if (raw.startsWith("Falta espaço"))
            return "Falta espaço nesta TV para baixar a versão nova: apague apps que você não usa.";
        if (raw.startsWith("Não consegui procurar agora"))
            return "Não deu para baixar agora (internet ou o site fora). O app tenta de novo sozinho.";
        if (raw.startsWith("O arquivo da atualização não confere"))
            return "O arquivo da versão nova não conferiu. O app tenta de novo sozinho.";
        // Unknown messages pass through unchanged, and matching is by prefix only.
        return raw;
    }
}
