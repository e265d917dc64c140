/*
 * Drives the side menu. It has fixed buttons for home, tutorial, list/card switch, settings and
 * profile, plus an expandable category list filled from AppApplication.sCatagories. Every category
 * choice becomes a Bundle with category_key, category_id and display names, which onMenuClicked
 * forwards to the host MainActivity for a home reset, the coupon screen or a content refresh.
 * onMenuClicked also keeps one timed tracking event open for the map, friends, star and events
 * sections, and ends the previous one on each selection. The Facebook helper receives this
 * fragment's lifecycle, result and state-saving calls.
 */
package com.pellavik.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.SettingPopupActivity;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.membership.MyProfileActivity;
import com.pellavik.tutorial.WalkThroughTutorialActivity;

public class MenuFargment extends Fragment implements MenuListAdapter.OnMenuExpandClickedListener, MenuListAdapter.OnMenuItemClickedListener 
{
	private static final String SHARED = "Fb_Preferences";
    private static final String FB_USER_ID = "user_id";
	
	private SharedPreferences sharedPref;
	
	/**
	 * Holds the name of the timed tracking event started by the last menu selection, or null;
	 * onMenuClicked ends it when the next selection is made.
	 */
	private String mTrackingEventName = null;

	private Button				mHomeButton;
	private Button				mSettingButton;
	private Button				mTutorialButton;
	private Button 				mSwitchButton;
	private Button				mProfileButton;

	private ExpandableListView			mMenuListView;
    private MenuListAdapter            mMenuListAdapter;

    private TextView mPrivacyTextView;
    private TextView mTNCTextView;
    
    private Facebook_v_3_5_Helper           mFacebookHelper;
    private BaseSocialMediaHelper.OnSocialMediaCallbackListener   mSocialCallbackListener;
	private 	ConnectionManager.GetProfileTask				mGetProfileTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null root, so layout attributes on its root element are
		// not resolved against the container.
		return inflater.inflate(R.layout.fragment_menu, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are found through getView(), which is available by this callback. Every initial
		// step below dereferences these fields, so this call must come first.
		connectViews();

        // It is created here, before onResume, onPause and the other forwarding methods can use
        // it.
        mFacebookHelper         = new Facebook_v_3_5_Helper(getActivity(), savedInstanceState);
		
		initialHomeButton();
		initialTutorialButton();
		initialSwitchButton();
		initialSettingButton();
		initialProfileButton();
		initialListview();
		// Fills the list from the shared category data; setMenuList can be called again later to
		// swap that data.
		setMenuList(AppApplication.sCatagories);
    }

    @Override
    public void onResume() {
		super.onResume();
        mFacebookHelper.onResume();
		sharedPref = getActivity().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        sharedPref.getString(FB_USER_ID, null);
	}
    @Override
    public void onPause() {
        mFacebookHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mFacebookHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFacebookHelper.onSaveInstanceState(outState);
    }


    /**
     * This is only valid after onCreateView has returned a view, because before that getView() is
     * null.
     */
    private View findViewById(int resId) {
		return getView().findViewById(resId);
	}
	

