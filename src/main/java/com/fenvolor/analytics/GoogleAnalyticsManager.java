/*
 * Writes each screen or click event to the info log under the tag GoogleAnalytics, through one
 * shared instance that is created on first use.
 */
package com.fenvolor.analytics;

import android.util.Log;

/**
 * Records screen and click events. No analytics SDK is part of the app, so each event is written
 * to the log.
 */
public class GoogleAnalyticsManager {
    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalyticsManager sSharedInstance;

    private GoogleAnalyticsManager() {
    }

    /**
     * Synchronized, so two threads asking at the same moment still get the same single instance.
     */
    public static synchronized GoogleAnalyticsManager getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new GoogleAnalyticsManager();
        }
        return sSharedInstance;
    }

    /**
     * Callers pass the action first ("Click", "OnOff"), then the category, then the label.
     */
    public void sendAnalytics(String action, String category, String label) {
        Log.i(TAG, "action: " + action + ", category: " + category + ", label: " + label);
    }
}
