package com.zallevik.ebochong.view.wheels;

/**
 * Called whenever the wheel's current item changes, during scrolling or by setCurrentItem.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
