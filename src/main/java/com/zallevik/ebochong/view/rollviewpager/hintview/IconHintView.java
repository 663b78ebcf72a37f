package com.zallevik.ebochong.view.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots: focusResId marks the current page, normalResId the others. size is the dot
 * width and height in px; 0 keeps the drawables' own size.
 */
public class IconHintView extends LinearLayout {
    private int focusResId;
    private int normalResId;
    private int size;
    private int current = -1;

    public IconHintView(Context context, int focusResId, int normalResId) {
        this(context, focusResId, normalResId, 0);
    }

    public IconHintView(Context context, int focusResId, int normalResId, int size) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        this.size = size;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds one dot per page; the first page is marked current.
     */
    public void initView(int length) {
        removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = size > 0 ? new LayoutParams(size, size)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(normalResId);
            addView(dot);
        }
        current = -1;
        setCurrent(0);
    }

    public void setCurrent(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        if (current >= 0 && current < getChildCount()) {
            ((ImageView) getChildAt(current)).setImageResource(normalResId);
        }
        ((ImageView) getChildAt(position)).setImageResource(focusResId);
        current = position;
    }
}
