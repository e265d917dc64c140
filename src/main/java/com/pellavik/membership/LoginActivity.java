/*
 * Presents the entry screen with four choices: a social-media login through the helper, the email
 * member login screen, skipping login, and registration. The helper is built in onCreate with the
 * saved-state bundle and then receives the resume, pause, destroy, activity-result and save-state
 * events, so its state follows this activity's lifecycle. A completed social login and the skip
 * button both pick the next screen from the first-open preference: the tutorial on first run,
 * otherwise the main screen. The uri that launched this activity, if any, is kept in mScheme and
 * passed on as the uri_scheme extra when leaving for the main or registration screen.
 */
package com.pellavik.membership;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.BookmarkBlogerActivity;
import com.pellavik.MainActivity;
import com.pellavik.R;

public class LoginActivity extends BaseActivity {

    private RelativeLayout btn_facebook_login;
    private RelativeLayout btn_member_login;
    private TextView btn_login_later;
    private TextView btn_register;

    /**
     * Shared by every social login attempt; built once in initialLoginButtons before any click can
     * use it.
     */
    private BaseSocialMediaHelper.OnSocialMediaCallbackListener mSocialCallbackListener;

    private Facebook_v_3_5_Helper mFacebookHelper;

    /**
     * Full text of the launching intent's data uri, or null when the activity was started without
     * one.
     */
    private String mScheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData is null for a plain start; mScheme then stays null and no uri_scheme extra is
        // added later.
        try {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mScheme = uri.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must exist before initialLoginButtons, whose login click calls it, and before onResume
        // forwards to it.
        mFacebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);
        initialLoginButtons();
    }

    @Override
    public void onResume(){
        super.onResume();
        mFacebookHelper.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void connectViews() {
        btn_facebook_login = (RelativeLayout) findViewById(R.id.btn_facebook_login);
        btn_member_login = (RelativeLayout) findViewById(R.id.btn_member_login);
        btn_login_later = (TextView) findViewById(R.id.btn_login_later);
        btn_register = (TextView) findViewById(R.id.btn_register);
    }

    @Override
    protected void setTextLang() {

    }

    private void toTutorial() {
        Intent intent = new Intent();
        // CLEAR_TOP removes any activities stacked above an existing MainActivity, and finish
        // below removes this screen, so back does not return here. Only show_tutorial is sent; no
        // uri_scheme goes with this route.
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        intent.putExtra("show_tutorial", true);
        try {
            startActivity(intent);
            // Inside the try, so the screen is closed only once startActivity has not thrown.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toMainActivity(){
        Intent intent = new Intent();
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        if(mScheme!=null) {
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

    private void initialLoginButtons() {
        mSocialCallbackListener = new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
            @Override
            public void onError() {
                // A failed social login closes this screen rather than leaving it open.
                finish();
            }

            @Override
            public void onCompleted() {
                if (AppApplication.sPreferences.isFirstOpenApp()) {
                    toTutorial();
                } else {
                    toMainActivity();
                }
            }
        };
        btn_member_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MemberLoginActivity.class);
                try {
                    // This screen is not finished, so leaving the member login screen returns
                    // here.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_facebook_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is logged before the login call, so it is recorded for every
                // tap whatever the outcome.
                GRTrackingManager.logEvent(getContext(), "Setting- Facebook Login/ Logout", GRTrackingManager.getFlurryMap("Login",null));
                mFacebookHelper.login(mSocialCallbackListener);
            }
        });
        btn_login_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppApplication.sPreferences.isFirstOpenApp()) {
                    toTutorial();
                } else {
                    toMainActivity();
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRegistration();
            }
        });
    }

    /**
     * Moves to the registration form, handing over the launching uri as the uri_scheme extra and
     * closing this screen once the start succeeds.
     */
    private void toRegistration() {
        Intent intent = new Intent();
        intent.setClass(this, MemberRegistrationActivity.class);
        if(mScheme!=null) {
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
     * Unlike the other navigation methods here, this does not finish the current screen.
     */
    public void toBookmarkBloger(){
        Intent intent = new Intent();
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, BookmarkBlogerActivity.class);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause(){
        // The helper is paused and destroyed before the superclass, but gets results and saves
        // state after it; its saved entries land in the same bundle that onCreate hands back to
        // its constructor on recreation.
        mFacebookHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mFacebookHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookHelper.onSaveInstanceState(outState);
    }
}
