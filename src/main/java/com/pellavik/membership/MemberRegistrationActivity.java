/*
 * Runs the sign-up form: username, email, password and confirmation. A tap on register validates
 * the fields and starts a ConnectionManager.RegisterTask; a success status shows the server
 * message in an alert whose button returns to the login choice screen, a non-success status shows
 * the message in a dialog, and a null result offers a reload that resubmits. Both the back button
 * and the system back key go to LoginActivity and close this form. A Login method with the same
 * flow as the member login screen is also present: on success it saves the token, email and
 * logged-in flag, then opens the tutorial or main screen.
 */
package com.pellavik.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class MemberRegistrationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText et_username, et_email, et_password, et_confirmPassword;
    private TextView btn_back, btn_register;

    /**
     * Full text of the launching intent's data uri, or null; forwarded only by toMainActivity.
     */
    private String mScheme;

    private ProgressLoading mProgressLoading;
    private OneButtonDialog dFragment;
    private Reload mReload;

    /**
     * Register and Login each keep their latest task here, replacing the previous one on every
     * call.
     */
    private ConnectionManager.RegisterTask mRegisterTask;
    private ConnectionManager.LoginTask mLoginTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds listeners to the button fields, which connectViews must already have assigned.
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
    protected int getLayoutId() {
        return R.layout.activity_member_registration;
    }

    @Override
    protected void connectViews() {
        mProgressLoading = (ProgressLoading) findViewById(R.id.loading);
        mReload = (Reload) findViewById(R.id.reload);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_email = (EditText) findViewById(R.id.et_email);
        et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_register = (TextView) findViewById(R.id.btn_register);
    }

    private void setOnClickListener() {
        btn_back.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    protected void setTextLang() {

    }

    @Override
    public void onClick(View v) {
        if (v == btn_register) {
            if (fieldChecking()) {
                Register();
            }
        } else if (v == btn_back) {
            // Routed through onBackPressed so the on-screen back button and the system back key
            // take the same path.
            onBackPressed();
        }
    }

    private void toTutorial() {
        Intent intent = new Intent();
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        // Only the tutorial flag is sent on this route; the launching uri is not.
        intent.putExtra("show_tutorial", true);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the login choice screen as a new start and closes this form once the start succeeds;
     * no uri data or extras go with it.
     */
    private void toLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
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
     * Replaces the default back behaviour, which would only finish; here the login screen is
     * started before this one finishes.
     */
    @Override
    public void onBackPressed() {
        toLoginActivity();
    }

    /**
     * The six checks run in order and only the first failure is shown. For example, with every
     * field filled, email "abc" and passwords "pw1" and "pw2", the email pattern check fails
     * first, so the mismatch is reported only once the email is valid. Emptiness is an exact
     * comparison with the empty string, so a space-only username or password passes.
     */
    public boolean fieldChecking(){
        boolean result = true;
        String contentText = "";
        //field checking
        if (et_username.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.username);
            result = false;
        } else if (et_email.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.email);
            result = false;
        } else if (et_password.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.password);
            result = false;
        } else if (et_confirmPassword.getText().toString().equals("")) {
            contentText = getResources().getString(R.string.please_enter) + getResources().getString(R.string.confirm_password);
            result = false;
        } else if (!(Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches())) {
            contentText = getResources().getString(R.string.error_invalid_email);
            result = false;
        } else if (!et_password.getText().toString().equals(et_confirmPassword.getText().toString())) {
            contentText = getResources().getString(R.string.error_password_not_match);
            result = false;
        }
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

    public void Register() {
        // The constructor takes email first, then username, password and confirmation, which
        // differs from the on-screen field order.
        mRegisterTask = new ConnectionManager.RegisterTask(et_email.getText().toString(), et_username.getText().toString(),
                et_password.getText().toString(), et_confirmPassword.getText().toString()) {
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                // Clears a reload view left by an earlier failed attempt.
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.APIStatus result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    // A successful registration does not log the user in or store anything
                    // locally; it only reports the server message and returns to the login choice
                    // screen.
                    if (result.status.equals("success")) {
                        AlertDialog alert = new AlertDialog.Builder(MemberRegistrationActivity.this).create();
                        alert.setMessage(result.message);
                        // Only this positive button calls toLoginActivity, so dismissing the alert
                        // another way leaves the form open.
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                toLoginActivity();
                            }
                        });
                        alert.show();
                    } else {
                        FragmentManager fm = getSupportFragmentManager();
                        // dFragment is shared with fieldChecking and Login; the dismiss listener
                        // reads the field when tapped.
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
                    // A null result gets a retry view; its tap calls Register again, re-reading
                    // every field.
                    mReload.setVisibility(View.VISIBLE);
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Register();
                        }
                    });
                }
            }
        };
        mRegisterTask.startTask();
    }

    /**
     * Signs in with this form's email and password; the flow matches MemberLoginActivity's login,
     * with the uri_scheme extra added only on the main-screen route.
     */
    public void Login() {
        mLoginTask = new ConnectionManager.LoginTask(et_email.getText().toString(), et_password.getText().toString()){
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
                if (result != null) {
                    if (result.status.equals("success")) {
                        //save to prefs
                        AppApplication.sPreferences.setUserToken(result.message);
                        AppApplication.sPreferences.setUserEmail(et_email.getText().toString());
                        AppApplication.sPreferences.setIsLogin(true);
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
                    // Same retry handling as Register, but the tap reruns Login.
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
