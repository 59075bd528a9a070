/*
 * A single-line text view that, when marquee mode is on and the text is too wide, draws the text
 * itself and scrolls it sideways in an endless loop instead of ellipsizing it. The text width is
 * measured once per text object, and the text is laid out in a StaticLayout. onDraw paints that
 * layout twice, the second copy trailing the first by a gap, inside the clipped text area. The
 * scroll start time comes either from per-view fields or from a small cache shared by all
 * instances and keyed by the text. Each animated frame schedules the next redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public final class MarqueeTextView extends TextView {
	// Em modo leve redesenha a ~30 fps (postInvalidateDelayed(33)) em vez de postInvalidateOnAnimation.
	public final boolean animated;

	/**
	 * -1 marks the width as not yet measured.
	 */
	public float textWidth = -1f;
	public CharSequence measuredText;
	public StaticLayout staticLayout;

	/**
	 * Shared by every instance. It maps a text string to the uptime at which scrolling of that
	 * string began.
	 */
	public static final TaskWrapper CACHE = new TaskWrapper(5);
	/**
	 * When true, the start time is kept in startTime and lastKey instead of the shared cache.
	 */
	public boolean keepCached;
	public String cacheKey;
	public String lastKey;
	public long startTime;

	public final float speedPx;
	public final float gapPx;
	public boolean marqueeEnabled;
 
	public MarqueeTextView(Context context) {
		super(context);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);

		float density = context.getResources().getDisplayMetrics().density;
		// Speed and gap are given in dp and scaled to pixels. At density 2 the text moves 60 px
		// per second with an 80 px gap.
		this.speedPx = 30f * density;
		this.gapPx = 40f * density;
		this.animated = PlaylistUtils2.isLightMode(context);
	}

	public float measureTextWidth() {
		CharSequence currentText = getText();
		// Compares by reference, so a new CharSequence with equal content is measured again.
		// Measuring again also drops the cached layout, so onDraw rebuilds it for the new text.
		if (measuredText != currentText || textWidth < 0f) {
			measuredText = currentText;
			staticLayout = null;
			CharSequence te = getText();
			// Measures the transformed text, which is the form that gets drawn, so the width
			// matches the drawing.
			CharSequence display = (getTransformationMethod() != null) ? getTransformationMethod().getTransformation(te, this) : te;
			textWidth = Layout.getDesiredWidth(display, getPaint());
		}
		return textWidth;
	}

	/**
	 * Returns the time to scroll past the overflow once plus a 400 ms lead. Example at 60 px/s: a
	 * 500 px text in 320 px overflows by 180 px, which takes 3000 ms, giving 3400. Uses
	 * containerWidth while the view has no width yet.
	 */
	public long getScrollDelay(int containerWidth) {
		int available = (getWidth() > 0 ? getWidth() : containerWidth) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float textWidth = measureTextWidth();
		if (!MediaUtils2.hasProgressBeyond(textWidth, available) || speedPx <= 0f) {
			return 0L;
		}
		float overflow = textWidth - available;
		float duration = overflow * 1000f / speedPx;
		return 400L + (long) Math.ceil(duration);
	}

	public void setMarqueeEnabled(boolean enabled) {
		if (enabled == marqueeEnabled) {
			return;
		}
		marqueeEnabled = enabled;
		// Turning marquee off in keepCached mode forgets the text key, so turning it back on
		// restarts the scroll from the beginning.
		if (!enabled && keepCached) {
			if (cacheKey != null) {
				((LruCache2) CACHE.target).remove(cacheKey);
			}
			cacheKey = null;
			lastKey = null;
		}
		invalidate();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (marqueeEnabled && getText().length() != 0) {
			float textWidth = measureTextWidth();
			if (MediaUtils2.hasProgressBeyond(textWidth, available)) {
				textWidth = measureTextWidth();
				if (staticLayout == null) {
					int lineWidth = (int) Math.ceil(textWidth);
					CharSequence te = getText();
					CharSequence txt = (getTransformationMethod() != null) ? getTransformationMethod().getTransformation(te, this) : te;
					// The layout is exactly as wide as the text (at least 1 px), so the text stays
					// on one line.
					staticLayout = new StaticLayout(txt, getPaint(), Math.max(1, lineWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
				}
				float lineWidth2 = staticLayout.getLineWidth(0);
				if (MediaUtils2.hasProgressBeyond(lineWidth2, available)) {
					long context = SystemClock.uptimeMillis();
					String tag = String.valueOf(getText());
					long keep;
					// This mode stays out of the shared cache and restarts the per-view clock
					// whenever the text string changes.
					if (keepCached) {
						if (cacheKey != null) {
							((LruCache2) CACHE.target).remove(cacheKey);
							cacheKey = null;
						}
						if (lastKey == null || !lastKey.equals(tag)) {
							lastKey = tag;
							startTime = context;
						}
						keep = startTime;
					} else {
						// The first view to draw a string stores its start time. Later draws of
						// the same string, by this view or another, reuse that time.
						cacheKey = tag;
						LruCache2 entries = (LruCache2) CACHE.target;
						Long saved = (Long) entries.get(tag);
						if (saved == null) {
							saved = context;
							entries.put(tag, saved);
						}
						keep = saved;
					}
					long elapsed = context - keep;
					float offset = 0f;
					if (elapsed > 0 && MediaUtils2.hasProgressBeyond(lineWidth2, available) && speedPx > 0f) {
						// One loop takes the text width plus the gap at speedPx, plus 400 ms. For
						// example, a 500 px text with an 80 px gap at 60 px/s gives 10067 ms. Time
						// within the first loop uses a 400 ms lead; later time is shifted back by
						// one loop and uses 1200 ms.
						float cycleDistance = (lineWidth2 + gapPx);
						float duration = cycleDistance * 1000f / speedPx;
						long delay = 400L + (long) Math.ceil(duration);
						if (elapsed < delay) {
							offset = MediaUtils2.computeProgress(elapsed, lineWidth2, available, gapPx, speedPx, 400L);
						} else {
							offset = MediaUtils2.computeProgress(elapsed - delay, lineWidth2, available, gapPx, speedPx, 400L + 800L);
						}
					}
					getPaint().setColor(getCurrentTextColor());
					getPaint().drawableState = getDrawableState();
					int drawableAvailable = getCompoundPaddingLeft();
					int saveCount = getExtendedPaddingTop();
					int firstBaselineBase = (getLayout() != null ? getLayout().getLineTop(0) : 0);
					// Lines up the marquee layout's baseline with the view's own first line, so
					// the text does not jump when the mode switches.
					int y = saveCount + firstBaselineBase + (getLayout() != null ? getLayout().getLineBaseline(0) - staticLayout.getLineBaseline(0) : 0);
					canvas.save();
					canvas.clipRect(drawableAvailable, 0, drawableAvailable + available, getHeight());
					canvas.translate((float) drawableAvailable - offset, (float) y);
					staticLayout.draw(canvas);
					// The second copy sits one text width plus the gap behind the first, filling
					// the space as the first scrolls out.
					canvas.translate(lineWidth2 + gapPx, 0f);
					staticLayout.draw(canvas);
					canvas.restore();
					// Redraws are only requested from this branch, so the animation stops by
					// itself once the text fits or marquee is off.
					if (animated) {
						postInvalidateDelayed(33L);
					} else {
						postInvalidateOnAnimation();
					}
					return;
				}
				super.onDraw(canvas);
				return;
			}
			super.onDraw(canvas);
			return;
		}
		super.onDraw(canvas);
	}
}
