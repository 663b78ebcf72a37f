/*
 * getSize widens the line's font metrics so a tall drawable still fits when centred. draw shifts
 * the drawable so its middle meets the middle of the line.
 */
package com.zallevik.ebochong.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text line instead of sitting on the baseline. The drawable
 * must have its bounds set.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int fontHeight = fontFm.descent - fontFm.ascent;
            int drawableHeight = rect.bottom - rect.top;
            // Example: ascent -30 and descent 10 give height 40 and centre -10. A drawable 60 high
            // then sets ascent to -40 and descent to 20, which makes the line taller.
            int centerY = fontFm.ascent + fontHeight / 2;
            fm.ascent = Math.min(fontFm.ascent, centerY - drawableHeight / 2);
            fm.top = fm.ascent;
            fm.descent = Math.max(fontFm.descent, centerY + drawableHeight / 2);
            fm.bottom = fm.descent;
        }
        // The span width is the drawable's right bound, which equals its width when the bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Example: a line from top 0 to bottom 60 with bounds 0..40 gives transY 10, so the
        // drawable's middle lands at 30.
        int transY = (top + bottom) / 2 - (rect.top + rect.bottom) / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
