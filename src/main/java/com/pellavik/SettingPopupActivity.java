/*
 * Shows a settings popup where the user toggles five push-notification categories, picks page or
 * list reading mode, logs out, or opens the terms and privacy pages. The stored push flags are
 * loaded into the checkboxes before any listeners are attached, so restoring that state sends no
 * requests. Each later toggle starts one server request, and only a successful response updates
 * the in-memory flag array and writes it back to preferences as JSON. Reading mode is saved
 * straight to preferences, and every lifecycle callback shown forwards to the Facebook helper.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingPopupActivity extends BasePopupActivity {

    private CheckBox mPartyBox;
    private CheckBox mFriendBox;
    private CheckBox mStarBox;
    private CheckBox mBlogBox;
    private CheckBox mCouponBox;
    private LinearLayout mPageLayout;
    private LinearLayout mListLayout;
    private Button mLogoutButton;
    private Button mTNCButton;
    private Button mPrivacyButton;

    private ProgressLoading mProgressLoading;
    private Reload mReload;

    private ConnectionManager.SetPushNotificationTypeTask mSetPushNotificationTypeTask;
    /**
     * Type of the task held in mSetPushNotificationTypeTask. The starting value -1 means no
     * request has been started, and it never equals a real type from 0 to 4.
     */
    private int mSetPushNotificationType = -1;

    /**
     * Per-type on/off flags loaded from preferences, where a value above zero means on. Index 0 is
     * friend, 1 party, 2 star, 3 coupon and 4 blog, the same order used by trackTypeValues and the
     * onTypeCheck calls.
     */
    private int[] pushTypes;

    private Facebook_v_3_5_Helper mFacebookHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the saved state bundle, matching the forward in onSaveInstanceState below.
        mFacebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);
        // Must run before initButton. setChecked fires no listener here yet, so loading the stored
        // flags sends no push-type request.
        initPushType();
        initViewType();
        initFacebook();
        initButton();
    }

    private void initFacebook() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mFacebookHelper.onResume();
        GRTrackingManager.startTrackingSession(this);
    }

    @Override
    public void onPause() {
        mFacebookHelper.onPause();
        super.onPause();
        GRTrackingManager.stopTrackingSession(this);
    }

    @Override
    protected void onDestroy() {
        mFacebookHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            // Finishing first and then overriding the transition makes the popup slide down over a
            // held background. Any exception from either call is ignored.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    protected void connectViews() {
        // mConfirmButton is inherited, and onConfirmClicked below closes the popup the same way as
        // the back key.
        mConfirmButton = (Button) findViewById(R.id.btn_setting_close);
        // The checkbox ids do not follow the pushTypes order: checkBox1 is party at index 1, and
        // checkBox2 is friend at index 0.
        mPartyBox = (CheckBox) findViewById(R.id.checkBox1);
        mFriendBox = (CheckBox) findViewById(R.id.checkBox2);
        mStarBox = (CheckBox) findViewById(R.id.checkBox3);
        mBlogBox = (CheckBox) findViewById(R.id.checkBox4);
        mCouponBox = (CheckBox) findViewById(R.id.checkBox5);
        mPageLayout = (LinearLayout) findViewById(R.id.ll_setting_page_view);
        mListLayout = (LinearLayout) findViewById(R.id.ll_setting_list_view);
        mLogoutButton = (Button) findViewById(R.id.btn_setting_logout);
        mTNCButton = (Button) findViewById(R.id.btn_setting_tnc);
        mPrivacyButton = (Button) findViewById(R.id.btn_setting_privacy);
        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_setting_result_display);
        mReload = (Reload) findViewById(R.id.reload_setting_result_display);
    }

    @Override
    public void onConfirmClicked() {
        onBackPressed();
    }

    private void initPushType() {
        pushTypes = AppApplication.sPreferences.getPushType();
        // Only indexes 0 to 4 map to a box, and any extra entries fall to default. An array
        // shorter than five leaves the remaining boxes in their layout state. Example: {1, 0, 0,
        // 1, 0} checks friend and coupon.
        for (int i = 0; i < pushTypes.length; i++) {
            switch (i) {
            case 0:
                mFriendBox.setChecked(pushTypes[i] > 0);
                break;
            case 1:
                mPartyBox.setChecked(pushTypes[i] > 0);
                break;
            case 2:
                mStarBox.setChecked(pushTypes[i] > 0);
                break;
            case 3:
                mCouponBox.setChecked(pushTypes[i] > 0);
                break;
            case 4:
                mBlogBox.setChecked(pushTypes[i] > 0);
                break;
            default:
                break;
            }
        }
    }

    private void initViewType() {
        // Post style 0 means page mode, and any other stored value selects list mode.
        toggleViewLayout(AppApplication.sPreferences.getPostStyle() == 0);
    }

    private void toggleViewLayout(boolean isPage) {
        // The layout of the active mode is disabled and the other is enabled, so only the inactive
        // mode responds to a tap.
        if (isPage) {
            mPageLayout.setEnabled(false);
            mListLayout.setEnabled(true);
        } else {
            mPageLayout.setEnabled(true);
            mListLayout.setEnabled(false);
        }
    }

    private void initButton() {
        mLogoutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppApplication.sPreferences.setIsLogin(false);

                // The activity's own intent is reused, so its extras travel with it to
                // LandingActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
                // existing LandingActivity in the task.
                Intent intent = getIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(SettingPopupActivity.this, LandingActivity.class);
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mPageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("CardList＿mode", "SettingMenu",
                        "閱讀模式＿揭頁列表模式");
                // Writes only when the stored style differs, but refreshes the enabled states
                // either way.
                if (AppApplication.sPreferences.getPostStyle() != 0) {
                    AppApplication.sPreferences.setPostStyle(0);
                }
                toggleViewLayout(true);
            }
        });

        mListLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("CardList＿mode", "SettingMenu",
                        "閱讀模式＿揭頁列表模式");
                if (AppApplication.sPreferences.getPostStyle() != 1) {
                    AppApplication.sPreferences.setPostStyle(1);
                }
                toggleViewLayout(false);
            }
        });

        mPartyBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff", "SettingMenu", "推播通知_我的聚會");
                // Runs only for changes made after initButton. Every change, on or off, starts its
                // own request.
                onTypeCheck(1, isChecked);
            }
        });

        mFriendBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff", "SettingMenu",
                        "\u63a8\u64ad\u901a\u77e5_\u70ba\u98df\u631a\u53cb");
                onTypeCheck(0, isChecked);
            }
        });

        mStarBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff", "SettingMenu",
                        "\u63a8\u64ad\u901a\u77e5_\u70ba\u98df\u661f\u7dc3");
                onTypeCheck(2, isChecked);
            }
        });

        mCouponBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff", "SettingMenu", "推播通知_一路著數");
                onTypeCheck(3, isChecked);
            }
        });

        mBlogBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("OnOff", "SettingMenu", "推播通知_博客巡行");
                onTypeCheck(4, isChecked);
            }
        });

        mTNCButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "SettingMenu", "免責聲明");
                toTNC(TNCBrowserActivity.TNC);
            }
        });

        mPrivacyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "SettingMenu", "私隱");
                toTNC(TNCBrowserActivity.PRIVACY);
            }
        });
    }

    /**
     * Any request still running for the same type is cancelled before a new one starts, so only the
     * latest toggle's response for that type is applied.
     */
    protected void onTypeCheck(final int type, final boolean isChecked) {
        // A running task is cancelled only when it is for the same type. If another type was
        // toggled in between, the field already points at that newer task, and the earlier one is
        // left to finish.
        if (mSetPushNotificationTypeTask != null && mSetPushNotificationType == type) {
            mSetPushNotificationTypeTask.cancelTask();
            mSetPushNotificationTypeTask = null;
        }
        // Recorded before the new task starts so the next call can tell whether it targets the
        // same type.
        mSetPushNotificationType = type;
        mSetPushNotificationTypeTask = new ConnectionManager.SetPushNotificationTypeTask(
                AppApplication.sPreferences.getUserEmail(), type, isChecked) {

            // Shows the spinner and hides any reload button left from an earlier failure,
            // including when a retry starts.
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.INVISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                // A null or false result counts as failure. pushTypes and preferences change only
                // on success, so they keep the last value the server accepted.
                if (result != null && result) {
                    // Example: turning the coupon box on sets pushTypes[3] to 1 and logs Turn On
                    // with Coupons.
                    pushTypes[type] = isChecked ? 1 : 0;
                    saveToPreferences();
                    GRTrackingManager.logEvent(SettingPopupActivity.this, "Setting- Notification Selected",
                            GRTrackingManager.getFlurryMap((isChecked ? "Turn On" : "Turn Off"), trackTypeValues[type]));
                } else {
                    // The reload button retries with the same type and value captured by this
                    // task. It goes through onTypeCheck again, so the same-type cancel rule
                    // applies.
                    mReload.setVisibility(View.VISIBLE);
                    mReload.setReloadClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onTypeCheck(type, isChecked);
                        }
                    });
                }
            }

        };
        mSetPushNotificationTypeTask.startTask();
    }

    protected void saveToPreferences() {
        // Rebuilds the whole array from pushTypes by index, so {1, 0, 1, 1, 0} is stored as
        // [1,0,1,1,0]. An entry that fails to put is only logged.
        JSONArray array = new JSONArray();
        for (int i = 0; i < pushTypes.length; i++) {
            try {
                array.put(i, pushTypes[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppApplication.sPreferences.setPushType(array);
    }

    /**
     * Indexed by the type number, so its order must stay aligned with pushTypes and the
     * onTypeCheck calls.
     */
    private String[] trackTypeValues = {
        "My Food Friends", "My Events", "Stars' Foodmaps", "Coupons", "Bloggers"
    };

    /**
     * Opens the terms or privacy page of the given type.
     */
    public void toTNC(String type) {
        Bundle bundle = new Bundle();
        // TNCBrowserActivity reads this tnc_type key to choose which page to fetch. TNC and
        // PRIVACY are the values passed here.
        bundle.putString("tnc_type", type);
        Intent intent = new Intent();
        intent.setClass(this, TNCBrowserActivity.class);
        intent.putExtras(bundle);
        try {
            // A failing launch is only logged, and the popup stays open.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
