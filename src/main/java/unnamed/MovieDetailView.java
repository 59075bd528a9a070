/*
 * Builds the detail screen for one catalog entry on top of FocusMenuView. It shows a backdrop with
 * gradient fades, then title, metadata chips and action buttons, then rails for cast, trailers,
 * saga and similar titles. The constructor lays out the backdrop once and then calls
 * rebuildContent. That method tears down and rebuilds every focusable page from the current
 * fields. Asynchronous loads of details, collection and seasons write detail, sagaInfo and
 * seasonInfo and then call rebuildContent again, so it must handle any of them being null. Focus
 * survives each rebuild through saveState and restoreState, and onPageChanged moves the backdrop
 * as the page scrolls.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public final class MovieDetailView extends FocusMenuView {
    /**
     * True only when the package manager reports the WebView feature; supportsVideos copies it,
     * and the trailer rail in rebuildContent is built only when it is true.
     */
    public final boolean hasWebView;
    public final boolean supportsVideos;
    public final ChannelSource entry;
    public final FrameLayout backdropContainer;
    public final View backdropView;
    public final CropImageView posterImage;
    public final int posterHeight;
    /**
     * Channel source that callbacks match to entry, or null when the title is not in the user's
     * lists. Null switches the action buttons from play buttons to the reminder toggle.
     * onLayoutChanged replaces it when the lookup result changes.
     */
    public FilterState currentItem;
    /**
     * Details pair: first is the summary (texts, stats, credits), second the extras (status,
     * seasons, trailers, similar, ready flag). It stays null until the cache or the fetch supplies
     * it, and becomes null again after a failed fetch.
     */
    public PairHolder detail;
    /**
     * Collection result, requested at most once per view because sagaRequested is set before the
     * request goes out.
     */
    public QueryState sagaInfo;
    /**
     * Merged season data from loadSeasons; its sections map season numbers to episode collections,
     * and it stays null until every season fetch has answered.
     */
    public ContentSummary seasonInfo;
    /**
     * Both are reset to null at the start of each rebuild and assigned only when the alert button
     * is shown; refreshVisuals reads them to show the hint for the focused alert button.
     */
    public TextView alertButton;
    public TextView reminderLabel;
    /**
     * Hint shown in reminderLabel after a bell prefix; rebuilt whenever the alert button is built.
     */
    public String reminderText = "";
    public boolean sagaRequested;
    /**
     * Set on the first loadSeasons call and never cleared here, so each view requests seasons at
     * most once.
     */
    public boolean seasonsLoading;
    public boolean seasonsEmpty;
    /**
     * True after the details fetch returned null; rebuildContent then shows an error text instead
     * of the loading text.
     */
    public boolean loadFailed;
    /**
     * Last backdrop URL requested; loadBackdrop returns early when the URL is unchanged, so
     * repeated calls after each details update don't reload the image.
     */
    public String lastImageUrl = "";

    public MovieDetailView(Context context, CatalogManager controller, PlayerUiListener listener, ChannelSource entry) {
        super(context, controller, listener);
        this.entry = entry;
        boolean webviewPresent = false;
        // A RuntimeException from the package manager is swallowed and counts as no WebView, which
        // later hides the trailer rail.
        try {
            webviewPresent = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
        } catch (RuntimeException ignored) {
        }
        hasWebView = webviewPresent;
        supportsVideos = hasWebView;
        currentItem = controller.findItem(entry);
        // Backdrop height is a share of tileSize: 45% in landscape, 72% in portrait; with tileSize
        // 400 that gives 180 or 288 pixels.
        posterHeight = Math.round(tileSize * (config.landscape ? 0.45f : 0.72f));

        backdropContainer = new FrameLayout(context);
        // On TV the backdrop stack is drawn through a hardware layer; other devices keep the
        // default layer type.
        if (config.isTv()) {
            backdropContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // In landscape the image spans only maxTextWidth and is pinned to the top end corner; in
        // portrait it spans the full content width.
        int backdropWidth = config.landscape ? maxTextWidth : config.contentWidth;
        backdropView = new View(context);
        backdropContainer.addView(backdropView, new FrameLayout.LayoutParams(
                backdropWidth,
                posterHeight,
                Gravity.END | Gravity.TOP));
        posterImage = new CropImageView(context);
        posterImage.setCropToPadding(true);
        backdropContainer.addView(posterImage, new FrameLayout.LayoutParams(
                backdropWidth,
                posterHeight,
                Gravity.END | Gravity.TOP));

        // Horizontal fade from the opaque page color to fully transparent, with alpha 192 and 64
        // as steps, so the image's start side melts into the background behind the text.
        View leftFade = new View(context);
        leftFade.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        0xff0e1013,
                        ColorPalettes.withAlpha(0xff0e1013, 192),
                        ColorPalettes.withAlpha(0xff0e1013, 64),
                        ColorPalettes.withAlpha(0xff0e1013, 0)
                }));
        backdropContainer.addView(leftFade, new FrameLayout.LayoutParams(
                backdropWidth,
                posterHeight,
                Gravity.END | Gravity.TOP));

        View bottomFade = new View(context);
        bottomFade.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {ColorPalettes.withAlpha(0xff0e1013, 0), 0xff0e1013}));
        // The bottom fade covers the lower 45% of the backdrop; with posterHeight 288 its height
        // is round(129.6) = 130 and its top margin 288 - 130 = 158, so it ends exactly on the
        // backdrop's bottom edge because both use the same rounded value.
        FrameLayout.LayoutParams bottomFadeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                Math.round(posterHeight * 0.45f));
        bottomFadeParams.topMargin = posterHeight - Math.round(posterHeight * 0.45f);
        backdropContainer.addView(bottomFade, bottomFadeParams);
        // Inserted at index 0, so the FrameLayout draws it first and the scrolling content added
        // by the base class draws over it.
        addView(backdropContainer, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                posterHeight,
                Gravity.TOP));

        // Cached details are keyed by the details URL; only a PairHolder counts, so any other
        // cached value leaves detail null and triggers a fetch below.
        Object cached = controller.peekCached(MediaParser2.buildDetailsUrl(entry.id, entry.series));
        if (cached instanceof PairHolder) {
            detail = (PairHolder) cached;
        }
        // Built before any details arrive, so the screen first shows the entry's own data and the
        // loading text.
        rebuildContent();
        loadBackdrop();
        if (detail == null) {
            // The callback stores the result, null on failure, and sets loadFailed. It rebuilds
            // and retries the backdrop, since details can supply the image path. Extras marked
            // unavailable show the unavailable message and close this overlay.
            controller.fetchCached(MediaParser2.buildDetailsUrl(entry.id, entry.series), TmdbApi::parseDetails, value -> {
                PairHolder result = (PairHolder) value;
                detail = result;
                loadFailed = result == null;
                rebuildContent();
                loadBackdrop();
                if (result == null || !result.second.unavailable) {
                    return;
                }
                // post defers the listener call to the view's message queue, so it runs after this
                // callback or the constructor has returned.
                post(this::closeUnavailable);
            });
        } else if (detail.second.unavailable) {
            post(this::closeUnavailable);
        }
    }

    /**
     * hasReminder serves as the test for an existing reminder on this id and series flag: true
     * removes the reminder, false adds one. Both paths refresh the listener and rebuild so the
     * button label follows the new state.
     */
    // The details say this title cannot be shown: tell the user and close the overlay.
    public final void closeUnavailable() {
        backListener.onMessage("Este t\u00edtulo n\u00e3o est\u00e1 dispon\u00edvel.");
        backListener.onEvent(this);
    }

    public final void toggleReminder(String savedMessage, String removedMessage) {
        ChannelSource target = entry;
        boolean reminded = callbacks.hasReminder(target.id, target.series);
        if (reminded) {
            callbacks.removeReminder(target.id, target.series);
            backListener.onMessage(removedMessage);
        } else {
            // When the entry carries no tags but loaded details do, target becomes the entry
            // obtained from a reminder built with time 0, and it gets the details' tags before the
            // real reminder is created.
            if (target.tags.isEmpty()) {
                if (detail != null && !detail.first.tags.isEmpty()) {
                    target = TagTranslations.fromRecord(TagTranslations.toRecord(target, 0L));
                    target.tags = detail.first.tags;
                }
            }
            ItemState reminder = TagTranslations.toRecord(target, System.currentTimeMillis());
            // A false result from add is read as a full reminder list: nothing is saved and the
            // full-list message is shown instead.
            boolean added = callbacks.getProbeCache().addRecord(reminder);
            if (added) {
                callbacks.saveDiscoveredAlerts();
            }
            if (added) {
                // The banner is shown inside the activity's content view; when that view is not a
                // FrameLayout, or NoticeBanner.show returns null, the plain savedMessage is shown
                // instead.
                View root = getRootView().findViewById(android.R.id.content);
                if ((!(root instanceof FrameLayout) ? null
                        : MessageBanner.show((FrameLayout) root, config,
                        "Pronto! Quando chegar nas suas listas, o aviso aparece no sino 🔔 da tela inicial."))
                        == null) {
                    backListener.onMessage(savedMessage);
                }
            } else {
                backListener.onMessage("Seus avisos estão cheios. Tire algum para lembrar este.");
            }
        }
        backListener.onFinished();
        rebuildContent();
    }

    /**
     * Adds nothing, not even the header, for an empty list. Each ResultItem becomes a PosterCard
     * of width verticalSpacing and height cardHeight with a 12dp right margin. The row's third
     * argument is derived from the height: cardHeight 300 gives ceil(41.399994) = 42.
     */
    public final void addRailSection(String label, String title, String subtitle, ArrayList items) {
        if (!items.isEmpty()) {
            addHeader(title, subtitle);
            LinearLayout rail = new LinearLayout(getContext());
            int height = config.rowHeight;
            ScrollWatcherView railRow = addRow(rail, height, (int) Math.ceil(height * 0.13799998F));
            SlotHolder railStage = addPage(railRow, railRow);
            railStage.label = label;
            for (int index = 0; index < items.size(); index++) {
                final ResultItem item = (ResultItem) items.get(index);
                MediaCardView card = new MediaCardView(getContext());
                card.bind(item, CatalogManager.currentDay(), false, false);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(verticalSpacing, height);
                cardParams.rightMargin = dpToPx(12);
                rail.addView(card, cardParams);
                // The spoken label gains ", nas suas listas" for items already in the user's
                // lists; choosing a card opens that item through the listener.
                addItem(
                        railStage,
                        card,
                        1,
                        item.source.title + (item.hasItem() ? ", nas suas listas" : ""),
                        () -> backListener.onSessionEnded(item.source));
            }
        }
    }

    @Override
    public final void onLayoutChanged() {
        // Rebuilds only when the resolved source is a different object from the current one, so
        // layout changes that resolve to the same source cost nothing.
        FilterState resolved = callbacks.findItem(entry);
        if (resolved != currentItem) {
            currentItem = resolved;
            rebuildContent();
        }
    }

    @Override
    public final Object[] getItems() {
        // Reports the fixed tag "ficha" together with the shown entry.
        return new Object[] {"ficha", entry};
    }

    public final void rebuildContent() {
        // State is captured before the views are removed and restored as the last step, so focus
        // position carries across every rebuild.
        String[] state = saveState();
        content.removeAllViews();
        pages.clear();
        // generation is passed to the release and next-episode label helpers below.
        int generation = CatalogManager.generation();
        // Screen density scales the chip drawing in the metadata line.
        float metaScale = getResources().getDisplayMetrics().density;
        ContentSummary summary = detail == null ? null : detail.first;
        ExtraFields extra = detail == null ? null : detail.second;

        addBackHeader("Voltar", null);

        LinearLayout textRow = new LinearLayout(getContext());
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        textRow.setPadding(
                horizontalPadding,
                dpToPx(config.isTv() ? 18 : 8),
                horizontalPadding,
                dpToPx(8));
        textRow.setClipChildren(false);

        LinearLayout infoColumn = new LinearLayout(getContext());
        infoColumn.setOrientation(LinearLayout.VERTICAL);
        infoColumn.setClipChildren(false);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);
        infoParams.leftMargin = 0;
        textRow.addView(infoColumn, infoParams);

        TextView title = createTextView(config.titleTextSize, 0xffeef2f6, true);
        // The summary's tmdbTitle is used only when the entry's own title is empty and a summary
        // exists.
        title.setText(entry.title.isEmpty() && summary != null ? summary.stats.tmdbTitle : entry.title);
        TvDisplayUtils.limitLines(title, 2);
        title.setShadowLayer(8.0f, 0.0f, 0.0f, 0xaa000000);
        infoColumn.addView(title);

        String tagline = summary == null ? "" : summary.stats.tagline;
        if (!tagline.isEmpty()) {
            TextView taglineView = createTextView(17, 0xffc4a0ff, false);
            taglineView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            taglineView.setText("\u201c" + tagline + "\u201d");
            TvDisplayUtils.limitLines(taglineView, 2);
            taglineView.setPadding(0, dpToPx(2), 0, 0);
            infoColumn.addView(taglineView);
        }

        SpannableStringBuilder meta = new SpannableStringBuilder();
        String certification = summary == null ? "" : summary.stats.classification;
        if (!certification.isEmpty()) {
            int[] colors = ColorPalettes.getRatingColors(certification);
            if (colors != null) AppUtil.appendBadge(meta, certification, colors[0], colors[1], colors[2], true, metaScale);
        }
        // Uses summary.genre when it is non-empty; otherwise uses the genres that
        // MovieFormatter joins from the entry with a limit of 3.
        String metaGenre = summary == null || summary.genre.isEmpty()
                ? MovieFormatter.joinGenres(entry.series, entry.genreIds, 3)
                : summary.genre;
        String metaDate = summary == null || summary.rating.isEmpty()
                ? entry.voteAverage
                : summary.rating;
        // Prefers the summary's vote count when it is positive; runtime (the first chip's number, the
        // title's year) prefers entry.year() when positive, then summary.stats.tmdbYear, then 0.
        int voteCount = summary == null || summary.stats.votes <= 0 ? entry.voteCount : summary.stats.votes;
        int runtime = entry.year() > 0 ? entry.year() : summary == null ? 0 : summary.stats.tmdbYear;
        boolean airing = extra != null && "Em exibição".equals(extra.status);
        boolean series = entry.series;
        int duration = summary == null ? 0 : summary.flagCount;
        int seasonCount = summary == null ? 0 : summary.stats.season;
        int episodeCount = summary == null ? 0 : summary.stats.episodes;
        List<String> metaParts = new ArrayList<>();
        String kind = series ? "Série" : "Filme";
        // The first chip is the kind, plus runtime when it is positive; for an airing series a
        // dash follows it. A series with runtime 5 that is airing gives "Série · 5–"; a movie with
        // runtime 0 gives just "Filme".
        metaParts.add(runtime > 0 ? kind + " · " + runtime + (series && airing ? "–" : "") : kind);
        // Series get season and episode counts in one chip, with literal singular text for a count
        // of 1 and Strings.numbered otherwise. Their flagCount duration is prefixed with "~";
        // movies show it without the prefix.
        if (series) {
            List<String> counts = new ArrayList<>();
            if (seasonCount > 0) {
                counts.add(seasonCount == 1 ? "1 temporada" : Strings.concatIntAndString(seasonCount, " temporadas"));
            }
            if (episodeCount > 0) {
                counts.add(episodeCount == 1 ? "1 episódio" : Strings.concatIntAndString(episodeCount, " episódios"));
            }
            if (!counts.isEmpty()) {
                metaParts.add(PlaylistUtils2.join(" · ", counts));
            }
            if (duration > 0) {
                metaParts.add("~" + MovieFormatter.formatRuntime(duration));
            }
        } else if (duration > 0) {
            metaParts.add(MovieFormatter.formatRuntime(duration));
        }
        // The rating chip is added only when formatRating returns text; its "★ " prefix later makes
        // it the one highlighted chip among the metaParts.
        String rating = MovieFormatter.formatRating(voteCount, metaDate);
        if (!rating.isEmpty()) {
            metaParts.add("★ ".concat(rating));
        }
        // Comma lists become dot lists, so "Drama, Ação" is shown as "Drama · Ação"; a null or
        // blank value adds no chip.
        if (metaGenre != null && !metaGenre.trim().isEmpty()) {
            metaParts.add(metaGenre.trim().replace(", ", " · "));
        }
        // Each chip takes its three colors from getCategoryColors of its own text; the flag
        // argument is true only for the star chip.
        for (String part : metaParts) {
            int[] colors = ColorPalettes.getCategoryColors(part);
            AppUtil.appendBadge(meta, part, colors[0], colors[1], colors[2], part.startsWith("★"), metaScale);
        }
        // Release badges and the next-episode label exist only with extras and are always appended
        // with the flag set.
        if (extra != null) {
            List<String> badges = MovieFormatter.releaseMessages(generation, extra.releaseDate);
            for (String badge : badges) {
                int[] colors = ColorPalettes.getCategoryColors(badge);
                AppUtil.appendBadge(meta, badge, colors[0], colors[1], colors[2], true, metaScale);
            }
            String nextEpisode = MovieFormatter.nextEpisodeLabel(extra.nextEpisode, generation);
            if (!nextEpisode.isEmpty()) {
                int[] colors = ColorPalettes.getCategoryColors(nextEpisode);
                AppUtil.appendBadge(meta, nextEpisode, colors[0], colors[1], colors[2], true, metaScale);
            }
        }
        // The metadata view is added only when at least one badge or chip was appended.
        if (meta.length() > 0) {
            TextView metaView = createTextView(14, 0xffeef2f6, false);
            metaView.setText(meta);
            AppUtil.applyLineSpacing(metaView);
            metaView.setPadding(0, dpToPx(10), 0, 0);
            infoColumn.addView(metaView);
        }

        // Prefers summary.overview over entry.overview. When both are empty it shows the loading text
        // while details are pending, the error text after a failed fetch, and no view when details
        // loaded without text.
        String description = summary == null || summary.overview.isEmpty()
                ? entry.overview
                : summary.overview;
        if (description.isEmpty()) {
            description = detail == null && !loadFailed
                    ? "Carregando…"
                    : loadFailed
                    ? "Não foi possível carregar a ficha agora. Tente de novo em instantes."
                    : "";
        }
        if (!description.isEmpty()) {
            TextView descriptionView = createTextView(
                    config.isTv() ? 16 : 15,
                    0xffdcdce4,
                    false);
            descriptionView.setText(description);
            descriptionView.setLineSpacing(dpToPx(2), 1.0f);
            // The line limit applies only outside touch mode: 4 lines on TV, 5 elsewhere.
            if (!touchMode) {
                TvDisplayUtils.limitLines(descriptionView, config.isTv() ? 4 : 5);
            }
            descriptionView.setPadding(0, dpToPx(10), 0, 0);
            // In portrait the description takes 58% of maxTextWidth, so 1000 pixels gives 580; in
            // landscape it fills the column.
            int descriptionWidth = config.landscape ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(maxTextWidth * 0.58f);
            infoColumn.addView(descriptionView, new LinearLayout.LayoutParams(
                    descriptionWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        FlowLayout buttons = new FlowLayout(getContext(), dpToPx(10));
        buttons.setClipChildren(false);
        buttons.setClipToPadding(false);
        infoColumn.setClipChildren(false);
        buttons.setPadding(0, dpToPx(16), 0, dpToPx(4));
        infoColumn.addView(buttons);
        // Cleared on every rebuild; only the season-alert branch below assigns them again.
        alertButton = null;
        reminderLabel = null;

        // Every action button goes into this one focus page labelled "botoes", backed by textRow.
        SlotHolder textStage = addPage(textRow, null);
        textStage.label = "botoes";
        // A title in the lists gets play buttons; otherwise the only leading button is the
        // reminder toggle.
        if (currentItem != null) {
            FilterState currentResolved = callbacks.resolveChannel(currentItem);
            if (entry.series) {
                // Seasons load lazily on the first rebuild; loadSeasons rebuilds when all answers
                // arrive, so the first pass shows a plain "Assistir" without an episode.
                if (seasonInfo == null) {
                    loadSeasons(currentResolved);
                }
                DownloadProgress progress = callbacks.getProgressStore()
                        .getById(ProgressStore.cacheKey(currentResolved));
                EpisodeItem nextEpisode;
                if (seasonInfo == null) {
                    nextEpisode = null;
                } else {
                    // For example, sections {2:[E2,E1], 1:[E1]} order as S1E1, S2E1, S2E2. If
                    // lastKey matches S2E1 and it is finished, S2E2 is chosen. A finished last
                    // episode stays selected because nothing follows it. With no match, S1E1
                    // stays.
                    TreeMap sections = seasonInfo.sections;
                    String lastKey = progress == null ? "" : progress.title;
                    boolean finished = progress != null && progress.finished();
                    // All episodes in season order, then episode order within each season
                    ArrayList<EpisodeItem> ordered = new ArrayList<>();
                    ArrayList<Integer> seasonNumbers = new ArrayList<Integer>(sections.keySet());
                    Collections.sort(seasonNumbers);
                    for (Integer seasonNumber : seasonNumbers) {
                        ArrayList<EpisodeItem> episodes =
                                new ArrayList<>((Collection<EpisodeItem>) sections.get(seasonNumber));
                        Collections.sort(episodes, (first, second) -> Integer.compare(first.episode, second.episode));
                        ordered.addAll(episodes);
                    }
                    nextEpisode = null;
                    if (!ordered.isEmpty()) {
                        nextEpisode = ordered.get(0);
                        if (!lastKey.isEmpty()) {
                            // The last watched episode, or the one after it once it was finished
                            for (int i = 0; i < ordered.size(); i++) {
                                EpisodeItem candidate = ordered.get(i);
                                if (ProgressStore.episodeKey(candidate.season, candidate.episode).equals(lastKey)) {
                                    nextEpisode = finished && i + 1 < ordered.size() ? ordered.get(i + 1) : candidate;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Progress is read per series key and episode key. An empty remaining text means
                // no resume point, so the label says "Assistir" and playback starts at 0.
                DownloadProgress episodeProgress = nextEpisode == null
                        ? null
                        : callbacks.getProgressStore().getEpisode(
                                ProgressStore.cacheKey(currentResolved),
                                ProgressStore.episodeKey(nextEpisode.season, nextEpisode.episode));
                String remaining = episodeProgress == null
                        ? ""
                        : MediaUtils2.formatRemaining(episodeProgress.downloaded, episodeProgress.total);
                long startPosition = remaining.isEmpty() ? 0L : episodeProgress.downloaded;
                // Builds labels such as "Continuar T2:E3" or "Assistir T2:E3"; without a known
                // episode it is just "Assistir".
                String playLabel = nextEpisode == null
                        ? "Assistir"
                        : (!remaining.isEmpty() ? "Continuar " : "Assistir ") + "T" + nextEpisode.season
                        + ":E" + nextEpisode.episode;
                TextView playButton = addActionButton(IconText.withIcon(
                        getContext(),
                        "ic_play",
                        playLabel));
                addActionButtonTo(buttons, playButton);
                final EpisodeItem episode = nextEpisode;
                DelayedViewAction first = addItem(
                        textStage,
                        playButton,
                        0,
                        Strings.concatStrings(playLabel, ", está nas suas listas"),
                        () -> backListener.onBufferSegment(currentResolved, episode, startPosition, 0));
                // Emphasis 2 is given only to the first play button of either branch; every other
                // button in this page gets 0.
                first.attempts = 2;
            }
            // Movie progress feeds the resume position; series skip it because their resume point
            // comes from the episode progress above.
            DownloadProgress movieProgress = entry.series
                    ? null
                    : callbacks.getProgressStore().getById(ProgressStore.cacheKey(currentResolved));
            long startTime = movieProgress == null ? 0L : movieProgress.downloaded;
            List<String> labels;
            // Series get an empty list, so the loop below adds no buttons for them.
            if (entry.series) {
                labels = new ArrayList<>();
            } else {
                String remaining = movieProgress == null
                        ? ""
                        : MediaUtils2.formatRemaining(movieProgress.downloaded, movieProgress.total);
                List<String> options = new ArrayList<>();
                // With a resume point the movie gets two buttons, continue with the remaining time
                // and start over; otherwise a single "Assistir".
                if (remaining != null && !remaining.isEmpty()) {
                    options.add("Continuar · ".concat(remaining));
                    options.add("Do início");
                } else {
                    options.add("Assistir");
                }
                labels = options;
            }
            for (int labelIndex = 0; labelIndex < labels.size(); labelIndex++) {
                String label = labels.get(labelIndex);
                TextView button = addActionButton(labelIndex == 0
                        ? IconText.withIcon(getContext(), "ic_play", label)
                        : label);
                addActionButtonTo(buttons, button);
                // Only a label starting with "Continuar" resumes, clamped to at least 0; "Do
                // início" and "Assistir" start at 0.
                final long start = label != null && label.startsWith("Continuar") ? Math.max(0L, startTime) : 0L;
                DelayedViewAction labelItem = addItem(
                        textStage,
                        button,
                        0,
                        label + (labelIndex == 0 ? ", está nas suas listas" : ""),
                        () -> backListener.onStreamStarted(currentResolved, start));
                labelItem.attempts = labelIndex == 0 ? 2 : 0;
            }
        } else {
            // Here hasReminder again serves as the reminder state: it decides the button text and
            // spoken label, and the action toggles it.
            boolean reminded = callbacks.hasReminder(entry.id, entry.series);
            TextView reminder = addActionButton(reminded ? "Lembrando ✓" : "🔔 Lembrar quando chegar nas minhas listas");
            addActionButtonTo(buttons, reminder);
            DelayedViewAction first = addItem(
                    textStage,
                    reminder,
                    0,
                    reminded
                            ? "Lembrando. OK para não lembrar mais"
                            : "Lembrar quando chegar nas minhas listas",
                    () -> toggleReminder(
                            "Lembrete salvo.",
                            "Lembrete removido."));
            first.attempts = 0;
        }

        // The seasons button is shown only for series whose extras list seasons.
        if (entry.series && extra != null && !extra.seasons.isEmpty()) {
            ArrayList<SeasonEntry> tmdbSeasons = extra.seasons;
            TextView seasonsButton = addActionButton("Temporadas");
            addActionButtonTo(buttons, seasonsButton);
            int firstSeason;
            // With local season data, the season opened is the one findSeasonPosition picks from
            // the progress title among the local season numbers. Otherwise the first listed season
            // with a positive number is used: seasons [0, 1, 2] give 1, and [0] alone gives 0.
            if (currentItem != null && seasonInfo != null && !seasonInfo.sections.isEmpty()) {
                ArrayList<Integer> seasonNumbers = new ArrayList<Integer>(seasonInfo.sections.keySet());
                DownloadProgress progress = callbacks.getProgressStore().getById(ProgressStore.cacheKey(
                        callbacks.resolveChannel(currentItem)));
                firstSeason = seasonNumbers.get(TagTranslations.findSeasonPosition(
                        progress == null ? "" : progress.title,
                        seasonNumbers));
            } else {
                // First season with a positive number, else the first listed
                firstSeason = tmdbSeasons.get(0).number;
                for (SeasonEntry season : tmdbSeasons) {
                    if (season.number > 0) {
                        firstSeason = season.number;
                        break;
                    }
                }
            }
            final int seasonToOpen = firstSeason;
            addItem(
                    textStage,
                    seasonsButton,
                    0,
                    "Temporadas",
                    () -> backListener.onSeasonSelected(entry, detail, seasonToOpen));
            if (currentItem != null) {
                FilterState seriesSource = callbacks.resolveChannel(currentItem);
                if (seasonInfo == null) {
                    loadSeasons(seriesSource);
                }
                // nextSeason is 0 while local seasons are unloaded; otherwise findNextValue
                // compares the listed seasons with the local section keys.
                int nextSeason = seasonInfo == null
                        ? 0
                        : TagTranslations.findNextValue(tmdbSeasons, seasonInfo.sections.keySet());
                // hasReminder with the series flag forced true gives the alert state shown on the
                // button.
                boolean alerts = callbacks.hasReminder(entry.id, true);
                // The alert button appears when a next season number exists, or when seasons are
                // loaded and extras carry a next episode; && binds before ||.
                if (nextSeason > 0 || seasonInfo != null && extra.nextEpisode != null) {
                    alertButton = addActionButton((nextSeason > 0 ? alerts : alerts)
                            ? "🔔 Avisando"
                            : "🔔 Avisar");
                    addActionButtonTo(buttons, alertButton);
                    // The hint reuses the spoken wording and adds the "ligado" suffix while alerts
                    // are on; refreshVisuals shows it only while the alert button is focused.
                    reminderText = ((nextSeason > 0
                            ? Strings.joinWithInt("Avisa quando a Temporada ", nextSeason, " chegar nas suas listas")
                            : "Avisa quando chegarem episódios novos nas suas listas") + (alerts ? " · ligado (OK desliga)" : ""));
                    final int seasonToAlert = nextSeason;
                    DelayedViewAction first = addItem(
                            textStage,
                            alertButton,
                            0,
                            (alerts ? "Avisando. " : "") + (nextSeason > 0
                                    ? Strings.joinWithInt("Avisa quando a Temporada ", nextSeason, " chegar nas suas listas")
                                    : "Avisa quando chegarem episódios novos nas suas listas") + (alerts ? ". OK para não avisar mais" : ""),
                            new AlertTask(this, seasonToAlert, 1));
                    first.attempts = 0;
                }
            }
        }

        // The details button is always added, whether or not the title is in the lists.
        TextView detailsButton = addActionButton("Mais informações");
        addActionButtonTo(buttons, detailsButton);
        addItem(
                textStage,
                detailsButton,
                0,
                "Mais informações",
                () -> backListener.onSessionState(entry, detail, currentItem != null));

        // The marker copies the details button's minimum height and vertical padding so it lines
        // up in the flow; it gets no addItem, so it never takes focus.
        if (currentItem != null) {
            TextView marker = createTextView(14, 0xff58c980, true);
            marker.setText("✓ Nas listas");
            marker.setGravity(Gravity.CENTER_VERTICAL);
            marker.setMinHeight(detailsButton.getMinHeight());
            marker.setPadding(
                    dpToPx(4),
                    detailsButton.getPaddingTop(),
                    dpToPx(4),
                    detailsButton.getPaddingBottom());
            addActionButtonTo(buttons, marker);
            // The hint label exists only outside touch mode and starts invisible; refreshVisuals
            // switches its visibility.
            if (alertButton != null && !touchMode) {
                TextView reminderInfo = createTextView(14, 0xfff5c46a, true);
                reminderInfo.setPadding(0, dpToPx(10), 0, 0);
                reminderInfo.setVisibility(View.INVISIBLE);
                reminderLabel = reminderInfo;
                infoColumn.addView(reminderInfo);
            }
        }
        content.addView(textRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cast sizes derive from verticalSpacing: 200 gives a 144-pixel round photo, a 184-pixel
        // card width and a row height of 44dp plus 144.
        int mediaAspect = verticalSpacing;
        if (summary != null) {
            MediaInfo2 stats = summary.stats;
            if (!stats.principalCredits.isEmpty() || !stats.extraCredits.isEmpty()) {
                addHeader("Elenco", null);
                LinearLayout cast = new LinearLayout(getContext());
                int castWidth = Math.round(mediaAspect * 0.72f);
                int castGap = Math.round(mediaAspect * 0.92f);
                int rowHeight = dpToPx(44) + castWidth;
                ScrollWatcherView castRow = addRow(cast, rowHeight, 0);
                SlotHolder peopleStage = addPage(castRow, castRow);
                peopleStage.label = "elenco";
                // Principal credits come before extra credits, and at most 24 people are shown.
                // Entries with an empty name are skipped. A positive count already seen is skipped
                // as a duplicate. Counts of 0 or less are never deduplicated and get no action.
                HashSet<Integer> seenIds = new HashSet<>();
                int shown = 0;
                for (List<ProfileData> group : Arrays.asList(stats.principalCredits, stats.extraCredits)) {
                    for (final ProfileData entryCredit : group) {
                        if (shown >= 24 || entryCredit.title.isEmpty()) {
                            continue;
                        }
                        if (entryCredit.count > 0 && !seenIds.add(entryCredit.count)) {
                            continue;
                        }
                        shown++;
                        FrameLayout personCard = new FrameLayout(getContext());
                        personCard.setClipChildren(false);
                        LinearLayout visual = new LinearLayout(getContext());
                        visual.setOrientation(LinearLayout.VERTICAL);
                        visual.setGravity(Gravity.CENTER_HORIZONTAL);
                        FrameLayout.LayoutParams visualParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        FrameLayout photoFrame = new FrameLayout(getContext());
                        GradientDrawable frameBackground = new GradientDrawable();
                        frameBackground.setShape(GradientDrawable.OVAL);
                        frameBackground.setColor(0xff1f2329);
                        photoFrame.setBackground(frameBackground);
                        // Clipping to the oval background's outline makes the photo round.
                        photoFrame.setClipToOutline(true);
                        if (config.isTv()) {
                            photoFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        }
                        TextView initial = createTextView(22, 0xffb4b8c0, true);
                        // The uppercase first letter, uppercased with the pt-BR locale, is given
                        // to PosterImageView as its placeholder view.
                        initial.setText(entryCredit.title.substring(0, 1).toUpperCase(new Locale("pt", "BR")));
                        initial.setGravity(Gravity.CENTER);
                        photoFrame.addView(initial, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        PosterImageView photo = new PosterImageView(this, getContext(), entryCredit.imageUrl, castWidth, castWidth, initial);
                        photo.focusEnabled = true;
                        photo.setScaleType(ImageView.ScaleType.MATRIX);
                        photoFrame.addView(photo, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        visual.addView(photoFrame, new LinearLayout.LayoutParams(castWidth, castWidth));
                        TextView name = createTextView(13, 0xffeef2f6, true);
                        name.setText(entryCredit.title);
                        name.setSingleLine(true);
                        TvDisplayUtils.enableTrackedMarquee(name);
                        name.setGravity(Gravity.CENTER);
                        name.setPadding(0, dpToPx(6), 0, 0);
                        visual.addView(name, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        TextView role = createTextView(12, 0xffb4b8c0, false);
                        role.setText(entryCredit.subtitle);
                        role.setSingleLine(true);
                        TvDisplayUtils.enableTrackedMarquee(role);
                        role.setGravity(Gravity.CENTER);
                        visual.addView(role, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        personCard.addView(visual, visualParams);
                        addItem(
                                peopleStage,
                                personCard,
                                1,
                                entryCredit.title + (entryCredit.subtitle.isEmpty() ? "" : ", " + entryCredit.subtitle),
                                entryCredit.count > 0
                                        ? () -> backListener.onErrorCode(entryCredit.count, entryCredit.title)
                                        : null);
                        LinearLayout.LayoutParams personParams = new LinearLayout.LayoutParams(castGap, rowHeight);
                        personParams.rightMargin = dpToPx(12);
                        cast.addView(personCard, personParams);
                    }
                }
            }
        }

        if (supportsVideos && extra != null && !extra.trailers.isEmpty()) {
            addHeader("Trailers e vídeos", null);
            LinearLayout videos = new LinearLayout(getContext());
            // Trailer cards are 1.9 times verticalSpacing wide and 16:9 in height with integer
            // division: 200 gives 380 by 3420 / 16 = 213.
            int videoWidth = Math.round(mediaAspect * 1.9f);
            int videoHeight = (videoWidth * 9) / 16;
            ScrollWatcherView videoRow = addRow(videos, videoHeight, 0);
            SlotHolder videoStage = addPage(videoRow, videoRow);
            videoStage.label = "videos";
            List<MediaEntry2> videoItems = extra.trailers;
            for (int index = 0; index < videoItems.size(); index++) {
                final MediaEntry2 video = videoItems.get(index);
                FrameLayout videoCard = new FrameLayout(getContext());
                FrameLayout videoFrame = new FrameLayout(getContext());
                GradientDrawable frameDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[] {0xff2a3a5a, 0xff0e121e});
                frameDrawable.setCornerRadius(dpToPx(10));
                videoFrame.setBackground(frameDrawable);
                videoFrame.setClipToOutline(true);
                videoCard.addView(videoFrame, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                // YouTube thumbnail for the video's key, if it has one
                String videoKey = MediaInfo2.extractYoutubeId(video.imageUrl);
                // A video without an extractable key gets an empty image URL.
                String videoImage = videoKey.isEmpty()
                        ? ""
                        : Strings.concatThree("https://i.ytimg.com/vi/", videoKey, "/hqdefault.jpg");
                PosterImageView thumbnail = new PosterImageView(this, getContext(), videoImage, videoWidth, videoHeight, null);
                videoFrame.addView(thumbnail, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                View scrim = new View(getContext());
                scrim.setBackground(new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {0x00000000, 0x33000000, 0xcc000000}));
                videoFrame.addView(scrim, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                TextView play = createTextView(22, 0xffeef2f6, true);
                play.setText(IconText.withIcon(getContext(), "ic_play", ""));
                play.setGravity(Gravity.CENTER);
                GradientDrawable playBackground = new GradientDrawable();
                playBackground.setShape(GradientDrawable.OVAL);
                playBackground.setColor(0x99000000);
                playBackground.setStroke(Math.max(1, dpToPx(2)), 0xccffffff);
                play.setBackground(playBackground);
                int playSize = dpToPx(config.isTv() ? 52 : 44);
                videoFrame.addView(play, new FrameLayout.LayoutParams(playSize, playSize, Gravity.CENTER));
                TextView videoTitle = createTextView(13, 0xffeef2f6, true);
                videoTitle.setText(video.title);
                videoTitle.setSingleLine(true);
                TvDisplayUtils.enableTrackedMarquee(videoTitle);
                videoTitle.setPadding(dpToPx(10), 0, dpToPx(10), dpToPx(8));
                videoTitle.setShadowLayer(6.0f, 0.0f, 1.0f, 0xcc000000);
                videoFrame.addView(
                        videoTitle,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM));
                LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(videoWidth, videoHeight);
                videoParams.rightMargin = dpToPx(12);
                videos.addView(videoCard, videoParams);
                addItem(
                        videoStage,
                        videoCard,
                        1,
                        video.title,
                        () -> post(new WorkTask(this, 12, video, videoItems)));
            }
        }

        if (summary != null) {
            int collectionId = summary.stats.collectionId;
            // A saga exists only for movies with a positive collectionId. sagaRequested is set
            // before the fetch, so later rebuilds never request it again. If the result is null or
            // has a single part, sagaInfo stays null and the rail is never shown.
            if (collectionId > 0 && !entry.series) {
                if (sagaInfo == null && !sagaRequested) {
                    sagaRequested = true;
                    // ResultCallback2 (default kind) adds the parts of other collections with the
                    // same name before PlaybackResultHandler mode 2 stores the saga and rebuilds.
                    callbacks.fetchCached(
                            collectionId <= 0 ? null : TmdbApi.collectionUrl(collectionId),
                            TmdbApi::parseCollectionInfo,
                            new ResultCallback2(callbacks, new PlaybackResultHandler(this, 2), collectionId, 3));
                }
                if (sagaInfo != null) {
                    // The title is "Saga" when the collection's query text is empty, otherwise
                    // "Saga: " followed by it.
                    addRailSection(
                            "saga",
                            sagaInfo.query.isEmpty() ? "Saga" : "Saga: " + sagaInfo.query,
                            "assista na ordem",
                            callbacks.toResults(sagaInfo.results));
                }
            }
        }
        if (extra != null && !extra.similar.isEmpty()) {
            addRailSection("parecidos", "Parecidos com este", null, callbacks.toResults(extra.similar));
        }
        restoreState(state);
    }

    /**
     * The fade-in runs only when requested and not in RTL; cached images arrive with fade false
     * and appear at once.
     */
    public final void showBackdrop(Bitmap bitmap, boolean fade) {
        posterImage.setImageBitmap(bitmap);
        if (fade && !rtl) {
            posterImage.setAlpha(0.0f);
            posterImage.animate().alpha(1.0f).setDuration(260L).start();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // Scaling to a single filtered pixel averages the image color. That color, at alpha
            // 85, ends a left-to-right gradient behind the image that starts from the opaque page
            // color.
            int color = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
            int[] colors = new int[] {
                    0xff0e1013,
                    Color.argb(85, Color.red(color), Color.green(color), Color.blue(color))
            };
            backdropView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        }
    }

    /**
     * Fetches details for at most three season candidates in parallel. Each answer is stored at
     * its own index, so the merge follows candidate order whatever order the callbacks arrive in.
     * DispatchCallback kind 0 counts the answers down on the one-element counter and merges and
     * rebuilds with every non-empty answer so far.
     */
    public final void loadSeasons(final FilterState seriesSource) {
        if (seasonsLoading) {
            return;
        }
        seasonsLoading = true;
        ArrayList<Candidate> candidates = MediaUtils3.sortCandidates(
                seriesSource,
                null,
                callbacks.allSegmentIndexes(),
                null,
                null);
        // Five candidates give total 3; zero candidates set seasonsEmpty and return without any
        // fetch.
        final int total = Math.min(candidates.size(), 3);
        if (total == 0) {
            seasonsEmpty = true;
            return;
        }
        final ContentSummary[] partial = new ContentSummary[total];
        final int[] remaining = {total};
        for (int i = 0; i < total; i++) {
            callbacks.fetchInfo(candidates.get(i), MediaType2.SERIE, new DispatchCallback(this, remaining, partial, i));
        }
    }

    public final void loadBackdrop() {
        // The entry's backdropPath is preferred; otherwise detail.first.backdropUrl is used, or an empty
        // string while details are missing.
        String source = !entry.backdropPath.isEmpty()
                ? entry.backdropPath
                : detail == null ? "" : detail.first.backdropUrl;
        String url = PlaylistUtils2.posterUrl(
                source,
                PlaylistUtils2.imageWidthFor(getResources().getDisplayMetrics().widthPixels, rtl));
        // An empty URL or the URL already shown ends the call, so the many calls from detail
        // updates load each image at most once.
        if (url.isEmpty() || url.equals(lastImageUrl)) {
            return;
        }
        // The URL is remembered before the load starts, so a second call during the download
        // returns early instead of loading again.
        lastImageUrl = url;
        int width = config.landscape ? maxTextWidth : config.contentWidth;
        Bitmap cached = theme.getCached(width, url);
        if (cached != null) {
            showBackdrop(cached, false);
            return;
        }
        // A cache miss loads asynchronously at the backdrop size and fades in on success; errors
        // and null bitmaps leave the current image.
        theme.load(url, width, posterHeight, bitmap -> {
            if (bitmap != null) {
                showBackdrop(bitmap, true);
            }
        }, null);
    }

    @Override
    public final void refreshVisuals() {
        super.refreshVisuals();
        if (reminderLabel != null) {
            boolean pending = false;
            // Both bounds checks guard against stale selection indexes after a rebuild has shrunk
            // the pages or the row's items.
            if (alertButton != null && !touchMode && selectedIndex < pages.size()) {
                SlotHolder row = (SlotHolder) pages.get(selectedIndex);
                pending = row.position < row.items.size()
                        && ((DelayedViewAction) row.items.get(row.position)).view == alertButton;
            }
            String text = "🔔 " + reminderText;
            // Text and visibility are set only when they differ, so calls that change nothing
            // leave the label's current text and visibility untouched.
            if (!text.contentEquals(reminderLabel.getText())) {
                reminderLabel.setText(text);
            }
            int visibility = pending ? View.VISIBLE : View.INVISIBLE;
            if (reminderLabel.getVisibility() != visibility) {
                reminderLabel.setVisibility(visibility);
            }
        }
    }

    @Override
    public final void onPageChanged(int pixelOffset) {
        // The backdrop moves up with the scroll until it is fully gone: with posterHeight 288, an
        // offset of 100 gives -100 and an offset of 500 stops at -288.
        backdropContainer.setTranslationY(-Math.min(pixelOffset, posterHeight));
    }

    // One action button of the text area: a bold single-line label that the focus styles of
    // FocusMenuView colour by its state.
    public final TextView addActionButton(CharSequence label) {
        TextView button = createTextView(config.isTv() ? 17 : 15, 0xFFEEF2F6, true);
        button.setText(label);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(18), dpToPx(10), dpToPx(18), dpToPx(10));
        button.setBackground(roundedBackground(0xFF1F2329, dpToPx(22)));
        return button;
    }

    /**
     * Each button gets wrap-content LinearLayout params with a 10dp right margin before it goes
     * into the flow group.
     */
    public final void addActionButtonTo(FlowLayout group, TextView button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dpToPx(10);
        group.addView(button, params);
    }
}
