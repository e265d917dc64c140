/*
 * Runs the invitation flow for one restaurant by swapping four fragments into one container,
 * choosing each by the "invitation_key" int in a Bundle. The launch extras pick the first screen.
 * changeFragment builds the fragment and sets the edit button, and startFragmentAtMain pushes the
 * fragment onto the back stack and sets the back button. mFragment tracks the fragment on screen,
 * so back presses, activity results and Facebook login state are routed to it.
 * sInvitationCardBitmap is read by the card popup, and onDestroy recycles and clears both static
 * bitmaps.
 */
package com.pellavik.food;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.PartyItem;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.util.BaseFacebookFragmentActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RestaurantInvitationActivity extends BaseFacebookFragmentActivity implements View.OnClickListener, BaseInvitationFragment.IsTopBackButtonShowListener{
	
    /**
     * Static, so RestaurantInvitationCardPopupActivity reads the card bitmap straight from here
     * without passing it through an intent.
     */
    public static Bitmap restaurantThumbnail;
    public static Bitmap sInvitationCardBitmap;
	
    /**
     * Values of the "invitation_key" entry. changeFragment maps 0 to the form, 1 to share, 2 to
     * friends and 3 to the page, and pushes nothing for any other value.
     */
    public final static int KEY_INVITATION_MAIN = 0;
    public final static int KEY_INVITATION_PAGE = 3;
    public final static int KEY_INVITATION_FRIENDS = 2;
    public final static int KEY_INVITATION_SHARE = 1;
        
    private Button mCloseButton;
    private Button mBackButton;
    private ImageButton mEditButton;
    private TextView mHeaderTextView;
    private Restaurant mRestaurant;
    private boolean isShowBack;
    
    public Reload mReload;
    public ProgressLoading mProgressLoading;
    public Fragment mFragment;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_invitation);
		
		// getRestaurant falls back to an empty Restaurant when there are no extras, so this is
		// null only when extras exist but hold no "restaurant". finish() does not return, so the
		// setup below still runs.
		if (getRestaurant() == null) {
			finish();
		}
		
		connectViews();
		isShowBack = false;
		setHeader();
		setFragment();
		
		mCloseButton.setOnClickListener(new CloseOnClickListener());
		mBackButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
	}
    
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Utility.Log("[onNewIntent] intent = "+intent);
		
		if(intent!=null) {
			// Handles an intent with this action delivered to the running instance: the share
			// title becomes the clip label and the share body becomes the copied text.
			if("ACTION_COPY_TO_CLIPBOARD".equalsIgnoreCase(intent.getAction())) {
				String label = intent.getStringExtra("KEY_SHARE_TITLE");
				String text = intent.getStringExtra("KEY_SHARE_BODY");

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(label, text);
				clipboard.setPrimaryClip(clip);
				
				Toast.makeText(this, getString(R.string.invitation_copy_finished), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Opens the screen named in the launch extras only when both a non-negative key and a party
	 * item are present, and otherwise opens the main form. Example: key 3 with a party item opens
	 * the page fragment, while key 3 without one opens the form.
	 */
	private void setFragment() {
		Bundle bundle = this.getIntent().getExtras();
		int key=-1;
		PartyItem partyItem = null;
		
		if (bundle != null) {
			
			// A value of the wrong type fails the cast and lands in the empty catch, which leaves
			// partyItem null and so selects the main form.
			try {
				key = bundle.getInt("invitation_key");
				partyItem = (PartyItem) bundle.getSerializable("party_item");
				
			} catch (Exception e) {}
			
			if (key >= 0 && partyItem != null) {
				// Passes the launch extras themselves, so the chosen fragment receives every extra
				// as its arguments.
				changeFragment(bundle);
			} else {
				changeFragment(getMainBundle());
			}
			
		} else {
			changeFragment(getMainBundle());
		}
	}
    
    
    @Override
	protected void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
	}
    
    @Override
    protected void onPause() {
    	GRTrackingManager.stopTrackingSession(this);
    	super.onPause();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Results are passed on only when the fragment on screen is an invitation fragment.
    	if(mFragment instanceof BaseInvitationFragment) {
    		mFragment.onActivityResult(requestCode, resultCode, data);	
    	}
    }
    

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onDestroy() {
		// If restaurantThumbnail is null, the exception skips recycling the card bitmap, but both
		// references are still cleared below.
		try {
			restaurantThumbnail.recycle();
			sInvitationCardBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		restaurantThumbnail=null;
		sInvitationCardBitmap=null;
		System.gc();
		super.onDestroy();
    }
    
    
    /**
     * A missing key reads as -1 and matches no branch, so the edit button is still updated but no
     * fragment is pushed. Only the form fragment is given this activity as its back-button
     * listener.
     */
    public void changeFragment(Bundle bundle) {
    	int key = bundle.getInt("invitation_key",-1);
    	Fragment fragment = null;
    	// Resets the title that changeHeaderForSelectFriends may have replaced.
    	setHeader();
    	
    	if(key==KEY_INVITATION_MAIN) {
    		fragment = new InvitationFormFragment();
    		fragment.setArguments(bundle);
    		((InvitationFormFragment) fragment).setIsTopBackButtonShowListener(this);
    	
    	} else if(key==KEY_INVITATION_FRIENDS) {
    		fragment = new InvitationFriendsFragment();
    		fragment.setArguments(bundle);
    		
    	} else if(key==KEY_INVITATION_PAGE) {
    		fragment = new InvitationPageFragment();
    		fragment.setArguments(bundle);
    		
    	} else if(key==KEY_INVITATION_SHARE) {
    		fragment = new InvitationShareFragment();
    		fragment.setArguments(bundle);
    	}
    	
    	toggleEditButtonLayout(bundle);
    	
    	if(fragment!=null) {
	    	try {
	    		startFragmentAtMain(fragment);
	    		
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }


	/**
	 * The edit button is shown only for key 3 with a party item whose isSelf is true and which is
	 * neither canceled nor finished. Example: key 3, isSelf true, isCanceled false and isFinished
	 * false shows it, while the same item under key 0 hides it.
	 */
	private void toggleEditButtonLayout(Bundle bundle) {
		try {
			int key = bundle.getInt("invitation_key");
			PartyItem partyItem = (PartyItem) bundle.getSerializable("party_item");
			
			if (partyItem!=null && key == KEY_INVITATION_PAGE && partyItem.isSelf && !partyItem.isCanceled && !partyItem.isFinished) {
				mEditButton.setVisibility(View.VISIBLE);
			} else {
				mEditButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mEditButton.setVisibility(View.GONE);
		}
	}

	
	public void startFragmentAtMain(Fragment fragment) throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtMain");
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			// Every push adds a back-stack entry, so the super call in onBackPressed returns to
			// the previous fragment.
			t.addToBackStack(null);
			// Set here because commit is applied asynchronously, so the manager cannot be asked
			// for the new fragment yet.
			mFragment = fragment;
			t.replace(R.id.fl_create_invitation_container, fragment);
			t.commit();
			
			handleHeaderBack();
		}
	}
	
	private void handleHeaderBack() {
		// The back button is hidden for the form and shown for every other fragment.
		if(mFragment instanceof InvitationFormFragment) {
			isShowBack = false;
		} else {
			isShowBack = true;
		}
		
		if(isShowBack) {
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			mBackButton.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Reached through isBackButtonShow, which lets the form fragment override what
	 * handleHeaderBack set.
	 */
	public void toggleBackButtonVisibility(boolean isBack) {
		isShowBack = isBack;
		if(isShowBack) {
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			mBackButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Key 0 plus the restaurant and no party item, so the form opens without an existing
	 * invitation.
	 */
	private Bundle getMainBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("invitation_key", KEY_INVITATION_MAIN);
		bundle.putSerializable("restaurant", getRestaurant());
		return bundle;
	}
	
	
	protected void connectViews() {
		mCloseButton = (Button) findViewById(R.id.btn_restaurant_close);
		mBackButton = (Button) findViewById(R.id.btn_restaurant_back);
		mEditButton = (ImageButton) findViewById(R.id.btn_restaurant_invitation_edit);
		mHeaderTextView = (TextView) findViewById(R.id.text_header_large);
		mProgressLoading = (ProgressLoading)findViewById(R.id.pl_invitation);
		mReload = (Reload)findViewById(R.id.reload_invitation);
	}

	public void setHeader() {
		mHeaderTextView.setText(R.string.invitation_title);
	}

	public void changeHeaderForSelectFriends() {
		mHeaderTextView.setText(R.string.invitation_friend_list);
	}

	/**
	 * The result is cached after the first lookup. With no extras an empty Restaurant is created,
	 * but extras without "restaurant" leave it null, and it is looked up again on the next call.
	 */
	private Restaurant getRestaurant() {
		if (mRestaurant == null) {
			if(getArguments()!=null) {
				mRestaurant = (Restaurant) getArguments().getSerializable("restaurant");
			} else {
				mRestaurant = new Restaurant();	
			}
		}
		return mRestaurant;
	}
	
	private Bundle getArguments() {
		return getIntent().getExtras();
	}
	
	private class CloseOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_restaurant_close :
				finish();
			break;
			}
		}
		
	}

	
	//[START] FB Login
    @Override
	protected void onFacebookLoginCompleted() {
	}


	@Override
	protected void onFacebookLoginError() {
	}


	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		if(mFragment instanceof BaseInvitationFragment) {
			((BaseInvitationFragment) mFragment).toggleFacebookLogin(isLogin);
		}
	}
	//[END] of FB Login
 

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_invitation_share_back:	//handle by back
		case R.id.btn_restaurant_back:
			onBackPressed();
			break;
		case R.id.btn_restaurant_invitation_edit:
			OnEditClick();
			break;
		}
	}


	/**
	 * Reopens the form with the page's party item under key 0. Because the key is no longer 3,
	 * toggleEditButtonLayout hides the edit button.
	 */
	private void OnEditClick() {
		if(mFragment instanceof InvitationPageFragment) {
			PartyItem partyItem = ((InvitationPageFragment)mFragment).getPartyItem();
			
			Bundle bundle = new Bundle();
			bundle.putInt("invitation_key", RestaurantInvitationActivity.KEY_INVITATION_MAIN);
			bundle.putSerializable("party_item", partyItem);
			
			changeFragment(bundle);
		}
		
	}
	
	/**
	 * Parses with an English locale so that month and day names in the pattern match regardless of
	 * the device language. Returns null instead of throwing when the text is null or does not fit
	 * the pattern.
	 */
	public static Long getDateTimeMillis(String datetime, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, new Locale("en"));
		Long timeMillis = null;
		try {
			Date mDate = sdf.parse(datetime);
			timeMillis = mDate.getTime();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeMillis;
	}
	
	@Override
	public void onBackPressed() {
		
		//back handling
    	if(mFragment instanceof InvitationFormFragment) {
    		boolean hasBack = ((InvitationFormFragment)mFragment).isPrepared;
    		boolean isEdit = ((InvitationFormFragment)mFragment).isEdit;
    		
			if (hasBack) {
				((InvitationFormFragment)mFragment).isPrepared=false;
				((InvitationFormFragment)mFragment).handleState();
				return;
			} 
			
			if(!isEdit) {
				finish();
				return;
			}
			
	    } else if(mFragment instanceof InvitationFriendsFragment) {
	    	boolean isConfirm = ((InvitationFriendsFragment)mFragment).isConfirm;
	    	boolean isAdd = ((InvitationFriendsFragment)mFragment).isAddShow;
	    	
	    	if(isAdd) {
	    		((InvitationFriendsFragment)mFragment).isAddShow=false;
    			((InvitationFriendsFragment)mFragment).toggleAddLayout();
	    		return;
	    	}
	    	
	    	if(!isConfirm) {
	    		setHeader();
	    		((InvitationFriendsFragment)mFragment).isConfirm = true;
	    		((InvitationFriendsFragment)mFragment).toggleConfirmLayout();
	    		return;
	    	}
	    	
	    } else if(mFragment instanceof InvitationPageFragment) {
	    	// The page screen always closes the whole activity instead of popping.
	    	finish();
	    	return;
	    }
		
		super.onBackPressed();
		// Re-read after popping so that later back presses and forwarded callbacks reach the
		// fragment now shown.
		mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_create_invitation_container);
	}


	@Override
	public void isBackButtonShow(boolean isShow) {
		toggleBackButtonVisibility(isShow);
	}

}
