/*
 * Builds one horizontal list row with a rounded poster, a title and subtitle column, and a small
 * badge, all sized from the NoticeView's screenScale and button dimensions. bind fills the row
 * from a CacheSlot using the NoticeView's shared state: pendingDeleteKey switches the row to a
 * delete-confirmation look, unseenKeys marks it as new, and the poster is fetched through prefs
 * only when the bound key changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

public final class MediaItemView extends LinearLayout {
    /**
     * Selection state last applied by bind; it is compared so the background is swapped only when
     * the state actually changes.
     */
    public boolean selected;
    public final NoticeView noticeView;
    public final GradientDrawable normalBackground;
    public final GradientDrawable confirmBackground;
    /**
     * Key of the slot whose poster is currently shown or loading; at the start no slot key is
     * bound.
     */
    public String boundId;
    public final ImageView poster;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView badgeView;

    public MediaItemView(NoticeView noticeView, Context context) {
        super(context);
        this.noticeView = noticeView;
        this.normalBackground = NoticeView.createRoundedBackground(-1529542, noticeView.screenScale.dp(9));
        this.confirmBackground = NoticeView.createRoundedBackground(-5036514, noticeView.screenScale.dp(9));
        this.boundId = "";
        setGravity(16);
        setPadding(noticeView.screenScale.dp(10), noticeView.screenScale.dp(6), noticeView.screenScale.dp(10), noticeView.screenScale.dp(6));
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackground(LogoHelper.createGradientBackground(noticeView.screenScale.dp(6)));
        // Clipping to the outline makes the rounded gradient background also round the poster's
        // corners.
        frameLayout.setClipToOutline(true);
        ImageView imageView = new ImageView(context);
        this.poster = imageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        // The poster box is buttonSize wide and buttonSizeLarge tall, the same dimensions later
        // passed to the poster load.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(noticeView.buttonSize, noticeView.buttonSizeLarge);
        layoutParams.rightMargin = noticeView.screenScale.dp(14);
        addView(frameLayout, layoutParams);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        TextView createTextView = noticeView.createTextView(noticeView.screenScale.isTv() ? 17 : 16, -1117450, true);
        this.titleView = createTextView;
        createTextView.setSingleLine(true);
        createTextView.setEllipsize(TextUtils.TruncateAt.END);
        TextView createTextView2 = noticeView.createTextView(13, -4933440, false);
        this.subtitleView = createTextView2;
        createTextView2.setSingleLine(true);
        createTextView2.setEllipsize(TextUtils.TruncateAt.END);
        createTextView2.setPadding(0, noticeView.screenScale.dp(3), 0, 0);
        linearLayout.addView(createTextView);
        linearLayout.addView(createTextView2);
        // Zero width with weight 1 lets the text column take all space between poster and badge,
        // keeping the badge at the row's end and ellipsizing long text.
        addView(linearLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView createTextView3 = noticeView.createTextView(11, -15265270, true);
        this.badgeView = createTextView3;
        createTextView3.setSingleLine(true);
        createTextView3.setPadding(noticeView.screenScale.dp(8), noticeView.screenScale.dp(2), noticeView.screenScale.dp(8), noticeView.screenScale.dp(2));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.leftMargin = noticeView.screenScale.dp(10);
        addView(createTextView3, layoutParams2);
    }

    /**
     * Rebinds the row for slot, with selected being the caller's focus state. Text, badge and
     * description are rewritten on every call, but the poster only when the key changes.
     */
    public final void bind(CacheSlot slot, boolean selected) {
        String url;
        Bitmap cached;
        // A row is confirming when its key matches the NoticeView's pending delete key, and that
        // state wins over the new badge.
        boolean confirming = slot.key.equals(this.noticeView.pendingDeleteKey);
        this.titleView.setText(slot.item.item.title);
        TextView textView = this.subtitleView;
        if (confirming) {
            if (this.noticeView.screenScale.isTv()) {
                url = "OK de novo apaga · Voltar desiste";
            } else {
                url = "Toque de novo para apagar";
            }
        } else {
            // Status text is computed from the current wall-clock time, so rebinding the same slot
            // later can show different text.
            url = NoticeCache.describeStatus(slot, System.currentTimeMillis());
        }
        textView.setText(url);
        this.subtitleView.setTextColor(confirming ? -670614 : -4933440);
        Set unseenKeys = this.noticeView.unseenKeys;
        boolean contains = unseenKeys.contains(slot.key);
        if (confirming) {
            this.badgeView.setText("Apagar?");
            this.badgeView.setTextColor(-1117450);
            this.badgeView.setBackground(this.confirmBackground);
            this.badgeView.setVisibility(View.VISIBLE);
        } else if (contains) {
            this.badgeView.setText("NOVO");
            this.badgeView.setTextColor(-15265270);
            this.badgeView.setBackground(this.normalBackground);
            this.badgeView.setVisibility(View.VISIBLE);
        } else {
            this.badgeView.setVisibility(View.GONE);
        }
        if (selected != this.selected) {
            this.selected = selected;
            setBackground(selected ? this.noticeView.selectedBackground : null);
        }
        // The description always uses the status text, even while confirming, and appends novo
        // when the key is unseen.
        setContentDescription(slot.item.item.title + ", " + NoticeCache.describeStatus(slot, System.currentTimeMillis()) + (contains ? ", novo" : ""));
        String key = slot.key;
        if (!key.equals(this.boundId)) {
            this.boundId = key;
            // Clearing first stops a reused row from showing the previous slot's poster while the
            // new one loads.
            this.poster.setImageBitmap(null);
            url = PlaylistUtils2.posterUrl(slot.item.item.group, "w342");
            // An empty poster URL leaves the poster blank; otherwise a cached bitmap is shown at
            // once, and only a cache miss starts a load.
            if (!url.isEmpty() && (cached = this.noticeView.prefs.getCached(this.noticeView.buttonSize, url)) != null) {
                this.poster.setImageBitmap(cached);
            } else if (!url.isEmpty()) {
                // The url variable now holds the poster address rather than subtitle text, and the
                // load callback is given this row and the key being bound.
                this.noticeView.prefs.load(url, this.noticeView.buttonSize, this.noticeView.buttonSizeLarge, new CallbackAdapter2(28, this, key), null);
            }
        }
    }
}
