/*
 * Builds the "more information" screen for a catalog title on top of FocusMenuView. The
 * constructor first turns the cached details and extra details into a TitleInfo: highlight pills,
 * dated release events, crew roles, production facts, money amounts and themes. It then builds a
 * dimmed backdrop header and one focusable page per non-empty section. Each section goes through
 * addSection, which wraps the body in a card with an accent bar, registers it with a spoken
 * summary from buildInfoSummary and records it in sectionViews. createBudgetRow puts its fill bars
 * into accentViews, and the constructor animates both lists only after restoreState has run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Tela "Mais informações" de um título: destaques, lançamentos, equipe, produção e temas.
 */
public final class TitleInfoView extends FocusMenuView {
	/**
	 * The shown title. Its title text heads the screen and is compared with the original title,
	 * isSeries picks the series or movie branch throughout, and getItems returns it.
	 */
	public final ChannelSource item;
	/**
	 * When true, a "Nas suas listas" highlight pill is added. The flag is also returned by
	 * getItems.
	 */
	public final boolean inMyLists;
	/**
	 * The overview block followed by each section card, in the order they were added. The index of
	 * each view sets its delay in the staggered entry animation.
	 */
	public final ArrayList<View> sectionViews = new ArrayList<>();
	/**
	 * Fill bars created by createBudgetRow. They start growing only after every view in
	 * sectionViews has had its start delay.
	 */
	public final ArrayList<View> accentViews = new ArrayList<>();
	public final ImageView backdropView;
	/**
	 * Starts false, so the entry animation block at the end of the constructor runs once for each
	 * instance.
	 */
	public boolean animated;
	
