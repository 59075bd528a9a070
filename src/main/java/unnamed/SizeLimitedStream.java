/*
 * Counts the bytes actually read or skipped through the wrapped stream and throws an IOException
 * once the total exceeds limit. End of stream and zero-length results add nothing to the count.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SizeLimitedStream extends FilterInputStream {
	public long count;
	public final long limit;

	public SizeLimitedStream(InputStream in, long limit) {
		super(in);
		this.limit = limit;
	}

	@Override
	public final int read() throws IOException {
		int value = super.read();
		// The byte that crosses the limit has already been consumed. With limit 10, reading the
		// 11th byte throws.
		if (value >= 0 && ++count > limit) throw new IOException("índice grande demais");
		return value;
	}

	@Override
	public final long skip(long n) throws IOException {
		long skipped = super.skip(n);
		if (skipped > 0L) if ((count += skipped) > limit) throw new IOException("índice grande demais");
		return skipped;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		int read = super.read(b, off, len);
		if (read > 0) if ((count += read) > limit) throw new IOException("índice grande demais");
		return read;
	}
}
