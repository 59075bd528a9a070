/*
 * Full-screen season and episode picker: a left column lists one row per season, and a right
 * column shows the selected season's episodes as pooled MediaRowHolder rows with progress bars and
 * posters. handleKeyEvent moves focus between the two columns (focusArea) and within them.
 * setSelectedSeason reports the choice to the host's target, and rebuildEpisodes rebinds the rows.
 * loadedSeason records which season the rows currently show; focus highlighting, image loading and
 * item refreshes do nothing while it differs from selectedSeason, so rebuildEpisodes must run
 * first after a season change. episodeList and episodeScroll hold the season rows, while
 * seasonList and seasonScroll hold the episode rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

public final class SeasonPickerView extends FrameLayout
{
	public final CoverCache imageLoader;
	public final TaskWrapper host;
	public final ArrayList seasons;
	public final AbstractMap episodesBySeason;
	public final ProgressStore repository;
	public final String sourceKey;
	public final LayoutSizes layoutSizes;
	public final boolean tvMode;
	public final ScrollView seasonScroll;
	public final ProgressPillDrawable focusDrawable;
	public final GradientDrawable backgroundDrawable = new GradientDrawable();
	public final LinearLayout seasonList;
	public final ScrollView episodeScroll;
	public final ArrayList<TextView> subtitleViews = new ArrayList<>();
	public final ArrayList<View> seasonViews = new ArrayList<>();
	public final ArrayList<Drawable> seasonBackgrounds = new ArrayList<>();
	public final ArrayList<MediaRowHolder> episodeRows = new ArrayList<>();
	public final TextView emptyTitleView;
	public final TextView emptyMessageView;
	public final ProgressPillDrawable seasonFocusDrawable;
	public final GradientDrawable seasonNormalDrawable;
	public final LinearLayout episodeList;
	public final int posterWidth, posterHeight;
	public final String posterSize;
	
	/**
	 * Indexes into seasons and into the episode rows; episodeCount is how many rows
	 * rebuildEpisodes left visible, and it bounds every episode index.
	 */
	public int selectedSeason, focusedSeasonIndex, focusedEpisode, episodeCount;
	/**
	 * -1 means no row currently carries a highlight background; previousSeasonIndex is the row
	 * last drawn as selected, so updateSeasonFocus can restore it.
	 */
	public int highlightedEpisode = -1, highlightedSeason = -1, previousSeasonIndex = -1;

	public final DeferredAction2 scrollRunnable = new DeferredAction2(this, 2);
	/**
	 * Index of the season whose episodes fill episodeRows; -1 until the first rebuild and after
	 * reset.
	 */
	public int loadedSeason = -1;
	// 0 = season list has focus, 1 = episode list has focus
	public int focusArea;
	public final HashSet<String> pendingIds = new HashSet<>();

	public SeasonPickerView(Context c, CoverCache imgLdr, String title, String subtitle, 
		ArrayList seasons, AbstractMap episodesByS, 
		int initSeason, int initEp, ProgressStore repository, 
		String sourceKey, TaskWrapper host) 
	{
		super(c);
		imageLoader = imgLdr;
		episodesBySeason = episodesByS;
		this.seasons = seasons;
		this.repository = repository;
		this.sourceKey = sourceKey;
		this.host = host;

		// Clamped into the seasons list: initSeason 7 with 3 seasons gives 2, and a negative value
		// gives 0. An empty list also gives 0, because the outer max wins.
		selectedSeason = focusedSeasonIndex = Math.max(0, Math.min(initSeason, seasons.size() - 1));
		focusedEpisode = Math.max(0, initEp);
		focusArea = 1;

		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		boolean television = TvDisplayUtils.isTelevision(c);
		tvMode = !television;

		// portrait tablets keep their width, everything else is laid out against the long side
		int widthPx = dm.widthPixels;
		// Example: a 1080 x 2340 phone at density 3 is 360 dp wide, so widthPx becomes 2340, while
		// a 1600 x 2560 portrait tablet at density 2 (800 dp) stays at 1600.
		if (dm.heightPixels <= widthPx || !(widthPx / dm.density >= 600.0f)) widthPx = Math.max(widthPx, dm.heightPixels);

		// Television uses fixed scaled sizes; other devices take the smaller of each scaled cap
		// and a share of widthPx.
		if (television) 
		{
			layoutSizes = new LayoutSizes(LayoutSizes.scaled(48, dm.density), 
				LayoutSizes.scaled(300, dm.density), LayoutSizes.scaled(380, dm.density), 
				LayoutSizes.scaled(40, dm.density), LayoutSizes.scaled(208, dm.density), false);
		} 
		else 
		{
			// With widthPx 2340 the proportional candidates are a 94 px margin (4%), a 655 px list
			// (28%) and a 70 px gap (3%); each is used only if it is below its scaled cap.
			int leftM = Math.min(LayoutSizes.scaled(48, dm.density), Math.round(widthPx * 0.04f));
			int listW = Math.min(LayoutSizes.scaled(300, dm.density), Math.round(widthPx * 0.28f));
			float gap = widthPx * 0.03f;
			int detailsLeft = leftM + listW + Math.min(LayoutSizes.scaled(32, dm.density), Math.round(gap));
			int detailsRight = Math.min(LayoutSizes.scaled(40, dm.density), Math.round(gap));
			// The poster gets 40% of the space left between the details margins, capped by the
			// scaled 208.
			int posterW = Math.min(LayoutSizes.scaled(208, dm.density), 
				Math.round((widthPx - detailsLeft - detailsRight) * 0.4f));
			layoutSizes = new LayoutSizes(leftM, listW, detailsLeft, detailsRight, posterW, 
				listW < LayoutSizes.scaled(220, dm.density));
		}

		posterWidth = layoutSizes.posterWidth;
		posterHeight = layoutSizes.posterHeight;

		float decodeW = posterWidth * 1.05f;
		// Picks a named size from the poster width plus 5%: posterWidth 200 gives 210 and "w185",
		// 290 gives 304.5 and "w300", and 176 or less gives "w92".
		posterSize = decodeW >= 300.0f ? "w300" : decodeW >= 185.0f ? "w185" : "w92";

		focusDrawable = MediaUtils2.makeTheme(c, dp(12));
		backgroundDrawable.setColor(-1291845632);
		backgroundDrawable.setCornerRadius(dp(6));
		seasonFocusDrawable = MediaUtils2.makeTheme(c, dp(12));

		seasonNormalDrawable = new GradientDrawable();
		seasonNormalDrawable.setColor(ColorPalettes.FOCUSED_TEXT_COLOR);
		seasonNormalDrawable.setCornerRadius(dp(12));

		setBackgroundColor(-15855597);
		setClickable(true);

		LinearLayout left = new LinearLayout(c);
		left.setOrientation(LinearLayout.VERTICAL);

		TextView heading = createTextView(26, -1117450, true);
		heading.setText(title);
		TvDisplayUtils.limitLines(heading, 2);
		left.addView(heading);

		TextView sub = createTextView(15, -4933440, false);
		sub.setText(subtitle);
		sub.setPadding(0, dp(4), 0, dp(18));
		left.addView(sub);

		episodeScroll = new ScrollView(c);
		episodeScroll.setVerticalScrollBarEnabled(false);
		episodeList = new LinearLayout(c);
		episodeList.setOrientation(LinearLayout.VERTICAL);
		episodeScroll.addView(episodeList);
		left.addView(episodeScroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

		// One clickable row per season, with its label and episode count; the rows go into
		// episodeList, and their original transparent backgrounds are kept in seasonBackgrounds
		// for updateSeasonFocus to restore.
		for (int s = 0; s < seasons.size(); s++) 
		{
			LinearLayout row = new LinearLayout(c);
			boolean vert = layoutSizes.compact;
			row.setOrientation(vert ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			row.setGravity(vert ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL);
			row.setPadding(dp(vert ? 12 : 16), 0, dp(vert ? 12 : 16), 0);

			ColorDrawable normal = new ColorDrawable(0);
			row.setBackground(normal);
			seasonBackgrounds.add(normal);

			TextView lbl = createTextView(vert ? 16 : 18, -1117450, false);
			lbl.setText("Temporada " + seasons.get(s));
			if (vert) TvDisplayUtils.limitLines(lbl, 1);

			row.addView(lbl, vert ? new LinearLayout.LayoutParams(-1, -2) 
								  : new LinearLayout.LayoutParams(0, -2, 1.0f));

			TextView count = createTextView(14, -4933440, false);
			List<?> eps = (List<?>) episodesBySeason.get(seasons.get(s));
			// A season with no entry in the map is shown with 0 episodes.
			int n = eps == null ? 0 : eps.size();

			count.setText(n == 1 ? "1 epis\u00f3dio" : Strings.concatIntAndString(n, " epis\u00f3dios"));
			row.addView(count);
			subtitleViews.add(count);

			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, 
				dp(vert ? 58 : 46));
			rp.bottomMargin = dp(4);
			episodeList.addView(row, rp);
			seasonViews.add(row);
			row.setOnClickListener(new ItemClickListener2(this, s, 6));
			// Rows are not focusable; focus is tracked in fields and drawn with backgrounds,
			// driven by handleKeyEvent.
			row.setFocusable(false);
		}

		int topM = dp(television ? 48 : 56);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutSizes.listWidth, -1);
		lp.leftMargin = layoutSizes.leftMargin;
		lp.topMargin = topM;
		lp.bottomMargin = dp(24);
		addView(left, lp);

		LinearLayout right = new LinearLayout(c);
		right.setOrientation(LinearLayout.VERTICAL);

		emptyTitleView = createTextView(22, -1117450, true);
		emptyTitleView.setPadding(dp(14), 0, 0, dp(12));
		right.addView(emptyTitleView);

		seasonScroll = new ScrollView(c);
		seasonScroll.setVerticalScrollBarEnabled(false);

		seasonList = new LinearLayout(c);
		seasonList.setOrientation(LinearLayout.VERTICAL);
		seasonScroll.addView(seasonList);

		emptyMessageView = createTextView(16, -4933440, false);
		emptyMessageView.setText("Esta lista não informou os episódios desta temporada.");
		emptyMessageView.setPadding(dp(14), dp(8), 0, 0);
		// Hidden (GONE) until rebuildEpisodes finds the selected season empty.
		emptyMessageView.setVisibility(8);

		// The message sits first in seasonList, so episode rows added later appear below it.
		seasonList.addView(emptyMessageView);
		right.addView(seasonScroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

		lp = new FrameLayout.LayoutParams(-1, -1);
		lp.leftMargin = layoutSizes.detailsLeftMargin;
		lp.rightMargin = layoutSizes.detailsRightMargin;
		lp.topMargin = topM;
		lp.bottomMargin = dp(24);
		addView(right, lp);

		// Only non-television layouts get the on-screen back button; its click goes to the host
		// through ClickHandler3.
		if (!television) 
		{
			TextView backBtn = createTextView(28, -1117450, true);
			backBtn.setText("\u2039");
			backBtn.setGravity(Gravity.CENTER);
			backBtn.setPadding(0, 0, 0, dp(4));
			GradientDrawable circle = new GradientDrawable();
			circle.setColor(-1442840576);
			circle.setCornerRadius(dp(21));
			backBtn.setBackground(circle);
			backBtn.setOnClickListener(new ClickHandler3(host, 6));
			backBtn.setFocusable(false);

			FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(dp(42), dp(42), Gravity.START | Gravity.TOP);
			blp.setMargins(dp(10), dp(8), 0, 0);
			addView(backBtn, blp);
		}

		// Order matters: the rows must be built first so that loadedSeason matches selectedSeason,
		// otherwise the focus and image calls do nothing.
		rebuildEpisodes();
		updateFocus();
		loadVisibleImages();

		// Posted rather than run now, so it executes once the view is attached and the scroll
		// views can have a height.
		seasonScroll.post(new DeferredTask(this, initEp, 2));
	}

	public final void setBackdrop(Bitmap bitmap) 
	{
		// A null bitmap leaves the plain background colour.
		if (bitmap == null) return;
		Context c = getContext();

		ImageView img = new ImageView(c);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageBitmap(bitmap);

		// Index 0 puts the image behind every other child; the overlay goes at index 1, just above
		// it.
		addView(img, 0, new FrameLayout.LayoutParams(-1, -1));

		View overlay = new View(c);
		// Alpha 184 (183.6 rounded); the three stops are 224, 184 and 154, so the tint fades from
		// left to right.
		int alpha = Math.round(183.6f);

		int[] colors = {
			ColorPalettes.withAlpha(-15855597, Math.min(255, alpha + 40)),
			ColorPalettes.withAlpha(-15855597, alpha),
			ColorPalettes.withAlpha(-15855597, Math.max(0, alpha - 30))
		};
		overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));

		addView(overlay, 1, new FrameLayout.LayoutParams(-1, -1));
	}

	public final void reset() 
	{
		// Clearing loadedSeason makes the check below true for any non-negative selectedSeason,
		// forcing a full rebind of the rows.
		loadedSeason = -1;
		removeCallbacks(scrollRunnable);

		if (loadedSeason != selectedSeason) rebuildEpisodes();

		updateFocus();
		loadVisibleImages();
	}

	@Override
	public final void onDetachedFromWindow() 
	{
		// Drops a pending scrollRunnable so it cannot run against a detached view.
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Rows are created only when the pool is too small and are never removed. Surplus rows are
	 * hidden and lose their listener, which handleKeyEvent checks before playing.
	 */
	public final void rebuildEpisodes() 
	{
		loadedSeason = selectedSeason;

		List<?> eps = seasons.isEmpty() ? null : (List<?>) episodesBySeason.get(seasons.get(selectedSeason));
		if (eps == null) eps = new ArrayList<>();

		String title = seasons.isEmpty() ? "Episódios" : "Temporada " + seasons.get(selectedSeason);
		emptyTitleView.setText(title);

		// Keeps the focused episode inside the new list: focusedEpisode 8 with 5 episodes becomes
		// 4, and with no episodes it becomes 0.
		focusedEpisode = Math.min(focusedEpisode, Math.max(0, eps.size() - 1));

		// The old highlight is cleared because that row is about to be rebound; updateEpisodeFocus
		// redraws it later.
		if (highlightedEpisode >= 0 && highlightedEpisode < episodeRows.size()) 
		{
			MediaRowHolder old = episodeRows.get(highlightedEpisode);
			old.root.setBackground(old.placeholderDrawable);
		}

		highlightedEpisode = -1;

		while (episodeRows.size() < eps.size()) 
		{
			MediaRowHolder row = new MediaRowHolder(this, getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
			lp.bottomMargin = dp(6);
			seasonList.addView(row.root, lp);
			episodeRows.add(row);
		}

		for (int i = 0; i < episodeRows.size(); i++) 
		{
			MediaRowHolder row = episodeRows.get(i);

			if (i < eps.size()) 
			{
				EpisodeItem ep = (EpisodeItem) eps.get(i);
				row.listener = ep;
				Pattern labelPattern = EpisodeMatcher.EPISODE_PATTERN;
				setTextIfChanged(row.titleView, "T" + ep.season + ":E" + ep.episode);

				SeasonPickerView owner = row.parent;
				row.bind(owner.host.buildEpisodeInfo(ep));

				String epKey = ProgressStore.episodeKey(ep.season, ep.episode);
				DownloadProgress bp = owner.repository.getEpisode(owner.sourceKey, epKey);

				// A finished download counts as 100, and no record as 0.
				int pct = bp == null ? 0 : bp.finished() ? 100 : bp.percent();
				// loadedState caches the last percentage, so layout params are changed only when
				// it moves.
				if (pct != row.loadedState) 
				{
					row.loadedState = pct;
					row.overlay.setVisibility(pct > 0 ? 0 : 8);

					if (pct > 0) 
					{
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) row.overlay.getLayoutParams();
						// Bar width is proportional to the poster: posterWidth 200 at 37% gives 74
						// px.
						lp.width = owner.posterWidth * pct / 100;
						row.overlay.setLayoutParams(lp);
					}
				}
				row.root.setVisibility(0);
			} 
			else 
			{
				row.listener = null;
				row.root.setVisibility(8);
			}
		}

		episodeCount = eps.size();
		emptyMessageView.setVisibility(eps.isEmpty() ? 0 : 8);
		// Resets the episode column to its top for the new season.
		seasonScroll.scrollTo(0, 0);
	}

	/**
	 * Marks a season as selected and reports it to the host's target without rebuilding the rows;
	 * loadedSeason then lags until rebuildEpisodes runs.
	 */
	public final void setSelectedSeason(int season) 
	{
		// Reselecting the same season is ignored only when it already has episodes, so an empty
		// season can be requested again.
		if (season == selectedSeason && episodeCount > 0) return;

		selectedSeason = season;
		focusedEpisode = 0;

		String title = seasons.isEmpty() ? "Episódios" : "Temporada " + seasons.get(selectedSeason);
		emptyTitleView.setText(title);

		// Cancelling before reposting means fast repeated season changes leave only one
		// scrollRunnable, running 120 ms after the last change.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, 120L);

		// Host kind 7 has a SeasonsView target; every other kind is treated as a DetailPageView,
		// which also resets the resume index of its selected episode tab.
		switch (host.kind) 
		{
			case 7:
				SeasonsView sv = (SeasonsView) host.target;
				sv.selectedIndex2 = season;
				sv.loadEpisodes(season);
				break;
			default:
				DetailPageView dv = (DetailPageView) host.target;
				dv.seasonIndex = season;
				dv.seasonSelected = true;
				int ti = dv.selectedTabIndex;
				if (ti < dv.episodeTabState.size()) ((SectionHolder) dv.episodeTabState.get(dv.selectedTabIndex)).position = 0;
				dv.scheduleSeasonInfo();
				break;
		}
	}

	public final void updateFocus() 
	{
		updateSeasonFocus();
		updateEpisodeFocus();
	}

	public final void updateEpisodeFocus() 
	{
		int newIdx = -1;
		// A row is highlighted only when tvMode is false, the episode column has focus, the index
		// is inside the visible rows and the rows belong to the selected season; otherwise the
		// highlight is removed.
		if (!tvMode && focusArea == 1 && focusedEpisode < episodeCount && loadedSeason == selectedSeason) newIdx = focusedEpisode;

		// Returning early avoids repeating the accessibility announcement for an unchanged row.
		if (newIdx == highlightedEpisode) return;

		if (highlightedEpisode >= 0 && highlightedEpisode < episodeRows.size()) 
		{
			MediaRowHolder old = episodeRows.get(highlightedEpisode);
			old.root.setBackground(old.placeholderDrawable);
		}

		if (newIdx >= 0) 
		{
			MediaRowHolder row = episodeRows.get(newIdx);
			row.root.setBackground(focusDrawable);
			PlaylistUtils2.announceAccessibility(row.root, row.nameView.getText());
		}

		highlightedEpisode = newIdx;
	}

	public final void updateSeasonFocus() 
	{
		// Each season row is drawn in one of three states: focused (only while the season column
		// has focus), selected but unfocused, or its original background.
		int newIdx = focusArea == 0 && focusedSeasonIndex < seasonViews.size() ? focusedSeasonIndex : -1;
		int selIdx = selectedSeason < seasonViews.size() ? selectedSeason : -1;

		// Only the rows drawn last time are restored, and only if they are neither the new focused
		// nor the new selected row; moving from season 2 to 3 restores row 2 while row 3 gets the
		// focus drawable.
		resetSeasonBackground(highlightedSeason, newIdx, selIdx);
		resetSeasonBackground(previousSeasonIndex, newIdx, selIdx);

		if (selIdx >= 0 && selIdx != newIdx) seasonViews.get(selIdx).setBackground(seasonNormalDrawable);
		if (newIdx >= 0) 
		{
			seasonViews.get(newIdx).setBackground(seasonFocusDrawable);

			// Announces only when focus moves to a different season.
			if (newIdx != highlightedSeason) 
			{
				View v = seasonViews.get(newIdx);
				Object season = seasons.get(newIdx);
				PlaylistUtils2.announceAccessibility(v, "Temporada " + season);
			}
		}

		highlightedSeason = newIdx;
		previousSeasonIndex = selIdx;
	}

	public final void resetSeasonBackground(int idx, int a, int b) 
	{
		if (idx >= 0 && idx < seasonViews.size() && idx != a && idx != b) seasonViews.get(idx).setBackground(seasonBackgrounds.get(idx));
	}

	public final void loadVisibleImages() 
	{
		if (loadedSeason != selectedSeason) return;

		// Loads posters for a window of up to 12 rows around focus: focusedEpisode 3 covers rows 0
		// to 9, and focusedEpisode 15 with 20 episodes covers rows 10 to 19.
		int start = Math.max(0, focusedEpisode - 5);
		int end = Math.min(episodeCount, focusedEpisode + 7);

		for (int i = start; i < end; i++) 
		{
			MediaRowHolder row = episodeRows.get(i);
			loadEpisodeImage(row);
		}
	}

	public final void loadEpisodeImage(MediaRowHolder row) 
	{
		// imageLoaded is set before the request, so later window passes do not request the same
		// row again; a row with an empty currentUrl is skipped.
		if (!row.imageLoaded && !row.currentUrl.isEmpty()) 
		{
			row.imageLoaded = true;

			String url = PlaylistUtils2.posterUrl(row.currentUrl, posterSize);
			row.pendingUrl = url;

			// If no poster URL can be built, the row falls back to its pending thumbnail through
			// refreshImage.
			if (url.isEmpty()) 
			{
				refreshImage(row);
			} 
			else 
			{
				AppDataTask ok = new AppDataTask(0, url, row);
				WorkTask fail = new WorkTask(this, 14, url, row);
				imageLoader.load(url, posterWidth, posterHeight, ok, fail);
			}
		}
	}

	/**
	 * Switches a row to its pending thumbnail and retries loading. pendingThumbUrl is cleared and
	 * a thumbnail equal to currentUrl is ignored, so this cannot loop with loadEpisodeImage.
	 */
	public final void refreshImage(MediaRowHolder row) 
	{
		String thumb = row.pendingThumbUrl;

		if (!thumb.isEmpty() && !thumb.equals(row.currentUrl)) 
		{
			row.currentUrl = thumb;
			row.pendingThumbUrl = "";
			row.imageLoaded = false;
			loadEpisodeImage(row);
		}
	}

	public final void handleKeyEvent(KeyEvent ev) 
	{
		// Only key-down events (action 0) are handled.
		if (ev.getAction() != 0) return;

		int code = ev.getKeyCode();

		// Keys other than DPAD_CENTER (23) and ENTER (66) are handled in the switch; those two
		// skip it and reach the confirm logic below.
		if (code != 23 && code != 66) 
		{
			switch (code) 
			{
				// BACK: only the first press, not auto-repeats, is passed to the host.
				case 4:
					if (ev.getRepeatCount() == 0) host.dispatch();
					return;
				// DPAD_LEFT moves focus to the season column, starting on the selected season.
				case 21:
					if (focusArea == 1) 
					{
						focusArea = 0;
						focusedSeasonIndex = selectedSeason;
						updateFocus();
						scrollSeasonIntoView(true, false);
					}
					return;
				// DPAD_RIGHT enters the episode column, rebuilding the rows first if they lag the
				// selection; with no episodes, focus stays on the seasons.
				case 22:
					if (focusArea == 0) 
					{
						removeCallbacks(scrollRunnable);

						if (loadedSeason != selectedSeason) rebuildEpisodes();
						if (episodeCount == 0) return;

						focusArea = 1;
						updateFocus();
						scrollEpisodeIntoView(true, false);
						loadVisibleImages();
					}
					return;
				case 19:
				case 20:
					long now = SystemClock.uptimeMillis();
					long t = ev.getEventTime();
					// Auto-repeat events more than 120 ms behind the clock are dropped, so a held
					// key does not replay a queued backlog.
					if (ev.getRepeatCount() > 0 && now - t > 120L) return;

					int dir = code == 20 ? 1 : -1;
					// Only the first press scrolls smoothly; repeats jump so the scrolling keeps
					// up.
					boolean smooth = ev.getRepeatCount() == 0;

					if (focusArea == 0) 
					{
						// Season moves are clamped at both ends and select the season at once. The
						// episode rows are not rebuilt here, so only updateSeasonFocus is called.
						int idx = Math.max(0, Math.min(seasons.size() - 1, focusedSeasonIndex + dir));
						if (idx != focusedSeasonIndex) 
						{
							focusedSeasonIndex = idx;
							setSelectedSeason(idx);
							updateSeasonFocus();
							scrollSeasonIntoView(smooth, false);
						}
					} 
					else 
					{
						// Episode moves are clamped to the visible rows: with 10 episodes, moving
						// down from 9 stays at 9.
						int pos = Math.max(0, Math.min(episodeCount - 1, focusedEpisode + dir));
						if (pos != focusedEpisode) 
						{
							focusedEpisode = pos;
							updateEpisodeFocus();
							scrollEpisodeIntoView(smooth, false);
							loadVisibleImages();
						}
					}
					return;
				default:
					return;
			}
		}

		// Confirm keys ignore auto-repeat, so holding the key cannot start playback twice.
		if (ev.getRepeatCount() > 0) return;

		// On the season column, confirm acts like DPAD_RIGHT; on the episode column, it plays the
		// focused row if an episode is bound to it.
		if (focusArea == 0) 
		{
			removeCallbacks(scrollRunnable);
			if (loadedSeason != selectedSeason) rebuildEpisodes();
			if (episodeCount == 0) return;

			focusArea = 1;
			updateFocus();
			scrollEpisodeIntoView(true, false);
			loadVisibleImages();
		} 
		else if (focusedEpisode < episodeCount && episodeRows.get(focusedEpisode).listener != null) {
			host.processPlayback(episodeRows.get(focusedEpisode).listener);
		}
	}

	/**
	 * Scrolls the column of season rows (episodeScroll) so the focused season is visible, with an
	 * 8 dp margin.
	 */
	public final void scrollSeasonIntoView(boolean smooth, boolean retried) 
	{
		if (focusedSeasonIndex >= seasonViews.size()) return;

		View v = seasonViews.get(focusedSeasonIndex);
		ScrollView sv = episodeScroll;
		int visH = sv.getHeight();

		// A zero height means layout has not happened yet; one DeferredAction2 is posted to try again,
		// and a call already marked retried stops instead of posting again.
		if (visH <= 0 || v.getHeight() <= 0) 
		{
			if (!retried) sv.post(new DeferredAction2(this, 1));
		} 
		else 
		{
			int scroll = sv.getScrollY();
			// The scroll limit is content height minus visible height, never below 0.
			int offset = MediaUtils2.computeFocusOffset(scroll, v.getTop(), v.getBottom(), visH, dp(8), Math.max(0, episodeList.getHeight() - visH));

			if (offset != scroll) 
			{
				if (smooth) sv.smoothScrollTo(0, offset); 
				else sv.scrollTo(0, offset);
			}
		}
	}

	/**
	 * Does the same as scrollSeasonIntoView for the focused episode row inside seasonScroll, with
	 * a 12 dp margin; it does nothing unless the episode column has focus.
	 */
	public final void scrollEpisodeIntoView(boolean smooth, boolean retried) 
	{
		if (focusArea != 1 || focusedEpisode >= episodeCount) return;

		MediaRowHolder row = episodeRows.get(focusedEpisode);
		View v = row.root;
		ScrollView sv = seasonScroll;
		int visH = sv.getHeight();

		if (visH <= 0 || v.getHeight() <= 0) 
		{
			if (!retried) sv.post(new DeferredAction2(this, 0));
		} 
		else 
		{
			int scroll = sv.getScrollY();
			int offset = MediaUtils2.computeFocusOffset(scroll, v.getTop(), v.getBottom(), visH, dp(12), Math.max(0, seasonList.getHeight() - visH));

			if (offset != scroll) 
			{
				if (smooth) sv.smoothScrollTo(0, offset); 
				else sv.scrollTo(0, offset);
			}
		}
	}

	public final TextView createTextView(int sp, int color, boolean bold) 
	{
		TextView tv = new TextView(getContext());
		// setTextSize without a unit uses sp.
		tv.setTextSize(sp);
		tv.setTextColor(color);
		if (bold) tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	/**
	 * Layout params for a wrap-content child, either centred or at bottom-start, with 8 dp left
	 * and 6 dp bottom margins.
	 */
	public static FrameLayout.LayoutParams buildButtonParams(SeasonPickerView view, boolean flag) {
		FrameLayout.LayoutParams lp;
		if (flag) lp = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
		else lp = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
		lp.leftMargin = view.dp(8);
		lp.bottomMargin = view.dp(6);
		return lp;
	}

	public final void setEmptyMessage(String msg) 
	{
		TextView tv = emptyMessageView;
		// Text is replaced only when it differs, avoiding a needless relayout.
		if (!msg.contentEquals(tv.getText())) tv.setText(msg);
	}

	public static void setTextIfChanged(TextView tv, String text) 
	{
		if (!TextUtils.equals(tv.getText(), text)) tv.setText(text);
	}

	/**
	 * Converts a dp value to whole pixels despite the parameter name: at density 2.0, dp(12)
	 * returns 24.
	 */
	public final int dp(int px) 
	{
		return Math.round(TypedValue.applyDimension(1, px, getResources().getDisplayMetrics()));
	}

	/**
	 * Rebinds episode info for every visible row that has an episode, then reloads images in the
	 * focus window; skipped while the rows lag the selected season.
	 */
	public final void refreshItemStates() 
	{
		if (loadedSeason != selectedSeason) return;

		for (int i = 0; i < episodeCount; i++) 
		{
			MediaRowHolder row = episodeRows.get(i);
			if (row.listener != null) row.bind(host.buildEpisodeInfo(row.listener));
		}

		loadVisibleImages();
	}
}
