/*
 * Lets a user request a password reset by entering a username and an email. Only the email is sent
 * to ForgotPasswordTask, and only after fieldChecking passes. onCreate wires the buttons, which
 * must already have been found by connectViews. It also keeps the text of the launching intent's
 * data URI, if there is one. The server's message appears in a one-button dialog, and a failed
 * request shows a reload control that repeats the request.
 */
package com.pellavik.membership;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolor.base.BaseFragmentActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText et_username;
    private EditText et_email;
    private TextView btn_back;
    private TextView btn_resetPw;

    private ConnectionManager.ForgotPasswordTask mForgotPasswordTask;
    private OneButtonDialog dFragment;
    private String mScheme;
    private ProgressLoading mProgressLoading;
    private Reload mReload;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnClickListener();
        
        // With no data URI, mScheme stays null. Any exception while reading it is only printed.
        try {
            Uri uri = getIntent().getData();

            if (uri != null) {
                mScheme = uri.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void connectViews() {
        mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
        mReload = (Reload) findViewById(R.id.reload);
        et_username = (EditText) findViewById(R.id.et_username);
        et_email = (EditText) findViewById(R.id.et_email);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_resetPw = (TextView) findViewById(R.id.btn_resetPw);
    }

    private void setOnClickListener() {
        btn_back.setOnClickListener(this);
        btn_resetPw.setOnClickListener(this);
    }
    @Override
    protected void setTextLang() {
    }
    @Override
    public void onClick(View v) {
        if (v == btn_resetPw) {
            if(fieldChecking()){
                ForgotPassword();
            }
        } else if (v== btn_back){
            finish();
        }
    }
    
    /**
     * Checks run in order and only the first failure is reported: empty email, then empty
     * username, then email format. Example: both fields empty shows the "please enter" text
     * followed by the email label. An empty username with "abc" as the email reports the username,
     * not the bad email.
     */
    public boolean fieldChecking() {
        boolean result = true;
        String contentText="";
     if (et_email.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter)+ getResources().getString(R.string.email);
            result = false;
        } else
     if (et_username.getText().toString().equals("")) {
         contentText = getResources().getString(R.string.please_enter)+ getResources().getString(R.string.username);
         result = false;
        }
     else if (!Patterns.EMAIL_ADDRESS.matcher(
                et_email.getText().toString()).matches()) {
            contentText = getResources().getString(
                    R.string.error_invalid_email);
            result = false;
        } 
     // The dialog shows the single message chosen above; dismissing it leaves the form as entered.
     if(!result){
         FragmentManager fm = getSupportFragmentManager();
        
         dFragment = new OneButtonDialog(getResources().getString(R.string.prompt),contentText, getResources()
                 .getString(R.string.confirm), new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        dFragment.dismiss();
                    }
                 });
         dFragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.Custom_Dialog);
         dFragment.show(fm, "Dialog Fragment");
     }
        return result;
    }
    
    //Forget password API
    public void ForgotPassword(){
        // The username is required by fieldChecking but is not passed to the request.
        mForgotPasswordTask = new ConnectionManager.ForgotPasswordTask(et_email.getText().toString()){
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
                // A null status counts as a failed request; any non-null status is shown as its
                // message, whether the reset succeeded or not.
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
                    // The retry reads the email field again without re-running fieldChecking, so
                    // text edited after the failure is sent unchecked.
                    mReload.setVisibility(View.VISIBLE);
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            ForgotPassword();
                        }
                    });
                }
            }
            
            
        };
        
        mForgotPasswordTask.startTask();
    }
}
