/*
 * Draws its rows itself rather than holding child views. onDraw asks the adapter for a view for
 * each visible position, draws it at its row shifted by scrollOffset, and keeps views in
 * shownViews and recycledViews for reuse. Touch moves and Scroller steps both go through doScroll,
 * which changes scrollOffset, steps currentItem every half row and notifies the changing
 * listeners. When a gesture or fling ends, settle runs a short Scroller animation back to offset
 * 0. finishScrolling then reports the end once, guarded by the scrolling flag that startScrolling
 * set on touch down.
 */
package com.zallevik.ebochong.view.wheels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zallevik.ebochong.view.wheels.adapters.TextWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical wheel picker. It shows visibleItems rows of the adapter with the current item in the
 * middle; dragging or flinging scrolls it, and when it stops it settles on the nearest row. A
 * cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
    /**
     * Duration in milliseconds of the snap that brings scrollOffset back to 0.
     */
    private static final int SNAP_DURATION = 200;

    private TextWheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;

    /**
     * Row height in px, measured once from one adapter view and cached; 0 means not yet measured,
     * and setViewAdapter resets it.
     */
    private int itemHeight = 0;
    /**
     * Pixels the rows are moved up from the position where currentItem is centred; kept within
     * half a row, except at the ends of a non-cyclic wheel where it stays 0.
     */
    private int scrollOffset = 0;
    /**
     * scrolling is set on touch down and cleared by finishScrolling, so listeners hear one start
     * and one end for each gesture, its fling and its snap included.
     */
    private boolean scrolling = false;
    /**
     * True from down until up or cancel; while it holds, settle and setCurrentItem leave the
     * scroll open.
     */
    private boolean touching = false;
    private float lastTouchY;
    /**
     * The Scroller's previous Y, so computeScroll passes doScroll only the step since the last
     * frame; it is reset to 0 before each fling or snap, since both start at 0.
     */
    private int lastScrollerY;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Fling threshold in px per second from ViewConfiguration; slower releases just snap.
     */
    private int minFlingVelocity;
    private Paint linePaint;

    /**
     * Row views on screen, keyed by their unwrapped position (currentItem + row), and rows
     * that went off screen, reused for new positions.
     */
    private Map<Integer, View> shownViews = new HashMap<>();
    private List<View> recycledViews = new ArrayList<>();

    private List<WheelChangedListener> changingListeners = new ArrayList<>();
    private List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        // At least 1 px, so the divider lines stay visible at densities below 1.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        // Cached rows came from the previous adapter and must not be reused for the new one's
        // items.
        shownViews.clear();
        recycledViews.clear();
        itemHeight = 0;
        scrollOffset = 0;
        int count = getItemsCount();
        // currentItem is clamped into the new range; with an empty adapter it keeps its old value.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Centres index (wrapped on a cyclic wheel, clamped otherwise) and tells the changing
     * listeners when it differs from the current item. Does nothing without an adapter.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo wraps negatives; with 10 items, -1 gives ((-1 % 10) + 10) % 10 =
            // 9.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Stops a running fling or snap so it cannot carry the wheel away from the new item.
        scroller.forceFinished(true);
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, currentItem);
        }
        // While a finger is down the scroll stays open; ACTION_UP settles and ends it later.
        if (!touching) {
            finishScrolling();
        }
        invalidate();
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates over a copy, so a listener can add listeners during the callback without a
        // ConcurrentModificationException.
        for (WheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // A 36 dp floor: it is the height when there are no items and the lower bound for a
        // measured row.
        int minHeight = (int) (36 * getResources().getDisplayMetrics().density);
        View view = getItemsCount() > 0 ? obtainView(currentItem) : null;
        if (view != null) {
            // UNSPECIFIED lets the row report its natural height; the view then goes back to
            // recycledViews for reuse.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(view.getMeasuredHeight(), minHeight);
            recycledViews.add(view);
            return itemHeight;
        }
        return minHeight;
    }

    /**
     * Row view for index from the adapter, reusing an off-screen row when there is one.
     */
    private View obtainView(int index) {
        // Takes from the end of the list, so no elements shift; null is passed when nothing is
        // recycled.
        View cached = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        return adapter.getItem(index, cached, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        if (getItemsCount() > 0) {
            // The width comes from the current item's row alone.
            View view = obtainView(currentItem);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            desiredWidth = Math.max(desiredWidth, view.getMeasuredWidth());
            recycledViews.add(view);
        }
        desiredWidth += getPaddingLeft() + getPaddingRight();
        // The height is visibleItems rows, at least one; e.g. 5 rows of 36 dp at density 2 give 5
        // × 72 = 360 px, plus padding.
        int desiredHeight = getItemHeight() * Math.max(visibleItems, 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centred row; with 360 px of content and 72 px rows, (360 - 72) / 2 = 144.
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
        // Rows needed on each side to fill the space above the centre, plus two for rows partly in
        // view while shifted; 144 / 72 + 2 = 4.
        int rows = centerTop / h + 2;

        Map<Integer, View> views = new HashMap<>();
        for (int row = -rows; row <= rows; row++) {
            // position is kept unwrapped, so keys stay distinct even when a cyclic wheel shows the
            // same index twice.
            int position = currentItem + row;
            int index = position;
            if (cyclic) {
                index = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                // A non-cyclic wheel leaves rows beyond either end empty.
                continue;
            }
            // Reuses the view that drew this position in the last frame, so a row keeps its view
            // while the wheel scrolls.
            View view = shownViews.remove(position);
            if (view == null) {
                view = obtainView(index);
            }
            if (view == null) {
                continue;
            }
            views.put(position, view);
            // Rows are not attached as children, so each is laid out at 0,0 and placed by
            // translating the canvas.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // A positive scrollOffset moves rows up; an offset of 20 draws the current row 20 px
            // above the centre.
            canvas.translate(getPaddingLeft(), centerTop + row * h - scrollOffset);
            canvas.clipRect(0, 0, width, h);
            view.draw(canvas);
            canvas.restore();
        }
        // Positions not drawn this frame remain in the old map, and their views go to the recycle
        // list.
        recycledViews.addAll(shownViews.values());
        shownViews = views;

        // lines above and below the selected row
        canvas.drawLine(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop, linePaint);
        canvas.drawLine(getPaddingLeft(), centerTop + h, getPaddingLeft() + width, centerTop + h, linePaint);
    }

    /**
     * Moves the rows up by delta pixels (down when negative), stepping the current item each
     * time the offset passes half a row. Returns true when a non-cyclic wheel hit its end.
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return true;
        }
        int h = getItemHeight();
        scrollOffset += delta;
        int old = currentItem;
        // Stepping at half a row keeps the nearest row current; with h = 72, an offset of 40 moves
        // to the next item and leaves -32. The loops cover fling steps that span several rows.
        while (scrollOffset > h / 2 && (cyclic || currentItem < count - 1)) {
            currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
            scrollOffset -= h;
        }
        while (scrollOffset < -h / 2 && (cyclic || currentItem > 0)) {
            currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
            scrollOffset += h;
        }
        boolean clamped = false;
        // At a non-cyclic end the offset cannot move past the first or last row; returning true
        // lets computeScroll stop a fling there.
        if (!cyclic && ((currentItem == 0 && scrollOffset < 0) || (currentItem == count - 1 && scrollOffset > 0))) {
            scrollOffset = 0;
            clamped = true;
        }
        if (old != currentItem) {
            notifyChanged(old, currentItem);
        }
        invalidate();
        return clamped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or empty, events are consumed and ignored.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. lastTouchY moves only by the integer delta,
                // so the fraction lost in the cast carries into the next move.
                int delta = (int) (lastTouchY - event.getY());
                if (delta != 0) {
                    lastTouchY -= delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A unit of 1000 gives px per second, matching minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityY = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocityY) > minFlingVelocity) {
                    lastScrollerY = 0;
                    // The velocity is negated because a downward drag, with positive velocity,
                    // scrolls to lower items. The ±1000000 bounds leave end clamping to doScroll.
                    scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied; at a non-cyclic end the fling stops
            // there, and settle follows.
            if (doScroll(y - lastScrollerY)) {
                scroller.forceFinished(true);
            }
            lastScrollerY = y;
            // After a fling, settle starts the snap; after the snap the offset is 0, so settle
            // finishes the scroll.
            if (scroller.isFinished()) {
                settle();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Snaps to the nearest row, then reports the end of scrolling.
     */
    private void settle() {
        // Nothing settles while a finger is down; the release calls settle again.
        if (touching) {
            return;
        }
        if (scrollOffset != 0) {
            lastScrollerY = 0;
            // Animates by -scrollOffset so that computeScroll's steps bring the offset back to 0,
            // e.g. 20 px over SNAP_DURATION.
            scroller.startScroll(0, 0, 0, -scrollOffset, SNAP_DURATION);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // The flag makes the end report only once, even when both setCurrentItem and settle call
        // this.
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
