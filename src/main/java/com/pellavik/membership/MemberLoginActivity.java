/*
 * Runs the email and password login form. A tap on login first validates the fields, then starts a
 * ConnectionManager.LoginTask whose callbacks show a progress view and, on a success status, store
 * the returned message as the user token with the email and a logged-in flag before moving to the
 * tutorial or main screen. A non-success status shows the server message in a dialog, and a null
 * result shows a reload view whose tap starts the whole login again. The running task is kept in
 * mLoginTask so onDestroy can cancel it.
 */
package com.pellavik.membership;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseFragmentActivity;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class MemberLoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_email, et_password;
    private TextView btn_back, btn_login, btn_forget_password;

    private String mScheme;

    private ProgressLoading mProgressLoading;
    /**
     * Held in a field so the anonymous confirm listener can reach the dialog; reassigned each time
     * a new prompt is shown.
     */
    private OneButtonDialog dFragment;
    private Reload mReload;

    /**
     * The most recent login task, or null after onDestroy; each Login call replaces it.
     */
    private ConnectionManager.LoginTask mLoginTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches listeners to fields that connectViews assigns, so it depends on the views
        // already being bound when onCreate reaches this point.
        setOnClickListener();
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
    protected void onDestroy() {
        // Asks the pending request to cancel with interruption allowed and drops the reference
        // before the activity is torn down.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_login;
    }

    @Override
    protected void connectViews() {
        mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
        mReload = (Reload) findViewById(R.id.reload);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);
    }

    private void setOnClickListener() {
        btn_login.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_forget_password.setOnClickListener(this);
    }

    @Override
    protected void setTextLang() {

    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against the three bound buttons; any other view
        // falls through with no effect.
        if (v == btn_login) {
            if (fieldChecking()) {
                // Reached only after fieldChecking returns true, so the task always gets a
                // non-empty password and a pattern-valid email.
                Login();
            }
        } else if (v == btn_back) {
            finish();
        } else if (v == btn_forget_password) {
            toForgetPassword();
        }
    }

    private void toForgetPassword() {
        Intent intent = new Intent();
        intent.setClass(this, ForgetPasswordActivity.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toTutorial() {
        Intent intent = new Intent();
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        // Only the tutorial flag is sent on this route; the uri_scheme extra is not attached.
        intent.putExtra("show_tutorial", true);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toMainActivity() {
        Intent intent = new Intent();
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        if (mScheme != null) {
            Bundle bundle = new Bundle();
            bundle.putString("uri_scheme", mScheme);
            intent.putExtras(bundle);
        }
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and only the first failure is reported. For example, an email of "abc"
     * with an empty password reports the missing password, because emptiness is tested before the
     * email pattern. A password of a single space is not empty and passes, while an email of
     * spaces fails the pattern.
     */
    public boolean fieldChecking() {
        boolean result = true;
        String contentText = "";
        //field checking
        if (et_email.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.email);
            result = false;
        } else if (et_password.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.password);
            result = false;
        } else if (!(Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches())) {
            contentText = getResources().getString(R.string.error_invalid_email);
            result = false;
        }
        // One dialog with the chosen message is shown on any failure, and the return value tells
        // the caller whether to proceed.
        if (!result) {
            FragmentManager fm = getSupportFragmentManager();
            dFragment = new OneButtonDialog(getResources().getString(R.string.prompt), contentText,
                    getResources().getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dFragment.dismiss();
                }
            });
            dFragment.setStyle(0, R.style.Custom_Dialog);
            dFragment.show(fm, "Dialog Fragment");
        }
        return result;
    }

    public void Login() {
        // Field values are read when the task is built; a reload tap calls Login again and so
        // picks up any edits made meanwhile.
        mLoginTask = new ConnectionManager.LoginTask(et_email.getText().toString(), et_password.getText().toString()){
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                // Hides a reload view left from an earlier failed attempt while the new request
                // runs.
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.APIStatus result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    if (result.status.equals("success")) {
                        //save to prefs
                        AppApplication.sPreferences.setUserToken(result.message);
                        AppApplication.sPreferences.setUserEmail(et_email.getText().toString());
                        AppApplication.sPreferences.setIsLogin(true);
                        // Both the tutorial and main routes finish this screen after a successful
                        // start.
                        if (AppApplication.sPreferences.isFirstOpenApp()) {
                            toTutorial();
                        } else {
                            toMainActivity();
                        }
                    } else {
                        FragmentManager fm = getSupportFragmentManager();
                        dFragment = new OneButtonDialog(getResources().getString(R.string.prompt), result.message,
                                getResources().getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dFragment.dismiss();
                            }
                        });
                        dFragment.setStyle(0, R.style.Custom_Dialog);
                        dFragment.show(fm, "Dialog Fragment");
                    }
                } else {
                    // A null result is treated as a failed request with nothing to show, so a
                    // retry view is offered instead of a dialog.
                    mReload.setVisibility(View.VISIBLE);
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Login();
                        }
                    });
                }
            }
        };
        mLoginTask.startTask();
    }
}
