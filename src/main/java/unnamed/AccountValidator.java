/*
 * Checks a newly entered playlist before it is saved, then looks for an existing playlist that is
 * the same server account. validate reads the start of an M3U link, or fetches account info for an
 * Xtream-style account and stores it in results[0]. findSameAccount reads that slot, so it finds
 * nothing unless validate ran first and got an answer. Both methods return null for the normal
 * case.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class AccountValidator {
	/**
	 * One-slot holder shared with the caller. validate fills index 0 and findSameAccount reads it,
	 * so the array needs at least one element.
	 */
	public final ServerConfig[] results;

	public AccountValidator(ServerConfig[] results) {
		this.results = results;
	}

	// acha, entre as listas já cadastradas, outra que é a mesma conta (Xtream) da recém-criada
	public ChannelEntry2 findSameAccount(ChannelEntry2 created, List playlists) throws java.io.IOException {
		ServerConfig conta = results[0];
		if (conta == null) return null;
		String key = CatalogManager.buildAccountKey(created, conta);
		if (key.isEmpty()) return null;
		for (Object obj : playlists) {
			ChannelEntry2 p = (ChannelEntry2) obj;
			// Only non-discarded Xtream playlists with exactly the same username and password
			// (case-sensitive) are probed over the network.
			if (p.isDiscarded() || p.isM3u()) continue;
			if (!p.username.equals(created.username) || !p.password.equals(created.password)) continue;
			ArrayList urls = AppUtil.collectUrls(p);
			for (int ui = 0, un = urls.size(); ui < un; ui++) {
				String u = (String) urls.get(ui);
				try {
					ChannelEntry2 teste;
					if (u.equals(p.server)) {
						teste = p;
					} else {
						// Probing another address uses a copy, so the stored playlist's serverUrl
						// stays unchanged.
						teste = p.copy();
						teste.server = u;
					}
					ServerConfig pc = IptvApi.fetchAccountInfo(teste);
					String pk = CatalogManager.buildAccountKey(p, pc);
					if (!key.isEmpty() && key.equals(pk)) return p;
					// o servidor deste endereço respondeu com uma conta ativa que é outra: não adianta tentar os outros endereços
					if (pc.secure) break;
				} catch (IOException ignored) {
					// A failed request is only logged, and the loop moves on to the next address
					// of the same playlist.
					AppUtil.logInfo("cadastro: não deu para conferir se é a mesma conta de outra lista");
				}
			}
		}
		return null;
	}

	public String validate(ChannelEntry2 created) throws IOException {
		if (created.isM3u()) {        // valida lendo os caracteres iniciais do stream (sem materializar inteiro)
			String docUrl = created.link;
			try (Reader r = MediaUtils2.openStream(docUrl, false)) {
				char[] buf = new char[16 * 1024];
				int got = 0;
				while (got < buf.length) {
					// Keeps reading until the 16 KiB buffer is full or the stream ends, because
					// one read may return fewer chars than asked.
					int k = r.read(buf, got, buf.length - got);
					if (k <= 0) break;
					got += k;
				}
				String s = new String(buf, 0, got);
				// HLS tags are tested first because an HLS playlist also starts with #EXTM3U and
				// would otherwise pass as a list.
				if (s.contains("#EXT-X-TARGETDURATION") || s.contains("#EXT-X-STREAM-INF") || s.contains("#EXT-X-MEDIA-SEQUENCE"))
					return "Esse link é de um canal só (HLS), não de uma lista.";
				if (!s.contains("#EXTM3U") && !s.contains("#EXTINF"))
					return "Esse link não é uma lista M3U (confira o link inteiro).";
				return null;
			} catch (HttpStatusException e) {
				int h = e.statusCode;
				if (h == 401 || h == 403) return "O servidor recusou esse link (sem permissão). Confira com quem vendeu.";
				if (h == 404 || h == 410) return "O servidor não achou essa lista (link errado ou que não existe mais).";
				// Any other HTTP status reaches the caller as an exception.
				throw e;
			}
		}
		ServerConfig info;
		try {
			info = IptvApi.fetchAccountInfo(created);
		} catch (IOException e) {
			Strings.logAppendedTwo(new StringBuilder("cadastro: o servidor não respondeu (").append(e.getClass().getSimpleName()),
					e instanceof HttpStatusException ? " " + e.getMessage() : "", ")");
			throw e;
		}
		// Stored before the checks, so the info of a disabled or expired account is still kept.
		results[0] = info;
		if (!info.enabled) return "O servidor não aceitou esse usuário e senha. Confira letra por letra (maiúsculas e minúsculas contam).";
		if (info.name.equalsIgnoreCase("Expired")) return "Essa lista venceu. Fale com quem vendeu para renovar.";
		if (!info.secure) return "Essa lista está bloqueada no servidor (" + CatalogManager.describeBlock(info.name) + ").";
		return null;
	}
}
