/*
 * Forwards each scroll change to an optional OnScrollChangedListener first, then compares the
 * visible bottom with the first child's bottom to raise edge events. The thresholdReached flag is
 * the state kept between calls. It turns each crossing into a single onThresholdReached or
 * onThresholdLeft, so many scroll steps past the edge give one call each way.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to an OnScrollChangedListener, and tells an
 * OnScrollThresholdListener when the content is scrolled to its bottom edge and when it leaves it
 * again. The two listeners are kept separately.
 */
public class ObservableScrollView extends ScrollView {
    private OnScrollChangedListener scrollChangedListener;
    private OnScrollThresholdListener thresholdListener;
    /**
     * True while the last check found the bottom reached; it starts false, so the first check made
     * at the bottom fires onThresholdReached.
     */
    private boolean thresholdReached = false;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    /**
     * This overload is chosen by the argument's type, so a bare null literal is ambiguous and does
     * not compile; a null must be cast to one of the two interfaces.
     */
    public void setScrollViewListener(OnScrollThresholdListener listener) {
        this.thresholdListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
        View child = getChildAt(0);
        // A ScrollView holds at most one child; with none there is no bottom to compare against.
        if (thresholdListener != null && child != null) {
            // The visible bottom minus the bottom padding is compared with the child's bottom;
            // e.g. y 600 and height 1000 with no padding reaches a child whose bottom is 1600.
            boolean atBottom = y + getHeight() - getPaddingBottom() >= child.getBottom();
            if (atBottom && !thresholdReached) {
                thresholdReached = true;
                thresholdListener.onThresholdReached();
            } else if (!atBottom && thresholdReached) {
                thresholdReached = false;
                thresholdListener.onThresholdLeft();
            }
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public interface OnScrollThresholdListener {
        void onThresholdReached();

        void onThresholdLeft();
    }
}
