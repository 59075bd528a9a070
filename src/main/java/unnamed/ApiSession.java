/*
 * Talks to the app's HTTP API for one device. authenticate registers the device key when needed
 * and trades a signed challenge for a bearer token kept in memory. Every request first renews that
 * token if it is missing or within 60 s of tokenExpiry. getState and requestDemo hold the object
 * monitor for the whole exchange and send a random nonce that verifyResponse checks against the
 * response signature; the other requests lock only while reading the token. A 401 clears the
 * token, but only if it is still the one sent, and allows one retry with a fresh login.
 */
package unnamed;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

/** Sessão da API do app: guarda o token em memória, registra e autentica o aparelho
    por desafio assinado e faz os pedidos autenticados. */
public final class ApiSession {

    /**
     * Sends JSON POSTs; the returned ProgressStore carries the HTTP status in changeCount and the
     * body bytes in primary, as every caller below reads them.
     */
    public final ApiCallbackAdapter http;
	public final DeviceKeyStore keyStore;
    /**
     * Persistent store for the "codigo" and "chave_registrada" strings; authenticate compares them
     * with the current key to decide whether to register again.
     */
    public final TaskWrapper prefs;
    /**
     * Passed unchanged to AppUtils.verifySignature together with the response key id.
     */
    public final HashMap secrets;
    /**
     * Source of the 16 random bytes behind each nonce.
     */
    public final SecureRandom random;
    public final String macAddress, manufacturer, appVersion, model;

    /**
     * Bearer token from /entrar; null means the next request must log in first. It is written by
     * authenticate, register and clearToken.
     */
    public String token;
    /**
     * Absolute expiry on the same clock as the now arguments; requests renew once now reaches
     * tokenExpiry - 60000, so a 900 s token is replaced after 840 s.
     */
    public long tokenExpiry;

    /** Registro com o campo extra; se o servidor recusar o pedido, repete sem ele. */
    public volatile boolean extendedRegistration;

	        /** Último código recebido em /estado; usado nas autenticações dos outros pedidos. */
	        public String lastCode = "";

    public ApiSession(ApiCallbackAdapter http, DeviceKeyStore keyStore, TaskWrapper prefs,
			       HashMap secrets, SecureRandom random, String macAddress,
               String manufacturer, String appVersion, String model) {
        this.http = http;
		this.keyStore = keyStore;
        this.prefs = prefs;
        this.secrets = secrets;
        this.random = random;
        this.macAddress = macAddress;
        this.manufacturer = manufacturer;
        this.appVersion = appVersion;
        // model is never null after construction; a null argument becomes "".
        this.model = model == null ? "" : model;
    }

    /** Espera até a próxima chamada: 5 s depois da marca (se já passou dela) ou até retryAt,
        o que vier por último; zero no modo "fechado". */
    public static long backoffDelay(String modeAtPick, long mark, long retryAt, long now) {
        if ("fechado".equals(modeAtPick)) return 0L;
        // The 5 s floor applies only once the mark is reached. Example: mark 10000, now 12000,
        // retryAt 0 gives relative 15000 and a wait of 3000, while now 9000 gives relative 0, so
        // only retryAt counts.
        long relative = (mark > 0L && now >= mark) ? mark + 5000L : 0L;
        // Both bounds are absolute times; subtracting now and clamping at zero turns a deadline
        // already past into no wait.
        return Math.max(0L, Math.max(relative, retryAt) - now);
    }

