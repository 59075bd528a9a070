/*
 * Runs one of several deferred jobs on a MatchesView, picked by the action code given at
 * construction. Action 0 ends a scroll animation and refreshes the visible rows, 1 records in
 * shared preferences that the welcome tip was dismissed, 2 opens that welcome banner and gives it
 * an action-1 task as its dismiss callback, and 3 redraws the header for the current day. Any
 * other code starts team crest loading for built cards and prefetches crests for cells near the
 * viewport, rescheduling itself while the list moves. All state lives in the view; the task holds
 * only the code and the view.
 */
package unnamed;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class GamesViewTask implements Runnable {
    /**
     * 0 to 3 select the named jobs; every other value runs the image pass in the default branch.
     */
    public final int action;
    public final MatchesView gamesView;

    public GamesViewTask(MatchesView gamesView, int action) {
        this.action = action;
        this.gamesView = gamesView;
    }

    @Override
    public final void run() {
        MatchesView view = gamesView;
        switch (this.action) {
            case 0:
                // The animation flag is cleared first, then rows are refreshed for the settled
                // range: scrollOffset 1200 with a viewport of 800 covers 1200 to 2000. A follow-up
                // is scheduled 60 ms out and pending work is flushed last.
                view.scrollAnimating = false;
                int target = view.scrollOffset;
                view.updateVisibleRows(target, target + view.viewportHeight());
                view.scheduleScroll(60L);
                view.flushPending();
                return;
            case 1:
                // Mode 0 is Context.MODE_PRIVATE, and apply commits to memory at once but writes
                // to disk in the background.
                view.getContext().getSharedPreferences("jogos_dicas", 0)
                        .edit().putBoolean("boas_vindas_dispensada", true).apply();
                return;
            case 2:
                // Nothing is shown when the view is detached, when a banner is still live (set,
                // not dismissed and still attached), or when an overlay or team sheet is open.
                if (view.isAttachedToWindow()) {
                    MessageBanner host = view.overlayHost;
                    if ((host == null
                            || host.dismissed
                            || host.getParent() == null)
                            && view.overlay == null
                            && view.teamSheet == null) {
                        // Closing the banner runs this action-1 task, which stores the dismissal
                        // flag.
                        GamesViewTask dismiss = new GamesViewTask(view, 1);

                        // Leftover banners are dismissed first, walking from the last child so the
                        // remaining indices stay valid if a dismissal removes the child.
                        for (int i = view.getChildCount() - 1; i >= 0; i--) {
                            if (view.getChildAt(i) instanceof MessageBanner) {
                                ((MessageBanner) view.getChildAt(i)).dismiss();
                            }
                        }

                        MessageBanner card = new MessageBanner(view.getContext(),
                                view.dimens, "Jogos do Dia",
                                "• Os jogos de hoje e de amanhã, por campeonato, com placar ao vivo.\n• Escolha o canal do jogo para assistir.\n• Jogo que ainda vai começar: \"Lembrar na hora do jogo\" e o app avisa na tela.\n• Escolha o nome de um time para ver como ele está.\n• Em Tabelas: a classificação dos campeonatos.",
                                dismiss);
                        view.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        card.startCountdown();
                        // Recorded as overlayHost so a later action-2 run sees a live banner and
                        // does nothing while this one is up.
                        view.overlayHost = card;
                        AppUtil.logInfo("jogos: aviso de boas-vindas aberto");
                    }
                }
                return;
            case 3:
                // With no selected day the header is left as it is.
                ChannelNoticeOption day = view.currentDay;
                if (day != null) {
                    view.updateHeader(day);
                }
                return;
            default:
                // While flinging or dragging an attached view only reschedules itself 120 ms
                // later; a detached view ends the task with no reschedule.
                if (view.isAttachedToWindow() && !view.flinging && !view.dragging) {
                    // The nested loops walk the built cards, skipping those already marked or
                    // without an item; once the iterator is exhausted the prefetch runs and the
                    // method returns.
                    Iterator cards = view.cellViews.values().iterator();

                    while (true) {
                        while (true) {
                            MatchCard card;
                            do {
                                do {
                                    if (!cards.hasNext()) {
                                        // Pré-carrega os escudos das linhas perto da área visível.
                                        if (view.layoutModel != null) {
                                            // The prefetch window runs from one viewport above the
                                            // scroll offset to two viewports below it:
                                            // scrollOffset 1000 with viewport 600 gives 400 to
                                            // 2200.
                                            int viewport = view.viewportHeight();
                                            LayoutResult layout = view.layoutModel;
                                            int minY = view.scrollOffset - viewport;
                                            int maxY = view.scrollOffset + viewport * 2;
                                            int rowHeight = LayoutMetrics.maxLabelLength;
                                            ArrayList<int[]> visible = new ArrayList<>();
                                            if (layout != null) {
                                                for (int row = 0; row < layout.rowTops.length; row++) {
                                                    for (int col = 0; col < layout.positions[row].length; col++) {
                                                        int top = layout.positions[row][col];
                                                        int bottom = top + layout.spans[row][col];
                                                        // A cell is kept if it overlaps the window, edges
                                                        // included, so one spanning 350 to 400 still counts
                                                        // in the example above.
                                                        if (bottom >= minY && top <= maxY) {
                                                            visible.add(new int[]{row, col});
                                                        }
                                                    }
                                                }
                                            }

                                            Iterator iter = visible.iterator();

                                            while (iter.hasNext()) {
                                                int[] cell = (int[]) iter.next();
                                                // Bounds are checked because the layout model and
                                                // cellGrid are separate arrays that may differ in
                                                // size.
                                                if (cell[0] < view.cellGrid.length && cell[1] < view.cellGrid[cell[0]].length) {
                                                    GameRowItem item = view.cellGrid[cell[0]][cell[1]];
                                                    // Cells that already have a card were handled by the
                                                    // card loop, so only cells without one are
                                                    // prefetched.
                                                    if (!view.cellViews.containsKey(item.key)) {
                                                        String[] teams = new String[]{item.homeTeam, item.awayTeam};

                                                        for (int index = 0; index < teams.length; index++) {
                                                            String team = teams[index];
                                                            if (!team.isEmpty()) {
                                                                int side = view.layoutSpec.cardMinHeight;
                                                                // A cache hit at the cardMinHeight size skips the
                                                                // request, so repeated runs do not load crests
                                                                // already held.
                                                                if (view.imageLoader.getCached(side, team) == null) {
                                                                    ErrorCode cb = new ErrorCode(8);
                                                                    view.imageLoader.loadPinned(team, view.layoutSpec.cardMinHeight, view.layoutSpec.cardMinHeight, cb, null);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        return;
                                    }

                                    card = (MatchCard) cards.next();
                                } while (card.imagesLoaded);
                            } while (card.item == null);

                            // Marked before the requests, so later runs of this branch skip the
                            // card.
                            card.imagesLoaded = true;
                            GameRowItem item = card.item;
                            MatchesView host = card.host;
                            // The home crest uses slot 0 and the away crest slot 1 in
                            // ImageLoadCallback; each is requested only when that image is missing
                            // and the team name is non-empty, at a square cardMinHeight size.
                            if (card.primaryImage == null && !item.homeTeam.isEmpty()) {
                                host.imageLoader.loadPinned(item.homeTeam, host.layoutSpec.cardMinHeight, host.layoutSpec.cardMinHeight, new ImageLoadCallback(card, item, 0), null);
                            }

                            if (card.secondaryImage == null && !item.awayTeam.isEmpty()) {
                                host.imageLoader.loadPinned(item.awayTeam, host.layoutSpec.cardMinHeight, host.layoutSpec.cardMinHeight, new ImageLoadCallback(card, item, 1), null);
                            }
                        }
                    }
                } else if (view.isAttachedToWindow()) {
                    view.scheduleScroll(120L);
                }
        }
    }
}
