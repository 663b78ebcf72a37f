/*
 * A single Handler runnable drives the rolling. startRoll clears any pending post before
 * scheduling, so at most one advance is queued, and the runnable reschedules itself after each
 * move. The data observer, setAdapter, attach and touch-up all restart through initHint and
 * startRoll, while touch-down and detach only stop. The hint row mirrors the pager through
 * onPageSelected, and a GestureDetector fed from dispatchTouchEvent turns taps into item clicks
 * without consuming the events.
 */
package com.zallevik.ebochong.view.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zallevik.ebochong.view.rollviewpager.hintview.IconHintView;

/**
 * Banner: a ViewPager that moves to the next page every few seconds while it has two or more
 * pages, with an optional row of page dots at the bottom. Rolling pauses while the user touches
 * it, and a tap reports the current page to the OnRollItemClickListener.
 */
public class RollPagerView extends RelativeLayout {
    /**
     * Milliseconds between automatic page changes.
     */
    private static final long ROLL_DELAY = 3000L;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private IconHintView hintView;
    private int hintPaddingLeft, hintPaddingTop, hintPaddingRight, hintPaddingBottom;
    private OnRollItemClickListener itemClickListener;
    private GestureDetector gestureDetector;
    private Handler handler = new Handler();

    private Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps from the last page to the first; with 4 pages, page 3 goes to
                // (3 + 1) % 4 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            // Rescheduling here keeps the cycle going; startRoll posts nothing once fewer than two
            // pages remain, which ends the loop.
            startRoll();
        }
    };

    /**
     * Runs when the adapter calls notifyDataSetChanged, so the dots match the new page count and
     * the timer restarts with a full delay.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            initHint();
            startRoll();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is added first, so a hint row added later is drawn above it.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on an empty banner reports nothing. Returning false and ignoring the
                // detector's result lets the event reach the pager either way.
                if (itemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    itemClickListener.onItemClick(viewPager.getCurrentItem());
                }
                return false;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this banner's
        // dots.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // These also run for a null adapter: the dots drop to zero and any pending roll is
        // cancelled.
        initHint();
        startRoll();
    }

    /**
     * Replaces the page dots; null removes them.
     */
    public void setHintView(IconHintView hintView) {
        if (this.hintView != null) {
            // The row is a child of this layout, so without removeView the old dots would stay on
            // screen.
            removeView(this.hintView);
        }
        this.hintView = hintView;
        if (hintView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            hintView.setPadding(hintPaddingLeft, hintPaddingTop, hintPaddingRight, hintPaddingBottom);
            addView(hintView, params);
            // Sizes the new row for the current adapter right away.
            initHint();
        }
    }

    /**
     * Padding around the page dots, in px; kept for hint views set later.
     */
    public void setHintPadding(int left, int top, int right, int bottom) {
        hintPaddingLeft = left;
        hintPaddingTop = top;
        hintPaddingRight = right;
        hintPaddingBottom = bottom;
        if (hintView != null) {
            hintView.setPadding(left, top, right, bottom);
        }
    }

    public void setOnItemClickListener(OnRollItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void initHint() {
        if (hintView != null) {
            // A null adapter gives zero dots, and setCurrent then ignores the pager position as
            // out of range.
            hintView.initView(adapter == null ? 0 : adapter.getCount());
            // initView marks the first dot, so this moves the mark to the page actually shown.
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    private void startRoll() {
        handler.removeCallbacks(rollTask);
        if (adapter != null && adapter.getCount() > 1) {
            handler.postDelayed(rollTask, ROLL_DELAY);
        }
    }

    private void stopRoll() {
        handler.removeCallbacks(rollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees each event before the children do, so taps are detected even
        // when a page view consumes them.
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Down pauses rolling for the whole gesture; up or cancel restarts it with a full delay,
        // so the page does not jump right after a swipe.
        if (action == MotionEvent.ACTION_DOWN) {
            stopRoll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startRoll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a roll that onDetachedFromWindow cancelled.
        startRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the post keeps the Handler from moving a pager that is no longer attached.
        stopRoll();
        super.onDetachedFromWindow();
    }
}
