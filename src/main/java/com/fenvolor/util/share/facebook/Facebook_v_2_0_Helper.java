/*
 * Wraps the legacy Facebook SDK client for login, logout and posting, keeping the token, its
 * expiry, user id and user name in a private SharedPreferences file through the inner
 * FacebookSession. The constructor restores a saved token into the client. login opens the
 * authorize dialog; LoginDialogListener stores the token, fetches the profile on a background
 * thread and posts a code to mLoginHandler, which turns it into the login listener's callback.
 * shareMsg and shareMsgWithPic build REST parameter bundles and send them asynchronously through
 * updateStatus, with ShareListener reporting to the most recently supplied listener;
 * shareMsgWithDialog instead opens the feed dialog and reports to its own listener.
 */
package com.fenvolor.util.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.BaseKeyListener;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fenvolor.Utility;
import com.fenvolor.base.BaseSocialMediaHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

@Deprecated
public class Facebook_v_2_0_Helper extends BaseSocialMediaHelper {

    private static final String TAG = "Facebook_v_2_0_Helper";

    private Facebook mFacebook;

    /**
     * Permissions requested from the user during authorize.
     */
    private String SCOPE[] = new String[] { "offline_access", "publish_stream" };

    private OnSocialMediaCallbackListener mLoginListener;
    private OnSocialMediaCallbackListener mShareListener;

