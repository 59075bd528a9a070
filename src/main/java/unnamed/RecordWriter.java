/*
 * Serializes records into a shared DataOutputStream, one call per record: writeItem writes a
 * playlist entry behind a tag byte of 1, and writeMedia writes a catalog entry behind the media
 * type's ordinal. The error slot and the counter are arrays passed in, so whoever built the writer
 * shares them and can read the outcome afterwards. Every call bumps counters[0] first. Once an
 * IOException is stored, every later call returns without writing. A cap failure leaves no partial
 * record, while a stream failure can stop in the middle of a record.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

// Escreve itens num stream; o primeiro erro fica guardado em errors[0] e as escritas seguintes são ignoradas.
public final class RecordWriter {

    /**
     * Single-slot holder whose element stays non-null once the first failure is stored.
     */
    public final java.io.IOException[] errors;
    /**
     * Single-slot running count shared by both write methods; it also counts the call that hits
     * the cap.
     */
    public final int[] counters;
    public final DataOutputStream output;

    public RecordWriter(java.io.IOException[] errors, int[] counters, DataOutputStream output) {
        super();
        this.errors = errors;
        this.counters = counters;
        this.output = output;
    }


    public void writeItem(Object itemObj) {
        int[] counters = this.counters;
        DataOutputStream output = this.output;
        // The cast comes before the error check, so a non-RawItem argument throws
        // ClassCastException even after a failure was stored.
        RawItem item = (RawItem) itemObj;
        java.io.IOException[] errors = this.errors;
        if (errors[0] != null) return;
        try {
            // Counting before the check makes the 20,000,001st call the first to fail, and that
            // call still raises the count.
            int count = counters[0] + 1;
            counters[0] = count;
            if (count > 20000000) {
                throw new java.io.IOException("lista grande demais");
            }
            output.writeByte(1);
            // writeUTF throws UTFDataFormatException, an IOException, when a string encodes to
            // more than 65535 bytes; that failure is caught and stored like any other.
            output.writeUTF(AppUtil.truncateDescription(item.streamId));
            output.writeUTF(AppUtil.truncateDescription(item.name));
            output.writeUTF(AppUtil.truncateDescription(item.categoryId));
            output.writeUTF(AppUtil.truncateDescription(item.icon));
            output.writeUTF(AppUtil.truncateDescription(item.epgChannelId));
            output.writeInt(item.num);
            output.writeBoolean(item.tvArchive);
            // Clamps number to 0..32767 so it fits a signed short; for example, -5 is written as 0
            // and 40000 as 32767.
            output.writeShort(Math.max(0, Math.min(32767, item.archiveDuration)));
            output.writeUTF(AppUtil.truncateDescription(item.userAgent));
            output.writeUTF(AppUtil.truncateDescription(item.referrer));
        } catch (java.io.IOException e) {
            errors[0] = e;
        }
    }

    // ------------------------------------------------------------------
    // Catálogo de filmes/séries
    // ------------------------------------------------------------------

    public void writeMedia(MediaType2 type, AppConfig cfg) {
        int[] counters = this.counters;
        DataOutputStream output = this.output;
        java.io.IOException[] errors = this.errors;
        if (errors[0] != null) return;
        try {
            int count = counters[0] + 1;
            counters[0] = count;
            if (count > 20000000) {
                throw new java.io.IOException("lista grande demais");
            }

            // Parsed before any byte of this record is written, so a runtime exception from it
            // writes nothing and is not caught here, although the count has already moved.
            ViewState vs = TitleParser.parseTitle(cfg.name, cfg.group);

            // The tag is the enum ordinal, so reading the data back depends on MediaType2 keeping
            // its constants in the same order.
            output.writeByte(type.ordinal());
            output.writeUTF(MediaUtils2.truncateDescription(cfg.id));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.name));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.group));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.logoUrl));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.url));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.epgId));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.extension));
            output.writeLong(cfg.addedAt);
            output.writeUTF(MediaUtils2.truncateDescription(vs.displayName));
            output.writeUTF(MediaUtils2.truncateDescription((String) vs.primary));
            output.writeUTF((String) vs.items);
            output.writeShort(vs.kind);
            // Packs two flags into one byte, with active in bit 1 and loaded in bit 0; for
            // example, active alone gives 2 and both give 3.
            output.writeByte((vs.active ? 2 : 0) | (vs.loaded ? 1 : 0));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.categoryId));
            output.writeUTF(MediaUtils2.truncateDescription(cfg.seriesId));
            // The panel's genres go with the entry; the catalogue's genre sets are built from them.
            output.writeUTF(MediaUtils2.truncateDescription(cfg.genre));
        } catch (java.io.IOException e) {
            errors[0] = e;
        }
    }
}
