/*
 * Turns on JavaScript and DOM storage in the constructor, so every instance inflated from a layout
 * has both settings before any page loads.
 */
package com.fenvolor.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for the in-app browser pages, with JavaScript and DOM storage turned on.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