    private FacebookSession mSession;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this helper, and login results reach the listener on that thread. Code 0 is success,
     * 2 is a cancelled dialog and only logs out, and any other code logs out and reports an error.
     */
    private Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 0) {
                if (mLoginListener != null)
                    mLoginListener.onCompleted();
            } else if (msg != null && msg.what == 2) {
                logout();
            } else {
                logout();
                if (mLoginListener != null)
                    mLoginListener.onError();
            }
        }
    };

    /**
     * SECRET_KEY is accepted but not used here. An expiry of 0 is what FacebookSession returns
     * when none is stored, so it is treated as unset.
     */
    public Facebook_v_2_0_Helper(Context context, String APP_ID, String SECRET_KEY) {
        super(context);

        mFacebook = new Facebook(APP_ID);
        mSession = new FacebookSession(context);
        if (mSession.getAccessToken() != null) {
            mFacebook.setAccessToken(mSession.getAccessToken());
        }

        if (mSession.getExpiresIn() != 0) {
            mFacebook.setAccessExpires(mSession.getExpiresIn());
        }

        if (mFacebook != null) {
            mFacebook.extendAccessTokenIfNeeded(getContext(), null);
        }
    }

    @Override
    public void login(OnSocialMediaCallbackListener listener) {
        mLoginListener = listener;
        if (mFacebook != null) {
            // Requires the context given to the constructor to be an Activity, or the cast throws.
            mFacebook.authorize((Activity) getContext(), SCOPE, -1, new LoginDialogListener());
        }
    }

    @Override
    public boolean isAlreadyLogin() {
        boolean isLogin = false;
        if (mFacebook != null && mSession != null) {
            // Logged in needs both a stored token and the client's own validity check; either
            // failing gives false.
            if (mSession.getAccessToken() != null && mFacebook.isSessionValid()) {
                isLogin =  true;
            } else {
                isLogin =  false;
            }
        }
        return isLogin;
    }

    @Override
    public void logout() {
        // resetAccessToken clears the whole preferences file, so the stored user name and id are
        // wiped too.
        if (mSession != null) mSession.resetAccessToken();

        if (mFacebook != null) {
            // The SDK logout does network I/O, so it runs on its own thread; failures are only
            // printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFacebook.logout(getContext());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public String getUserName() {
        String userName = null;
        if (mSession != null)
            userName = mSession.getUsername();
        return userName;
    }

    @Override
    public String getUserId() {
        String userId = null;
        if (mSession != null)
            userId = mSession.getUserId();
        return userId;
    }

    /**
     * Replaces mShareListener on each call. With no stored token nothing is sent and the listener
     * is never called.
     */
    @Override
    public void shareMsg(ShareContent content, OnSocialMediaCallbackListener listener) {
        if (mFacebook != null) {
            mShareListener = listener;
            try {
                if (hasAccessToken()) {
                    Bundle params = new Bundle();
                    params.putString("method", "stream.publish");
                    params.putString("message", content.description);

                    updateStatus(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Results from the dialog go straight to the listener parameter; mShareListener is still
     * overwritten but not used on this path.
     */
    public void shareMsgWithDialog(ShareContent content, final OnSocialMediaCallbackListener listener) {
        if (mFacebook != null) {
            mShareListener = listener;
            try {
                if (hasAccessToken()) {
                    Bundle params = new Bundle();

                    if (content.description != null) {
                        params.putString("description", content.description);
                    }
                    if (content.link != null) {
                        Utility.Log("shareMsg link: " + content.link);
                        params.putString("link", content.link);
                    }
                    if (content.imageUrl != null) {
                        params.putString("picture", content.imageUrl);
                    }
                    if (content.caption != null) {
                        params.putString("caption", content.caption);
                    }

                    // A cancelled dialog is reported as an error, the same as a dialog or Facebook
                    // failure.
                    mFacebook.dialog(getContext(), "feed", params, new Facebook.DialogListener() {
                        @Override
                        public void onFacebookError(FacebookError e) {
                            if (listener != null) listener.onError();
                        }

                        @Override
                        public void onError(DialogError e) {
                            if (listener != null) listener.onError();
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            if (listener != null) listener.onCompleted();
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) listener.onError();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null bitmap sends nothing and calls no listener. PNG is lossless, so the quality value of
     * 100 has no effect.
     */
    @Override
    public void shareMsgWithPic(ShareContent content, Bitmap pic,
                                OnSocialMediaCallbackListener listener) {
        if (mFacebook != null) {
            mShareListener = listener;
            try {
                if (hasAccessToken()) {
                    if (pic != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] data = baos.toByteArray();

                        Bundle params = new Bundle();
                        params.putString("method", "photos.upload");
                        params.putString("caption", content.description);
                        if (data != null && data.length > 0)
                            params.putByteArray("picture", data);

                        updateStatus(params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attaches the current token and sends on a background runner. ShareListener reads
     * mShareListener when the response arrives, so a later share call redirects the results of an
     * earlier one still in flight.
     */
    private void updateStatus(Bundle params) {
        if (params != null) {
            params.putString("access_token", mFacebook.getAccessToken());
            AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
            mAsyncRunner.request(null, params, "POST", new ShareListener(), null);
        }
    }

    /**
     * Checks only that a token is stored, not whether the client still considers it valid or
     * unexpired.
     */
    private boolean hasAccessToken() {
        return mSession.getAccessToken() != null ? true : false;
    }

    /**
     * All reads and writes use the same preferences file and a single shared editor; commit writes
     * synchronously.
     */
    private class FacebookSession {

        private static final String SHARED = "Fb_Preferences";
        private static final String FB_AUTH_KEY = "auth_key";
        private static final String FB_AUTH_EXPIRES_IN = "auth_expries_in";
        private static final String FB_USER_NAME = "user_name";
        private static final String FB_USER_ID = "user_id";

        private SharedPreferences sharedPref;
        private SharedPreferences.Editor editor;

        public FacebookSession(Context context) {
            sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
            editor = sharedPref.edit();
        }

        /**
         * Makes a blocking request, so it is called off the main thread. Failures are caught here,
         * leaving the stored id and name as they were and logging empty strings.
         */
        public void obtainFacebookUserInfo() {
                    String userid = "";
                    String username = "";
                    try {
                        JSONObject me = new JSONObject(mFacebook.request("me"));
                        userid = me.getString("id");
                        username =  me.getString("name");
                        editor.putString(FB_USER_ID, userid);
                        editor.putString(FB_USER_NAME, username);
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utility.Log(TAG, "obtainFacebookUserInfo userid: " + userid + " username: " + username);
                }

        public void storeAccessToken(String accessToken, long expiresIn) {
            editor.putString(FB_AUTH_KEY, accessToken);
            editor.putLong(FB_AUTH_EXPIRES_IN, expiresIn);
            editor.commit();
        }

        public void resetAccessToken() {
            // Removes every key in the file, not only the token.
            editor.clear().commit();
        }


        public String getUsername() {
            return sharedPref.getString(FB_USER_NAME, null);
        }

        public String getUserId() {
            return sharedPref.getString(FB_USER_ID, null);
        }

        public long getExpiresIn() {
            // Returns 0 when nothing is stored.
            return sharedPref.getLong(FB_AUTH_EXPIRES_IN, 0);
        }

        public String getAccessToken() {
            return sharedPref.getString(FB_AUTH_KEY, null);
        }
    }

    /**
     * Maps each outcome of the authorize dialog to a code for mLoginHandler, so listener callbacks
     * happen on the handler's thread.
     */
    private class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {

            if (mFacebook != null)
                mFacebook.extendAccessTokenIfNeeded(getContext(), null);

            // Stored after the extension attempt so the saved token and expiry match what the
            // client now holds.
            mSession.storeAccessToken(mFacebook.getAccessToken(),mFacebook.getAccessExpires());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    try {
                        mSession.obtainFacebookUserInfo();
                    } catch (Exception e) {
                        success = false;
                    }
                    // Code 0 on success and 1 otherwise; the handler treats 1 as failure and logs
                    // out.
                    mLoginHandler.sendMessage(mLoginHandler.obtainMessage(success ? 0 : 1));
                }
            }).start();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            e.printStackTrace();
            mLoginHandler.sendMessage(mLoginHandler.obtainMessage(1));
        }

        @Override
        public void onError(DialogError e) {
            e.printStackTrace();
            mLoginHandler.sendMessage(mLoginHandler.obtainMessage(1));
        }

        @Override
        public void onCancel() {
            // Code 2 makes the handler log out without calling the login listener.
            mLoginHandler.sendMessage(mLoginHandler.obtainMessage(2));
        }
    }

    /**
     * Every outcome of an asynchronous share request reaches the current mShareListener as
     * onCompleted or onError.
     */
    public class ShareListener extends BaseKeyListener implements AsyncFacebookRunner.RequestListener  {

        @Override
        public void onComplete(String response, Object state) {
            if (mShareListener != null) mShareListener.onCompleted();
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            if (mShareListener != null) mShareListener.onError();
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            if (mShareListener != null) mShareListener.onError();
        }

        @Override
        public void onIOException(IOException e, Object state) {
            // An I/O failure also logs out, clearing the stored session, so a later share sends
            // nothing until login runs again.
            if (mShareListener != null) mShareListener.onError();
            logout();
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            if (mShareListener != null) mShareListener.onError();
        }

        public Bitmap getInputType(Bitmap img) {
            return img;
        }

        @Override
        public int getInputType() {
            return 0;
        }
    }

}
