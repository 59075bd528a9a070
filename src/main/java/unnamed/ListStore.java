/*
 * Saves the lists to listas.bin in the app's files folder, encrypted with the MediaUtils2 master
 * key. The write refuses to run when the secret could not be read, so an existing file is never
 * replaced by one made without it.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public final class ListStore {
    public final CatalogManager owner;
    
    public ListStore(CatalogManager owner_) {
        this.owner = owner_;
    }
    
    public void saveLists(ArrayList lists) throws IOException {
        Context context = owner.appContext;
        // Holds the lock on MediaUtils2.class so this write cannot overlap other code synchronized
        // on that class, including a change to secretUnavailable made there.
        synchronized (MediaUtils2.class) {
            if (MediaUtils2.secretUnavailable) {
                throw new IOException("cofre não foi lido: não grava por cima");
            }
            try {
                // The lists are serialized, encoded as UTF-8 and then encrypted.
                byte[] data = MediaUtils2.encryptAesGcm(MediaUtils2.getMasterKey(context),
                        ChannelEntry2.serialize(lists).getBytes(StandardCharsets.UTF_8));
                // Writes to a temp file, syncs it to disk, then renames it over the real file, so
                // an interrupted save leaves the old file in place rather than a partial one.
                File tmpFile = new File(context.getFilesDir(), "listas.bin.tmp");
                try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                    out.write(data);
                    out.getFD().sync();
                }
                File finalFile = new File(context.getFilesDir(), "listas.bin");
                if (!tmpFile.renameTo(finalFile)) {
                    throw new IOException("não troquei o arquivo das listas");
                }
            } catch (GeneralSecurityException | RuntimeException e) {
                AppUtil.logInfo(new StringBuilder("cofre: não gravei (").append(e.getClass().getSimpleName()).append(e.getCause() == null ? "" : " ← " + e.getCause().getClass().getSimpleName()).append(")").toString());
                throw new IOException("cofre indisponível", e);
            }
        }
    }
}
