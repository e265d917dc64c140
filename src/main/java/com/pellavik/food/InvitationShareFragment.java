/*
 * Shows the last step of a restaurant invitation flow: a list of channels for sending the party
 * stored in the fragment arguments. WeChat, WhatsApp, Messenger, email and save-to-album taps
 * record a numeric platform code and open a confirmation popup activity. They act only once
 * onActivityResult reports confirmation, then dispatch on that code. The "more" and calendar rows
 * skip the popup and fire a chooser intent straight away. Channels that need a file write the card
 * bitmap to a fixed temporary PNG and attach its file URI, while the album save writes a
 * timestamped PNG and asks the media scanner to index it.
 */
package com.pellavik.food;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.Constants;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.fenvolor.util.share.wechat.WeChatHelper;
import com.fenvolor.util.share.whatsapp.WhatsAppHelper;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BaseFacebookFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every clickable row uses this fragment as its listener, so onClick routes taps by view id.
 */
public class InvitationShareFragment extends BaseInvitationFragment implements View.OnClickListener {

    /**
     * UI
     */
    private TextView tvSendEventName;
    private TextView tvSendFacebook;
    private TextView tvSendWechat;
    private TextView tvSendWhatsapp;
    private TextView tvSendSMS;
    private TextView tvSendEmail;
    private TextView tvAddToCalendar;
    private TextView tvAddAlbum;

    private LinearLayout llBackToCreateInvitation;

    private RelativeLayout rlSendFacebook;
    private RelativeLayout rlSendWechat;
    private RelativeLayout rlSendWhatsapp;
    private RelativeLayout rlSendSMS;
    private RelativeLayout rlSendEmail;
    private RelativeLayout rlAddToCalendar;
    private RelativeLayout rlAddAlbum;

    /**
     * Data
     */
    private DataObjectManager.PartyItem mPartyItem;
    /**
     * Channel code set before the popup opens and read back after it confirms: 100 WeChat, 101
     * WhatsApp, 102 email, 103 album, 104 Messenger. Until a row is tapped it is 0, which matches
     * no dispatch case.
     */
    private int mInvitationPlatform;
    /**
     * Rebuilt on every WeChat send with the app id from string resources.
     */
    private WeChatHelper wechatHelper;
    /**
     * Copy of RestaurantInvitationActivity.sInvitationCardBitmap, taken when the popup is shown or
     * the "more" row is tapped.
     * The temp-file senders use this copy, while saveInvitationCard reads the static field again.
     */
    private Bitmap sInvitationCardBitmap;

