/*
 * Callback that reports which integer index was selected.
 */
package com.zallevik.ebochong.listener;

public interface IndexListener {
    void onIndexSelected(int index);
}
