package com.zallevik.ebochong.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView for the site detail pages. The fading view's background goes from transparent to
 * opaque while the fading-height view (the banner on top) scrolls out of sight. The listener hears
 * every scroll position, the direction of each move (down the page hides the floating
 * navigation, up shows it), and the position once scrolling stops.
 */
public class FadingScrollView extends ScrollView {
    private static final long STOP_CHECK_DELAY = 100L;

    private OnScrollListener onScrollListener;
    private View fadingView;
    private View fadingHeightView;
    private int lastCheckedY = -1;

    private Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y == lastCheckedY) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStop(y);
                }
            } else {
                lastCheckedY = y;
                postDelayed(this, STOP_CHECK_DELAY);
            }
        }
    };

    public FadingScrollView(Context context) {
        super(context);
    }

    public FadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setFadingView(View fadingView) {
        this.fadingView = fadingView;
        updateFading(getScrollY());
    }

    public void setFadingHeightView(View fadingHeightView) {
        this.fadingHeightView = fadingHeightView;
        updateFading(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateFading(t);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(t);
            if (t > oldt) {
                onScrollListener.onScrollDown();
                onScrollListener.hideFadingNav();
            } else if (t < oldt) {
                onScrollListener.onScrollUp();
                onScrollListener.showFadingNav();
            }
        }
        removeCallbacks(stopCheck);
        lastCheckedY = t;
        postDelayed(stopCheck, STOP_CHECK_DELAY);
    }

    private void updateFading(int scrollY) {
        if (fadingView == null || fadingHeightView == null || fadingView.getBackground() == null) {
            return;
        }
        int height = fadingHeightView.getHeight();
        float fraction = height <= 0 ? 0f : Math.min(1f, Math.max(0f, (float) scrollY / height));
        Drawable background = fadingView.getBackground().mutate();
        background.setAlpha((int) (fraction * 255));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stopCheck);
        super.onDetachedFromWindow();
    }

    /**
     * Screens implement the callbacks they need; the others do nothing.
     */
    public interface OnScrollListener {
        default void onScrollChanged(int scrollY) {
        }

        default void onScrollDown() {
        }

        default void onScrollUp() {
        }

        default void onScrollStop(int y) {
        }

        default void hideFadingNav() {
        }

        default void showFadingNav() {
        }
    }
}
