/*
 * Stores the sender id in GCMServerUtilities and registers the device with it when no registration
 * id is stored yet. setGCMSenderId must run before registerGCM, or registration uses whatever
 * SENDER_ID holds at that time.
 */
package com.google.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Starts push registration. The registration id arrives in GCMService.onRegistered, which passes
 * it on to the app's server.
 */
public class GCMUtil {

    public static void setGCMSenderId(String senderId) {
        GCMServerUtilities.SENDER_ID = senderId;
    }

    /**
     * Registers with the sender id set by setGCMSenderId, unless the device has a registration id.
     */
    public static void registerGCM(Context context) {
        // checkDevice and checkManifest throw when the device or the manifest cannot support push,
        // so register is never reached.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals("")) {
            GCMRegistrar.register(context, GCMServerUtilities.SENDER_ID);
        }
    }
}
