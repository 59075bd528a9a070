/*
 * Runs one background pass over a channel list, and kind decides which pass. For kinds other than
 * 1, it asks the shared CatalogManager for each channel's best address and queues a DelayedInvoker
 * on the manager's refreshExecutor. That invoker gets mode 1 for kind 0 and mode 0 otherwise. Kind
 * 1 purges old programs, then downloads the guide for each visible, stale channel through a
 * ProgramWriter. It stamps failures into refreshTimes and always clears the manager's refreshing
 * flag at the end.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Tarefas de fundo sobre uma lista de canais: kind 0 = sondagens ao vivo,
 * 1 = atualização do guia, demais = sondagens do painel.
 */
public final class GuideRefreshTask implements Runnable
{

	/** Que bloco é: define o que o run() faz. */
	public final int kind;
	public final CatalogManager guide;
	public final ArrayList channels;

	public GuideRefreshTask(final CatalogManager guide, final ArrayList channels, final int kind)
	{
		this.kind = kind;
		this.guide = guide;
		this.channels = channels;
	}

	@Override
	public final void run()
	{
		switch (this.kind)
		{

			case 0:
				try
				{

					// Each channel is queued on its own. A RuntimeException ends the loop, so
					// later channels are not queued, but tasks already queued still run.
					final int sz = this.channels.size();
					int i = 0;
					while (i < sz)
					{
						final ChannelEntry2 c = (ChannelEntry2) this.channels.get(i);
						i = i + 1;
						final ProbeResult pr = this.guide.pickBestAddress(c);
						this.guide.refreshExecutor.execute(new DelayedInvoker(this.guide, c, pr, 1));
					}
				}
				catch (final RuntimeException e2)
				{
					Strings.logException(e2, new StringBuilder("ao vivo: a pergunta às listas parou ("), ")");
				}
				return;

			case 1:
			{
				final CatalogManager guide = this.guide;
				final ArrayList channels = this.channels;
				try
				{

					// now is in seconds, the same unit as the window bounds passed to downloadXmltv
					// below.
					final long now = (guide.nowMillis() / 1000L);
					// keep collects every key still in use: the given channels, the loaded
					// snapshot's channels, and the snapshot after applyOverrides with seenIds. The
					// set absorbs duplicate keys.
					final HashSet keep = new HashSet();
					int i10 = 0;
					final int ki = channels.size();
					while (i10 < ki)
					{
						final ChannelEntry2 c = (ChannelEntry2) channels.get(i10);
						i10 = i10 + 1;
						keep.add(c.key);
					}
					final PlaylistStore snap = guide.catalogLoader;
					if (snap != null)
					{
						final java.util.Iterator iterator = snap.playlists.iterator();
						while (iterator.hasNext())
						{
							final ChannelEntry2 c = (ChannelEntry2) iterator.next();
							keep.add(c.key);
						}

						final java.util.Iterator iterator2 = PlaylistUtils.applyOverrides(snap.playlists, guide.seenIds).iterator();
						while (iterator2.hasNext())
						{
							final ChannelEntry2 c = (ChannelEntry2) iterator2.next();
							keep.add(c.key);
						}
					}

					try
					{
						// A failed purge is only logged, so the downloads still go ahead.
						guide.getDatabase().purgeExpiredPrograms(now, keep);
					}
					catch (final RuntimeException e3)
					{
						AppUtil.logInfo("guia: banco ilegível");
					}
					int i = 0;
					final int size = channels.size();
					while (i < size)
					{
						final ChannelEntry2 chan = (ChannelEntry2) channels.get(i);
						i = i + 1;
						if (chan.isHidden())
						{
							continue;
						}

						final Long lastFetch = (Long) guide.refreshTimes.get(chan.key);
						// refreshTimes holds the time of the last unaccepted attempt. A channel
						// whose last attempt was less than 7,200,000 ms (2 h) ago is skipped.
						if (lastFetch != null && (System.currentTimeMillis() - lastFetch) < 7_200_000L)
						{
							continue;
						}

						// If getLastUpdated throws, lastUpdate stays 0 and the channel counts as
						// stale. Otherwise, data less than 43,200,000 ms (12 h) old is kept.
						long lastUpdate = 0L;
						try
						{
							lastUpdate = guide.getDatabase().getLastUpdated(chan.key);
						}
						catch (final RuntimeException e4)
						{
							;
						}

						if ((System.currentTimeMillis() - lastUpdate) < 43_200_000L)
						{
							continue;
						}

						// 500L << 20 is 524,288,000. Below that, the whole pass ends here, and the
						// outer finally still clears refreshing.
						if (guide.getFreeStorage() < 500L << 20)
						{
							AppUtil.logInfo("guia: pouco espaço na TV; não baixado");
							return;
						}

						final long t0 = System.currentTimeMillis();
						int oldCount = 0;
						try
						{
							// oldCount falls back to 0 when it can't be read, and then any
							// positive count is accepted.
							oldCount = guide.getDatabase().getProgramCount(chan.key);
						}
						catch (final RuntimeException e5)
						{
							;
						}

						ProgramWriter writer = null;
						boolean ok = false;
						try
						{
							writer = new ProgramWriter(guide.getDatabase(), chan.key);
							final FlagHolder trunc = new FlagHolder();
							// janela do guia: de 1 h atrás até +48 h
							final int count = IptvApi.downloadXmltv(chan, now - 3_600L, now + 172_800L,
									new ImageCallback(4, guide, writer), trunc);
							// With count 80, oldCount 120 and trunc.enabled false, ok is false and
							// the smaller guide is not committed. With trunc.enabled true, any
							// count above 0 is accepted.
							ok = count > 0 && (trunc.enabled || count >= oldCount);
							AppUtil.logInfo("guia: " + chan.name + " — " + count + " programas (até +48 h) em "
								+ ((System.currentTimeMillis() - t0) / 1000L) + " s"
								   + (trunc.enabled ? ""
									  : ok ? " (arquivo cortado; sem guia maior guardado, vale)"
									  : " (arquivo cortado; fica o guia de antes, " + oldCount + ")"));
						}
						catch (final IOException | RuntimeException e6)
						{
							guide.refreshTimes.put(chan.key, System.currentTimeMillis());
							AppUtil.logInfo("guia: " + chan.name + " não deu o guia (" + e6.getClass().getSimpleName() + ")");
						}
						finally
						{
							if (writer != null)
							{
								try
								{
									// Every writer that was created is finished exactly once, with
									// ok false after an exception.
									writer.finish(ok);
								}
								catch (final RuntimeException e7)
								{
									AppUtil.logInfo("guia: não gravou");
								}
							}
						}

						// Any unaccepted result stamps refreshTimes, so the channel waits out the
						// 2 h back-off.
						if (!ok)
						{
							guide.refreshTimes.put(chan.key, System.currentTimeMillis());
						}
					}
				}
				finally
				{
					// Runs on every exit, including the low-storage return. Runtime exceptions
					// still propagate, since this try has no catch.
					guide.refreshing = false;
				}

				return;
			}

			default:
				try
				{

					final int sz = this.channels.size();
					int i = 0;
					while (i < sz)
					{
						final ChannelEntry2 c = (ChannelEntry2) this.channels.get(i);
						i = i + 1;
						final ProbeResult pr = this.guide.pickBestAddress(c);
						this.guide.refreshExecutor.execute(new DelayedInvoker(this.guide, c, pr, 0));
					}
				}
				catch (final RuntimeException e2)
				{
					Strings.logException(e2, new StringBuilder("painel: a pergunta às listas parou ("), ")");
				}
				return;

		}
	}

}
