package com.pellavik;

/**
 * String constants naming the app's map-receive and C2D_MESSAGE permissions.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.pellavik.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }

}
