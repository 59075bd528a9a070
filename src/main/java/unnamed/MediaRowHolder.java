/*
 * Holds the views for one row of SeasonPickerView. On one side is a rounded poster frame with a
 * thumbnail, a small title label and a bottom strip; beside it is a column with name, subtitle and
 * meta text. The constructor builds this tree once, using the parent's sizes and text factory.
 * bind then copies a MediaSettings into it, sets text only when it changed, and resets the
 * thumbnail only when the chosen image URL differs from currentUrl, which carries over from one
 * bind call to the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MediaRowHolder
{
    public final View overlay;
    public final TextView titleView;
    public final LinearLayout root;
    public final FrameLayout imageContainer;
    public final ImageView thumbnail;
    public final TextView nameView;
    public final TextView subtitleView;
    public final TextView metaView;
    public final SeasonPickerView parent;
    public final ColorDrawable placeholderDrawable;
    public EpisodeItem listener;
    public String pendingUrl;
    /**
     * currentUrl is the image chosen by the last bind that changed it. pendingThumbUrl keeps that
     * bind's secondary URL, or is emptied when the secondary has already become the main image.
     */
    public String currentUrl;
    public String pendingThumbUrl;
    public boolean selected;
    public boolean imageLoaded;
    public int loadedState;
    
    public MediaRowHolder(final SeasonPickerView parent, final Context context) {
        this.parent = parent;
        this.placeholderDrawable = new ColorDrawable(0);
        this.currentUrl = "";
        this.pendingUrl = "";
        this.pendingThumbUrl = "";
        this.loadedState = -1;
        (this.root = new LinearLayout(context)).setGravity(16);
        this.root.setPadding(parent.dp(14), parent.dp(10), parent.dp(18), parent.dp(10));
        this.root.setBackground(this.placeholderDrawable);
        (this.imageContainer = new FrameLayout(context)).setBackground(Strings.createColorDrawable(-15000287));
        ((GradientDrawable)this.imageContainer.getBackground()).setCornerRadius(parent.dp(8));
        this.thumbnail = new ImageView(context);
        this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.imageContainer.addView(this.thumbnail, new FrameLayout.LayoutParams(-1, -1));
        (this.titleView = parent.createTextView(14, -1117450, true)).setShadowLayer(parent.dp(3), 0.0f, 0.0f, -872415232);
        this.titleView.setPadding(parent.dp(6), parent.dp(1), parent.dp(6), parent.dp(2));
        this.titleView.setBackground(parent.backgroundDrawable);
        // The title label sits inside the poster, placed by buildButtonParams in its unselected
        // form; bind swaps the params when the selected state changes.
        this.imageContainer.addView(this.titleView, SeasonPickerView.buildButtonParams(parent, false));
        (this.overlay = new View(context)).setBackgroundColor(-1529542);
        this.overlay.setVisibility(8);
        // The bottom strip starts hidden with zero width, 4 dp tall and pinned to the bottom-start
        // corner.
        this.imageContainer.addView(this.overlay, new FrameLayout.LayoutParams(0, parent.dp(4), 8388691));
        // Poster width and height come from the parent, so every row uses the same poster size.
        this.root.addView(this.imageContainer, new LinearLayout.LayoutParams(parent.posterWidth, parent.posterHeight));
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(parent.dp(18), 0, 0, 0);
        (this.nameView = parent.createTextView(18, -1117450, true)).setSingleLine(true);
        this.nameView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(this.nameView);
        this.subtitleView = parent.createTextView(14, -2762273, false);
        TvDisplayUtils.limitLines(this.subtitleView, 3);
        this.subtitleView.setPadding(0, parent.dp(4), 0, 0);
        this.subtitleView.setVisibility(8);
        linearLayout.addView(this.subtitleView);
        (this.metaView = parent.createTextView(13, -4933440, false)).setPadding(0, parent.dp(4), 0, 0);
        this.metaView.setVisibility(8);
        linearLayout.addView(this.metaView);
        this.root.addView(linearLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The row handles clicks but is not made focusable.
        this.root.setOnClickListener(new ClickHandler3(this, 7));
        this.root.setFocusable(false);
    }
    
    public final void bind(final MediaSettings mediaSettings) {
        // Can be called again for the same or a different item; each view is touched only where
        // its value differs.
        final TextView nameView = this.nameView;
        final String title = mediaSettings.title;
        final SeasonPickerView parent = this.parent;
        SeasonPickerView.setTextIfChanged(nameView, title);
        // An empty subtitle hides the view but leaves its old text in place until a non-empty
        // subtitle replaces it.
        if (mediaSettings.subtitle.isEmpty()) {
            this.subtitleView.setVisibility(8);
        }
        else {
            SeasonPickerView.setTextIfChanged(this.subtitleView, mediaSettings.subtitle);
            this.subtitleView.setVisibility(0);
        }
        String meta;
        // The meta line joins the formatted count (with a " min" suffix) and the description,
        // separated by a spaced middle dot. A count of 0 shows only the description, an empty
        // description shows only the count, and when both are absent the meta view is hidden.
        if (mediaSettings.count > 0) {
            meta = Strings.appendIntAndString(mediaSettings.count, " min", new StringBuilder());
        }
        else {
            meta = "";
        }
        if (!mediaSettings.description.isEmpty()) {
            if (meta.isEmpty()) {
                meta = mediaSettings.description;
            }
            else {
                meta = Strings.newBuilder(meta, "  \u00b7  ").append(mediaSettings.description).toString();
            }
        }
        if (!meta.isEmpty()) {
            SeasonPickerView.setTextIfChanged(this.metaView, meta);
            this.metaView.setVisibility(0);
        }
        else {
            this.metaView.setVisibility(8);
        }
        // Meta colour depends only on whether there is a description, not on the count.
        this.metaView.setTextColor(mediaSettings.description.isEmpty() ? -4933440 : -670614);
        // Active items dim the poster, name and subtitle to 45% opacity while the meta view stays
        // fully opaque; the comparison skips repeated setAlpha calls.
        final float alpha = mediaSettings.active ? 0.45f : 1.0f;
        if (this.imageContainer.getAlpha() != alpha) {
            this.imageContainer.setAlpha(alpha);
            this.nameView.setAlpha(alpha);
            this.subtitleView.setAlpha(alpha);
        }
        // Only a change in enabled reaches the title label. Enabled enlarges it from 14 to 24,
        // removes its background, and gives buildButtonParams the new state for placement.
        if (mediaSettings.enabled != this.selected) {
            if (this.selected = mediaSettings.enabled) {
                this.titleView.setTextSize(24.0f);
            }
            else {
                this.titleView.setTextSize(14.0f);
            }
            this.titleView.setLayoutParams(SeasonPickerView.buildButtonParams(parent, this.selected));
            TextView titleView;
            Drawable background;
            if (this.selected) {
                titleView = this.titleView;
                background = null;
            }
            else {
                titleView = this.titleView;
                background = parent.backgroundDrawable;
            }
            titleView.setBackground(background);
        }
        // fall back to the secondary image when the primary one is listed in pendingIds
        String imageUrl;
        String fallbackUrl;
        // E.g. with url U listed in pendingIds and language L, the image becomes L and no
        // secondary is kept. If L is empty, U is used anyway and L stays as the secondary.
        if (parent.pendingIds.contains(imageUrl = mediaSettings.url) && !(fallbackUrl = mediaSettings.language).isEmpty()) {
            imageUrl = fallbackUrl;
            fallbackUrl = "";
        }
        else {
            fallbackUrl = mediaSettings.language;
        }
        this.pendingThumbUrl = fallbackUrl;
        // If the image is the same as last time, whatever is already shown stays. Otherwise the
        // new URL is stored, pendingUrl and imageLoaded are cleared, and the thumbnail is blanked.
        if (imageUrl.equals(this.currentUrl)) {
            return;
        }
        this.currentUrl = imageUrl;
        this.pendingUrl = "";
        this.imageLoaded = false;
        this.thumbnail.setImageDrawable(null);
    }
}
