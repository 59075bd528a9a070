/*
 * A poster card built on FrameLayout, stacking a center-cropped poster, a bottom title overlay, a
 * round play badge at top start, a date or bell pill at top end, and a rating pill at bottom
 * start. bind fills these from a ResultItem and rebuilds only when the item or a flag changes. The
 * poster comes from CoverCache, either straight from cache or through an async load. applyPoster
 * accepts a result only while its entry is still the bound key, and clear resets the card to
 * placeholderKey. imageWidth and imageHeight start at 0 and feed every poster lookup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public final class MediaCardView extends FrameLayout {
    // Identity marker for a cleared card.
    public static final Object placeholderKey = new Object();
    // Pairs of gradient colors.
    public static final int[][] placeholderColors = {{-8771030, -14021106}, {-8754646, -14015474}, {-14005638, -15853014}, {-12961222, -16119286}, {-13993382, -15848930}, {-8770982, -14021090}, {-13997446, -15850454}, {-10868102, -14807510}, {-10855862, -14803436}};
    /**
     * Identity of the content shown, compared with == in bind, applyPoster and clear.
     */
    public Object boundKey;
    public int boundThreshold;
    public final LayerDrawable background;
    public final TextView counterView;
    public final CoverCache imageLoader;
    /**
     * Poster URL the card should show; empty means no poster.
     */
    public String currentImageUrl;
    public int imageHeight;
    public int imageWidth;
    /**
     * Last bitmap set by applyPoster, so a repeat delivery is ignored. A rebuild in bind clears it
     * so the next delivery applies.
     */
    public Bitmap posterBitmap;
    public String pendingImageUrl;
    public final TextView ratingView;
    public boolean showNotifyIcon;
    public final TextView subtitleBadge;
    public final TextView titleView;
    public final ImageView posterView;
    public boolean watched;

    public MediaCardView(Context context) {
        super(context);
        this.pendingImageUrl = "";
        this.currentImageUrl = "";
        // boundKey starts null, so the first bind always rebuilds whatever the threshold.
        this.boundThreshold = Integer.MIN_VALUE;
        this.imageLoader = CoverCache.getInstance(context);
        setBackground(LogoHelper.createGradientBackground(dpToPx(6)));
        setClipToOutline(true);
        this.background = MediaUtils2.makeBorderDrawable(dpToPx(6), dpToPx(2) + 1);
        this.posterView = new ImageView(context);
        this.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT, so the poster fills the card. The title overlay uses the same size
        // and draws on top because it is added later.
        addView(this.posterView, new FrameLayout.LayoutParams(-1, -1));
        this.titleView = createLabel(13, -1117450);
        this.titleView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(26));
        this.titleView.setShadowLayer(6.0f, 0.0f, 1.0f, -872415232);
        // 80 is Gravity.BOTTOM. The 26dp bottom padding lifts the text above the band where the
        // rating pill sits.
        this.titleView.setGravity(80);
        TvDisplayUtils.limitLines(this.titleView, 4);
        addView(this.titleView, new FrameLayout.LayoutParams(-1, -1));
        this.subtitleBadge = createLabel(11, -1117450);
        this.subtitleBadge.setText("");
        this.subtitleBadge.setContentDescription("Nas suas listas");
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 1 is OVAL, and in a 22dp square it draws a circle.
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(-871493613);
        int dpToPx = dpToPx(22);
        int dpToPx2 = dpToPx(10);
        Drawable loadDrawable = IconText.getDrawable(context, "ic_play");
        if (loadDrawable != null) {
            loadDrawable.setColorFilter(-1117450, PorterDuff.Mode.SRC_IN);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, loadDrawable});
            // Math.max(1, ...) stops a drawable with no intrinsic size from dividing by zero or
            // getting zero width.
            int max2 = Math.max(1, loadDrawable.getIntrinsicWidth());
            int max3 = Math.max(1, loadDrawable.getIntrinsicHeight());
            // Icon height is fixed at 10dp, its width follows the aspect ratio, and round is the
            // leftover width. At density 1 with a 24x24 icon: width 10, round 12, left inset 7,
            // right 5, top and bottom 6 each, so the icon sits 1dp right of center.
            int round = dpToPx - Math.max(1, Math.round((float) dpToPx2 * max2 / max3));
            int dpToPx3 = (round / 2) + dpToPx(1);
            int i = dpToPx - dpToPx2;
            int i2 = i / 2;
            layerDrawable.setLayerInset(1, dpToPx3, i2, round - dpToPx3, i - i2);
            this.subtitleBadge.setBackground(layerDrawable);
        } else {
            this.subtitleBadge.setBackground(gradientDrawable);
        }
        this.subtitleBadge.setPadding(0, 0, 0, 0);
        // 8388659 is Gravity.START|TOP. The counter uses END|TOP (8388661) and the rating
        // START|BOTTOM (8388691).
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx, dpToPx, 8388659);
        layoutParams.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        addView(this.subtitleBadge, layoutParams);
        this.counterView = createLabel(11, -1117450);
        float dpToPx4 = dpToPx(10);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(-1291845632);
        gradientDrawable2.setCornerRadius(dpToPx4);
        this.counterView.setBackground(gradientDrawable2);
        this.counterView.setPadding(dpToPx(6), dpToPx(1), dpToPx(6), dpToPx(1));
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 8388661);
        layoutParams2.setMargins(0, dpToPx(6), dpToPx(6), 0);
        addView(this.counterView, layoutParams2);
        this.ratingView = createLabel(11, -534630);
        float dpToPx5 = dpToPx(10);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(-1291845632);
        gradientDrawable3.setCornerRadius(dpToPx5);
        this.ratingView.setBackground(gradientDrawable3);
        this.ratingView.setPadding(dpToPx(5), dpToPx(1), dpToPx(6), dpToPx(1));
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-2, -2, 8388691);
        layoutParams3.setMargins(dpToPx(6), 0, 0, dpToPx(6));
        addView(this.ratingView, layoutParams3);
    }

    public final int dpToPx(int i) {
        return Math.round(TypedValue.applyDimension(1, i, getResources().getDisplayMetrics()));
    }

    public final void applyPoster(Bitmap bitmap, ListEntry2 listEntry2) {
        // Ignores null, the bitmap already shown, and results for an entry no longer bound because
        // the card was rebound or cleared meanwhile.
        if (bitmap == null || this.boundKey != listEntry2 || bitmap == this.posterBitmap) {
            return;
        }
        this.posterBitmap = bitmap;
        ImageView imageView = this.posterView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setColorFilter(Integer.MIN_VALUE, PorterDuff.Mode.SRC_ATOP);
    }

    public final void bind(ResultItem resultItem, int releasedThresholdDays, boolean showNotify, boolean watched) {
        ImageView imageView = this.posterView;
        imageView.clearColorFilter();
        // Rebuilds only when the item identity, the threshold or a flag differs. Otherwise it just
        // retries the poster when a URL is known but nothing is displayed.
        if (resultItem != this.boundKey || showNotify != this.showNotifyIcon || watched != this.watched || releasedThresholdDays != this.boundThreshold) {
            this.watched = watched;
            this.boundKey = resultItem;
            this.posterBitmap = null;
            this.showNotifyIcon = showNotify;
            this.boundThreshold = releasedThresholdDays;
            ChannelSource channelSource = resultItem.source;
            setBackground(LogoHelper.createGradientBackground(dpToPx(6)));
            TextView textView = this.titleView;
            textView.setTextSize(13.0f);
            textView.setGravity(80);
            textView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(26));
            textView.setText(channelSource.title);
            // 8 is GONE and 0 VISIBLE: the play badge shows only for an item with hasItem() true
            // that is not watched.
            this.subtitleBadge.setVisibility((!resultItem.hasItem() || watched) ? 8 : 0);
            Locale locale = MovieFormatter.LOCALE_PT_BR;
            int daysUntil = MovieFormatter.daysUntil(channelSource.releaseDate);
            // Integer.MIN_VALUE means no day count. A date shows only when the count exceeds the
            // threshold: with threshold 0, a count of 5 shows the day and month, and a count of 0
            // shows nothing.
            String formatDayMonth = (daysUntil == Integer.MIN_VALUE || daysUntil <= releasedThresholdDays) ? "" : MovieFormatter.formatDayMonth(channelSource.releaseDate);
            // With no date to show, showNotify fills the pill with a bell instead.
            if (showNotify && formatDayMonth.isEmpty()) {
                formatDayMonth = "🔔";
            }
            TextView textView2 = this.counterView;
            textView2.setVisibility(formatDayMonth.isEmpty() ? 8 : 0);
            if (!formatDayMonth.isEmpty()) {
                textView2.setText(formatDayMonth);
            }
            String str = channelSource.voteAverage;
            String formatRating = MovieFormatter.formatRating(channelSource.voteCount, str);
            TextView textView3 = this.ratingView;
            textView3.setVisibility(formatRating.isEmpty() ? 8 : 0);
            if (!formatRating.isEmpty()) {
                textView3.setText(IconText.withIcon(getContext(), "ic_estrela", formatRating));
            }
            String posterUrl = PlaylistUtils2.posterUrl(channelSource.posterPath, "w342");
            // Same non-empty URL with an image still in place: keeps the image and only hides the
            // title, which stands in while no poster shows.
            if (!posterUrl.isEmpty() && posterUrl.equals(this.currentImageUrl) && imageView.getDrawable() != null) {
                textView.setVisibility(8);
                return;
            }
            this.currentImageUrl = posterUrl;
            // Drops the old image and shows the title until a poster arrives; an empty URL leaves
            // a text-only card.
            imageView.setImageBitmap(null);
            textView.setVisibility(0);
            if (!posterUrl.isEmpty()) {
                loadPoster(posterUrl);
                return;
            }
            return;
        }
        if (this.currentImageUrl.isEmpty() || imageView.getDrawable() != null) {
            return;
        }
        loadPoster(this.currentImageUrl);
    }

    public final void loadPoster(String posterUrl) {
        // A cache hit, keyed by imageWidth and URL, shows the poster at once and hides the title.
        // A miss records the URL as pending and starts an async load at imageWidth by imageHeight.
        Bitmap bitmap = this.imageLoader.getCached(this.imageWidth, posterUrl);
        if (bitmap != null) {
            this.posterView.setImageBitmap(bitmap);
            this.titleView.setVisibility(8);
        } else {
            this.pendingImageUrl = posterUrl;
            int i = this.imageWidth;
            int i2 = this.imageHeight;
            CallbackAdapter2 callbackAdapter2 = new CallbackAdapter2(1, this, posterUrl);
            CallbackRunnable3 callbackRunnable3 = new CallbackRunnable3(6, this, posterUrl);
            this.imageLoader.load(posterUrl, i, i2, callbackAdapter2, callbackRunnable3);
        }
    }

    public final void refreshPoster() {
        this.pendingImageUrl = "";
        // Retries only for a visible card with a URL but no image; the pending URL is cleared in
        // every case.
        if (getVisibility() != 0 || this.currentImageUrl.isEmpty() || this.posterView.getDrawable() != null) {
            return;
        }
        loadPoster(this.currentImageUrl);
    }

    public final TextView createLabel(int textSizeSp, int textColor) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textSizeSp);
        textView.setTextColor(textColor);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setSingleLine(true);
        return textView;
    }

    public final void clear() {
        // Returns early when already cleared, so repeated calls do no work.
        if (this.boundKey == placeholderKey) {
            return;
        }
        // With placeholderKey bound, a late applyPoster for the old entry fails its identity
        // check, and the next bind always rebuilds.
        this.boundKey = placeholderKey;
        this.posterBitmap = null;
        this.currentImageUrl = "";
        ImageView imageView = this.posterView;
        imageView.setImageBitmap(null);
        imageView.clearColorFilter();
        setBackground(LogoHelper.createGradientBackground(dpToPx(6)));
        TextView textView = this.titleView;
        textView.setText("");
        textView.setVisibility(8);
        this.subtitleBadge.setVisibility(8);
        this.counterView.setVisibility(8);
        this.ratingView.setVisibility(8);
    }
}
