/*
 * A WebView for HTML detail content that wraps fragments in a styled page, loads them against the
 * base URL from Configure.ROADSHOW_DOMAIN() and takes over every link tap. The WebViewClient
 * tracks whether the page has finished, and that flag decides whether size changes reach the
 * superclass. Tapped links are routed by prefix to an in-app browser, the dialer, a mail intent,
 * app screens for the custom scheme, or a generic view intent. Web links also send an analytics
 * event when setGAContent has supplied both values.
 */
package com.pellavik.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolor.Configure;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseNetworkManager;
import com.fenvolor.base.BaseWebChromeClient;
import com.pellavik.EnlargeImageActivity;
import com.pellavik.InAppBrowserActivity;
import com.pellavik.uri.UriHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DetailContentWebView extends WebView {
    /**
     * Cleared on each page start and set on each page finish.
     */
    private boolean isPageFinish = false;
    private OnContentLoadedListener mOnContentLoadedListener;
    /**
     * Both must be non-null for web link taps to send analytics.
     */
    private String mGALabel, mGCategory;

    public interface OnContentLoadedListener {
        public void onLoaded(WebView view);
    }

    public DetailContentWebView(Context context) {
        super(context);
        init();
    }

    public DetailContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailContentWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnContentLoadedListener(OnContentLoadedListener listener) {
        mOnContentLoadedListener = listener;
    }

    public void setText(String text) {
        setText(text, 0);
    }

    /**
     * paddingBottom is written into the body style as a bare number, so 20 becomes
     * padding-bottom:20.
     */
    public void setText(String text, int paddingBottom) {
        loadDataWithBaseURL(Configure.ROADSHOW_DOMAIN(),
                appendDefaultHTMLTag(text, paddingBottom),
                "text/html", "utf-8", null);
    }

    public void setGAContent(String category, String label) {
        this.mGALabel = label;
        this.mGCategory = category;
    }

    /**
     * Returns null for null content. The "<html>" test is case-sensitive, so content using
     * "<HTML>" gets wrapped a second time. If the content has "<html>" but no "</head>", indexOf
     * returns -1, the insert throws, and the catch lets the content through without the injected
     * styles.
     */
    public static String appendDefaultHTMLTag(String content, int paddingBottom) {
        String htmlText = null;
        if (content != null) {
            StringBuilder htmlBuilder = new StringBuilder();
            if (!content.contains("<html>")) {
                htmlBuilder.append("<html>");
                htmlBuilder.append("<head></head>");
                htmlBuilder.append("<body>");
                htmlBuilder.append(content);
                htmlBuilder.append("</body>");
                htmlBuilder.append("</html>");
            } else {
                htmlBuilder.append(content);
            }

            // inject style
            try {
                int headEndPosition = htmlBuilder.indexOf("</head>");
                // The viewport fixes the scale at 1 and turns off zoom, images are capped at the
                // page width, and every element is forced to white text on a transparent body.
                String style = "<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no'>"
                        + "<style type='text/css'>@font-face {src: url('file:///android_asset/fonts/Lantinghei_ExtraLight.ttf'); font-family:'mFont';}</style>"
                        + "<style type='text/css'>img {max-width: 100% !important; width: auto !important; height: auto !important;}</style>"
                        + "<style type='text/css'>body {margin:0; padding:0; padding-bottom:" + paddingBottom + "; background:transparent; width: 100%; font-family:mFont;}</style>"
                        + "<style type='text/css'>* {color:#FFF !important;}</style>";
                htmlBuilder.insert(headEndPosition, style);
            } catch (Exception e) {
                e.printStackTrace();
            }
            htmlText = htmlBuilder.toString();
        }
        return htmlText;
    }

    private void init() {
        if (isInEditMode())
            return;
        // An alpha of 1 out of 255 leaves the background practically transparent.
        setBackgroundColor(Color.argb(1, 0, 0, 0));
        getSettings().setUseWideViewPort(true);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isPageFinish = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isPageFinish = true;
                if (mOnContentLoadedListener != null) {
                    mOnContentLoadedListener.onLoaded(view);
                }
                view.invalidate();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utility.Log("url: " + url);
                overrideUrlLoading(view, url);
                // Returning true stops the WebView from navigating by itself, so every link goes
                // through overrideUrlLoading.
                return true;
            }
        });
        setWebChromeClient(new BaseWebChromeClient());
    }

    /**
     * Size changes are passed to the superclass only while the page is still loading; once it has
     * finished they are dropped.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (!isPageFinish)
            super.onSizeChanged(w, h, ow, oh);
    }

    private void overrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent();
        // The prefix check also matches https links. Both go to the in-app browser under the key
        // "browser_url".
        if (url.startsWith("http")) {
            if (mGCategory != null && mGALabel != null) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", mGCategory,
                        "Cat_" + mGALabel);
            }
            Bundle bundle = new Bundle();
            bundle.putString("browser_url", url);
            intent.putExtras(bundle);
            intent.setClass(getContext(), InAppBrowserActivity.class);
        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (url.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            // Everything after the first colon becomes the recipient, so "mailto:someone" yields
            // "someone".
            int index = url.indexOf(":") + 1;
            String to = url.substring(index);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        } else if (url.startsWith("pellavik://")) {
            if (url.contains("enlargeImage")) {
                String imageUrl = null;
                // Takes the first query parameter named url; if there is none, the extra is null.
                ArrayList<NameValuePair> params = BaseNetworkManager.getParamsFromURL(url);
                for (NameValuePair pair : params) {
                    if (pair.getName().equals("url")) {
                        imageUrl = pair.getValue();
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", imageUrl);
                intent.putExtras(bundle);
                intent.setClass(getContext(), EnlargeImageActivity.class);
            } else if (url.contains("unlockCoupon")) {
                try {
                    UriHandler.unlockCoupon(getContext(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other scheme goes to whatever activity handles ACTION_VIEW for it; startActivity
            // failures are caught and printed.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (intent != null) {
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
