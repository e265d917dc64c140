/*
 * Hosts the coupon screens in one fragment container, swapping between a list fragment filled from
 * a network fetch and a QR scanner fragment for redeeming a single coupon. Launch extras choose
 * the start: bookmark a passed coupon and show a result popup, unlock a coupon by id, or just load
 * the list. toCouponList is the common return point: it removes the current fragment, fetches
 * coupons and installs a fresh list fragment. The back button's visibility doubles as the mode
 * flag, visible meaning the redeem screen is up, and back presses, header taps and onResume all
 * branch on it. A lazily inflated search bubble sends keyword or category filters to the list
 * fragment, and each network task is held in a field so a new request cancels the old one and
 * onDestroy cancels all three.
 */
package com.pellavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class CouponActivity extends FragmentActivity {

	/**
	 * Set by onActivityResult for request codes 5 and 6. The resume that follows reads it and
	 * clears it, so that resume neither re-adds the old fragment nor loads the list a second time.
	 */
	private boolean isActivityResult = false;
	private ImageView mHeaderBgImageView;
	private Button mBackButton, mCloseButton;
	private ProgressLoading mProgressLoading;
	private Reload mReload;

	/**
	 * The fragment last passed to startFragment, or the one restored after recreation. It stays
	 * referenced after clearCouponFragment removes it, which is what lets resumeFragmentIfExist
	 * add it back.
	 */
	private Fragment mCouponFragment;
	/**
	 * Each task field holds the running request of its kind, so starting a new one cancels the
	 * previous one and onDestroy can cancel whatever is still pending.
	 */
	private ConnectionManager.BookmarkCouponFromSchemeTask mBookmarkCouponFromSchemeTask;
	private ConnectionManager.GetCouponTask mGetCouponTask;
	private ConnectionManager.UnlockCouponTask mUnlockCouponTask;
	
	/**
	 * The search box views (etSearch and every btn* button) stay null until showSearchBubble first
	 * inflates the box and connectSearchBoxViews binds them.
	 */
	private ImageView ivSearch, ivBG;
	private RelativeLayout rlSearchBubble;
	private FrameLayout flSearchBox;
	private EditText etSearch;
	private Button btnSearch, btnClothes, btnFood, btnHome, btnBeauty, btnEntertainment, btnOthers, btnAll;
	/**
	 * True after a keyword search or a specific category, false after "All". It only selects the
	 * search icon image in setSearchImage.
	 */
	private boolean filteringCoupon;
	private String searchText;
	
	/**
	 * Mirrors whether rlSearchBubble is visible, so the search icon knows whether a tap should
	 * open or close the bubble.
	 */
	boolean isShowSearchBox = false;
	
	enum Search_Category {
		Clothes, Food, Home, Beauty, Entertainment, Others, All, None
	}
	
	/**
	 * Set on each category tap. A keyword search leaves it unchanged.
	 */
	Search_Category currSearchCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		
		// init search
		currSearchCategory = Search_Category.None;
		filteringCoupon = false;
		
		// Must run before the listeners below are attached, since every view field is null until
		// it is looked up here.
		connectViews();
		
		mHeaderBgImageView.setOnClickListener(new BackOnClickListener());
		mBackButton.setOnClickListener(new BackOnClickListener());
		mCloseButton.setOnClickListener(new CloseOnClickListener());

		ivSearch.setOnClickListener(searchOnClickListener);

		// A touch on the bubble's background closes the bubble, and returning true consumes that
		// touch.
		ivBG.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				isShowSearchBox = false;
				rlSearchBubble.setVisibility(View.GONE);
				return true;
			}
		});
		
		// After recreation this recovers the fragment the system restored into the container. On a
		// first create the field stays null.
		setCouponFragment(savedInstanceState);

		// Stays -1 when the launch intent has no extras, which falls through to the plain list.
		int action = -1;

		if (getArguments() != null)
			action = getArguments().getInt("coupon_action");

		// Action 102 bookmarks the coupon passed in the extras. If it is missing or cannot be
		// cast, the plain list is shown instead. Action 103 unlocks by id and reloads the list
		// once the unlock finishes. With an empty or null id the plain list is shown.
		if (action == 102) {
			// The cast sits inside the try, so a wrong type in the extras is printed and coupon
			// stays null, leading to the list.
			DataObjectManager.Coupon coupon = null;
			try {
				coupon = (DataObjectManager.Coupon) getArguments()
						.getSerializable("coupon");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (coupon != null) {
				bookmarkCouponFromCampagin(coupon);
			} else {
				toCouponList();
			}
		} else if (action == 103) {
			String coupon_id = getArguments().getString("unlock_coupon_id");

			if (coupon_id != null && !coupon_id.equals("")) {
				unlockCoupon(coupon_id, true);
			} else {
				toCouponList();
			}
		} else {
			toCouponList();
		}
	}

	/**
	 * Toggles the bubble. Opening it goes through showSearchBubble, which inflates the box on
	 * first use.
	 */
	private OnClickListener searchOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!isShowSearchBox) {
				showSearchBubble();
				isShowSearchBox = true;
			} else {
				isShowSearchBox = false;
				rlSearchBubble.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Shared handler for the keyword search button and every category button, all of which are
	 * wired in connectSearchBoxViews.
	 */
	private OnClickListener searchBoxListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	String trackValueString = null;
        	switch (v.getId()) {
        	case R.id.btn_coupon_search_search:
        		searchText = etSearch.getText().toString();
        		// An empty keyword does nothing: no search runs and nothing is logged, since
        		// trackValueString stays null.
        		if(searchText.length() != 0) {
        			filteringCoupon = true;
        			setSearchImage();
        			
	        		searchCoupon(searchText);
	        		// A keyword search clears every category highlight but keeps the typed text in
	        		// the field.
	        		resetSearchButton();
	        		
	        		trackValueString = "Keyword";
        		}
        		break;
        	// Each category case runs the same order. It resets all highlights and the keyword
        	// first, then highlights the tapped button, so exactly one category is marked.
        	case R.id.btn_coupon_category_clothes:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Clothes;
        		setSearchButtonSelected(btnClothes);
        		
        		showSearchCategory(Search_Category.Clothes);
        		
        		// Each category case logs its own label string as the tracking value.
        		trackValueString = "服裝時尚";
        		break;
        	case R.id.btn_coupon_category_food:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Food;
        		setSearchButtonSelected(btnFood);
        		
        		showSearchCategory(Search_Category.Food);
        		
        		trackValueString = "識飲識食";
        		break;
        	case R.id.btn_coupon_category_home:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Home;
        		setSearchButtonSelected(btnHome);
        		
        		showSearchCategory(Search_Category.Home);
        		
        		trackValueString = "生活家品";
        		break;
        	case R.id.btn_coupon_category_beauty:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Beauty;
        		setSearchButtonSelected(btnBeauty);
        		
        		showSearchCategory(Search_Category.Beauty);
        		
        		trackValueString = "化妝護膚";
        		break;
        	case R.id.btn_coupon_category_entertainment:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Entertainment;
        		setSearchButtonSelected(btnEntertainment);
        		
        		showSearchCategory(Search_Category.Entertainment);
        		
        		trackValueString = "消閒娛樂";
        		break;
        	case R.id.btn_coupon_category_others:
        		filteringCoupon = true;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.Others;
        		setSearchButtonSelected(btnOthers);
        		
        		showSearchCategory(Search_Category.Others);
        		
        		trackValueString = "其他";
        		break;
        	case R.id.btn_coupon_category_all:
        		// "All" turns filtering off, so the icon switches back to its off image. No button
        		// is highlighted, and the list fragment gets id -1.
        		filteringCoupon = false;
        		setSearchImage();
        		
        		resetSearchButton();
        		clearKeywordSearch();
        		currSearchCategory = Search_Category.All;
        		
        		showSearchCategory(Search_Category.All);
        		
        		trackValueString = "全部";
        		break;
        	}
        	// Only taps that actually applied a filter reach this point with a non-null value and
        	// are logged.
        	if(trackValueString != null)
        	GRTrackingManager.logEvent(CouponActivity.this, "Coupon Search Criteria Selected", GRTrackingManager.getFlurryMap("Search Criteria", trackValueString));
        }
    };
    
    /**
     * Picks the search icon image from filteringCoupon, so a filter in effect stays visible after
     * the bubble closes.
     */
    private void setSearchImage() {
    	if(filteringCoupon) {
    		ivSearch.setImageResource(R.drawable.icn_coupon_search_on);
    	}
    	else {
    		ivSearch.setImageResource(R.drawable.icn_coupon_search_off);
    	}
    }
	
	private void showSearchBubble() {
		// The box is inflated only while the container is empty, so the views are bound and the
		// listeners attached just once, on the first show.
		if(flSearchBox.getChildCount() == 0) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.component_coupon_search_key_word_box, null);
			flSearchBox.addView(v);
			// Returning true marks every touch on the box as handled, so the touch does not count
			// as a tap outside that closes the bubble.
			flSearchBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			connectSearchBoxViews();
		}
		rlSearchBubble.setVisibility(View.VISIBLE);
	}
	
	private void connectSearchBoxViews() {
		etSearch = (EditText) findViewById(R.id.et_coupon_search);
		// The watcher reads btnSearch when the text changes. It is assigned a few lines below,
		// before any typing can happen.
		etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button looks active only while the field holds at least one
                // character.
                if (s.length() > 0) {
                    btnSearch.setBackgroundResource(R.drawable.btn_coupon_search);
                } else {
                	btnSearch.setBackgroundResource(R.drawable.btn_search_inactive);
                }
            }
        });
		etSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The soft keyboard is hidden as soon as the field loses focus.
				if(!hasFocus)
					hideKeyboard(v);
			}
		});
		btnSearch = (Button) findViewById(R.id.btn_coupon_search_search);
		btnClothes = (Button) findViewById(R.id.btn_coupon_category_clothes);
		btnFood = (Button) findViewById(R.id.btn_coupon_category_food);
		btnHome = (Button) findViewById(R.id.btn_coupon_category_home);
		btnBeauty = (Button) findViewById(R.id.btn_coupon_category_beauty);
		btnEntertainment = (Button) findViewById(R.id.btn_coupon_category_entertainment);
		btnOthers = (Button) findViewById(R.id.btn_coupon_category_others);
		btnAll = (Button) findViewById(R.id.btn_coupon_category_all);
		
		btnSearch.setOnClickListener(searchBoxListener);
		btnClothes.setOnClickListener(searchBoxListener);
		btnFood.setOnClickListener(searchBoxListener);
		btnHome.setOnClickListener(searchBoxListener);
		btnBeauty.setOnClickListener(searchBoxListener);
		btnEntertainment.setOnClickListener(searchBoxListener);
		btnOthers.setOnClickListener(searchBoxListener);
		btnAll.setOnClickListener(searchBoxListener);
	}
	
	/**
	 * Passes the raw keyword to the list fragment and closes the bubble even when no fragment is
	 * attached.
	 */
	private void searchCoupon(String keyword) {
		if(mCouponFragment != null) {
			((CouponListFragment)mCouponFragment).searchCoupons(keyword);
		}
		hideSearchBubble();
	}
	
	private void showSearchCategory(Search_Category selectedCategory) {
		// Maps the category to the id the list fragment filters by. For example, Food becomes 2
		// and is passed as showCouponCategory(2).
		int cat_id;
		switch(selectedCategory) {
		case Clothes:
			cat_id = 1;
			break;
		case Food:
			cat_id = 2;
			break;
		case Home:
			cat_id = 3;
			break;
		case Beauty:
			cat_id = 4;
			break;
		case Entertainment:
			cat_id = 5;
			break;
		case Others:
			cat_id = 6;
			break;
		default:
			// All and None both map to -1.
			cat_id = -1;
			break;
		}
		
		if(mCouponFragment != null) {
			((CouponListFragment)mCouponFragment).showCouponCategory(cat_id);
		}
		
		hideSearchBubble();
	}
	
	/**
	 * Keeps isShowSearchBox in step with the bubble's visibility.
	 */
	private void hideSearchBubble() {
		isShowSearchBox = false;
		rlSearchBubble.setVisibility(View.GONE);
	}
	
	private void clearKeywordSearch() {
		// Clearing the text also fires the TextWatcher, which sets the same inactive background.
		searchText = "";
		etSearch.setText("");
		btnSearch.setBackgroundResource(R.drawable.btn_search_inactive);
	}
	
	private void setSearchButtonSelected(Button btn) {
		btn.setTextColor(getResources().getColor(R.color.bg_white));
		btn.setBackgroundColor(getResources().getColor(R.color.text_coupon_category));
	}
	
	/**
	 * Restores every category button, "All" included, to the unselected colours before a new
	 * selection is drawn.
	 */
	private void resetSearchButton() {
		btnClothes.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnClothes.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnFood.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnFood.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnHome.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnHome.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnBeauty.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnBeauty.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnEntertainment.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnEntertainment.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnOthers.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnOthers.setBackgroundColor(getResources().getColor(R.color.bg_white));
		btnAll.setTextColor(getResources().getColor(R.color.text_coupon_category));
		btnAll.setBackgroundColor(getResources().getColor(R.color.bg_white));
	}

	@Override
	protected void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
		// Read before resumeFragmentIfExist, because that call resets isActivityResult to false.
		boolean listReloaded = isActivityResult;
		resumeFragmentIfExist();
		// Shown again here because toCouponRedeem hides it.
		ivSearch.setVisibility(View.VISIBLE);
		// Back on the screen (e.g. from the scanner) the list is loaded again, as CouponFragment does,
		// so counts are fresh and a coupon can be swiped again. The first resume is loaded by onCreate.
		// It is skipped while the redeem screen is shown or when onActivityResult already reloaded it.
		if (mCouponFragment != null && !listReloaded
				&& mBackButton.getVisibility() != View.VISIBLE)
			toCouponList();
	}

	@Override
	protected void onPause() {
		// Stopped before the superclass call, mirroring the start in onResume.
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// On the redeem screen, back returns to the list instead of leaving the activity.
		if (mBackButton.getVisibility() == View.VISIBLE)
			toCouponList();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// cancel task.....
		if (mGetCouponTask != null){
			mGetCouponTask.cancelTask();
			mGetCouponTask = null;
		}
		if (mBookmarkCouponFromSchemeTask != null) {
			mBookmarkCouponFromSchemeTask.cancelTask();
			mBookmarkCouponFromSchemeTask = null;
		}
		if (mUnlockCouponTask != null) {
			// The unlock task is cancelled with cancel(true) instead of cancelTask, matching how
			// it is started with execute().
			mUnlockCouponTask.cancel(true);
			mUnlockCouponTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Binds the views that exist in the activity layout. The search box views are bound later, in
	 * connectSearchBoxViews.
	 */
	private void connectViews() {
		mHeaderBgImageView = (ImageView) findViewById(R.id.img_coupon_header_bg);
		mBackButton = (Button) findViewById(R.id.btn_coupon_back);
		mCloseButton = (Button) findViewById(R.id.btn_coupon_close);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_coupon);
		mReload = (Reload) findViewById(R.id.reload_coupon);
		ivSearch = (ImageView) findViewById(R.id.iv_coupon_search);
		rlSearchBubble = (RelativeLayout) findViewById(R.id.rl_coupon_bubble);
		flSearchBox = (FrameLayout) findViewById(R.id.fl_coupon_bubble_content);
		ivBG = (ImageView) findViewById(R.id.iv_coupon_bubble_bg);
	}

	private void setCouponFragment(Bundle savedInstanceState) {
		// Only a recreated activity has a fragment to recover from the container.
		if (savedInstanceState != null) {
			mCouponFragment = getSupportFragmentManager().findFragmentById(
					R.id.fl_coupon_fragment_container);
		}
	}

	public void startFragment(Fragment fragment) throws Exception {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The field is updated before the transaction, so every later lookup sees the new
			// fragment even before the commit is applied.
			mCouponFragment = fragment;
			ft.replace(R.id.fl_coupon_fragment_container, mCouponFragment);
			// FragmentTransaction.commit throws IllegalStateException once the activity state has
			// been saved, so callers wrap this method in try/catch.
			ft.commit();
		}
	}

	public void clearCouponFragment() {
		// Hides both the loading and reload views, so whichever task runs next starts from a clean
		// state.
		mProgressLoading.setVisibility(View.INVISIBLE);
		mReload.setVisibility(View.INVISIBLE);

		if (mCouponFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// The fragment is removed but the field keeps pointing at it until the next
			// startFragment replaces it.
			ft.remove(mCouponFragment);
			ft.commit();
		}
	}

	private void resumeFragmentIfExist() {
		Utility.Log("resumeFragmentIfExist");

		// After an activity result, the result handler has already rebuilt the screen, so the old
		// fragment is not re-added.
		if (isActivityResult) {
			isActivityResult = false;
		} else {
			try {
				// Re-adds a fragment that clearCouponFragment removed, for example when the
				// activity was left while a list fetch was still running.
				if (mCouponFragment != null && !mCouponFragment.isAdded()){
					startFragment(mCouponFragment);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void toCouponList() {
		// The old fragment is removed first, so the container stays empty with the progress view
		// showing until the fetch succeeds.
		clearCouponFragment();
		mBackButton.setVisibility(View.GONE);
		ivSearch.setVisibility(View.VISIBLE);
		getCoupons(); // invoke setCouponListFragment();
	}

	public void toCouponRedeem(DataObjectManager.Coupon coupon) {
		// A null coupon is ignored and the current screen stays as it is.
		if (coupon != null) {
			clearCouponFragment();
			// A visible back button marks redeem mode for onBackPressed, BackOnClickListener and
			// onResume.
			mBackButton.setVisibility(View.VISIBLE);
			setCouponQRCodeSannerFragment(coupon);
			ivSearch.setVisibility(View.INVISIBLE);
		}
	}

	private void getCoupons() {
		// Only one list request runs at a time, because the previous one is cancelled and dropped.
		if (mGetCouponTask != null) {
			mGetCouponTask.cancelTask();
			mGetCouponTask = null;
		}
		mGetCouponTask = new ConnectionManager.GetCouponTask(
				AppApplication.sPreferences.getUserEmail()) {

			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.Coupons result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);

				// A null result is treated as a failed load. The reload view appears, and tapping
				// it calls getCoupons again.
				if (result != null) {
					setCouponListFragment(result);
				} else {
					mReload.setReloadClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							getCoupons();
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetCouponTask.startTask(new Void[] {});
	}

	private void setCouponListFragment(DataObjectManager.Coupons coupons) {
		Fragment fragment = new CouponListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("coupons", coupons);
		int action;
		// Only actions 100 and 101 are passed on to the list fragment together with their coupon.
		// Actions 102 and 103 were already handled in onCreate.
		if (getArguments() != null) {
			action = getArguments().getInt("coupon_action");
			if (action == 100
					|| action == 101) {
				// This cast is not guarded, unlike the one in onCreate.
				DataObjectManager.Coupon c = (DataObjectManager.Coupon) getArguments()
						.getSerializable("coupon");

				bundle.putInt("coupon_action", action);
				bundle.putSerializable("coupon", c);
			}
		}
		fragment.setArguments(bundle);
		try {
			startFragment(fragment);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setCouponQRCodeSannerFragment(DataObjectManager.Coupon coupon) {
		// The coupon goes to the scanner fragment in its arguments under the key "coupon".
		Fragment fragment = new CouponQRCodeScannerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("coupon", coupon);
		fragment.setArguments(bundle);
		try {
			startFragment(fragment);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private class BackOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// The header and the back button act only on the redeem screen. In list mode, a tap
			// does nothing.
			if (mBackButton.getVisibility() == View.VISIBLE)
				toCouponList();
		}
	}

	private class CloseOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Close always ends the activity, whatever screen is shown.
			finish();
		}
	}

	private void bookmarkCouponFromCampagin(
			final DataObjectManager.Coupon coupon) {
		if (mBookmarkCouponFromSchemeTask != null) {
			mBookmarkCouponFromSchemeTask.cancelTask();
			mBookmarkCouponFromSchemeTask = null;
		}
		mBookmarkCouponFromSchemeTask = new ConnectionManager.BookmarkCouponFromSchemeTask(
				AppApplication.sPreferences.getUserEmail(), coupon.coupon_id) {

			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(
					DataObjectManager.BookmarkCouponFromSchemeResult result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);

				if (result != null) {
					// The server's success flag and message are shown in a popup. The list is
					// loaded once that popup returns.
					bookmarkCouponFromCampaginResult(result.success,
							result.error_msg);
				} else {
					mReload.setReloadClickListener(new OnClickListener() {
						public void onClick(View v) {
							bookmarkCouponFromCampagin(coupon);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mBookmarkCouponFromSchemeTask.startTask(new Void[] {});
	}

	private void bookmarkCouponFromCampaginResult(boolean success, String msg) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("coupon_campagin_result", success);
		bundle.putString("coupon_campagin_result_msg", msg);
		Intent i = new Intent();
		i.setClass(this, CouponCampaginPopupActivity.class);
		i.putExtras(bundle);
		try {
			// Request code 6 is the one onActivityResult sends to handleCouponCampaginResult.
			startActivityForResult(i,
					6);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleCouponRedeemResult(int resultCode) {
		// Only result codes 5 and 6 reload the list. Any other code leaves the screen as it is.
		if (resultCode == 5
				|| resultCode == 6) {
			toCouponList();
		}
	}

	private void handleCouponCampaginResult(int resultCode) {
		// Any result from the popup, including a cancel, leads back to a freshly loaded list.
		toCouponList();
	}

	private void unlockCoupon(String id, final boolean toCouponList) {
		// The old task is cancelled but not cleared from the field. It is replaced a few lines
		// below.
		if (mUnlockCouponTask != null) {
			mUnlockCouponTask.cancel(true);
		}

		final String coupon_id = id;

		// Progress is shown here instead of in onPreExecute, because this task overrides only
		// onPostExecute.
		if (mProgressLoading != null) {
			mProgressLoading.setVisibility(View.VISIBLE);
		}

		mUnlockCouponTask = new ConnectionManager.UnlockCouponTask(
				AppApplication.sPreferences.getUserEmail(), coupon_id) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (mProgressLoading != null) {
					mProgressLoading.setVisibility(View.INVISIBLE);
				}

				// Success and failure are only logged. Neither outcome changes what is shown.
				if (result) {
					Utility.Log("CouponActivity",
							"unlock coupon success, coupon id: " + coupon_id);
				} else {
					Utility.Error("CouponActivity",
							"unlock coupon fail, coupon id: " + coupon_id);
				}

				// With the flag set, the list is reloaded whether or not the unlock succeeded, so
				// the list reflects the server state after the attempt.
				if (toCouponList) {
					toCouponList();
				}
			}
		};
		mUnlockCouponTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both handled request codes set isActivityResult, so the onResume that follows skips its
		// own reload and the fragment re-add.
		if (requestCode == 5) {
			isActivityResult = true;
			handleCouponRedeemResult(resultCode);
		} else if (requestCode == 6) {
			isActivityResult = true;
			handleCouponCampaginResult(resultCode);
		}
	}

	/**
	 * The launch intent's extras serve as arguments. The result is null when there are none, so
	 * every caller checks it before reading keys.
	 */
	private Bundle getArguments() {
		Bundle bundle = null;
		if(getIntent() != null)
			bundle = getIntent().getExtras();
		return bundle;
	}
	
	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the window token of the view that lost focus, with no extra flags.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
