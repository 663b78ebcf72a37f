package com.zallevik.ebochong.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * ImageView that loads its picture from a URL.
 */
public class NetWorkImageView extends ImageView {

    public NetWorkImageView(Context context) {
        super(context);
    }

    public NetWorkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url into this view; an empty url clears the picture.
     */
    public void setImageURL(String url) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        Picasso.with(getContext()).load(url).into(this);
    }
}
