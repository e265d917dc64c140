/*
 * A list header that offers a "create gathering" button and a banner ad. What a click does depends
 * on the caller's setIsLogin flag: when it is true, the click logs an analytics event and opens
 * the invitation screen; otherwise it shows a dialog chosen from the stored login state. The ad
 * request is issued at construction, and the banner is made visible once an ad loads.
 */
package com.pellavik.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.pellavik.R;
import com.pellavik.dialog.LinkFacebookDialog;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.gathering.GatheringInvitationActivity;

public class CreateGatheringHeader extends LinearLayout {

    private TextView btn_create_gathering_now;
    private ViewGroup ly_createGathering;
    /**
     * Set only by the caller through setIsLogin. It is false until then, so clicks show a dialog.
     */
    private boolean isLogin;
    /**
     * Must be a FragmentActivity, because the dialog branch casts it to get the fragment manager.
     */
    private Context context;
    private PublisherAdView mAdView;

    public CreateGatheringHeader(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public void init() {
        View.inflate(getContext(), R.layout.header_no_gathering, this);
        connectViews();
    }

    private void connectViews() {
        btn_create_gathering_now = (TextView) findViewById(R.id.btn_create_gathering_now);
        ly_createGathering = (ViewGroup) findViewById(R.id.ly_createGathering);
        btn_create_gathering_now.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin) {
                    GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
                            "GatherMenu", "MakeGathering");
                    Intent intent = new Intent();
                    intent.setClass(context, GatheringInvitationActivity.class);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogFragment dFragment;
                    // The stored login flag picks the dialog: a LinkFacebookDialog if it reports a
                    // login, otherwise a LoginDialog.
                    if (AppApplication.sPreferences.isLogin()) {
                        dFragment = new LinkFacebookDialog();
                    } else {
                        dFragment = new LoginDialog();
                    }
                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                    // Set Dialog Style
                    dFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Custom_Dialog);
                    dFragment.show(fm, "Dialog Fragment");
                }
            }
        });

        // banner ad
        mAdView = (PublisherAdView) findViewById(R.id.campagin_banenr_ad);
        PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
        PublisherAdRequest adRequest = publisherAdRequestBuilder.build();

        // Sends a request with default settings; the banner stays as the layout declares it until
        // onAdLoaded shows it.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Hides the whole button container, not only the button.
     */
    public void hideCreateBtn() {
        ly_createGathering.setVisibility(GONE);
    }
}
