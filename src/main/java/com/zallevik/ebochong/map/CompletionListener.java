/*
 * Callback interface that reports a completed load as an int state.
 */
package com.zallevik.ebochong.map;

/**
 * Desc: 完成加载监听
 */

public interface CompletionListener {
	void onCompleted(int state);
}
