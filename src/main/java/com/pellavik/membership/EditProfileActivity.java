/*
 * Edits the account's username, password and profile picture, then sends them together with the
 * stored email and token through UpdateProfileTask. onCreate wires the buttons, which must already
 * have been found by connectViews, and reads a "user" object to prefill the username and load its
 * thumbnail through a cached-image task. A picture chosen through the system chooser is kept as a
 * URI and previewed. On save, fieldChecking must pass first; then the picture is decoded,
 * compressed to PNG and Base64-encoded into a data URI. The server's message appears in a
 * one-button dialog, and a failed request shows a reload control that calls UpdateProfile again.
 */
package com.pellavik.membership;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseFragmentActivity;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.RoundFacebookImageView;

import java.io.ByteArrayOutputStream;

public class EditProfileActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView btn_cancel;
    TextView btn_save;
    EditText et_username;
    EditText et_newPw;
    EditText et_confirmPw;
    ImageView btn_editProPic;
    RoundFacebookImageView img_proPicThumbnail;
    TextView tv_email;

    private ConnectionManager.UpdateProfileTask mUpdateProfileTask;
    private DataObjectManager.User mUser;
    private OneButtonDialog dFragment;

    /**
     * Holds the last Base64 encoding and persists across saves, so a picture chosen once is
     * re-sent by later saves.
     */
    private String userThumbanilData;
    /**
     * Request code used by openGallery and matched in onActivityResult.
     */
    private final int GALLERY_BACK_CODE = 1;
    /**
     * Set only by a successful gallery result; null means no picture was picked in this session.
     */
    private Uri choosedImageUri;
    private ProgressLoading mProgressLoading;
    private Reload mReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnClickListener();

        // mUser may be null, in which case initView leaves the username field and picture
        // untouched.
        mUser = (DataObjectManager.User) getArguments().getSerializable("user");
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void connectViews() {
        mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
        mReload = (Reload) findViewById(R.id.reload);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_save = (TextView) findViewById(R.id.btn_save);
        img_proPicThumbnail = (RoundFacebookImageView) findViewById(R.id.img_proPicThumbnail);
        btn_editProPic = (ImageView) findViewById(R.id.btn_editProPic);
        tv_email = (TextView) findViewById(R.id.tv_email);
        et_username = (EditText) findViewById(R.id.et_username);
        et_newPw = (EditText) findViewById(R.id.et_newPw);
        et_confirmPw = (EditText) findViewById(R.id.et_confirmPw);
    }

    @Override
    protected void setTextLang() {

    }

    private void setOnClickListener() {
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_editProPic.setOnClickListener(this);
    }

    private void initView() {
        tv_email.setText(AppApplication.sPreferences.getUserEmail());
        if (null != mUser) {
            et_username.setText(mUser.username);
            getImage(mUser.thumbnail);
        }
    }

    /**
     * The passwords are compared only when at least one field is non-empty. Example: "abc" and ""
     * fail with the mismatch message, while "" and "" pass, and the empty string is then sent as
     * the new password.
     */
    public boolean fieldChecking() {
        boolean result = true;
        String contentText = "";
        if (!(et_newPw.getText().toString().equals("")
                && et_confirmPw.getText().toString().equals(""))) {

            if (!et_newPw.getText().toString().equals(et_confirmPw.getText().toString())) {
                contentText = getResources().getString(
                        R.string.error_password_not_match);
                result = false;
            }
        }

        // Only one message can be set here, so the dialog always shows the mismatch text.
        if (!result) {
            FragmentManager fm = getSupportFragmentManager();
            dFragment = new OneButtonDialog(getResources().getString(
                    R.string.prompt),
                    contentText, getResources().getString(R.string.confirm),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dFragment.dismiss();
                        }
                    });
            dFragment.setStyle(DialogFragment.STYLE_NORMAL,
                    R.style.Custom_Dialog);
            dFragment.show(fm, "Dialog Fragment");
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_save) {
            if (fieldChecking()) {
                UpdateProfile();
            }
        } else if (v == btn_cancel) {
            finish();
        } else if (v == btn_editProPic) {
            openGallery();
        }
    }

    /**
     * A null bitmap from the cache task leaves the current image unchanged.
     */
    private void getImage(String url) {
        BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(this, url) {

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    img_proPicThumbnail.setImageBitmap(result);
                }
            }
        };
        getCachedImageTask.startTask();
    }

    public void UpdateProfile() {

        // If no picture was picked in this session, the previously encoded value is sent again;
        // with none at all, no picture is sent.
        if (null != choosedImageUri) {
            // If the picked image cannot be decoded, this stores null over any earlier encoding,
            // and an empty picture string is then sent.
            userThumbanilData = bitmaptoString(choosedImageUri);
        }

        // Arguments in order: email, token, username, new password, and either
        // "data:image/png;base64," followed by the encoded data, or "" when there is none.
        mUpdateProfileTask = new ConnectionManager.UpdateProfileTask(
                AppApplication.sPreferences.getUserEmail(),
                AppApplication.sPreferences.getUserToken(),
                et_username.getText().toString(), et_newPw.getText()
                .toString(), userThumbanilData == null ? "" : "data:image/png;base64,"
                + userThumbanilData) {
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.APIStatus result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                // A null status counts as a failed request; any non-null status, success or error,
                // is shown as its message.
                if (result != null){
                    // Create an instance of the dialog fragment and show it
                    FragmentManager fm = getSupportFragmentManager();

                    dFragment = new OneButtonDialog(
                            getResources().getString(R.string.prompt),
                            result.message, getResources()
                            .getString(R.string.confirm),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dFragment.dismiss();
                                }
                            });
                    dFragment.setStyle(DialogFragment.STYLE_NORMAL,
                            R.style.Custom_Dialog);
                    dFragment.show(fm, "Dialog Fragment");
                } else {
                    // The retry calls UpdateProfile again without re-running fieldChecking, and
                    // re-encodes the picked image if there is one.
                    mReload.setVisibility(View.VISIBLE);
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            UpdateProfile();
                        }
                    });
                }
            }
            
        };
        mUpdateProfileTask.startTask();

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.CRLF ends each encoded line
     * with CR LF, so the string contains line breaks.
     */
    private String bitmaptoString(Uri uri) {
        Bitmap bitmap = getBitmapFromUri(uri);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] dataBytes = bStream.toByteArray();

        return Base64.encodeToString(dataBytes, Base64.CRLF);
    }

    /**
     * Any failure to load the image is logged and turned into a null return.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
        } catch (Exception e) {
            Log.e("e", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Asks for any image type through a chooser; the pick comes back in onActivityResult under
     * GALLERY_BACK_CODE.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                GALLERY_BACK_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick keeps the previous choice and preview.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_BACK_CODE: {
                    choosedImageUri = Uri.parse(data.getData().toString());
                    img_proPicThumbnail.setImageURI(choosedImageUri);
                    break;
                }
            }
        }
    }

}
