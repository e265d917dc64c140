/*
 * An activity that, on creation, builds a Weibo message from the text field and a downscaled image
 * read from the file path, then sends it through the Weibo share SDK. The same instance is
 * registered as the response handler: onResponse shows a toast for the result and closes the
 * activity. The share is sent from onCreate, so each creation sends a new request.
 */
package com.pellavik.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.pellavik.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response{

    private static final String TAG = "WBShareActivity";

    public static final int SHARE_IMAGE = 1;

    public static final int SHARE_TEXT = 2;

    private int shareType = 0;

    private String message = "";

    private String filePath = "";

    /**
     * 微博微博分享接口实例
     */
    IWeiboShareAPI mWeiboAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API is created with the same Sina app id resource that ShareManager reads.
        mWeiboAPI = WeiboShareSDK.createWeiboAPI(WeiboShareActivity.this, getString(R.string.sina_app_id));
        // Hands the launching intent to the SDK with this activity as the Response handler.
        mWeiboAPI.handleWeiboResponse(getIntent(), this);


        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = message;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
        // allocates no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int requireSize = 240;
        int measuredHeight = options.outHeight;
        int measuredWidth = options.outWidth;
        int longerSide = measuredHeight > measuredWidth? measuredHeight : measuredWidth;
        int scale = 1;
        if(longerSide > requireSize){
            // Example: a 1000 px longer side gives 1000/240, which integer division truncates to 4
            // before ceil runs, so the decoder returns about 250 px.
            scale = (int)Math.ceil(longerSide/requireSize);
        }
        options.inSampleSize = scale;
        // Reset so the second decode returns actual pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);

        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds gives each request a distinct transaction string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboAPI.sendRequest(WeiboShareActivity.this, request);
    }

    @Override
    public void onResponse(BaseResponse baseResult) {

        // A null response and any code other than 0, 1 or 2 show no toast, but the activity still
        // finishes in every case.
        if (baseResult != null) {
            // Weibo SDK error codes: 0 ok, 1 cancel, 2 fail
            switch (baseResult.errCode) {
                case 0:
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "FailedError Message: " + baseResult.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
        finish();
     }
}
