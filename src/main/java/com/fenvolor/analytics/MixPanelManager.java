/*
 * Writes each named event and its JSON properties to the info log under the tag MixPanel, through
 * one shared instance created on first use.
 */
package com.fenvolor.analytics;

import android.util.Log;

import org.json.JSONObject;

/**
 * Records app events. No analytics SDK is part of the app, so each event is written to the log.
 */
public class MixPanelManager {
    private static final String TAG = "MixPanel";

    private static MixPanelManager sInstance;

    private MixPanelManager() {
    }

    public static synchronized MixPanelManager getInstance() {
        if (sInstance == null) {
            sInstance = new MixPanelManager();
        }
        return sInstance;
    }

    /**
     * properties may be null.
     */
    public void sendEvent(String event, JSONObject properties) {
        // Concatenation prints a null properties object as "null"; otherwise it uses
        // JSONObject.toString, the compact JSON text.
        Log.i(TAG, "event: " + event + ", properties: " + properties);
    }
}
