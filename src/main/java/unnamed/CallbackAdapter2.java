/*
 * One class implementing many small callback interfaces; kind picks the behavior, and owner and
 * argument hold the two captured values, each cast to the types that kind expects. Its groups are
 * bitmap callbacks that apply an image only if the view still wants it, and media3 analytics
 * events delivered with their EventTime and payload to each AnalyticsListener. It also handles
 * live TV removal from recents and entry filtering. Which method runs depends on the interface the
 * instance was passed as, so kind must match the casts used there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CallbackAdapter2 implements BitmapCallback, ListenerSet.Event, Availability, ItemFilter, IndexCallback {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public CallbackAdapter2(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    public boolean isSameKey() {
        // Kind 19 compares argument with the LiveTvView's current channel, and every other kind
        // compares it with ChannelRow.lastId. argument must be a non-null String; a null channel
        // gives false.
        switch (this.kind) {
            case 19: {
                String channel = ((LiveTvView) this.owner).currentChannelId;
                return ((String) this.argument).equals(channel);
            }
            default: {
                String channelId = ((ChannelRow) this.owner).lastId;
                return ((String) this.argument).equals(channelId);
            }
        }
    }

    // library-internal branch removed: see README (Consumer.accept, HLS interstitials / load events)

    @Override
    public final void onIndex(int index) {
        LiveTvView view = (LiveTvView) this.owner;
        CategoryFilter filter = (CategoryFilter) this.argument;
        // Only index 0, removal from the recents, does anything; any other index returns at once.
        if (index != 0) {
            view.getClass();
            return;
        }
        CatalogManager catalog = view.repo;
        String name = filter.name;
        // Holding aoVivoLock keeps the read, filter and rewrite of the stored "aovivo_recentes"
        // list from interleaving with other holders of the lock. The list is stored back as joined
        // lines.
        synchronized (catalog.aoVivoLock) {
            ArrayList list = catalog.loadRecentLists();
            PlaylistUtils2.removeMatching(list, name, catalog.createIndexView());
            catalog.prefs().edit().putString("aovivo_recentes", AppUtil.joinLines(list)).apply();
        }
        // The in-memory recentNames copy is updated separately and may be null.
        ArrayList recent = view.recentNames;
        if (recent != null) {
            recent.remove(filter.name);
        }
        view.reloadGroups("Recentes");
        // After the reload, view mode 1 is set only if a "Recentes" group still exists; the UI is
        // then refreshed and the removed title shown in a toast.
        if (view.groupNames.contains("Recentes")) {
            view.viewMode = 1;
        }
        view.refreshUi();
        view.showToast("Tirado dos recentes: " + filter.title);
    }

    @Override
    public final boolean accept2(Object value) {
        ListEntry entry = (ListEntry) value;
        LiveTvView view = (LiveTvView) this.owner;
        view.getClass();
        String key = entry.key;
        // Keeps an entry only when its key is in the argument set and is not among the view's
        // failed source ids.
        return ((Set) this.argument).contains(key) && !view.failedSourceIds.contains(entry.key);
    }

    // library-internal branch removed: see README (ExtractorsFactory for DefaultMediaSourceFactory)

    public void showLoading(String text, String key, boolean append) {
        InicioActionHandler handler = (InicioActionHandler) this.owner;
        // Nothing happens once the activity is destroyed; with append, a loading suffix is added
        // before the message reaches the LoginResultHandler.
        if (handler.activity.isDestroyed()) {
            return;
        }
        String message = append ? Strings.concatStrings(text, " Carregando os filmes e s\u00e9ries\u2026") : text;
        ((LoginResultHandler) this.argument).onResult(message, key, append);
    }

    @Override
    public boolean isAvailable() {
        InicioActionHandler handler = (InicioActionHandler) this.owner;
        DetailPageView detailPageView = handler.activity.activeRequest;
        // True only while the activity's active DetailPageView holds this very FilterState
        // instance; the check is by reference, not by equals.
        return detailPageView != null && detailPageView.item == ((FilterState) this.argument);
    }


    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Every case checks that its target still wants the image (same URL, id or picker) before
        // setting the bitmap, so a load that arrives after the view was rebound is dropped.
        switch (this.kind) {
            case 1: {
                MediaCardView card = (MediaCardView) this.owner;
                String pending = card.pendingImageUrl;
                String path = (String) this.argument;
                // The pending URL is cleared whenever this load was the pending one, even if the
                // card has since switched URL. The bitmap is applied only on a match with
                // currentImageUrl, and the title is then hidden with GONE (8).
                if (path.equals(pending)) {
                    card.pendingImageUrl = "";
                }
                if (path.equals(card.currentImageUrl)) {
                    card.posterView.setImageBitmap(bitmap);
                    card.titleView.setVisibility(8);
                }
                return;
            }
            case 14: {
                PosterCardView posterCard = (PosterCardView) this.owner;
                if (((String) this.argument).equals(posterCard.imageUrl)) {
                    posterCard.poster.setImageBitmap(bitmap);
                    posterCard.overlayText.setVisibility(8);
                    // The overlay text is hidden (8, GONE) and the title shown (0, VISIBLE)
                    // together with the poster.
                    posterCard.titleView.setVisibility(0);
                }
                return;
            }
            case 20: {
                // owner is another CallbackAdapter2, used only for its isSameKey check against the
                // channel captured when the load started.
                CallbackAdapter2 keyCheck = (CallbackAdapter2) this.owner;
                if (keyCheck.isSameKey()) {
                    ((ImageView) this.argument).setImageBitmap(bitmap);
                }
                return;
            }
            case 24: {
                SeasonsView seasonsView = (SeasonsView) this.owner;
                // A null bitmap, a destroyed view, or a picker that is no longer the current
                // seasonList leaves the backdrop unchanged.
                if (!seasonsView.pending && bitmap != null) {
                    SeasonPickerView current = seasonsView.seasonList;
                    SeasonPickerView picker = (SeasonPickerView) this.argument;
                    if (picker == current) {
                        picker.setBackdrop(bitmap);
                    }
                }
                return;
            }
            case 25: {
                MovieDetailView detailView = (MovieDetailView) this.owner;
                if (!detailView.pending && ((String) this.argument).equals(detailView.lastImageUrl)) {
                    detailView.showBackdrop(bitmap, true);
                }
                return;
            }
            case 26: {
                TeamDetailView teamView = (TeamDetailView) this.owner;
                // A null bitmap does nothing; otherwise the image is set only while the view is
                // not destroyed.
                if (bitmap != null) {
                    if (!teamView.released) {
                        ((ImageView) this.argument).setImageBitmap(bitmap);
                    }
                    return;
                }
                teamView.getClass();
                return;
            }
            case 27: {
                PosterItemView itemView = (PosterItemView) this.owner;
                if (((String) this.argument).equals(itemView.imageUrl)) {
                    itemView.poster.setImageBitmap(bitmap);
                    // The title is hidden only when the info view is already GONE.
                    if (itemView.infoView.getVisibility() == 8) {
                        itemView.titleView.setVisibility(8);
                    }
                }
                return;
            }
            case 28: {
                MediaItemView mediaItem = (MediaItemView) this.owner;
                String path = (String) this.argument;
                if (path.equals(mediaItem.boundId)) {
                    mediaItem.poster.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            default: {
                // The default kind sets a MediaRowItem's logo when its current id still matches.
                MediaRowItem rowItem = (MediaRowItem) this.owner;
                if (((String) this.argument).equals(rowItem.currentId)) {
                    rowItem.logoView.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void invoke(Object listener) {
        // owner is always an AnalyticsListener.EventTime, and argument is the payload the kind
        // names. Kinds not listed, such as 5 or 12, fall to the default case, which casts argument
        // to CueGroup.
        int kind = this.kind;
        AnalyticsListener analyticsListener = (AnalyticsListener) listener;
        switch (kind) {
            case 2: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                PlaybackParameters playbackParameters = (PlaybackParameters) this.argument;
                analyticsListener.onPlaybackParametersChanged(eventTime, playbackParameters);
                return;
            }
            case 3: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                TrackSelectionParameters trackSelectionParameters = (TrackSelectionParameters) this.argument;
                analyticsListener.onTrackSelectionParametersChanged(eventTime, trackSelectionParameters);
                return;
            }
            case 4: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                Player.Commands commands = (Player.Commands) this.argument;
                analyticsListener.onAvailableCommandsChanged(eventTime, commands);
                return;
            }
            case 6: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                AudioAttributes audioAttributes = (AudioAttributes) this.argument;
                analyticsListener.onAudioAttributesChanged(eventTime, audioAttributes);
                return;
            }
            case 7: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                Metadata metadata = (Metadata) this.argument;
                analyticsListener.onMetadata(eventTime, metadata);
                return;
            }
            case 8: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                Tracks tracks = (Tracks) this.argument;
                analyticsListener.onTracksChanged(eventTime, tracks);
                return;
            }
            case 9: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                List list = (List) this.argument;
                analyticsListener.onCues(eventTime, list);
                return;
            }
            case 10: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                DeviceInfo deviceInfo = (DeviceInfo) this.argument;
                analyticsListener.onDeviceInfoChanged(eventTime, deviceInfo);
                return;
            }
            // library-internal branch removed: see README
            default: {
                AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.owner;
                CueGroup cueGroup = (CueGroup) this.argument;
                analyticsListener.onCues(eventTime, cueGroup);
                return;
            }
        }
    }

    // library-internal branch removed: see README (IterationFinishedEvent of DefaultAnalyticsCollector.setPlayer)
}
