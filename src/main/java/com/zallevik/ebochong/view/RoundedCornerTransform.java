/*
 * Picasso transformation that copies a bitmap into a new ARGB_8888 bitmap with rounded corners, or
 * into a centered-origin circle when radius is -1. It first paints a rounded rectangle filled by a
 * shader of the source, then draws the source again with SRC_IN so only pixels inside that shape
 * remain. The source is recycled, and key() feeds the radius into Picasso's cache key.
 */
package com.zallevik.ebochong.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * 自定义Picasso Transformation实现图片圆角显示
 */
public class RoundedCornerTransform implements Transformation {
    private float radius;

    public RoundedCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Radius -1 selects circle mode: the output becomes a square of the shorter side. For
        // example, 300 by 200 gives 200 by 200, cropped from the top-left.
        if (radius == -1) {
            if (width >= height) {
                width = height;
            } else {
                height = width;
            }
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The 1-pixel inset on every edge leaves a transparent border around the shape.
        RectF rect = new RectF(1, 1, width - 1, height - 1);
        if (radius == -1) {
            // Half the side on both axes makes a circle. For a 200 side both radii are 100; int
            // division turns an odd side such as 201 into 100.
            canvas.drawRoundRect(rect, width / 2, height / 2, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso requires the source to be recycled when a different bitmap is returned.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Different radii produce different keys, such as "round : radius = 6.0", so Picasso
        // caches their results separately.
        return "round : radius = " + radius;
    }
}