    /** Mapeia resposta de erro HTTP para ApiError. Em 429 o código leva os segundos do
     * Retry-After (60 s se não vier número, limitado a 0..3600).
     */
    public static ApiError errorResult(String call, ProgressStore raw) {
        int httpCode = raw.changeCount;
        int ms = 0;
        if (httpCode == 429) {
            ms = 60;
            try {
                // Examples: "120" gives 120, "7200" is cut to 3600 and "-5" is raised to 0. A
                // missing header becomes the text "null", fails to parse and keeps 60.
                ms = Math.max(0, Math.min(3600, Integer.parseInt(String.valueOf(raw.lookupByName("Retry-After")).trim())));
            } catch (NumberFormatException notANumber2) {
                /* Retry-After fora do formato numérico: fica o piso de 60 s. */
            }
        }
        // The server's error text, when present, follows the status after a space, as in "estado:
        // 500 text"; with none, only the status remains.
        String serverError = AppUtils.extractServerError((byte[]) raw.primary);
        return ApiError.error(ms,
                call + ": " + httpCode + (serverError.isEmpty() ? "" : " ".concat(serverError)));
    }

    /** Pede o estado com nonce novo e confere a assinatura da resposta. */
    public synchronized ApiError getState(Navigation state, long now) {
        // Remembers a non-empty code so that later catalog, table and novelty calls, which take no
        // code, can log in with it.
        if (state.code != null && !state.code.isEmpty()) lastCode = state.code;
        boolean freshAuth = false;
        // At most two passes; a second pass happens only after a 401 on a token that was not just
        // obtained.
        for (int t = 0; t < 2; t++) {
			            // Renews a token that is missing or within 60 s of expiry; a login failure
			            // ends the call with that error.
			            if (token == null || now >= tokenExpiry - 60000L) {
                ApiError authError = authenticate(now, state.code);
                if (authError != null) return authError;
                freshAuth = true;
            }
            // A new nonce on every pass, because verifyResponse ties the signature to the exact
            // nonce sent in this request.
            byte[] nonceRaw = new byte[16];
            random.nextBytes(nonceRaw);
            String nonce = AppUtils.encodeBase64(nonceRaw, AppUtils.BASE64URL_ALPHABET, false);
			            HashMap headers = new HashMap();
			            headers.put("Authorization", "Bearer " + token);
            headers.put("X-NortaVo-Nonce", nonce);
            ProgressStore raw;
            try {
                raw = http.postJson("/v1/app/estado", AppUtils.buildStatusJson(
						                        state.state, state.playing, state.dnsHost, appVersion, state.deviceReport,
						                        state.dns, state.type, state.summary, state.opened), headers);
            } catch (IOException network) {
                return ApiError.error(0, "estado: rede (" + network.getClass().getSimpleName() + ")");
            }
            // A stale token is dropped and the next pass logs in again. A 401 right after a fresh
            // login falls through to errorResult instead of looping.
            if (raw.changeCount == 401 && !freshAuth) {
                clearToken();
                continue;
            }
            if (raw.changeCount != 200) return errorResult("estado", raw);
			            return verifyResponse("estado", raw, nonce);
        }
        return ApiError.error(0, "estado: recusado de novo");
    }

