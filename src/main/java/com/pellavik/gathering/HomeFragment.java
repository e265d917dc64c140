/*
 * Home screen combining a two-page gathering pager with six shortcut buttons that open content
 * categories. The pager holds a friends feed and the user's own gatherings. The second page
 * depends on a login flag that the base class sets through toggleFacebookLogin, and trying to open
 * it without that login bounces back to the first page and shows a login or link dialog. A
 * shortcut tap sends an analytics click, builds a category bundle and hands it to MainActivity,
 * which opens either coupons or refreshed content and then shows it.
 */
package com.pellavik.gathering;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.dialog.LinkFacebookDialog;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.menu.Categories;

import java.util.ArrayList;

public class HomeFragment extends BaseFacebookFragment implements
		View.OnClickListener {
	/**
	 * Tab labels drawn apart from the pager. Their colors and icons mark which page is current.
	 */
	private TextView tv_friends_new_feed, tv_my_gathering;
	private ViewPager pg_gathering;
	private PagerSlidingTabStrip tab_bar;
	private FriendGatheringPagerAdapter adapter;

	private FriendsFeedFragment mFriendsGatheringFragment;
	private MyGatheringFragment mMyGatheringFragment;

	/**
	 * False until toggleFacebookLogin reports a login, so the second tab is blocked from the
	 * start.
	 */
	private boolean misFbLogin;

	private ConnectionManager.GetMainCatThumbnailTask mGetMainCatThumbnailTask;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void connectViews() {
		tv_friends_new_feed = (TextView) findViewById(R.id.tv_friends_new_feed);
		tv_my_gathering = (TextView) findViewById(R.id.tv_my_gathering);
		tab_bar = (PagerSlidingTabStrip) findViewById(R.id.tab_bar);
		pg_gathering = (ViewPager) findViewById(R.id.pg_gathering);
		// Uses the child fragment manager, so the page fragments belong to this fragment rather
		// than to the activity.
		adapter = new FriendGatheringPagerAdapter(getChildFragmentManager());
		pg_gathering.setAdapter(adapter);
		tab_bar.setViewPager(pg_gathering);
		tab_bar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Jumping back without animation keeps the user on the feed while the dialog asks
				// for login. Page 0, and page 1 once logged in, only recolor the tab labels.
				if (pos == 1 && !misFbLogin) {
					pg_gathering.setCurrentItem(0, false);
					//Start LoginDialog or Request Link Facebook
					DialogFragment dFragment;
					// A user logged into the app without the social login gets the link dialog. A
					// user with no app login gets the full login dialog.
					if (AppApplication.sPreferences.isLogin()) {
						dFragment = new LinkFacebookDialog();
					} else {
						dFragment = new LoginDialog();
					}
					
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					dFragment.setStyle(DialogFragment.STYLE_NORMAL,
							R.style.Custom_Dialog);
					dFragment.show(fm, "Dialog Fragment");
				} else
					ChangeSelectedBtnColor(pos);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The initial colors match the first page, which is where the pager opens.
		ChangeSelectedBtnColor(0);

		btn_eat = (ViewGroup) findViewById(R.id.btn_eat);
		btn_entertain = (ViewGroup) findViewById(R.id.btn_entertain);
		btn_blog = (ViewGroup) findViewById(R.id.btn_blog);
		btn_trend = (ViewGroup) findViewById(R.id.btn_trend);
		btn_coupon = (ViewGroup) findViewById(R.id.btn_coupon);
		btn_life = (ViewGroup) findViewById(R.id.btn_life);
		// The image views are collected in the same order as the six buttons.
		imgList = new ArrayList<ImageView>();
		img_eat = (ImageView) findViewById(R.id.img_eat);
		imgList.add(img_eat);
		img_entertain = (ImageView) findViewById(R.id.img_entertain);
		imgList.add(img_entertain);
		img_blog = (ImageView) findViewById(R.id.img_blog);
		imgList.add(img_blog);
		img_trend = (ImageView) findViewById(R.id.img_trend);
		imgList.add(img_trend);
		img_coupon = (ImageView) findViewById(R.id.img_coupon);
		imgList.add(img_coupon);
		img_life = (ImageView) findViewById(R.id.img_life);
		imgList.add(img_life);
		// Listeners are attached last, after all six buttons have been found.
		setOnClickListener();

	}

	public void setOnClickListener() {
		btn_eat.setOnClickListener(this);
		btn_entertain.setOnClickListener(this);
		btn_blog.setOnClickListener(this);
		btn_trend.setOnClickListener(this);
		btn_coupon.setOnClickListener(this);
		btn_life.setOnClickListener(this);
	}

	private class FriendGatheringPagerAdapter extends FragmentPagerAdapter {
		public FriendGatheringPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {

			// Each page gets the posts value from this fragment's own arguments under the same
			// key, so both pages start from the same data.
			Bundle bundle = new Bundle();

			switch (pos) {
			case 0:
				mFriendsGatheringFragment = new FriendsFeedFragment();
				bundle.putSerializable("posts",
						getArguments().getSerializable("posts"));
				mFriendsGatheringFragment.setArguments(bundle);
				return mFriendsGatheringFragment;
			case 1:
				mMyGatheringFragment = new MyGatheringFragment();
				bundle.putSerializable("posts",
						getArguments().getSerializable("posts"));
				mMyGatheringFragment.setArguments(bundle);
				return mMyGatheringFragment;
			// getCount returns 2, so only positions 0 and 1 are requested. Any other position
			// would be served like page 0.
			default:

				mFriendsGatheringFragment = new FriendsFeedFragment();
				bundle.putSerializable("posts",
						getArguments().getSerializable("posts"));
				mFriendsGatheringFragment.setArguments(bundle);
				return mFriendsGatheringFragment;
			}
		}

		@Override
		public int getCount() {
			// Two pages: the friends feed and my gatherings.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Empty titles leave the tab strip without text. The two separate label views carry
			// the page names.
			return "";
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept; nothing is destroyed here
		}
	}
 
	@Override
	protected void onFacebookLoginCompleted() {

	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// Called by the base class with the login state. The page change listener reads it.
		misFbLogin = isLogin;
	}
 

	ViewGroup btn_eat, btn_entertain, btn_blog, btn_trend, btn_coupon, btn_life;
	private ImageView img_eat, img_entertain, img_blog, img_trend, img_coupon,
			img_life;
	private ArrayList<ImageView> imgList;

	/**
	 * The bundle carries the category key, its all-items id and its display name for MainActivity.
	 */
	public void toCategory(Categories.MainCategory mainCategory) {
		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", mainCategory.getCatAllId());
		bundle.putString("category_name_large", mainCategory.getName());

		showPage(bundle);
		GRTrackingManager.logEvent(getActivity(),
				"Section (SubCat) Selected", GRTrackingManager.getFlurryMap(
						"Sub-Category", mainCategory.getName()));
	}

	private void showPage(Bundle bundle) {
		// Does nothing unless the host is MainActivity.
		if (getActivity() instanceof MainActivity) {
			String key=bundle.getString("category_key");
			// The coupon shortcut's key opens the coupon screen instead of refreshing content.
			// Both paths then call showContent.
			if(key.equals("一路著數")){
				GRTrackingManager.logEvent(getActivity(),
						"Coupon Section Selected", GRTrackingManager.getFlurryMap(
								"Section", "Menu"));
				((MainActivity) getActivity()).toCoupon();
			}else{
			((MainActivity) getActivity()).refreshContent(bundle);
			}
			((MainActivity) getActivity()).showContent();
		}
	}

	@Override
	public void onClick(View v) {
		// Each shortcut logs its own click label, then opens a category built from three fixed
		// literals. For example, the first button passes food and 455.
		if (v == btn_eat) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_飲食在線");
			toCategory(new Categories.MainCategory("food", "飲食在線", "455"));
		} else if (v == btn_entertain) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_流行當道");
			toCategory(new Categories.MainCategory("流行當道", "流行當道", "22"));

		} else if (v == btn_blog) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_博客巡行");
			toCategory(new Categories.MainCategory("blog", "博客巡行", "0"));
		} else if (v == btn_trend) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_香港十大");
			toCategory(new Categories.MainCategory("香港十大", "香港十大", "21"));
		} else if (v == btn_coupon) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_一路著數");
			// The last two shortcuts pass a null id, which toCategory stores in the bundle
			// unchanged.
			toCategory(new Categories.MainCategory("一路著數", "一路著數", null));
		} else if (v == btn_life) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
					"MainMenu", "ShortCut_生活別冊");
			toCategory(new Categories.MainCategory("生活別冊", "生活別冊", null));
		}
	}

	/**
	 * Any non-zero position is styled as the second page. The current label gets the full white
	 * color and its on icon, and the other label gets the dimmer color and its selector icon.
	 */
	public void ChangeSelectedBtnColor(int post) {
		if (post == 0) {
			tv_friends_new_feed.setTextColor(getActivity().getResources()
					.getColor(R.color.text_white));
			tv_friends_new_feed.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.tab_status_on, 0, 0, 0);
			tv_my_gathering.setTextColor(getActivity().getResources().getColor(
					R.color.text_white_70));
			tv_my_gathering.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_selector_my_gathering, 0, 0, 0);
		} else {
			tv_friends_new_feed.setTextColor(getActivity().getResources()
					.getColor(R.color.text_white_70));
			tv_friends_new_feed.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_selector_friends_feed, 0, 0, 0);
			tv_my_gathering.setTextColor(getActivity().getResources().getColor(
					R.color.text_white));
			tv_my_gathering.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.tab_myparty_on, 0, 0, 0);
		}
	}
}