    /**
     * Used for the email and SMS message text; with an English default locale, a party at 19:30
     * gives 07:30PM from timeFormat, and dateFormat gives day/month with no year. Both follow the
     * device locale, unlike the fixed English formats used for calendar and Facebook times.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mmaa", Locale.getDefault());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before connectViews, which reads the party name right away.
        getPartyItem();

        // Views exist by now, since onCreateView has already returned the inflated layout.
        connectViews();

        // Facebook login state is pushed only when the host activity carries a Facebook helper.
        if (getActivity() instanceof BaseFacebookFragmentActivity) {
            toggleFacebookLogin(((BaseFacebookFragmentActivity) getActivity()).facebookHelper.isAlreadyLogin());
        }
    }

    @Override
    public void toggleFacebookLogin(boolean isLogin){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.component_invitation_share2, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7: confirm popup request, 10: user confirmed sending
        if (requestCode == 7
                && resultCode == 10) {
            // Dispatches on mInvitationPlatform, which still holds the code set by the tap that
            // opened the popup.
            handleInviationActivityResult();
        }
    }

    private View findViewById(int id) {
        // getView() is non-null only after onCreateView, so this works from onActivityCreated
        // onward.
        return getView().findViewById(id);
    }

    private void connectViews() {
        tvSendEventName = (TextView) findViewById(R.id.tv_inivitation_share_event_name);
        tvSendFacebook = (TextView) findViewById(R.id.tv_invitation_send_fb);
        tvSendWechat = (TextView) findViewById(R.id.tv_invitation_send_wechat);
        tvSendWhatsapp = (TextView) findViewById(R.id.tv_invitation_send_whatsapp);
        tvSendSMS = (TextView) findViewById(R.id.tv_invitation_send_sms);
        tvSendEmail = (TextView) findViewById(R.id.tv_invitation_send_email);
        tvAddToCalendar = (TextView) findViewById(R.id.tv_invitation_send_calendar);
        tvAddAlbum = (TextView) findViewById(R.id.tv_invitation_send_album);
        llBackToCreateInvitation = (LinearLayout) findViewById(R.id.ll_invitation_share_back);
        rlSendFacebook = (RelativeLayout) findViewById(R.id.layout_invitaion_share_fb);
        rlSendWechat = (RelativeLayout) findViewById(R.id.layout_invitaion_share_wechat);
        rlSendWhatsapp = (RelativeLayout) findViewById(R.id.layout_invitaion_share_whatsapp);
        rlSendSMS = (RelativeLayout) findViewById(R.id.layout_invitaion_share_sms);
        rlSendEmail = (RelativeLayout) findViewById(R.id.layout_invitaion_share_email);
        rlAddToCalendar = (RelativeLayout) findViewById(R.id.layout_invitaion_share_calendar);
        rlAddAlbum = (RelativeLayout) findViewById(R.id.layout_invitaion_share_album);

        tvSendEventName.setText(mPartyItem.nameString);
        tvSendFacebook.setText(R.string.invitation_share_fb_messenger);
        tvSendWechat.setText(R.string.invitation_share_wechat);
        tvSendWhatsapp.setText(R.string.invitation_share_whatsapp);
        // The SMS row is relabelled as a generic "more" entry; its tap opens a share chooser
        // through sendMore, not an SMS screen.
        tvSendSMS.setText(R.string.invitation_share_more);

        //bind any click listeners
        rlSendFacebook.setOnClickListener(this);
        rlSendWechat.setOnClickListener(this);
        rlSendWhatsapp.setOnClickListener(this);
        rlSendSMS.setOnClickListener(this);
        rlSendEmail.setOnClickListener(this);
        rlAddToCalendar.setOnClickListener(this);
        rlAddAlbum.setOnClickListener(this);

        llBackToCreateInvitation.setOnClickListener(this);
    }


    private DataObjectManager.PartyItem getPartyItem() {
        if (mPartyItem == null) {
            Bundle bundle = getArguments();
            // Requires the arguments bundle to hold a serializable PartyItem under "party_item";
            // the result is cached, so later calls skip the bundle.
            mPartyItem = (DataObjectManager.PartyItem) bundle.getSerializable("party_item");
        }
        return mPartyItem;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_invitation_share_back:
                // Delegates to the activity's normal back handling.
                getActivity().onBackPressed();
                break;
            case R.id.layout_invitaion_share_wechat:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "WeChat"));
                // Popup-confirmed channels only record their code here; the actual send happens in
                // handleInviationActivityResult.
                mInvitationPlatform = 100;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_whatsapp:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "Whatsapp"));
                mInvitationPlatform = 101;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_fb:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "Facebook"));
                mInvitationPlatform = 104;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_sms:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "SMS"));
                // Sent without the popup, so no platform code is stored.
                sendMore();
                break;
            case R.id.layout_invitaion_share_calendar:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "Add to Calendar"));
                // Also runs directly, with no popup and no platform code.
                createCalendarEvent();
                break;
            case R.id.layout_invitaion_share_email:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "Email"));
                mInvitationPlatform = 102;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_album:
                GRTrackingManager.logEvent(getActivity(), "Food Search- Invitation Channels Selected", GRTrackingManager.getFlurryMap("Invitation Channels", "Save to Album"));
                mInvitationPlatform = 103;
                showInvitationConfirmPopup();
                break;
        }
    }

    private void handleInviationActivityResult() {
        // Codes mirror those set in onClick; any other value, such as the initial 0, does nothing.
        switch (mInvitationPlatform) {
            case 100:
                sendWechat();
                break;
            case 101:
                sendWhatsapp();
                break;
            case 102:
                sendEmail();
                break;
            case 103:
                saveInvitationCard();
                break;
            case 104:
                sendFacebookMessenger();
                break;
        }
    }

    private Facebook_v_3_5_Helper getFacebookHelper() {
        // Assumes the host is RestaurantInvitationActivity; any other host makes this cast throw
        // ClassCastException.
        return ((RestaurantInvitationActivity) getActivity()).facebookHelper;
    }

    private void showInvitationConfirmPopup() {
        // Later send methods read this copy rather than the static field. With no card yet, no
        // popup opens and the tap is silently ignored.
        sInvitationCardBitmap = RestaurantInvitationActivity.sInvitationCardBitmap;
        if (sInvitationCardBitmap != null) {
            Bundle bundle = new Bundle();
            // The popup receives the same channel code, for example 101 for WhatsApp.
            bundle.putInt("invitation_platform", mInvitationPlatform);
            Intent intent = new Intent();
            intent.setClass(getActivity(), RestaurantInvitationCardPopupActivity.class);
            intent.putExtras(bundle);
            try {
                // Request code 7 is the value onActivityResult checks for.
                startActivityForResult(intent, 7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createFBEvents() {
        Bundle params = new Bundle();
        params.putString("name", mPartyItem.nameString);
        // Local wall-clock time with a literal +0800 suffix, not a converted offset: a party at
        // 19:30 ends in T19:30:00+0800 whatever the device zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00+0800", new Locale("en"));
        String dateString = dateFormat.format(mPartyItem.partyDate);
        Utility.Log("createFBEvents start_time: " + dateString);
        params.putString("start_time", dateString);
        params.putString("description", mPartyItem.otherString);
        params.putString("location", mPartyItem.restaurant.address);
        params.putString("privacy_type", "OPEN");
        // Both branches below share this listener, so the user sees one success or failure toast
        // either way.
        BaseSocialMediaHelper.OnSocialMediaCallbackListener listener = new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {

            @Override
            public void onError() {
                Toast.makeText(getActivity(), getString(R.string.invitation_fb_event_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                Toast.makeText(getActivity(), getString(R.string.invitation_fb_event_success), Toast.LENGTH_SHORT).show();
            }
        };

        // When logged out, login runs first and event creation is chained into its success
        // callback; a failed login reports through the same failure toast.
        if (!getFacebookHelper().isAlreadyLogin()) {
            getFacebookHelper().login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {

                @Override
                public void onError() {
                    Utility.Log("Facebook login Fail!");
                    if (listener != null)
                        listener.onError();
                }

                @Override
                public void onCompleted() {
                    Utility.Log("Facebook login Completed!");
                    getFacebookHelper().createEvent(params, listener);
                }
            });
        } else {
            Utility.Log("Facebook isAlreadyLogin!");
            getFacebookHelper().createEvent(params, listener);
        }
    }


    private void createCalendarEvent() {
        Locale locale = new Locale("en");
        // Round-trips through text, which drops seconds and milliseconds: 19:30:45 becomes the
        // string 19:30 and then millis for 19:30:00 of the same day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        String dateString = dateFormat.format(mPartyItem.partyDate);
        // ACTION_EDIT on the event item type opens a calendar app's new-event editor, prefilled
        // from the extras.
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setType("vnd.android.cursor.item/event");
        i.putExtra("title", mPartyItem.nameString);
        i.putExtra("description", mPartyItem.otherString);
        i.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getDateTimeMillis(dateString, "yyyy-MM-dd kk:mm"));

        i.putExtra(CalendarContract.Events.EVENT_LOCATION, mPartyItem.restaurant.address);
        // A chooser lets the user pick among installed calendar apps.
        startActivity(Intent.createChooser(i, getResources().getString(R.string.invitation_share_calendar)));
    }

    /**
     * Parses dateIn with format in an English locale and returns epoch milliseconds, or null after
     * printing the error when parsing fails.
     */
    public static Long getDateTimeMillis(String dateIn, String format) {
        Long dateInMillis = null;
        Locale locale = new Locale("en");
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        try {
            Date mDate = sdf.parse(dateIn);
            dateInMillis = mDate.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    private void sendWechat() {
        wechatHelper = new WeChatHelper(getActivity(), getString(R.string.wechat_app_id));
        // Checks that WeChat can take app shares before sending; otherwise a toast says it is
        // missing.
        if (WeChatHelper.isSupportAppShare(getActivity(), getString(R.string.wechat_app_id))) {
            wechatHelper.sendMsgWithPic(sInvitationCardBitmap);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "You Don't Have WeChat Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendWhatsapp() {
        // Writes the popup-time card copy to the shared temp PNG and hands that file to the
        // WhatsApp helper.
        File tempFile = saveInvitationCardAsTemp();

        WhatsAppHelper.sendWhatsAppMessageWithPic(getActivity(), tempFile);
    }

    private void sendFacebookMessenger() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Pinning the package sends straight to Messenger; if it is not installed, startActivity
        // throws and the catch shows a toast.
        intent.setPackage("com.facebook.orca");
        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveInvitationCardAsTemp()));
        try {
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getActivity().getApplicationContext(), "You Don't Have Messenger Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMore() {
        // This path skips showInvitationConfirmPopup, so it refreshes the bitmap copy itself
        // before writing the temp file.
        sInvitationCardBitmap = RestaurantInvitationActivity.sInvitationCardBitmap;
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri screenshotUri = Uri.parse("file://" + saveInvitationCardAsTemp());
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.invitation_share_card));
        try {
            startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens an SMS compose screen with no recipient and the invitation text prefilled through the
     * sms_body extra.
     */
    private void sendSMS() {

        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));

