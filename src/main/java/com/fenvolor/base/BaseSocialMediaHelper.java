/*
 * Abstract contract for one social network: subclasses handle login state, sharing a ShareContent
 * with or without a bitmap, and looking up the user's id and name. Results of login and sharing
 * come back through OnSocialMediaCallbackListener. The base class only keeps the Context it is
 * given, for subclasses to use.
 */
package com.fenvolor.base;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BaseSocialMediaHelper {
    // Interface Definitions
    public interface OnSocialMediaCallbackListener {
        public void onCompleted();

        public void onError();
    }

    /**
     * Plain mutable holder for the fields a share post may use; every field starts as null.
     */
    public static class ShareContent {
        public String link;
        public String imageUrl;
        public String title;
        public String caption;
        public String description;
    }

    // Member Variables
    private Context mContext;
    public BaseSocialMediaHelper(Context context) {
        // Held as a strong reference for the helper's whole lifetime.
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }
    // Public Methods
    public abstract void login(OnSocialMediaCallbackListener callback);
    public abstract boolean isAlreadyLogin();
    public abstract void logout();
    // Social Network Share
    public abstract void shareMsg(ShareContent content, OnSocialMediaCallbackListener callback);
    public abstract void shareMsgWithPic(ShareContent content, Bitmap bmp,
                                         OnSocialMediaCallbackListener callback);
    // Social Network Info
    public abstract String getUserId();
    public abstract String getUserName();
}
