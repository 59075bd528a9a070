/*
 * Packages one deferred action as a Runnable. The constructor stores an opcode and two untyped
 * references, and run picks the action by opcode, casting receiver and argument to the types that
 * action needs. The opcodes act on app views: they scroll them, clear pending state, or refresh
 * only while the argument still matches the receiver's current state. Nothing is kept between
 * runs, so one instance can be posted and run more than once.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nortavo.filmes.InicioActivity;

public final class CallbackRunnable3
        implements Runnable
{
    /**
     * Selects the branch in run. Values 3, 6, 10 to 13 and 22 to 28 have their own cases, and every
     * other value takes the final menu scroll branch.
     */
    public final int opcode;

    /**
     * Target of the action, whose required type depends on opcode; a wrong type fails with
     * ClassCastException only when run executes, not when the task is built.
     */
    public final Object receiver;

    /**
     * Second value for the action, cast per opcode like receiver; several opcodes compare it by
     * identity or equality with the receiver's current state.
     */
    public final Object argument;

    /**
     * Arguments are opcode, receiver and argument, in that order, and none of them is checked
     * here.
     */
    public CallbackRunnable3(int i, Object object, Object object1)
    {
        opcode = i;
        receiver = object;
        argument = object1;

    }

    public final void run()
    {
        switch (opcode)
        {
            // library-internal branch removed: see README

            // Clears the view's pendingHide reference before running the stored action, so the
            // field no longer points at an action that is already running.
            case 3: // '\003'
                ((OptionsDialogView) receiver).pendingHide = null;
                ((Runnable)argument).run();
                return;

            // library-internal branch removed: see README

            case 6: // '\006'
                MediaCardView mediacardview = (MediaCardView) receiver;
                String s = mediacardview.pendingImageUrl;
                // Clears the pending URL only when it still equals the argument; if a different
                // URL was stored in the meantime, it stays pending.
                if (((String) argument).equals(s))
                {
                    mediacardview.pendingImageUrl = "";
                }
                return;

            // library-internal branch removed: see README

            case 10: // '\n'
                SearchPanelView searchpanelview = (SearchPanelView) receiver;
                searchpanelview.getClass();
                TextView textview = (TextView) argument;
                int i1 = textview.getLeft();
                int i = searchpanelview.sectionScroll.getWidth();
                // Scrolls only when the tab sticks out past either edge of the visible window.
                // Example: left 500, right 600, width 300, scrollX 0; right 600 exceeds 300, so
                // the scroll goes to 500 - 300/3 = 400, leaving the tab a third of the way in.
                // Math.max stops negative offsets near the start.
                if (i1 < searchpanelview.sectionScroll.getScrollX() || textview.getRight() > searchpanelview.sectionScroll.getScrollX() + i)
                {
                    searchpanelview.sectionScroll.scrollTo(Math.max(0, i1 - i / 3), 0);
                }
                return;

            case 11: // '\013'
                PosterCardView postercardview = (PosterCardView) receiver;
                // Starts a cover fetch only when the card still shows this URL, no fetch has
                // started and a pending image exists; loadRequested is set first so a repeated run
                // does not fetch twice.
                if (((String) argument).equals(postercardview.imageUrl) && !postercardview.loadRequested && postercardview.channel != null)
                {
                    postercardview.loadRequested = true;
                    CatalogManager.getInstance(postercardview.getContext()).fetchCover(postercardview.channel, new ResultHandler(
                        0, postercardview, postercardview.channel));
                    return;
                }
                return;

            case 12: // '\f'
                InicioActivity inicioactivity = (InicioActivity)receiver;
                // The storage figures are stored even while the header is hidden, but the lists
                // are rebuilt from it right away only while the header is visible (0 is
                // View.VISIBLE).
                inicioactivity.storageStats = (long[])argument;
                if (inicioactivity.header.getVisibility() == 0)
                {
                    inicioactivity.buildListsScreen();
                }
                return;

            case 13: // '\r'
                InicioActivity inicioactivity1 = (InicioActivity)receiver;
                // Identity check: refreshes only if this panel is still the activity's
                // dialogHelper, so callbacks from a replaced panel are ignored.
                if (inicioactivity1.dialogHelper == (SearchPanelView)argument)
                {
                    inicioactivity1.refreshViewState();
                    return;
                }
                return;

            // library-internal branch removed: see README

            case 22: // '\026'
                LiveTvView livetvview = (LiveTvView)receiver;
                FrameLayout framelayout = livetvview.groupScroll;
                boolean flag;
                // The group container can be vertical or horizontal. A ScrollView scrolls smoothly
                // to the item's top less settings.dp(80); otherwise the item's left edge less
                // settings.dp(40) is used. Both offsets are clamped at 0.
                if (framelayout instanceof ScrollView)
                {
                    flag = true;
                } else
                    flag = false;
                int k1 = ((View)argument).getTop();
                ScreenLayout screenlayout = livetvview.settings;
                if (flag)
                {
                    ((ScrollView)framelayout).smoothScrollTo(0, Math.max(0, k1 - screenlayout.dp(80)));
                    return;
                } else
                {
                    PlaylistUtils2.scrollHorizontalTo((HorizontalScrollView)livetvview.groupScroll, Math.max(0, ((View)argument).getLeft() - livetvview.settings.dp(40)), false);
                    return;
                }

            case 23: // '\027'
                PlayerEventForwarder playereventforwarder = (PlayerEventForwarder) receiver;
                LiveTvView livetvview1 = playereventforwarder.owner;
                // Reports a failure only while the entry is still the current source and
                // lastPlayStart is negative; a different current source or a nonnegative
                // lastPlayStart makes this run do nothing.
                if (livetvview1.currentSource() == (ListEntry)argument && livetvview1.lastPlayStart < 0L)
                {
                    livetvview1.onStreamFailed("v\355deo de manuten\347\343o da lista");
                }
                return;

            case 24: // '\030'
                ContinueWatchingRow continuewatchingrow = (ContinueWatchingRow) receiver;
                // Aligns the item's left edge with the row's left padding, clamped at 0, and
                // passes the row's smoothScroll flag as the last argument of scrollHorizontalTo.
                int j1 = ((View)argument).getLeft();
                android.widget.HorizontalScrollView horizontalscrollview = continuewatchingrow.scrollView;
                PlaylistUtils2.scrollHorizontalTo(horizontalscrollview, Math.max(0, j1 - horizontalscrollview.getPaddingLeft()), continuewatchingrow.smoothScroll);
                return;

            case 25: // '\031'
                DiscoverView discoverview = (DiscoverView)receiver;
                CarouselRow[] acarouselrow = discoverview.cells;
                int j = acarouselrow.length;
                // Checks every card in every carousel, and each card whose boundKey is the same
                // instance as the argument gets its genre cover loaded, so several cards may
                // match.
                for (int n = 0; n < j; n++)
                {
                    for (MediaCardView mediacardview1 : acarouselrow[n].cards)
                    {
                        if (mediacardview1.boundKey == (ListEntry2)argument)
                        {
                            discoverview.loadGenreCover(mediacardview1, (ListEntry2)argument);
                        }
                    }

                }

                java.util.ArrayList rows = discoverview.rows;
                // Guards against an empty list and an out-of-range selectedIndex before reading
                // the selected row; a scroll is scheduled only when that row reports hasSubset.
                if (!rows.isEmpty() && discoverview.selectedIndex < rows.size() && ((GroupHolder)rows.get(discoverview.selectedIndex)).hasSubset())
                {
                    discoverview.scheduleScroll();
                    return;
                }
                return;

            case 26: // '\032'
                MovieDetailView moviedetailview = (MovieDetailView) receiver;
                moviedetailview.backListener.onSessionEnded(((ResultItem)argument).source);
                return;

            case 27: // '\033'
                MovieDetailView moviedetailview1 = (MovieDetailView) receiver;
                // Once the view is closed nothing is shown; otherwise the host receives a message
                // string and then the view itself as an event, in that order.
                if (!moviedetailview1.pending)
                {
                    PlaybackCallbacks detailhost = (PlaybackCallbacks) argument;
                    detailhost.onMessage("Este t\355tulo n\343o est\341 dispon\355vel.");
                    detailhost.onEvent(moviedetailview1);
                    return;
                }
                return;

            case 28: // '\034'
                MovieDetailView moviedetailview2 = (MovieDetailView) receiver;
                moviedetailview2.getClass();
                int j2 = ((ProfileData)argument).count;
                String s1 = ((ProfileData)argument).title;
                moviedetailview2.backListener.onErrorCode(j2, s1);
                return;

            default:
                // Any opcode without its own case ends here. It scrolls to focus only after both
                // the argument layout and the scroll view report a nonzero height, since views
                // measure 0 before layout.
                MainMenuView mainmenuview = (MainMenuView) receiver;
                mainmenuview.getClass();
                if (((FrameLayout)argument).getHeight() > 0 && mainmenuview.scrollView.getHeight() > 0)
                {
                    mainmenuview.scrollToFocus();
                    return;
                }
                return;

        }
    }
}
