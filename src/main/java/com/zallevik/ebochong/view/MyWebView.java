/*
 * A plain WebView subclass with the code and layout-inflation constructors and no added behaviour.
 */
package com.zallevik.ebochong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView used by the share page layout.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
