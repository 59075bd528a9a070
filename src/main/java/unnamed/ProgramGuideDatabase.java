/*
 * SQLite storage for two kinds of data in one helper class: cached media details in table det, or
 * program guide entries in tables prog and meta, chosen by the schema value given at construction.
 * saveDetails flattens a ContentSummary into one det row per (lista, tipo, id), folding the
 * MediaInfo2 fields into a single text column, and loadDetails rebuilds the object from that row.
 * The purge methods trim both stores by list membership and age, while loadPrograms and the meta
 * getters read guide data back per list. onCreate, onUpgrade and onDowngrade all branch on schema,
 * so one instance only ever creates or migrates its own tables.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;

public final class ProgramGuideDatabase extends SQLiteOpenHelper {
    // 0 = details cache ("det"), anything else = program guide ("prog" and "meta")
    public final int schema;
    /**
     * SQLiteOpenHelper runs onCreate and onUpgrade lazily on the first database open, not in
     * super(), so assigning schema after the super call still happens before those callbacks read
     * it.
     */
    public ProgramGuideDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                 int version, int schema) {
        super(context, name, factory, version);
        this.schema = schema;
    }

    public DetTransaction forList(String list) {
        return new DetTransaction(this, list);
    }

    /**
     * Nothing is written when synopsis, cast, backdrop and cover are all empty, even if director,
     * genre or release date have values. Rows always get origem 1, and CONFLICT_REPLACE overwrites
     * any earlier row with the same (lista, tipo, id) key.
     */
    public void saveDetails(String list, MediaType2 tipo, String id, ContentSummary d) {
        if (d.overview.isEmpty() && d.cast.isEmpty() && d.backdropUrl.isEmpty()
                && d.posterUrl.isEmpty()) return;
        ContentValues values = new ContentValues();
        values.put("lista", list);
        values.put("tipo", tipo.ordinal());
        values.put("id", id);
        values.put("origem", 1);
        values.put("sinopse", d.overview);
        values.put("elenco", d.cast);
        values.put("direcao", d.director);
        values.put("genero", d.genre);
        values.put("fundo", d.backdropUrl);
        values.put("lancamento", d.releaseDate);
        values.put("capa", d.posterUrl);
        // det has no rating or duration column, so both are copied into the shared info object and
        // persisted only through the extra text; loadDetails reads them back from there.
        MediaInfo2 info = d.stats;
        info.note = d.rating;
        info.duration = d.runtimeMinutes;
        StringBuilder extra = new StringBuilder();
        MediaInfo2.appendInt(info.version, "v", extra);
        MediaInfo2.appendInt(info.recordId, "id", extra);
        MediaInfo2.appendInt(info.collectionId, "col", extra);
        MediaInfo2.appendInt(info.votes, "votos", extra);
        MediaInfo2.appendInt(info.season, "temp", extra);
        MediaInfo2.appendInt(info.episodes, "eps", extra);
        MediaInfo2.appendText(extra, "frase", info.tagline);
        MediaInfo2.appendText(extra, "class", info.classification);
        MediaInfo2.appendText(extra, "sit", info.status);
        MediaInfo2.appendText(extra, "rot", info.writer);
        MediaInfo2.appendText(extra, "mus", info.musicComposer);
        MediaInfo2.appendText(extra, "orig", info.originalTitle);
        MediaInfo2.appendText(extra, "pais", info.country);
        MediaInfo2.appendText(extra, "idioma", info.language);
        MediaInfo2.appendText(extra, "prod", info.production);
        MediaInfo2.appendText(extra, "trailer", info.trailerUrl);
        MediaInfo2.appendText(extra, "colnome", info.collectionName);
        MediaInfo2.appendText(extra, "nota", info.note);
        MediaInfo2.appendInt(info.duration, "dur", extra);
        // Each cast member becomes one line: p=, then escaped name, role and photo plus the
        // numeric id, separated by tabs and ended by a newline.
        for (ProfileData person : info.principalCredits)
            extra.append("p=").append(MediaInfo2.escape(person.title))
                    .append('\t').append(MediaInfo2.escape(person.subtitle))
                    .append('\t').append(MediaInfo2.escape(person.imageUrl))
                    .append('\t').append(person.count).append('\n');
        for (ProfileData person : info.extraCredits)
            extra.append("e=").append(MediaInfo2.escape(person.title))
                    .append('\t').append(MediaInfo2.escape(person.subtitle))
                    .append('\t').append(MediaInfo2.escape(person.imageUrl))
                    .append('\t').append(person.count).append('\n');
        for (String genre : info.genres)
            extra.append("c=").append(MediaInfo2.escape(genre)).append('\n');
        MediaInfo2.appendText(extra, "logo", info.logo);
        MediaInfo2.appendText(extra, "logl", info.logoLanguage);
        MediaInfo2.appendText(extra, "mot", info.reason);
        MediaInfo2.appendText(extra, "emi", info.broadcaster);
        for (ItemInfo episode : info.seasons)
            extra.append("s=").append(MediaInfo2.escape(episode.label))
                    .append('\t').append(episode.rank)
                    .append('\t').append(episode.count)
                    .append('\t').append(MediaInfo2.escape(episode.note))
                    .append('\n');
        MediaInfo2.appendText(extra, "ttmdb", info.tmdbTitle);
        MediaInfo2.appendInt(info.tmdbId, "atmdb", extra);
        // The boolean is turned into 1 or 0, so the claprox entry goes through appendInt
        // like the other numbers.
        MediaInfo2.appendInt(info.approximateRating ? 1 : 0, "claprox", extra);
        values.put("extra", extra.toString());
        // quando is the write time in milliseconds; purgeOldEntries compares it against its age
        // cutoff.
        values.put("quando", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("det", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no row matches. Column indices 0 to 7 follow the order of the SELECT list,
     * so adding a column means shifting these reads.
     */
    public ContentSummary loadDetails(String list, MediaType2 type, String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT sinopse, elenco, direcao, genero, fundo, lancamento, capa, extra FROM det" +
                     " WHERE lista=? AND tipo=? AND id=?",
                new String[]{list, String.valueOf(type.ordinal()), id})) {
            if (!cursor.moveToFirst())
                return null;

            final ContentSummary details = new ContentSummary();
            // Every column is nullable in det, so SQL NULL is turned into an empty string before
            // use.
            String s = cursor.getString(0);
            details.overview = (s != null ? s : "");
            s = cursor.getString(1);
            details.cast = (s != null ? s : "");
            s = cursor.getString(2);
            details.director = (s != null ? s : "");
            s = cursor.getString(3);
            details.genre = (s != null ? s : "");
            s = cursor.getString(4);
            details.backdropUrl = (s != null ? s : "");
            s = cursor.getString(5);
            details.releaseDate = (s != null ? s : "");
            s = cursor.getString(6);
            details.posterUrl = (s != null ? s : "");
            s = cursor.getString(7);
            details.stats = MediaInfo2.parse(s != null ? s : "");
            // Rating and duration live only inside extra, so they are taken from the parsed info
            // when the summary itself has none.
            if (details.rating.isEmpty())
                details.rating = details.stats.note;
            if (details.runtimeMinutes == 0)
                details.runtimeMinutes = details.stats.duration;
            return details;
        }
    }

    /**
     * Returns the number of deleted det rows. Rows are removed in three passes: lists not in
     * toKeep, expired rows with origem 1, and optionally all rows with origem 0.
     */
    public int purgeOldEntries(HashSet<String> toKeep, int maxAgeDays,
                           boolean purgeManual, boolean vacuum) {
        final SQLiteDatabase db = getWritableDatabase();
        int total = 0;
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT lista FROM det", null)) {
            // Stale list names are collected first and deleted only after the scan, so the cursor
            // is not read while its own table is being changed.
            ArrayList<String> stale = new ArrayList<>();
            while (cursor.moveToNext())
                if (!toKeep.contains(cursor.getString(0)))
                    stale.add(cursor.getString(0));
            for (String list : stale)
                total += db.delete("det", "lista=?", new String[]{list});
        }

        // maxAgeDays * 86400000L is computed as a long, so no int overflow occurs; 30 days gives a
        // cutoff 2,592,000,000 ms before now.
        final long cutoff = System.currentTimeMillis() - maxAgeDays * 86400000L;
        total += db.delete("det", "origem=? AND quando<?",
                new String[]{String.valueOf(1), String.valueOf(cutoff)});

        // Only rows with origem 0 are removed here, and saveDetails never writes that value.
        if (purgeManual)
            total += db.delete("det", "origem=?",
                    new String[]{String.valueOf(0)});

        // VACUUM rebuilds the whole file, so it runs only when something was actually deleted.
        if (vacuum && total > 0)
            db.execSQL("VACUUM");
        return total;
    }

    /**
     * Times in prog are compared with nowSec, so inicio and fim are in seconds. Programs stay for
     * one hour after they end: with nowSec 10000, only rows with fim below 6400 are removed.
     */
    public void purgeExpiredPrograms(long nowSec, HashSet<String> toKeep) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("prog", "fim<?", new String[]{String.valueOf(nowSec - 3600L)});
        // Lists missing from toKeep lose both their programs and their meta row; names are
        // gathered before deleting, as in purgeOldEntries.
        try (Cursor cursor = db.rawQuery("SELECT lista FROM meta", null)) {
            ArrayList<String> lists = new ArrayList<>();
            while (cursor.moveToNext())
                if (!toKeep.contains(cursor.getString(0)))
                    lists.add(cursor.getString(0));
            for (String list : lists) {
                db.delete("prog", "lista=?", new String[]{list});
                db.delete("meta", "lista=?", new String[]{list});
            }
        }
    }

    /**
     * fim>nowSec keeps the program that is on air now as well as later ones, sorted by start time
     * and capped at limit rows. limit is bound as a string parameter like the other values.
     */
    public ArrayList<TimeSpan> loadPrograms(
            int limit, long nowSec, String list, String channelId) {
        ArrayList<TimeSpan> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT inicio, fim, titulo, resumo FROM prog WHERE lista=? AND canal=?" +
                        " AND fim>? ORDER BY inicio LIMIT ?",
                new String[]{list, channelId, String.valueOf(nowSec), String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                TimeSpan program = new TimeSpan();
                program.start = cursor.getLong(0);
                program.end = cursor.getLong(1);
                String sTitle = cursor.getString(2);
                // A NULL titulo becomes an empty string.
                program.label = (sTitle != null ? sTitle : "");
                sTitle = cursor.getString(3);
                if (sTitle != null) program.description = sTitle;
                result.add(program);
            }
        }
        return result;
    }

    /**
     * Reads the stored programas count for a list, or 0 when the list has no meta row.
     */
    public int getProgramCount(String list) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT programas FROM meta WHERE lista=?", new String[]{list})) {
            if (cursor.moveToFirst())
                return cursor.getInt(0);
            return 0;
        }
    }

    /**
     * Returns the stored quando for a list, or 0 when no meta row exists, which callers can take
     * as never updated.
     */
    public long getLastUpdated(String list) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT quando FROM meta WHERE lista=?", new String[]{list})) {
            if (cursor.moveToFirst())
                return cursor.getLong(0);
            return 0;
        }
    }

    /**
     * Schema 0 creates only det; any other value creates prog and meta. All keyed tables use
     * WITHOUT ROWID, so their composite primary key is the storage key.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        switch (schema) {
            case 0:
                db.execSQL("CREATE TABLE det" +
                        " (lista TEXT NOT NULL, tipo INTEGER NOT NULL, id TEXT NOT NULL, origem INTEGER NOT NULL," +
                        " sinopse TEXT, elenco TEXT, direcao TEXT, genero TEXT, fundo TEXT, lancamento TEXT," +
                        " quando INTEGER, capa TEXT, extra TEXT, PRIMARY KEY (lista, tipo, id)) WITHOUT ROWID");
                break;
            default:
                db.execSQL("CREATE TABLE prog" +
                        " (lista TEXT NOT NULL, canal TEXT NOT NULL, inicio INTEGER NOT NULL, fim INTEGER NOT NULL," +
                        " titulo TEXT, resumo TEXT, PRIMARY KEY (lista, canal, inicio)) WITHOUT ROWID");
                db.execSQL("CREATE TABLE meta" +
                        " (lista TEXT PRIMARY KEY, quando INTEGER, programas INTEGER)");
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (schema) {
            case 0:
                // Version 1 lacks both capa and extra, and version 2 lacks only extra, so these
                // are added in place and cached rows are kept.
                if (oldVersion == 1 || oldVersion == 2) {
                    if (oldVersion == 1)
                        db.execSQL("ALTER TABLE det ADD COLUMN capa TEXT");
                    db.execSQL("ALTER TABLE det ADD COLUMN extra TEXT");
                } else {
                    // Any other old version loses all cached details, because the table is dropped
                    // and recreated with the current columns.
                    db.execSQL("DROP TABLE IF EXISTS det");
                    db.execSQL("CREATE TABLE det (lista TEXT NOT NULL, tipo INTEGER NOT NULL, id TEXT NOT NULL," +
                            " origem INTEGER NOT NULL, sinopse TEXT, elenco TEXT, direcao TEXT, genero TEXT, fundo TEXT," +
                            " lancamento TEXT, quando INTEGER, capa TEXT, extra TEXT," +
                            " PRIMARY KEY (lista, tipo, id)) WITHOUT ROWID");
                }
                break;
            default:
                // Guide data is never migrated; both tables are dropped and rebuilt empty, since
                // they can be downloaded again.
                db.execSQL("DROP TABLE IF EXISTS prog");
                db.execSQL("DROP TABLE IF EXISTS meta");
                onCreate(db);
                break;
        }
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default downgrade handling, which throws an
     * exception.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (schema) {
            case 0:
                // A downgraded details cache is always rebuilt empty, whatever the versions
                // involved.
                db.execSQL("DROP TABLE IF EXISTS det");
                db.execSQL("CREATE TABLE det (lista TEXT NOT NULL, tipo INTEGER NOT NULL, id TEXT NOT NULL," +
                        " origem INTEGER NOT NULL, sinopse TEXT, elenco TEXT, direcao TEXT, genero TEXT, fundo TEXT," +
                        " lancamento TEXT, quando INTEGER, capa TEXT, extra TEXT," +
                        " PRIMARY KEY (lista, tipo, id)) WITHOUT ROWID");
                break;
            default:
                // For guide tables onUpgrade drops and recreates everything without checking
                // version numbers, so it serves for downgrades as well.
                onUpgrade(db, oldVersion, newVersion);
        }
    }
}