        // Format arguments are date, time, restaurant address and party name, in that order.
        String smsMSG = getResources().getString(R.string.invitation_share_wechat_msg, dateFormat.format(mPartyItem.partyDate), timeFormat.format(mPartyItem.partyDate), mPartyItem.restaurant.address, mPartyItem.nameString);
        smsIntent.putExtra("sms_body", smsMSG);
        startActivity(Intent.createChooser(smsIntent, getResources().getString(R.string.invitation_share_email)));
    }

    private void sendEmail() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, mPartyItem.nameString);
        String emailMSG = getResources().getString(R.string.invitation_share_wechat_msg, dateFormat.format(mPartyItem.partyDate), timeFormat.format(mPartyItem.partyDate), mPartyItem.restaurant.address, mPartyItem.nameString);
        intent.putExtra(Intent.EXTRA_TEXT, emailMSG);
        // The card is attached alongside the text body, from the same temp file that the other
        // channels overwrite.
        Uri screenshotUri = Uri.parse("file://" + saveInvitationCardAsTemp());
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

        startActivity(Intent.createChooser(intent, getResources().getString(R.string.invitation_share_email)));
    }

    private void saveInvitationCard() {
        try {
            Bitmap bmp = RestaurantInvitationActivity.sInvitationCardBitmap;

            Utility.createDirectoryIfNotExist(Constants.DIR_PATH);
            // The millisecond timestamp in the name gives each save its own file instead of
            // overwriting an earlier one.
            File f = new File(Constants.DIR_PATH, "Invitation_Card_" + System.currentTimeMillis() + ".png");
            saveImage(bmp, f.toString());
            // saveImage swallows its errors but deletes the file on failure, so a missing file is
            // the only sign that writing failed.
            if (!f.exists()) {
                throw new IOException("Invitation card not saved");
            }
            // Asks the media scanner to index the new file so that gallery apps list it.
            MediaScannerConnection.scanFile(getActivity(), new String[]{f.toString()}, null, null);
            Toast.makeText(getActivity(), getString(R.string.invitation_save_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.invitation_save_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private File saveInvitationCardAsTemp() {
        File saveFile = null;
        // Returns null when no card copy exists, and nothing is written.
        if (sInvitationCardBitmap != null) {

            Utility.createDirectoryIfNotExist(Constants.DIR_PATH_TEMP);
            // One fixed, dot-prefixed name is reused, so each share overwrites the previous temp
            // card.
            saveFile = new File(Constants.DIR_PATH_TEMP, ".Invitation_Card_Temp.png");
            saveImage(sInvitationCardBitmap, saveFile.toString());
        }
        return saveFile;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Any failure, including a null
     * bitmap, is printed, the file at fullPath is removed, and nothing is passed to the caller.
     */
    public static void saveImage(Bitmap bmp, String fullPath) {
        try {
            FileOutputStream out = new FileOutputStream(fullPath);
            // compress returns false when encoding fails; the stream is still flushed and closed
            // before that result becomes an exception.
            boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (!written) {
                throw new IOException("Bitmap compress failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deletion also covers a null bitmap, where the stream has already created an empty
            // file.
            new File(fullPath).delete();
        }
    }

}
