/*
 * Static fields, so each new push overwrites the previous values and every screen reads the same
 * ones.
 */
package com.google.gcm;

/**
 * The fields of the last push message received, as GCMService stores them.
 */
public class GCMMessage {
    public static String gcmMsg;
    public static String gcmTitle;
    public static String gcmType;
    public static String gcmUrl;
}
