/*
 * Callback that writes through a RecordWriter and may fail with an IOException.
 */
package unnamed;

import java.io.IOException;

public interface IoConsumer {
  void accept(RecordWriter writer) throws IOException;
}
