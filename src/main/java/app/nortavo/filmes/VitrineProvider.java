/*
 * Exposes the catalog showcase to other apps as a read-only provider. query answers three
 * single-segment paths: "leve" returns a 0/1 flag, "clima" returns a cached city with coordinates,
 * and each catalog section returns its parsed entries. Entry image columns carry imagem/<hash>
 * URIs under this authority. openFile maps such a hash back to a URL by rescanning the cached
 * sections and returns a read-only descriptor to the local file. Blocked or demo devices get empty
 * cursors or file errors, and all writes throw.
 */
package app.nortavo.filmes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.CatalogManager;
import unnamed.ParsedEntry;
import unnamed.CleanupTask;
import unnamed.ContentListHelper;
import unnamed.DeviceManager;
import unnamed.GeoPlace;
import unnamed.CoverCache;
import unnamed.MediaUtils2;
import unnamed.PlaylistUtils2;

public final class VitrineProvider extends ContentProvider {

    public static final String[] COLUMNS;

    static {
        contentUriFor("lancamentos");
        // The column order must match the addRow arrays in query, so both change together.
        COLUMNS = new String[]{"chave", "titulo", "meta", "link", "imagem", "poster"};
    }

    public static Uri contentUriFor(String secao) {
        return Uri.parse("content://app.nortavo.filmes.vitrine/" + secao);
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // Cleanup task code 3 runs on the main thread 1.5 s after creation. Returning true
            // keeps the provider available even when the context is null.
            new Handler(Looper.getMainLooper()).postDelayed(new CleanupTask(context, 3), 1500);
        }
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        java.util.List<String> secao = uri.getPathSegments();
        if (secao.size() == 1 && secao.get(0).equals("leve")) {
            MatrixCursor leve = new MatrixCursor(new String[]{"leve"});
            leve.addRow(new Object[]{PlaylistUtils2.isLightMode(getContext()) ? 1 : 0});
            return leve;
        }
        if (secao.size() == 1 && secao.get(0).equals("clima")) {
            MatrixCursor weather = new MatrixCursor(new String[]{"cidade", "lat", "lon"});
            Context context = getContext();
            DeviceManager gestao = DeviceManager.instance;
            android.content.SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences("aparelho", Context.MODE_PRIVATE);
            // Formato guardado: lat|lon|cidade
            String cache = prefs.getString("clima", null);
            Pattern coord = GeoPlace.COORD_PATTERN;
            GeoPlace lugar = null;
            if (cache != null) {
                // Limit -1 keeps trailing empty fields, so "1.5|2.5|" still gives three parts. Any
                // other count leaves lugar null, and the cursor is returned valid but empty.
                String[] parts = cache.split("\\|", -1);
                if (parts.length == 3) {
                    lugar = GeoPlace.create(parts[2], parts[0], parts[1]);
                }
            }
            if (lugar != null) weather.addRow(new Object[]{lugar.name, lugar.latitude,
                lugar.longitude});
            return weather;
        }
        if (secao.size() == 1 && Arrays.asList(CatalogManager.SECTIONS).contains(secao.get(0))) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // Blocked and demo devices still get a cursor with the right columns, just no rows.
            if (DeviceManager.isBlocked(getContext()) || DeviceManager.getInstance(getContext()).demoMode) return cursor;
            CatalogManager catalog = CatalogManager.getInstance(getContext());
            String secaoKey = secao.get(0);
            ArrayList entries = ContentListHelper.parseEntries(PlaylistUtils2.readFileText(catalog.appContext, CatalogManager.cacheName(secaoKey)));
            for (Object raw : entries) {
                ParsedEntry entry = (ParsedEntry) raw;
                // An empty hash yields an empty string rather than null, so clients can test the
                // column directly.
                String imagem = entry.imageHash.isEmpty() ? "" : "content://app.nortavo.filmes.vitrine/imagem/" + entry.imageHash;
                String poster = entry.posterHash.isEmpty() ? "" : "content://app.nortavo.filmes.vitrine/imagem/" + entry.posterHash;
                cursor.addRow(new Object[]{entry.key, entry.title, entry.meta,
                    entry.link, imagem, poster});
            }
            // Observers of the section URI are told when that URI is reported as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), contentUriFor(secao.get(0)));
            return cursor;
        }
        // Any other path, including nested ones, returns null.
        return null;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        java.util.List<String> partes = uri.getPathSegments();
        // Only mode "r" on exactly imagem/<hash> is accepted. For example, "rw" or a third path
        // segment throws before any file work.
        if (!"r".equals(mode) || partes.size() != 2 || !partes.get(0).equals("imagem")) {
            throw new FileNotFoundException("só leitura de imagem");
        }
        if (DeviceManager.isBlocked(getContext())) throw new FileNotFoundException("aparelho sem acesso");
        if (DeviceManager.getInstance(getContext()).demoMode) {
            throw new FileNotFoundException("demonstração");
        }
        // Só serve imagens dos itens atuais da vitrine.
        String url = null;
        // A hash is resolved only against entries in the current section caches, so an image is
        // served only while its item is listed. The first match wins, and each entry's image is
        // checked before its poster.
        for (String sec : CatalogManager.SECTIONS) {
            CatalogManager catalog = CatalogManager.getInstance(getContext());
            String texto = PlaylistUtils2.readFileText(catalog.appContext, CatalogManager.cacheName(sec));
            String hash = partes.get(1);
            List itens = ContentListHelper.basicCategories;
            // The hash must be 16 lowercase hex characters, such as "0123456789abcdef"; uppercase
            // fails the check.
            if (hash == null || !hash.matches("[0-9a-f]{16}")) continue;
            ArrayList entries = ContentListHelper.parseEntries(texto);
            for (Object o : entries) {
                ParsedEntry entry = (ParsedEntry) o;
                if (hash.equals(entry.imageHash) && !entry.imageUrl.isEmpty()) {
                    url = entry.imageUrl;
                    break;
                }
                if (hash.equals(entry.posterHash) && !entry.posterUrl.isEmpty()) {
                    url = entry.posterUrl;
                    break;
                }
            }
            if (url != null) break;
        }
        if (url == null) throw new FileNotFoundException("imagem fora da vitrine");
        try {
            java.io.File fileEntry;
            String[] cardChave = MediaUtils2.parseCardUrl(url);
            // Card URLs map to the channel card file; every other URL goes to the cover cache,
            // which returns a local file or throws IOException.
            fileEntry = cardChave != null ? MediaUtils2.getChannelCardFile(getContext(), url)
                    : CoverCache.getInstance(getContext()).ensureFile(url);
            return ParcelFileDescriptor.open(fileEntry, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so an IO failure is rethrown as one.
            throw new FileNotFoundException("imagem sem resposta");
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("só leitura");
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("só leitura");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("só leitura");
    }

    @Override
    public final String getType(Uri uri) {
        java.util.List<String> partes = uri.getPathSegments();
        if (partes.size() == 2 && partes.get(0).equals("imagem")) return "image/*";
        return "vnd.android.cursor.dir/vnd.nortavo.lancamento";
    }
}
