/*
 * Receives the programmes the XMLTV parser accepts for one list and writes each into the guide
 * database through the list's ProgramWriter (kind 4, the channel guide refresh).
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class ImageCallback {
    public final int kind;
    public final CatalogManager owner;
    public final ProgramWriter writer;

    public ImageCallback(int kind, CatalogManager owner, ProgramWriter writer) {
        this.kind = kind;
        this.owner = owner;
        this.writer = writer;
    }

    /** One programme: channel id, start and end in seconds, title and summary. */
    public void accept(String channel, long start, long end, String title, String summary) {
        SQLiteStatement put = writer.insertStatement;
        put.clearBindings();
        put.bindString(1, writer.listName);
        put.bindString(2, channel);
        put.bindLong(3, start);
        put.bindLong(4, end);
        put.bindString(5, title);
        put.bindString(6, summary);
        put.executeInsert();
        writer.programCount++;
    }
}
