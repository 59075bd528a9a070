/*
 * Poster card for the search panel: a clipped image frame holding the poster and a text overlay,
 * with a one-line title underneath, all sized from the panel's poster dimensions. bindImage shows
 * a cached bitmap when one exists. Otherwise it shows the overlay and starts an image load for the
 * URL, or, when there is no URL, asks CatalogManager once for the channel's cover. Results come
 * back through CallbackAdapter2, CallbackRunnable3 and ResultHandler, each bound to this card.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosterCardView extends LinearLayout {
    public final SearchPanelView panel;
    public final ImageView poster;
    public final TextView titleView, overlayText;
    public final FrameLayout imageFrame;
    public final LayerDrawable border;
    /**
     * Set by the owner and used only when bindImage has no URL, as the item whose cover is
     * fetched.
     */
    public FilterState channel;
    public String imageUrl = "", titleText = "";
    /**
     * Once true, bindImage starts no further cover fetch for this card; nothing here resets it.
     */
    public boolean loadRequested;

    public PosterCardView(SearchPanelView panel, Context context) {
        super(context);
        this.panel = panel;
        border = MediaUtils2.makeBorderDrawable(panel.dp(6), panel.dp(2) + 1);
        setOrientation(VERTICAL);
        setClipChildren(false);
        imageFrame = new FrameLayout(context);
        imageFrame.setBackground(LogoHelper.createGradientBackground(panel.dp(6)));
        // Clips the poster and overlay to the outline of the frame's background.
        imageFrame.setClipToOutline(true);
        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT; the overlay stacked on top uses the same size.
        imageFrame.addView(poster, new FrameLayout.LayoutParams(-1, -1));
        overlayText = panel.createTextView(13, 0xffeef2f6, true);
        overlayText.setShadowLayer(6, 0, 1, 0xcc000000);
        overlayText.setGravity(Gravity.BOTTOM);
        overlayText.setPadding(panel.dp(8), panel.dp(8), panel.dp(8), panel.dp(8));
        imageFrame.addView(overlayText, new FrameLayout.LayoutParams(-1, -1));
        addView(imageFrame, new LayoutParams(panel.posterWidth, panel.posterHeight));
        titleView = panel.createTextView(12, 0xffb4b8c0, false);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(panel.dp(2), panel.dp(5), 0, 0);
        // -2 is WRAP_CONTENT, so the title is only as tall as its text plus padding.
        addView(titleView, new LayoutParams(panel.posterWidth, -2));
        // The pivot is the centre of the image frame, not of the whole card, so scaling grows from
        // the poster centre while the title moves with it.
        setPivotX(panel.posterWidth / 2f);
        setPivotY(panel.posterHeight / 2f);
    }

    public void bindImage(String url) {
        // url must not be null; an empty URL skips the cache lookup.
        Bitmap b = url.isEmpty() ? null : panel.imageLoader.getCached(panel.posterWidth, url);
        poster.setImageBitmap(b);
        overlayText.setVisibility(b == null ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the title's space, so the card height does not change
        // when the image arrives.
        titleView.setVisibility(b == null ? View.INVISIBLE : View.VISIBLE);
        if (b == null) {
            if (!url.isEmpty()) panel.imageLoader.load(url, panel.posterWidth, panel.posterHeight,
                    new CallbackAdapter2(14, this, url),
                    new CallbackRunnable3(11, this, url));
            else if (!loadRequested && channel != null) {
                loadRequested = true;
                CatalogManager.getInstance(getContext()).fetchCover(channel, new ResultHandler(0, this, channel));
            }
        }
    }

}
