/*
 * Thin static wrapper over the Flurry agent, where each method passes straight through. Sessions
 * are opened with the key from Configure.FLURRY_KEY, and events logged between
 * startTrackingSession and stopTrackingSession belong to that session. Timed events pair
 * logEventTimeStart with logEventTimeEnd by event name, so both calls must use the same string.
 */
package com.fenvolor.analytics;

import android.content.Context;

import com.fenvolor.Configure;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking through Flurry. A session runs from an activity's onResume to its onPause.
 */
public class GRTrackingManager {

    /**
     * params may be null for an event without parameters.
     */
    public static void logEvent(Context context, String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params);
    }

    /**
     * A one-entry parameter map; the value may be null.
     */
    public static Map<String, String> getFlurryMap(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        // HashMap accepts a null value, which the caller then passes on to logEvent unchanged.
        params.put(key, value);
        return params;
    }

    /**
     * Starts a timed event; logEventTimeEnd with the same name ends it.
     */
    public static void logEventTimeStart(String event, Map<String, String> params) {
        FlurryAgent.logEvent(event, params, true);
    }

    public static void logEventTimeEnd(String event) {
        FlurryAgent.endTimedEvent(event);
    }

    public static void startTrackingSession(Context context) {
        FlurryAgent.onStartSession(context, Configure.FLURRY_KEY());
    }

    public static void stopTrackingSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