    /** Baixa o catálogo com If-None-Match; 304 e 204 voltam sem corpo. */
    public final RequestResult getCatalog(
			            long now, String etag) {
		        // An invalid stored ETag is dropped, so no If-None-Match is sent and a full body
		        // is expected.
		        if (!ResponseCache.isValidEtag(etag)) etag = "";
		        boolean freshAuth = false;
                         for (int t = 0; t < 2; t++) {
                          String usedToken;
                          // The monitor is held only to renew and copy the token; the network call
                          // below runs without it, so other requests are not blocked meanwhile.
                          synchronized (this) {
                              if (token == null || now >= tokenExpiry - 60000L) {
                                  ApiError authError = authenticate(now, lastCode);
                                  if (authError != null)
                                      return RequestResult.error(authError.retryAfter, "catalogo: " + authError.message);
                                  freshAuth = true;
                              }
                              usedToken = token;
                          }
			          HashMap headers = new HashMap();
                          headers.put("Authorization", "Bearer " + usedToken);
			          if (!etag.isEmpty()) headers.put("If-None-Match", etag);
			          ProgressStore raw;
			          try {
                              raw = http.postJson("/v1/app/catalogo", "{}", headers);
                          } catch (IOException network) {
                              return RequestResult.error(0, "catalogo: rede (" + network.getClass()
					                        .getSimpleName() + ")");
                          }
		          if (raw.changeCount == 401) {
                              synchronized (this) {
				          // Clears only if no other thread has replaced the token meanwhile, so a
				          // newer token survives.
				          if (usedToken.equals(token)) clearToken();
                             }
                          // One retry when the rejected token was not fresh; a 401 right after
                          // logging in is final.
                          if (!freshAuth) { freshAuth = true; continue; }
                          return RequestResult.error(0, "catalogo: 401 recusado");
                          }
		          if (raw.changeCount == 304) {
                              // 304 means the cached copy still holds. Without an ETag sent there
                              // is nothing cached to reuse, so this case is an error.
                              if (!etag.isEmpty()) return new RequestResult(1, true, false, null, "", "", 0);
			        return RequestResult.error(0, "catalogo: 304 sem termos mandado ETag");
                             }
		          if (raw.changeCount == 204)
                          return new RequestResult(1, false, true, null, "", "", 0);
		          if (raw.changeCount != 200) {
                          ApiError failure = errorResult("catalogo", raw);
			  return RequestResult.error(failure.retryAfter, failure.message);
                          }
		          String serverEtag = raw.lookupByName("ETag");
		          byte[] ndjson = (byte[]) raw.primary;
		          // An invalid server ETag becomes "", so the caller has nothing to send next time
		          // and will get the full body.
		          if (!ResponseCache.isValidEtag(serverEtag)) serverEtag = "";
		          return new RequestResult(1, false, false, ndjson, serverEtag, "", 0);            }
		    return RequestResult.error(0, "catalogo: recusado de novo");
    }

    /** Pedido autenticado com If-None-Match, comum a jogos, tabelas e times.
	 *  @param call     prefixo das falhas ("jogos", "tabelas"...)
	 *  @param path     o endpoint
	 *  @param body     o pedido pronto
	 *  @param cachedEtag ETag guardado; "" quando não há */
    public final MessageResult getWithEtag(String call,
		                                               String path, String body, String cachedEtag, long now) {
        // Follows getCatalog's retry, locking and ETag rules; only the call prefix, path and body
        // differ.
        if (!ResponseCache.isValidEtag(cachedEtag)) cachedEtag = "";
        String etag = cachedEtag;
        boolean freshAuth = false;
        for (int t = 0; t < 2; t++) {
            String usedToken;
            synchronized (this) {
                if (token == null || now >= tokenExpiry - 60000L) {
                    ApiError authError = authenticate(now, lastCode);
                    if (authError != null) {
                        return MessageResult.error(authError.retryAfter, call + ": " + authError.message);
                    }
                    freshAuth = true;
                }
                usedToken = token;
            }
            HashMap headers = new HashMap();
            headers.put("Authorization", "Bearer " + usedToken);
            if (!etag.isEmpty()) headers.put("If-None-Match", etag);
            ProgressStore raw;
            try {
                raw = http.postJson(path, body, headers);
            } catch (IOException network) {
                return MessageResult.error(0, call + ": rede ("
                        + network.getClass().getSimpleName() + ")");
            }
            if (raw.changeCount == 401) {
                synchronized (this) {
                    if (usedToken.equals(token)) clearToken();
                }
                if (!freshAuth) { freshAuth = true; continue; }
                return MessageResult.error(0, call + ": 401 recusado");
            }
            if (raw.changeCount == 304) {
                if (!etag.isEmpty()) return new MessageResult(1, true, null, "", "", 0);
                return MessageResult.error(0, call + ": 304 sem termos mandado ETag");
            }
            if (raw.changeCount != 200) {
                ApiError failure = errorResult(call, raw);
                return MessageResult.error(failure.retryAfter, failure.message);
            }
            String serverEtag = raw.lookupByName("ETag");
            byte[] answer = (byte[]) raw.primary;
            if (!ResponseCache.isValidEtag(serverEtag)) serverEtag = "";
            return new MessageResult(1, false, answer, serverEtag, "", 0);
        }
        return MessageResult.error(0, call + ": recusado de novo");
    }

