/*
 * Rewrites one list's program guide rows in a single transaction. The constructor opens the
 * transaction, deletes the list's prog rows and compiles an INSERT OR REPLACE statement. Callers
 * then bind rows through insertStatement, count them in programCount, and call finish exactly
 * once. finish commits only when success is true and programCount is above 0, and records list,
 * time and count in meta. Otherwise the transaction ends uncommitted, so the delete is rolled back
 * and the old rows remain.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public final class ProgramWriter {
    public int programCount;
    public final String listName;
    public final SQLiteDatabase database;
    public final SQLiteStatement insertStatement;

    public ProgramWriter(ProgramGuideDatabase programGuideDatabase, String listKey) {
        this.listName = listKey;
        SQLiteDatabase db = programGuideDatabase.getWritableDatabase();
        this.database = db;
        // If setup fails, the transaction is ended here before rethrowing, since finish will never
        // run.
        db.beginTransactionNonExclusive();
        try {
            db.delete("prog", "lista=?", new String[]{listKey});
            this.insertStatement = db.compileStatement("INSERT OR REPLACE INTO prog (lista, canal, inicio, fim, titulo, resumo) VALUES (?,?,?,?,?,?)");
        } catch (RuntimeException e) {
            db.endTransaction();
            throw e;
        }
    }

    public final void finish(boolean success) {
        SQLiteClosable statement = this.insertStatement;
        SQLiteDatabase db = this.database;
        if (success) {
            try {
                if (this.programCount > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("lista", this.listName);
                    cv.put("quando", System.currentTimeMillis());
                    cv.put("programas", this.programCount);
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so an existing meta
                    // row for the list is replaced.
                    db.insertWithOnConflict("meta", null, cv, 5);
                    db.setTransactionSuccessful();
                }
            } catch (Throwable throwable) {
                // On a failure while recording meta, the transaction is still ended, uncommitted,
                // and the statement closed before the error propagates.
                try {
                    db.endTransaction();
                } finally {
                    statement.close();
                }
                throw throwable;
            }
        }
        // Normal path: ends the transaction, which commits only if it was marked successful above,
        // and always closes the statement.
        try {
            db.endTransaction();
        } finally {
            statement.close();
        }
    }
}
