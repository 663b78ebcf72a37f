/*
 * Zooms and pans a picture through one image matrix. fitImage resets the matrix to a centred fit
 * whenever the drawable or the view size changes. Pinches and one-finger drags then post scales
 * and translations onto it, each followed by keepInBounds and setImageMatrix. Only equal x and y
 * scales are applied, so the x scale stands for the whole zoom.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for viewing a picture large: the picture starts fitted and centred, two fingers zoom
 * it (up to 4 times the fitted size) and one finger moves a zoomed picture. Taps still reach the
 * click and long-click listeners.
 */
public class MyZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    /**
     * The scale that fits the whole picture in the view. It is the lower zoom limit and the level
     * above which dragging is allowed.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Set once a one-finger move passes 8 px. From then on the gesture moves the picture and is
     * not a tap.
     */
    private boolean dragging;

    public MyZoomImageView(Context context) {
        this(context, null);
    }

    public MyZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                // Clamps the new scale to fitScale..4×fitScale and turns it back into a step
                // factor. Example: fitScale 0.5, scale 1.9 and factor 1.2 want 2.28, which is
                // capped at 2.0, so the factor becomes about 1.05.
                float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
                factor = target / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the view is 0×0, and some drawables have no intrinsic size. In either case
        // the matrix is left as it is until a later call.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Example: a 2000×1000 picture in a 1080×1920 view gives fitScale 0.54 and a 1080×540
        // result, shifted down by 690 to centre it.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps a picture larger than the view covering it, and centres a smaller one.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Example: in a 1080-wide view, a picture 2160 wide whose left edge sits at 100 moves
            // by -100, so no empty strip shows.
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked even for actions the
        // switch below ignores.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one of two fingers lifts, the remaining finger becomes the reference, so
                // the next drag does not jump.
                int keepIndex = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keepIndex);
                lastY = event.getY(keepIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && getCurrentScale() > fitScale) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (dragging || Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                        dragging = true;
                        cancelLongPress();
                        matrix.postTranslate(dx, dy);
                        keepInBounds();
                        setImageMatrix(matrix);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                } else {
                    // Keeps the reference point current during pinches and unzoomed moves, so a
                    // drag that starts afterwards measures from here.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        if (event.getPointerCount() > 1 || dragging) {
            // a zoom or a move is not a tap
            cancelLongPress();
            setPressed(false);
            // Consuming the final up of a drag keeps the base class from treating it as a click.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dragging = false;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
