/*
 * A horizontal LinearLayout that builds five star ImageViews in its constructor, each with a click
 * listener fixed to the star's 1-based position. A click calls setSteps, which redraws every star,
 * and then passes the same count to the listener. steps is the only rating state, and only clicks
 * change it.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallevik.ebochong.R;

/**
 * Row of five stars. Tapping a star selects that many stars and reports the count; getSteps is 0
 * until the first tap.
 */
public class MyRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;

    private float steps = 0;
    private OnRatingChangeListener onRatingChangeListener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 4 dp converted to pixels: at density 2, each star gets 8 px of padding on every side.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setPadding(padding, padding, padding, padding);
            star.setImageResource(R.drawable.icon_star_empty);
            // A final copy of the position for the anonymous listener, so the third star reports
            // 3.
            final int count = i + 1;
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSteps(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(count);
                    }
                }
            });
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void setSteps(float steps) {
        this.steps = steps;
        // Stars whose index is below steps are full: steps 3 fills indices 0, 1 and 2 and empties
        // 3 and 4.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < steps ? R.drawable.icon_star_full : R.drawable.icon_star_empty);
        }
    }

    public float getSteps() {
        return steps;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
