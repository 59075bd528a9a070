/*
 * Draws one game card of a MatchesView grid on a canvas and turns taps on it into selections for
 * the host. bind stores the item and its grid position, asks the host's image loader for the team
 * logos only when their URLs change, and places the small live-indicator child view. onDraw paints
 * either a single-line compact card or the full layout: status pill, heading, subtitle, two team
 * rows through drawRow, badges and a selection border. selectIndex records which part is selected
 * (a badge index, or -2 and -3 for the team rows) and animates scale and elevation only when the
 * selection turns on or off. The scratch rect and strokePaint are shared by every drawing step, so
 * each step sets style, color and bounds before drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public final class MatchCard extends FrameLayout {
    /**
     * Supplies the dimensions, layout metrics, image loader, reduceMotion flag and the showMessage
     * and activate callbacks the card relies on.
     */
    public final MatchesView host;
    /**
     * Oval child view that is made visible only while the bound game's status kind is 1.
     */
    public final NoOverlapView highlightView;
    /**
     * This is the host's headerRow object itself, so colors set on its paints while drawing stay
     * set for every other user of those paints.
     */
    public final TextPaints textStyles;
    public final Paint backgroundPaint;
    public final Paint strokePaint;
    public final Paint focusPaint;
    public final Paint bitmapPaint;
    /**
     * Border drawn over the whole card whenever selectedIndex is not -1; it is built from
     * innerPadding and a 3dp value.
     */
    public final LayerDrawable selectorDrawable;
    /**
     * Scratch bounds reused by every drawing step; each step calls set before use, so no value
     * carries over between steps.
     */
    public final RectF rect;

    /**
     * column and row are the grid position that onTouchEvent passes to makeSelection.
     */
    public int column;
    public int row;
    public GameRowItem item;
    /**
     * -1 means nothing is selected, 0 or more a badge index, and -2 or -3 the first or second team
     * row.
     */
    public int selectedIndex;
    public Bitmap primaryImage;
    public Bitmap secondaryImage;
    public boolean imagesLoaded;
    /**
     * Uptime at which the selection last turned on or off; the subtitle marquee measures its cycle
     * from here.
     */
    public long animStart;
    public float downX;
    public float downY;
    /**
     * True from an ACTION_DOWN on a hit target until the finger moves past touch slop, the gesture
     * is cancelled or the finger lifts.
     */
    public boolean pressed;

    /**
     * Builds the paints, the selector border and the live-indicator child, which is a square of
     * iconSize per side.
     */
    public MatchCard(MatchesView host, Context context) {
        super(context);
        this.host = host;
        this.focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.focusPaint.setColor(0x730E1013);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.textStyles = host.headerRow;
        LayoutMetrics metrics = host.layoutSpec;
        this.selectorDrawable = MediaUtils2.makeBorderDrawable(
                metrics.innerPadding,
                host.dimens.dp(3));
        this.rect = new RectF();
        this.selectedIndex = -1;
        // FrameLayout skips onDraw by default, and all of the card's content comes from onDraw.
        setWillNotDraw(false);
        setFocusable(false);
        // Lets the children draw outside this card's bounds instead of being cut off at its edges.
        setClipChildren(false);
        backgroundPaint.setColor(0xFF171A1F);

        highlightView = new NoOverlapView(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFF5A4F);
        highlightView.setBackground(drawable);
        highlightView.setVisibility(INVISIBLE);
        addView(highlightView, new LayoutParams(metrics.iconSize, metrics.iconSize));
        // The outline provider is installed only when motion is allowed, which matches selectIndex
        // giving elevation only in that case.
        if (!host.reduceMotion) {
            setOutlineProvider(new CardOutlineProvider(this));
        }
    }

    /**
     * Returns the baseline that centers text vertically on center; ascent is negative and descent
     * positive. With ascent -20 and descent 5, a center of 100 gives 100 - (-15 / 2) = 107.5.
     */
    public static float textCenterY(float center, TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return center - (metrics.ascent + metrics.descent) / 2f;
    }

    /**
     * next and current are 1 when a selection exists and 0 when not. Moving from badge 0 to badge
     * 1 only redraws; going from -1 to 0, or back, also restarts animStart and changes scale and
     * elevation.
     */
    public final void selectIndex(int position) {
        int next = position != -1 ? 1 : 0;
        int current = selectedIndex != -1 ? 1 : 0;
        if (position == selectedIndex) {
            return;
        }
        selectedIndex = position;
        if (next != current) {
            animStart = SystemClock.uptimeMillis();
        }
        invalidate();
        if (next == current) {
            return;
        }

        // Selected cards grow to 1.03 times their size around the pivot that onSizeChanged sets.
        float scale = next != 0 ? 1.03f : 1f;
        MatchesView owner = host;
        setElevation(next != 0 && !owner.reduceMotion ? owner.dimens.dp(10) : 0f);
        // Cancelling first lets a reverse change start from whatever scale the running animation
        // had reached.
        animate().cancel();
        if (owner.reduceMotion) {
            setScaleX(scale);
            setScaleY(scale);
            return;
        }
        // No animation is started when the card is already at the target scale.
        if (getScaleX() != scale) {
            animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(140)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * A partial update with an item already bound only swaps the item and position, keeping the
     * logos and the indicator layout. Both logo URLs of newItem must be non-null, since isEmpty
     * and equals are called on them.
     */
    public final void bind(GameRowItem newItem, int col, int rowIndex, boolean partialUpdate) {
        column = col;
        row = rowIndex;
        if (partialUpdate && item != null) {
            item = newItem;
            return;
        }

        GameRowItem previousItem = item;
        String awayLogoUrl = newItem.awayTeam;
        String homeLogoUrl = newItem.homeTeam;
        // The logos are reloaded only when either URL differs from the previously bound item's; a
        // first bind always loads them.
        boolean sameLogos = previousItem != null
                && previousItem.homeTeam.equals(homeLogoUrl)
                && previousItem.awayTeam.equals(awayLogoUrl);
        item = newItem;
        MatchesView owner = host;
        if (!sameLogos) {
            // An empty URL leaves the image null, and drawRow then draws a placeholder circle
            // instead.
            primaryImage = homeLogoUrl.isEmpty()
                    ? null
                    : owner.imageLoader.getCached(owner.layoutSpec.cardMinHeight, homeLogoUrl);
            secondaryImage = awayLogoUrl.isEmpty()
                    ? null
                    : owner.imageLoader.getCached(owner.layoutSpec.cardMinHeight, awayLogoUrl);
            imagesLoaded = false;
        }

        // Status kind 1 is treated as live both here and in onDraw's status pill.
        boolean isLive = newItem.status.kind == 1;
        NoOverlapView highlight = highlightView;
        if (isLive) {
            LayoutParams params = (LayoutParams) highlight.getLayoutParams();
            LayoutMetrics metrics = owner.layoutSpec;
            // This value is the top margin: it equals the status row center minus half the icon.
            // With padding 16, rowHeight 40, labelTop 24 and iconSize 8: 16 + 8 + 8 = 32, which is
            // center 36 minus 4.
            int right = metrics.horizontalPadding
                    + (newItem.rowHeight - metrics.labelTop) / 2
                    + (metrics.labelTop - metrics.iconSize) / 2;
            int left = metrics.labelSpacing + metrics.horizontalPadding;
            // Layout params are replaced only when a margin changed, which avoids needless layout
            // requests.
            if (params.leftMargin != left || params.topMargin != right) {
                params.leftMargin = left;
                params.topMargin = right;
                highlight.setLayoutParams(params);
            }
            highlight.setAlpha(1f);
        }
        highlight.setVisibility(isLive ? VISIBLE : INVISIBLE);
        invalidate();
    }

    // Returns a badge index, -2 / -3 for the two team rows, -4 when the team has no sheet, or -1 for a miss.
    public final int hitTest(float x, float y) {
        // With no item bound, every point is a miss.
        GameRowItem gameRow = item;
        if (gameRow == null) {
            return -1;
        }
        Section game = gameRow.game;
        // Compact cards, which have finished games or a reminder, act as one target, so any point
        // returns 0.
        if (PlaylistUtils2.hasFinishedGames(game) || PlaylistUtils2.hasReminder(game)) {
            return 0;
        }

        MatchesView owner = host;
        // The vertical tolerance is the larger of 4dp and leftOffset; the horizontal tolerance is
        // a fixed 4dp on each side.
        int slop = Math.max(owner.dimens.dp(4), owner.layoutSpec.leftOffset);
        LayoutMetrics metrics = owner.layoutSpec;
        int rowHeight = gameRow.rowHeight;
        int lineHeight = gameRow.lineHeight;
        // Only indices that have both a collection and a position can be hit, which matches the
        // badges onDraw draws as available. positions[i][1] is the x offset and positions[i][0] is
        // passed to itemOffset for y.
        for (int index = 0;
             index < game.collections.size() && index < gameRow.positions.length;
             index++) {
            float left = metrics.horizontalPadding + gameRow.positions[index][1];
            float top = metrics.itemOffset(rowHeight, lineHeight, gameRow.positions[index][0]);
            if (x >= left - owner.dimens.dp(4)
                    && x <= left + gameRow.widths[index] + owner.dimens.dp(4)
                    && y >= top - slop
                    && y <= top + metrics.cardWidth + slop) {
                // The first matching badge wins when tolerances overlap.
                return index;
            }
        }

        // The row tops repeat drawRow's geometry: the first row sits cardPadding below the header,
        // and the second sits a further lineHeight plus spacing down, each with 3dp of tolerance.
        int[] rows = {-2, -3};
        for (int selection : rows) {
            int space = selection == -3 ? metrics.spacing + lineHeight : 0;
            int top = metrics.horizontalPadding + rowHeight + metrics.cardPadding + space;
            if (y >= top - owner.dimens.dp(3) && y <= top + lineHeight + owner.dimens.dp(3)) {
                // If the game has no team alias, a hit on either row returns -4 instead of the row
                // code.
                return PlaylistUtils2.hasTeamAlias(game)
                        ? selection
                        : -4;
            }
        }
        return -1;
    }

    /**
     * Resets the card for reuse; scale and elevation jump straight to rest without animating, and
     * the item becomes null so onDraw draws nothing.
     */
    public final void clear() {
        item = null;
        primaryImage = null;
        secondaryImage = null;
        imagesLoaded = false;
        selectedIndex = -1;
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setElevation(0f);
        highlightView.setVisibility(INVISIBLE);
    }

    /**
     * Draws one team line: an optional selected pill with a stroke, the logo or a placeholder, the
     * label with an optional chevron, and the score at the right edge.
     */
    public final void drawRow(Canvas canvas,
                 GameRowItem gameRow,
                 String label,
                 Bitmap image,
                 String score,
                 float top,
                 boolean winner,
                 boolean selectable) {
        float centerY = top + gameRow.lineHeight / 2f;
        LayoutMetrics metrics = host.layoutSpec;
        float left = metrics.horizontalPadding;
        if (selectable) {
            // The padding is 6dp; the pill reaches twice that beyond the content on each side and
            // half of it above and below.
            float padding = host.dimens.dp(1) * 6;
            // The corner radius is capped at innerPadding so the pill never rounds more than the
            // card itself.
            float radius = Math.min(metrics.innerPadding, gameRow.lineHeight / 2f + padding);
            rect.set(left - padding * 2, top - padding / 2, getWidth() - metrics.horizontalPadding + padding * 2, top + gameRow.lineHeight + padding / 2);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(0x33FFFFFF);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
            // The stroke is at least 1.5 pixels on low-density screens.
            float stroke = Math.max(1.5f, host.dimens.density * 2f);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(stroke);
            strokePaint.setColor(0xFFF3F5F8);
            // Insetting by half the stroke keeps the whole outline inside the filled pill.
            rect.inset(stroke / 2f, stroke / 2f);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
            // FILL is restored because later steps and onDraw reuse strokePaint and expect it.
            strokePaint.setStyle(Paint.Style.FILL);
        }

        if (image != null) {
            float maxSize = metrics.cardMinHeight;
            // The logo is fitted into a cardMinHeight square while keeping its aspect ratio. For a
            // 200x100 image and a 48px square: scale = min(0.24, 0.48) = 0.24, giving 48x24,
            // centered with 12px above and below centerY.
            float scale = Math.min(maxSize / image.getWidth(), maxSize / image.getHeight());
            float width = image.getWidth() * scale;
            float height = image.getHeight() * scale;
            rect.set(left + (maxSize - width) / 2f,
                    centerY - height / 2f,
                    left + (maxSize + width) / 2f,
                    centerY + height / 2f);
            canvas.drawBitmap(image, null, rect, bitmapPaint);
        } else {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(0x14FFFFFF);
            float center = metrics.cardMinHeight / 2f;
            // The placeholder circle has a diameter of cardMinHeight, the same slot a logo would
            // fill.
            canvas.drawCircle(left + center, centerY, center, strokePaint);
        }

        // The text starts after the logo slot plus cardSpacing.
        float textLeft = left + (metrics.cardMinHeight + metrics.cardSpacing);
        TextPaint paint = textStyles.captionPaint;
        // A winning row uses the alternate color, except while the row is selected.
        paint.setColor(winner && !selectable ? 0xFFB4B8C0 : 0xFFEEF2F6);
        canvas.drawText(label, textLeft, textCenterY(centerY, paint), paint);
        if (selectable) {
            canvas.drawText(" \u203a",
                    textLeft + paint.measureText(label),
                    textCenterY(centerY, paint),
                    paint);
        }

        // The score's x is the width minus horizontalPadding; live games use durationPaint and
        // others use timePaint.
        if (!score.isEmpty()) {
            TextPaint scorePaint = gameRow.isLive ? textStyles.durationPaint : textStyles.timePaint;
            scorePaint.setColor(winner ? 0xFFB4B8C0 : 0xFFEEF2F6);
            canvas.drawText(score,
                    getWidth() - metrics.horizontalPadding,
                    textCenterY(centerY, scorePaint),
                    scorePaint);
        }
    }

    /**
     * Draws the background, then takes either the compact path, when the game has finished games
     * or a reminder, or the full layout; the selection border always goes last so it sits above
     * everything else.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        GameRowItem gameRow = item;
        if (gameRow == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        MatchesView owner = host;
        int dp = owner.dimens.dp(1);
        rect.set(0f, 0f, width, height);
        LayoutMetrics metrics = owner.layoutSpec;
        canvas.drawRoundRect(rect, metrics.innerPadding, metrics.innerPadding, backgroundPaint);

        Section game = gameRow.game;
        boolean compact = PlaylistUtils2.hasFinishedGames(game) || PlaylistUtils2.hasReminder(game);
        LayerDrawable stateBackground = selectorDrawable;
        TextPaints styles = textStyles;
        if (!compact) {
            float startLeft = metrics.horizontalPadding;
            float rowHeight = gameRow.rowHeight;
            // The header band starts horizontalPadding from the top, so its center is that padding
            // plus half of rowHeight.
            float centerY = startLeft + rowHeight / 2f;
            Paint primary = strokePaint;
            float labelSpacing = startLeft;
            // The pill appears only when statusWidth is positive; for a live game its text moves
            // right by iconSize plus 6dp, leaving room for highlightView's dot.
            if (gameRow.statusWidth > 0) {
                boolean live = gameRow.status.kind == 1;
                primary.setStyle(Paint.Style.FILL);
                primary.setColor(live ? 0x47FF4436 : 0x47E8A93A);
                rect.set(labelSpacing,
                        centerY - metrics.labelTop / 2f,
                        labelSpacing + gameRow.statusWidth,
                        centerY + metrics.labelTop / 2f);
                canvas.drawRoundRect(rect, metrics.labelTop / 2f, metrics.labelTop / 2f, primary);
                TextPaint subheadingPaint = styles.subheadingPaint;
                subheadingPaint.setColor(live ? 0xFFEEF2F6 : 0xFFF5C46A);
                float liveDotLeft = labelSpacing + (live ? metrics.iconSize + dp * 6 : 0);
                canvas.drawText(gameRow.status.label,
                        liveDotLeft + metrics.labelSpacing,
                        textCenterY(centerY, subheadingPaint),
                        subheadingPaint);
                // The x cursor moves past the pill plus an 8dp gap, and each later header item
                // starts from it.
                labelSpacing += gameRow.statusWidth + dp * 8;
            }

            // The boxed background is statusTextWidth plus labelBottom on both sides, and the
            // cursor moves in by labelBottom so the payload sits inside the box.
            boolean boxed = gameRow.status.highlighted;
            if (boxed) {
                primary.setStyle(Paint.Style.FILL);
                primary.setColor(0x24FFFFFF);
                rect.set(labelSpacing,
                        centerY - metrics.labelTop / 2f,
                        labelSpacing + gameRow.statusTextWidth + metrics.labelBottom * 2,
                        centerY + metrics.labelTop / 2f);
                canvas.drawRoundRect(rect, metrics.labelTop / 2f, metrics.labelTop / 2f, primary);
                labelSpacing += metrics.labelBottom;
            }

            // The payload must be a String, or the cast throws; a null payload would throw at
            // isEmpty.
            String payload = (String) gameRow.status.text;
            if (!payload.isEmpty()) {
                TextPaint headingPaint = styles.headingPaint;
                // Tones 1, 2 and 3 each pick their own color, and any other tone uses the default
                // color.
                headingPaint.setColor(gameRow.status.style == 1
                        ? 0xFFB4B8C0
                        : gameRow.status.style == 2
                                ? 0xFF4CD08A
                                : gameRow.status.style == 3
                                        ? 0xFFF5C46A
                                        : 0xFFEEF2F6);
                canvas.drawText(payload,
                        labelSpacing,
                        textCenterY(centerY, headingPaint),
                        headingPaint);
                labelSpacing += gameRow.statusTextWidth + dp * 10 + (gameRow.status.highlighted ? metrics.labelBottom : 0);
            }

            if (!gameRow.subtitle.isEmpty()) {
                TextPaint bodyPaint = styles.bodyPaint;
                bodyPaint.setColor(0xFFB4B8C0);
                // One marquee cycle moves the text by its width plus a 40dp gap; the second copy
                // is drawn exactly that far behind so the loop joins without a jump.
                float available = gameRow.subtitleWidth + dp * 40;
                // While selected, a subtitle wider than its slot scrolls as a marquee after a one second pause.
                if (selectedIndex != -1 && gameRow.subtitleWidth > gameRow.availableWidth + 1f && gameRow.availableWidth > 0f) {
                    // With dp 2: speed 60px/s; a width of 300 gives available 380 and duration
                    // 1000 + 6333 = 7333ms. At elapsed 4000ms the offset is 3000 / 1000 * 60 =
                    // 180px.
                    long elapsed = SystemClock.uptimeMillis() - animStart;
                    float scroll = 30f * dp;
                    long pause = 1000;
                    long duration = pause + (long) (available / scroll * 1000);
                    long progress = elapsed % duration;
                    float offset = progress <= pause ? 0f : (progress - pause) / 1000f * scroll;
                    // Clipping to availableWidth keeps the scrolling text inside its slot;
                    // restoreToCount removes the clip before the team rows are drawn.
                    int restore = canvas.save();
                    canvas.clipRect(labelSpacing,
                            centerY - rowHeight,
                            labelSpacing + gameRow.availableWidth,
                            centerY + rowHeight);
                    float y = textCenterY(centerY, bodyPaint);
                    float x = labelSpacing - offset;
                    canvas.drawText(gameRow.text, x, y, bodyPaint);
                    if (offset > 0f) {
                        canvas.drawText(gameRow.text, x + available, y, bodyPaint);
                    }
                    canvas.restoreToCount(restore);
                    // Another frame is requested on every draw while the condition holds, so the
                    // marquee stops once the selection clears; with reduceMotion it redraws about
                    // every 33ms.
                    if (owner.reduceMotion) {
                        postInvalidateDelayed(33);
                    } else {
                        postInvalidateOnAnimation();
                    }
                } else {
                    canvas.drawText(gameRow.subtitle,
                            labelSpacing,
                            textCenterY(centerY, bodyPaint),
                            bodyPaint);
                }
            }

            // Both team rows use the same tops as hitTest. resultMark 2 marks the first row as the
            // winner and 1 the second; selectedIndex -2 and -3 highlight them.
            float primaryTop = startLeft + rowHeight + metrics.cardPadding;
            drawRow(canvas,
                    gameRow,
                    gameRow.detail,
                    primaryImage,
                    gameRow.homeScore,
                    primaryTop,
                    gameRow.resultMark == 2,
                    selectedIndex == -2);
            drawRow(canvas,
                    gameRow,
                    gameRow.venue,
                    secondaryImage,
                    gameRow.awayScore,
                    primaryTop + gameRow.lineHeight + metrics.spacing,
                    gameRow.resultMark == 1,
                    selectedIndex == -3);

            // Labels past the collection count are drawn as plain dimmed text offset by 2dp, with
            // no background, and cannot be hit.
            for (int index = 0;
                 index < gameRow.labels.length && index < gameRow.positions.length;
                 index++) {
                float x = metrics.horizontalPadding + gameRow.positions[index][1];
                float y = metrics.itemOffset(gameRow.rowHeight, gameRow.lineHeight, gameRow.positions[index][0]);
                boolean available = index < game.collections.size();
                // A favorite badge that is not selected gets an outline instead of a fill.
                boolean favorite = index < game.collections.size()
                        && ((MediaCollection) game.collections.get(index)).favorite;
                boolean selected = available && index == selectedIndex;
                int color = selected ? 0xFF0E1013 : available ? 0xFFEEF2F6 : 0xFF8F949C;
                float radius = metrics.cardWidth / 2f;
                if (available) {
                    // Each badge is cardWidth tall and its own width wide, with a corner radius of
                    // half the height so its ends are round.
                    rect.set(x, y, x + gameRow.widths[index], y + metrics.cardWidth);
                    if (!selected && favorite) {
                        float stroke = Math.max(1f, host.dimens.density * 1.5f);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeWidth(stroke);
                        strokePaint.setColor(0x99FFFFFF);
                        // The inset and the smaller radius keep the outline inside the badge
                        // bounds.
                        rect.inset(stroke / 2f, stroke / 2f);
                        canvas.drawRoundRect(rect, radius - stroke / 2f, radius - stroke / 2f, strokePaint);
                        strokePaint.setStyle(Paint.Style.FILL);
                    } else {
                        strokePaint.setStyle(Paint.Style.FILL);
                        strokePaint.setColor(selected ? 0xFFF3F5F8 : 0x1FFFFFFF);
                        canvas.drawRoundRect(rect, radius, radius, strokePaint);
                    }
                }

                styles.badgePaint.setColor(color);
                canvas.drawText(gameRow.labels[index],
                        x + (available ? metrics.thumbSpacing : dp * 2),
                        textCenterY(y + metrics.cardWidth / 2f, styles.badgePaint),
                        styles.badgePaint);
            }

            // A focus overlay covers the whole card when the row is selectable.
            if (gameRow.isSelectable) {
                rect.set(0f, 0f, width, height);
                canvas.drawRoundRect(rect, metrics.innerPadding, metrics.innerPadding, focusPaint);
            }
            if (selectedIndex != -1) {
                stateBackground.setBounds(0, 0, width, height);
                stateBackground.draw(canvas);
            }
            return;
        }

        game.entries.size();
        // The compact card is a single centered line: detail at the left and a trailing text at
        // the right.
        float centerY = height / 2f;
        boolean reminder = PlaylistUtils2.hasReminder(game);
        boolean alternate = game.state == 2;
        styles.captionPaint.setColor(0xFFEEF2F6);
        // Reminder games show one of two fixed words depending on whether state is 2; all other
        // compact cards show a chevron.
        String trailing = reminder ? (alternate ? "Ligado" : "Desligado") : "\u203a";
        canvas.drawText(gameRow.detail,
                metrics.horizontalPadding,
                textCenterY(centerY, styles.captionPaint),
                styles.captionPaint);
        styles.captionPaint.setColor(reminder && alternate ? 0xFFF5C46A : 0xFFB4B8C0);
        // Subtracting the measured width aligns the trailing text to the right padding.
        canvas.drawText(trailing,
                width - metrics.horizontalPadding - styles.captionPaint.measureText(trailing),
                textCenterY(centerY, styles.captionPaint),
                styles.captionPaint);
        // The shared caption paint is reset to the default color so drawRow and other users of the
        // host paints start from it.
        styles.captionPaint.setColor(0xFFEEF2F6);
        if (selectedIndex != -1) {
            stateBackground.setBounds(0, 0, width, height);
            stateBackground.draw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setPivotX(width / 2f);
        setPivotY(height / 2f);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = hitTest(downX, downY) != -1;
                return pressed;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving past the system touch slop cancels the press but still consumes the
                // event.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop
                        || Math.abs(event.getY() - downY) > slop) {
                    pressed = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is hit-tested again, so lifting on a different target
                // activates that target instead.
                int result = pressed ? hitTest(event.getX(), event.getY()) : -1;
                pressed = false;
                MatchesView owner = host;
                // -4 shows a message; any other hit builds a selection from the day list, column,
                // row and result and activates it.
                if (result == -4) {
                    owner.showMessage("Sem ficha deste time no NortaVo agora");
                } else if (result != -1) {
                    owner.selection = PlaylistUtils2.makeSelection(owner.dayList, column, row, result);
                    owner.activate(owner.selection);
                }
                return true;
            default:
                return true;
        }
    }
}
