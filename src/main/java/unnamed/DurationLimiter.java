/*
 * Result listener that stores a capped limit and an end time on the monitor when both limit and
 * clockSkew plus offsetUs are positive.
 */
package unnamed;

public final class DurationLimiter implements ResultListener {
	public final long limit;
	public final long offsetUs;

	public DurationLimiter(long limit, long offsetUs) {
		this.limit = limit;
		this.offsetUs = offsetUs;
	}

	@Override
	public final void onResult(PlaybackMonitor m) {
		long offsetUs = m.clockSkew;
		long endOfStreamUs = offsetUs + this.offsetUs;
		if (limit > 0L && endOfStreamUs > 0L) {
			// Capped at 1,000,000: a limit of 2,500,000 stores 1,000,000, while a limit of 400
			// stores 400.
			m.netMs = Math.min(limit, 1000000L);
			m.netAt = endOfStreamUs;
		}
	}
}
