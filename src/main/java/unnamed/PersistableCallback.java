/*
 * Contract for objects that write themselves through a RecordWriter and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface PersistableCallback {
    void write(RecordWriter writer) throws IOException;

}