    /**
     * Asks for demo access with a user and password. Like getState, it holds the monitor for the
     * whole exchange, uses a fresh nonce on each pass and retries once after a 401 on a stale
     * token.
     */
    public synchronized DemoResult requestDemo(long now,
			            String user, String password) {
        boolean freshAuth = false;
        for (int t = 0; t < 2; t++) {
            if (token == null || now >= tokenExpiry - 60000L) {
                ApiError authError = authenticate(now, lastCode);
                if (authError != null)
                    return DemoResult.error(authError.retryAfter, "demo: " + authError.message);
                freshAuth = true;
            }
            byte[] nonceRaw = new byte[16];
            random.nextBytes(nonceRaw);
            String nonce = AppUtils.encodeBase64(nonceRaw, AppUtils.BASE64URL_ALPHABET, false);
            HashMap headers = new HashMap();
            headers.put("Authorization", "Bearer " + token);
            headers.put("X-NortaVo-Nonce", nonce);
            ProgressStore raw;
            try {
                raw = http.postJson("/v1/app/demo", AppUtils.buildCredentialsJson(user, password), headers);
            } catch (IOException network) {
                return DemoResult.error(0, "demo: rede (" + network.getClass().getSimpleName() + ")");
            }
            if (raw.changeCount == 401 && !freshAuth) {
                clearToken();
                continue;
            }
            // A 403 whose error text is login_recusado is a refused login and is returned with the
            // flag set instead of as a generic failure.
            if (raw.changeCount == 403
                    && "login_recusado".equals(AppUtils.extractServerError((byte[]) raw.primary))) {
                return new DemoResult(true, null, "demo: login recusado", 0);
            }
            if (raw.changeCount != 200) {
                ApiError failure = errorResult("demo", raw);
                return DemoResult.error(failure.retryAfter, failure.message);
            }
            /* 200: só vale depois de a assinatura e o nonce conferirem. */
            ApiError verification = verifyResponse("demo", raw, nonce);
            // verifyResponse returns type 1 on success; any other result becomes an error carrying
            // its code and message.
            if (verification.type == 1) return new DemoResult(false, verification, "", 0);
            return DemoResult.error(verification.retryAfter, verification.message);
        }
        return DemoResult.error(0, "demo: recusado de novo");
    }

    /** Busca um desafio novo para assinar; em falha devolve null e põe o erro em errOut[0]. */
    public final String fetchChallenge(ApiError[] errOut) {
        ProgressStore raw;
        try {
            // Sent without a token, because it belongs to the login and registration flow itself.
            raw = http.postJson("/v1/app/desafio",
                    "{\"mac\":" + AppUtils.quoteJson(macAddress) + "}", new HashMap());
        } catch (IOException network) {
            errOut[0] = ApiError.error(0, "desafio: rede (" + network.getClass().getSimpleName() + ")");
            return null;
        }
        if (raw.changeCount != 200) {
            errOut[0] = errorResult("desafio", raw);
            return null;
        }
        String challenge = null;
        try {
            byte[] ndjson = (byte[]) raw.primary;
            String candidate = (String) AppUtils.parseKeyValues(ndjson).get("desafio");
            // Only a 54-character base64url string is accepted; anything else, including a parse
            // failure, reads as a strange response.
            if (candidate != null
                    && candidate.length() == 54 && AppUtils.isBase64UrlSafe(candidate))
                challenge = candidate;
        } catch (IOException ignored) { }
        if (challenge == null) {
            errOut[0] = ApiError.error(0, "desafio: resposta estranha");
            return null;
        }
        return challenge;
    }

