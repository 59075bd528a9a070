/*
 * Builds a vertical card for one entry of a ContinueWatchingRow. It has a rounded poster frame
 * with the image, a darkening gradient and a progress bar, followed by a title and a subtitle. All
 * sizes go through ui.deviceConfig.dp, and text is larger on TV. When a bitmap of this width is
 * cached, the poster is set at once; otherwise it loads asynchronously with a callback bound to
 * this card.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosterCard extends LinearLayout {
    public static final int DEFAULT_STYLE;
    public final ContinueWatchingRow ui;
    public final FrameLayout posterFrame;
    public final ImageView poster;
    public final LayerDrawable layers;
    public final TextView subtitle;

    static {
        DEFAULT_STYLE = 0;
    }

    public PosterCard(ContinueWatchingRow ui, Context context, PlaylistSourcePair pair, int width, int height) {
        super(context);
        TextView titleView;
        this.ui = ui;
        this.layers = MediaUtils2.makeBorderDrawable(ui.deviceConfig.dp(12), ui.deviceConfig.dp(3));
        this.setOrientation(1);
        this.setClipChildren(false);
        this.posterFrame = new FrameLayout(context);
        GradientDrawable bgFrame = Strings.createColorDrawable(-15000287);
        bgFrame.setCornerRadius((float)ui.deviceConfig.dp(12));
        this.posterFrame.setBackground(bgFrame);
        // Clipping to the outline rounds the poster image to the 12 dp corners of the frame
        // background.
        this.posterFrame.setClipToOutline(true);
        this.poster = new ImageView(context);
        this.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.posterFrame.addView((View)this.poster, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
        View shade = new View(context);
        // The gradient runs from bottom to top. The first stop, alpha 204 of 255, darkens the
        // bottom, and the two transparent stops fade it out by mid-height.
        shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{ColorPalettes.withAlpha(-15855597, 204), ColorPalettes.withAlpha(-15855597, 0), ColorPalettes.withAlpha(-15855597, 0)}));
        this.posterFrame.addView(shade, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
        // Read as a percentage of progress by the fill width below.
        int seen = AppUtil.priorityOf(pair);
        View track = new View(context);
        GradientDrawable bgTrack = Strings.createColorDrawable(0x66FFFFFF);
        bgTrack.setCornerRadius((float)ui.deviceConfig.dp(2));
        track.setBackground(bgTrack);
        // The track spans the frame width minus 12 dp on each side and sits 10 dp above the
        // bottom.
        FrameLayout.LayoutParams trackLp = new FrameLayout.LayoutParams(-1, ui.deviceConfig.dp(4), Gravity.BOTTOM);
        trackLp.setMargins(ui.deviceConfig.dp(12), 0, ui.deviceConfig.dp(12), ui.deviceConfig.dp(10));
        this.posterFrame.addView(track, trackLp);
        View fill = new View(context);
        GradientDrawable bgFill = Strings.createColorDrawable(-1529542);
        bgFill.setCornerRadius((float)ui.deviceConfig.dp(2));
        fill.setBackground(bgFill);
        // Fill width is the track width (width minus 24 dp) scaled by the seen percentage, and
        // never less than 4 dp. With width 300 px, dp(24) = 24 and seen 50, this gives 276 * 50 /
        // 100 = 138 px; seen 0 still shows a 4 dp stub. Integer division rounds down.
        FrameLayout.LayoutParams fillLp = new FrameLayout.LayoutParams(Math.max(ui.deviceConfig.dp(4), (width - ui.deviceConfig.dp(24)) * seen / 100), ui.deviceConfig.dp(4), Gravity.START | Gravity.BOTTOM);
        fillLp.setMargins(ui.deviceConfig.dp(12), 0, 0, ui.deviceConfig.dp(10));
        this.posterFrame.addView(fill, fillLp);
        this.addView((View)this.posterFrame, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(width, height));
        titleView = ui.createTextView(ui.deviceConfig.isTv() ? 18 : 16, -1117450, true);
        FilterState src = pair.mediaSource;
        titleView.setText(src.name);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(ui.deviceConfig.dp(2), ui.deviceConfig.dp(12), 0, 0);
        this.addView((View)titleView);
        this.subtitle = ui.createTextView(ui.deviceConfig.isTv() ? 14 : 13, -4933440, false);
        this.subtitle.setText(AppUtil.buildSubtitle(pair));
        this.subtitle.setSingleLine(true);
        this.subtitle.setEllipsize(TextUtils.TruncateAt.END);
        // A repeat limit of -1 makes the marquee repeat without end whenever it runs.
        this.subtitle.setMarqueeRepeatLimit(-1);
        // The fading edge is added only when the context is not in light mode.
        if (!PlaylistUtils2.isLightMode(context)) {
            this.subtitle.setHorizontalFadingEdgeEnabled(true);
            this.subtitle.setFadingEdgeLength(ui.deviceConfig.dp(18));
        }
        this.subtitle.setPadding(ui.deviceConfig.dp(2), ui.deviceConfig.dp(4), 0, 0);
        this.addView((View)this.subtitle);
        // Pivots at the centre of the poster area, so scaling grows the card evenly around it.
        this.setPivotX((float)width / 2.0f);
        this.setPivotY((float)height / 2.0f);
        String url = PlaylistUtils2.posterUrl(src.sortKey, "w342");
        // Without a poster URL the frame keeps its solid background and no load starts.
        if (url.isEmpty()) {
            return;
        }
        // A cached bitmap for this width is applied directly, and no load is started.
        Bitmap cached = ui.imageCache.getCached(width, url);
        if (cached != null) {
            MediaUtils2.setCoverImage(this.poster, cached, true, width, height);
            return;
        }
        // AnalyticsEvent8 gets this card and the target size so it can apply the loaded image.
        AnalyticsEvent8 loadCb = new AnalyticsEvent8(this, width, height);
        ui.imageCache.load(url, width, height, loadCb, null);
    }
}
