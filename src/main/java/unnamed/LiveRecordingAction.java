/*
 * Called back with a PlaybackMonitor, it records a live ("aovivo") pause for one channel. The
 * pause sits at the monitor's clockSkew plus the stored offset.
 */
package unnamed;

public final class LiveRecordingAction implements ResultListener
{

	public final long offset;
	public final String channelId;
	public final String channelName;

	@Override
	public final void onResult(final PlaybackMonitor t)
	{
		// The skew is read at callback time, not when this action is built.
		t.recordPause(t.clockSkew + offset, channelId, channelName, "aovivo");
	}

	public LiveRecordingAction(final long offset, final String channelId, final String channelName)
	{
		this.offset = offset;
		this.channelId = channelId;
		this.channelName = channelName;
	}

}
