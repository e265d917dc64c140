/*
 * Runs the app's main screen: a left sliding menu, a header, and one main content fragment chosen
 * by a category bundle. Navigation goes through refreshContent. It drops the cached category
 * fields and stores any back targets. It then merges the new bundle into the arguments, rebuilds
 * the header and calls getPost. getPost builds a page directly or starts a network task whose
 * result reaches setPost, which picks the fragment by key and swaps it into the main container.
 * The getters cache category values read from getArguments until clearArguments runs, and startup
 * prefetches categories, food criterias and bus stops into AppApplication statics.
 */
package com.pellavik;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gcm.GCMUtil;
import com.fenvolor.AppApplication;
import com.fenvolor.Configure;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.analytics.MixPanelManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.bus.BusSearchFragment;
import com.pellavik.bus.BusSearchResultFragment;
import com.pellavik.dialog.OneButtonDialog;
import com.pellavik.dialog.PickMainCategoryDialog;
import com.pellavik.food.FoodSearchFragment;
import com.pellavik.food.FoodSearchResultFragment;
import com.pellavik.foodmap.FoodFriendMapDetailFragment;
import com.pellavik.foodmap.FoodFriendMapFragment;
import com.pellavik.foodmap.FoodFriendsFragment;
import com.pellavik.foodmap.FoodMapDetailFragment;
import com.pellavik.foodmap.FoodMapFollowingFragment;
import com.pellavik.foodmap.FoodMapFragment;
import com.pellavik.foodmap.FoodStarListFragment;
import com.pellavik.foodmap.FoodStarMapDetailFragment;
import com.pellavik.foodmap.FoodStarMapFragment;
import com.pellavik.foodmap.PartyFragment;
import com.pellavik.membership.EditProfileActivity;
import com.pellavik.menu.Categories;
import com.pellavik.menu.MenuFargment;
import com.pellavik.uri.UriHandler;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Also listens to the sliding menu opening and closing. Every field and callback here is touched
 * only from the UI thread: lifecycle methods, view listeners, task pre and post callbacks, and
 * handler runnables.
 */
