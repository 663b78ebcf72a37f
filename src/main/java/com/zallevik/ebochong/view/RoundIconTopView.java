/*
 * Clips the image's drawing to a path with rounded top corners before ImageView draws, then
 * restores the canvas so later drawing is not clipped. The radius is 6 dp, converted to pixels
 * once at construction.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded top corners and square bottom corners, for the top of a card.
 */
public class RoundIconTopView extends ImageView {
    /**
     * Path and rect are kept as fields and reset each frame, so onDraw only allocates the radii
     * array.
     */
    private Path clipPath = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundIconTopView(Context context) {
        this(context, null);
    }

    public RoundIconTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // Radii come as x,y pairs clockwise from the top-left: top-left and top-right get radius,
        // and bottom-right and bottom-left get 0.
        clipPath.addRoundRect(rect, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
