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
     * Registers with the sender id set by setGCMSenderId. A device that already has a registration
     * id sends it to the app's server again until it is marked registered there, so the server
     * learns the current user.
     */
    public static void registerGCM(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals("")) {
            GCMRegistrar.register(context, GCMServerUtilities.SENDER_ID);
        } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
            GCMServerUtilities.register(context, regId);
        }
    }
}
