/*
 * Serves a caller-supplied list of fragments as pager pages: the page count is the list size and
 * page i is fragments.get(i).
 */
package com.zallevik.ebochong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabOrderRecordAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * FragmentPagerAdapter calls getItem only when it has no existing fragment for a position, so
     * replacing a list entry does not swap out a page already created.
     */
    public TabOrderRecordAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
