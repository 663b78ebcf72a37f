package com.zallevik.ebochong.view.wheels;

/**
 * Start and end of a user scroll; it ends once the wheel has settled on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
