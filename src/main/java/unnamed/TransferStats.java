/*
 * Plain mutable counters for one transfer. startMillis starts at -1, and every other field starts
 * at zero.
 */
package unnamed;

public final class TransferStats
{

	public long lastMillis;
	public long startMillis = -1;
	public long totalBytes;
	public double speed;
	public long lastBytes;
	public double peakSpeed;

	public TransferStats()
	{
	}

}
