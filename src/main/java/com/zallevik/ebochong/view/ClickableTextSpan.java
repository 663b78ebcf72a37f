package com.zallevik.ebochong.view;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span over the given text; a tap goes to the OnSpanClickListener. Subclasses may
 * override onClick instead.
 */
public class ClickableTextSpan extends ClickableSpan {
    private String text;
    private OnSpanClickListener onSpanClickListener;

    public ClickableTextSpan(String text) {
        this.text = text;
    }

    public void setOnSpanClickListener(OnSpanClickListener onSpanClickListener) {
        this.onSpanClickListener = onSpanClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (onSpanClickListener != null) {
            onSpanClickListener.onSpanClick(widget);
        }
    }

    public interface OnSpanClickListener {
        void onSpanClick(View widget);
    }
}
