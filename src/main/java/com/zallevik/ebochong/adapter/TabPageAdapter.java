package com.zallevik.ebochong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class TabPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Left empty, so fragments scrolled out of the offscreen range are not detached and keep their
     * views.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    protected TabPageAdapter() {
        super(null);
    }
}
