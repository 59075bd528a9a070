/*
 * Static fallbacks that never read the RequestConfig they take. Custom data is always an empty
 * multimap, every integer lookup returns the same constant for any key, and every key is allowed.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.google.common.collect.ImmutableListMultimap;

/**
 * Valores padrão para CmcdConfiguration.RequestConfig.
 */
public abstract class CmcdDefaults
{

	public static ImmutableListMultimap emptyCustomData(final CmcdConfiguration.RequestConfig self)
	{
		return ImmutableListMultimap.of();
	}

	public static int defaultInt(final CmcdConfiguration.RequestConfig self, final int key)
	{
		return -2147483647;
	}

	public static boolean isKeyAllowed(final CmcdConfiguration.RequestConfig self, final String key)
	{
		return true;
	}

}
