/*
 * Supplies the pages of an image carousel from a list of ad records. setData swaps in the list and
 * a Context, and getCount reports the list size. getView builds a new full-size, center-cropped
 * network image view for each page and loads that ad's preview image URL through an image loader.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.view.rollviewpager.adapter.StaticPagerAdapter;

import java.util.ArrayList;

public class ImageNormalAdapter extends StaticPagerAdapter {
    private ArrayList<Ads> ads = new ArrayList<>();
    private Context context;

    /**
     * 设置轮播图外部数据源
     */
    public void setData(Context context, ArrayList<Ads> ads) {
        this.ads = ads;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        NetworkImageView networkImageView = new NetworkImageView(container.getContext());
        networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        networkImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // The loader is obtained with the Context stored by setData, while the view itself is
        // created with the container's Context.
        ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(context);
        networkImageView.setImageUrl(ads.get(position).getPreImg(), imageLoader);
        return networkImageView;
    }

    public void onPageSelected(int position) {

    }
}