    /** Pergunta se algo mudou. Estado do resultado: 1 mudou, 2 não mudou, 3 falha. */
    public final NoveltyResult checkNovelty(long now, String brand, String situation) {
        String usedToken;
        synchronized (this) {
            // Unlike the other requests there is no retry loop. There is a single attempt, and a
            // 401 only clears the token so that the next call logs in.
            if (token == null || now >= tokenExpiry - 60000L) {
                ApiError authError = authenticate(now, lastCode);
                if (authError != null) {
                    return new NoveltyResult(3, authError.retryAfter, "novidade: " + authError.message);
                }
            }
            usedToken = token;
        }
        HashMap headers = new HashMap();
        headers.put("Authorization", "Bearer " + usedToken);
        ProgressStore raw;
        try {
            raw = http.postJson("/v1/app/novidade",
                    "{\"marca\":" + AppUtils.quoteJson(brand == null ? "" : brand) + ",\"situacao\":"
                    + AppUtils.quoteJson(situation == null ? "" : situation) + "}", headers);
        } catch (IOException network) {
            return new NoveltyResult(3, 0, "novidade: rede (" + network.getClass().getSimpleName() + ")");
        }
        if (raw.changeCount == 401) {
            synchronized (this) {
                if (usedToken.equals(token)) clearToken();
            }
            return new NoveltyResult(3, 0, "novidade: 401 recusado");
        }
        if (raw.changeCount != 200) {
            ApiError failure = errorResult("novidade", raw);
            return new NoveltyResult(3, failure.retryAfter, failure.message);
        }
        byte[] answer = (byte[]) raw.primary;
        Boolean changed = null;
        try {
            String value = (String) AppUtils.parseKeyValues(answer).get("mudou");
            // Only the exact strings true and false count; a missing or different value gives
            // state 3.
            if ("true".equals(value)) {
                changed = Boolean.TRUE;
            } else if ("false".equals(value)) {
                changed = Boolean.FALSE;
            }
        } catch (IOException ignored) { }
        if (changed == null) {
            return new NoveltyResult(3, 0, "novidade: resposta que esta vers\u00e3o n\u00e3o entende");
        }
        return new NoveltyResult(changed.booleanValue() ? 1 : 2, 0, "");
    }

    /**
     * Forces the next request to log in. Callers that run outside the monitor compare their copy
     * with token before calling this.
     */
    public synchronized void clearToken() {
        token = null;
        tokenExpiry = 0L;
    }

