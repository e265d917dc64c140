/*
 * Screen for building a restaurant invitation and then sharing it, driven by a restaurant object
 * passed in the launching intent under "restaurant". One container frame swaps between two
 * inflated layouts: a create form where the event name, date and time must all be set before the
 * send row becomes clickable, and a send panel with one row per channel. Going back from the send
 * panel re-inflates the form and restores the stored values. The date and time pickers write
 * shared fields (year, month, day, hour, min and formatted strings) that the card renderer, the
 * Facebook event, the calendar intent and the text messages all read. WeChat, WhatsApp, email and
 * save-to-album first render the card into a static bitmap and open a confirmation activity, and
 * the channel remembered in mInvitationPlatform runs only when that activity returns result 10;
 * Facebook, SMS and calendar act at once.
 */
package com.pellavik.food;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenvolor.AppApplication;
import com.fenvolor.Constants;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.fenvolor.util.share.wechat.WeChatHelper;
import com.fenvolor.util.share.whatsapp.WhatsAppHelper;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RestaurantInvitationOldActivity extends FragmentActivity implements OnClickListener {
    
    /**
     * Both limits are compared against the character length of the text, not a count of words; the
     * number shown is the limit minus that length.
     */
    private final int EVENT_NAME_WORD_LIMIT = 15;
    private final int OTHERS_WORD_LIMIT = 60;
    /**
     * Card bitmap for the current share attempt; it is public and static so it lives beyond the
     * call that builds it and can be reached outside this instance, and it is cleared in
     * onDestroy.
     */
    public static Bitmap sInvitationCardBitmap;
    
    /**
     * Channel code set before the confirmation activity opens: 100 WeChat, 101 WhatsApp, 102
     * email, 103 save to album; handleInviationActivityResult reads it back when the result
     * arrives.
     */
    private int mInvitationPlatform;
    /**
     * True while the container holds the send panel; it decides whether back returns to the form
     * and whether inflateCreateInvitation must clear the container first.
     */
    private boolean isInvitationSendView;
    /**
     * The three ready flags gate the send row in isAllReady; the name flag follows the text field,
     * and the date and time flags go true once a picker sets them or a stored value is restored.
     */
    private boolean eventNameReady;
    private boolean eventDateReady;
    private boolean eventTimeReady;
    
    /**
     * Filled asynchronously by getImage; it stays null until the download task returns a bitmap,
     * and a card drawn before then has no thumbnail.
     */
    private Bitmap restaurantThumbnail;
    
    /**
     * Social media tools
     */
    private WeChatHelper wechatHelper;
    private Facebook_v_3_5_Helper facebookHelper;
    
    /* Views in create invitation*/
    private TextView tvRestaurantName;
    private ImageView ivRestaurantThumbnail;
    private TextView tvRestaurantAddressLabel;
    private TextView tvRestaurantAddress;
    private TextView tvEventName;
    private EditText etEventName;
    private TextView tvEventNameWordCount;
    private TextView tvEventDate;
    private TextView tvEventTime;
    private TextView tvOthers;
    private EditText etOthers;
    private TextView tvOthersWordCount;
    private TextView tvInvitationSend;
    private RelativeLayout rlInvitationSend;
    
    private Button btnEventDate;
    private Button btnEventTime;
    
    /* Event Details To Be Received*/
    private String eventName;
    /**
     * Unpadded day/month/year form, used on the date button and in the SMS and email text.
     */
    private String eventDate;
    /**
     * Zero-padded year-month-day form, used only to build the calendar start time.
     */
    private String eventDate2;
    /**
     * 12-hour time with an am/pm suffix, as built in tpListener.
     */
    private String eventTime;
    private String eventOthers;
    
    /* Views in send invitation*/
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
     * Common Views
     */
    private TextView mHeaderTextView;
    private Button mCloseButton;
    private FrameLayout createInvitationContainer;
    private View sendInvitationDetail;
    private View createInvitationDetail;
    
    private DataObjectManager.Restaurant mRestaurant;
    
    /* Views in Invitation Card*/
    private TextView tvICTitle;
    private TextView tvICOthers;
    private TextView tvICDate;
    private TextView tvICTime;
    private TextView tvICRestaurantName;
    private TextView tvICRestaurantAddress;
    private ImageView ivICRestaurantThumbnail;
    
    /*Initial Date Variables*/
    private int year;
    /**
     * Picker state, seeded with the current moment by initialDate; month is zero-based as
     * Calendar.MONTH returns it, so every display and date string adds one.
     */
    private int month;
    private int day;
    private int hour;
    private int min;
    /**
     * Written as a side effect of padding_timeStr and read straight after it when eventTime is
     * built.
     */
    private String apm = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invitation);
        
        // If no restaurant came with the intent, the screen closes before any view is wired up.
        if (getRestaurant() == null) {
            finish();
            return;
        }
            
        // The header views must be bound before setHeader writes to them.
        connectViews();
        
        // The flags are reset before inflating because inflateCreateInvitation ends with
        // isAllReady, which reads them.
        isInvitationSendView = false;
        eventNameReady = false;
        eventDateReady = false;
        eventTimeReady = false;
        initialDate();
        setHeader();
        inflateCreateInvitation();  //inflate create invitation view by default
        // Listeners are attached only after the form is inflated, because they go onto the views
        // found there; text set during inflation therefore does not trigger the watchers.
        setCreateInvitationListeners();
        
        mCloseButton.setOnClickListener(new CloseOnClickListener());
        
        // This is created last. onResume, onPause, onActivityResult and onSaveInstanceState all
        // rely on it being non-null.
        facebookHelper = new Facebook_v_3_5_Helper(this, savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The tracking session opens here and closes in onPause, so it spans only the time the
        // screen is in the foreground.
        GRTrackingManager.startTrackingSession(this);
        facebookHelper.onResume();
    }
    
    @Override
    protected void onPause() {
        GRTrackingManager.stopTrackingSession(this);
        facebookHelper.onPause();
        super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 is the one showInvitationConfirmPopup uses; only result code 10 goes on
        // to send through the chosen channel, and any other result drops the attempt.
        if (requestCode == 7 && resultCode == 10) {
            handleInviationActivityResult();
        }
        
        // Every result, including the confirmation result, is also forwarded to the Facebook
        // helper.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        facebookHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        // Drops the static reference so the card bitmap does not outlive this screen.
        sInvitationCardBitmap = null;
        // The null check covers the early finish in onCreate, which returns before the helper is
        // created.
        if (facebookHelper != null) {
            facebookHelper.onDestroy();
        }
        super.onDestroy();
    }
    
    protected void connectViews() {
        mCloseButton = (Button) findViewById(R.id.btn_restaurant_close);
        mHeaderTextView = (TextView) findViewById(R.id.text_header_large);
    }
    
    private void initialDate(){
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
    }
    
    private void getImage(String url) {
        // Anonymous subclass of the cached image task; onPostExecute gets the loaded bitmap, and a
        // null result leaves the image view as it was.
        BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(this, url) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    restaurantThumbnail = result;
                    ivRestaurantThumbnail.setImageBitmap(restaurantThumbnail);
                }
            }
        };
        getCachedImageTask.startTask();
    }
    
    
    /**
     * Converts a 24-hour value to a 12-hour string and sets apm as a side effect: 0 gives "12" am,
     * 9 gives "9" am, 12 gives "12" pm, 13 gives "1" pm. Callers must read apm only after this
     * returns.
     */
    private String padding_timeStr(int hour) {
        String s = "";
        if (hour > 12) {
            apm = "pm";
            s = String.valueOf(hour-12);
        }else if (hour == 12) {
            apm = "pm";
            s = String.valueOf(hour);
        }else if (hour == 0) {
            apm = "am";
            s = String.valueOf(12);
        }else {
            apm = "am";
            s = String.valueOf(hour);
        }
        
        return s;
    }
    
    protected void inflateCreateInvitation(){
        createInvitationContainer = (FrameLayout) findViewById(R.id.fl_create_invitation_container);
        // On the first call the container is empty; when coming back from the send panel its views
        // must be removed so the form is not stacked over them.
        if (isInvitationSendView) {
            createInvitationContainer.removeAllViews();
        }
        // Inflating with attachToRoot true returns the container itself, so the lookups in
        // connectCreateInvitationViews search the whole container.
        createInvitationDetail = getLayoutInflater().inflate(R.layout.component_create_invitation,createInvitationContainer,true);
        connectCreateInvitationViews();
        isInvitationSendView = false;
        // Re-evaluates the send row, because restored values may have set the ready flags.
        isAllReady();
    }
    
    protected void connectCreateInvitationViews(){
        tvRestaurantName = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_restaurant_name);
        ivRestaurantThumbnail = (ImageView) createInvitationDetail.findViewById(R.id.iv_create_invitation_thumbnail);
        tvRestaurantAddressLabel = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_restaurant_address_label);
        tvRestaurantAddress = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_restaurant_address);
        tvEventName = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_event_name);
        etEventName = (EditText) createInvitationDetail.findViewById(R.id.et_create_invitation_event_name);
        tvEventNameWordCount = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_event_word_count);
        tvEventDate = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_date);
        btnEventDate = (Button) createInvitationDetail.findViewById(R.id.et_create_invitation_date);
        btnEventTime = (Button) createInvitationDetail.findViewById(R.id.et_create_invitation_time);
        tvEventTime = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_time);
        tvOthers = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_others);
        etOthers = (EditText) createInvitationDetail.findViewById(R.id.et_create_invitation_others);
        tvInvitationSend = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_send);
        rlInvitationSend = (RelativeLayout) createInvitationDetail.findViewById(R.id.rl_create_invitation_send);
        tvOthersWordCount = (TextView) createInvitationDetail.findViewById(R.id.tv_create_invitation_others_word_count);

        // The send row starts dimmed; isAllReady brightens it once name, date and time are all
        // set.
        rlInvitationSend.setAlpha(0.5f);

        tvRestaurantName.setText(mRestaurant.name);
        tvRestaurantAddress.setText(mRestaurant.address);
        tvRestaurantAddressLabel.setText(getResources().getString(R.string.restaurant_address));
        tvEventName.setText(getResources().getString(R.string.event_name));
        tvEventDate.setText(getResources().getString(R.string.event_date));
        tvEventTime.setText(getResources().getString(R.string.event_time));
        tvOthers.setText(getResources().getString(R.string.event_others));
        tvInvitationSend.setText(R.string.invitation_send);

        ViewGroup.LayoutParams params = ivRestaurantThumbnail.getLayoutParams();
        // The thumbnail is the screen width minus the margin on both sides, and its height keeps a
        // 495:331 ratio; for example, a width of 1080 with a 45-pixel margin gives 990 by 662.
        params.width = AppApplication.SCREEN_WIDTH - getResources().getDimensionPixelSize(R.dimen.create_invitation_imageview_margin) * 2;
        params.height = params.width * 331 / 495;
        ivRestaurantThumbnail.setLayoutParams(params);
        getImage(mRestaurant.thumbnail);
        
        // Stored values exist after returning from the send panel; restoring them sets the ready
        // flags directly, because the text watchers are not attached yet.
        if (eventName != null) {
            etEventName.setText(eventName);
            eventNameReady = true;
        }
        if (eventDate != null) {
            btnEventDate.setText(eventDate);
            eventDateReady = true;
        }
        if (eventTime != null) {
            btnEventTime.setText(eventTime);
            eventTimeReady = true;
        }
        if (eventOthers != null) {
            etOthers.setText(eventOthers);
        }
        
        // The remaining counts start from the restored text; for example, "Dinner" leaves 15 - 6 =
        // 9.
        tvEventNameWordCount.setText(String.valueOf(EVENT_NAME_WORD_LIMIT - etEventName.getText().length()));
        tvOthersWordCount.setText(String.valueOf(OTHERS_WORD_LIMIT - etOthers.getText().length()));
    }
    
    protected void setCreateInvitationListeners(){
        
        btnEventDate.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored date, which starts as today.
                DatePickerDialog d = new DatePickerDialog(RestaurantInvitationOldActivity.this, dpListener, year, month, day);
                Calendar c = Calendar.getInstance();
                // Calendar.set keeps the current time of day, so the minimum is the stored date at
                // the current clock time less one minute; dates before the stored one cannot be
                // chosen.
                c.set(year, month, day);
                Long millis = c.getTimeInMillis();
                d.getDatePicker().setMinDate(millis -1 * 60 * 1000);
                d.show();
            }
        });
        
        btnEventTime.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // false selects 12-hour mode in the picker; the stored 24-hour hour is passed in
                // unchanged.
                TimePickerDialog t = new TimePickerDialog(RestaurantInvitationOldActivity.this, tpListener, hour, min, false);
                t.show();
            }
        });
        
        etEventName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The count is the limit minus the characters typed; for example, 4 characters
                // show 11.
                int word = EVENT_NAME_WORD_LIMIT - s.length();
                tvEventNameWordCount.setText(String.valueOf(word));
                
                // Clearing the field disables send again through isAllReady.
                if (s.length() > 0) {
                    eventNameReady = true;
                }else {
                    eventNameReady = false;
                }
                
                isAllReady();
            }
        });
        
        etOthers.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The others text has no ready flag because it is optional, so only its counter
                // updates.
                int words = OTHERS_WORD_LIMIT - s.length();
                tvOthersWordCount.setText(String.valueOf(words));
            }
        });
    }
    
    protected void inflateSendInvitation(){
        createInvitationContainer = (FrameLayout) findViewById(R.id.fl_create_invitation_container);
        // The form views are discarded here; the typed values survive only because the send click
        // copied them into eventName and eventOthers first.
        createInvitationContainer.removeAllViews();
        sendInvitationDetail = getLayoutInflater().inflate(R.layout.component_invitation_share2,createInvitationContainer,true);
        connectSendInvitationViews();
        isInvitationSendView = true;
    }
    
    protected void connectSendInvitationViews(){
        tvSendEventName = (TextView) sendInvitationDetail.findViewById(R.id.tv_inivitation_share_event_name);
        tvSendFacebook = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_fb);
        tvSendWechat = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_wechat);
        tvSendWhatsapp = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_whatsapp);
        tvSendSMS = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_sms);
        tvSendEmail = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_email);
        tvAddToCalendar = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_calendar);
        tvAddAlbum = (TextView) sendInvitationDetail.findViewById(R.id.tv_invitation_send_album);
        llBackToCreateInvitation = (LinearLayout) sendInvitationDetail.findViewById(R.id.ll_invitation_share_back);
        rlSendFacebook = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_fb);
        rlSendWechat = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_wechat);
        rlSendWhatsapp = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_whatsapp);
        rlSendSMS = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_sms);
        rlSendEmail = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_email);
        rlAddToCalendar = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_calendar);
        rlAddAlbum = (RelativeLayout) sendInvitationDetail.findViewById(R.id.layout_invitaion_share_album);

        // eventName was copied from the field in the send click just before this panel was
        // inflated.
        tvSendEventName.setText(eventName);
        
        tvSendFacebook.setText(R.string.invitation_share_fb);
        tvSendWechat.setText(R.string.invitation_share_wechat);
        tvSendWhatsapp.setText(R.string.invitation_share_whatsapp);
        tvSendSMS.setText(R.string.invitation_share_sms);
        tvSendEmail.setText(R.string.invitation_share_email);
        tvAddToCalendar.setText(R.string.invitation_share_calendar);
        tvAddAlbum.setText(R.string.invitation_share_album);

        // All channel rows and the back row share the activity's onClick, which tells them apart
        // by view id.
        rlSendFacebook.setOnClickListener(this);
        rlSendWechat.setOnClickListener(this);
        rlSendWhatsapp.setOnClickListener(this);
        rlSendSMS.setOnClickListener(this);
        rlSendEmail.setOnClickListener(this);
        rlAddToCalendar.setOnClickListener(this);
        rlAddAlbum.setOnClickListener(this);
        llBackToCreateInvitation.setOnClickListener(this);
    }
    
    private void setHeader() {
        mHeaderTextView.setText(R.string.invitation_title);
    }
    
    private DataObjectManager.Restaurant getRestaurant() {
        // Reads the Serializable extra "restaurant" once and caches it; later calls return the
        // cached object.
        if (mRestaurant == null) {
            mRestaurant = (DataObjectManager.Restaurant) getArguments().getSerializable("restaurant");
        }
        return mRestaurant;
    }
    
    private Bundle getArguments() {
        return getIntent().getExtras();
    }
    
    private void isAllReady(){

        // The send listener is replaced on every call; when any flag is false the listener is
        // removed and the row dimmed, so taps do nothing.
        if (eventNameReady && eventDateReady && eventTimeReady) {
            rlInvitationSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the field values before inflateSendInvitation discards the form
                    // views.
                    eventName = etEventName.getText().toString();
                    eventOthers = etOthers.getText().toString();
                    inflateSendInvitation();
                }
            });

            rlInvitationSend.setAlpha(1f);
        }else {
            rlInvitationSend.setOnClickListener(null);
            rlInvitationSend.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_invitation_share_back:
                // Takes the same path as the system back key, so it returns to the form.
                onBackPressed();
                break;
            case R.id.layout_invitaion_share_whatsapp:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "Whatsapp"));
                // Code 101 marks WhatsApp; the actual send waits for the confirmation result.
                mInvitationPlatform = 101;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_wechat:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "WeChat"));
                mInvitationPlatform = 100;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_fb:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "Facebook"));
                // Facebook, SMS and calendar act at once and do not go through the card
                // confirmation.
                createFBEvents();
                break;
            case R.id.layout_invitaion_share_sms:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "SMS"));
                sendSMS();
                break;
            case R.id.layout_invitaion_share_calendar:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "Add to Calendar"));
                createCalendarEvent();
                break;
            case R.id.layout_invitaion_share_email:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "Email"));
                mInvitationPlatform = 102;
                showInvitationConfirmPopup();
                break;
            case R.id.layout_invitaion_share_album:
                GRTrackingManager.logEvent(this, "Food Search- Invitation Channels Selected",
                        GRTrackingManager.getFlurryMap("Invitation Channels", "Save to Album"));
                mInvitationPlatform = 103;
                showInvitationConfirmPopup();
                break;
            default:
                break;
        }
    }
    
    private void showInvitationConfirmPopup() {
        // Renders the card now so the bitmap is already in the static field when the confirmation
        // activity opens; only the platform code is passed in the extras.
        sInvitationCardBitmap = getInviationCard();
        if (sInvitationCardBitmap != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("invitation_platform", mInvitationPlatform);
            
            Intent intent = new Intent();
            intent.setClass(this, RestaurantInvitationCardPopupActivity.class);
            intent.putExtras(bundle);
            try {
                // Request code 7 ties the result back to onActivityResult; a launch failure is
                // printed and ignored.
                startActivityForResult(intent, 7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void handleInviationActivityResult() {
        // Dispatches on the channel recorded before the popup opened; any other value does
        // nothing.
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
        default:
            break;
        }
    }
    
    private Bitmap getInviationCard(){
        // A detached RelativeLayout serves as the root so the card layout can be measured and
        // drawn off screen.
        RelativeLayout view = new RelativeLayout(this);
        View invitationCard = getLayoutInflater().inflate(R.layout.invitation_card, view,true);
        tvICTitle = (TextView) invitationCard.findViewById(R.id.invitation_card_event_name);
        tvICOthers = (TextView) invitationCard.findViewById(R.id.invitation_card_event_others);
        tvICDate = (TextView) invitationCard.findViewById(R.id.invitation_card_event_date);
        tvICTime = (TextView) invitationCard.findViewById(R.id.invitation_card_event_time);
        tvICRestaurantName = (TextView) invitationCard.findViewById(R.id.invitation_card_restaurant_name);
        tvICRestaurantAddress = (TextView) invitationCard.findViewById(R.id.invitation_card_restaurant_address);
        ivICRestaurantThumbnail = (ImageView) invitationCard.findViewById(R.id.invitation_card_restaurant_thumbnail);
        
        // The card reads the shared fields; the date shows day/month only, so month index 2 with
        // day 5 gives "5/3".
        tvICTitle.setText(eventName);
        tvICOthers.setText(eventOthers);
        tvICDate.setText(day + "/" + (month+1));
        tvICTime.setText(eventTime);
        tvICRestaurantName.setText(mRestaurant.name);
        tvICRestaurantAddress.setText(mRestaurant.address);
        ivICRestaurantThumbnail.setImageBitmap(restaurantThumbnail);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED lets the card take its natural size, and layout places it at that size from
        // the origin; without measure and layout the views would draw with zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The output is fixed at 640 by 1136 in ARGB_8888, which is 640 × 1136 × 4 = 2,908,160
        // bytes; parts of the card outside that area are cut off, and uncovered pixels stay
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(640, 1136, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        
        return bitmap;
    }
    
    private void createFBEvents(){
        Bundle params = new Bundle();
        
        params.putString("name", eventName);
        // Zero-pads month, day, hour and minute and appends a fixed +0800 offset; for example,
        // month index 2, day 5 and 9:07 give "<year>-03-05T09:07:00+0800".
        String startTime = year + "-"+ ((month+1>9)?"":"0") +
                (month+1) + "-"+ ((day>9)?"":"0") + day +
                "T" + ((hour>9)?"":"0") + hour + ":"+ ((min>9)?"":"0") + min + ":00+0800";
        Utility.Log("createFBEvents start_time: " + startTime);
        params.putString("start_time", startTime);
        params.putString("description", eventOthers);
        params.putString("location", mRestaurant.address);
        params.putString("privacy_type", "OPEN");
        
        final BaseSocialMediaHelper.OnSocialMediaCallbackListener listener = new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
            @Override
            public void onError() {
                Toast.makeText(RestaurantInvitationOldActivity.this, getString(R.string.invitation_fb_event_fail),Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onCompleted() {
                Toast.makeText(RestaurantInvitationOldActivity.this, getString(R.string.invitation_fb_event_success),Toast.LENGTH_SHORT).show();
            }
        };
        
        // Without a session the helper logs in first and creates the event from the completion
        // callback; a login failure shows the same error toast as a failed event.
        if (!facebookHelper.isAlreadyLogin()) {
            
            // A final copy so the anonymous callback can capture the bundle.
            final Bundle params1 = params;
            
            facebookHelper.login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
                
                @Override
                public void onError() {
                    Utility.Log("Facebook login Fail!");
                    if (listener != null) {
                        listener.onError();
                    }
                }
                
                @Override
                public void onCompleted() {
                    Utility.Log("Facebook login Completed!");
                    facebookHelper.createEvent(params1, listener);
                }
            });
        }else {
            Utility.Log("Facebook isAlreadyLogin!");
            facebookHelper.createEvent(params, listener);
        }
        
    }

    private void createCalendarEvent() {

        // Joins the padded date from dpListener with a padded 24-hour time, for example
        // "<year>-03-05 09:07", to match the pattern passed below.
        String d = eventDate2 + " " + ((hour > 9)?"":"0") + hour + ":" + ((min > 9)?"":"0") + min;

        Intent i = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(Events.TITLE, eventName)
                .putExtra(Events.DESCRIPTION, eventOthers)
                .putExtra(Events.EVENT_LOCATION, mRestaurant.address)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, getDateTimeMillis(d, "yyyy-MM-dd kk:mm"));
        // The begin time is parsed in the device's default time zone, unlike the fixed offset sent
        // to Facebook.
        startActivity(Intent.createChooser(i, getResources().getString(R.string.invitation_share_calendar)));
    }
    
    /**
     * Parses date with the given SimpleDateFormat pattern and returns epoch milliseconds, or null
     * if parsing throws; the boxed Long is what allows the null.
     */
    public static Long getDateTimeMillis(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Long dateMillis;
        try {
            Date mDate = sdf.parse(date);
            dateMillis = mDate.getTime();
        } catch (Exception e) {
            dateMillis = null;
            e.printStackTrace();
        }
        return dateMillis;
    }
    
    private OnDateSetListener dpListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pYear, int monthOfYear, int dayOfMonth) {
            year = pYear;
            month = monthOfYear;
            day = dayOfMonth;
            
            // Builds two forms of the same date: eventDate2 zero-padded for the calendar, and
            // eventDate unpadded for the button and messages. Month index 2 with day 5 gives
            // "<year>-03-05" and "5/3/<year>".
            eventDate2 = year + "-"+ ((month+1>9)?"":"0") +
                                         (month+1) + "-"+ ((day>9)?"":"0") + day;
            
            eventDate = day + "/" + (month+1) + "/" + year;
            btnEventDate.setText(eventDate);
            eventDateReady = true;
            isAllReady();
        }
    };

    private OnTimeSetListener tpListener = new OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour = hourOfDay;
            min = minute;
            
            // padding_timeStr runs before apm is read because string concatenation evaluates left
            // to right; 13:05 gives "1:05pm" and 0:30 gives "12:30am".
            eventTime = padding_timeStr(hour) + ":" + ((min>9)?"":"0") + min + apm;
            btnEventTime.setText(eventTime);
            eventTimeReady = true;
            isAllReady();
        }
    };
    
    private void sendWechat() {
        // A new helper is built on each send, using the app id from the resources.
        wechatHelper = new WeChatHelper(this,getString(R.string.wechat_app_id));
        wechatHelper.sendMsgWithPic(sInvitationCardBitmap);  //send msg with image;
    }
    
    private void sendWhatsapp(){
        
        // WhatsApp receives a file rather than the bitmap, so the card is first written to the
        // temp file.
        WhatsAppHelper.sendWhatsAppMessageWithPic(this, saveInvitationCardAsTemp());
       
    }
    
    private void sendSMS(){
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An "sms:" URI with no number leaves the choice of recipient to the messaging app; the
        // body travels in the "sms_body" extra.
        intent.setData(Uri.parse("sms:"));
        
        // The text is the formatted message resource, filled with date, time, address and event
        // name in that order.
        String smsMSG = getResources().getString(R.string.invitation_share_wechat_msg, eventDate, eventTime, mRestaurant.address, eventName);
        intent.putExtra("sms_body", smsMSG);
        
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.invitation_share_email)));
        
    }
    
    private void sendEmail() {
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, eventName);
        
        String emailMSG = getResources().getString(R.string.invitation_share_wechat_msg, eventDate, eventTime, mRestaurant.address, eventName);
        intent.putExtra(Intent.EXTRA_TEXT, emailMSG);
        
        // The card is written to the temp file and attached as a file URI built from its path.
        Uri uri = Uri.parse("file://"+saveInvitationCardAsTemp());
        
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.invitation_share_email)));
    }
    
    private void saveInvitationCard(){
        
        // Success is judged by the file having content, because saveImage catches its own
        // exceptions and never signals failure.
        boolean isPictureSaveDone = false;
        String error = getString(R.string.invitation_save_fail);
        try {
            // Renders a fresh card instead of reusing the static one.
            Bitmap bmp=getInviationCard();
            
            Utility.createDirectoryIfNotExist(Constants.DIR_PATH);
            // The name carries a timestamp, so each save creates a new file instead of overwriting
            // an earlier one.
            File f = new File(Constants.DIR_PATH, "Invitation_Card_" + System.currentTimeMillis() + ".png");
            
            saveImage(bmp, f.toString());
            if (f.length() > 0) {
                // Asks the media scanner to index the new file so it appears in gallery apps.
                MediaScannerConnection.scanFile(this, new String[] { f.toString() }, null, null);
                isPictureSaveDone = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPictureSaveDone = false;
        }
        
        if (!isPictureSaveDone) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, getString(R.string.invitation_save_success),Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Writes the current card bitmap to one fixed file in the temp directory, overwriting any
     * earlier one; it returns null when no card has been rendered.
     */
    private File saveInvitationCardAsTemp(){
        File f = null;
        if (sInvitationCardBitmap != null) {
            Utility.createDirectoryIfNotExist(Constants.DIR_PATH_TEMP);
            f = new File(Constants.DIR_PATH_TEMP, ".Invitation_Card_Temp.png");
            saveImage(sInvitationCardBitmap, f.toString());
        }
        return f;
    }

    /**
     * Writes bmp as PNG, where quality 100 has no effect because PNG is lossless. Any exception is
     * printed and swallowed, so callers must check the file themselves.
     */
    public static void saveImage(Bitmap bmp, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // From the send panel, back rebuilds the form from the stored values and reattaches the
        // listeners, since the freshly inflated views have none; from the form it leaves the
        // screen.
        if (isInvitationSendView) {
            inflateCreateInvitation();
            setCreateInvitationListeners();
        }else {
            super.onBackPressed();
        }
    }
    
    /**
     * Close button on click listener
     */
    private class CloseOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finishes the activity from either panel, unlike back, which first returns from the
            // send panel to the form.
            finish();
        }
    }
}
