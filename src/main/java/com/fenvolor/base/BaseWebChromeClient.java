/*
 * Routes each JavaScript console message from a page to Utility.Log, so it appears under the app's
 * tag at debug level.
 */
package com.fenvolor.base;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.fenvolor.Utility;

/**
 * Chrome client for the app's web views. Having one lets pages show their JavaScript dialogs; the
 * pages' console messages go to the app log.
 */
public class BaseWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Utility.Log("WebView console: " + consoleMessage.message());
        // Returning true marks the message as handled, so WebView does not also write it to its
        // own log.
        return true;
    }
}
