// Stand-in for Glide's entry point under its obfuscated name com.bumptech.glide.h: hands on to the
// real Glide 3.7.0 (Glide.with(...) and RequestManager.load(...)).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public class h {

    private final RequestManager requestManager;

    private h(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Glide.with(context)
     */
    public static h b(Context context) {
        return new h(Glide.with(context));
    }

    /**
     * Glide.with(activity)
     */
    public static h a(Activity activity) {
        return new h(Glide.with(activity));
    }

    /**
     * load(string)
     */
    public d a(String string) {
        return new d(requestManager.load(string));
    }
}
