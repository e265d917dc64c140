/*
 * Shows one restaurant's details on a scroll screen that closes when pulled, starting from the
 * restaurant passed in the launch arguments and filling in more once a detail request returns.
 * onCreate draws the basic fields at once through setRestaurantDetial, then getRestaurantDetail
 * fetches videoImages, post_content and couponIds, merges them into the cached mRestaurant and
 * builds the related section: bookmarks, bus routes, food map, invitation, coupons, image and web
 * content. Address, phone, map shortcut, bus-route chips and the image open other screens or apps,
 * and several of these clicks log tracking events. Running tasks are kept in fields so that a new
 * request cancels the previous one. facebookHelper is created in onCreate and receives the resume,
 * pause, destroy, activity-result and save-state callbacks.
 */
package com.pellavik.food;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.EnlargeImageActivity;
import com.pellavik.R;
import com.pellavik.adapters.RelatedBusRoutesAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.bus.RouteDisplayActivity;
import com.pellavik.typeface.ExtraLightTextView;
import com.pellavik.util.CustomScrollView;
import com.pellavik.util.DetailContentWebView;
import com.pellavik.util.ImageVideoLayout;
import com.pellavik.util.InvitationBanner;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.RelatedBookmarkFriends;
import com.pellavik.util.RelatedBusRoutesGridView;
import com.pellavik.util.RelatedCoupon;
import com.pellavik.util.RelatedFoodMapBanner;
import com.pellavik.util.Reload;
import com.pellavik.util.ptc.PullToRefreshBase;
import com.pellavik.util.ptc.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class RestaurantDetailActivity extends BaseActivity{
	
	/**
	 * Wraps the whole detail content; pulling it past its edge triggers onRefresh, which closes
	 * the screen instead of reloading.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private TextView mHeaderTextView;
	private Button mCloseButton;
	
	// Restaurant Detail
	private TextView mNameTextView;
	/**
	 * Each detail row has a layout and a text view; the layout is hidden when its value is
	 * missing, and the address and phone layouts are also the click targets.
	 */
	private RelativeLayout mAddressLayout;
	private TextView mAddressTextView;
	private RelativeLayout mPhoneLayout;
	private TextView mPhoneTextView;
	private RelativeLayout mFoodStyleLayout;
	private TextView mFoodStyleTextView;
	private RelativeLayout mPriceLayout;
	private TextView mPriceTextView;
	private ImageVideoLayout mImageVideoLayout;
	private DetailContentWebView mDetailContentWebView;
	private LinearLayout mRelatedInformationLayout;
	
	/**
	 * Clicking this opens the external maps app with directions to the restaurant's coordinates.
	 */
	private RelativeLayout mTakeMeLayout;	
	/**
	 * Tapping this row toggles mBusRouteOverlayLayout, which holds mGridView of nearby route
	 * numbers; the row stays hidden until a lookup returns at least one route.
	 */
	private RelativeLayout mBusRouteLayout;
	private LinearLayout mBusRouteOverlayLayout;
	private RelatedBusRoutesGridView mGridView;
	private RelatedBusRoutesAdapter mBusRoutesAdapter;
	private Button mCollaspeButton;
	
	/**
	 * These related views are created only after a successful detail load, so they stay null until
	 * then; terminateTasks calls destroy on each that exists and nulls it.
	 */
	private RelatedBookmarkFriends mRelatedBookmarkFriends;
	private RelatedFoodMapBanner mRelatedFoodMapBanner;
	/**
	 * One RelatedCoupon view per coupon id, kept so that each can be destroyed with the activity.
	 */
	private ArrayList<RelatedCoupon> mRelatedCoupons;
	private InvitationBanner mInvitationBanner;
	
	// Pull to close
	private RelativeLayout mPTCTutorialLayout;
	private ImageView mPTCTutorialImageView;
	
	/**
	 * Lazily read from the launch arguments by getRestaurant and then shared by every method; the
	 * detail task later writes videoImages, post_content and couponIds into this same object.
	 */
	private DataObjectManager.Restaurant mRestaurant;
	/**
	 * Only one instance of each task is kept; starting a new one cancels and replaces the old one.
	 */
	private ConnectionManager.GetRestaurantDetailByIdTask mGetRestaurantDetailByIdTask;
	private ConnectionManager.SearchRouteNumberTask mSearchRouteNumberTask;
	private ConnectionManager.GetRelatedBusRouteByLocationTask mGetRelatedBusRouteByLocationTask;
	
	private 	ProgressLoading mProgressLoading;	
	private 	Reload mReload;	
	
	/**
	 * Preference key and preference file name used by onResume to find a stored user id.
	 */
	private static final String FB_USER_ID = "user_id";
	private SharedPreferences sharedPref;
	private static final String SHARED = "Fb_Preferences";
	
	public Facebook_v_3_5_Helper facebookHelper;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_restaurant_detail;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		this.facebookHelper = new Facebook_v_3_5_Helper(this,savedInstanceState);
		
		// Without a restaurant in the arguments nothing can be shown, so the screen closes before
		// any view is set up or any request is sent.
		if(getRestaurant() == null) {
			finish();
			return;
		}
		
		{
			GRTrackingManager.logEvent(this, "Overview- Total impressions for each restaurants",
					GRTrackingManager.getFlurryMap("Restaurant", getRestaurant().name));
		}		
		
		// The view fields are used right after super.onCreate, so connectViews must have filled
		// them by then.
		mCloseButton.setOnClickListener(new CloseOnClickListener());
		setHeader();
		initialPtrScrollView();
		initialRestaurantDetail();
		
		// Draws the fields already present in the passed restaurant first, so the screen is not
		// empty while getRestaurantDetail is still loading.
		setRestaurantDetial(getRestaurant());
		getRestaurantDetail(getRestaurant().id);
	}


	@Override
	public void onResume() {
		super.onResume();
		
		GRTrackingManager.startTrackingSession(this);
		
		this.facebookHelper.onResume();
		
		// If a user id is stored but the helper reports no active login, a login is started again;
		// a null or empty id skips it.
		sharedPref = getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        String user_id = sharedPref.getString(FB_USER_ID, null);
        if (null != user_id && !user_id.isEmpty() && !facebookHelper.isAlreadyLogin())
		{
            this.facebookHelper.login(null);
		}
	}

	@Override
	public void onPause() {
		
		GRTrackingManager.stopTrackingSession(this);
		
		this.facebookHelper.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Tasks and related views are released before the helper and the base class are torn down.
		terminateTasks();
		this.facebookHelper.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		this.facebookHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		this.facebookHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void connectViews() {
		mCloseButton = (Button)findViewById(R.id.btn_restaurant_close);
		mHeaderTextView = (TextView)findViewById(R.id.text_header_large);
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.ptr_scrollview_detail);
		mAddressLayout = (RelativeLayout)findViewById(R.id.rl_restaurant_address);
		mPhoneLayout = (RelativeLayout)findViewById(R.id.rl_restaurant_phone);
		mFoodStyleLayout = (RelativeLayout)findViewById(R.id.rl_restaurant_food_style);
		mPriceLayout = (RelativeLayout)findViewById(R.id.rl_restaurant_price);
		mNameTextView = (TextView)findViewById(R.id.text_restaurant_name);
		mAddressTextView = (TextView)findViewById(R.id.text_restaurant_address);
		mPhoneTextView = (TextView)findViewById(R.id.text_restaurant_phone);
		mFoodStyleTextView = (TextView)findViewById(R.id.text_restaurant_food_style);
		mImageVideoLayout = (ImageVideoLayout)findViewById(R.id.rl_detail_img);
		mPriceTextView = (TextView)findViewById(R.id.text_restaurant_price);
		mDetailContentWebView = (DetailContentWebView)findViewById(R.id.webview_restaurant_detail_content);
		mRelatedInformationLayout = (LinearLayout)findViewById(R.id.ll_restaurant_related_info);
		
		mTakeMeLayout = (RelativeLayout)findViewById(R.id.rl_take_me_there);
		mBusRouteLayout = (RelativeLayout)findViewById(R.id.rl_related_bus_route);
		mBusRouteOverlayLayout = (LinearLayout)findViewById(R.id.ll_restaurant_related_route_overlay);
		mGridView = (RelatedBusRoutesGridView)findViewById(R.id.gridview_related_bus_route);
		mCollaspeButton = (Button)findViewById(R.id.btn_related_bus_route_collapse);
		
		mPTCTutorialLayout = (RelativeLayout)findViewById(R.id.rl_ptc_tutorial);
		mPTCTutorialImageView = (ImageView)findViewById(R.id.img_ptc_swipe_right);
		mProgressLoading = (ProgressLoading)findViewById(R.id.pl_restaurant);
		mReload = (Reload)findViewById(R.id.reload_restaurant);
	}

	@Override
	protected void setTextLang() {
		
	}

	/**
	 * Closes the screen without any tracking event, unlike the pull gesture, which logs one.
	 */
	private class CloseOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	public Facebook_v_3_5_Helper getFacebookHelper(){
		
		return this.facebookHelper;
	}
	
	private void setHeader() {
		mHeaderTextView.setText(R.string.restaurant_detail);
	}
	
	private void initialPtrScrollView(){
		// Pulling the scroll view acts as a close gesture: it logs the event, turns off the
		// tutorial preference so the hint never returns, and finishes the activity.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Slide to Close", null);
				AppApplication.sPreferences.setPTCTutorial(false);
				RestaurantDetailActivity.this.finish();
			}
		});
		
		((CustomScrollView)mPullRefreshScrollView.getRefreshableView())
		.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener(){

			@Override
			public void onScrollStoped(ScrollView scrollview) {

				Utility.Log("onScrollStoped");
				// diff is the largest scroll offset; with a 2000 px child in an 800 px view it is
				// 1200, so the tutorial shows only when scrolling stops exactly at the bottom.
				int diff = (scrollview.getChildAt(0).getHeight() - scrollview.getHeight());

				if(scrollview.getScrollY() == diff){
					showPTCTutorial();
				}

			}

			@Override
			public void onScrollChanged(ScrollView scrollview, int l, int t,
					int oldl, int oldt) {

				// Nothing to do
			}});
		mPullRefreshScrollView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	private void showPTCTutorial(){
		// The tutorial shows only while the preference flag is still set, which the pull-to-close
		// handler clears.
		if(AppApplication.sPreferences.isPTCTutorial()){
			mPTCTutorialLayout.setVisibility(View.VISIBLE);

			// Any failure is ignored here, for example when the drawable is missing or is not an
			// AnimationDrawable; the overlay is still shown without animation.
			try {
				((AnimationDrawable) mPTCTutorialImageView.getDrawable()).start();
			} catch (Exception e) {}

			mPTCTutorialLayout.setOnTouchListener(new View.OnTouchListener() {			
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidePTCTutorial();
					// Returning false lets the same touch reach the views below the overlay while
					// it fades out.
					return false;
				}
			});
		}
	}
	
	private void hidePTCTutorial(){
		// The listener is removed first so further touches during the fade do not start another
		// animation.
		mPTCTutorialLayout.setOnTouchListener(null);
		// Fades the overlay from opaque to transparent over 1000 ms and sets it to GONE only when
		// the fade ends, so the view is not shown again after the animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPTCTutorialLayout.setVisibility(View.GONE);
			} 
		});
		mPTCTutorialLayout.startAnimation(alphaAnimation);
	}
	
	private void initialRestaurantDetail(){
	    // The address row opens RestaurantLocationActivity with the restaurant, and the phone row
	    // dials its number; both log which contact action was chosen.
	    mAddressLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Restaurant Contact Selected",
						GRTrackingManager.getFlurryMap("Action", "Map"));
				toRestaurantMap();
			}});
		
		mPhoneLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Restaurant Contact Selected",
						GRTrackingManager.getFlurryMap("Action", "Call"));
				dialToRestaurant();
			}});
		
		mBusRouteLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Tapping the bus-route row shows the overlay if it is hidden and hides it
				// otherwise; the collapse button below can only hide it.
				if(mBusRouteOverlayLayout.getVisibility() == View.VISIBLE){
					mBusRouteOverlayLayout.setVisibility(View.GONE);
				}else{
					mBusRouteOverlayLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mCollaspeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mBusRouteOverlayLayout.setVisibility(View.GONE);
			}
		});
		
		mTakeMeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The analytics hit is sent on every tap, but the tracking event and the
				// directions request happen only when both coordinates are non-null and non-empty.
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", 
						"ShopDetail", "ShortcutMap_");

				if(getRestaurant().latitude != null && getRestaurant().longitude != null
						&& !getRestaurant().latitude.isEmpty() && !getRestaurant().longitude.isEmpty()){
					
					GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Restaurant Contact Selected",
							GRTrackingManager.getFlurryMap("Action", "Point-to-Point Route"));
		            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
		                    Uri.parse("http://maps.google.com/maps?f=d&daddr=" 
		                    		+ getRestaurant().latitude + "," + getRestaurant().longitude + "(" + getRestaurant().name + ")"));
		            // The intent targets the maps app's activity by name; if that app is not
		            // installed, startActivity throws and the exception is ignored, so the tap
		            // does nothing.
		            intent.setComponent(new ComponentName("com.google.android.apps.maps",
		                    "com.google.android.maps.MapsActivity"));
		            try {
		            	startActivity(intent);
					} catch (Exception e) {}
				}
			}});
	}
	
	/**
	 * Called twice: once from onCreate with the passed data and again after the detail load. Each
	 * row is hidden when its value is null or empty, and address and phone are underlined to mark
	 * them as tappable.
	 */
	private void setRestaurantDetial(DataObjectManager.Restaurant restaurant){
		mNameTextView.setText(restaurant.name);
		
		if(restaurant.address != null && !"".equals(restaurant.address)){
			mAddressLayout.setVisibility(View.VISIBLE);
			SpannableString string = new SpannableString(restaurant.address); 
			string.setSpan(new UnderlineSpan(), 0, string.length(), 0);			
			mAddressTextView.setText(string);
		}else{
			mAddressLayout.setVisibility(View.GONE);
		}
		if(restaurant.phone != null && !"".equals(restaurant.phone)){
			mPhoneLayout.setVisibility(View.VISIBLE);
			SpannableString string = new SpannableString(restaurant.phone); 
			string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
			mPhoneTextView.setText(string);
		}else{
			mPhoneLayout.setVisibility(View.GONE);
		}
		// The food-style row joins cuisine and dish with a "、" mark: cuisine "Thai" and dish
		// "Noodles" give "Thai、Noodles", dish alone gives "Noodles", and cuisine alone is shown as
		// it is.
		if((restaurant.cuisine_name != null && !"".equals(restaurant.cuisine_name))
				|| (restaurant.dish_name != null && !"".equals(restaurant.dish_name))){
			mFoodStyleLayout.setVisibility(View.VISIBLE);
			
			String foodStyle = restaurant.cuisine_name;
			if((restaurant.dish_name != null && !"".equals(restaurant.dish_name))){
				if(foodStyle == null || "".equals(foodStyle)){
					foodStyle = restaurant.dish_name;
				}else{
					foodStyle += "、" + restaurant.dish_name;
				}
			}
			mFoodStyleTextView.setText(foodStyle);
		}else{
			mFoodStyleLayout.setVisibility(View.GONE);
		}
		if(restaurant.price_range != null && !"".equals(restaurant.price_range)){
			mPriceLayout.setVisibility(View.VISIBLE);
			mPriceTextView.setText(restaurant.price_range);
		}else{
			mPriceLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the first entry of videoImages is shown. When the list is empty the image layout's
	 * visibility is left unchanged, while the web view is hidden when post_content is empty.
	 */
	private void showWebContent(DataObjectManager.Restaurant restaurant){
		if(restaurant.videoImages != null && restaurant.videoImages.size() > 0){
			mImageVideoLayout.setVisibility(View.VISIBLE);
			setImageVideo(restaurant.videoImages.get(0));
		}
		
		if(restaurant.post_content != null && !"".equals(restaurant.post_content)){
			mDetailContentWebView.setVisibility(View.VISIBLE);
			mDetailContentWebView.setText(restaurant.post_content);
		}else{
			mDetailContentWebView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs after a successful detail load and appends views to mRelatedInformationLayout in a
	 * fixed order: bookmark friends, the section title, food map banner, invitation banner, then
	 * one view per coupon. The bus-route request starts in between and fills its own grid when it
	 * returns.
	 */
	private void setRelatedInformations(final DataObjectManager.Restaurant restaurant){
		
		mRelatedBookmarkFriends = new RelatedBookmarkFriends(this);
		mRelatedBookmarkFriends.setRestaurant(restaurant);
		mRelatedInformationLayout.addView(mRelatedBookmarkFriends);
		
		{
			// Title
			ExtraLightTextView titleTextView = new ExtraLightTextView(this);
			titleTextView.setTextColor(getResources().getColor(R.color.text_white));
			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			// The title uses the content padding on the sides and the related-info bottom padding
			// on both top and bottom; text size is given in pixels because getDimension already
			// returns pixels.
			int paddingLeft = (int)getResources().getDimension(R.dimen.detail_content_padding);
			int paddingRight = (int)getResources().getDimension(R.dimen.detail_content_padding);
			int paddingTop = (int)getResources().getDimension(R.dimen.detail_related_info_padding_bottom);
			int paddingBottom = (int)getResources().getDimension(R.dimen.detail_related_info_padding_bottom);
			titleTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			titleTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimension(R.dimen.text_detail_related));
			titleTextView.setText(getString(R.string.related_food_info));
			mRelatedInformationLayout.addView(titleTextView);
		}
		
        getRelateBusRoute();
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Restaurant Contact Selected",
						GRTrackingManager.getFlurryMap("Action", "Bus Routes"));
				try{
					// Each grid item is a route number string; the cast and the route search are
					// wrapped so an unexpected item only prints a stack trace.
					String route_no = (String)adapter.getAdapter().getItem(position);
					toRouteDetail(route_no);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
        });
		
		{

    		// Food Map Banner
        	mRelatedFoodMapBanner = new RelatedFoodMapBanner(this);
        	mRelatedFoodMapBanner.setRestaurant(restaurant);
        	mRelatedFoodMapBanner.setOnUpdateFoodMapListener(
        			new RelatedFoodMapBanner.OnUpdateFoodMapListener() {

						@Override
						public void onFoodMapUpdate(
								ArrayList<DataObjectManager.Restaurant> restaurants, boolean added) {
							
							// Adding or removing the restaurant from the food map is passed to the
							// bookmark-friends view so it can show or drop the current user.
							mRelatedBookmarkFriends.addSelf(added);

							GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Restaurants Added to Map",
									GRTrackingManager.getFlurryMap((added ? "Add" : "Remove"), restaurants.toString()));
						}
					});
            mRelatedFoodMapBanner.setOnLoadingFoodMapListener(
            		new RelatedFoodMapBanner.OnLoadingFoodMapListener(){

						@Override
						public void startLoading() {
							// The banner's own loading state reuses the screen's progress view.
							mProgressLoading.setVisibility(View.VISIBLE);
						}

						@Override
						public void endLoadding() {
							mProgressLoading.setVisibility(View.INVISIBLE);
						}

						@Override
						public void initialLoadingStop() {
						}});
            mRelatedFoodMapBanner.setOnExpandFoodMapListener(new RelatedFoodMapBanner.OnExpandFoodMapListener() {
				
				@Override
				public void onExpandChange(boolean expanded) {
				}
			});
			mRelatedInformationLayout.addView(mRelatedFoodMapBanner);
		}
		
		// Invite Friends
		mInvitationBanner = new InvitationBanner(this);
		mInvitationBanner.setRestaurant(restaurant);
		mRelatedInformationLayout.addView(mInvitationBanner);
		
		// The invitation banner is still added to the layout but hidden when the helper reports no
		// login, so it keeps its place in the order.
		if(!facebookHelper.isAlreadyLogin()){
			mInvitationBanner.setVisibility(View.GONE);
		}
		
		// Coupons
		if(restaurant.couponIds != null && restaurant.couponIds.size() > 0){
			mRelatedCoupons = new ArrayList<RelatedCoupon>();
			for(String couponId : restaurant.couponIds){
				RelatedCoupon relatedCoupon = new RelatedCoupon(this);
				relatedCoupon.setOnRelatedCouponClickListener(new RelatedCoupon.OnRelatedCouponClickListener() {
					
					@Override
					public void onClick(DataObjectManager.Coupon coupon) {
						GRTrackingManager.logEvent(RestaurantDetailActivity.this, "Food Search- Coupon Selected",
								GRTrackingManager.getFlurryMap("Coupon", coupon.title));
					}
				});

				relatedCoupon.setCouponId(couponId);
				mRelatedCoupons.add(relatedCoupon);
				mRelatedInformationLayout.addView(relatedCoupon);
			}
		}
		
		// Image and web content are filled last, once the related views have been appended.
		showWebContent(getRestaurant());
	}

	private void getRelateBusRoute(){

		// Both the row and the overlay start hidden, so a restaurant with no coordinates or no
		// nearby routes shows no bus-route row at all.
		mBusRouteLayout.setVisibility(View.GONE);
		mBusRouteOverlayLayout.setVisibility(View.GONE);
		
		if(getRestaurant().latitude != null && getRestaurant().longitude != null
				&& !getRestaurant().latitude.isEmpty() && !getRestaurant().longitude.isEmpty()){

			if (mGetRelatedBusRouteByLocationTask != null){
				mGetRelatedBusRouteByLocationTask.cancelTask();
				mGetRelatedBusRouteByLocationTask = null;
			}

			mGetRelatedBusRouteByLocationTask = new ConnectionManager.GetRelatedBusRouteByLocationTask(getRestaurant().latitude, getRestaurant().longitude){

				@Override
				protected void onPostExecute(ArrayList<String> result) {
					super.onPostExecute(result);
					// A null or empty result leaves the row hidden; otherwise the deduplicated
					// routes are loaded into the grid and the row is shown.
					if(result != null && !result.isEmpty()){
						setBusRoutes(result);
						mBusRouteLayout.setVisibility(View.VISIBLE);
					}
				}};

				mGetRelatedBusRouteByLocationTask.startTask();

		}
	}
	
	private void setBusRoutes(ArrayList<String> routes){
		
		// The adapter is created and attached once, then reused; later results only replace its
		// data list.
		if(mBusRoutesAdapter == null){
			mBusRoutesAdapter = new RelatedBusRoutesAdapter(getContext());
			mGridView.setAdapter(mBusRoutesAdapter);
		}
		
		mBusRoutesAdapter.setDataList(getUniqueList(routes));
		mBusRoutesAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<String> getUniqueList( ArrayList< String> arlList)
	{

	// Passing through a HashSet drops duplicates and loses order, so the list is sorted afterwards
	// by String.compareTo, which compares text rather than numbers: ["9", "10", "9"] becomes
	// ["10", "9"] because '1' sorts before '9'.
	ArrayList<String> newList = new ArrayList<String>(new HashSet<String>(arlList));
	
	Collections.sort(newList, new Comparator<String>(){
		public int compare(String s1, String s2){
			return s1.compareTo(s2);
		}
	});
	
	return newList;

	}
	
	/**
	 * restaurant_id is kept final so the reload button can repeat the same request after a
	 * failure.
	 */
	private void getRestaurantDetail(final String restaurant_id){
		
		if (mGetRestaurantDetailByIdTask != null){
			mGetRestaurantDetailByIdTask.cancelTask();
			mGetRestaurantDetailByIdTask = null;
		}
		
		mGetRestaurantDetailByIdTask = new ConnectionManager.GetRestaurantDetailByIdTask(restaurant_id){
			
			@Override
			protected void onPreExecute() {
				
				// Before the request runs, any earlier reload prompt is hidden and the progress
				// indicator is shown.
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(DataObjectManager.Restaurant result) {
				super.onPostExecute(result);
				
				mProgressLoading.setVisibility(View.INVISIBLE);
				
				// On success only videoImages, post_content and couponIds are copied into the
				// cached restaurant; the other fields come from the basic data and are redrawn
				// from it. A null result shows the reload view, whose click runs this method
				// again.
				if(result != null){
					getRestaurant().videoImages = result.videoImages;
					getRestaurant().post_content = result.post_content;
					getRestaurant().couponIds = result.couponIds;
					setRestaurantDetial(getRestaurant());
					setRelatedInformations(getRestaurant());
				}else{
					mReload.setReloadClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							getRestaurantDetail(restaurant_id);
						}});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetRestaurantDetailByIdTask.startTask();
	}
	
	private void toRestaurantMap(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("restaurant", getRestaurant());
		Intent intent = new Intent();
		intent.setClass(this, RestaurantLocationActivity.class);
		intent.putExtras(bundle);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dialToRestaurant(){
		// The intent is built from the restaurant's phone string; any failure to start it is
		// printed, not shown to the user.
		Intent intent = Utility.getPhoneCallIntent(getRestaurant().phone);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setImageVideo(final DataObjectManager.DetailItem.VideoImage videoImage){
		if(videoImage != null){
			
			// An entry counts as a video when video_link is non-empty; the flag is passed to the
			// layout, and the click handler checks the same condition to choose between the video
			// path and the enlarged image.
			boolean isVideo = videoImage.video_link != null
					&& !videoImage.video_link.equals("");
			
			mImageVideoLayout.setImageUrl(videoImage.image, ImageView.ScaleType.FIT_XY, isVideo, false);
			mImageVideoLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(videoImage.video_link != null && !videoImage.video_link.equals("")){
						// Video
						toVideoPlayer(videoImage.video_link);
					}else{
						// Image
						toImageEnlarge(videoImage.image);
					}
				}});
		}
	}
	
	/**
	 * Passes the image address under the "url" key to EnlargeImageActivity.
	 */
	public void toImageEnlarge(String imageUrl){
		Bundle bundle = new Bundle();
		bundle.putString("url", imageUrl);
		Intent intent = new Intent();
		intent.setClass(this, EnlargeImageActivity.class);
		intent.putExtras(bundle);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs a video-view event with the restaurant name and starts a timed event under the same
	 * name.
	 */
	public void toVideoPlayer(String videoUrl){
		
		GRTrackingManager.logEvent(this, "Video Viewed (restaurants)",
				GRTrackingManager.getFlurryMap("Restaurant", getRestaurant().name));
		
		GRTrackingManager.logEventTimeStart("Video Viewed (restaurants)", null);
	}
	
	private void toRouteDetail(final String route_no){

		if (mSearchRouteNumberTask != null){
			mSearchRouteNumberTask.cancelTask();
			mSearchRouteNumberTask = null;
		}
		
		// On a non-empty result only the first route match is used. Its flags and the location_seq
		// and type fields are set to fixed values, and it is sent together with the restaurant to
		// RouteDisplayActivity; an empty or null result does nothing.
		mSearchRouteNumberTask = new ConnectionManager.SearchRouteNumberTask(route_no){
			
			@Override
			protected void onPostExecute(
					ArrayList<DataObjectManager.BusRouteResult> result) {
				super.onPostExecute(result);

				if(result != null && result.size() > 0){

					DataObjectManager.BusRouteResult busRouteResult = result.get(0);
					busRouteResult.isTransit = false;
					busRouteResult.isP2P = false;
					busRouteResult.isExpanded = false;
					busRouteResult.location_seq = -2;
					busRouteResult.type = 2;
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("restaurant", getRestaurant());
					bundle.putSerializable("bus_route", 
							busRouteResult);
					Intent intent = new Intent();
			    	intent.setClass(
			    			RestaurantDetailActivity.this, 
			    			RouteDisplayActivity.class);
			    	intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					intent.putExtras(bundle);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mSearchRouteNumberTask.startTask();
	}
	
	/**
	 * Cancels the detail and route-search tasks, then destroys and releases every related view
	 * created by setRelatedInformations; each step checks for null because that section may never
	 * have been built.
	 */
	private void terminateTasks(){
		
		if(mGetRestaurantDetailByIdTask!=null){
			mGetRestaurantDetailByIdTask.cancelTask();
			mGetRestaurantDetailByIdTask =null;
		}
		if(mSearchRouteNumberTask!=null){
			mSearchRouteNumberTask.cancelTask();
			mSearchRouteNumberTask =null;
		}
		
		if(mRelatedCoupons != null){
			for(RelatedCoupon temp : mRelatedCoupons){
				temp.destroy();
			}
			mRelatedCoupons.clear();
			mRelatedCoupons = null;
		}
		
		if(mRelatedFoodMapBanner != null){
			mRelatedFoodMapBanner.destroy();
			mRelatedFoodMapBanner = null;
		}
		
		if(mRelatedBookmarkFriends != null){
			mRelatedBookmarkFriends.destroy();
			mRelatedBookmarkFriends = null;
		}
	}
	
	/**
	 * Reads the "restaurant" entry from the arguments on first use and caches it; a null result is
	 * not cached, so the next call reads again.
	 */
	private DataObjectManager.Restaurant getRestaurant(){
		if(mRestaurant == null){
			mRestaurant =  (DataObjectManager.Restaurant)getArguments().getSerializable("restaurant");
		}
		return mRestaurant;
	}
}
