/*
 * Runs one short job on whatever thread executes it, chosen by kind, with target cast to the type
 * that kind expects. The kinds drive app views and activities: showing the keyboard, finishing
 * first-frame timing, clamping a scroll offset, clearing notice state, releasing a MediaPlayer, or
 * logging a grouped channel report. Kind and target type must match, or the cast throws ClassCastException at run
 * time.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.nortavo.filmes.InicioActivity;
import app.nortavo.filmes.PlayerActivity;
import app.nortavo.filmes.PlayerAntigoActivity;
import app.nortavo.filmes.TesteMedia3Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tarefas curtas despachadas como Runnable: `kind` escolhe o que fazer com
 * `target`.
 */
public final class UiTask implements Runnable
{

	public final Object target;
	public final int kind;

	public UiTask(final Object target, final int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			// library-internal branch removed: see README

			case 6:
			{
				final SearchPanelView sp = (SearchPanelView) target;
				// No keyboard is requested when the system returns no input manager.
				final InputMethodManager imm = (InputMethodManager) sp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if ((imm != null))
				{
					imm.showSoftInput(sp.queryField, 1);
				}
				break;
			}

			// library-internal branch removed: see README

			case 8:
				// Runs every listener in iteration order on this thread, and one that throws stops
				// the rest.
				final Iterator iter = ((ImageLoadTask) target).cache.callbacks.iterator();
				while (iter.hasNext())
				{
					((Runnable) iter.next()).run();
				}

				break;

			case 9:
				((View) target).requestApplyInsets();
				break;

			case 10:
			{
				final InicioActivity act = ((ScreenMeasureListener) target).activity;
				final TimedLog cache = act.cacheTracker;
				// With no cacheTracker, timing is skipped, but the window still drops its
				// background and onFirstFrame still runs.
				if ((cache != null))
				{
					final long now = SystemClock.uptimeMillis();
					String msg = "";
					// The active flag limits the timing log to one time. For example, startTime
					// 1000 and now 1850 log "abertura: 850 ms até a 1ª tela", plus the buffer text
					// in parentheses when the buffer is not empty.
					if (!cache.active)
					{
						cache.append(now, "1º quadro");
						cache.active = true;
						final StringBuilder sb = new StringBuilder().append("abertura: ").append(now - cache.startTime).append(" ms até a 1ª tela");
						if (((StringBuilder) cache.buffer).length() != 0)
						{
							msg = new StringBuilder().append(" (").append(cache.buffer).append(")").toString();
						}

						msg = sb.append(msg).toString();
					}

					if (!(msg.isEmpty()))
					{
						AppUtil.logInfo(msg);
					}

				}

				act.getWindow().setBackgroundDrawable(null);
				act.onFirstFrame();
				break;
			}

			case 11:
				((SplashScreen) target).showMessage("✓ Pronto! Abrindo o app…", "", false);
				break;

			case 12:
				((MessageBanner) target).dismiss();
				break;

			// library-internal branch removed: see README

			case 14:
				final SwipeRowLayout me = (SwipeRowLayout) target;
				// Only attached rows touch the view. The offset is clamped against the bound
				// LayoutMetrics.scrollOffset gives for the layout and viewport height, and then
				// restoreScroll applies it.
				if (me.isAttachedToWindow())
				{
					final MatchesView view = me.state;
					view.scrollOffset = UiMath.clampScroll(view.scrollOffset, LayoutMetrics.scrollOffset(view.layoutModel, view.viewportHeight()));
					MatchesView.restoreScroll(view);
				}

				break;

			case 15:
			{
				final NoticeView view = (NoticeView) target;
				// The pending delete, reminder and request time are cleared before
				// refreshSelection, so the redraw shows no pending action.
				view.pendingDeleteKey = null;
				view.clearRequestTime = 0;
				view.pendingReminderKey = null;
				view.refreshSelection();
				break;
			}

			case 16:
				final ChannelSearchView me2 = (ChannelSearchView) target;
				final InputMethodManager imm2 = (InputMethodManager) me2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if ((imm2 != null))
				{
					imm2.showSoftInput(me2.searchField, 1);
				}

				break;

			// library-internal branch removed: see README

			case 18:
				final PlayerEventListener3 me3 = (PlayerEventListener3) target;
				{
					final int[][] table = PlayerActivity.BUFFER_PROFILES;
					me3.activity.showMessage(3000L, "teste do plano B (só pelo ADB)");
					me3.activity.fallBackToOldPlayer("teste do plano B");
				}
				break;

			case 19:
				final AtomicInteger counter = PlayerAntigoActivity.releasingPlayers;
				try
				{
					try
					{
						((MediaPlayer) target).reset();
					}
					catch (final IllegalStateException e)
					{
						;
					}

					((MediaPlayer) target).release();
				}
				finally
				{
					counter.decrementAndGet();
				}

				break;

			// library-internal branch removed: see README

			case 21:
				final Map map6 = new LinkedHashMap();
				final List<CategoryFilter> list6 = (List<CategoryFilter>) target;
				final Iterator it6 = list6.iterator();
				while (it6.hasNext())
				{
					final CategoryFilter ec6 = (CategoryFilter) it6.next();
					// All isSelected lists share one fixed key. Their line list is still created,
					// so that group is logged with a size of 0.
					final String cat6 = ec6.isSelected ? "(adultos — nomes fora)" : ec6.category;
					List<String> lst6 = (List<String>) map6.get(cat6);
					if ((lst6 == null))
					{
						lst6 = new ArrayList<String>();
						map6.put(cat6, lst6);
					}

					// listas de adultos entram só na contagem do grupo, sem nomes
					if (!(ec6.isSelected))
					{
						final StringBuilder line6 = new StringBuilder();
						// Every piece has '|' turned into '/', because pages join lines with " |
						// ".
						line6.append(ec6.title.replace('|', '/'));
						final Set<String> names6 = new LinkedHashSet<String>();
						final ArrayList items6 = ec6.items;
						// Names come from each item's trimmed imageUrl, skipping blanks and copies
						// of the title. The LinkedHashSet drops repeats and keeps first-seen
						// order.
						final Iterator<ListEntry> nameIter = items6.iterator();
						while (nameIter.hasNext())
						{
							final String raw6 = ((ListEntry) nameIter.next()).imageUrl;
							final String n6 = (raw6 == null) ? "" : raw6.trim();
							if (!(n6.isEmpty()) && !(n6.equals(ec6.title)))
							{
								names6.add(n6.replace('|', '/'));
							}

						}

						if (!(names6.isEmpty()))
						{
							line6.append(" {").append(TextUtils.join("; ", names6)).append("}");
						}

						final Set<String> grp = new LinkedHashSet<String>();
						// " [guia]" is added when the list's source is non-empty or any item has a
						// non-empty extra.
						boolean guide8 = !(ec6.source.isEmpty());
						final Iterator<ListEntry> groupIter = items6.iterator();
						while (groupIter.hasNext())
						{
							final ListEntry e6 = (ListEntry) groupIter.next();
							final String g6 = e6.group;
							if ((g6 != null))
							{
								grp.add(g6.replace('|', '/'));
							}

							if (!(e6.extra.isEmpty()))
							{
								guide8 = true;
							}

						}

						if (guide8)
						{
							line6.append(" [guia]");
						}

						// The group part is always written, as "<>" when no item has a group.
						line6.append(" <").append(TextUtils.join("; ", grp)).append(">");
						lst6.add(line6.toString());
					}
				}

				// cada grupo sai em páginas de log de até ~3000 caracteres
				AppUtil.logInfo(new StringBuilder().append("grupos: ").append(list6.size()).append(" canais em ").append(map6.size()).append(" grupos").toString());
				final Iterator mit6 = map6.entrySet().iterator();
				while (mit6.hasNext())
				{
					final Map.Entry me6 = (Map.Entry) mit6.next();
					final StringBuilder pg6 = new StringBuilder();
					int pcount6 = 1;
					final Iterator it6a = ((List) me6.getValue()).iterator();
					while (it6a.hasNext())
					{
						final String ln6 = (String) it6a.next();
						// A page is flushed before a line would push it past 3000 characters.
						// Lines of 1800 and 1500 give p1 with the first line and p2 with the
						// second, and the last page is always logged after the loop.
						if (pg6.length() + ln6.length() > 3000)
						{
							AppUtil.logInfo(new StringBuilder().append("grupo [").append(me6.getKey()).append("] ").append(((List) me6.getValue()).size()).append(" p").append(pcount6).append(": ").append(pg6).toString());
							pg6.setLength(0);
							pcount6 = (pcount6 + 1);
						}

						pg6.append((pg6.length() == 0) ? "" : " | ").append(ln6);
					}

					AppUtil.logInfo(new StringBuilder().append("grupo [").append(me6.getKey()).append("] ").append(((List) me6.getValue()).size()).append(" p").append(pcount6).append(": ").append(pg6).toString());
				}

				break;

			case 22:
				// 10 is THREAD_PRIORITY_BACKGROUND. It stays set on this thread after target
				// returns.
				android.os.Process.setThreadPriority(10);
				((Runnable) target).run();
				break;

			case 23:
				((PinPadView) target).checkPin();
				break;

			// library-internal branch removed: see README

			case 25:
				((android.widget.Checkable) target).setChecked(true);
				break;

			default:
				// Every kind not listed above, negatives included, ends here and releases the test
				// activity's player.
				final int flag = TesteMedia3Activity.DEFAULT_CODE;
				((TesteMedia3Activity) target).releasePlayer();
		}
	}

}
