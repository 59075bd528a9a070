/*
 * Receives the result of an asynchronous load and applies it to the view or callback it was built
 * for, with the branch chosen by action. target is the receiver. extra carries whatever the action
 * needs to check or forward: the bound item for staleness checks, a listener, a cache key or a
 * fallback summary. Most branches first drop the result when the receiver is finished or
 * destroyed, or now shows a different item, so a late result never overwrites newer content.
 * Action 6 only forwards, choosing between the fetched summary and a fallback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class ResultHandler implements ResultCallback {
    /**
     * Selects the branch in accept. Values 0 to 6 each have their own case, and any other value
     * takes the BadgedPosterView poster branch.
     */
    public final int action;
    public final Object target;
    public final Object extra;

    public ResultHandler(int action, Object target, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object value) {
        // Counts the prefetch requests issued by action 1; no other branch uses it.
        int requested = 0;
        switch (this.action) {
            case 0: {
                String path = (String) value;
                PosterCardView card = (PosterCardView) this.target;
                // Compares by identity with the item the card held when the request began, so a
                // card rebound to another item ignores this path. An empty path is also ignored.
                if (card.channel == (FilterState) this.extra && !path.isEmpty()) {
                    String url = PlaylistUtils2.posterUrl(path, "w342");
                    // Skipping an unchanged URL avoids binding the same image twice when the same
                    // poster arrives again.
                    if (!url.isEmpty() && !url.equals(card.imageUrl)) {
                        card.imageUrl = url;
                        card.bindImage(url);
                    }
                }
                return;
            }
            case 1: {
                PairHolder info = (PairHolder) value;
                DiscoverView view = (DiscoverView) this.target;
                if (!view.destroyed) {
                    ResultItem item = (ResultItem) this.extra;
                    // Binds only while the view still shows the item the request was for and a
                    // result exists.
                    if (view.pendingCard == item && info != null) {
                        view.updateHero(item, info);
                        // Prefetching neighbours needs list layout with motion enabled, no open
                        // detail view or overlay, and a selected row index within range.
                        if (!view.useGridLayout && !view.reduceMotion) {
                            ArrayList rows = view.rows;
                            if (!rows.isEmpty() && view.selectedIndex < rows.size() && view.detailView == null && view.overlays.isEmpty()) {
                                GroupHolder group = (GroupHolder) rows.get(view.selectedIndex);
                                if (!group.hasSubset() && group.size() != 0) {
                                    // neighbourIndices derives positions around the saved position
                                    // from the row size and direction; each one indexes
                                    // group.entries.
                                    ArrayList neighbours = MovieFormatter.neighbourIndices(view.savedPosition(group), group.size(), view.direction);
                                    int size = neighbours.size();
                                    int n = 0;
                                    while (n < size) {
                                        Object entry = neighbours.get(n);
                                        n++;
                                        int index = (Integer) entry;
                                        ChannelSource source = ((ResultItem) ((ArrayList) group.tracks).get(index)).source;
                                        // Skips sources equal to the current item's, sources
                                        // without a details URL and URLs already cached, so only
                                        // missing details are fetched and counted.
                                        if (source != null && source != item.source) {
                                            String url = MediaParser2.buildDetailsUrl(source.id, source.series);
                                            if (url != null) {
                                                CatalogManager repository = view.repository;
                                                if (repository.peekCached(url) != null) {
                                                    continue;
                                                }
                                                ThemeApplier applier = new ThemeApplier();
                                                repository.fetchCached(MediaParser2.buildDetailsUrl(source.id, source.series), new ErrorCode(23), applier);
                                                requested++;
                                            }
                                        }
                                    }
                                    if (requested > 0) {
                                        // Logged once per result, and only when at least one
                                        // request was made.
                                        AppUtil.logInfo("descobrir: detalhes de " + requested
                                                + " t\u00edtulo(s) seguinte(s) pedidos antes");
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                PairHolder detail = (PairHolder) value;
                MovieDetailView detailView = (MovieDetailView) this.target;
                if (!detailView.pending) {
                    // A null detail marks the load as failed, and the rebuild lets the view show
                    // that state.
                    if (detail == null) {
                        detailView.loadFailed = true;
                        detailView.rebuildContent();
                    } else {
                        detailView.detail = detail;
                        // An unavailable title is not rendered. The listener from extra shows a
                        // message and then receives the view through onEvent.
                        if (detail.second.unavailable) {
                            PlayerUiListener listener = (PlayerUiListener) this.extra;
                            listener.onMessage("Este t\u00edtulo n\u00e3o est\u00e1 dispon\u00edvel.");
                            listener.onEvent(detailView);
                        } else {
                            detailView.rebuildContent();
                            detailView.loadBackdrop();
                        }
                    }
                }
                return;
            }
            case 3: {
                PersonDetails person = (PersonDetails) value;
                MessageCard card = (MessageCard) this.target;
                if (!card.pending) {
                    if (person == null) {
                        card.loadFailed = true;
                        card.render();
                    } else if (person.id <= 0) {
                        PlayerUiListener listener = (PlayerUiListener) this.extra;
                        listener.onMessage("N\u00e3o foi poss\u00edvel abrir esta pessoa.");
                        listener.onEvent(card);
                    } else {
                        card.person = person;
                        card.render();
                    }
                }
                return;
            }
            case 4: {
                ProfileData profile = (ProfileData) value;
                DetailPageView page = (DetailPageView) this.target;
                // Profiles without a positive count are ignored, so they never enter castCache and
                // never overwrite members.
                if (!page.destroyed && profile != null && profile.count > 0) {
                    HashMap castCache = page.castCache;
                    String key = (String) this.extra;
                    castCache.put(key, profile);
                    ArrayList castList = page.castList;
                    int size = castList.size();
                    int i = 0;
                    while (i < size) {
                        Object entry = castList.get(i);
                        i++;
                        ProfileData member = (ProfileData) entry;
                        // Fills only members still lacking data (non-positive count, empty
                        // subtitle) whose normalized title equals the key; members already loaded
                        // keep their values.
                        if (member.count <= 0 && member.subtitle.isEmpty() && TitleParser.normalizeTitle(member.title).equals(key)) {
                            member.imageUrl = profile.imageUrl;
                            member.count = profile.count;
                        }
                    }
                    // Removing the pending runnable before posting restarts the 150 ms delay.
                    // Several profiles that arrive close together therefore cause a single run of
                    // hideRunnable, 150 ms after the last one.
                    page.removeCallbacks(page.hideRunnable);
                    page.postDelayed(page.hideRunnable, 150L);
                }
                return;
            }
            case 5: {
                String path = (String) value;
                PosterItemView itemView = (PosterItemView) this.target;
                if (itemView.item == (FilterState) this.extra && !path.isEmpty()) {
                    String url = PlaylistUtils2.posterUrl(path, "w342");
                    if (!url.isEmpty() && !url.equals(itemView.imageUrl)) {
                        DetailPageView sizer = itemView.sizer;
                        // Loads the image at a target size of 96 by 144 dp, converted through
                        // sizer.dp.
                        itemView.loadImage(sizer.dp(96), sizer.dp(144), url);
                    }
                }
                return;
            }
            case 6: {
                ContentSummary summary = (ContentSummary) value;
                ContentSummary fallback = (ContentSummary) this.extra;
                // Falls back only when a fallback exists and the fetched summary has both an empty
                // title and an empty genre. A summary with title "" and genre "Drama" is still
                // forwarded.
                ContentSummary result = fallback != null && summary.title.isEmpty() && summary.genre.isEmpty() ? fallback : summary;
                ((ResultCallback) this.target).accept(result);
                return;
            }
            default: {
                String path = (String) value;
                BadgedPosterView posterView = (BadgedPosterView) this.target;
                if (posterView.item == (FilterState) this.extra && !path.isEmpty()) {
                    String url = PlaylistUtils2.posterUrl(path, "w342");
                    if (!url.isEmpty() && !url.equals(posterView.currentUrl)) {
                        posterView.currentUrl = url;
                        // Both fields are set to the URL, so a later result with the same URL is
                        // skipped by the check above.
                        posterView.currentTitle = url;
                        posterView.loadPoster(url);
                    }
                }
                return;
            }
        }
    }
}