    /** Obtém um token novo: registra o aparelho se a chave atual ainda não foi registrada
        (ou se o login for recusado uma vez) e entra com o desafio assinado. */
    public final ApiError authenticate(long now, String code) {
        String publicKey;
        try {
            // ensureKey and the publicKey read run together under the key store's lock, so the key
            // read is the one just ensured.
            DeviceKeyStore store = this.keyStore;
            synchronized (store) {
                store.ensureKey();
                publicKey = (String) store.publicKeyText;
            }
        } catch (Exception e) {
            // Any failure to get the key stops the login before any network call.
            return ApiError.error(0, "chave do aparelho indispon\u00edvel (" + e.getClass().getSimpleName() + ")");
        }
        boolean registeredNow = false;
        String storedCode = prefs.getConversion("codigo");
        // Registers when the current public key differs from the one last registered, or when the
        // stored code is missing or invalid; an invalid code counts as empty.
        if (!publicKey.equals(prefs.getConversion("chave_registrada"))
                || (!AppUtils.isValidActivationCode(storedCode) ? "" : storedCode).isEmpty()) {
            ApiError registerError = register(publicKey, code);
            if (registerError != null) return registerError;
            registeredNow = true;
        }
        // Two passes. A 401 on the first pass, if registration has not already run in this call,
        // triggers a new registration and one more login.
        for (int t = 0; t < 2; t++) {
            ApiError[] errOut = new ApiError[1];
            String challenge = fetchChallenge(errOut);
            if (challenge == null) return errOut[0];
            String signature;
            try {
                // The payload carries the action name entrar, the MAC address and the challenge;
                // register signs the same parts with registrar, so the two signatures differ.
                signature = keyStore.sign(AppUtils.signingPayload("entrar", macAddress, challenge));
            } catch (Exception e) {
                return ApiError.error(0, "entrar: n\u00e3o assinei (" + e.getClass().getSimpleName() + ")");
            }
            ProgressStore raw;
            try {
                raw = http.postJson("/v1/app/entrar", AppUtils.buildMacChallengeJson(macAddress, challenge, signature),
                        new HashMap());
            } catch (IOException network) {
                return ApiError.error(0, "entrar: rede (" + network.getClass().getSimpleName() + ")");
            }
            if (raw.changeCount == 200) {
                byte[] answer = (byte[]) raw.primary;
                String access;
                try {
                    access = (String) AppUtils.parseKeyValues(answer).get("acesso");
                    // A valid token has 66 characters: the 7-character "tvapp1." prefix plus 59
                    // base64url characters.
                    if (access == null || access.length() != 66 || !access.startsWith("tvapp1.")
                            || !AppUtils.isBase64UrlSafe(access.substring(7))) {
                        access = null;
                    }
                } catch (IOException e) {
                    access = null;
                }
                if (access == null) return ApiError.error(0, "entrar: resposta estranha");
                // The token is stored before the lifetime is parsed, so a bad expira_s value can
                // only change the expiry and never rejects the token.
                token = access;
                int lifetimeSeconds = 900;
                try {
                    String expires = (String) AppUtils.parseKeyValues((byte[]) raw.primary).get("expira_s");
                    int parsed = expires == null ? 900 : Integer.parseInt(expires);
                    // Only 1 to 86400 seconds is accepted; missing, zero, negative, too large or
                    // non-numeric values keep 900. Example: "3600" at now 1000 gives tokenExpiry
                    // 3601000.
                    if (parsed > 0 && parsed <= 86400) lifetimeSeconds = parsed;
                } catch (IOException | NumberFormatException ignored) { }
                tokenExpiry = lifetimeSeconds * 1000L + now;
                return null;
            }
            // Any status other than 401, or a 401 after registering in this same call, is final.
            if (raw.changeCount != 401 || registeredNow) return errorResult("entrar", raw);
            ApiError registerError = register(publicKey, code);
            if (registerError != null) return registerError;
            registeredNow = true;
        }
        return ApiError.error(0, "entrar: recusado de novo");
    }

    public final MessageResult getGames(long now, String day, String etag) {
        // Rejects a day outside the accepted format before any network call.
        if (!ResponseCache.isRelativeDay(day)) {
            return MessageResult.error(0, "jogos: dia fora do contrato");
        }
        return getWithEtag("jogos", "/v1/app/jogos",
                "{\"dia\":" + AppUtils.quoteJson(day == null ? "" : day) + "}", etag, now);
    }

