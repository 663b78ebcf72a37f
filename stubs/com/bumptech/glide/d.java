// Stand-in for Glide's DrawableTypeRequest under its obfuscated name com.bumptech.glide.d: each
// member hands on to the wrapped real Glide 3.7.0 request.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class d {

    private final DrawableTypeRequest<String> request;

    d(DrawableTypeRequest<String> request) {
        this.request = request;
    }

    /**
     * placeholder(resourceId)
     */
    public d a_7(int resourceId) {
        request.placeholder(resourceId);
        return this;
    }

    /**
     * error(resourceId)
     */
    public d b_5(int resourceId) {
        request.error(resourceId);
        return this;
    }

    /**
     * skipMemoryCache(skip)
     */
    public d a_9(boolean skip) {
        request.skipMemoryCache(skip);
        return this;
    }

    /**
     * diskCacheStrategy(strategy)
     */
    public d a_8(DiskCacheStrategy strategy) {
        request.diskCacheStrategy(strategy);
        return this;
    }

    /**
     * centerCrop()
     */
    public d f() {
        request.centerCrop();
        return this;
    }

    /**
     * crossFade()
     */
    public d c_5() {
        request.crossFade();
        return this;
    }

    /**
     * into(imageView)
     */
    public void a(ImageView imageView) {
        request.into(imageView);
    }
}
