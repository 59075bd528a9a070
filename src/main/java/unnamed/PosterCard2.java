/*
 * Builds a menu card for MainMenuView. A rounded gradient container holds a horizontal row with
 * tagsRow on the left and a vertical column with an icon, a title and a subtitle. Poster slots
 * from addPosterSlot go into tagsRow, and each returns an ImageView that loadPoster fills from the
 * host's image cache or through an asynchronous callback. While no image is shown, a tagged title
 * text found by findTitleOverlay stands in, and it is hidden once a cached image arrives.
 * setSelectedState and setMarquee restyle the card as focus and overlay state change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosterCard2 extends FrameLayout {
    public final MainMenuView host;
    /**
     * Border layer built once and handed to the focus highlight on every selection change.
     */
    public final LayerDrawable cardBackground;
    public final int cardWidth;
    /**
     * True only for "continue" cards while the screen metrics are not landscape.
     */
    public final boolean compact;
    public final FrameLayout posterContainer;
    public final LinearLayout tagsRow;
    public final ImageView posterView;
    public final TextView titleView;
    public final TextView subtitleView;
    public String label;

    /**
     * width sets only the horizontal pivot. cardWidth drives the padding, the icon size and the
     * vertical pivot.
     */
    public PosterCard2(MainMenuView mainMenuView, Context context, int width, int cardWidth, boolean isContinue) {
        super(context);
        boolean isCompact;
        this.host = mainMenuView;
        ScreenLayout metrics = mainMenuView.metrics;
        float dpF = metrics.dp(14);
        int px = metrics.dp(3);
        LayerDrawable d = MediaUtils2.makeBorderDrawable(dpF, px);
        this.cardBackground = d;
        this.label = "";
        this.cardWidth = cardWidth;

        // For example, a continue card in portrait becomes compact, while the same card in
        // landscape keeps the full layout.
        if (isContinue && !metrics.landscape) {
            isCompact = true;
        } else {
            isCompact = false;
        }
        this.compact = isCompact;
        // Lets children draw beyond the card's bounds.
        setClipChildren(false);
        FrameLayout frameLayout = new FrameLayout(context);
        this.posterContainer = frameLayout;
        int[] colors = new int[2];
        colors[0] = -14539477;
        colors[1] = -15329252;
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        frameLayout.setBackground(gradientDrawable);
        ((GradientDrawable) posterContainer.getBackground()).setCornerRadius(metrics.dp(14));
        // The corner radius is applied to the gradient just installed, and clipping to the outline
        // trims the child content to those rounded corners.
        posterContainer.setClipToOutline(true);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(16);
        float dpW = cardWidth;
        // The padding is 11% of cardWidth on every side. For example, a cardWidth of 200 gives
        // round(22.0) = 22 px.
        int padding = Math.round(dpW * 0.11F);
        linearLayout.setPadding(padding, padding, padding, padding);
        LinearLayout tagsRow = new LinearLayout(context);
        this.tagsRow = tagsRow;
        linearLayout.addView(tagsRow);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        // A compact card is always a continue card, so this test is equivalent to !isCompact.
        if (!isContinue || !isCompact) {
            linearLayout2.setGravity(80);
        } else {
            linearLayout2.setGravity(16);
        }
        ImageView imageView = new ImageView(context);
        // The icon is a square 24% of cardWidth wide, so a cardWidth of 200 gives 48 px.
        int size = Math.round((cardWidth * 0.24F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        imageView.setLayoutParams(lp);
        this.posterView = imageView;
        // A compact card still creates the icon view, so posterView is never null and setInfo can
        // set it, but it is never attached.
        if (!isCompact) {
            linearLayout2.addView(imageView);
        }
        View placeholderView = new View(context);
        // This zero-height, weight-1 spacer pushes the text to the bottom. In compact mode a
        // second spacer after the text balances it toward the middle.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1, 0, 1.0f);
        linearLayout2.addView(placeholderView, lp2);
        TextView titleView = mainMenuView.createText(metrics.isTv() ? 19 : 15, -1117450, true);
        this.titleView = titleView;
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        TextView textView = mainMenuView.createText(metrics.isTv() ? 13 : 12, -4933440, false);
        this.subtitleView = textView;
        // The subtitle is allowed two lines in compact mode and one otherwise.
        int maxLines = isCompact ? 2 : 1;
        TvDisplayUtils.limitLines(textView, maxLines);
        int padBottom = metrics.dp(3);
        textView.setPadding(0, padBottom, 0, 0);
        // In landscape the subtitle starts hidden; only setMarquee(true) shows it again.
        if (metrics.landscape) {
            textView.setVisibility(View.GONE);
        }
        linearLayout2.addView(titleView);
        linearLayout2.addView(textView);
        if (isCompact) {
            View placeholderView2 = new View(context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(1, 0, 1.0f);
            linearLayout2.addView(placeholderView2, lp3);
        }

        // The text column gets zero width and weight 1, so it takes whatever width tagsRow leaves.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, -1, 1.0f);
        if (isCompact) {
            lp4.leftMargin = (metrics.dp(14));
        }
        linearLayout.addView(linearLayout2, lp4);
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(-1, -1);
        posterContainer.addView(linearLayout, lp5);
        FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(-1, -1);
        addView(posterContainer, lp6);
        // Sets the scale pivot. For example, a width of 300 and a cardWidth of 200 put it at (150,
        // 100).
        setPivotX(width / 2.0F);
        setPivotY(dpW / 2.0F);
        // Continue cards get a two-line title. Non-compact ones also get the play icon through
        // setInfo, which sets the same title again and clears the subtitle.
        if (isContinue) {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setText("Continuar assistindo");
            if (!isCompact) {
                Drawable playIcon = IconText.getDrawable(context, "ic_play");
                setInfo(playIcon, "Continuar assistindo", "");
            }
        }
    }
    public final void setSelectedState(boolean selected) {
        FrameLayout frameLayout = this.posterContainer;
        boolean focused = selected;
        MainMenuView host = this.host;
        // The container, the card, the border and a 14dp value all go to the shared focus helper;
        // the subtitle then takes the title's colour while selected.
        MediaUtils2.setFocusHighlight(frameLayout, this, focused, this.cardBackground, 1.04F, host.metrics.dp(14));
        TextView textView = this.subtitleView;
        int color = selected ? -1117450 : -4933440;
        textView.setTextColor(color);
    }
    public final void setInfo(Drawable iconDrawable, String title, String subtitle) {
        if (iconDrawable != null) {
            // mutate keeps the tint from spreading to other users of the same drawable. SRC_IN
            // repaints every opaque pixel in one colour. A null icon leaves the current image, but
            // the title and subtitle are always replaced.
            Drawable icon = iconDrawable.mutate();
            int iconColor = -1117450;
            PorterDuff.Mode iconMode = PorterDuff.Mode.SRC_IN;
            icon.setColorFilter(iconColor, iconMode);
            ImageView imageView = this.posterView;
            imageView.setImageDrawable(icon);
        }
        TextView textView = this.titleView;
        textView.setText(title);
        TextView textView2 = this.subtitleView;
        textView2.setText(subtitle);
    }
    public final void setMarquee(boolean marquee) {
        TextView textView = this.subtitleView;
        boolean singleLine = true;
        // Every call leaves the subtitle single-line, including compact cards that started with
        // two lines.
        textView.setSingleLine(singleLine);
        MainMenuView host = this.host;
        if (marquee) {
            TextUtils.TruncateAt marqueeAt = TextUtils.TruncateAt.MARQUEE;
            textView.setEllipsize(marqueeAt);
            int repeatLimit = -1;
            // A repeat limit of -1 makes the marquee loop indefinitely.
            textView.setMarqueeRepeatLimit(repeatLimit);
            textView.setHorizontallyScrolling(singleLine);
            Object overlay = host.overlay;
            boolean selected;
            // A marquee only scrolls while its view is selected, so scrolling is held off while
            // host.overlay is set.
            if (overlay != null) {
                selected = false;
            } else {
                selected = singleLine;
            }
            textView.setSelected(selected);
            // The subtitle is shown in landscape only while the marquee is on. The branch below
            // hides it again, matching the constructor's initial state.
            if (host.metrics.landscape) {
                textView.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        textView.setSelected(false);
        TextUtils.TruncateAt endAt = TextUtils.TruncateAt.END;
        textView.setEllipsize(endAt);
        if (host.metrics.landscape) {
            textView.setVisibility(View.GONE);
        }
    }
    /**
     * Each call appends one poster slot to tagsRow and returns its ImageView for loadPoster. index
     * only decides whether a left gap is added.
     */
    public final ImageView addPosterSlot(int index, int width, int height, int progress, String title) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        MainMenuView host = this.host;
        int radius = host.metrics.dp(8);
        Drawable background = LogoHelper.createGradientBackground(radius);
        frameLayout.setBackground(background);
        frameLayout.setClipToOutline(true);
        boolean tv2 = host.metrics.isTv();
        int spSize = tv2 ? 11 : 10;
        TextView textView = host.createText(spSize, -1117450, true);
        // This tag is how findTitleOverlay finds the text later. The text is added before the
        // image, so an empty ImageView lets it show through and a loaded image covers it.
        textView.setTag("nome-sem-capa");
        textView.setShadowLayer(6.0f, 0.0f, 1.0f, -872415232);
        textView.setGravity(8388691);
        int pad = host.metrics.dp(5);
        int padTop = host.metrics.dp(5);
        int padRight = host.metrics.dp(5);
        int padBottom = host.metrics.dp(7);
        textView.setPadding(pad, padTop, padRight, padBottom);
        TvDisplayUtils.limitLines(textView, 4);
        textView.setText(title);
        FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        frameLayout.addView(textView, textLayoutParams);
        ImageView imageView = new ImageView(getContext());
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        imageView.setScaleType(scaleType);
        ViewGroup.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        frameLayout.addView(imageView, imageLayoutParams);
        View progressView = new View(getContext());
        int progressColor = -1529542;
        progressView.setBackgroundColor(progressColor);
        // The progress bar spans progress percent of the slot width, using integer division and at
        // least 3dp. For example, width 130 and progress 33 give 4290 / 100 = 42 px, and progress
        // 0 gives the 3dp minimum.
        int viewWidth = Math.max(host.metrics.dp(3), progress * width / 100);
        int viewHeight = host.metrics.dp(3);
        int gravity = 8388691;
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight, gravity);
        frameLayout.addView(progressView, progressLayoutParams);
        LinearLayout.LayoutParams slotLayoutParams = new LinearLayout.LayoutParams(width, height);
        // Only slots after the first get a 10dp left gap.
        if (index > 0) {
            int gapSize = host.metrics.dp(10);
            slotLayoutParams.leftMargin = gapSize;
        }
        tagsRow.addView(frameLayout, slotLayoutParams);
        return imageView;
    }
    public final void loadPoster(ImageView imageView, String imagePath, int targetW, int targetH, boolean removeBg) {
        // An empty path returns at once, leaving the slot's fallback title visible.
        if (imagePath.isEmpty()) {
            return;
        }
        MainMenuView host = this.host;
        // Cache entries are keyed by target width plus path, so the same path requested at another
        // width misses.
        Bitmap cached = host.imageLoader.getCached(targetW, imagePath);
        if (cached != null) {
            MediaUtils2.setCoverImage(imageView, cached, removeBg, targetW, targetH);
            findTitleOverlay(imageView).setVisibility(View.GONE);
            return;
        }
        // On a miss the image view, the background flag and the sizes go into ImageLoadCallback2,
        // and the load runs with null as its last argument.
        ImageLoadCallback2 callback = new ImageLoadCallback2(this, imageView, removeBg, targetW, targetH);
        host.imageLoader.load(imagePath, targetW, targetH, callback, null);
    }
    /**
     * Looks up the tagged fallback text in the image's parent.
     */
    public final View findTitleOverlay(ImageView imageView) {
        View overlay = imageView.getParent() instanceof ViewGroup ? ((ViewGroup) imageView.getParent()).findViewWithTag("nome-sem-capa") : null;

        View view;
        if (overlay != null) {
            view = overlay;
        } else {
            // When the parent is not a ViewGroup or has no tagged child, a new detached View is
            // returned, so callers can call setVisibility without a null check.
            View emptyView = new View(getContext());
            return emptyView;
        }

        return view;
    }
}