	public TitleInfoView(final Context context, final CatalogManager catalogManager, final PlaybackCallbacks listener, final ChannelSource item, final PairHolder cachedDetails, final boolean inMyLists) {
		super(context, catalogManager, listener);
		
		// With no cached details, every TitleInfo list stays empty and only the description
		// fallback at the end of this block can supply text.
		final ContentSummary details = cachedDetails == null ? null : cachedDetails.first;
		ExtraFields extras = cachedDetails == null ? null : cachedDetails.second;
		final boolean series = item.series;
		// The same generation value is passed to every addDate call, so all release dates are
		// built against one snapshot.
		final int generation = CatalogManager.generation();
		final TitleInfo info = new TitleInfo();
		final ArrayList<SourceEntry> production = info.production;
		final ArrayList<SourceEntry> crew = info.crew;
		final ArrayList<RankedItem> release = info.releases;
		final ArrayList<SourceEntry> highlights = info.highlights;
		if (details != null) {
			final MediaInfo2 meta = details.stats;
			// A fresh ExtraFields replaces a null extras object so that the later reads of
			// extra.status, extra.budget and similar fields need no null checks.
			final ExtraFields extra = extras == null ? new ExtraFields() : extras;
			info.tagline = meta.tagline == null ? "" : meta.tagline.trim();
			
			// Destaques
			final String score = MovieFormatter.formatRating(meta.votes, details.rating);
			if (!score.isEmpty()) TagTranslations.addLabelledEntry(highlights, "Nota", "★ ".concat(score), ColorPalettes.STAR_COLORS);
			String certification = meta.classification == null ? "" : meta.classification.trim();
			if (!certification.isEmpty()) {
				// The palette is looked up from the raw certification, before it is relabelled. If
				// no palette is found, the neutral colors are used.
				final int[] certificationColors = ColorPalettes.getRatingColors(certification);
				// For example "L" becomes "Livre" and "14" becomes "14 anos". A value such as
				// "A16" stays unchanged, because the pattern accepts only one or two digits.
				if (certification.equals("L")) certification = "Livre";
				else if (certification.matches("\\d{1,2}")) certification = certification.concat(" anos");
				TagTranslations.addLabelledEntry(highlights, "Classificação", certification, certificationColors == null ? ColorPalettes.TYPE_COLORS : certificationColors);
				// The entry just added is the last one in the list. Its label becomes the
				// certification note, which shows as the small hint in the pill and is appended in
				// the spoken summary.
				final SourceEntry ratingEntry = highlights.get(highlights.size() - 1);
				ratingEntry.label = meta.note == null ? "" : meta.note;
			}
			if (series) {
				final ArrayList<String> counts = new ArrayList<>();
				// For example, 3 seasons and 1 episode join as "3 temporadas · 1 episódio". A
				// count of zero or less is left out.
				if (meta.season > 0) counts.add(meta.season == 1 ? "1 temporada" : Strings.appendIntAndString(meta.season, " temporadas", new StringBuilder()));
				if (meta.episodes > 0) counts.add(meta.episodes == 1 ? "1 episódio" : Strings.appendIntAndString(meta.episodes, " episódios", new StringBuilder()));
				TagTranslations.addLabelledEntry(highlights, "Temporadas", TextUtils.join(" · ", counts), ColorPalettes.SEASON_COLORS);
			}
			final int runtime = details.stats.duration;
			// A non-positive runtime gives an empty string. For series the formatted runtime is
			// wrapped as "~… por episódio", and for movies it is shown as formatted.
			final String duration = runtime <= 0 ? "" : series ? "~" + MovieFormatter.formatRuntime(details.stats.duration) + " por episódio" : MovieFormatter.formatRuntime(runtime);
			TagTranslations.addLabelledEntry(highlights, "Duração", duration, ColorPalettes.DURATION_COLORS);
			final String status = extra.status;
			final int[] statusColors;
			// Maps the status text to a pill palette. Planned or in-production states get the
			// planned colors, cancelled states the cinema colors, airing or released states the
			// streaming colors, and anything else the neutral colors.
			switch (status) {
				case "Piloto":
				case "Planejada":
				case "Planejado":
				case "Anunciado":
				case "Pós-produção":
				case "Em produção":
					statusColors = ColorPalettes.UPCOMING_COLORS;
					break;
				case "Cancelada":
				case "Cancelado":
					statusColors = ColorPalettes.CINEMA_COLORS;
					break;
				case "Em exibição":
				case "Lançado":
					statusColors = ColorPalettes.STREAMING_COLORS;
					break;
				default:
					statusColors = ColorPalettes.TYPE_COLORS;
					break;
			}
			TagTranslations.addLabelledEntry(highlights, "Situação", status, statusColors);
			if (inMyLists) TagTranslations.addLabelledEntry(highlights, "Nas suas listas", "✓ Disponível", ColorPalettes.STREAMING_COLORS);
			
			// Lançamentos
			if (!series) {
				TagTranslations.addDatedEntry(release, "Estreia mundial", details.releaseDate, generation, ColorPalettes.TYPE_COLORS, "");
				TagTranslations.addDatedEntry(release, "Cinemas no Brasil", extra.cinemaDate, generation, ColorPalettes.CINEMA_COLORS, "");
				TagTranslations.addDatedEntry(release, "Streaming", extra.streamingDate, generation, ColorPalettes.STREAMING_COLORS, "");
				TagTranslations.addDatedEntry(release, "Blu-ray e DVD", extra.homeVideoDate, generation, ColorPalettes.DURATION_COLORS, "");
				TagTranslations.addDatedEntry(release, "TV aberta", extra.tvDate, generation, ColorPalettes.SEASON_COLORS, "");
			} else {
				TagTranslations.addDatedEntry(release, "Estreia", details.releaseDate, generation, ColorPalettes.TYPE_COLORS, "");
				final EpisodeInfo last = extra.lastEpisode;
				if (last != null) TagTranslations.addDatedEntry(release, "Último episódio", last.airDate, generation, ColorPalettes.SEASON_COLORS, TagTranslations.formatEpisodeTag(last.season, last.episode, last.title));
				final EpisodeInfo next = extra.nextEpisode;
				if (next != null) TagTranslations.addDatedEntry(release, "Próximo episódio", next.airDate, generation, ColorPalettes.UPCOMING_COLORS, TagTranslations.formatEpisodeTag(next.season, next.episode, next.title));
			}
			// Sorting happens after every date has been added, so the timeline order comes from
			// this comparator and not from the order of the addDate calls.
			Collections.sort(release, new SortComparators(9));
			
			// Equipe
			final String[][] credits = {{series ? "Criação" : "Direção", details.director}, {"Roteiro", meta.writer},
					{"Música", meta.musicComposer}, {"Fotografia", extra.cinematographer}, {"Montagem", extra.editor}};
			// Walks the five fixed role/name pairs. The first role reads "Criação" for series and
			// "Direção" for movies.
			for (int index = 0; index < 5; index++) {
				final String role = credits[index][0];
				final String names = credits[index][1];
				final int[] roleColors;
				// Each role gets its own badge palette. An unknown role would fall back to the
				// neutral colors.
				switch (role == null ? "" : role) {
					case "Música":
						roleColors = ColorPalettes.UPCOMING_COLORS;
						break;
					case "Criação":
					case "Direção":
						roleColors = ColorPalettes.CINEMA_COLORS;
						break;
					case "Roteiro":
						roleColors = ColorPalettes.DEFAULT_COLORS;
						break;
					case "Fotografia":
						roleColors = ColorPalettes.DURATION_COLORS;
						break;
					case "Montagem":
						roleColors = ColorPalettes.SEASON_COLORS;
						break;
					default:
						roleColors = ColorPalettes.TYPE_COLORS;
						break;
				}
				TagTranslations.addLabelledEntry(crew, role, names, roleColors);
			}
			// Elenco principal: até 4 nomes, com personagem quando houver
			final ArrayList<String> castNames = new ArrayList<>();
			final ArrayList<ProfileData> cast = meta.principalCredits;
			// Keeps at most four cast members with non-empty names. A member with an empty name is
			// skipped without counting toward the limit. For example, name "Ana" with character
			// "Maria" becomes "Ana (Maria)".
			for (int index = 0; index < cast.size(); index++) {
				final ProfileData member = cast.get(index);
				if (castNames.size() >= 4) break;
				if (member.title.isEmpty()) continue;
				castNames.add(member.subtitle.isEmpty() ? member.title : Strings.appendTwoAndString(new StringBuilder().append(member.title).append(" ("), member.subtitle, ")"));
			}
			info.cast = TextUtils.join(", ", castNames);
			
			// Produção
			final int[] neutral = ColorPalettes.TYPE_COLORS;
			// Studio and country lists arrive separated by ", ". Here the separator is switched to
			// " · " for display.
			TagTranslations.addLabelledEntry(production, "Estúdios", meta.production.replace(", ", " · "), neutral);
			if (series) TagTranslations.addLabelledEntry(production, "Canal", meta.broadcaster, neutral);
			TagTranslations.addLabelledEntry(production, "País", meta.country.replace(", ", " · "), neutral);
			TagTranslations.addLabelledEntry(production, "Idioma original", meta.language, neutral);
			TagTranslations.addLabelledEntry(production, "Idiomas falados", extra.spokenLanguages, neutral);
			// The original title is added only when its normalized form differs from the
			// normalized shown title. A null shown title compares as an empty string.
			if (!meta.originalTitle.isEmpty() && !TitleNormalizer.normalize(meta.originalTitle).equals(TitleNormalizer.normalize(item.title == null ? "" : item.title))) {
				TagTranslations.addLabelledEntry(production, "Título original", meta.originalTitle, neutral);
			}
			TagTranslations.addLabelledEntry(production, "Saga", meta.collectionName, neutral);
			
			// Financeiro: valores e proporção das barras
			info.budget = extra.budget;
			info.boxOffice = extra.revenue;
			info.budgetText = TagTranslations.formatBudget(extra.budget);
			info.boxOfficeText = TagTranslations.formatBudget(extra.revenue);
			// Both bar ratios are relative to the larger amount. For example, budget 50 and
			// revenue 200 give a maximum of 200, a budgetRatio of 0.25 and a boxOfficeRatio of
			// 1.0. A non-positive amount gets a ratio of 0.
			final long maxAmount = Math.max(extra.budget, extra.revenue);
			if (maxAmount > 0L) {
				info.budgetRatio = extra.budget <= 0L ? 0f : (float) extra.budget / maxAmount;
				info.boxOfficeRatio = extra.revenue <= 0L ? 0f : (float) extra.revenue / maxAmount;
			}
			if (extra.budget > 0L && extra.revenue > 0L) {
				final double ratio = (double) extra.revenue / extra.budget;
				if (ratio >= 0.1 && ratio <= 999.0) String.format(TagTranslations.locale, "%.1f", ratio);
			}
			
			// Temas: palavras-chave traduzidas, até 12
			final ArrayList<String> keywords = extra.keywords;
			final ArrayList<String> themeNames = new ArrayList<>();
			if (keywords != null) {
				// Each keyword is trimmed and lowercased, then mapped through TagTranslations.tagMap. Null
				// keywords, unmapped keywords and repeated themes are dropped, and collection
				// stops adding once 12 distinct themes exist.
				for (int index = 0; index < keywords.size(); index++) {
					final String keyword = keywords.get(index);
					if (keyword != null && themeNames.size() < 12) {
						final String theme = (String) TagTranslations.tagMap.get(keyword.trim().toLowerCase(Locale.ROOT));
						if (theme != null && !themeNames.contains(theme)) themeNames.add(theme);
					}
				}
			}
			info.themes = themeNames;
		}
		
		// The overview from details wins when it is non-empty. Otherwise the item's own
		// description is used, or an empty string when that is null.
		final String description = details != null && !details.overview.isEmpty() ? details.overview : item.overview;
		final String titlePath = item.title;
		this.item = item;
		this.inMyLists = inMyLists;
		
		// Cabeçalho
		final int HEADER_HEIGHT = Math.round(tileSize * (config.landscape ? 0.40f : 0.75f));
		final FrameLayout header = new FrameLayout(context);
		if (config.isTv()) header.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		backdropView = new ImageView(context);
		backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		backdropView.setAlpha(0.55f);
		// The backdrop is drawn at 0.55 alpha. Two gradient overlays are added after it so they
		// draw above it: first a top-to-bottom fade, then a left-to-right fade.
		header.addView(backdropView, new FrameLayout.LayoutParams(-1, -1));
		final View v1 = new View(context);
		v1.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ColorPalettes.withAlpha(-15855597, 112), ColorPalettes.withAlpha(-15855597, 200), -15855597}));
		header.addView(v1, new FrameLayout.LayoutParams(-1, -1));
		final View v2 = new View(context);
		v2.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ColorPalettes.withAlpha(-15855597, 224), ColorPalettes.withAlpha(-15855597, 96), ColorPalettes.withAlpha(-15855597, 0)}));
		header.addView(v2, new FrameLayout.LayoutParams(-1, -1));
		// Index 0 makes the header the first child of this view, placed before anything already
		// added.
		addView(header, 0, new FrameLayout.LayoutParams(-1, HEADER_HEIGHT, Gravity.TOP));
		// The backdrop image is requested only when rtl is false. In the rtl case the header keeps
		// just its gradients.
		if (!rtl) {
			final String imageUrl;
			{
				// Prefers the item's image URL and falls back to the cached poster URL. The result
				// is passed through posterUrl with a width parameter taken from the screen width.
				final String raw = !item.posterPath.isEmpty() ? item.posterPath : cachedDetails != null ? cachedDetails.first.posterUrl : "";
				imageUrl = PlaylistUtils2.posterUrl(raw, PlaylistUtils2.posterWidth(getResources().getDisplayMetrics().widthPixels, false));
			}
			if (!imageUrl.isEmpty()) {
				final int wd = config.landscape ? maxTextWidth : config.contentWidth;
				// A cached bitmap is shown at once. Otherwise the image loads asynchronously, and
				// the callback sets it only when the bitmap is non-null.
				final Bitmap cached = theme.getCached(wd, imageUrl);
				if (cached != null) (backdropView).setImageBitmap(cached);
				else theme.load(imageUrl, maxTextWidth, HEADER_HEIGHT, bitmap -> {
					if (bitmap != null) backdropView.setImageBitmap(bitmap);
				}, null);
			}
		}
		
		// Conteúdo
		final String[] saved = saveState();
		// Clears the content, the pages and both animation lists so that the rebuild starts from
		// empty collections.
		content.removeAllViews();
		pages.clear();
		sectionViews.clear();
		accentViews.clear();
		// Cabeçalho: "voltar" + título da obra
		addBackHeader(titlePath, "Mais informações");
		
		// Sem dados ainda
		if (highlights.isEmpty() && release.isEmpty() && crew.isEmpty() && production.isEmpty() && info.cast.isEmpty() && info.budgetText.isEmpty() && info.boxOfficeText.isEmpty() && info.themes.isEmpty() && info.tagline.isEmpty()) {
			final TextView empty = createTextView(17, -4933440, false);
			empty.setText("Sem mais informações sobre este título por enquanto.");
			empty.setPadding(horizontalPadding, dpToPx(30), horizontalPadding, 0);
			content.addView(empty);
			selectPage(0); // 1ª página
			return;
		}
		
		// Visão geral: tagline, resumo, destaques
		final LinearLayout overview = new LinearLayout(getContext());
		overview.setOrientation(LinearLayout.VERTICAL);
		overview.setPadding(horizontalPadding, dpToPx(4), horizontalPadding, dpToPx(6));

		// Tagline em destaque (itálico)
		if (!info.tagline.isEmpty()) {
			final TextView tagline = createTextView(config.isTv() ? 19 : 17, -3890945, false);
			tagline.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
			tagline.setText("“" + info.tagline + "”");
			tagline.setPadding(0, 0, 0, dpToPx(12));
			overview.addView(tagline);
		}

		// Resumo
		if (!description.isEmpty()) {
			final TextView desc = createTextView(config.isTv() ? 17 : 15, -2302748, false);
			desc.setText(description);
			desc.setLineSpacing(dpToPx(3), 1);
			desc.setPadding(0, 0, 0, dpToPx(14));
			overview.addView(desc);
		}

		// Destaques como pílulas em grade
		if (!highlights.isEmpty()) {
			final LinearLayout highlightGrid = new LinearLayout(getContext());
			highlightGrid.setOrientation(LinearLayout.VERTICAL);
			// Landscape always uses 2 columns. Portrait uses as many columns as there are pills,
			// up to 6. For example, 7 pills in landscape make 4 rows, and the last row pairs one
			// pill with an empty filler View.
			final int highlightColumns = config.landscape ? 2 : Math.min(highlights.size(), 6);
			for (int start = 0; start < highlights.size(); start += highlightColumns) {
				final LinearLayout rowLayout = new LinearLayout(getContext());
				for (int column = 0; column < highlightColumns; column++) {
				// Zero width with weight 1 gives every column the same width, including the filler
				// cells.
				final LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, -1, 1);
				if (column > 0) columnParams.leftMargin = dpToPx(12);
				final View cell;
				if (start + column < highlights.size()) {
					final SourceEntry highlight = highlights.get(start + column);
					final LinearLayout pill = new LinearLayout(getContext());
					pill.setOrientation(LinearLayout.VERTICAL);
					pill.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(12));
					final GradientDrawable pillBg = new GradientDrawable();
					final boolean rating = "Classificação".equals(highlight.key);
					// The rating pill keeps the RGB of levels[0] but forces its alpha to 0x40.
					// Other pills use levels[0] unchanged. The stroke uses levels[2], or a
					// translucent white when that value is 0.
					pillBg.setColor(rating ? ((highlight.levels[0] & 0x00FFFFFF) | 0x40000000) : highlight.levels[0]);
					pillBg.setStroke(Math.max(1, dpToPx(1)), highlight.levels[2] != 0 ? highlight.levels[2] : 0x4DFFFFFF);
					pillBg.setCornerRadius(dpToPx(12));
					pill.setBackground(pillBg);

					final TextView label = createTextView(config.isTv() ? 12 : 11, -1275068417, false);
					label.setText(highlight.key.toUpperCase(new Locale("pt", "BR")));
					label.setLetterSpacing(0.05f);
					label.setSingleLine(true);
					pill.addView(label);

					final TextView big = createTextView(config.isTv() ? 22 : 18, rating ? -1117450 : highlight.levels[1], true);
					big.setText(highlight.value);
					big.setMaxLines(2);
					big.setEllipsize(TextUtils.TruncateAt.END);
					big.setPadding(0, dpToPx(2), 0, 0);
					// Classificação: valor como selo com borda
					if (rating) {
						final SpannableStringBuilder pillText = new SpannableStringBuilder();
						final float density = getResources().getDisplayMetrics().density;
						AppUtil.appendBadge(pillText, highlight.value, highlight.levels[0], highlight.levels[1], highlight.levels[2], true, density);
						big.setText(pillText);
					}
					pill.addView(big);

					// The hint line appears only when the entry has a label, such as the
					// certification note.
					if (!highlight.label.isEmpty()) {
						final TextView hint = createTextView(config.isTv() ? 13 : 12, -855638017, false);
						hint.setText(highlight.label);
						hint.setMaxLines(2);
						hint.setEllipsize(TextUtils.TruncateAt.END);
						hint.setPadding(0, dpToPx(4), 0, 0);
						pill.addView(hint);
					}
					cell = pill;
				} else cell = new View(getContext());
				rowLayout.addView(cell, columnParams);
			}
			final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
			if (start > 0) rowParams.topMargin = dpToPx(12);
			highlightGrid.addView(rowLayout, rowParams);
			}
			overview.addView(highlightGrid);
		}
		content.addView(overview, new LinearLayout.LayoutParams(-1, -2));
		// The overview becomes the first page, labelled "destaques". Its summary is the tagline
		// followed by every highlight.
		final SlotHolder overviewPage = addPage(overview, null);
		overviewPage.label = "destaques";
		addItem(overviewPage, overview, 3, buildInfoSummary(info.tagline, highlights), null);

		// Seção: Lançamentos — linha do tempo (linha + bolinhas + cartão)
		sectionViews.add(overview);
		if (!release.isEmpty()) {
			final String releaseTitle = this.item.series ? "Estreia e episódios" : "Lançamentos";
			final int releaseAccent = ColorPalettes.CINEMA_COLORS[2];
			final int bubble = dpToPx(config.isTv() ? 16 : 14);
			final ViewGroup releasePanel;
			// Portrait layout draws a horizontal timeline: one line behind a row of equal-width
			// columns, each holding a bubble above a card.
			if (!config.landscape) {
				// Retrato: linha do tempo horizontal, um cartão por coluna.
				final FrameLayout timeline = new FrameLayout(getContext());
				final View line = new View(getContext());
				line.setBackgroundColor(0x33FFFFFF);
				final int lineWidth = Math.max(1, dpToPx(2));
				final FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(-1, lineWidth, Gravity.TOP);
				final int center = bubble / 2;
				// The line is centred on the bubbles. For example, a bubble of 28 px and a line of
				// 4 px give a topMargin of 12. Its left and right margins are inset by half a
				// bubble.
				lineParams.topMargin = center - Math.max(1, dpToPx(2)) / 2;
				lineParams.leftMargin = center;
				lineParams.rightMargin = center;
				timeline.addView(line, lineParams);
				final LinearLayout columns = new LinearLayout(getContext());
				for (final RankedItem event : release) {
					final LinearLayout column = new LinearLayout(getContext());
					column.setOrientation(LinearLayout.VERTICAL);
					column.addView(createAvatarView(event), new LinearLayout.LayoutParams(bubble, bubble));
					fillPersonCard(column, event, dpToPx(10));
					columns.addView(column, new LinearLayout.LayoutParams(0, -2, 1));
				}
				timeline.addView(columns, new FrameLayout.LayoutParams(-1, -2));
				releasePanel = timeline;
			} else {
				final LinearLayout list = new LinearLayout(getContext());
				list.setOrientation(LinearLayout.VERTICAL);
				for (int index = 0; index < release.size(); index++) {
					final RankedItem event = release.get(index);
					final LinearLayout rowLayout = new LinearLayout(getContext());

					final LinearLayout leftRailLayout = new LinearLayout(getContext());
					leftRailLayout.setOrientation(LinearLayout.VERTICAL);
					leftRailLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					leftRailLayout.addView(createAvatarView(event), new LinearLayout.LayoutParams(bubble, bubble));
					if (index < release.size() - 1) {
						final View stem = new View(getContext());
						stem.setBackgroundColor(0x33FFFFFF);
						final int stemWidth = Math.max(1, dpToPx(2));
						final int stemHeight = dpToPx(46);
						leftRailLayout.addView(stem, new LinearLayout.LayoutParams(stemWidth, stemHeight));
					}
					rowLayout.addView(leftRailLayout, new LinearLayout.LayoutParams(bubble, -2));
					final LinearLayout infoLayout = new LinearLayout(getContext());
					infoLayout.setOrientation(LinearLayout.VERTICAL);
					// The negative top padding lifts the text by 3 dp so that the title lines up
					// better with the bubble.
					infoLayout.setPadding(dpToPx(12), -dpToPx(3), 0, 0);
					fillPersonCard(infoLayout, event, 0);
					rowLayout.addView(infoLayout, new LinearLayout.LayoutParams(0, -2, 1));
					list.addView(rowLayout);
				}
				releasePanel = list;
			}
			addSection("lancamentos", releaseTitle, releaseAccent, releasePanel, buildInfoSummary("", release));
		}

		// Seção: Elenco e equipe — papel: nome
		if (!crew.isEmpty() || !info.cast.isEmpty()) {
			final int crewAccent = ColorPalettes.DEFAULT_COLORS[2];
			final LinearLayout list = new LinearLayout(getContext());
			list.setOrientation(LinearLayout.VERTICAL);
			final float density = getResources().getDisplayMetrics().density;
			// Copying crew means the added cast row does not change crew itself. The summary below
			// still passes the cast as the lead and crew on its own.
			final ArrayList<SourceEntry> crewRows = new ArrayList<>(crew);
			if (!info.cast.isEmpty()) { final SourceEntry e = new SourceEntry("Elenco principal", info.cast); e.levels = ColorPalettes.STAR_COLORS; crewRows.add(e); }
			for (SourceEntry c : crewRows) {
				final LinearLayout row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(0, dpToPx(5), 0, dpToPx(5));
				final TextView role = createTextView(config.isTv() ? 13 : 12, -1117450, true);
				final SpannableStringBuilder sp = new SpannableStringBuilder();
				AppUtil.appendBadge(sp, c.key, c.levels[0], c.levels[1], c.levels[2], true, density);
				role.setText(sp);
				role.setSingleLine(true);
				// The role column takes a fixed share of maxTextWidth. For example, a width of
				// 1000 gives 360 px in landscape and 160 px in portrait, and the name takes the
				// remaining weight.
				final float ratio = config.landscape ? 0.36f : 0.16f;
				int wd = Math.round(maxTextWidth * ratio);
				row.addView(role, new LinearLayout.LayoutParams(wd, -2));
				final TextView name = createTextView(config.isTv() ? 17 : 15, -1644818, false);
				name.setText(c.value);
				name.setMaxLines(2);
				name.setEllipsize(TextUtils.TruncateAt.END);
				row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
				list.addView(row);
			}
			addSection("equipe", "Elenco e equipe", crewAccent, list, buildInfoSummary(info.cast, crew));
		}

		// Seção: Produção — colunas + barras de orçamento e bilheteria
		if (!production.isEmpty() || !info.budgetText.isEmpty() || !info.boxOfficeText.isEmpty()) {
			final int productionAccent = ColorPalettes.DURATION_COLORS[2];
			final LinearLayout list = new LinearLayout(getContext());
			list.setOrientation(LinearLayout.VERTICAL);
			// Production facts use one column in landscape and two in portrait. An odd count
			// leaves an empty filler cell.
			final int columns = config.landscape ? 1 : 2;
			for (int start = 0; start < production.size(); start += columns) {
				final LinearLayout rowLayout = new LinearLayout(getContext());
				for (int column = 0; column < columns; column++) {
					final LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, -2, 1);
					if (column > 0) columnParams.leftMargin = dpToPx(20);
					final View cell;
					if (start + column < production.size()) {
						final SourceEntry entry = production.get(start + column);
						final LinearLayout block = new LinearLayout(getContext());
						block.setOrientation(LinearLayout.VERTICAL);
						final TextView key = createTextView(config.isTv() ? 12 : 11, -7367524, false);
						key.setText(entry.key.toUpperCase(new Locale("pt", "BR")));
						key.setLetterSpacing(0.05f);
						block.addView(key);
						final TextView value = createTextView(config.isTv() ? 17 : 15, -1644818, false);
						value.setText(entry.value);
						value.setMaxLines(2);
						value.setEllipsize(TextUtils.TruncateAt.END);
						value.setPadding(0, dpToPx(2), 0, 0);
						block.addView(value);
						cell = block;
					} else cell = new View(getContext());
					rowLayout.addView(cell, columnParams);
				}
				rowLayout.setPadding(0, dpToPx(4), 0, dpToPx(6));
				list.addView(rowLayout);
			}
			// financeiro: orçamento e bilheteria, com o rendimento da bilheteria
			if (!info.budgetText.isEmpty() || !info.boxOfficeText.isEmpty()) {
				if (!info.budgetText.isEmpty()) list.addView(createBudgetRow("Orçamento", info.budgetText, info.budgetRatio, ColorPalettes.DURATION_COLORS, ""));
				String boxNote = "";
				// A note is produced only when both amounts are positive and the ratio is at most
				// 999. For example, 250 against 100 gives "rendeu 2.5×", with the number formatted
				// in TagTranslations.locale, and 50 against 200 gives "25% do orçamento".
				if (info.budget > 0L && info.boxOffice > 0L) {
					final double returnRatio = (double) info.boxOffice / info.budget;
					if (returnRatio <= 999.0) boxNote = returnRatio >= 1.0 ? "rendeu " + String.format(TagTranslations.locale, "%.1f", returnRatio) + "×" : Math.round(returnRatio * 100.0) + "% do orçamento";
				}
				if (!info.boxOfficeText.isEmpty()) list.addView(createBudgetRow("Bilheteria", info.boxOfficeText, info.boxOfficeRatio, ColorPalettes.STREAMING_COLORS, boxNote));
			}
			addSection("producao", "Produção", productionAccent, list, buildInfoSummary("", production));
		}

		// Temas
		if (!info.themes.isEmpty()) {
			final int themesAccent = ColorPalettes.DEFAULT_COLORS[2];
			final TextView tags = createTextView(config.isTv() ? 14 : 13, -1117450, false);
			final SpannableStringBuilder sp = new SpannableStringBuilder();
			final float density = getResources().getDisplayMetrics().density;
			// Every theme is appended as its own badge span in the default palette, all inside one
			// TextView. The extra line spacing keeps wrapped badge rows apart.
			for (final String t : info.themes) AppUtil.appendBadge(sp, t, ColorPalettes.DEFAULT_COLORS[0], ColorPalettes.DEFAULT_COLORS[1], ColorPalettes.DEFAULT_COLORS[2], false, density);
			tags.setText(sp);
			tags.setLineSpacing(dpToPx(8), 1f);
			addSection("temas", "Temas", themesAccent, tags, "Temas: " + TextUtils.join(", ", info.themes));
		}

		// Called only after all pages exist, so the saved state can be applied to the rebuilt
		// pages.
		restoreState(saved);

		// Animações (escada + barras) apenas na primeira montagem.
		if (!animated) {
			animated = true;
			if (!rtl) {
				// The views are staggered. View i starts after i × 60 ms, then fades in and rises
				// 18 dp over 260 ms. For example, with 4 views the last one starts at 180 ms.
				for (int i = 0; i < sectionViews.size(); i++) {
					final View v = sectionViews.get(i);
					v.setAlpha(0f);
					v.setTranslationY(dpToPx(18));
					v.animate().alpha(1f).translationY(0f).setStartDelay(i * 60L).setDuration(260L).start();
				}
				// barras de metadados crescem da esquerda
				for (final View bar : accentViews) {
					bar.setScaleX(0f);
					// Every bar waits sectionViews.size() × 60 ms, for example 300 ms with 5
					// views, then grows over 700 ms. It grows from the left because
					// createBudgetRow sets its pivotX to 0.
					bar.animate().scaleX(1f).setStartDelay(sectionViews.size() * 60L).setDuration(700L).setInterpolator(new DecelerateInterpolator()).start();
				}
			}
		}
	}

	@Override
	public final Object[] getItems() {
		return new Object[]{"info", item, inMyLists};
	}
	
	/**
	 * Joins the lead, when it is non-empty, with one "key: value" part per row, adding ", label"
	 * when the row has a label. Parts are separated by ". ". For example, an empty lead with one
	 * row Nota / ★ 8.1 gives "Nota: ★ 8.1". Every row is cast to SourceEntry, so any list passed
	 * in must hold SourceEntry instances.
	 */
	public static String buildInfoSummary(final String lead, final ArrayList<?> rows) {
		final ArrayList<String> parts = new ArrayList<>();
		if (lead != null && !lead.isEmpty()) parts.add(lead);
		for (final Object o : rows) {
			final SourceEntry row = (SourceEntry) o;
			parts.add(row.key + ": " + row.value + (row.label.isEmpty() ? "" : ", " + row.label));
		}
		return TextUtils.join(". ", parts);
	}

	/**
	 * The dot color is levels[2] forced fully opaque, or a fixed fallback when that value is 0. An
	 * upcoming event gets a hollow ring in that color; a past event gets a solid dot.
	 */
	public final View createAvatarView(final RankedItem event) {
		final View bubble = new View(getContext());
		final GradientDrawable bubbleBg = new GradientDrawable();
		bubbleBg.setShape(GradientDrawable.OVAL);
		final int dotColor = event.levels[2] != 0 ? 0xFF000000 | event.levels[2] : -855638017;
		if (event.revision) {
			bubbleBg.setColor(-15855597);
			bubbleBg.setStroke(Math.max(1, dpToPx(2)), dotColor);
		} else bubbleBg.setColor(dotColor);
		bubble.setBackground(bubbleBg);
		return bubble;
	}

	/**
	 * Wraps the body in a rounded card with a coloured accent bar and a heading, then appends it
	 * to content. It registers the card as a page labelled with id, whose summary reads "title.
	 * summary". Finally it adds the card to sectionViews so it joins the entry animation. It must
	 * run between the content reset and restoreState in the constructor.
	 */
	public final void addSection(final String id, final String title, final int accent, final View body, final String summary) {
		final LinearLayout section = new LinearLayout(getContext());
		section.setOrientation(LinearLayout.HORIZONTAL);
		final GradientDrawable bg = new GradientDrawable();
		bg.setColor(-652534236);
		bg.setCornerRadius(dpToPx(14));
		section.setBackground(bg);

		final View bar = new View(getContext());
		final GradientDrawable barBg = Strings.createColorDrawable(accent);
		barBg.setCornerRadius(dpToPx(3));
		bar.setBackground(barBg);
		// The bar is 5 dp wide and matches the card's height, inset 14 dp at the top and bottom.
		final LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(dpToPx(5), -1);
		barParams.setMargins(dpToPx(10), dpToPx(14), 0, dpToPx(14));
		section.addView(bar, barParams);

		final LinearLayout inner = new LinearLayout(getContext());
		inner.setOrientation(LinearLayout.VERTICAL);
		inner.setPadding(dpToPx(16), dpToPx(14), dpToPx(20), dpToPx(18));
		final TextView heading = createTextView(config.isTv() ? 20 : 18, -1117450, true);
		heading.setText(title);
		heading.setPadding(0, 0, 0, dpToPx(12));
		inner.addView(heading);
		inner.addView(body);
		section.addView(inner, new LinearLayout.LayoutParams(0, -2, 1));

		final LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(-1, -2);
		sectionParams.setMargins(horizontalPadding, dpToPx(14), horizontalPadding, 0);
		content.addView(section, sectionParams);
		final SlotHolder page = addPage(section, null);
		page.label = id;
		addItem(page, section, 3, Strings.concatThree(title, ". ", summary), null);
		sectionViews.add(section);
	}

	/**
	 * Adds a title, a date and an optional single-line detail to the given column. An upcoming
	 * event shows its title and date at 0.75 alpha and gets " · em breve" appended to the date;
	 * the detail line keeps full alpha. A zero levels[1] falls back to the default title color.
	 */
	public final void fillPersonCard(final LinearLayout column, final RankedItem event, final int titleTopPadding) {
		final float alpha = event.revision ? 0.75f : 1f;
		final TextView title = createTextView(config.isTv() ? 18 : 16, event.levels[1] != 0 ? event.levels[1] : -1117450, true);
		title.setText(event.key);
		title.setPadding(0, titleTopPadding, dpToPx(6), 0);
		title.setAlpha(alpha);
		column.addView(title);
		final TextView date = createTextView(config.isTv() ? 14 : 13, -855638017, false);
		date.setText(event.revision ? Strings.concatStrings(event.value, " · em breve") : event.value);
		date.setPadding(0, dpToPx(2), dpToPx(6), 0);
		date.setAlpha(alpha);
		column.addView(date);
		if (!event.label.isEmpty()) {
			final TextView detail = createTextView(config.isTv() ? 13 : 12, -4933440, false);
			detail.setText(event.label);
			detail.setSingleLine(true);
			detail.setEllipsize(TextUtils.TruncateAt.END);
			detail.setPadding(0, dpToPx(2), dpToPx(6), 0);
			column.addView(detail);
		}
	}

	/**
	 * Builds a label, the amount and an optional multiplier badge, with a bar underneath. The
	 * bar's width comes from weights: the track gets max(0.02, fill) and a spacer gets max(0, 1 −
	 * fill). For example, a fill of 0.25 splits 0.25 to 0.75, and a fill of 0 still leaves a thin
	 * sliver. The fill bar is registered in accentViews for the grow animation.
	 */
	public final LinearLayout createBudgetRow(final String label, final String amount, final float fill, final int[] colors, final String multiplier) {
		final LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(0, dpToPx(10), 0, 0);
		final LinearLayout top = new LinearLayout(getContext());
		top.setGravity(Gravity.CENTER_VERTICAL);
		final TextView tag = createTextView(config.isTv() ? 14 : 13, -4933440, false);
		tag.setText(label);
		top.addView(tag);
		final TextView value = createTextView(config.isTv() ? 17 : 15, colors[1], true);
		value.setText(amount);
		value.setPadding(dpToPx(10), 0, 0, 0);
		top.addView(value);
		if (!multiplier.isEmpty()) {
			final TextView mult = createTextView(config.isTv() ? 13 : 12, -1117450, true);
			final SpannableStringBuilder msp = new SpannableStringBuilder();
			// Star colors are used when the note starts with "rendeu", meaning a return of at
			// least 1×. Otherwise the cinema colors are used, which covers the "% do orçamento"
			// case.
			AppUtil.appendBadge(msp, multiplier, multiplier.startsWith("rendeu") ? ColorPalettes.STAR_COLORS[0] : ColorPalettes.CINEMA_COLORS[0], multiplier.startsWith("rendeu") ? ColorPalettes.STAR_COLORS[1] : ColorPalettes.CINEMA_COLORS[1], multiplier.startsWith("rendeu") ? ColorPalettes.STAR_COLORS[2] : ColorPalettes.CINEMA_COLORS[2], true, getResources().getDisplayMetrics().density);
			mult.setText(msp);
			mult.setPadding(dpToPx(10), 0, 0, 0);
			top.addView(mult);
		}
		row.addView(top);
		final FrameLayout track = new FrameLayout(getContext());
		final GradientDrawable trackBg = Strings.createColorDrawable(0x1AFFFFFF);
		trackBg.setCornerRadius(dpToPx(5));
		track.setBackground(trackBg);
		final View fillBar = new View(getContext());
		final GradientDrawable fillBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
		                                                    new int[]{colors[2], 0xFF000000 | colors[2]});
		fillBg.setCornerRadius(dpToPx(5));
		fillBar.setBackground(fillBg);
		// A pivot of 0 makes the later scaleX animation grow the bar from its left edge.
		fillBar.setPivotX(0);
		track.addView(fillBar, new FrameLayout.LayoutParams(-1, -1));
		final int barHeight = dpToPx(10);
		final LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, barHeight, Math.max(0.02f, fill));
		final LinearLayout raceTrack = new LinearLayout(getContext());
		raceTrack.addView(track, barParams);
		raceTrack.addView(new View(getContext()), new LinearLayout.LayoutParams(0, dpToPx(10), Math.max(0f, 1f - fill)));
		final LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(-1, -2);
		trackParams.topMargin = dpToPx(6);
		raceTrack.setLayoutParams(trackParams);
		row.addView(raceTrack);
		accentViews.add(fillBar);
		return row;
	}

}
