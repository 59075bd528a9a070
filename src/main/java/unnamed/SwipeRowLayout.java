/*
 * Turns touch input into scroll offset changes on a shared MatchesView for a vertically scrolled
 * grid. Every touch method reads and writes MatchesView fields (down coordinates, start offset,
 * dragging flag, velocity tracker, scroller), so both touch paths call beginTouch on ACTION_DOWN
 * before any move is handled. A move past the slop on axis 2 starts a drag, moves scrollOffset and
 * redraws through MatchesView.restoreScroll. A fast enough release starts a Scroller fling.
 * Children are measured and placed at absolute rectangles stored in their tags.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

public final class SwipeRowLayout extends ViewGroup {

    /**
     * This layout keeps no gesture state of its own; every field the touch methods use lives on
     * this shared object.
     */
    public final MatchesView state;

    public SwipeRowLayout(MatchesView state, Context context) {
        super(context);
        this.state = state;
        // Clipping is off so children can draw past this view's bounds and padding;
        // setWillNotDraw(true) skips this group's own onDraw.
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(true);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Resets the gesture for a new finger-down. It stops any running scroll and grid animation and
     * snaps gridContent back to zero translation, recomputing visible rows for the current
     * viewport when it was displaced. Then it records the down point and the offset at touch time.
     * The fields are used as they stand: downY receives the X coordinate, downX the Y, and
     * touchSlop holds a scroll offset, not a distance.
     */
    public void beginTouch(MotionEvent ev) {
        MatchesView s = state;
        s.stopScroll();
        s.gridContent.animate().cancel();
        s.scrollAnimating = false;
        if (s.gridContent.getTranslationY() != 0f) {
            s.gridContent.setTranslationY(0f);
            s.updateVisibleRows(s.scrollOffset, s.scrollOffset + s.viewportHeight());
        }
        s.downY = ev.getX();
        s.downX = ev.getY();
        s.touchSlop = s.scrollOffset;
        s.dragging = false;
        // One tracker is reused across gestures: it is obtained on first use and cleared
        // afterwards, and the release and cancel paths recycle it and null it.
        if (s.velocityTracker == null) s.velocityTracker = VelocityTracker.obtain();
        else s.velocityTracker.clear();
        s.velocityTracker.addMovement(ev);
    }

    /**
     * Decides whether the movement since the down point is a drag: MediaUtils2.dominantAxis gets
     * the X and Y deltas plus touchSlopPx, and only result 2 starts one. On success the Y anchor
     * and start offset are re-based to the current point, so the content does not jump by the slop
     * distance.
     */
    public boolean startDragIfMoved(MotionEvent ev) {
        MatchesView s = state;
        int axis = MediaUtils2.dominantAxis(ev.getX() - s.downY, ev.getY() - s.downX,
                s.touchSlopPx);
        if (axis != 2) return false;
        s.dragging = true;
        s.downX = ev.getY();
        s.touchSlop = s.scrollOffset;
        // Stops ancestors from intercepting the rest of this gesture once the drag belongs here.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MatchesView s = state;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The fling flag is read before beginTouch stops the scroll; if a fling was running,
            // the down is intercepted, so the tap that halts it never reaches a child.
            boolean wasFling = s.flinging;
            beginTouch(ev);
            return wasFling;
        }
        // Moves are recorded even while children still get the events, so the release velocity
        // covers the whole gesture.
        if (s.velocityTracker != null) s.velocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            // Returning true hands the following events to onTouchEvent.
            return s.dragging || startDragIfMoved(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (s.velocityTracker != null) {
                s.velocityTracker.recycle();
                s.velocityTracker = null;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MatchesView s = state;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            beginTouch(ev);
            // The down is consumed so the rest of the gesture arrives here when no child took it.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (s.velocityTracker != null) s.velocityTracker.addMovement(ev);
            // Below the slop the move is swallowed without scrolling.
            if (!s.dragging && !startDragIfMoved(ev)) return true;
            int maxOffset = LayoutMetrics.scrollOffset(s.layoutModel, s.viewportHeight());
            // New offset is the start offset minus finger travel, clamped with maxOffset. With
            // touchSlop 300, downX 500 and current Y 460, the result is 300 - (-40) = 340, so
            // dragging up by 40 px scrolls 40 px further.
            s.scrollOffset = MediaUtils2.clamp(
                    s.touchSlop - Math.round(ev.getY() - s.downX), maxOffset);
            MatchesView.restoreScroll(s);
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            if (s.velocityTracker != null) s.velocityTracker.addMovement(ev);
            if (s.dragging && s.velocityTracker != null) {
                // Velocity is in px per second, capped at maxFlingPx. The sign is flipped because
                // an upward finger motion, a negative Y velocity, must increase the offset.
                s.velocityTracker.computeCurrentVelocity(1000, s.maxFlingPx);
                int velocityY = Math.round(-s.velocityTracker.getYVelocity());
                if (Math.abs(velocityY) > s.minFlingPx) {
                    int maxOffset = LayoutMetrics.scrollOffset(
                            s.layoutModel, s.viewportHeight());
                    // The fling runs in Y only, from the current offset, bounded to 0..maxOffset;
                    // scrollRunnable then drives the frames.
                    s.scroller.fling(0, s.scrollOffset, 0, velocityY,
                            0, 0, 0, maxOffset);
                    s.flinging = true;
                    postOnAnimation(s.scrollRunnable);
                }
            }
            s.dragging = false;
            if (s.velocityTracker != null) {
                s.velocityTracker.recycle();
                s.velocityTracker = null;
            }
            s.flushPending();
            return true;
        }
        // Any other action, ACTION_CANCEL or a secondary-pointer action, ends the gesture like a
        // release but never starts a fling.
        s.dragging = false;
        if (s.velocityTracker != null) {
            s.velocityTracker.recycle();
            s.velocityTracker = null;
        }
        s.flushPending();
        return true;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Takes the exact spec sizes whatever the spec mode. Each child is measured exactly to its
        // tagged width and height, and an untagged child gets 0 by 0.
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            // Child bounds are kept in an int[]{x, y, width, height} tag.
            int[] rect = child.getTag() instanceof int[] ? (int[]) child.getTag() : null;
            if (rect != null) {
                child.measure(MeasureSpec.makeMeasureSpec(rect[2], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rect[3], MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            int[] rect = child.getTag() instanceof int[] ? (int[]) child.getTag() : null;
            if (rect != null) {
                child.layout(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
        // Only a real bounds change with a layout model present posts UiTask(this, 14). The task
        // runs after this layout pass, not inside it.
        if (changed && state.layoutModel != null) {
            post(new UiTask(this, 14));
        }
    }
}
