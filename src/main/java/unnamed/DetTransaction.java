/*
 * Batches upserts into the det table of a ProgramGuideDatabase. The constructor opens a
 * non-exclusive transaction and compiles the public statement, which callers bind and execute
 * while they track count. finish must then be called once: it ends the transaction and closes the
 * statement.
 */
package unnamed;

import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public final class DetTransaction {

    public final String listName;
    public final SQLiteDatabase database;
    public final long startTime = System.currentTimeMillis();
    public final SQLiteStatement statement;

    public int count;

    public DetTransaction(ProgramGuideDatabase database, String listName) {
        this.listName = listName;
        this.database = database.getWritableDatabase();
        this.database.beginTransactionNonExclusive();
        // The first eleven placeholders are numbered 1 to 11 and are bound by callers. The two
        // subqueries reuse ?1 to ?3, so a replaced row keeps its old capa and extra, and a new row
        // gets NULL for both.
        this.statement = this.database.compileStatement("INSERT OR REPLACE INTO det (lista, tipo, id, origem, sinopse, elenco, direcao, genero, fundo, lancamento, quando, capa, extra) VALUES (?,?,?,?,?,?,?,?,?,?,?,(SELECT capa FROM det WHERE lista=?1 AND tipo=?2 AND id=?3), (SELECT extra FROM det WHERE lista=?1 AND tipo=?2 AND id=?3))");
    }

    public final void finish(boolean success) {
        SQLiteClosable s = statement;
        SQLiteDatabase db = database;
        try {
            if (success) {
                // Rows of this list not rewritten during this transaction are stale.
                db.delete("det", "lista=? AND origem=? AND quando<?",
                        new String[]{listName, String.valueOf(0), String.valueOf(startTime)});
                db.setTransactionSuccessful();
            }
        } finally {
            // Runs for both outcomes; without setTransactionSuccessful, whether from success being
            // false or from an exception, everything in the batch is rolled back.
            db.endTransaction();
            s.close();
        }
    }
}
