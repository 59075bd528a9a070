/*
 * Works in one of two modes chosen by the constructor. The no-argument form keeps an
 * insertion-ordered set of strings that fromJson fills and that renameEntry and remove change
 * under the object's lock, bumping modCount as a change counter. The File forms treat storage as a
 * directory of name.json files and use modCount as the byte limit for readFile. Each method casts
 * storage to the type of its own mode.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class PersistentStringSet {

    public final Serializable storage;
    public int modCount;

    public PersistentStringSet() {
        this.storage = new LinkedHashSet();
    }

    /**
     * An empty string yields an empty set. Non-primitive elements are skipped and duplicates
     * collapse. Any parse error discards what was read and returns a fresh empty set.
     */
    public static PersistentStringSet fromJson(String json) {
        PersistentStringSet settings = new PersistentStringSet();

        if (json.isEmpty()) {
            return settings;
        }

        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.beginArray();
            while (reader.hasNext()) {
                if (!reader.isPrimitiveValue()) {
                    reader.skipValue();
                } else {
                    String token = reader.nextValueString();
                    if (token != null) {
                        LinkedHashSet s = (LinkedHashSet) settings.storage;
                        // At most 300 distinct strings are kept, and later ones are dropped.
                        if (s.size() < 300) {
                            s.add(token);
                        }
                    }
                }
            }

            reader.endArray();
            return settings;
        } catch (IOException z) {
            return new PersistentStringSet();
        } catch (RuntimeException exc) {
            return new PersistentStringSet();
        }
    }

    public synchronized ArrayList snapshot() {
        return new ArrayList((LinkedHashSet) this.storage);
    }

    /**
     * Writes name.tmp, syncs it to disk, then renames it to name.json, so a reader sees either the
     * previous file or the complete new one. A failed write or rename deletes the temp file or
     * schedules it for deletion at exit.
     */
    public void writeFile(String name, byte[] ints) {
        File file = (File) this.storage;
        if (file.isDirectory() ||
                file.mkdirs()) {
            File tempFile = new File(file, Strings.concatStrings(name, ".tmp"));
            File finalFile = new File(file, Strings.concatStrings(name, ".json"));
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                outputStream.write(ints);
                outputStream.getFD().sync();
            } catch (IOException X) {
                if (!tempFile.delete()) {
                    tempFile.deleteOnExit();
                }
                return;
            }
            if (tempFile.renameTo(finalFile)) {
                return;
            }
            if (!tempFile.delete()) {
                tempFile.deleteOnExit();
            }
        }
    }

    public byte[] readFile(String key) {
        File file = new File((File) this.storage, Strings.concatStrings(key, ".json"));
        // Missing files, files over the byte limit and unreadable files all return null.
        if (file.isFile() && file.length() <= (long) this.modCount) {
            try {
                return DeviceManager.readCapped(new FileInputStream(file), this.modCount);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Rebuilds the set so the new key takes the old key's position: renaming b to x in [a, b, c]
     * gives [a, x, c]. If newKey already exists the two merge, so renaming a to c gives [c, b].
     */
    public synchronized boolean renameEntry(String oldKey, String newKey) {
        if (oldKey.equals(newKey) || !((LinkedHashSet) this.storage).contains(oldKey)) {
            return false;
        }
        ArrayList<String> removed = new ArrayList((LinkedHashSet) this.storage);
        ((LinkedHashSet) this.storage).clear();

        for (String key : removed) {
            ((LinkedHashSet) this.storage).add(key.equals(oldKey) ? newKey : key);
        }

        this.modCount++;
        return true;
    }

    public synchronized void remove(String key) {
        if (((LinkedHashSet) this.storage).remove(key)) {
            this.modCount++;
        }
    }

    public synchronized int getModCount() {
        return modCount;
    }

    public PersistentStringSet(File file) {
        this(file, 2097352);
    }

    public PersistentStringSet(File file, int n) {
        this.storage = file;
        this.modCount = n;
    }
}
