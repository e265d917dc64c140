/*
 * Builds the server base URLs and the tracking key from Java system properties. Each method reads
 * its property again on every call, so a property set later takes effect there.
 */
package com.fenvolor;

/**
 * Server settings. Each value is read from a Java system property, so a host can point the app at
 * another server; the defaults are this machine's loopback (pellavik.host, 127.0.0.1 unless set).
 */
public class Configure {

    /**
     * Read once when the class loads, so setting pellavik.host afterwards does not change the
     * defaults built below.
     */
    private static final String HOST = System.getProperty("pellavik.host", "127.0.0.1");

    /**
     * Base of the post API and of the article pages; ends with "/".
     */
    public static String ROADSHOW_DOMAIN() {
        return System.getProperty("pellavik.roadshow", "http://" + HOST + ":8000/");
    }

    /**
     * Scheme and host ending with ":", since Apis appends the port ("8080/..." and "9080/...").
     */
    public static String IPOSCSL_DOMAIN() {
        return System.getProperty("pellavik.iposcsl", "http://" + HOST + ":");
    }

    public static String FLURRY_KEY() {
        return System.getProperty("pellavik.flurry", "YOUR_FLURRY_KEY");
    }
}
