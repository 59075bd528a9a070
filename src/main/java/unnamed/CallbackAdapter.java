/*
 * One class serves several callback interfaces. Each instance carries a target, an argument and an
 * extra object, and the kind fixed at construction picks which branch of onBitmapLoaded
 * runs. Each branch casts the objects to the types it expects, so an instance must be built with a
 * kind that matches its contents or a ClassCastException follows. The two constructors differ only
 * in parameter order.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** Callback compartilhado: o "kind" escolhe qual ação roda com os objetos guardados. */
public final class CallbackAdapter implements
	    IndexCallback,
	    BitmapCallback,
	    UrlSigner2 {

    /**
     * Selects the branch in onBitmapLoaded (5, 6, 8, 9, anything else); the other callbacks
     * ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public CallbackAdapter(Object target, int kind, Object argument, Object extra) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    // library-internal branches removed: see README (DefaultTrackSelector.TrackInfo.Factory, Consumer)

    //====================| UrlSigner2 |====================//
    @Override
    public String resolve(String changedUrl) {
        // Passes the target channel's name, the candidate's key and the stored string along with
        // the new URL.
        return PlaylistUtils2.updateRecentEntry(changedUrl, ((ChannelEntry2)target).name, ((Candidate)extra).key(), (String)argument);
    }

    //====================| IndexCallback |====================//
    /** Devolve à lista o grupo escolhido, salva o conjunto e avisa na tela. */
    @Override
    public void onIndex(int index) {
        LiveTvView view = (LiveTvView) target;
        // Negative or out-of-range indexes do nothing.
        if (index >= 0) {
            ArrayList groups = (ArrayList) argument;
            if (index < groups.size()) {
                Object group = groups.get(index);
                LinkedHashSet hidden = (LinkedHashSet) extra;
                // The hidden set is changed in place and then saved with the visible group order.
                hidden.remove(group);
                view.repo.saveLiveOrder(MediaUtils2.filterVisibleGroups(view.groupNames), hidden);
                view.restoreGroup((String) groups.get(index));
                view.showMessage("Grupo de volta: " + (String) groups.get(index));
            }
        }
    }

    //====================| BitmapCallback |====================//
    /** Aplica a imagem só se o destino ainda espera por ela. */
    @Override
    public void onBitmapLoaded(Bitmap result) {
        switch (this.kind) {
            case 5: {
                // Skipped once the view is destroyed.
                if (!((DiscoverView)target).destroyed) {
                    ((MediaCardView)this.argument).applyPoster(result, (ListEntry2)extra);
                }
                return;
            }
            case 6: {
                // Applied only while the card still lists this key as pending.
                if (((ShimmerCardView)target).childViews.contains((String) this.argument)) {
                    ((ImageView)extra).setImageBitmap(result);
                }
                return;
            }
            case 8: {
                ScheduleView view = (ScheduleView)target;
                ContentItem current = view.schedule;
                // Only for the item that was current when the load started, and never for a null
                // bitmap; the logo is cached by key and the view is redrawn.
                if ((ContentItem)extra == current && result != null) {
                    view.bitmapCache.put((String) this.argument, result);
                    view.invalidate();
                }
                return;
            }
            case 9: {
                HomeView view = (HomeView)target;
                // Compared by reference, so an image loaded under a filter that has since changed
                // is discarded.
                if (view.focusedMovie == (FilterState)extra) {
                    view.setPoster(result, (String) this.argument);
                }
                return;
            }
            default: {
                HomeView view = (HomeView)target;
                // Applies only while the section is still current.
                if (view.isRowFocused((MediaSection)extra)) {
                    view.setPoster(result, (String) this.argument);
                }
                return;
            }
        }
    }

    /**
     * Fills the same fields as the first constructor; here argument is typed as String.
     */
    public CallbackAdapter(Object target, String argument, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.argument = argument;
    }
}
