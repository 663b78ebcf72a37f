/*
 * Callback with no arguments, signalling that some operation has completed.
 */
package com.zallevik.ebochong.listener;

public interface CompleteListener {
    void onComplete();
}
