/*
 * Runnable that performs one of several deferred calls, chosen by kind, passing argument to
 * target. Both values are cast to the types the chosen case expects, so a mismatched pair throws
 * ClassCastException when run rather than when constructed.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeferredCall implements Runnable 
{
	public final int kind;
	public final Object target;
	public final Object argument;

	public DeferredCall(int kind, Object target, Object argument) 
	{
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() 
	{
		// Kinds not listed do nothing.
		switch (kind) 
		{
			case 0:
				((MapResultRow) target).accept((HashMap) argument);
				break;
			case 1:
				((ResultCallback) target).accept((Map) argument);
				break;
			case 2:
				((MapResultRow) target).accept((List) argument);
				break;
			case 3:
				((DeviceManager) target).onPollResult((NoveltyResult) argument);
				break;
			case 4:
				DeviceManager dm = (DeviceManager) target;
				dm.onSituationReply(((DemoResult) argument).result, new Navigation());
				break;
			// library-internal branch removed: see README
			case 7:
				MediaSection row = (MediaSection) argument;
				HomeView screen = (HomeView) target;

				// Clears the backdrop only if that row still has focus when this runs and row mode
				// is not locked (adult), so a late callback for an old row does nothing.
				if (screen.isRowFocused(row) && !screen.isLocked()) 
				{
					screen.clearPoster();
				}
				break;
			case 8:
				BadgedPosterView poster = (BadgedPosterView) target;
				String current = poster.currentUrl;
				// Acts only if the poster still shows the URL this task was created for and is not
				// already focused; focused is set before the call, so the channel is selected
				// once.
				if (((String) argument).equals(current) && !poster.focused) 
				{
					FilterState ch = poster.item;
					if (ch != null) 
					{
						poster.focused = true;
						poster.host.model.fetchCover(ch, new ResultHandler(7, poster, ch));
					}
				}
				break;
			// library-internal branch removed: see README
		}
	}
}