	private void connectViews() {
		
		mHomeButton 		= (Button) findViewById(R.id.btn_menu_home);
		mTutorialButton 	= (Button) findViewById(R.id.btn_menu_tutorial);
		mSwitchButton 		= (Button) findViewById(R.id.btn_menu_switch);
		mSettingButton 		= (Button) findViewById(R.id.btn_menu_settings);
		mProfileButton 		= (Button) findViewById(R.id.btn_menu_profile);
		mMenuListView		= (ExpandableListView) findViewById(R.id.expandlistview_menu);
		
	}
	
	
	private void initialHomeButton() {
		
		mHomeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", "聚會_Main_");
				Bundle bundle = new Bundle();
				// The key "home" makes onMenuClicked clear the home content before refreshing it.
				bundle.putString("category_key", "home");
				onMenuClicked(bundle);
			}
		});
		
	}

	private void initialTutorialButton() {
		
		mTutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", "Help_Main_");
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), WalkThroughTutorialActivity.class);
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	private void initialSwitchButton() {
		
		setSwitchButtonImage();
		mSwitchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Post style acts as a 0/1 flag: 0 becomes 1, and any other value becomes 0.
				if(AppApplication.sPreferences.getPostStyle() == 0)
					AppApplication.sPreferences.setPostStyle(1);
				else
					AppApplication.sPreferences.setPostStyle(0);
				
				// The background is redrawn before MainActivity switches its view, so the button
				// shows the new style at once.
				setSwitchButtonImage();
				
				if(getActivity() instanceof MainActivity)
				{
					((MainActivity) getActivity()).switchView();
				}
			}
		});
		
	}
	
	private void initialSettingButton() {
		mSettingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", "設定_Main_");
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingPopupActivity.class);
				try {
					// It is started through the activity, so request code 1 comes back to the
					// activity's onActivityResult, not this fragment's.
					getActivity().startActivityForResult(intent, 1);
					// Must follow the start call to replace the default transition with a slide in
					// from the bottom.
					getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				} catch (Exception e) {
				}
			}
		});
	}

	private void initialProfileButton() {
		mProfileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile needs a login. When logged out, only the login dialog is shown.
				if (!AppApplication.sPreferences.isLogin()) {
					DialogFragment dFragment = new LoginDialog();
					dFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Custom_Dialog);
					dFragment.show(getActivity().getSupportFragmentManager(), "Dialog Fragment");
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyProfileActivity.class);
				try {
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initialListview() {
		
		mMenuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Group clicks are consumed; expanding is driven by the adapter callbacks
				return true;
			}
		});
		
	}

	private void onFBItemClicked(Categories.MainCategory mainCategory) {
		Bundle bundle = new Bundle();
        bundle.putString("category_key", mainCategory.getId());
        bundle.putString("category_id", mainCategory.getCatAllId());
        bundle.putString("category_name_large", mainCategory.getName());
        onMenuClicked(bundle);
	}
	
	public void toInvitationList()
	{
		// Opens the Facebook party category exactly as if it had been picked in the menu.
		onFBItemClicked(AppApplication.sCatagories.getFBPartyCategory());
	}

	public void setMenuList(Categories categories) {
		// The adapter and its two listeners are created only once; later calls just replace the
		// data and refresh the list.
		if (mMenuListAdapter == null) {
			mMenuListAdapter = new MenuListAdapter(getActivity());
			mMenuListAdapter.setOnMenuExpandClickedListener(this);
			mMenuListAdapter.setOnMenuItemClickedListener(this);
			mMenuListView.setAdapter(mMenuListAdapter);
		}

		mMenuListAdapter.setDataList(categories);
		mMenuListAdapter.notifyDataSetChanged();
	}
	
	private void setSwitchButtonImage()
	{
		// The icon follows the post style: 0 shows the list drawable, and any other value shows
		// the card drawable.
		if(AppApplication.sPreferences.getPostStyle() == 0)
			mSwitchButton.setBackgroundResource(R.drawable.btn_listview_menu);
		else
			mSwitchButton.setBackgroundResource(R.drawable.btn_cardview_menu);
		
		// The cast requires the host to be a MainActivity. When that activity reports that the
		// view cannot switch, the button is dimmed to half opacity and disabled.
		if(!((MainActivity)getActivity()).canSwitchView())
		{
			mSwitchButton.setAlpha((float) 0.5);
			mSwitchButton.setEnabled(false);
		}
		else
		{
			mSwitchButton.setAlpha(1);
			mSwitchButton.setEnabled(true);
		}
	}
	

	@Override
	public void onMainCategoryExpandClicked(int groupPosition) {
		
		configListExpand(groupPosition);
		mMenuListView.setSelection(groupPosition);
		
		Categories.MainCategory mainCategory = mMenuListAdapter.getGroup(groupPosition);
		String category = mainCategory.getName();

		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Expend", "MainMenu",category + "_Main");
	}

	@Override
	public void onSubCategoryExpandClicked(int groupPosition, int childPosition) {
		mMenuListView.setSelectedChild(groupPosition, childPosition, true);

		Categories.MainCategory mainCategory = mMenuListAdapter.getGroup(groupPosition);
		String mainCat = mainCategory.getName();
		Categories.SubCategory subCategory = mMenuListAdapter.getChild(groupPosition, childPosition);
		String subCat = subCategory.getName();

		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", mainCat + "_" + subCat + "_Main");
	}

	private void configListExpand(int groupPosition) {
		// A group with no children is never toggled, but the loop below still collapses every
		// other group.
		int count = mMenuListAdapter.getChildrenCount(groupPosition);

		if (count > 0) {
			if (mMenuListView.isGroupExpanded(groupPosition)) {
				mMenuListView.collapseGroup(groupPosition);
			} else {
				mMenuListView.expandGroup(groupPosition);
			}
		}

		// Keeps at most one group open. For example, with groups 0 to 3 and group 2 open, tapping
		// group 1 (which has children) expands 1, then collapses 0, 2 and 3.
		for (int i = 0; i < mMenuListAdapter.getGroupCount(); i++) {
			if (i != groupPosition) {
				mMenuListView.collapseGroup(i);
			}
		}
	}

	@Override
	public void onMainCategoryItem(int groupPosition) {
		
		Categories.MainCategory mainCategory = mMenuListAdapter.getGroup(groupPosition);
		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		// A main-category pick sends its getCatAllId value as the id, while sub-category picks
		// send their own ids.
		bundle.putString("category_id", mainCategory.getCatAllId());
		bundle.putString("category_name_large", mainCategory.getName());
		onMenuClicked(bundle);
		
		GRTrackingManager.logEvent(getActivity(), "Section (SubCat) Selected", GRTrackingManager.getFlurryMap("Sub-Category", mainCategory.getName()));
		
		String category = mainCategory.getName();
		if (category.equals("一路著數") || category.equals("生活別冊")) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", category + "_Main");
		} else {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", category + "_全部");
		}
	}

	@Override
	public void onSubCategoryItem(int groupPosition, int childPosition) {
		Categories.MainCategory mainCategory = mMenuListAdapter.getGroup(groupPosition);
		Categories.SubCategory subCategory = mMenuListAdapter.getChild(groupPosition, childPosition);

		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", subCategory.getId());
		
		// Here the small name is the main category and the large name is the sub-category, one
		// level deeper than onMainCategoryItem.
		bundle.putString("category_name_small", mainCategory.getName());
		bundle.putString("category_name_large", subCategory.getName());
		onMenuClicked(bundle);
		
		GRTrackingManager.logEvent(getActivity(), "Section (SubCat) Selected", GRTrackingManager.getFlurryMap("Sub-Category", mainCategory.getName() + " - " + subCategory.getName()));
		
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", mainCategory.getName() + "_" + subCategory.getName());
	}

	@Override
	public void onSubSubCategoryItem(int groupPosition, int childPosition, int grandChildPosition) {
		
		Categories.MainCategory mainCategory = mMenuListAdapter.getGroup(groupPosition);
		Categories.SubCategory subCategory = mMenuListAdapter.getChild(groupPosition, childPosition);
		// The element is cast, so every entry in the sub-sub list must be a SubSubCategory.
		Categories.SubSubCategory subSubCategory = (Categories.SubSubCategory) subCategory.getSubSubCategoryList().get(grandChildPosition);

		Bundle bundle = new Bundle();
		bundle.putString("category_key", mainCategory.getId());
		bundle.putString("category_id", subSubCategory.getId());

		// The small name joins both parent names with a bullet; for example, main "A" and sub "B"
		// give "A•B".
		bundle.putString("category_name_small", mainCategory.getName() + "•" + subCategory.getName());
		bundle.putString("category_name_large", subSubCategory.getName());
		onMenuClicked(bundle);
		
		GRTrackingManager.logEvent(getActivity(), "2nd Sub-Cat Selected (Talking Point)", GRTrackingManager.getFlurryMap("Category", subSubCategory.getName()));
		
		// The sub and sub-sub names are concatenated with no separator in this label.
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "MainMenu", mainCategory.getName() + "_" + subCategory.getName() + subSubCategory.getName());
	}
	
	
	private void onMenuClicked(Bundle bundle) {
		
		// Nothing happens unless the host is a MainActivity, so selections made under any other
		// host are dropped.
		if(getActivity() instanceof MainActivity)
		{
			String categoryKey = bundle.getString("category_key");
			String categoryId = bundle.getString("category_id");
			
			// Home first clears the existing home content, then still goes through the normal
			// refresh below.
			if ("home".equals(categoryKey)) {
				((MainActivity)getActivity()).clearHome();
			}
			
			// category_key must be non-null because equals is called on it. This key goes to the
			// coupon screen instead of a content refresh.
			if (categoryKey.equals("一路著數"))
			{
				GRTrackingManager.logEvent(getActivity(), "Coupon Section Selected", GRTrackingManager.getFlurryMap("Section", "Menu"));
				((MainActivity)getActivity()).toCoupon();
			}
			else
			{
				// These four sections call the two-argument refreshContent with true, and every
				// other key uses the one-argument form.
				if("facebook_map".equals(categoryKey)
						|| "facebook_friends".equals(categoryKey)
						|| "facebook_party".equals(categoryKey)
						|| ("food".equals(categoryKey) && "food_star_list".equals(categoryId)))
					((MainActivity)getActivity()).refreshContent(bundle, true);
				else
					((MainActivity)getActivity()).refreshContent(bundle);
			}
			
			String eventName = null;
			boolean isStar = false;
			// Maps the section to a timed tracking event. Map and friends share one name, and
			// unlisted sections leave eventName null.
			if(categoryKey.equals("facebook_map")) {
				eventName = "My Foodmap Selected on Menu";
			}
			else if(categoryKey.equals("facebook_friends")) {
				eventName = "My Foodmap Selected on Menu";
			}
			else if(categoryKey.equals("food") && categoryId.equals("food_star_list")) {
				eventName = "Stars' Foodmap Selected on Menu";
				isStar = true;
			}
			else if(categoryKey.equals("facebook_party")) {
				eventName = "My Events Selected on Menu";
			}
			
			if(eventName != null)
			{
				// The star section is only timed; it is not also logged as a plain event.
				if(!isStar)
					GRTrackingManager.logEvent(getActivity(), eventName, null);
				GRTrackingManager.logEventTimeStart(eventName, null);
			}
			
			// The new event is started before the previous one is ended. Picking an untracked
			// section, such as home after the map, ends the map event and resets the field to
			// null.
			if(mTrackingEventName != null)
			{
				GRTrackingManager.logEventTimeEnd(mTrackingEventName);
			}
			mTrackingEventName = eventName;
			
			((MainActivity)getActivity()).showContent();
			// This is re-checked after every selection, since the switch button's enabled state
			// comes from MainActivity.canSwitchView().
			setSwitchButtonImage();
        }
		
	}
	
	/**
	 * Passes the terms type on to MainActivity, but only when that activity hosts this fragment.
	 */
	private void onTNCClicked(String type) {

		if(getActivity() instanceof MainActivity)
		{
			((MainActivity)getActivity()).toTNC(type);
        }
	}


}
