/*
 * Sets up, once per process in onCreate, the static state that screens read directly: the
 * Preferences store, the screen size in pixels, the package name, the version name and the
 * category list. The other public statics (food criterias, bus stops, location place and the push
 * flag) are not set here, so they stay null or false until other code assigns them. Because
 * everything is static, readers see whatever onCreate last wrote, and getContext returns null only
 * before onCreate has run. The bold font is created on its first request and then cached for the
 * life of the process.
 */
package com.fenvolor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;

/**
 * The application class. Holds the app-wide state the screens share, set up in onCreate.
 */
public class AppApplication extends Application {
    private static final String DEMI_BOLD_FONT_PATH = "fonts/DemiBold.ttf";

    public static Preferences sPreferences;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * The R package, used to look up resource ids by name.
     */
    public static String SYSTEM_PACKAGE_NAME;
    /**
     * versionName of the installed app, "1.0" if it has none.
     */
    public static String SYSTEM_APP_VERSION;
    /**
     * Whether MainActivity started push registration; the push popup reuses the running app only
     * then.
     */
    public static boolean GCM_isAppsRunning;

    /**
     * Starts with the built-in categories, so screens opened before the server's list arrives
     * (deep links, food maps) can use it.
     */
    public static Categories sCatagories;
    public static DataObjectManager.FoodCriterias sFoodCriterias;
    public static DataObjectManager.BusStops sBusStops;
    public static DataObjectManager.LocationPlace sLocationPlace;

    private static Context sContext;
    private static Typeface sDemiBoldFont;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context rather than an activity, so holding it in a static field does
        // not keep any screen alive.
        sContext = getApplicationContext();
        sPreferences = new Preferences(sContext);

        // Read once, so width and height are those of the orientation the process started in.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;

        SYSTEM_PACKAGE_NAME = getPackageName();
        // Starting from null lets the single check below cover both a lookup that throws
        // NameNotFoundException and a package that has no versionName.
        SYSTEM_APP_VERSION = null;
        try {
            SYSTEM_APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (SYSTEM_APP_VERSION == null) {
            SYSTEM_APP_VERSION = "1.0";
        }

        sCatagories = new Categories();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Loaded from the assets once, then reused.
     */
    public static Typeface getDemiBoldFont(AssetManager assets) {
        // Only the first caller's AssetManager is used; once the font is cached, later callers'
        // assets are ignored.
        if (sDemiBoldFont == null) {
            sDemiBoldFont = Typeface.createFromAsset(assets, DEMI_BOLD_FONT_PATH);
        }
        return sDemiBoldFont;
    }
}
