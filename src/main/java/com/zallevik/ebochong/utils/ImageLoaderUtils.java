package com.zallevik.ebochong.utils;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.zallevik.ebochong.net.ApiClient;

/**
 * One Volley ImageLoader for the NetworkImageViews, on the shared request queue with an in-memory
 * BitmapCache, so an image shown once is not fetched again.
 */
public class ImageLoaderUtils {

    private static ImageLoader imageLoader;

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            Context app = context.getApplicationContext();
            HurlStack stack = new HurlStack(null, ApiClient.createSslSocketFactory(app));
            imageLoader = new ImageLoader(RequestQueueManager.getInstance(app, stack).getRequestQueue(), new BitmapCache());
        }
        return imageLoader;
    }
}
