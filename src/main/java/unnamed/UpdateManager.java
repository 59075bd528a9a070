/*
 * Checks for a published newer version, downloads its APK and decides whether that APK may be
 * installed, running network work on background threads and handing results back through a
 * main-thread handler. Two shared flags, checkState and installState, let only one check and one
 * install preparation start at a time; nothing in this class sets them back to false. The last
 * fetched update text is kept in the "atualizacao" preferences, where getPendingUpdate parses it
 * again. APKs go under an "atualizacao" folder in the app's files directory. Every request goes
 * through openConnection, which follows redirects by hand and refuses any destination that
 * UpdateVerifier rejects.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import app.nortavo.filmes.InicioActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Procura, baixa e confere as atualizações do app.
 *
 * <p>Tudo que chega da internet passa por {@link UpdateVerifier} antes de valer
 * alguma coisa.
 */
public abstract class UpdateManager {

    /**
     * The held object is cast to AtomicBoolean where it is used, and its compareAndSet from false
     * to true is what lets a single check through.
     */
    public static final TaskWrapper checkState = new TaskWrapper(0);
    /**
     * Same single-entry guard as checkState, but for install preparation in startInstall.
     */
    public static final TaskWrapper installState = new TaskWrapper(0);
    /**
     * postResult posts through this handler, so ActivityRef receivers always run on the UI thread
     * whichever thread produced the result.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String ENDERECO_INICIAL =
            "https://updates.example/atualizacao.txt";

    /**
     * Preference file shared by prefs(), checkForUpdate, getPendingUpdate and deleteDownloads;
     * renaming it would orphan the stored keys "endereco", "ultima", "arquivo", "arquivo_de",
     * "adiada" and "adiada_em".
     */
    static final String PREFS_APP = "atualizacao";

    // ====================================================================
    //  Verificar versão nova
    // ====================================================================

    /**
     * Verifica se tem versão nova em segundo plano e responde na thread
     * principal.
     *
     * @param warnIfNoUpdate true quando o usuário pediu: não respeita o
     *     intervalo mínimo entre checagens e avisa se já há uma procura em
     *     andamento.
     * @param out quem recebe a resposta (pode ser null).
     */
    public static void checkForUpdate(Context context, boolean warnIfNoUpdate, ActivityRef out) {

        // The worker thread is given the application context rather than the caller's context.
        final Context appContext = context.getApplicationContext();

        // A stored "endereco" overrides the built-in address; a missing key or an empty string
        // falls back to ENDERECO_INICIAL.
        String endereco = prefs(appContext).getString("endereco", "");
        if (endereco.isEmpty()) endereco = ENDERECO_INICIAL;

        // With no address the caller gets an explanatory message and no thread is started.
        if (endereco.isEmpty()) {
            postResult(out, null, "A procura de atualização ainda não está ligada nesta versão.");
            return;
        }

        SharedPreferences prefs = appContext.getApplicationContext()
                .getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);

        // Checagem automática feita há menos de 15 minutos: responde com o que
        // já está guardado, sem ir à rede.
        if (!warnIfNoUpdate) {
            long agora = System.currentTimeMillis();
            long ultima = prefs.getLong("ultima", 0);
            // ultima must be positive and not in the future, so a clock moved backwards forces a
            // real check; e.g. ultima = 1 000 000 and agora = 1 600 000 give 600 000 ms, below 900
            // 000, so the stored result is reused.
            if (ultima > 0 && ultima <= agora && agora - ultima < 900000L) {
                // getPendingUpdate may return null, in which case the receiver gets neither an
                // update nor a message.
                postResult(out, getPendingUpdate(appContext), null);
                return;
            }
        }

        // Only the caller that flips the flag from false to true starts a thread; any concurrent
        // caller falls into the branch below.
        if (!((AtomicBoolean) checkState.target).compareAndSet(false, true)) {
            // An automatic check stays silent when another is running; only a user-requested one
            // gets a message.
            postResult(out, null, warnIfNoUpdate
                    ? "Já estou procurando a versão nova…" : null);
            return;
        }

