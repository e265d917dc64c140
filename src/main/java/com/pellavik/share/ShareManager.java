/*
 * Sends a share request to one of three social-media helpers, chosen by a string key. Each share
 * call builds a fresh helper from the stored context, the saved state and the app ids, which the
 * constructor reads once from string resources. The support checks call static helper methods, so
 * they create no helper. Only the Facebook helper receives the lifecycle calls forwarded here, and
 * only after a Facebook share has created it; until then those forwards do nothing.
 */
package com.pellavik.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_2_0_Helper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.fenvolor.util.share.sina.Sina_2_3_Helper;
import com.fenvolor.util.share.wechat.WeChatHelper;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class ShareManager {

    /**
     * These keys are matched with equals in both share overloads, so any other string, including
     * null, makes share do nothing.
     */
    public static final String FACEBOOK = "facebook";
    public static final String SINA = "sina";
    public static final String WECHAT = "wechat";

    private Context mContext;

    /**
     * Kept only to pass into the Facebook helper's constructor when a Facebook share is made.
     */
    private Bundle mSavedInstanceState;

    private final String mSinaAppId;

    private final String mWeChatAppId;

    private Facebook_v_3_5_Helper mFacebook_v_3_5_Helper;

    private Facebook_v_2_0_Helper mFacebook_v_2_0_Helper;

    private Sina_2_3_Helper mSina_2_3_Helper;

    private WeChatHelper mWeChatHelper;

    /**
     * Both app ids are resolved here, so a missing string resource fails at construction rather
     * than at share time.
     */
    public ShareManager(Context context, Bundle savedInstanceState){
        mContext = context;
        mSavedInstanceState = savedInstanceState;
        mSinaAppId = context.getString(R.string.sina_app_id);
        mWeChatAppId = context.getString(R.string.wechat_app_id);
    }

    public boolean isFacebookSupport(){
        return Facebook_v_3_5_Helper.isSupportAppShare(mContext);
    }

    public boolean isSinaSupport(){
        return Sina_2_3_Helper.isSupportAppShare(mContext, mSinaAppId);
    }

    public boolean isWeChatSupport(){
        return WeChatHelper.isSupportAppShare(mContext, mWeChatAppId);
    }

    /**
     * Dispatches on the key; no branch matches an unknown key, and the listener is then never
     * called.
     */
    public void share(String socialMediaName, BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener) {
        if(FACEBOOK.equals(socialMediaName)){
            shareToFacebook(shareContent, onSocialMediaCallbackListener);
        }
        else if(SINA.equals(socialMediaName)){
            shareToSina(shareContent, onSocialMediaCallbackListener);
        }
        else if(WECHAT.equals(socialMediaName)){
            shareToWeChat(shareContent, onSocialMediaCallbackListener);
        }
    }

    /**
     * Same dispatch, but only the Sina branch receives postItem; the Facebook and WeChat branches
     * ignore it.
     */
    public void share(String socialMediaName, BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener, DataObjectManager.PostItem postItem) {
        if(FACEBOOK.equals(socialMediaName)){
            shareToFacebook(shareContent, onSocialMediaCallbackListener);
        }
        else if(SINA.equals(socialMediaName)){
            shareToSina(shareContent, onSocialMediaCallbackListener, postItem);
        }
        else if(WECHAT.equals(socialMediaName)){
            shareToWeChat(shareContent, onSocialMediaCallbackListener);
        }
    }

    private void shareToFacebook(BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener){
        // Each Facebook share replaces the previous helper, so the lifecycle forwards below reach
        // only the most recently created one.
        mFacebook_v_3_5_Helper = new Facebook_v_3_5_Helper(mContext, mSavedInstanceState);
        mFacebook_v_3_5_Helper.shareMsg(shareContent, onSocialMediaCallbackListener);
    }

    private void shareToSina(BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener) {
        mSina_2_3_Helper = new Sina_2_3_Helper(mContext, mSinaAppId);
        mSina_2_3_Helper.shareMsg(shareContent, onSocialMediaCallbackListener);
    }

    /**
     * Overload used when a post item is available; it builds a new Sina helper just as the
     * two-argument version does.
     */
    private void shareToSina(BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener, DataObjectManager.PostItem postItem) {
        mSina_2_3_Helper = new Sina_2_3_Helper(mContext, mSinaAppId);
        mSina_2_3_Helper.shareMsg(shareContent, onSocialMediaCallbackListener, postItem);
    }

    private void shareToWeChat(BaseSocialMediaHelper.ShareContent shareContent, BaseSocialMediaHelper.OnSocialMediaCallbackListener onSocialMediaCallbackListener) {
        mWeChatHelper = new WeChatHelper(mContext, mWeChatAppId);
        mWeChatHelper.shareMsg(shareContent, onSocialMediaCallbackListener);
    }

    /**
     * The null checks make every lifecycle forward a no-op until shareToFacebook has run at least
     * once.
     */
    public void onResume(){
        if(mFacebook_v_3_5_Helper != null)
            mFacebook_v_3_5_Helper.onResume();
    }

    public void onPause(){
        if(mFacebook_v_3_5_Helper != null)
            mFacebook_v_3_5_Helper.onPause();
    }

    public void onSaveInstanceState(Bundle outState){
        if(mFacebook_v_3_5_Helper != null)
            mFacebook_v_3_5_Helper.onSaveInstanceState(outState);
    }

    public void onDestroy(){
        if(mFacebook_v_3_5_Helper != null)
            mFacebook_v_3_5_Helper.onDestroy();
    }

    /**
     * Result codes reach the Facebook helper only, so Sina and WeChat results passed here are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(mFacebook_v_3_5_Helper != null)
            mFacebook_v_3_5_Helper.onActivityResult(requestCode, resultCode, data);
    }
}
