/*
 * Stacks the poster, a bottom title, a large bottom-left subtitle, a genre badge at the top left,
 * a fixed "4K" badge at the top right, and a bottom progress track with its bar. All are children
 * of one FrameLayout, and later children draw on top. loadPoster shows a cached bitmap at once, or
 * clears the image and requests one sized to host.posterWidth and host.posterHeight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

// Cartão com imagem de fundo, título sobreposto, selos e barra de progresso.
public final class BadgedPosterView extends FrameLayout {
    public final HomeView host;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView poster;
    public final TextView genreBadge;
    public final TextView qualityBadge;
    public final View progressBar;
    public final View topShade;
    public MediaCard focusListener;
    public final LayerDrawable border;
    public FilterState item;
    public String currentUrl = "";
    public String currentTitle = "";
    public Bitmap cachedBitmap;
    public boolean focused;
    public boolean selected;

    public BadgedPosterView(HomeView host, Context context) {
        super(context);
        this.host = host;
        GradientDrawable gradient = new GradientDrawable();
        border = MediaUtils2.makeBorderDrawable(host.dp(6), host.dp(2) + 1);
        setPivotX(0);
        setPivotY(host.posterHeight * 0.08f);
        setBackground(LogoHelper.createGradientBackground(host.dp(6)));
        setClipToOutline(true);

        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(poster, new LayoutParams(-1, -1));

        titleView = host.makeTextView(13, 0xffeef2f6, true);
        titleView.setPadding(host.dp(8), host.dp(8), host.dp(8), host.dp(10));
        // A dark shadow keeps the title readable over light images.
        titleView.setShadowLayer(6.0f, 0, 1.0f, 0xcc000000);
        titleView.setGravity(Gravity.BOTTOM);
        TvDisplayUtils.limitLines(titleView, 4);
        addView(titleView, new LayoutParams(-1, -1));

        subtitleView = host.makeTextView(46, 0xffffffff, true);
        subtitleView.setShadowLayer(10.0f, 0, 0, 0xff000000);
        // Negative bottom padding pushes the large subtitle's text slightly below the card edge.
        subtitleView.setPadding(host.dp(6), 0, 0, -host.dp(6));
        addView(subtitleView, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));

        genreBadge = host.makeTextView(13, 0xffeef2f6, true);
        genreBadge.setBackground(HomeView.roundedBackground(0xcc000000, 6));
        genreBadge.setPadding(host.dp(6), host.dp(2), host.dp(6), host.dp(2));
        LayoutParams genreParams = new LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
        genreParams.setMargins(host.dp(6), host.dp(6), 0, 0);
        addView(genreBadge, genreParams);

        qualityBadge = host.makeTextView(13, 0xff17120a, true);
        qualityBadge.setText("4K");
        qualityBadge.setBackground(HomeView.roundedBackground(0xffddb05a, 5));
        qualityBadge.setPadding(host.dp(5), host.dp(1), host.dp(5), host.dp(1));
        LayoutParams badgeParams = new LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        badgeParams.setMargins(0, host.dp(6), host.dp(6), 0);
        addView(qualityBadge, badgeParams);

        // Barra de progresso: trilho escuro + trecho colorido.
        topShade = new View(context);
        topShade.setBackgroundColor(0xaa000000);
        addView(topShade, new LayoutParams(-1, host.dp(5), Gravity.BOTTOM));
        progressBar = new View(context);
        progressBar.setBackgroundColor(0xfff5c46a);
        // The bar starts at zero width. No code in this class widens it.
        addView(progressBar, new LayoutParams(0, host.dp(5), Gravity.BOTTOM));

        gradient.setColor(0x00000000);
        // Final pivot: the left edge, vertically at half of host.posterHeight.
        setPivotX(0);
        setPivotY(host.posterHeight / 2f);
    }

    public void loadPoster(String url) {
        TextView title = titleView;
        ImageView poster = this.poster;
        // Cancela animação anterior e restaura a opacidade.
        poster.animate().cancel();
        poster.setAlpha(1.0f);
        // Cache lookups are keyed by URL and host.posterWidth, the same width the asynchronous load
        // uses.
        android.graphics.Bitmap cached =
                host.imageLoader.getCached(host.posterWidth, url);
        if (cached != null) {
            // Capa já em cache.
            poster.setImageBitmap(cached);
            // Once an image is shown, the overlaid title is hidden. It stays visible while the
            // load is pending.
            title.setVisibility(View.GONE);
            return;
        }
        poster.setImageBitmap(null);
        title.setVisibility(VISIBLE);
        host.imageLoader.load(url, host.posterWidth, host.posterHeight,
                new AppDataTask(this, url, 8),
                new DeferredCall(8, this, url));
    }
}
