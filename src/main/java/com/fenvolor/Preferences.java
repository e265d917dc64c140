/*
 * Wraps one private SharedPreferences file with a typed getter and setter for each setting. Every
 * setter writes through commit, which blocks until the value is on disk, so a read right after a
 * set, even through another Preferences instance, sees the new value. Login state is three
 * separate keys (email, token and flag), each read and written on its own. Push types are stored
 * as a JSON array string and read back into a fixed five-slot int array.
 */
package com.fenvolor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.UUID;

/**
 * User settings and state kept in SharedPreferences. First-open and tutorial flags start true
 * (show once); the UDID is generated on first use and kept.
 */
public class Preferences {
    private static final String PREFS_NAME = "com.fenvolor.Preferences";

    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_UDID = "udid";
    private static final String KEY_POST_STYLE = "post_style";
    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_FIRST_OPEN_APP = "first_open_app";
    private static final String KEY_NEED_TO_CHANGE_PW = "need_to_change_pw";
    private static final String KEY_MENU_TUTORIAL = "menu_tutorial";
    private static final String KEY_BLOG_TUTORIAL = "blog_tutorial";
    private static final String KEY_PTC_TUTORIAL = "ptc_tutorial";
    private static final String KEY_COUPON_TUTORIAL = "coupon_tutorial";
    private static final String KEY_CARDVIEW_TUTORIAL = "cardview_tutorial";

    /**
     * Slots: 0 friend, 1 party, 2 star, 3 coupon, 4 blog. All are on until the user changes them.
     */
    private static final int PUSH_TYPE_COUNT = 5;

    private SharedPreferences mPreferences;

    public Preferences(Context context) {
        // MODE_PRIVATE means only this app can read the file.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUserEmail() {
        // Null until setUserEmail has stored a value.
        return mPreferences.getString(KEY_USER_EMAIL, null);
    }

    public void setUserEmail(String email) {
        mPreferences.edit().putString(KEY_USER_EMAIL, email).commit();
    }

    public String getUserToken() {
        return mPreferences.getString(KEY_USER_TOKEN, null);
    }

    public void setUserToken(String token) {
        mPreferences.edit().putString(KEY_USER_TOKEN, token).commit();
    }

    public boolean isLogin() {
        return mPreferences.getBoolean(KEY_IS_LOGIN, false);
    }

    public void setIsLogin(boolean isLogin) {
        mPreferences.edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public String getUDID() {
        // The first call stores a random UUID, and every later call returns that same string until
        // the app's data is cleared.
        String udid = mPreferences.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    /**
     * 0 is the card view, 1 the list view.
     */
    public int getPostStyle() {
        return mPreferences.getInt(KEY_POST_STYLE, 0);
    }

    public void setPostStyle(int style) {
        mPreferences.edit().putInt(KEY_POST_STYLE, style).commit();
    }

    /**
     * Always 5 slots; a value above 0 means on.
     */
    public int[] getPushType() {
        // Every slot starts at 1, so missing or short stored data leaves the remaining types on.
        // Example: stored "[0,1]" gives [0,1,1,1,1]; stored "[0,0,0,0,0,1]" gives five zeros and
        // the sixth value is ignored.
        int[] pushTypes = new int[PUSH_TYPE_COUNT];
        for (int i = 0; i < PUSH_TYPE_COUNT; i++) {
            pushTypes[i] = 1;
        }
        String stored = mPreferences.getString(KEY_PUSH_TYPE, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < PUSH_TYPE_COUNT && i < array.length(); i++) {
                    pushTypes[i] = array.getInt(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pushTypes;
    }

    public void setPushType(JSONArray pushTypes) {
        // Stores the array as given, with no check on its length or values; getPushType trims or
        // pads it when reading.
        mPreferences.edit().putString(KEY_PUSH_TYPE, pushTypes.toString()).commit();
    }

    public boolean isFirstOpenApp() {
        // Defaults to true, so a fresh install counts as the first open until
        // setFirstOpenApp(false) is stored.
        return mPreferences.getBoolean(KEY_FIRST_OPEN_APP, true);
    }

    public void setFirstOpenApp(boolean isFirstOpen) {
        mPreferences.edit().putBoolean(KEY_FIRST_OPEN_APP, isFirstOpen).commit();
    }

    public boolean isNeedToChangePw() {
        return mPreferences.getBoolean(KEY_NEED_TO_CHANGE_PW, false);
    }

    public void setIsNeedToChangePw(boolean isNeed) {
        mPreferences.edit().putBoolean(KEY_NEED_TO_CHANGE_PW, isNeed).commit();
    }

    /**
     * All the tutorial flags default to true, so each tutorial shows until its setter stores
     * false.
     */
    public boolean isMenuTutorial() {
        return mPreferences.getBoolean(KEY_MENU_TUTORIAL, true);
    }

    public void setMenuTutorial(boolean show) {
        mPreferences.edit().putBoolean(KEY_MENU_TUTORIAL, show).commit();
    }

    public boolean isBlogTutorial() {
        return mPreferences.getBoolean(KEY_BLOG_TUTORIAL, true);
    }

    public void setBlogTutorial(boolean show) {
        mPreferences.edit().putBoolean(KEY_BLOG_TUTORIAL, show).commit();
    }

    public boolean isPTCTutorial() {
        return mPreferences.getBoolean(KEY_PTC_TUTORIAL, true);
    }

    public void setPTCTutorial(boolean show) {
        mPreferences.edit().putBoolean(KEY_PTC_TUTORIAL, show).commit();
    }

    public boolean isCouponTutorial() {
        return mPreferences.getBoolean(KEY_COUPON_TUTORIAL, true);
    }

    public void setCouponTutorial(boolean show) {
        mPreferences.edit().putBoolean(KEY_COUPON_TUTORIAL, show).commit();
    }

    public boolean isCardviewTutorial() {
        return mPreferences.getBoolean(KEY_CARDVIEW_TUTORIAL, true);
    }

    public void setCardviewTutorial(boolean show) {
        mPreferences.edit().putBoolean(KEY_CARDVIEW_TUTORIAL, show).commit();
    }
}
