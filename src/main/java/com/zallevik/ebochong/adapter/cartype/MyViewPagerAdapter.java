/*
 * Pages a ViewPager through a list of prebuilt views. instantiateItem adds the view at a position
 * to the container and returns that view as the page key, destroyItem removes it, and
 * isViewFromObject compares by identity. A null list gives zero pages.
 */
package com.zallevik.ebochong.adapter.cartype;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    public MyViewPagerAdapter(List<View> views){
        this.views=views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views!=null?views.size():0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The view is attached directly, so it must not already be in another parent when the
        // pager asks for this page.
        container.addView(view);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

}
