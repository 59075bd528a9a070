/*
 * Builds a rounded, clipped menu card from stacked layers: a gradient background, then either an
 * inner layout or a top-end badge, then a layer of placeholder shapes with a sweeping highlight, a
 * bottom scrim, the title and subtitle with a small progress view, and a thin bar along the bottom
 * edge. setExpanded decides which of these layers are visible. animateShimmer moves the two
 * highlights and turns the progress view for a time value the caller supplies, and does nothing
 * while the card is collapsed. updateAnimation starts, resumes or pauses shimmerAnimator from the
 * attach and visibility callbacks, so the animator runs only while the card can be seen and the
 * owner has no overlay.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ShimmerCardView extends FrameLayout
{
    /**
     * Supplies the screen metrics, the text view factory, the overlay that updateAnimation checks,
     * and the scheduleUpdate call made when the card expands.
     */
    public final MainMenuView owner;
    public int animationStep;
    public IconView badge;
    public final FrameLayout badgeContainer;
    public final FrameLayout bottomBarContainer;
    public final View bottomHighlight;
    public final FrameLayout cardContainer;
    public ArrayList childViews;
    public LinearLayout content;
    /**
     * Holds the last value passed to setExpanded; animateShimmer returns at once while it is
     * false.
     */
    public boolean expanded;
    public final int height;
    public final LinearLayout innerLayout;
    public final LayerDrawable layerBackground;
    public List listeners;
    public List pendingItems;
    public final SeekBarView progressBar;
    /**
     * The constructor leaves this null; while it is null, updateAnimation and onDetachedFromWindow
     * do no animator work at all.
     */
    public ValueAnimator shimmerAnimator;
    public int shimmerOffset;
    public final FrameLayout shimmerLayer;
    public final View shimmerHighlight;
    public final TextView subtitleView;
    public final TextView titleView;
    public final int width;
    /** True for the live channels card, which shows the live badge over its logo strip. */
    public final boolean liveTv;
    /** Icon shown in place of the live badge on cards that are not live TV; none is built yet. */
    public View fallbackIcon;

    public ShimmerCardView(final MainMenuView owner, final Context context, final int width, final int height, final boolean withBadge) {
        super(context);
        this.listeners = new ArrayList();
        this.owner = owner;
        this.liveTv = withBadge;
        final ScreenLayout metrics = owner.metrics;
        // The 14 dp corner radius is used for the focus border drawable, the card background and
        // setSelectedState, so all three outlines match.
        final float radius = metrics.dp(14);
        this.layerBackground = MediaUtils2.makeBorderDrawable(radius, metrics.dp(3));
        this.childViews = new ArrayList();
        this.width = width;
        this.height = height;
        // Lets children draw past this view's bounds instead of being cut off at its edges.
        this.setClipChildren(false);
        this.cardContainer = new FrameLayout(context);
        final GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
        int[] colors;
        if (withBadge) {
            colors = new int[] { -14539477, -15526631 };
        }
        else {
            colors = new int[] { -14539477, -15526631 };
        }
        this.cardContainer.setBackground(new GradientDrawable(orientation, colors));
        ((GradientDrawable)this.cardContainer.getBackground()).setCornerRadius(metrics.dp(14));
        // Clipping to the outline makes every layer added below follow the rounded corners of the
        // gradient background.
        this.cardContainer.setClipToOutline(true);
        this.innerLayout = new LinearLayout(context);
        // Only a card without a badge gets the inner layout as its first child.
        if (!withBadge) {
            this.cardContainer.addView(this.innerLayout, new FrameLayout.LayoutParams(-1, -1));
        }
        this.badgeContainer = new FrameLayout(context);
        if (withBadge) {
            // The badge is a square 42% of the card height, pinned to the top-end corner, with a
            // top margin of 12% of the height and a right margin of 8% of the width; e.g. a 400 x
            // 200 card gets an 84 px badge that is 24 px from the top and 32 px from the edge.
            final int round = Math.round(height * 0.42f);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(round, round, 8388661);
            layoutParams.setMargins(0, Math.round(height * 0.12f), Math.round(width * 0.08f), 0);
            this.badge = new IconView(context);
            this.cardContainer.addView(this.badge, layoutParams);
            this.badgeContainer.setClipChildren(false);
            this.cardContainer.addView(this.badgeContainer, new FrameLayout.LayoutParams(-1, -1));
        }
        this.shimmerLayer = new FrameLayout(context);
        // Left inset of the first placeholder is 8% of the smaller side, e.g. 16 px for a 400 x
        // 200 card.
        final int round2 = Math.round(Math.min(width, height) * 0.08f);
        int shimmerHeight;
        int gap;
        if (withBadge) {
            // The array gives, in order, the placeholder width, height and gap, and at index 3 the
            // space above the placeholders. The layer height is that space plus one placeholder
            // height, so each placeholder's top margin works out to exactly the index 3 value.
            final int[] computeRingSizes = PlaylistUtils2.computeRingSizes(width, height, metrics.density);
            final int itemWidth = computeRingSizes[0];
            final int itemHeight = computeRingSizes[1];
            gap = computeRingSizes[2];
            shimmerHeight = (computeRingSizes[3] + itemHeight);
            // at most three placeholders, as long as they fit into the card width
            for (int i = 0, left = round2; i < 3 && left + itemWidth <= width; ++i, left += itemWidth + gap) {
                // Placeholders are laid out from the top-start corner. With a 16 px inset, 100 px
                // wide items and a 10 px gap, the left edges are 16, 126 and 236.
                final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(itemWidth, itemHeight, 8388659);
                layoutParams2.leftMargin = left;
                layoutParams2.topMargin = shimmerHeight - itemHeight;
                final int dp = metrics.dp(8);
                final View view = new View(context);
                final GradientDrawable solidDrawable = Strings.createColorDrawable(-14539478);
                solidDrawable.setCornerRadius(dp);
                view.setBackground(solidDrawable);
                this.shimmerLayer.addView(view, layoutParams2);
            }
        }
        else {
            gap = metrics.dp(4);
            // The array gives the bar count, bar width and bar height for this card and the 4 dp
            // gap; each bar is as tall as the whole shimmer layer.
            final int[] computeLayout = AppUtil.computeLayout(width, height, gap);
            final int count = computeLayout[0];
            final int itemWidth = computeLayout[1];
            shimmerHeight = computeLayout[2];
            // centre the row of bars horizontally
            final int startOffset = Math.max(0, (width - (count * itemWidth + (count - 1) * gap)) / 2);
            // E.g. width 400 with five 70 px bars and 8 px gaps spans 382 px, so the row starts at
            // 9 px. A row wider than the card starts at 0 and overflows on the right.
            for (int j = 0; j < count; ++j) {
                final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(itemWidth, shimmerHeight, 8388659);
                layoutParams3.leftMargin = startOffset + j * (itemWidth + gap);
                final View view2 = new View(context);
                final GradientDrawable solidDrawable2 = Strings.createColorDrawable(-14539478);
                // These bars get square corners, unlike the 8 dp rounded placeholders in the badge
                // layout.
                solidDrawable2.setCornerRadius(0.0f);
                view2.setBackground(solidDrawable2);
                this.shimmerLayer.addView(view2, layoutParams3);
            }
        }
        this.shimmerHighlight = new View(context);
        this.shimmerHighlight.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 16777215, 318767103, 16777215 }));
        // The highlight is 40% of the card width and as tall as the placeholders. animateShimmer
        // only changes its translation, so its layout position stays at the left edge.
        final FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(Math.round(width * 0.4f), shimmerHeight, 8388659);
        this.shimmerLayer.addView(this.shimmerHighlight, layoutParams4);
        // The whole shimmer layer starts as GONE; only setExpanded can show it.
        this.shimmerLayer.setVisibility(8);
        this.cardContainer.addView(this.shimmerLayer, new FrameLayout.LayoutParams(-1, -1));
        final View reusableView = new View(context);
        // A scrim rises from the bottom edge with alpha 242, then 153, then 0, darkening the part
        // of the card under the bottom-aligned text.
        reusableView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { ColorPalettes.withAlpha(-15855597, 242), ColorPalettes.withAlpha(-15855597, 153), ColorPalettes.withAlpha(-15855597, 0) }));
        this.cardContainer.addView(reusableView, new FrameLayout.LayoutParams(-1, -1));
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(1);
        // A vertical column with bottom gravity keeps the title and subtitle at the bottom of the
        // card, inset by 8% of the smaller side on every edge.
        content.setGravity(80);
        final int round3 = Math.round(Math.min(width, height) * 0.08f);
        content.setPadding(round3, round3, round3, round3);
        // Title text size is 24 when metrics.deviceType equals 3 and 30 otherwise; the subtitle
        // follows the same rule with 14 and 16.
        this.titleView = owner.createText((metrics.deviceType == 3) ? 24 : 30, -1117450, true);
        this.titleView.setShadowLayer(8.0f, 0.0f, 0.0f, -1442840576);
        this.subtitleView = owner.createText((metrics.deviceType == 3) ? 14 : 16, -4933440, false);
        TvDisplayUtils.limitLines(this.subtitleView, 2);
        this.subtitleView.setPadding(0, metrics.dp(4), 0, 0);
        content.addView(this.titleView);
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(16);
        // The progress view stroke is 2 dp, never less than 2 px. The view stays GONE until
        // setExpanded(true), and animateShimmer then turns it.
        this.progressBar = new SeekBarView(context, Math.max(2, metrics.dp(2)));
        final LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(metrics.dp(17), metrics.dp(17));
        layoutParams5.rightMargin = metrics.dp(8);
        layoutParams5.topMargin = metrics.dp(4);
        this.progressBar.setVisibility(8);
        linearLayout.addView(this.progressBar, layoutParams5);
        // Zero width with weight 1 gives the subtitle all the row width left beside the 17 dp
        // progress view.
        linearLayout.addView(this.subtitleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        content.addView(linearLayout);
        this.cardContainer.addView(content, new FrameLayout.LayoutParams(-1, -1));
        this.bottomBarContainer = new FrameLayout(context);
        this.bottomBarContainer.setBackgroundColor(352321535);
        this.bottomHighlight = new View(context);
        this.bottomHighlight.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 16777215, -1, 16777215 }));
        // The bottom highlight is 34% of the card width and fills the bar's height.
        final FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(Math.round(width * 0.34f), -1);
        this.bottomBarContainer.addView(this.bottomHighlight, layoutParams6);
        this.bottomBarContainer.setVisibility(8);
        // The bar is pinned to the bottom edge and is 3 dp tall, never less than 2 px; it starts
        // hidden.
        this.cardContainer.addView(this.bottomBarContainer, new FrameLayout.LayoutParams(-1, Math.max(2, metrics.dp(3)), 80));
        this.addView(this.cardContainer, new FrameLayout.LayoutParams(-1, -1));
        // Pivot at the centre, so any scaling of the card grows evenly around its middle.
        this.setPivotX(width / 2.0f);
        this.setPivotY(height / 2.0f);
    }
    
    /**
     * Re-checks whether the shimmer should run. It runs only when the owner has no overlay, the
     * view and its ancestors are shown, the window is VISIBLE and the view is attached. The method
     * starts an animator that was never started, resumes a paused one, and pauses a running one
     * once any condition fails; the callbacks below call it again on each change.
     */
    public final void updateAnimation() {
        if (this.shimmerAnimator != null) {
            final boolean active = this.owner.overlay == null && this.isShown() && this.getWindowVisibility() == 0 && this.isAttachedToWindow();
            if (active && !this.shimmerAnimator.isStarted()) {
                this.shimmerAnimator.start();
            }
            else if (active && this.shimmerAnimator.isPaused()) {
                this.shimmerAnimator.resume();
            }
            else if (!active && this.shimmerAnimator.isRunning() && !this.shimmerAnimator.isPaused()) {
                this.shimmerAnimator.pause();
            }
        }
    }
    
    /**
     * Each call while expanded adds 36 degrees to the progress rotation, so ten calls make one
     * full turn. With rotateOnly the method stops after that and leaves both highlights where they
     * are.
     */
    public final void animateShimmer(final long time, final boolean rotateOnly) {
        if (!this.expanded) {
            return;
        }
        this.progressBar.setRotation((this.progressBar.getRotation() + 36.0f) % 360.0f);
        if (rotateOnly) {
            return;
        }
        // sweep the highlight from -0.4 to 1.0 card widths
        this.shimmerHighlight.setTranslationX(time % 1600L / 1600.0f * (this.width * 1.4f) + (-this.width) * 0.4f);
        // The bottom highlight runs on a 1400 ms cycle, not 1600 ms, so the two highlights drift
        // in and out of step.
        final float phase = (float)(time % 1400L) / 1400.0f;
        // quadratic ease-in-out for the bottom highlight
        this.bottomHighlight.setTranslationX((-this.width * 0.34f + this.width * 1.34f * ((phase < 0.5f) ? (2.0f * phase * phase) : (1.0f - 2.0f * (1.0f - phase) * (1.0f - phase)))));
    }
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-checks the animator once the card has joined a window.
        this.updateAnimation();
    }
    
    @Override
    public final void onDetachedFromWindow() {
        // Pauses directly instead of through updateAnimation, before super detaches the view; a
        // later attach resumes it through updateAnimation.
        if (this.shimmerAnimator != null) {
            this.shimmerAnimator.pause();
        }
        super.onDetachedFromWindow();
    }
    
    @Override
    public final void onVisibilityChanged(final View view, final int visibility) {
        super.onVisibilityChanged(view, visibility);
        this.updateAnimation();
    }
    
    @Override
    public final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.updateAnimation();
    }
    
    public final void setExpanded(final boolean expanded) {
        // Returns early when the value is unchanged, so owner.scheduleUpdate is called only when
        // expanded really changes.
        if (expanded == this.expanded) {
            return;
        }
        this.expanded = expanded;
        int layerVisibility = 8;
        View view;
        // Shimmer placeholders show only when the card is expanded and pendingItems is null; every
        // other case hides them.
        if (expanded && this.pendingItems == null) {
            view = this.shimmerLayer;
            layerVisibility = 0;
        }
        else {
            view = this.shimmerLayer;
        }
        view.setVisibility(layerVisibility);
        int visibility;
        // The bottom bar shows only when the card is expanded and the context is not in light
        // mode.
        if (expanded && !PlaylistUtils2.isLightMode(this.getContext())) {
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        this.bottomBarContainer.setVisibility(visibility);
        this.progressBar.setVisibility(expanded ? 0 : 8);
        if (this.badge != null) {
            int visibility2;
            // The badge is the reverse of the shimmer layer: it shows only when the card is
            // collapsed and pendingItems is null, so the two are never visible together.
            if (!expanded && this.pendingItems == null) {
                visibility2 = 0;
            }
            else {
                visibility2 = 8;
            }
            this.badge.setVisibility(visibility2);
        }
        if (expanded) {
            this.owner.scheduleUpdate();
        }
    }
    
    public final void setSelectedState(final boolean selected) {
        // Passes the focus look to MediaUtils2.setFocusHighlight with a 1.04 scale and the card's
        // 14 dp radius. While selected, the subtitle takes the title's text colour.
        MediaUtils2.setFocusHighlight(this.cardContainer, this, selected, this.layerBackground, 1.04f, this.owner.metrics.dp(14));
        this.subtitleView.setTextColor(selected ? -1117450 : -4933440);
    }
    
    public final void setTexts(final String title, final String subtitle) {
        // Sets both texts every time, even when they have not changed.
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
    }
}
