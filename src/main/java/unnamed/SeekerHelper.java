/*
 * Holds one static hook whose empty body ignores the seeker it is given.
 */
package unnamed;

import androidx.media3.extractor.BinarySearchSeeker;

public abstract class SeekerHelper
{

	/** Não faz nada. */
	public static void release(final BinarySearchSeeker.TimestampSeeker seeker)
	{
	}

}