    /** Registra a chave pública do aparelho e guarda o código devolvido. */
    public final ApiError register(String publicKey, String code) {
        ApiError[] errOut = new ApiError[1];
        // Fetches its own challenge, separate from the one the login that follows fetches.
        String challenge = fetchChallenge(errOut);
        if (challenge == null) return errOut[0];
        String signature;
        try {
            signature = keyStore.sign(AppUtils.signingPayload("registrar", macAddress, challenge));
        } catch (Exception e) {
            return ApiError.error(0, "registrar: n\u00e3o assinei (" + e.getClass().getSimpleName() + ")");
        }
        ProgressStore raw;
        try {
            raw = http.postJson("/v1/app/registrar", AppUtils.buildRegistrationJson(macAddress, code, publicKey,
                    manufacturer, model, appVersion, challenge, signature, extendedRegistration), new HashMap());
            // With the extended flag on, a 400 pedido_invalido is retried once with the same
            // challenge and signature but without the extra field.
            if (extendedRegistration && raw.changeCount == 400
                    && "pedido_invalido".equals(AppUtils.extractServerError((byte[]) raw.primary))) {
                raw = http.postJson("/v1/app/registrar", AppUtils.buildRegistrationJson(macAddress, code,
                        publicKey, manufacturer, model, appVersion, challenge, signature, false), new HashMap());
            }
        } catch (IOException network) {
            return ApiError.error(0, "registrar: rede (" + network.getClass().getSimpleName() + ")");
        }
        // 409 is reported as type 3 rather than as a generic error, with the server's error text
        // in the message.
        if (raw.changeCount == 409) {
            return new ApiError(3, null, null, null, null, null,
                    "registrar: o servidor recusou este aparelho ("
                    + AppUtils.extractServerError((byte[]) raw.primary) + ")", 0);
        }
        if (raw.changeCount != 200) return errorResult("registrar", raw);
        byte[] answer = (byte[]) raw.primary;
        String newCode;
        try {
            newCode = (String) AppUtils.parseKeyValues(answer).get("codigo");
            if (!AppUtils.isValidActivationCode(newCode)) newCode = null;
        } catch (IOException e) {
            newCode = null;
        }
        if (newCode == null) return ApiError.error(0, "registrar: resposta estranha");
        // Both values are saved only after a valid code comes back, so a failed registration
        // leaves authenticate still registering on the next attempt.
        prefs.putConversion("codigo", newCode);
        prefs.putConversion("chave_registrada", publicKey);
        // Drops any old token, so the next request logs in with the newly registered key.
        token = null;
        return null;
    }

    /** Confere a assinatura da resposta contra o nonce enviado e guarda o código que ela trouxer. */
    public final ApiError verifyResponse(String call, ProgressStore raw, String nonce) {
        String signature = raw.lookupByName("X-NortaVo-Assinatura");
        String keyId = raw.lookupByName("X-NortaVo-Chave");
        byte[] answer = (byte[]) raw.primary;
        // The body is checked under the nortavo-resp-v2 label with the response key id, the MAC
        // address and the nonce sent; a mismatch rejects the body before it is parsed.
        if (!AppUtils.verifyChallengeSignature("nortavo-resp-v2", secrets, keyId, macAddress, nonce, answer, signature)) {
            return ApiError.error(0, call.concat(": a assinatura da resposta n\u00e3o confere"));
        }
        Subscription state = AppUtils.parseLicense(answer);
        if (state == null) {
            return ApiError.error(0, call.concat(": resposta que esta vers\u00e3o n\u00e3o entende"));
        }
        String code = state.name;
        // A non-empty code from the server replaces the stored one, which is written only when it
        // differs.
        if (!code.isEmpty()) {
            TaskWrapper store = this.prefs;
            if (!code.equals(store.getConversion("codigo"))) store.putConversion("codigo", code);
        }
        // Type 1 marks success and hands the caller the parsed state, raw body, signature, nonce
        // and trimmed key id.
        return new ApiError(1, state, answer, signature, nonce, keyId.trim(), "", 0);
    }

    public final MessageResult getTables(long now, String competition, String etag) {
        if (!"lista".equals(competition) && !CompetitionParser.isKnownCompetitionId(competition)) {
            return MessageResult.error(0, "tabelas: competi\u00e7\u00e3o fora do contrato");
        }
        return getWithEtag("tabelas", "/v1/app/tabelas",
                "lista".equals(competition) ? "{}"
                : "{\"competicao\":" + AppUtils.quoteJson(competition == null ? "" : competition) + "}", etag, now);
    }

    public final MessageResult getTeams(long now, String competition, String etag) {
        if (!CompetitionParser.isKnownCompetitionId(competition)) {
            return MessageResult.error(0, "times: competi\u00e7\u00e3o fora do contrato");
        }
        // Uses the same endpoint as getTables with times:true added, but reports failures under
        // the times prefix.
        return getWithEtag("times", "/v1/app/tabelas",
                "{\"competicao\":" + AppUtils.quoteJson(competition == null ? "" : competition) + ",\"times\":true}",
                etag, now);
    }

}
