package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public final class ContentRowView extends LinearLayout {
    public final HomeView layoutSpec;
    public MediaSection rowData;
    public final BadgedPosterView[] cards;
    public final TextView titleView;
    public final FrameLayout cardsContainer;
    public int selectedIndex;
    public int pressedIndex;
    public ProgressPillDrawable badgeBackground;
    public int rowOffset;

    public ContentRowView(HomeView v, Context ctx) {
        super(ctx);
        layoutSpec = v;
        cards = new BadgedPosterView[v.columnCount];
        selectedIndex = -1;
        pressedIndex = -1;
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        titleView = v.makeTextView(18, 0xffeef2f6, true);
        titleView.setPadding(v.dp(12), v.dp(2), v.dp(12), v.dp(2));
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.leftMargin = v.horizontalPadding - v.dp(12);
        titleLp.bottomMargin = v.dp(12);
        addView(titleView, titleLp);
        titleView.setOnClickListener(new ClickHandler3(this, 12));
        titleView.setFocusable(false);
        cardsContainer = new FrameLayout(ctx);
        cardsContainer.setClipChildren(false);
        for (int i = 0; i < cards.length; i++) {
            this.cards[i] = new BadgedPosterView(v, ctx);
            TvDisplayUtils.setClickListenerNotFocusable(cards[i], new ItemClickListener2(this, i, 10));
            cards[i].setOnLongClickListener(new LongClickHandler(this, i, 2));
            cards[i].setFocusable(false);
            FrameLayout.LayoutParams clp =
                new FrameLayout.LayoutParams(layoutSpec.posterWidth, layoutSpec.posterHeight);
            clp.leftMargin = i * layoutSpec.itemSpacing + layoutSpec.horizontalPadding;
            cardsContainer.addView(cards[i], clp);
        }
        int cw = layoutSpec.screenWidth - layoutSpec.posterWidth + (layoutSpec.horizontalPadding + layoutSpec.itemSpacing);
        int ch = layoutSpec.posterHeight + layoutSpec.dp(16);
        LayoutParams clp2 = new LayoutParams(cw, ch);
        addView(cardsContainer, clp2);
    }

    public final void bind(MediaSection list, int offset, boolean active) {
        rowData = list;
        rowOffset = offset;
        boolean adult = list.isAdult && !layoutSpec.adultsUnlocked;
        List<FilterState> items = list.items;
        String base = list.title;
        String title;
        if (layoutSpec.tab == 1
                || layoutSpec.tab == 2
                || layoutSpec.tab == 4
                || layoutSpec.tab == 3) {
            title = Strings.newBuilder(base, "  ·  ")
                    .append(String.format(new Locale("pt", "BR"), "%,d", items.size()))
                    .toString();
        } else {
            title = base;
        }
        boolean showDone = active && layoutSpec.rowMode;
        CharSequence display = showDone && !adult ? Strings.concatStrings(title, "     Ver todos ›") : title;
        if (adult) {
            display = IconText.withIcon(getContext(), title, "ic_cadeado");
        }
        if (layoutSpec.phoneLayout && layoutSpec.isRowTab() && !adult) {
            String suffix = Strings.concatStrings(title, "   Ver todos ›");
            if (titleView.getPaint().measureText(suffix) + layoutSpec.dp(24)
                    > layoutSpec.layoutConfig.screenWidth - layoutSpec.horizontalPadding) {
                suffix = Strings.concatStrings(title, "  ›");
            }
            SpannableString s = new SpannableString(suffix);
            s.setSpan(
                    new ForegroundColorSpan(0xffeef2f6),
                    title.length(),
                    suffix.length(),
                    0);
            display = s;
        }
        if (!TextUtils.equals(display, titleView.getText())) {
            titleView.setText(display);
        }
        titleView.setTextColor(showDone || active ? 0xffeef2f6 : 0xffb4b8c0);
        if (showDone && badgeBackground == null) {
            badgeBackground = new ProgressPillDrawable(
                    layoutSpec.dp(14),
                    ColorPalettes.SELECTED_COLOR,
                    0xff5e636d,
                    0f,
                    0f,
                    0);
        }
        titleView.setBackground(showDone ? badgeBackground : null);
        boolean continueRow =
                base.equals("Continuar assistindo") || base.equals("Já assistidos");
        boolean rankedRow =
                base.equals("Top 10 nas suas listas") || base.equals("Em alta hoje");
        boolean scroll =
                active
                        && !layoutSpec.rowMode
                        && !adult
                        && !layoutSpec.phoneLayout
                        && layoutSpec.layoutConfig.isTv()
                        && offset < items.size();
        // Extra gap after the first card when it is shown enlarged
        int scrollGap = scroll ? Math.round(layoutSpec.posterWidth * 0.14999998F) : 0;
        for (int i = 0; i < cards.length; i++) {
            int dataIndex = offset + i;
            BadgedPosterView card = cards[i];
            FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) card.getLayoutParams();
            int offsetLeft = layoutSpec.itemSpacing * i + layoutSpec.horizontalPadding + (i > 0 ? scrollGap : 0);
            if (clp.width != layoutSpec.posterWidth || clp.leftMargin != offsetLeft) {
                clp.width = layoutSpec.posterWidth;
                clp.leftMargin = offsetLeft;
                card.setLayoutParams(clp);
            }
            ImageView img = card.poster;
            TextView txt = card.titleView;
            card.selected = active && i == 0 && scroll;
            HomeView host = card.host;
            if (dataIndex < items.size()) {
                card.setVisibility(View.VISIBLE);
                TextView genre = card.genreBadge;
                TextView epBadge = card.subtitleView;
                View watchT = card.topShade;
                View progress = card.progressBar;
                View hd = card.qualityBadge;
                FilterState item;
                if (adult) {
                    card.focusListener = null;
                    card.currentUrl = "";
                    img.setImageBitmap(null);
                    txt.setText(
                            IconText.withIcon(
                                    card.getContext(),
                                    "ic_cadeado",
                                    ""));
                    txt.setTextSize(30f);
                    txt.setGravity(17);
                    txt.setVisibility(View.VISIBLE);
                    epBadge.setVisibility(View.GONE);
                    genre.setVisibility(View.GONE);
                    hd.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    watchT.setVisibility(View.GONE);
                } else {
                    item = items.get(dataIndex);
                    int seasons = rankedRow ? dataIndex + 1 : 0;
                    DownloadProgress wh =
                            continueRow
                                    ? host.model.getProgressStore().getById(ProgressStore.cacheKey(item))
                                    : null;
                    int whPct = wh == null ? 0 : wh.finished() ? 100 : wh.percent();
                    boolean isNew = false;
                    if (!continueRow && seasons == 0) {
                        Integer countObj = host.model.doneCounts.get(ProgressStore.cacheKey(item));
                        int count = countObj != null ? countObj : 0;
                        int sMin = Math.max(item.sortOrder, count);
                        int gen = CatalogManager.generation();
                        isNew = HomeSections.isWithinRankWindow(sMin, gen, base);
                    }
                    MediaCard key =
                            new MediaCard(
                                    item,
                                    item.name + "\u0000" + item.sortKey,
                                    base,
                                    continueRow,
                                    seasons,
                                    whPct,
                                    isNew,
                                    wh == null ? "" : wh.url);
                    MediaCard previous = card.focusListener;
                    if (img.getDrawable() == null
                            || previous == null
                            || previous.item != item
                            || !previous.title.equals(key.title)
                            || !previous.imagePath.equals(key.imagePath)
                            || previous.adult != continueRow
                            || previous.seasonCount != seasons
                            || previous.episodeCount != whPct
                            || previous.available != isNew
                            || !previous.description.equals(key.description)) {
                        card.focusListener = key;
                        if (!PlaylistUtils2.sameChannel(card.item, item)) {
                            card.focused = false;
                            card.currentTitle = "";
                            if (card.cachedBitmap != null) {
                                card.cachedBitmap = null;
                                img.setImageBitmap(null);
                            }
                        }
                        card.item = item;
                        card.setBackground(LogoHelper.createGradientBackground(host.dp(6)));
                        String posterUrl = PlaylistUtils2.posterUrl(item.sortKey, "w342");
                        txt.setTextSize(13f);
                        txt.setPadding(
                                host.dp(8),
                                host.dp(8),
                                host.dp(8),
                                host.dp(10));
                        txt.setText(item.name);
                        txt.setGravity(seasons > 0 ? 48 : 80);
                        epBadge.setVisibility(seasons > 0 ? View.VISIBLE : View.GONE);
                        if (seasons > 0) {
                            epBadge.setText(String.valueOf(seasons));
                        }
                        progress.setVisibility(wh != null ? View.VISIBLE : View.GONE);
                        watchT.setVisibility(wh != null ? View.VISIBLE : View.GONE);
                        FrameLayout.LayoutParams glp =
                                (FrameLayout.LayoutParams) progress.getLayoutParams();
                        boolean downloading = wh != null && !wh.url.isEmpty();
                        glp.width = host.posterWidth * whPct / 100;
                        progress.setLayoutParams(glp);
                        genre.setVisibility(downloading || isNew ? View.VISIBLE : View.GONE);
                        if (downloading) {
                            genre.setText(wh.url);
                            genre.setBackground(
                                    HomeView.roundedBackground(0xcc000000, 6));
                            genre.setTextColor(0xffeef2f6);
                        } else if (isNew) {
                            genre.setText("NOVO");
                            genre.setBackground(HomeView.roundedBackground(0xffe8a93a, 6));
                            genre.setTextColor(0xff17120a);
                        }
                        boolean has4K = false;
                        for (Candidate c : item.items) {
                            if (c.quality.contains("4K")) {
                                has4K = true;
                                break;
                            }
                        }
                        hd.setVisibility(has4K && seasons == 0 ? View.VISIBLE : View.GONE);
                        boolean sameAsBase = posterUrl.equals(card.currentUrl);
                        boolean noPoster =
                                img.getDrawable() != null
                                        && (sameAsBase
                                                || (!card.currentTitle.isEmpty()
                                                        && card.currentTitle.equals(
                                                                card.currentUrl)));
                        if (noPoster) {
                            txt.setVisibility(View.GONE);
                        } else if (!card.currentTitle.isEmpty()) {
                            card.currentUrl = card.currentTitle;
                            card.loadPoster(card.currentTitle);
                        } else if (posterUrl.isEmpty()) {
                            card.currentUrl = "";
                            img.setImageBitmap(null);
                            txt.setVisibility(View.VISIBLE);
                            if (!card.focused && card.item != null) {
                                card.focused = true;
                                host.model.fetchCover(
                                        card.item,
                                        new ResultHandler(7, card, card.item));
                            }
                        } else {
                            card.currentUrl = posterUrl;
                            card.loadPoster(posterUrl);
                        }
                    }
                }
            } else {
                card.setVisibility(View.INVISIBLE);
            }
            boolean selected = active && i == 0 && !showDone;
            MediaUtils2.setFocusHighlight(card, card, selected, card.border,
                            card.selected ? 1.150F : 1.080F, host.dp(10));
        }
        if (!adult) {
            for (int i = offset + cards.length;
                    i < Math.min(items.size(), offset + cards.length + 6);
                    i++) {
                String url = PlaylistUtils2.posterUrl(items.get(i).sortKey, "w342");
                layoutSpec.imageLoader.preload(layoutSpec.posterWidth, layoutSpec.posterHeight, url);
            }
        }
    }
}