public class MainActivity extends SlidingFragmentActivity implements
		SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener {
	/**
	 * Set by onActivityResult for the four result codes it handles itself, so the next onResume
	 * skips re-attaching the main fragment once and then clears the flag.
	 */
	private boolean isActivityResult = false;

	/**
	 * Returned from the top gradient's touch listener. While true the listener consumes every
	 * touch on the gradient; setHeader sets it false only for the facebook_party page.
	 */
	private boolean mGradientTopTouchable = true;

	/**
	 * Once-per-instance guards used by onResume; the interstitial ad is requested at most once,
	 * and the bookmark screen is opened at most once.
	 */
	private boolean hasLaunchAD = false;
	private boolean hasShowTutorial = false;

	private PublisherInterstitialAd mInterstitialAd;

	private Reload mReload;
	private ProgressLoading mProgressLoading;

	private FrameLayout mHeaderFrameLayout;
	private ImageView mGradientTopImageView;
	private Button mMenuButton;
	private Button mBackButton;

	private String mCategoryKey;
	private String mCategoryId;
	private String mCategoryNameSmall;
	private String mCategoryNameLarge;
	/**
	 * The post data last given to a page by setPost, kept so switchView can rebuild the page
	 * without a new request; clearArguments drops it.
	 */
	private DataObjectManager.SimplePost mPosts;
	/**
	 * Cached home data; clearHome nulls it after a logout result.
	 */
	private DataObjectManager.HomePost mHomePost;
	private MenuFargment mMenuFragment;
	/**
	 * Current occupant of the main container. clearMainFragment removes the fragment but keeps
	 * this reference, which lets resumeMainIfExist attach it again.
	 */
	private Fragment mMainFragment;
	/**
	 * Lazily filled by getArguments from the launch intent's extras, or a new bundle;
	 * clearArguments nulls it so the next read rebuilds it.
	 */
	private Bundle mCategoryBundle;
	/**
	 * First-level back target, set when refreshContent is called with hasBack and not isCentral;
	 * used by onBackPressed on the map pages.
	 */
	private Bundle mBackBundle;
	/**
	 * Second-level back target, set by refreshContent with isCentral and dropped on home or
	 * first-level pages; used by the two detail keys in onBackPressed.
	 */
	private Bundle mSecondBackBundle;

	/**
	 * True from the start of the close animation until the delayed pause step finishes.
	 */
	private boolean isActionBubbleLocked = false;
	private RelativeLayout mActionBubbleRelativeLayout;
	private ImageView mActionBlockImageView;
	private ImageView mActionBubbleBgImageView;
	private ImageView mActionAnchorImageView;
	private FrameLayout mBusFrameLayout;
	private FrameLayout mFoodFrameLayout;
	private BusSearchFragment mActionBubbleBusFragment;
	private FoodSearchFragment mActionBubbleFoodFragment;
	/**
	 * Either "bus_search", "food_search" or null; backToSearch and the close callback use it to
	 * pick which bubble fragment to resume or pause.
	 */
	private String mCurrentActionBubble = null;
	/**
	 * Name of the view currently being timed by GRTrackingManager; onPause ends the timing,
	 * onResume restarts it, and setPost replaces it.
	 */
	private String mCurrentViewType = null;
	/**
	 * Timed event name for the open bubble, ended when the bubble closes or another one opens.
	 */
	private String mCurrentActionBubbleType = null;

	private Button mBusSearchButton;
	private Button mFoodSearchButton;
	private Button mCouponButton;
	private TextView mNumberOfNewCouponTextView;

	private AnimationSet mActionBubbleOpenAnimation;
	private AnimationSet mActionBubbleCloseAnimation;

	private CountDownTimer mCountDownTimer;

	private RelativeLayout mTutorialLayout;
	private ImageView mTutorialImageView;

	private DataObjectManager.User user;
	/**
	 * Held in a field so the dialog's own button listener can reach it to dismiss it.
	 */
	private OneButtonDialog dFragment;

	// Task
	private ConnectionManager.GetHomePostTask mGetHomePostTask;
	private ConnectionManager.GetFoodPostByCategoryTask mGetFoodPostByCategoryTask;
	private ConnectionManager.GetTrendPostByCategoryTask mGetTrendPostByCategoryTask;
	private ConnectionManager.GetBlogPostByCategoryTask mGetBlogPostByCategoryTask;
	private ConnectionManager.GetHKTop10PostByCategoryTask mGetHKTop10PostByCategoryTask;
	private ConnectionManager.GetLifeSpecialByCategoryTask mGetLifeSpecialByCategoryTask;
	private ConnectionManager.GetBloggerPostTask mGetBloggerPostTask;
	private ConnectionManager.GetFoodGirlPostTask mGetFoodGirlPostTask;
	private BaseNetworkManager.GetCachedImageTask mGetFoodGirlCoverTask;
	private ConnectionManager.GetAllCategoryTask mGetAllCategoryTask;
	private ConnectionManager.GetFoodCriteriasTask mGetFoodCriteriasTask;
	private ConnectionManager.GetBusStopsTask mGetBusStopsTask;
	private ConnectionManager.GetProfileTask mGetProfileTask;
	private ConnectionManager.GetNumOfNewCouponTask mGetNumOfNewCouponTask;

	/*****************************************
	 * Activity Functions
	 *****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Startup order matters: views must be bound before the header, buttons and tutorial touch
		// them, and the home key must sit in the arguments before anything reads getCategoryKey,
		// because that getter caches its first answer.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Starts the three prefetch requests first; their callbacks null-check the fragments they
		// feed, so they may finish before or after the menu fragment exists.
		apisCaching();
		connectViews();
		// Forces the first page to home whatever key the launch intent carried; other intent
		// extras such as uri_scheme and show_tutorial stay in the same bundle.
		getArguments().putString("category_key", "home");
		setHeader();
		setMenuFragment(savedInstanceState);
		setMainFragment(savedInstanceState);
		initialActionButtons();

		showTutorial();

		mGradientTopImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGradientTopTouchable;
			}
		});
		mMenuButton.setOnClickListener(new OnMenuClickListener());
		mBackButton.setOnClickListener(new OnBackClickListener());

		mHeaderFrameLayout.setOnClickListener(new OnMenuClickListener());

		// A gathering link makes handleUriScheme return false, so no home page is loaded here;
		// every other case, including no link at all, loads the landing page.
		if (handleUriScheme()) {
			getPost();
		}

		registerGCM();

		MixPanelManager.getInstance().sendEvent("Launch App", null);
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Launch App",
				"Basic", "");
		try {
			 PackageInfo info = this.getPackageManager().getPackageInfo("com.pellavik", PackageManager.GET_SIGNATURES);
		        for (Signature signature : info.signatures) {
		        	MessageDigest md = MessageDigest.getInstance("SHA");
		        	md.update(signature.toByteArray());
		        	System.out.println("KeyHash:"+Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		}catch (PackageManager.NameNotFoundException e) {} catch (NoSuchAlgorithmException e) {}

	}

	/**
	 * Runs only when preferences say the password must change; called after the user dismisses the
	 * menu tutorial.
	 */
	private void goToChangePassword() {
		if (AppApplication.sPreferences.isNeedToChangePw()) {
			GetProfile();
		}
	}

	/**
	 * Loads the signed-in user's profile with the stored email and token, showing the spinner
	 * while it runs. A User result clears the change-password flag and opens EditProfileActivity
	 * with that user. Any other non-null result is read as an APIStatus and its message is shown
	 * in a one-button dialog, and a null result shows the reload view, which repeats this call.
	 */
	public void GetProfile() {
		mGetProfileTask = new ConnectionManager.GetProfileTask(
				AppApplication.sPreferences.getUserEmail(),
				AppApplication.sPreferences.getUserToken()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);

				if (result != null) {
					if (result instanceof DataObjectManager.User) {
						AppApplication.sPreferences.setIsNeedToChangePw(false);
						DataObjectManager.User user = (DataObjectManager.User) result;

						MainActivity.this.user = user;

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.setClass(MainActivity.this,
								EditProfileActivity.class);

						intent.putExtras(bundle);

						startActivity(intent);
					} else {
						FragmentManager fm = getSupportFragmentManager();
						dFragment = new OneButtonDialog(getResources()
								.getString(R.string.prompt),
								((DataObjectManager.APIStatus) result).message, getResources()
										.getString(R.string.confirm),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dFragment.dismiss();
									}
								});
						dFragment.setStyle(DialogFragment.STYLE_NORMAL,
								R.style.Custom_Dialog);
						dFragment.show(fm, "Dialog Fragment");
					}

				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GetProfile();
						}
					});
				}
			}
		};
		mGetProfileTask.startTask();
	}

	/**
	 * Each resume starts a Flurry session and the tracking session, restarts timing of the current
	 * view and re-attaches the main fragment if it was detached. The first resume with
	 * show_tutorial opens the bookmark screen; the ad is requested on the first resume that does
	 * not take that path. Example: a launch with show_tutorial opens the bookmark screen, and when
	 * the user returns the second resume finds hasShowTutorial set and requests the ad.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Utility.Log("MainActivity onResume");

		new FlurryAgent.Builder().withLogEnabled(false).build(this,
				Configure.FLURRY_KEY());

		GRTrackingManager.startTrackingSession(this);
		if (mCurrentViewType != null) {
			GRTrackingManager.logEventTimeStart(mCurrentViewType, null);
		}
		resumeMainIfExist();

		if (getArguments().getBoolean("show_tutorial", false)
				&& !hasShowTutorial) {
			hasShowTutorial = true;

			toBookmarkBloger();
		} else {
			if (!hasLaunchAD) {
				hasLaunchAD = true;
				initAd();
			}
		}
	}

	/**
	 * Mirrors onResume: ends the tracking session and the current view's timing before the
	 * superclass pause.
	 */
	@Override
	protected void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		if (mCurrentViewType != null) {
			GRTrackingManager.logEventTimeEnd(mCurrentViewType);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// With a search result on the back stack, back returns to the search form inside the
		// bubble; with only the form showing, it closes the bubble.
		if (isActionBubbleShow()) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				backToSearch();
			} else {
				closeActionBubble();
			}
		} else {
			// Map and detail pages step back to their stored bundle, and other pages return to
			// home; a map's detail opened from home's food-map tab has no stored page and returns
			// home too. Only home passes back to the system, which leaves the activity.
			String key = getCategoryKey();
			if ("food_map_detail".equals(key)
					|| "food_map_following".equals(key)
					|| "facebook_friend_map".equals(key)
					|| "food_star_map".equals(key)) {
				refreshContent(mBackBundle);
			} else if (("foos_friend_detail".equals(key)
					|| "food_star_map_detail".equals(key)) && mSecondBackBundle != null) {
				refreshContent(mSecondBackBundle);
			} else {
				if (!"home".equals(key)) {
					backToHome();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Request code 1 is the one toDetail passes to startActivityForResult. Result codes 1, 2, 9
	 * and 12 pick a handler here, and a null data intent still sets isActivityResult but skips the
	 * handler. Every other code is forwarded to the menu fragment, and to the main fragment only
	 * when it is a BaseFacebookFragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utility.Log("MainActivity onActivityResult");
		if (requestCode == 1 && resultCode == 1) { // blogger
			isActivityResult = true;
			if (data != null) {
				handleBloggerActivityResult(data.getExtras());
			}
		} else if (requestCode == 1 && resultCode == 2) { // food girl
			isActivityResult = true;
			if (data != null) {
				handleFoodGirlActivityResult(data.getExtras());
			}
		} else if (requestCode == 1 && resultCode == 9) { // related post
			isActivityResult = true;
			if (data != null) {
				handleRelatedPostActivityResult(data.getExtras());
			}
		} else if (requestCode == 1 && resultCode == 12) { // logout
			isActivityResult = true;
			if (data != null) {
				handleSettingLogoutActivityResult(data.getExtras());
			}
		} else {
			if (mMenuFragment != null) {
				mMenuFragment.onActivityResult(requestCode, resultCode, data);
			}

			if (mMainFragment != null
					&& mMainFragment instanceof BaseFacebookFragment) {
				mMainFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the post loads and the three prefetch tasks so none of their callbacks runs
		// against this destroyed activity.
		terminateTasks();
		super.onDestroy();
	}

	/***********************************************
	 * Sliding Menu Listener
	 ***********************************************/
	@Override
	public void onOpened() {
		// Opening and closing the side menu pause and resume the home pager.
		pasueHomePager();
	}

	@Override
	public void onClosed() {
		resumeHomePager();
	}

	/*****************************************
	 * Ad Function
	 ******************************************/
	public void initAd() {

		// A new interstitial object is made on each call. The listener shows the ad as soon as it
		// loads, and nothing else runs on failure. The unit id comes from a string resource and
		// the request carries no extra targeting.
		mInterstitialAd = new PublisherInterstitialAd(this);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}
		});

		// Defined in res/values/strings.xml
		mInterstitialAd.setAdUnitId(getString(R.string.AD_CRAZY_UNIT_ID));

		PublisherAdRequest.Builder publisherAdRequestBuilder;
		publisherAdRequestBuilder = new PublisherAdRequest.Builder();

		PublisherAdRequest publisherAdRequest = publisherAdRequestBuilder
				.build();
		mInterstitialAd.loadAd(publisherAdRequest);
	}

	public void popPickMainCategoryDialog() {
		// Not cancelable, so back and outside taps leave it open; only the dialog's own controls
		// close it.
		FragmentManager fm = getSupportFragmentManager();
		PickMainCategoryDialog dFragment = new PickMainCategoryDialog();
		dFragment.setCancelable(false);
		dFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Custom_Dialog);
		dFragment.show(fm, "Dialog Fragment");
	}

	// ******************Tutorial******************

	public void toBookmarkBloger() {
		// CLEAR_TOP is set on the intent, and a launch failure is printed and otherwise ignored.
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, BookmarkBlogerActivity.class);

		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ******************Views******************
	protected void connectViews() {
		// Binds every view field this activity uses; it has to run before setHeader,
		// initialActionButtons and showTutorial, which all dereference these fields.
		mGradientTopImageView = (ImageView) findViewById(R.id.img_gradient_top);
		mMenuButton = (Button) findViewById(R.id.btn_menu);
		mBackButton = (Button) findViewById(R.id.btn_back);
		mBusSearchButton = (Button) findViewById(R.id.btn_action_bus_search);
		mFoodSearchButton = (Button) findViewById(R.id.btn_action_food_search);
		mCouponButton = (Button) findViewById(R.id.btn_action_coupon);
		mNumberOfNewCouponTextView = (TextView) findViewById(R.id.text_number_of_new_coupon);
		mHeaderFrameLayout = (FrameLayout) findViewById(R.id.fl_header);
		mActionBubbleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_action_bubble);
		mActionBlockImageView = (ImageView) findViewById(R.id.img_action_bubble_bg_block);
		mActionBubbleBgImageView = (ImageView) findViewById(R.id.img_action_bubble_bg);
		mActionAnchorImageView = (ImageView) findViewById(R.id.img_action_bubble_anchor);
		mFoodFrameLayout = (FrameLayout) findViewById(R.id.fl_action_bubble_foodsearch_fragment_container);
		mBusFrameLayout = (FrameLayout) findViewById(R.id.fl_action_bubble_bussearch_fragment_container);
		mTutorialLayout = (RelativeLayout) findViewById(R.id.rl_tutorial);
		mTutorialImageView = (ImageView) findViewById(R.id.img_menu_swipe_right);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_main);
		mReload = (Reload) findViewById(R.id.reload_main);

	}

	public ProgressLoading getProgressLoading() {
		return mProgressLoading;
	}

	public Reload getReload() {
		return mReload;
	}

	/**
	 * Registers for push messages only when Play Services report SUCCESS, and records the outcome
	 * in AppApplication.GCM_isAppsRunning either way.
	 */
	private void registerGCM() {

		// Check device for Play Services APK.
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());

		if (status == ConnectionResult.SUCCESS) {
			GCMUtil.setGCMSenderId("YOUR_GCM_SENDER_ID");
			GCMUtil.registerGCM(this);
			AppApplication.GCM_isAppsRunning = true;
		} else {
			AppApplication.GCM_isAppsRunning = false;
		}
	}

	/*****************************************
	 * Tutorial
	 ******************************************/
	private void showTutorial() {

		// Shown only while the preference says the menu tutorial is pending. The swipe hint is
		// placed just below the featured post image scaled to screen width. Example: a 300 by 200
		// featured post on a 1080 pixel screen gives (1080 / 300) * 200 = 720 pixels of top
		// margin.
		if (AppApplication.sPreferences.isMenuTutorial()) {
			float oW = getResources().getDimension(R.dimen.featured_post_width);
			float oH = getResources().getDimension(R.dimen.featured_post_height);
			float sW = AppApplication.SCREEN_WIDTH;

			float sH = (sW / oW) * oH;

			((ViewGroup.MarginLayoutParams) mTutorialImageView.getLayoutParams()).topMargin = (int) sH;

			mTutorialLayout.setVisibility(View.VISIBLE);

			// The cast fails unless the image's drawable is an AnimationDrawable; the empty catch
			// then leaves a still image.
			try {
				((AnimationDrawable) mTutorialImageView.getDrawable()).start();
			} catch (Exception e) {
			}

			// The first touch anywhere on the overlay fades it out and may start the
			// change-password flow; returning false leaves the event unconsumed.
			mTutorialLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideTutorial();
					goToChangePassword();
					return false;
				}
			});
		}

	}

	// Fade Out animation
	private void hideTutorial() {
		// The listener is removed first so touches during the one-second fade do not trigger the
		// hide and password check again, and the preference is cleared so the tutorial never
		// returns.
		mTutorialLayout.setOnTouchListener(null);
		AppApplication.sPreferences.setMenuTutorial(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The alpha animation alone does not change the view's visibility, so without
				// setting GONE here the overlay would reappear and keep taking touches.
				mTutorialLayout.setVisibility(View.GONE);
			}
		});
		mTutorialLayout.startAnimation(alphaAnimation);
	}

	// ******************Header******************
	public void setHeader() {
		// The three values come from the cached getters, so a caller that changes names must clear
		// or set the cache first, as setPost does before calling here again.
		View header = null;
		String key = getCategoryKey();
		String catNameSmall = getCategoryNameSmall();
		String catNameLarge = getCategoryNameLarge();

		// key must not be null. Home gets its own header with the menu button and menu tap, and the
		// post header serves every other listed key, including the escaped category keys. A key in
		// neither list inflates nothing and leaves the current header in place.
		if (key.equals("home")) {
			header = View.inflate(this, R.layout.header_home, null);
			mMenuButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.GONE);
			mHeaderFrameLayout.setOnClickListener(new OnMenuClickListener());
		} else if (key.equals("food")
				|| key.equals("\u6d41\u884c\u7576\u9053")
				|| key.equals("blog")
				|| key.equals("\u9999\u6e2f\u5341\u5927")
				|| key.equals("\u751f\u6d3b\u5225\u518a")
				|| key.equals("food_girl")
				|| key.equals("blogger")
				|| key.equals("facebook_map") || key.equals("facebook_friends")
				|| key.equals("facebook_party")
				|| key.equals("food_map_detail")
				|| key.equals("food_map_following")
				|| key.equals("facebook_friend_map")
				|| key.equals("foos_friend_detail")
				|| key.equals("food_star_map")
				|| key.equals("food_star_map_detail")) {
			if (key.equals("blogger")) {
				key = "blog";
			} else if (key.equals("food_girl")) {
				key = "food";
			}

			// A fresh header view is inflated on every call and replaces the previous one at the
			// end of this method, so no state from the old header carries over.
			header = View.inflate(this, R.layout.header_post, null);

			ImageView bgImageView = (ImageView) header
					.findViewById(R.id.img_headerBg);
			TextView smallTitleTextView = (TextView) header
					.findViewById(R.id.text_header_small);
			TextView largeTitleTextView;

			// With both names present the large title goes into the second large text view; with
			// only one present it uses the first.
			if (catNameSmall != null && catNameLarge != null) {
				largeTitleTextView = (TextView) header
						.findViewById(R.id.text_header_large_2);
			} else {
				largeTitleTextView = (TextView) header
						.findViewById(R.id.text_header_large);
			}

			if (catNameSmall != null) {
				smallTitleTextView.setText(catNameSmall);
				smallTitleTextView.setVisibility(View.VISIBLE);
			} else {
				smallTitleTextView.setVisibility(View.GONE);
			}

			if (catNameLarge != null) {
				largeTitleTextView.setText(catNameLarge);
				largeTitleTextView.setVisibility(View.VISIBLE);
			} else {
				largeTitleTextView.setVisibility(View.GONE);
			}

			// Only the party page lets touches on the top gradient go unconsumed by its listener.
			if (key.equals("facebook_party")) {
				mGradientTopTouchable = false;
			} else {
				mGradientTopTouchable = true;
			}

			// Map and detail pages show a back button and make the header tap go back; the friend
			// map pages also hide the background image and both titles.
			if (key.equals("food_map_detail") || key.equals("food_map_following")
					|| key.equals("food_star_map")
					|| key.equals("food_star_map_detail")) {
				mMenuButton.setVisibility(View.GONE);
				mBackButton.setVisibility(View.VISIBLE);
				mHeaderFrameLayout.setOnClickListener(new OnBackClickListener());
			} else if (key.equals("facebook_friend_map")
					|| key.equals("foos_friend_detail")) {
				bgImageView.setVisibility(View.GONE);
				mMenuButton.setVisibility(View.GONE);
				mBackButton.setVisibility(View.VISIBLE);
				smallTitleTextView.setVisibility(View.GONE);
				largeTitleTextView.setVisibility(View.GONE);
				mHeaderFrameLayout.setOnClickListener(new OnBackClickListener());
			} else {
				mMenuButton.setVisibility(View.VISIBLE);
				mBackButton.setVisibility(View.GONE);
				mHeaderFrameLayout.setOnClickListener(new OnMenuClickListener());
			}
		}

		if (header != null) {
			mHeaderFrameLayout.removeAllViews();
			mHeaderFrameLayout.addView(header);
		}
	}

	/**
	 * Header and menu button taps open the side menu.
	 */
	private class OnMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showMenu();
		}
	}

	/**
	 * Routes header and back button taps through onBackPressed, so they follow the same back rules
	 * as the system key.
	 */
	private class OnBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	// ******************Bubbles******************
	private void initialActionButtons() {
		// Starts with the badge, block layer and bubble hidden and both search containers
		// invisible but still laid out, so their fragments keep their views.
		mNumberOfNewCouponTextView.setVisibility(View.GONE);
		mActionBlockImageView.setVisibility(View.GONE);
		mActionBubbleRelativeLayout.setVisibility(View.GONE);
		mFoodFrameLayout.setVisibility(View.INVISIBLE);
		mBusFrameLayout.setVisibility(View.INVISIBLE);

		isActionBubbleLocked = false;

		// Any touch on the dimmed layer outside the bubble closes it and is consumed.
		mActionBlockImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeActionBubble();
				return true;
			}
		});

		// The bubble's background consumes its own touches, so taps inside the bubble never reach
		// the closing layer underneath.
		mActionBubbleBgImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Each button logs its event with the current category's display name, looked up from the
		// category key.
		mBusSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionButtonClicked("bus_search");
				GRTrackingManager.logEvent(
						MainActivity.this,
						"Bus Search Selected",
						GRTrackingManager.getFlurryMap("Bus Search",
								Categories.getCategoryNameByKey(getCategoryKey())));
			}
		});

		mFoodSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionButtonClicked("food_search");
				GRTrackingManager.logEvent(
						MainActivity.this,
						"Food Search Selected",
						GRTrackingManager.getFlurryMap("Food Search",
								Categories.getCategoryNameByKey(getCategoryKey())));
			}
		});

		mCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toCoupon();
				GRTrackingManager.logEvent(
						MainActivity.this,
						"Coupon Section Selected",
						GRTrackingManager.getFlurryMap("Section",
								Categories.getCategoryNameByKey(getCategoryKey())));
			}
		});

	}

	/**
	 * Tied to the block layer's visibility; closeActionBubble hides that layer at once, so this
	 * turns false as soon as a close starts, while the bubble is still animating.
	 */
	public boolean isActionBubbleShow() {
		return mActionBlockImageView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens SearchActivity with the search type as its category key; a launch failure is silently
	 * ignored.
	 */
	private void onActionButtonClicked(String key) {
		Intent intent = new Intent();

		intent.setClass(this, SearchActivity.class);
		intent.putExtra("category_key", key);

		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * performClick goes through the same listener as a real tap, so the search screen opens and
	 * the event is logged.
	 */
	public void showFoodSearch() {
		mFoodSearchButton.performClick();
	}

	private void showActionBubble(final String key) {
		mCurrentActionBubble = key;
		int topMargin;
		int rightMargin = 0;

		mActionBlockImageView.bringToFront();
		mActionBubbleRelativeLayout.bringToFront();
		topMargin = getResources().getDimensionPixelOffset(
				R.dimen.action_bubble_anchor_margin_top);
		if ("bus_search".equals(key)) {
			mBusSearchButton.bringToFront();

			rightMargin = getResources().getDimensionPixelOffset(
					R.dimen.action_bubble_bus_anchor_margin_right);
		}

		else if ("food_search".equals(key)) {
			mFoodSearchButton.bringToFront();

			rightMargin = getResources().getDimensionPixelOffset(
					R.dimen.action_bubble_food_anchor_margin_right);
		}

		((ViewGroup.MarginLayoutParams) mActionAnchorImageView.getLayoutParams()).rightMargin = rightMargin;

		mActionBubbleOpenAnimation = getActionBubbleOpenAnimation(
				AppApplication.SCREEN_WIDTH - rightMargin
						- mActionAnchorImageView.getWidth() / 2, topMargin);
		mActionBubbleOpenAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mActionBlockImageView.setVisibility(View.VISIBLE);
						mActionBubbleRelativeLayout
								.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if ("bus_search".equals(key)) {
											mBusFrameLayout
													.setVisibility(View.VISIBLE);
											mFoodFrameLayout
													.setVisibility(View.INVISIBLE);

											mActionBubbleBusFragment.resume();
										} else if ("food_search".equals(key)) {
											mBusFrameLayout
													.setVisibility(View.INVISIBLE);
											mFoodFrameLayout
													.setVisibility(View.VISIBLE);

											mActionBubbleFoodFragment.resume();
										}
									}
								});
							}
						}, 100);
					}
				});

		mActionBubbleRelativeLayout.clearAnimation();
		mActionBubbleRelativeLayout.startAnimation(mActionBubbleOpenAnimation);

		if (mCurrentActionBubbleType != null) {
			GRTrackingManager.logEventTimeEnd(mCurrentActionBubbleType);
		}
		if ("bus_search".equals(key)) {
			mCurrentActionBubbleType = "Bus Search Selected";
		} else if ("food_search".equals(key)) {
			mCurrentActionBubbleType = "Food Search Selected";
		}

		if (mCurrentActionBubbleType != null) {
			GRTrackingManager.logEventTimeStart(mCurrentActionBubbleType, null);
		}

		getSlidingMenu().setSlidingEnabled(false);
		pasueHomePager();

	}

	/**
	 * Pops any search result first, then re-enables menu sliding. The scale pivot is the anchor's
	 * centre on x and its top margin on y; for example, width 1080, right margin 120 and anchor
	 * width 40 give 1080 - 120 - 20 = 940.
	 */
	private void closeActionBubble() {
		backToSearch();
		getSlidingMenu().setSlidingEnabled(true);
		resumeHomePager();
		if (mCurrentActionBubbleType != null) {
			GRTrackingManager.logEventTimeEnd(mCurrentActionBubbleType);
			mCurrentActionBubbleType = null;
		}
		final int rightMargin = AppApplication.SCREEN_WIDTH
				- ((ViewGroup.MarginLayoutParams) mActionAnchorImageView
						.getLayoutParams()).rightMargin
				- mActionAnchorImageView.getWidth() / 2;
		final int topMargin = ((ViewGroup.MarginLayoutParams) mActionAnchorImageView
				.getLayoutParams()).topMargin;
		mActionBubbleCloseAnimation = getActionBubbleCloseAnimation(rightMargin,
				topMargin);
		mActionBubbleCloseAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isActionBubbleLocked = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Both containers go invisible as soon as the bubble has shrunk, and the
						// fragment pause waits another 150 ms before the lock is released.
						mActionBubbleRelativeLayout.setVisibility(View.GONE);
						mBusFrameLayout.setVisibility(View.INVISIBLE);
						mFoodFrameLayout.setVisibility(View.INVISIBLE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if ("bus_search"
												.equals(mCurrentActionBubble)) {
											mActionBubbleBusFragment.pause();
										} else if ("food_search"
												.equals(mCurrentActionBubble)) {
											mActionBubbleFoodFragment.pause();
										}
										mCurrentActionBubble = null;
										isActionBubbleLocked = false;
									}
								});
							}
						}, 150);
					}
				});

		mActionBubbleRelativeLayout.startAnimation(mActionBubbleCloseAnimation);
		// Hidden straight away, without waiting for the animation, so isActionBubbleShow reports
		// closed at once.
		mActionBlockImageView.setVisibility(View.GONE);
	}

	// ******************Fragments******************
	private void setMenuFragment(Bundle savedInstanceState) {
		// On a restore the fragment manager has already recreated the menu fragment, so it is
		// looked up rather than added again, which would stack a second copy.
		setBehindContentView(R.layout.layout_fragment_menu_container);

		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mMenuFragment = new MenuFargment();
			t.replace(R.id.fl_menu_fragment_container, mMenuFragment);
			t.commit();
		} else {
			mMenuFragment = (MenuFargment) this.getSupportFragmentManager()
					.findFragmentById(R.id.fl_menu_fragment_container);
		}

		// Left menu opened only by dragging from the screen edge, with no parallax and no fade on
		// the content behind.
		SlidingMenu sm = getSlidingMenu();
		sm.setOnOpenedListener(this);
		sm.setOnClosedListener(this);
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setBehindOffset((int) getResources().getDimension(
				R.dimen.slidingmenu_offset));
		sm.setBehindScrollScale(0f);
		sm.setFadeDegree(0f);
	}

	/**
	 * Only a restore needs this lookup; on a fresh start mMainFragment is set the first time
	 * startFragmentAtMain runs.
	 */
	private void setMainFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mMainFragment = this.getSupportFragmentManager()
					.findFragmentById(R.id.fl_main_fragment_container);
		}
	}

	public boolean isMenuOpened() {
		return getSlidingMenu().isMenuShowing();
	}

	// Action Bubble Fragment
	private void setActionBubbleBusSearchFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (this.getSupportFragmentManager().findFragmentById(
					R.id.fl_action_bubble_bussearch_fragment_container) instanceof BusSearchFragment) {
				mActionBubbleBusFragment = (BusSearchFragment) this
						.getSupportFragmentManager()
						.findFragmentById(
								R.id.fl_action_bubble_bussearch_fragment_container);
			}
		} else {
			setBusSearch();
		}
	}

	private void setActionBubbleFoodSearchFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (this.getSupportFragmentManager().findFragmentById(
					R.id.fl_action_bubble_foodsearch_fragment_container) instanceof FoodSearchFragment) {
				mActionBubbleFoodFragment = (FoodSearchFragment) this
						.getSupportFragmentManager()
						.findFragmentById(
								R.id.fl_action_bubble_foodsearch_fragment_container);
			}
		} else {
			setFoodSearch();
		}
	}

	// Initiate Fragments
	private void resumeMainIfExist() {
		// One resume after a handled activity result is skipped, because the handler may already
		// have started the next screen; the flag is cleared for the resume after that.
		if (isActivityResult) {
			isActivityResult = false;
		} else {
			try {
				// Attaches the remembered fragment again after clearMainFragment removed it
				// without a replacement.
				if (mMainFragment != null && !mMainFragment.isAdded()) {
					startFragmentAtMain(mMainFragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The field is updated before commit, and commit only schedules the replace, so the new
	 * fragment attaches on a later pass of the main thread. Committing after the activity state is
	 * saved throws, which is why callers wrap this in try/catch.
	 */
	public void startFragmentAtMain(Fragment fragment, boolean hasBack)
			throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtMain");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mMainFragment = fragment;
			t.replace(R.id.fl_main_fragment_container, fragment);
			t.commit();
		}
	}

	public void startFragmentAtMain(Fragment fragment) throws Exception {
		startFragmentAtMain(fragment, false);
	}

	// Clear Fragments
	public void clearMainFragment(boolean hasBack) {
		// Hides the spinner and reload view first, so a new load starts from a clean state. The
		// fragment is removed but still remembered in mMainFragment.
		mProgressLoading.setVisibility(View.INVISIBLE);
		mReload.setVisibility(View.INVISIBLE);

		try {
			if (mMainFragment != null) {
				Utility.Log("clearMainFragment");
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();

				t.remove(mMainFragment);
				t.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clearMainFragment() {
		clearMainFragment(false);
	}

	// ******************Menu Actions******************
	public void backToHome() {
		// A bundle holding only the home key; refreshContent without back flags then drops the
		// second-level back target.
		Bundle bundle = new Bundle();

		bundle.putString("category_key", "home");

		refreshContent(bundle);
	}

	// *************Setting Fragments******************
	// Action Bubble Fragment
	private void setBusSearch() {
		mActionBubbleBusFragment = new BusSearchFragment();

		try {
			startBusFragmentAtActionBubble(mActionBubbleBusFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a bus search result in the bubble on top of the form, using a back stack entry so
	 * backToSearch can return to the form.
	 */
	private void setBusSearchResult(Bundle bundle) {
		Fragment fragment = new BusSearchResultFragment();
		fragment.setArguments(bundle);

		try {
			replaceBusFragmentAtActionBubble(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFoodSearch() {
		mActionBubbleFoodFragment = new FoodSearchFragment();
		try {
			startFoodFragmentAtActionBubble(mActionBubbleFoodFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the bus result, in the food container.
	 */
	private void setFoodSearchResult(Bundle bundle) {
		Fragment fragment = new FoodSearchResultFragment();
		fragment.setArguments(bundle);

		try {
			replaceFoodFragmentAtActionBubble(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for the first fragment in the bubble: no back stack entry, and pending transactions run
	 * at once so the fragment is attached before the caller uses it. An already added fragment
	 * yields an empty commit.
	 */
	public void startBusFragmentAtActionBubble(Fragment fragment)
			throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_bussearch_fragment_container,
						fragment);
			}
			t.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Result pages are added to the back stack, which is what lets onBackPressed and backToSearch
	 * pop back to the search form. The commit is not executed at once.
	 */
	public void replaceBusFragmentAtActionBubble(Fragment fragment)
			throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_bussearch_fragment_container,
						fragment);
				t.addToBackStack(null);
			}
			t.commit();
		}
	}

	/**
	 * Food-container counterpart of startBusFragmentAtActionBubble, with the same immediate
	 * execution and no back stack.
	 */
	public void startFoodFragmentAtActionBubble(Fragment fragment)
			throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_foodsearch_fragment_container,
						fragment);
			}
			t.commit();
			this.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Food-container counterpart of replaceBusFragmentAtActionBubble, with the same back stack
	 * entry.
	 */
	public void replaceFoodFragmentAtActionBubble(Fragment fragment)
			throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_foodsearch_fragment_container,
						fragment);
				t.addToBackStack(null);
			}
			t.commit();
		}
	}

	/**
	 * Keys other than the two result keys are ignored.
	 */
	public void toSearchResult(String key, Bundle bundle) {
		if ("bus_search_result".equals(key)) {
			setBusSearchResult(bundle);
		} else if ("food_search_result".equals(key)) {
			setFoodSearchResult(bundle);
		}
	}

	public void backToSearch() {
		try {
			// Pops the latest back stack entry at once; with an empty stack nothing changes. Then
			// the container of the open bubble is shown and its search fragment resumed, and with
			// no open bubble nothing is shown.
			this.getSupportFragmentManager().popBackStackImmediate();
			if ("bus_search".equals(mCurrentActionBubble)) {
				mBusFrameLayout.setVisibility(View.VISIBLE);
				mFoodFrameLayout.setVisibility(View.INVISIBLE);

				mActionBubbleBusFragment.resume();
			} else if ("food_search".equals(mCurrentActionBubble)) {
				mBusFrameLayout.setVisibility(View.INVISIBLE);
				mFoodFrameLayout.setVisibility(View.VISIBLE);

				mActionBubbleFoodFragment.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the menu fragment's onResume directly to make it refresh, outside the normal
	 * lifecycle.
	 */
	public void refreshMenuLayout() {
		mMenuFragment.onResume();
	}

	// ******************APIs Caching******************
	private void apisCaching() {
		// The three requests run independently, and each stores its result in an AppApplication
		// static for other screens.
		getAllCategory();
		getFoodCriterias();
		getBusStops();
	}

	/**
	 * Any running request is cancelled first so only one is in flight. A null result starts the
	 * same request again straight away, with no delay or limit, until one succeeds or onDestroy
	 * cancels it.
	 */
	private void getAllCategory() {
		if (mGetAllCategoryTask != null) {
			mGetAllCategoryTask.cancelTask();
			mGetAllCategoryTask = null;
		}
		mGetAllCategoryTask = new ConnectionManager.GetAllCategoryTask() {
			@Override
			protected void onPostExecute(Categories result) {
				super.onPostExecute(result);
				if (result != null) {
					AppApplication.sCatagories = result;

					if (mMenuFragment != null) {
						mMenuFragment.setMenuList(AppApplication.sCatagories);
					}
				} else {
					getAllCategory();
				}

			}
		};
		mGetAllCategoryTask.startTask();
	}

	/**
	 * Same cancel and retry pattern as getAllCategory; a result is also given to the food search
	 * fragment if one exists.
	 */
	private void getFoodCriterias() {
		if (mGetFoodCriteriasTask != null) {
			mGetFoodCriteriasTask.cancelTask();
			mGetFoodCriteriasTask = null;
		}
		mGetFoodCriteriasTask = new ConnectionManager.GetFoodCriteriasTask() {
			@Override
			protected void onPostExecute(DataObjectManager.FoodCriterias result) {
				super.onPostExecute(result);
				if (result != null) {
					AppApplication.sFoodCriterias = result;

					if (mActionBubbleFoodFragment != null) {
						mActionBubbleFoodFragment
								.setFoodCriterias(AppApplication.sFoodCriterias);
					}
				} else {
					getFoodCriterias();
				}

			}
		};
		mGetFoodCriteriasTask.startTask();
	}

	/**
	 * Same cancel and retry pattern; a result is also given to the bus search fragment if one
	 * exists.
	 */
	private void getBusStops() {
		if (mGetBusStopsTask != null) {
			mGetBusStopsTask.cancelTask();
			mGetBusStopsTask = null;
		}
		mGetBusStopsTask = new ConnectionManager.GetBusStopsTask() {
			@Override
			protected void onPostExecute(DataObjectManager.BusStops result) {
				super.onPostExecute(result);
				if (result != null) {
					AppApplication.sBusStops = result;

					if (mActionBubbleBusFragment != null) {
						mActionBubbleBusFragment
								.setBusStops(AppApplication.sBusStops);
					}
				} else {
					getBusStops();
				}

			}
		};
		mGetBusStopsTask.startTask();
	}

	/**
	 * Rebuilds the current page from the stored mPosts without a new request; setPost then picks
	 * the list or card fragment from the post style preference as it stands now.
	 */
	public void switchView() {
		if (canSwitchView()) {
			clearMainFragment();
			setPost(mPosts);
			showContent();
		}
	}

	public void refreshContent(Bundle bundle, boolean hasBack, boolean isCentral) {
		// A null bundle leaves the current page unchanged. When no back bundle has been stored,
		// onBackPressed therefore does nothing on the map pages.
		if (bundle != null) {
			// Clearing the cached fields comes before getArguments is read again, and stopGetPost
			// cancels in-flight loads so a late result cannot render the page being left. Example:
			// toFoodGirlPost passes key food_girl with no back flags, so the back targets stay,
			// the header becomes a post header, and getPost starts getFoodGirlPost with the girl's
			// id.
			clearArguments();
			stopGetPost();

			clearMainFragment(hasBack);
			// hasBack alone stores the bundle as the first-level back target. isCentral stores it
			// as the second-level target whatever hasBack is. onBackPressed picks one of these by
			// the current key. Home and first-level pages drop the second-level target, so a
			// detail opened later does not step back to a page left earlier.
			if (hasBack && !isCentral) {
				mBackBundle = bundle;
				mSecondBackBundle = null;
			} else if (isCentral) {
				mSecondBackBundle = bundle;
			} else if ("home".equals(bundle.getString("category_key"))) {
				mSecondBackBundle = null;
			}

			// getArguments rebuilds from the launch intent's extras here, and the new bundle's
			// entries are laid over it; setHeader and getPost then read the new values.
			getArguments().putAll(bundle);

			setHeader();
			getPost();
		}
	}

	/**
	 * Stores no second-level target.
	 */
	public void refreshContent(Bundle bundle, boolean hasBack) {
		refreshContent(bundle, hasBack, false);
	}

	/**
	 * Plain navigation with no back target stored; only a home bundle changes the stored targets,
	 * dropping the second-level one.
	 */
	public void refreshContent(Bundle bundle) {

		refreshContent(bundle, false);
	}

	private void resumeHomePager() {
	}

	private void pasueHomePager() {
	}

	// ******************show Posts******************
	private void setPost(DataObjectManager.SimplePost posts) {
		// Picks the fragment by key; every key outside the named ones gets the list or card post
		// fragment, chosen by the post style preference (1 means list). Home goes to the landing
		// page and leaves fragment null, so the block below is skipped and mPosts is not updated.
		Fragment fragment = null;
		String key = getCategoryKey();

		if (key.equals("home")) {
			toLandingFragment();
		} else if (key.equals("food_girl")) {
			// Food girl and blogger pages take their header names from the loaded data and rebuild
			// the header; the cast assumes the loader for that key produced this subclass.
			DataObjectManager.FoodGirl foodGirl = ((DataObjectManager.FoodGirlPost) posts).foodGirl;

			setCategoryNameSmall(foodGirl.full_cat_title);
			setCategoryNameLarge(foodGirl.name);
			setHeader();
			fragment = new FoodGirlPostFragment();
		} else if (key.equals("blogger")) {
			DataObjectManager.Blogger blogger = ((DataObjectManager.BloggerPost) posts).blogger;

			setCategoryNameSmall(blogger.full_cat_title);
			setCategoryNameLarge(blogger.name);
			setHeader();
			fragment = new BloggerPostFragment();
		} else if (key.equals("facebook_map")) {
			fragment = new FoodMapFragment();
		} else if (key.equals("food_map_detail")) {
			fragment = new FoodMapDetailFragment();
		} else if (key.equals("food_map_following")) {
			fragment = new FoodMapFollowingFragment();
		} else if (key.equals("facebook_party")) {
			fragment = new PartyFragment();
		} else if (key.equals("facebook_friends")) {
			fragment = new FoodFriendsFragment();
		} else if (key.equals("facebook_friend_map")) {
			fragment = new FoodFriendMapFragment();
		} else if (key.equals("foos_friend_detail")) {
			fragment = new FoodFriendMapDetailFragment();
		} else if (key.equals("food_star_map")) {
			fragment = new FoodStarMapFragment();
		} else if (key.equals("food_star_map_detail")) {
			fragment = new FoodStarMapDetailFragment();
		} else {
			if (AppApplication.sPreferences.getPostStyle() == 1) {
				fragment = new PostListviewFragment();
			} else {
				fragment = new PostCardviewFragment();
			}
		}

		if (fragment != null) {
			// Every fragment built here receives the current key, id and posts in a fresh bundle.
			mPosts = posts;

			Bundle bundle = new Bundle();
			bundle.putString("category_key", getCategoryKey());
			bundle.putString("category_id", getCategoryId());
			bundle.putSerializable("posts", mPosts);

			fragment.setArguments(bundle);

			try {
				if ("food_map_detail".equals(key)
						|| "food_map_following".equals(key)
						|| "facebook_friend_map".equals(key)
						|| "foos_friend_detail".equals(key)
						|| "food_star_map".equals(key)
						|| "food_star_map_detail".equals(key)) {
					startFragmentAtMain(fragment, true);
				} else {
					startFragmentAtMain(fragment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Ends timing of the previous view, then times the new one. Keys in neither list, such as
		// the remaining escaped key, keep the previous name, which is restarted.
		if (mCurrentViewType != null) {
			GRTrackingManager.logEventTimeEnd(mCurrentViewType);
		}
		String catKey = getCategoryKey();
		if (catKey.equals("home")
				|| catKey.equals("food_girl")
				|| catKey.equals("blogger")
				|| catKey.equals("facebook_map")
				|| catKey.equals("facebook_friends")
				|| catKey.equals("facebook_party")
				|| catKey.equals("food_map_detail")
				|| catKey.equals("food_map_following")
				|| catKey.equals("facebook_friend_map")
				|| catKey.equals("foos_friend_detail")
				|| catKey.equals("food_star_map")
				|| catKey.equals("food_star_map_detail")) {
			mCurrentViewType = "List View";
		} else if (catKey.equals("food")
				|| catKey.equals("\u6d41\u884c\u7576\u9053")
				|| catKey.equals("blog")
				|| catKey.equals("\u9999\u6e2f\u5341\u5927")) {
			mCurrentViewType = AppApplication.sPreferences.getPostStyle() == 1 ? "List View"
					: "Card View ";
		}
		GRTrackingManager.logEventTimeStart(mCurrentViewType, null);
	}

	/**
	 * Used for food id 462 and blog id blogger_list; no request is made here and mPosts is left as
	 * it was.
	 */
	private void setProfileList() {
		Fragment fragment = new ProfileListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_key", getCategoryKey());
		bundle.putString("category_id", getCategoryId());
		bundle.putString("category_name_small", getCategoryNameSmall());

		fragment.setArguments(bundle);

		try {
			startFragmentAtMain(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for food id food_star_list; an empty SimplePost fills the posts argument, and the view
	 * type is set to List View directly.
	 */
	private void setFoodStarList() {
		Fragment fragment = new FoodStarListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_key", getCategoryKey());
		bundle.putString("category_id", getCategoryId());
		bundle.putString("category_name_small", getCategoryNameSmall());

		DataObjectManager.SimplePost dummy = new DataObjectManager.SimplePost();
		bundle.putSerializable("posts", dummy);
		fragment.setArguments(bundle);

		try {
			startFragmentAtMain(fragment, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mCurrentViewType = "List View";
	}

	// ******************get Posts******************
	private void getPost() {
		// Maps the current key, and for food and blog also the id, to a loader. Keys other than
		// home must be non-null, and food and blog need a non-null id. A key matching none of the
		// branches loads nothing, which leaves the main container empty after refreshContent's
		// clear.
		String key = getCategoryKey();
		String id = getCategoryId();
		if ("home".equals(key)) {
			toLandingFragment();
		} else if (key.equals("food")) {
			if (id.equals("462")) {
				setProfileList();
			} else if (id.equals("food_star_list")) {
				setFoodStarList();
			} else {
				getFoodPost(id);
			}
		} else if (key.equals("\u6d41\u884c\u7576\u9053")) {
			getTrendPost(id);
		} else if (key.equals("blog")) {
			if (id.equals("blogger_list")) {
				setProfileList();
			} else {
				getBlogPost(id);
			}
		} else if (key.equals("\u9999\u6e2f\u5341\u5927")) {
			getTop10Post(id);
		} else if (key.equals("\u751f\u6d3b\u5225\u518a")) {
			getLiftSpecialPost();
		} else if (key.equals("blogger")) {
			getBloggerPost(id);
		} else if (key.equals("food_girl")) {
			getFoodGirlPost(id);
		} else if (key.equals("facebook_map")) {
			getFoodMapPost();
		} else if (key.equals("facebook_friends")) {
			getFoodFriendsPost();
		} else if (key.equals("facebook_party")) {
			getFoodPartyPost();
		} else if (key.equals("food_map_detail")) {
			getFoodMapDetailPost();
		} else if (key.equals("food_map_following")) {
			getFoodMapFollowingPost();
		} else if (key.equals("facebook_friend_map")) {
			getFoodFriendMapPost();
		} else if (key.equals("foos_friend_detail")) {
			getFoodFriendMapDetailPost();
		} else if (key.equals("food_star_map")) {
			getFoodFriendMapPost();
		} else if (key.equals("food_star_map_detail")) {
			getFoodFriendMapDetailPost();
		}
	}

	/*****************************************
	 * Landing Page
	 *****************************************/
	private void toLandingFragment() {
		// The landing page gets key, id and small name only; no post data is passed.
		Fragment fragment = new LandingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_key", getCategoryKey());
		bundle.putString("category_id", getCategoryId());
		bundle.putString("category_name_small", getCategoryNameSmall());

		fragment.setArguments(bundle);

		try {
			startFragmentAtMain(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****************************************
	 * Categories Post
	 ******************************************/
	private void getHomePost() {
		if (mHomePost != null) {
			setPost(mHomePost);
		} else {
			if (mGetHomePostTask != null) {
				mGetHomePostTask.cancelTask();
				mGetHomePostTask = null;
			}
			mGetHomePostTask = new ConnectionManager.GetHomePostTask() {
				@Override
				protected void onPreExecute() {
					mReload.setVisibility(View.INVISIBLE);
					mProgressLoading.setVisibility(View.VISIBLE);

					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.HomePost result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					if (result != null) {

						setPost(result);

					} else {
						mReload.setReloadClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getHomePost();
							}
						});
						mReload.setVisibility(View.VISIBLE);
					}
				}
			};
			mGetHomePostTask.startTask();
		}

	}

	/**
	 * Every category loader follows this pattern: cancel the previous task of its kind, show the
	 * spinner, request with the fixed arguments 0 and 150, then hand a result to setPost. A null
	 * result shows the reload view, whose click calls the loader again with the same category id.
	 */
	private void getFoodPost(final String catId) {
		if (mGetFoodPostByCategoryTask != null) {
			mGetFoodPostByCategoryTask.cancelTask();
			mGetFoodPostByCategoryTask = null;
		}
		mGetFoodPostByCategoryTask = new ConnectionManager.GetFoodPostByCategoryTask(catId, 0,
				150) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.SimplePost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {

					setPost(result);
				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getFoodPost(catId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetFoodPostByCategoryTask.startTask();
	}

	/**
	 * Same pattern as getFoodPost, for the trend task.
	 */
	private void getTrendPost(final String catId) {
		if (mGetTrendPostByCategoryTask != null) {
			mGetTrendPostByCategoryTask.cancelTask();
			mGetTrendPostByCategoryTask = null;
		}
		mGetTrendPostByCategoryTask = new ConnectionManager.GetTrendPostByCategoryTask(catId, 0,
				150) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.SimplePost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {

					setPost(result);
				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getTrendPost(catId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetTrendPostByCategoryTask.startTask();
	}

	/**
	 * Same pattern as getFoodPost, for blog posts; this one is public.
	 */
	public void getBlogPost(final String catId) {
		if (mGetBlogPostByCategoryTask != null) {
			mGetBlogPostByCategoryTask.cancelTask();
			mGetBlogPostByCategoryTask = null;
		}
		mGetBlogPostByCategoryTask = new ConnectionManager.GetBlogPostByCategoryTask(catId, 0,
				150) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.SimplePost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {

					setPost(result);

				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getBlogPost(catId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetBlogPostByCategoryTask.startTask();
	}

	/**
	 * Same pattern as getFoodPost, for the top-ten task.
	 */
	private void getTop10Post(final String catId) {
		if (mGetHKTop10PostByCategoryTask != null) {
			mGetHKTop10PostByCategoryTask.cancelTask();
			mGetHKTop10PostByCategoryTask = null;
		}
		mGetHKTop10PostByCategoryTask = new ConnectionManager.GetHKTop10PostByCategoryTask(catId,
				0, 150) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.SimplePost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {

					setPost(result);

				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getTop10Post(catId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetHKTop10PostByCategoryTask.startTask();
	}

	/**
	 * Same pattern, but the task takes no category id, so the reload repeats the same request.
	 */
	private void getLiftSpecialPost() {
		if (mGetLifeSpecialByCategoryTask != null) {
			mGetLifeSpecialByCategoryTask.cancelTask();
			mGetLifeSpecialByCategoryTask = null;
		}
		mGetLifeSpecialByCategoryTask = new ConnectionManager.GetLifeSpecialByCategoryTask(0,
				150) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.SimplePost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {

					setPost(result);

				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getLiftSpecialPost();
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetLifeSpecialByCategoryTask.startTask();
	}

	// ******************get Blogger Posts******************
	private void getBloggerPost(final String bloggerId) {
		// Same pattern, keyed by the blogger id taken from the category id.
		if (mGetBloggerPostTask != null) {
			mGetBloggerPostTask.cancelTask();
			mGetBloggerPostTask = null;
		}
		mGetBloggerPostTask = new ConnectionManager.GetBloggerPostTask(bloggerId) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.BloggerPost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					setPost(result);
				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getBloggerPost(bloggerId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetBloggerPostTask.startTask();
	}

	// ******************get Food Girl Posts******************
	private void getFoodGirlPost(final String girlId) {
		// Loads in two stages: first the food girl's posts, then her gallery cover image through
		// the cached image task. The page is shown only after the image arrives. A failure at
		// either stage shows the reload view, which restarts from the post request. The spinner is
		// hidden after the first stage, so the image load runs without it.
		Utility.Log("getFoodGirlPost: " + girlId);
		if (mGetFoodGirlPostTask != null) {
			mGetFoodGirlPostTask.cancelTask();
			mGetFoodGirlPostTask = null;
		}

		mGetFoodGirlPostTask = new ConnectionManager.GetFoodGirlPostTask(girlId) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(final DataObjectManager.FoodGirlPost result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					// Load the gallery cover image before showing the posts.
					mGetFoodGirlCoverTask = new BaseNetworkManager.GetCachedImageTask(
							MainActivity.this,
							result.foodGirl.galleryCoverImage) {

						@Override
						protected void onPostExecute(Bitmap image) {
							super.onPostExecute(image);
							if (image != null) {
								setPost(result);
							} else {
								mReload.setReloadClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										getFoodGirlPost(girlId);
									}
								});
								mReload.setVisibility(View.VISIBLE);
							}
						}
					};
					mGetFoodGirlCoverTask.startTask();

				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getFoodGirlPost(girlId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};

		mGetFoodGirlPostTask.startTask();
	}

	/*****************************************
	 * Facebook Page
	 *****************************************/
	private void getFoodMapPost() {
		// No request is made for these pages; an empty SimplePost goes straight to setPost.
		setPost(new DataObjectManager.SimplePost());
	}

	private void getFoodFriendsPost() {
		setPost(new DataObjectManager.SimplePost());
	}

	private void getFoodPartyPost() {
		setPost(new DataObjectManager.SimplePost());
	}

	/*****************************************
	 * Food Map Page
	 *****************************************/
	private void getFoodMapDetailPost() {
		// The map item must already be in the arguments under foodmap_item, put there through the
		// bundle given to refreshContent; a missing item gives a post with a null item.
		DataObjectManager.FoodMapDetailPost detailPost = new DataObjectManager.FoodMapDetailPost();
		detailPost.foodMapItem = (DataObjectManager.FoodMapItem) getArguments().getSerializable(
				"foodmap_item");
		setPost(detailPost);
	}

	/**
	 * No request; an empty SimplePost is passed on.
	 */
	private void getFoodMapFollowingPost() {
		setPost(new DataObjectManager.SimplePost());
	}

	/*****************************************
	 * Food Friend Map Page
	 *****************************************/
	private void getFoodFriendMapPost() {
		// Reads the friend from the food_friend argument; a missing entry leaves it null.
		DataObjectManager.FoodFriendPost detailPost = new DataObjectManager.FoodFriendPost();
		detailPost.friend = (DataObjectManager.FacebookFriend) getArguments().getSerializable(
				"food_friend");

		setPost(detailPost);
	}

	/**
	 * Same as getFoodMapDetailPost, reading foodmap_item.
	 */
	private void getFoodFriendMapDetailPost() {
		DataObjectManager.FoodMapDetailPost detailPost = new DataObjectManager.FoodMapDetailPost();
		detailPost.foodMapItem = (DataObjectManager.FoodMapItem) getArguments().getSerializable(
				"foodmap_item");
		setPost(detailPost);
	}

	/*****************************************
	 * Can Switch View
	 ******************************************/
	public boolean canSwitchView() {
		// Returns false before any arguments exist and for the listed keys and ids; those pages
		// are not built as the list or card post fragment. Missing entries read as empty strings,
		// so the checks never dereference null.
		boolean canSwitchView = true;
		if (mCategoryBundle == null) {
			canSwitchView = false;
		} else {
			String catKey = mCategoryBundle.getString("category_key", "");
			String catId = mCategoryBundle.getString("category_id", "");

			if (catKey.equals("home")
					|| catKey.equals("food_girl")
					|| catKey.equals("blogger")
					|| catId.equals("blogger_list")
					|| catId.equals("462")
					|| catId.equals("food_star_list") || catKey
						.equals("facebook_map")
					|| catKey.equals("facebook_friends")
					|| catKey.equals("facebook_party")) {
				canSwitchView = false;
			}
		}

		return canSwitchView;
	}

	/*****************************************
	 * Coupon
	 ******************************************/
	private void getNumberOfNewCoupon() {
		if (mGetNumOfNewCouponTask != null) {
			mGetNumOfNewCouponTask.cancelTask();
			mGetNumOfNewCouponTask = null;
		}
		mGetNumOfNewCouponTask = new ConnectionManager.GetNumOfNewCouponTask(
				AppApplication.sPreferences.getUserEmail()) {
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result != null) {
					setNumberOfNewCoupon(result);
				}
			}
		};
		mGetNumOfNewCouponTask.startTask();
	}

	private void setNumberOfNewCoupon(int number) {
		int boxWidth = 0;
		int boxBgId = 0;
		String text = null;

		if (number > 0 && number <= 9) {
			boxWidth = getResources().getDimensionPixelOffset(
					R.dimen.new_coupon_box_single_digit_width);
			boxBgId = R.drawable.icn_notification_coupon_a;
			text = String.valueOf(number);
		} else if (number > 9 && number <= 99) {
			boxWidth = getResources().getDimensionPixelOffset(
					R.dimen.new_coupon_box_double_digit_width);
			boxBgId = R.drawable.icn_notification_coupon_b;
			text = String.valueOf(number);
		} else if (number > 99) {
			boxWidth = getResources().getDimensionPixelOffset(
					R.dimen.new_coupon_box_double_digit_width);
			boxBgId = R.drawable.icn_notification_coupon_b;
			text = "99+";
		}

		if (text != null) {
			mNumberOfNewCouponTextView.getLayoutParams().width = boxWidth;
			mNumberOfNewCouponTextView.setBackgroundResource(boxBgId);
			mNumberOfNewCouponTextView.setText(text);
			mNumberOfNewCouponTextView.setVisibility(View.VISIBLE);
		} else {
			mNumberOfNewCouponTextView.setVisibility(View.GONE);
		}
	}

	/*****************************************
	 * Handle Uri Scheme
	 ******************************************/
	public boolean handleUriScheme() {
		// The scheme is read and then cleared so it is handled only once. Matching is by substring
		// in the order written, so a link containing both goToCoupon and unlockCoupon is handled
		// as goToCoupon. Only a gathering link returns false; no link or an unmatched one returns
		// true.
		String scheme = getArguments().getString("uri_scheme");
		getArguments().putString("uri_scheme", null);
		if (scheme != null) {

			if (scheme.contains("goToCoupon")) {
				UriHandler.pushToCoupon(this, scheme);
			} else if (scheme.contains("goToBlogger")) {
				UriHandler.uriToBlogger(this, scheme);
			} else if (scheme.contains("unlockCoupon")) {
				UriHandler.unlockCoupon(this, scheme);
			} else if (scheme.contains("goToGathering")) {
				UriHandler.openInvitationList(this, scheme);
				return false;
			}
		}
		return true;
	}

	/*****************************************
	 * Switch to Coupon
	 ******************************************/
	public void toCoupon() {
		// Swaps in the coupon page directly, not through refreshContent, so the arguments, header
		// and back targets stay those of the current page.
		Bundle bundle = new Bundle();
		bundle.putString("category_key", getCategoryKey());
		bundle.putString("category_id", getCategoryId());

		Fragment fragment = new CouponFragment();
		fragment.setArguments(bundle);

		try {
			startFragmentAtMain(fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****************************************
	 * Switch to Detail Activity
	 ******************************************/
	public void toDetail(DataObjectManager.PostItem item) {

		// Null items are ignored. A non-empty lifeSpecialUrl opens the in-app browser; otherwise
		// DetailActivity opens for a result with request code 1, which onActivityResult handles.
		if (item != null) {
			String key = getCategoryKey();

			if (item.lifeSpecialUrl != null && !item.lifeSpecialUrl.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("post_item",
						item);
				bundle.putString("browser_url", item.lifeSpecialUrl);
				Intent intent = new Intent();

				intent.setClass(this, InAppBrowserActivity.class);

				intent.putExtras(bundle);

				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// This is the activity's own argument bundle, so the entries put below also land
				// in it; the cached key and names stay as they are until clearArguments.
				Bundle bundle = getArguments();
				bundle.putSerializable("post_item",
						item);
				if ("blog".equals(key)
						|| "blogger".equals(key)) {
					bundle.putString("category_key", "blog");
					bundle.putString("category_name_small", item.full_cat_title);
					bundle.putString("category_name_large", null);

					String catNameSmall = null, catNameLarge = null;
					String headerName[] = item.full_cat_title.split("\u2022");
					catNameLarge = headerName[headerName.length - 1].trim();
					for (int i = 0; i < headerName.length - 1; i++) {
						if (catNameSmall == null) {
							catNameSmall = headerName[i].trim();
						} else {
							catNameSmall += "\u2022" + headerName[i].trim();
						}
					}
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
							"Click",
							"Preview_" + catNameSmall + "_" + catNameLarge,
							"Cat_" + catNameSmall);

				} else {
					String catNameSmall = null, catNameLarge = null;
					String headerName[] = item.full_cat_title.split("\u2022");

					if (item.main_cat.equals("blog")) {
						for (int i = 0; i < headerName.length; i++) {
							if (catNameSmall == null) {
								catNameSmall = headerName[i].trim();
							} else {
								catNameSmall += "\u2022" + headerName[i].trim();
							}
						}
					} else {
						catNameLarge = headerName[headerName.length - 1].trim();
						for (int i = 0; i < headerName.length - 1; i++) {
							if (catNameSmall == null) {
								catNameSmall = headerName[i].trim();
							} else {
								catNameSmall += "\u2022" + headerName[i].trim();
							}
						}
					}

					bundle.putString("category_key", item.main_cat);
					bundle.putString("category_name_small", catNameSmall);
					bundle.putString("category_name_large", catNameLarge);

					GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
							"Click",
							"Preview_" + catNameSmall + "_" + catNameLarge,
							"Cat_" + catNameSmall);

				}
				Intent intent = new Intent();

				intent.setClass(this, DetailActivity.class);
				intent.putExtras(bundle);
				try {
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/*****************************************
	 * Switch to Food Girl Gallery
	 ******************************************/
	public void toFoodGallery(DataObjectManager.FoodGirl foodGirl) {
		// The gallery gets a fixed small-title prefix joined to a string resource, the girl's name
		// as the large title, and the girl under the key food_gril.
		Bundle bundle = new Bundle();
		bundle.putString(
				"category_name_small",
				"\u98f2\u98df\u5728\u7dda\u2022"
						+ getString(R.string.food_girl_gallery));
		bundle.putString("category_name_large", foodGirl.name);
		bundle.putSerializable("food_gril", foodGirl);
		Intent intent = new Intent();

		intent.setClass(this, FoodGirlGalleryActivity.class);

		intent.putExtras(bundle);

		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****************************************
	 * Switch to Food Girl Page
	 ******************************************/
	public void toFoodGirlPost(DataObjectManager.FoodGirl foodGirl) {
		// Null is ignored; otherwise this navigates through refreshContent with no back target, so
		// getPost loads the girl's posts.
		if (foodGirl != null) {
			Bundle bundle = new Bundle();
			bundle.putString("category_key", "food_girl");
			bundle.putString("category_id", foodGirl.id);
			bundle.putString("category_name_small", "\u98f2\u98df\u5728\u7dda");
			bundle.putString("category_name_large", foodGirl.name);
			refreshContent(bundle);
		}
	}

	/*****************************************
	 * Switch to Blogger Page
	 ******************************************/
	public void toBloggerPost(DataObjectManager.Blogger blogger) {
		// Null is ignored; the small title is a fixed literal and the load runs through
		// refreshContent and getBloggerPost.
		if (blogger != null) {
			Bundle bundle = new Bundle();
			bundle.putString("category_key", "blogger");
			bundle.putString("category_id", blogger.id);
			bundle.putString("category_name_small", "博客巡行");
			bundle.putString("category_name_large", blogger.name);
			refreshContent(bundle);
		}
	}

	/*****************************************
	 * Switch to ACCEPT Invitation Page
	 ******************************************/
	public void toInvitationList() {
		// The party category's id becomes the category key, and its catch-all id the category id.
		// sCatagories must already be loaded by the startup prefetch, or this dereferences null.
		Categories.MainCategory mainCategory = AppApplication.sCatagories
				.getFBPartyCategory();
		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", mainCategory.getCatAllId());
		bundle.putString("category_name_large", mainCategory.getName());
		refreshContent(bundle);

	}

	/*****************************************
	 * Switch to TNC Page
	 ******************************************/
	public void toTNC(String type) {
		// Passes the requested type to the terms browser under tnc_type.
		Bundle bundle = new Bundle();
		bundle.putString("tnc_type", type);
		Intent intent = new Intent();

		intent.setClass(this, TNCBrowserActivity.class);

		intent.putExtras(bundle);

		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens DetailActivity with startActivity rather than for a result, so that screen's result
	 * never comes back here. A missing blogger entry leads to a null dereference.
	 */
	public void handleBloggerActivityResult(Bundle resultBundle) {
		if (resultBundle != null) {
			DataObjectManager.Blogger blogger = (DataObjectManager.Blogger) resultBundle.getSerializable("blogger");
			Bundle bundle = new Bundle();
			bundle.putString("category_key", "blogger");
			bundle.putString("category_id", blogger.id);
			bundle.putString("category_name_small", "博客巡行");
			bundle.putString("category_name_large", blogger.name);
			bundle.putSerializable("blogger", blogger);
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtras(bundle);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the girl stored under food_gril and opens DetailActivity with her id, name and object,
	 * again without a result.
	 */
	public void handleFoodGirlActivityResult(Bundle resultBundle) {
		Utility.Log("handleFoodGirlActivityResult");
		if (resultBundle != null) {
			DataObjectManager.FoodGirl foodGirl = (DataObjectManager.FoodGirl) resultBundle
					.getSerializable("food_gril");
			Bundle bundle = new Bundle();
			bundle.putString("category_key", "blogger");
			bundle.putString("category_id", foodGirl.id);
			bundle.putString("category_name_small", "博客巡行");
			bundle.putString("category_name_large", foodGirl.name);
			bundle.putSerializable("food_gril", foodGirl);
			Intent intent = new Intent();
			intent.setClass(this, DetailActivity.class);
			intent.putExtras(bundle);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Goes through toDetail, so a related post may open the browser or another DetailActivity for
	 * a result.
	 */
	public void handleRelatedPostActivityResult(Bundle resultBundle) {
		if (resultBundle != null) {
			DataObjectManager.PostItem postItem = (DataObjectManager.PostItem) resultBundle
					.getSerializable("post_item");
			toDetail(postItem);
		}
	}

	/**
	 * Only a true facebook_logout flag has an effect: the cached home data is dropped.
	 */
	public void handleSettingLogoutActivityResult(Bundle resultBundle) {
		if (resultBundle != null) {
			boolean islogout = resultBundle.getBoolean("facebook_logout",
					false);

			if (islogout) {

				clearHome();
			}
		}
	}

	/**
	 * Makes mHomePost null, so any later home data is fetched anew rather than reused.
	 */
	public void clearHome() {
		mHomePost = null;
	}

	/**
	 * Resets the bundle and every cached value, so the next getter call re-reads from a rebuilt
	 * bundle; refreshContent depends on this running before it puts the new entries.
	 */
	public void clearArguments() {
		mCategoryBundle = null;
		mCategoryKey = null;
		mCategoryId = null;
		mCategoryNameSmall = null;
		mCategoryNameLarge = null;
		mPosts = null;
	}

	/*****************************************
	 * ActionBubble Animation
	 ******************************************/
	public AnimationSet getActionBubbleOpenAnimation(float pivotX, float pivotY) {
		// Grows from nothing to 110 percent in 250 ms, then settles to 100 percent from 250 to 350
		// ms while fading in over 350 ms. The pivot is in absolute pixels, and the set shares one
		// accelerate interpolator across all three parts.
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scale1 = new ScaleAnimation(0, 1.1f, 0, 1.1f,
				Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		scale1.setDuration(250);

		ScaleAnimation scale2 = new ScaleAnimation(1.1f, 1, 1.1f, 1,
				Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		scale2.setStartOffset(250);
		scale2.setDuration(100);

		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
		alphaAnimation1.setDuration(350);

		animationSet.addAnimation(scale1);
		animationSet.addAnimation(scale2);
		animationSet.addAnimation(alphaAnimation1);

		animationSet.setInterpolator(new AccelerateInterpolator(1.5f));

		return animationSet;
	}

	/**
	 * Shrinks to nothing and fades out together over 250 ms about the given pixel pivot, with a
	 * shared decelerate interpolator.
	 */
	public AnimationSet getActionBubbleCloseAnimation(float pivotX, float pivotY) {
		AnimationSet animationSet = new AnimationSet(true);

		ScaleAnimation scale1 = new ScaleAnimation(1, 0, 1, 0,
				Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
		scale1.setDuration(250);

		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
		alphaAnimation1.setDuration(250);

		animationSet.addAnimation(scale1);
		animationSet.addAnimation(alphaAnimation1);

		animationSet.setInterpolator(new DecelerateInterpolator(1.5f));

		return animationSet;
	}

	/*****************************************
	 * Setters
	 ******************************************/
	public void setCategoryNameSmall(String text) {
		// Overrides the cached small title until the next clearArguments; setHeader must run
		// afterwards to show it.
		mCategoryNameSmall = text;
	}

	/**
	 * Overrides the cached large title in the same way.
	 */
	public void setCategoryNameLarge(String text) {
		mCategoryNameLarge = text;
	}

	/*****************************************
	 * Important Getters
	 ******************************************/
	public Bundle getArguments() {
		// Never returns null: the bundle is created on first use from the launch intent's extras,
		// or empty when there are none. Puts into it persist only until clearArguments.
		if (mCategoryBundle == null) {
			if (getIntent().getExtras() == null) {
				mCategoryBundle = new Bundle();
			} else {
				mCategoryBundle = getIntent().getExtras();
			}
		}
		return mCategoryBundle;
	}

	/**
	 * The key is read once and cached; later puts into the arguments have no effect on this value
	 * until clearArguments runs. Each call is logged.
	 */
	public String getCategoryKey() {
		if (mCategoryKey == null && getArguments() != null) {
			mCategoryKey = getArguments().getString("category_key");
		}
		Utility.Log("getCategoryKey(): " + mCategoryKey);
		return mCategoryKey;
	}

	/**
	 * Cached and logged like getCategoryKey; null when the arguments have no category_id.
	 */
	public String getCategoryId() {
		if (mCategoryId == null && getArguments() != null) {
			mCategoryId = getArguments().getString("category_id");
		}
		Utility.Log("getCategoryId(): " + mCategoryId);
		return mCategoryId;
	}

	/**
	 * Cached once read, so a page's small title stays until clearArguments or
	 * setCategoryNameSmall.
	 */
	public String getCategoryNameSmall() {
		if (mCategoryNameSmall == null && getArguments() != null) {
			mCategoryNameSmall = getArguments().getString(
					"category_name_small");
		}
		Utility.Log("getCategoryNameSmall(): " + mCategoryNameSmall);
		return mCategoryNameSmall;
	}

	/**
	 * Cached the same way as the small title.
	 */
	public String getCategoryNameLarge() {
		if (mCategoryNameLarge == null && getArguments() != null) {
			mCategoryNameLarge = getArguments().getString(
					"category_name_large");
		}
		Utility.Log("getCategoryNameLarge(): " + mCategoryNameLarge);
		return mCategoryNameLarge;
	}

	/**
	 * Cancels every post load and the three startup requests and nulls each field; it runs only
	 * from onDestroy.
	 */
	private void terminateTasks() {
		stopGetPost();

		if (mGetAllCategoryTask != null) {
			mGetAllCategoryTask.cancelTask();
			mGetAllCategoryTask = null;
		}

		if (mGetFoodCriteriasTask != null) {
			mGetFoodCriteriasTask.cancelTask();
			mGetFoodCriteriasTask = null;
		}

		if (mGetBusStopsTask != null) {
			mGetBusStopsTask.cancelTask();
			mGetBusStopsTask = null;
		}

	}

	/**
	 * Cancels each content load, including the food girl cover image stage, and nulls its field,
	 * so no late callback can call setPost for a page that was left.
	 */
	private void stopGetPost() {
		if (mGetHomePostTask != null) {
			mGetHomePostTask.cancelTask();
			mGetHomePostTask = null;
		}
		if (mGetFoodPostByCategoryTask != null) {
			mGetFoodPostByCategoryTask.cancelTask();
			mGetFoodPostByCategoryTask = null;
		}
		if (mGetTrendPostByCategoryTask != null) {
			mGetTrendPostByCategoryTask.cancelTask();
			mGetTrendPostByCategoryTask = null;
		}
		if (mGetBlogPostByCategoryTask != null) {
			mGetBlogPostByCategoryTask.cancelTask();
			mGetBlogPostByCategoryTask = null;
		}
		if (mGetHKTop10PostByCategoryTask != null) {
			mGetHKTop10PostByCategoryTask.cancelTask();
			mGetHKTop10PostByCategoryTask = null;
		}
		if (mGetLifeSpecialByCategoryTask != null) {
			mGetLifeSpecialByCategoryTask.cancelTask();
			mGetLifeSpecialByCategoryTask = null;
		}
		if (mGetBloggerPostTask != null) {
			mGetBloggerPostTask.cancelTask();
			mGetBloggerPostTask = null;
		}
		if (mGetFoodGirlPostTask != null) {
			mGetFoodGirlPostTask.cancelTask();
			mGetFoodGirlPostTask = null;
		}
		if (mGetFoodGirlCoverTask != null) {
			mGetFoodGirlCoverTask.cancelTask();
			mGetFoodGirlCoverTask = null;
		}
	}

}
