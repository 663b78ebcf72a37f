package com.zallevik.ebochong.view.rollviewpager;

/**
 * Tap on a banner page; position is the adapter position of the page shown.
 */
public interface OnRollItemClickListener {
    void onItemClick(int position);
}
