/*
 * Implements the social helper for WeChat by sending ACTION_SEND intents limited to the WeChat
 * package: text for shareMsg and a PNG file for shareMsgWithPic. Both paths end in startShare, and
 * notifyResult turns its result into onCompleted or onError on the callback. Login, logout and the
 * user id and name are empty, since sharing here needs no account. isSupportAppShare lets a caller
 * check that the app is installed before offering the share.
 */
package com.fenvolor.util.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.fenvolor.Constants;
import com.fenvolor.Utility;
import com.fenvolor.base.BaseSocialMediaHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares to WeChat with send intents that only the WeChat app may receive. There is no login, and
 * WeChat reports nothing back, so a share counts as completed once WeChat has been opened.
 */
public class WeChatHelper extends BaseSocialMediaHelper {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public WeChatHelper(Context context, String appId) {
        super(context);
    }

    /**
     * True when the WeChat app is installed.
     */
    public static boolean isSupportAppShare(Context context, String appId) {
        return Utility.isPackageExisted(context, WECHAT_PACKAGE);
    }

    @Override
    public void login(OnSocialMediaCallbackListener callback) {
    }

    @Override
    public boolean isAlreadyLogin() {
        return false;
    }

    @Override
    public void logout() {
    }

    /**
     * Sends the title and the link as text.
     */
    @Override
    public void shareMsg(ShareContent content, OnSocialMediaCallbackListener callback) {
        // Example: title "Lunch" with link L gives "Lunch", a newline, then L; a null title gives
        // L alone.
        String text = (content.title != null) ? content.title + "\n" + content.link : content.link;
        notifyResult(sendMsg(text), callback);
    }

    @Override
    public void shareMsgWithPic(ShareContent content, Bitmap bmp, OnSocialMediaCallbackListener callback) {
        // Only the bitmap is sent; the title and link in content are not.
        notifyResult(sendMsgWithPic(bmp), callback);
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    public boolean sendMsg(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage makes the intent go to WeChat only, so no chooser appears; if WeChat is
        // missing, startActivity throws and startShare returns false.
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return startShare(intent);
    }

    /**
     * The picture is written to a temp file first, which WeChat then reads.
     */
    public boolean sendMsgWithPic(Bitmap bmp) {
        Utility.createDirectoryIfNotExist(Constants.DIR_PATH_TEMP);
        // The same file name is used every time, so each picture share overwrites the previous
        // file; the leading dot hides it from most file listings.
        File file = new File(Constants.DIR_PATH_TEMP, ".WeChat_Temp.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return startShare(intent);
    }

    private boolean startShare(Intent intent) {
        try {
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure to start the activity is treated as WeChat missing: a short toast is
            // shown and false is returned.
            Toast.makeText(getContext().getApplicationContext(), "You Don't Have WeChat Installed", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void notifyResult(boolean isSent, OnSocialMediaCallbackListener callback) {
        if (callback != null) {
            if (isSent) {
                callback.onCompleted();
            } else {
                callback.onError();
            }
        }
    }
}