        // The task receives the chosen address, the preferences and warnIfNoUpdate, and this
        // method returns immediately.
        new Thread(new UpdateTask(warnIfNoUpdate, endereco, prefs, appContext, out),
                "NortaVo-atualizacao").start();
    }

    // ====================================================================
    //  Baixar e instalar
    // ====================================================================

    /**
     * Prepara a instalação em segundo plano; só uma preparação por vez.
     */
    public static void startInstall(InicioActivity activity, UpdateInfo info, ActivityRef out) {

        final Context app = activity.getApplicationContext();

        // Same guard pattern as the check, but a second request always gets a message here.
        if (!((AtomicBoolean) installState.target).compareAndSet(false, true)) {
            postResult(out, null, "A atualização já está sendo preparada…");
            return;
        }

        // Built with the application context, 0, the update and the receiver, unlike the
        // three-argument WorkTask that postResult posts to the main thread.
        Thread t = new Thread(
                new WorkTask(app, 0, info, out),
                "NortaVo-instalar");
        t.start();
    }

    /** Adia o aviso desta versão. */
    public static void postponeUpdate(Context context, UpdateInfo info) {
        // Records which versionCode was postponed and when; apply() writes asynchronously, so a
        // read right after may still see the old values.
        prefs(context).edit()
                .putInt("adiada", info.versionCode)
                .putLong("adiada_em", System.currentTimeMillis())
                .apply();
        Strings.logAppendedTwo(new StringBuilder("atualização: \"Depois\" na "), info.versionName,
                " (volta a aparecer amanhã)");
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
    }

    public static String installedVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields "?" instead of an exception.
            return "?";
        }
    }

    public static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Integer.MAX_VALUE on failure means no published versionCode compares as newer, so
            // getPendingUpdate reports nothing rather than offering an install.
            return Integer.MAX_VALUE;
        }
    }

    // ====================================================================
    //  APK: ida ao servidor, conferência, limpeza
    // ====================================================================

    /** Se este app pode pedir a instalação de outros APKs. */
    public static boolean instalavel(InicioActivity activity) {
        // From API 26 the permission is per app and is queried reflectively through
        // canRequestPackageInstalls; older versions read the global unknown-sources setting.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Object pm = activity.getPackageManager();
                return (boolean) pm.getClass().getMethod("canRequestPackageInstalls").invoke(pm);
            } catch (Exception e) {
                return true;    // sem como perguntar, deixa tentar
            }
        }
        try {
            return Settings.Secure.getInt(activity.getContentResolver(),
                    Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } catch (RuntimeException e) {
            // Same permissive fallback as above when the setting cannot be read.
            return true;
        }
    }

    /**
     * Confere o APK baixado por dentro: o pacote é o deste app, o número de
     * versão é o publicado e a assinatura é a mesma do app instalado.
     */
    public static boolean pacoteDoApkBate(Context context, File arquivo,
                                          UpdateInfo info) {
        try {
            // 64 = GET_SIGNATURES
            PackageInfo baixado = context.getPackageManager()
                    .getPackageArchiveInfo(arquivo.getPath(), 64);
            // null means the package manager could not parse the archive at all.
            if (baixado == null) {
                AppUtil.logInfo("atualização: o Android não leu o APK baixado");
                return false;
            }
            String fingerprintdaversão = assinatura(baixado);
            String deste = assinaturaDaCaçamba(context);
            boolean pacoteBate = baixado.packageName != null
                    && baixado.packageName.equals(context.getPackageName());
            // The archive must carry exactly the published versionCode; a different one, even if
            // newer, is refused.
            boolean versaoBate = baixado.versionCode == info.versionCode;
            // Assinatura ilegível não é "diferente", é "não sei": sem a prova, não
            // se instala.
            boolean assinaturaBate = fingerprintdaversão != null
                    && !fingerprintdaversão.isEmpty()
                    && fingerprintdaversão.equalsIgnoreCase(deste);
            // All three checks must hold, and any RuntimeException while checking also refuses the
            // file.
            boolean confere = pacoteBate && versaoBate && assinaturaBate;
            AppUtil.logInfo("atualização: APK por dentro — pacote "
                    + (pacoteBate ? "certo" : "OUTRO")
                    + ", número " + baixado.versionCode
                    + (versaoBate ? " (o publicado)"
                    : " (publicado " + info.versionCode + ")")
                    + ", assinatura "
                    + (fingerprintdaversão == null ? "ilegível"
                    : fingerprintdaversão.equalsIgnoreCase(deste)
                    ? "a mesma do app" : "OUTRA")
                    + (confere ? " → confere" : " → recusado"));
            return confere;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * SHA-256 em hexadecimal do certificado do pacote; "" se não houver
     * exatamente um; null sem pacote.
     */
    public static String assinatura(PackageInfo info) {
        if (info == null) return null;
        Signature[] signatures = info.signatures;
        // Only a single signer is accepted; zero or several certificates give "", which
        // pacoteDoApkBate never counts as a match because it requires a non-empty fingerprint.
        if (signatures != null && signatures.length == 1) {
            return UpdateVerifier.toHex(sha256().digest(info.signatures[0].toByteArray()));
        }
        return "";
    }

    /** A assinatura do app instalado — quem assina as atualizações que ele aceita. */
    public static String assinaturaDaCaçamba(Context context) {
        try {
            return assinatura(context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 64));
        } catch (Exception e) {
            // null on any failure; equalsIgnoreCase(null) is false, so then no downloaded APK can
            // match.
            return null;
        }
    }

    /**
     * Abre a conexão seguindo os redirecionamentos à mão (até 6 pedidos),
     * conferindo cada destino; só devolve com resposta 200.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        // Each pass makes one request: after five redirects the sixth response must be final,
        // otherwise the loop ends with "redirecionamentos demais".
        for (int tentativa = 0; tentativa < 6; tentativa++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Automatic following is off so that every hop passes the UpdateVerifier check below
            // before it is requested.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "NortaVo-atualizacao");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // getResponseCode sends the request and waits up to the connect and read timeouts set
            // above.
            int responseCode = connection.getResponseCode();
            if (responseCode >= 300 && responseCode < 400) {
                String destino = connection.getHeaderField("Location");
                connection.disconnect();
                if (destino == null) {
                    throw new IOException("redirecionamento sem destino");
                }
                // Location may be relative; resolving it against the current URL turns e.g.
                // "/b.apk" into an absolute URL on the same host.
                url = new URL(new URL(url), destino).toString();
                if (!UpdateVerifier.isHttpUrl(url)) {
                    throw new IOException("redirecionamento esquisito");
                }
                continue;
            }
            ConnectionMonitor monitor;
            // The current monitor is read under the class lock, and inspect is then called outside
            // that lock.
            synchronized (ConnectionMonitor.class) {
                monitor = ConnectionMonitor.current;
            }
            if (monitor != null) {
                // The monitor sees every final, non-redirect response, including error statuses,
                // before the status is checked.
                monitor.inspect(connection);
            }
            // Any non-redirect status other than 200, such as 204 or 404, closes the connection
            // and fails.
            if (responseCode != 200) {
                connection.disconnect();
                throw new IOException(Strings.appendInt("resposta ", responseCode));
            }
            // The caller now owns the open connection and must disconnect it, as downloadApk and
            // downloadBytes do in finally.
            return connection;
        }
        throw new IOException("redirecionamentos demais");
    }

    /** Onde fica o APK de uma versão. */
    public static File apkFile(Context context, UpdateInfo info) {
        File pasta = new File(context.getFilesDir(), "atualizacao");
        // The name is built by TextUtil from the prefix "NortaVo-", the versionCode and ".apk", so
        // each version has its own file in the folder.
        String nome = Strings.appendIntAndString(info.versionCode, ".apk", new StringBuilder("NortaVo-"));
        return new File(pasta, nome);
    }

    /**
     * Devolve o APK da versão, baixando-o se o que já existe não bater com o
     * tamanho e o sha256 publicados.
     */
    public static File downloadApk(Context context, UpdateInfo info)
            throws IOException, MessageException {
        File pasta = new File(context.getFilesDir(), "atualizacao");
        File apk = apkFile(context, info);
        String sha = info.sha256;
        long tamanho = info.size;
        // An existing file is rehashed in full and reused only if both the hash and the length
        // match the published values; otherwise it is downloaded again.
        if (apk.isFile()) {
            MessageDigest digest = sha256();
            try (InputStream in = new FileInputStream(apk)) {
                byte[] buf = new byte[65536];
                int read;
                while ((read = in.read(buf)) > 0) {
                    digest.update(buf, 0, read);
                }
            }
            // A plain equals comparison, so the published sha256 must use the same hex letter case
            // that UpdateVerifier.hex produces.
            if (sha.equals(UpdateVerifier.toHex(digest.digest())) && tamanho == apk.length()) {
                return apk;
            }
        }
        if (!pasta.isDirectory() && !pasta.mkdirs()) {
            throw new IOException("sem pasta");
        }
        // O dobro do APK e mais 50 MB de folga.
        if (pasta.getUsableSpace() < 2L * tamanho + 52428800L) {
            throw new NotEnoughSpaceException();
        }
        // Data is written to a ".parcial" file so that the final name only appears after
        // verification.
        File parcial = new File(pasta, apk.getName() + ".parcial");
        MessageDigest digest = sha256();
        // The ten-minute budget (600 000 ms) counts from before the connection is opened.
        long inicio = SystemClock.elapsedRealtime();
        HttpURLConnection connection = openConnection(info.apkUrl);
        long baixados = 0L;
        try {
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(parcial)) {
                byte[] buf = new byte[65536];
                int read;
                while ((read = in.read(buf)) > 0) {
                    // Elapsed time is checked only when a chunk arrives; a stalled read is bounded
                    // by the 30-second read timeout instead.
                    if (SystemClock.elapsedRealtime() - inicio >= 600000L) {
                        throw new IOException("demorou demais para baixar");
                    }
                    baixados += read;
                    // Once more than the published size has arrived, reading stops without hashing
                    // or writing that chunk; baixados then exceeds tamanho, so the check below
                    // rejects the file.
                    if (baixados > tamanho) {
                        break;
                    }
                    digest.update(buf, 0, read);
                    out.write(buf, 0, read);
                }
                // The data is forced to disk before the file is renamed to its final name.
                out.getFD().sync();
            }
        } finally {
            connection.disconnect();
        }
        // Both the byte count and the hash must match; on mismatch the partial file is deleted and
        // the old APK, if any, is left alone.
        if (baixados != tamanho || !sha.equals(UpdateVerifier.toHex(digest.digest()))) {
            parcial.delete();
            throw new MessageException("o APK baixado não confere com o código publicado");
        }
        // Any stale file with the final name is removed first so that the rename can take its
        // place.
        apk.delete();
        if (!parcial.renameTo(apk)) {
            throw new IOException("não troquei o nome");
        }
        return apk;
    }

    /** Baixa um arquivo pequeno; para de ler depois de 64 KB. */
    public static byte[] downloadBytes(String url) throws IOException {
        HttpURLConnection connection = openConnection(url);
        try {
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
                byte[] buf = new byte[4096];
                long inicio = SystemClock.elapsedRealtime();
                int read;
                while ((read = in.read(buf)) > 0) {
                    if (SystemClock.elapsedRealtime() - inicio >= 600000L) {
                        throw new IOException("demorou demais");
                    }
                    out.write(buf, 0, read);
                    // The limit is checked after writing, so the result can reach 65 536 + 4 096 =
                    // 69 632 bytes, and it is returned truncated without an error.
                    if (out.size() > 65536) {
                        break;
                    }
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Apaga os arquivos baixados, menos o que deve ficar.
     *
     * @param manter o APK atual, ou {@code null} para tirar tudo (e esquecer o
     *     arquivo.txt guardado).
     */
    public static void deleteDownloads(Context context, File manter) {
        // listFiles returns null when the folder does not exist; then nothing is deleted and the
        // stored preferences are also left untouched.
        File[] arquivos = new File(context.getFilesDir(), "atualizacao").listFiles();
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                // File.equals compares path names, so manter must have the same path form that
                // apkFile returns.
                if (manter == null || !arquivo.equals(manter)) {
                    arquivo.delete();
                }
            }
            // Only a full cleanup forgets the stored text and its source, so getPendingUpdate then
            // finds nothing.
            if (manter == null) {
                context.getApplicationContext().getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE).edit()
                        .remove("arquivo").remove("arquivo_de").apply();
            }
        }
    }

    /**
     * A versão guardada, se for mais nova que a instalada, do canal "teste" e
     * com o APK inteiro no aparelho; senão null.
     */
    public static UpdateInfo getPendingUpdate(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_APP, Context.MODE_PRIVATE);
        String arquivo = prefs.getString("arquivo", "");
        String arquivoDe = prefs.getString("arquivo_de", "");
        if (!arquivo.isEmpty()) {
            try {
                // The stored text is parsed again on every call, so it must still pass
                // UpdateVerifier.parse with the stored "arquivo_de" value.
                UpdateInfo info = UpdateVerifier.parseSignedManifest(arquivoDe, arquivo.getBytes(StandardCharsets.UTF_8));
                int instalada = installedVersionCode(context);
                // The version must be strictly newer than the installed one and come from the
                // "teste" channel.
                if (info.versionCode > instalada && "teste".equals(info.channel)) {
                    File apk = apkFile(context, info);
                    // Only the length is checked here; the hash is checked again when downloadApk
                    // runs.
                    if (apk.isFile() && apk.length() == info.size) {
                        return info;
                    }
                }
            } catch (MessageException e) {
                // arquivo guardado inválido: nada pendente
            }
        }
        return null;
    }

    /** Entrega o resultado na thread principal. */
    public static void postResult(ActivityRef out, UpdateInfo info, String message) {
        // A null receiver silently drops the result.
        if (out != null) {
            mainHandler.post(new WorkTask(out, info, message));
        }
    }

    public static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
