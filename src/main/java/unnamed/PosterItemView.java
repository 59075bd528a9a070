/*
 * Shows an image in a clipped frame with a title laid over its bottom edge, a thin progress bar
 * along that edge, and a text block underneath. The same view is reused, so each of the three bind
 * methods first resets the state it depends on (sizes, text size, backgrounds, the secondary URL)
 * and then fills it for a catalog item, an episode thumbnail or a card. Every bind ends in
 * loadImage, which records the size and URL, uses the bitmap from sizer.imageLoader if it has one,
 * and otherwise starts an asynchronous load. reloadImage later retries that URL. Items without a
 * known cover instead ask sizer.repository through loadPendingImage, at most once per bound item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosterItemView extends LinearLayout {
    public final TextView titleView;
    public final TextView infoView;
    public final FrameLayout imageFrame;
    public final ImageView poster;
    public final View progressTrack;
    public final View progressBar;
    public final DetailPageView sizer;
    /**
     * Catalog item currently bound. bindEpisode and bindCard set it to null, which makes
     * loadPendingImage return without doing anything.
     */
    public FilterState item;
    /**
     * True once a cover fetch has started for item. It is cleared only when bindItem receives a
     * different item.
     */
    public boolean imageRequested;
    public boolean compact;
    /**
     * Size last passed to loadImage. reloadImage reuses it.
     */
    public int width;
    public int height;
    /**
     * URL last requested, or empty when there is none. loadImage compares against it to skip a
     * reload.
     */
    public String imageUrl = "";
    /**
     * Alternate episode image that was not shown. It is empty after bindItem and bindCard.
     */
    public String secondaryImageUrl = "";
    /**
     * Created on the first bindEpisode where info.enabled is false, then reused.
     */
    public GradientDrawable gradient;
    public final android.graphics.drawable.LayerDrawable badgeLayers;

    public PosterItemView(DetailPageView sizer, Context context) {
        super(context);
        this.sizer = sizer;
        // Built once and handed to every animateFocus call.
        badgeLayers = MediaUtils2.makeBorderDrawable(sizer.dp(6), sizer.dp(2) + 1);
        setOrientation(VERTICAL);
        imageFrame = new FrameLayout(context);
        imageFrame.setBackground(LogoHelper.createGradientBackground(sizer.dp(6)));
        // Clipping to the outline keeps the poster and the overlays inside the background's shape.
        imageFrame.setClipToOutline(true);
        poster = new ImageView(context);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageFrame.addView(poster, new FrameLayout.LayoutParams(-1, -1));
        titleView = sizer.makeTextView(13, 0xffeef2f6, true);
        titleView.setPadding(sizer.dp(8), sizer.dp(6), sizer.dp(8), sizer.dp(6));
        titleView.setGravity(Gravity.BOTTOM);
        // The title fills the whole frame, but BOTTOM gravity puts its text on the lower edge of
        // the image.
        imageFrame.addView(titleView, new FrameLayout.LayoutParams(-1, -1));
        progressTrack = new View(context);
        progressTrack.setBackgroundColor(0x99000000);
        // The track spans the full width, 4dp tall at the bottom. The bar starts at zero width,
        // and setProgress gives it a fraction of the width.
        imageFrame.addView(
                progressTrack,
                new FrameLayout.LayoutParams(-1, sizer.dp(4), Gravity.BOTTOM));
        progressBar = new View(context);
        progressBar.setBackgroundColor(0xfff5c46a);
        imageFrame.addView(
                progressBar,
                new FrameLayout.LayoutParams(0, sizer.dp(4), Gravity.BOTTOM));
        addView(imageFrame);
        infoView = sizer.makeTextView(13, 0xffeef2f6, false);
        TvDisplayUtils.limitLines(infoView, 2);
        infoView.setPadding(0, sizer.dp(4), 0, 0);
        addView(infoView);
    }

    public void bindItem(FilterState channel) {
        secondaryImageUrl = "";
        compact = false;
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setBackground(null);
        // The fetch flag is reset only for a new item, so rebinding the same item does not request
        // its cover again.
        if (item != channel) imageRequested = false;
        item = channel;
        setImageSize(sizer.dp(96), sizer.dp(144));
        // Hiding infoView matters elsewhere too. loadPendingImage refuses to run while it is
        // visible, and loadImage hides the title over a cached image only while it is gone.
        infoView.setVisibility(GONE);
        infoView.setLayoutParams(
                new LinearLayout.LayoutParams(sizer.dp(96), LayoutParams.WRAP_CONTENT));
        setProgress(0, 0);
        titleView.setText(channel.name);
        String url = PlaylistUtils2.posterUrl(channel.sortKey, "w342");
        if (url.isEmpty()) {
            imageUrl = "";
            poster.setImageBitmap(null);
            titleView.setVisibility(VISIBLE);
            // Sem capa conhecida ainda: pede a resolução ao repositório.
            loadPendingImage();
            return;
        }
        loadImage(sizer.dp(96), sizer.dp(144), url);
    }

    public void bindEpisode(EpisodeItem episode) {
        item = null;
        compact = false;
        infoView.setMaxLines(2);
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.BOTTOM);
        int thumbW = sizer.dp(196);
        int thumbH = sizer.dp(110);
        setImageSize(thumbW, thumbH);
        infoView.setVisibility(VISIBLE);
        MediaSettings info = sizer.episodeLabel(episode);
        StringBuilder text = new StringBuilder();
        text.append(episode.episode).append(". ").append(info.title);
        if (info.count > 0) text.append("  ·  ").append(info.count).append(" min");
        infoView.setText(text.toString());
        infoView.setLayoutParams(
                new LinearLayout.LayoutParams(thumbW, LayoutParams.WRAP_CONTENT));
        ProgressStore progress = sizer.repository.getProgressStore();
        String pKey = ProgressStore.episodeKey(episode.season, episode.episode);
        DownloadProgress entry = progress.getEpisode(sizer.contentId, pKey);
        // With no entry the percent is 0, and a finished entry counts as 100 whatever its stored
        // percent is. For example, an entry at 40 gives setProgress(40, thumbW).
        int percent = entry == null ? 0 : entry.finished() ? 100 : entry.percent();
        setProgress(percent, thumbW);
        // Larger title text when info.enabled. In that case there is also no gradient behind the
        // title.
        titleView.setTextSize(info.enabled ? 22 : 13);
        titleView.setText("T" + episode.season + ":E" + episode.episode);
        if (!info.enabled) {
            // Gradiente vertical: transparente em cima e escurecendo em baixo,
            // atrás do título.
            if (gradient == null) {
                gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{0, 0, 0xb3000000});
            }
            titleView.setBackground(gradient);
        } else {
            titleView.setBackground(null);
        }
        float scaled = thumbW * 1.05f;
        // The size bucket comes from 1.05 times the width. If dp(196) yields 196, scaled is 205.8,
        // which gives "w185". If it yields 392, scaled is 411.6, which gives "w300".
        String pSize = scaled >= 300 ? "w300" : scaled >= 185 ? "w185" : "w92";
        String main = info.url.isEmpty() ? "" : PlaylistUtils2.posterUrl(info.url, pSize);
        String lang = info.language.isEmpty() ? "" : PlaylistUtils2.posterUrl(info.language, pSize);
        // The language image replaces the main one only when the main URL is in sizer.watchedSet
        // and a language URL exists. If both are empty, url is "" and loadImage just clears the
        // poster.
        boolean useLang = sizer.watchedSet.contains(main) && !lang.isEmpty();
        String url = useLang ? lang : main;
        // Guarda a capa alternativa quando ela não foi usada.
        secondaryImageUrl = useLang ? "" : lang;
        loadImage(thumbW, thumbH, url);
    }

    public void bindCard(ProfileData card) {
        secondaryImageUrl = "";
        item = null;
        compact = true;
        int w = sizer.dp(96);
        int h = sizer.dp(144);
        setImageSize(w, h);
        setProgress(0, 0);
        infoView.setVisibility(VISIBLE);
        infoView.setMaxLines(3);
        SpannableStringBuilder text = new SpannableStringBuilder(card.title);
        if (!card.subtitle.isEmpty()) {
            int start = text.length();
            // The grey span covers the newline and the subtitle, from the old length to the new
            // end.
            text.append('\n').append(card.subtitle);
            text.setSpan(
                    new ForegroundColorSpan(0xffb4b8c0),
                    start,
                    text.length(),
                    0);
        }
        infoView.setText(text);
        infoView.setLayoutParams(new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT));
        titleView.setText("");
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setBackground(null);
        // With an empty URL, loadImage clears the poster and returns, and then the placeholder is
        // set. loadImage treats a PlaceholderDrawable as "no image", so a real URL still replaces
        // it later.
        loadImage(w, h, card.imageUrl);
        // Sem imagem: mostra o marcador genérico.
        if (card.imageUrl.isEmpty()) poster.setImageDrawable(new PlaceholderDrawable());
    }

    public void animateFocus(boolean active) {
        // A top-left pivot makes the focus scale grow toward the right and downward.
        setPivotX(0);
        setPivotY(0);
        MediaUtils2.setFocusHighlight(
                imageFrame, this, active, badgeLayers, 1.05f, sizer.dp(10));
    }

    public void setProgress(int percent, int width) {
        progressTrack.setVisibility(percent > 0 ? VISIBLE : GONE);
        progressBar.setVisibility(percent > 0 ? VISIBLE : GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // Integer math: 196 * 40 / 100 = 78 pixels. At 0 percent the bar and its track are both
        // hidden.
        params.width = width * percent / 100;
        progressBar.setLayoutParams(params);
    }

    public void reloadImage() {
        // Retries only when the view is visible, a URL is known, and no drawable has arrived. The
        // stored URL is cleared before the call, and loadImage restores it.
        if (getVisibility() != VISIBLE) return;
        if (imageUrl.isEmpty() || poster.getDrawable() != null) return;
        String url = imageUrl;
        imageUrl = "";
        loadImage(width, height, url);
    }

    public void setImageSize(int w, int h) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageFrame.getLayoutParams();
        // Unchanged sizes keep the existing params, so no new layout request is made.
        if (params != null && params.width == w && params.height == h) return;
        imageFrame.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    }

    public void loadImage(int w, int h, String url) {
        this.width = w;
        this.height = h;
        // Skips the load when the same URL already shows a real image. A placeholder does not
        // count as loaded.
        if (url.equals(imageUrl) && poster.getDrawable() != null
                && !(poster.getDrawable() instanceof PlaceholderDrawable)) return;
        imageUrl = url;
        // The image is cleared and the title shown, so the text stands in until a bitmap arrives.
        poster.setImageBitmap(null);
        titleView.setVisibility(VISIBLE);
        if (url.isEmpty()) return;
        // Memória antes da rede.
        android.graphics.Bitmap cached = sizer.imageLoader.getCached(w, url);
        if (cached != null) {
            poster.setImageBitmap(cached);
            // The overlaid title is hidden only when it has text and infoView is gone, which holds
            // for bindItem. Episode labels and card layouts keep it visible.
            if (titleView.getText().length() > 0 && infoView.getVisibility() == GONE) titleView.setVisibility(GONE);
            return;
        }
        // On a cache miss the bitmap is requested asynchronously, with two handlers built on this
        // view and url.
        sizer.imageLoader.load(url, w, h,
                new CallbackAdapter2(27, this, url),
                new DelayedMessage(7, this, url));
    }

    public void loadPendingImage() {
        // Needs a bound item, no earlier request, and a hidden infoView.
        if (imageRequested || item == null || infoView.getVisibility() == VISIBLE) return;
        imageRequested = true;
        // The item bound at request time is captured and passed to the result handler, because
        // item may change before the fetch finishes.
        FilterState bound = item;
        sizer.repository.fetchCover(bound,
                new ResultHandler(5, this, bound));
    }
}
