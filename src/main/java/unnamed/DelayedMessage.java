/*
 * A small job posted to a handler or executor, chosen by kind: deliver a result to a callback,
 * announce a summary, apply a choice on a screen (team followed, title version), finish an image
 * load, or run a catalogue step (apply a list sync, check the live channels' logos).
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class DelayedMessage implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DelayedMessage(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Follow or unfollow a team under all of its name variants, then redraw the page.
                TeamDetailView view = (TeamDetailView) target;
                CatalogManager.getInstance(view.getContext()).toggleFollowedTeams((ArrayList<String>) argument);
                view.render();
                return;
            }
            case 6: {
                DetailPageView page = (DetailPageView) target;
                page.version = (SubtitleMode) argument;
                page.buildActions();
                return;
            }
            case 7: {
                // The load ended without a bitmap for the current address: show the placeholder.
                PosterItemView item = (PosterItemView) target;
                if (argument.equals(item.imageUrl) && item.poster.getDrawable() == null) {
                    item.poster.setImageDrawable(new PlaceholderDrawable());
                }
                return;
            }
            case 8:
                PlaylistUtils2.announceAccessibility((NoticeView) target, (String) argument);
                return;
            case 15:
                ((Runnable) argument).run();
                return;
            case 16: {
                // The panel's lists changed: rebuild from the new lists.
                CatalogManager manager = (CatalogManager) target;
                manager.listsVersion++;
                manager.startRefresh(false);
                manager.notifyChanged();
                return;
            }
            case 24:
                checkLogos((CatalogManager) target, (List<CategoryFilter>) argument);
                return;
            case 21:
                // A cleared history or favourites file: the callback gets the text it held (left in
                // slot 0 by ApiCallbackAdapter), which the undo writes back.
                ((ResultCallback) target).accept(((String[]) argument)[0]);
                return;
            case 22:
                // An undo's rewrite of history or favourites: the callback gets whether it was written.
                ((ResultCallback) target).accept(((boolean[]) argument)[0]);
                return;
            default:
                // 17, 23, 29: hand the result to the callback.
                ((ResultCallback) target).accept(argument);
        }
    }

    /** Test broadcast "conferirLogos": how many live channel logos actually open. */
    private static void checkLogos(CatalogManager manager, List<CategoryFilter> channels) {
        int tried = 0;
        int failed = 0;
        for (CategoryFilter c : channels) {
            String logo = c.excludedTerm;
            if (!PlaylistUtils2.isLogoUrl(logo)) continue;
            tried++;
            try (InputStreamReader ignored = IptvApi.openReader(8000, logo)) {
                // opened
            } catch (IOException | RuntimeException e) {
                failed++;
            }
        }
        AppUtil.logInfo("logos-conferencia: " + (tried - failed) + " de " + tried + " logos abrem ("
                + channels.size() + " canais)");
    }
}
