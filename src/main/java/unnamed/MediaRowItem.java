/*
 * Builds one row of the ChannelSearchView list: a logo on the left, then the channel title over
 * its group name. bind fills the texts and background on every call. It restarts the logo load
 * only when the channel name changes, collecting candidate logo URLs in priority order without
 * duplicates. loadLogoAt takes one candidate at a given position, showing a cached bitmap at once
 * or starting a pinned load that carries the list and position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaRowItem extends LinearLayout {
    public final ImageView logoView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ChannelSearchView owner;
    /**
     * Name of the channel whose logo this row is showing or loading. It starts empty, so the first
     * bind always loads.
     */
    public String currentId;

    public MediaRowItem(ChannelSearchView channelSearchView, Context context) {
        super(context);
        this.owner = channelSearchView;
        this.currentId = "";
        setGravity(16);
        ScreenLayout screenLayout2 = channelSearchView.settings;
        int paddingValue = screenLayout2.dp(12);
        setPadding(paddingValue, 0, screenLayout2.dp(12), 0);
        ImageView imageView = new ImageView(context);
        this.logoView = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo box is 52 by 34 dp, with a 14dp gap before the text.
        LayoutParams logoParams = new LayoutParams(screenLayout2.dp(52), screenLayout2.dp(34));
        logoParams.rightMargin = screenLayout2.dp(14);
        addView(imageView, logoParams);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(1);
        boolean isTvMode = channelSearchView.isTv;
        int titleSize = isTvMode ? 17 : 16;
        TextView titleText = channelSearchView.createLabel(titleSize, -1117450, true);
        this.titleView = titleText;
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        TextView subtitleText = channelSearchView.createLabel(13, -4933440, false);
        this.subtitleView = subtitleText;
        subtitleText.setSingleLine(true);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleText);
        textLayout.addView(subtitleText);
        // The text column has zero width and weight 1, so it fills the space after the logo and
        // the padding.
        LayoutParams textParams = new LayoutParams(0, -2, 1.0F);
        addView(textLayout, textParams);
    }

    public final void bind(CategoryFilter category, boolean isSelected) {
        String groupName;
        ArrayList<String> queryVariants;
        String categoryName;
        this.titleView.setText(category.title);
        groupName = MediaUtils2.channelGroup(category);
        this.subtitleView.setText(groupName);
        ChannelSearchView channelSearchView = this.owner;
        ScreenLayout screenLayout = channelSearchView.settings;

        // Selection changes only the background drawable, each built with a 12dp value.
        if (isSelected) {
            setBackground(MediaUtils2.makeTheme(getContext(), screenLayout.dp(12)));
        } else {
            setBackground(ChannelSearchView.roundedBackground(-15263201, screenLayout.dp(12)));
        }
        categoryName = category.name;
        // Rebinding the same channel, such as a selection change, skips the reload, so the current
        // logo stays on screen.
        boolean changed = !categoryName.equals(this.currentId);
        if (changed) {
            this.currentId = categoryName;
            // The old logo is cleared first, so a recycled row never shows the previous channel's
            // image while loading.
            this.logoView.setImageBitmap(null);
            queryVariants = new ArrayList<>();
            // A non-empty excludedTerm goes first, followed by recentTerms in order with
            // duplicates dropped. For example, "a" with [a, b, a] gives [a, b].
            String excluded = category.excludedTerm;
            if (excluded != null && !excluded.isEmpty()) {
                queryVariants.add(category.excludedTerm);
            }
            // This cast requires recentTerms to be a CopyOnWriteArrayList; its iterator walks a
            // snapshot taken when iteration starts.
            CopyOnWriteArrayList<String> recentTerms = (CopyOnWriteArrayList<String>) category.recentTerms;
            Iterator<String> iterator = recentTerms.iterator();
            while (iterator.hasNext()) {
                String term = iterator.next();
                boolean contains = queryVariants.contains(term);
                if (contains) {
                    continue;
                }
                queryVariants.add(term);
            }
            int startIndex = 0;
            loadLogoAt(startIndex, categoryName, queryVariants);
        }
    }

    /**
     * Tries the candidate at index for channel expectedId.
     */
    public final void loadLogoAt(int index, String expectedId, ArrayList urls) {
        int size = urls.size();
        boolean inRange = index < size;
        int width;
        int height;
        // An index past the end returns without work. This covers an empty candidate list and
        // running out of candidates.
        if (!inRange) {
            return;
        }

        String url = (String) urls.get(index);
        ChannelSearchView channelSearchView = this.owner;
        CoverCache imageLoader = channelSearchView.catalog;
        ScreenLayout dimens = channelSearchView.settings;
        Bitmap cached;
        // The cache lookup uses the same 52dp width as the logo box.
        cached = imageLoader.getCached(dimens.dp(52), url);
        if (cached != null) {
            this.logoView.setImageBitmap(cached);
            return;
        }
        width = dimens.dp(52);
        height = dimens.dp(34);
        CallbackAdapter2 cb = new CallbackAdapter2(29, this, expectedId);
        // The result callback gets the row and the expected name. The DeferredRefreshTask gets the
        // same URL list and this index and goes in the last argument of loadPinned.
        DeferredRefreshTask retry = new DeferredRefreshTask(this, expectedId, urls, index);
        channelSearchView.catalog.loadPinned(url, width, height, cb, retry);
    }
}
