/*
 * Spreads text output across up to 64 UTF-8 files in one directory, choosing a file by id modulo
 * 64, alongside an optional default writer and a parallel overflow array. shardFor opens each
 * shard file on first use and caches it in the shards array, so later ids with the same remainder
 * reuse it. closeAll must run last, because it is the only place that flushes and releases every
 * writer that was opened.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class ShardedWriter {
  private static final int SHARDS = 64;

  public final File dir;
  public final Writer[] shards = new Writer[SHARDS];
  public final Writer[] overflowShards = new Writer[SHARDS];
  public BufferedWriter defaultWriter;

  public ShardedWriter(File dir) {
    this.dir = dir;
  }

  /**
   * Each file gets an 8192-character buffer, and an existing file with the same name is truncated
   * by FileOutputStream.
   */
  public final BufferedWriter openFile(String name) throws FileNotFoundException {
    return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), StandardCharsets.UTF_8), 8192);
  }

  // Fecha todos os arquivos abertos; o primeiro erro de fechamento é relançado no fim.
  public final void closeAll() {
    try {
      var writers = new ArrayList<Writer>();
      if (defaultWriter != null) {
        writers.add(defaultWriter);
      }
      for (Writer shard : shards) {
        if (shard != null) writers.add(shard);
      }
      for (Writer overflow : overflowShards) {
        if (overflow != null) writers.add(overflow);
      }
      IOException error = null;
      // Every writer is closed even when an earlier close fails, and only the first IOException is
      // kept.
      for (Writer writer : writers) {
        try {
          writer.close();
        } catch (IOException e) {
          if (error == null) error = e;
        }
      }
      if (error != null) throw error;
    } catch (Throwable t) {
      // sneakyThrow rethrows the checked IOException unchanged without closeAll having to declare
      // it.
      throw sneakyThrow(t);
    }
  }

  public final Writer shardFor(long id) throws FileNotFoundException {
    // Example: id 130 gives 130 % 64 = 2, so output goes to vod_02.txt.
    int index = (int) (id % SHARDS);
    if (shards[index] == null) {
      shards[index] = openFile(String.format("vod_%02d.txt", Integer.valueOf(index)));
    }
    return shards[index];
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
