/*
 * Hosts a five-tab bottom bar and swaps the content area below it. onActivityCreated binds the tab
 * views, registers this fragment as their click listener and shows the home tab, in that order,
 * because each step uses fields set by the one before. A tab click builds a new content fragment,
 * gives it an empty SimplePost under "posts" and replaces R.id.fragment_container with it. The
 * fields fragment and currentTab carry the chosen fragment and selected tab between methods. The
 * food-map tab only opens when the user is logged in; otherwise a LoginDialog is shown and the
 * selection stays put.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.bus.BusSearchFragment;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.food.FoodSearchFragment;
import com.pellavik.foodmap.FoodMapFragment;
import com.pellavik.gathering.HomeFragment;

/**
 * 
 * <p>
 *This fragment hosts the bottom bar tabs and their content fragments
 */
public class LandingFragment extends Fragment implements View.OnClickListener {

	
	
	//Fragment
	private Fragment fragment;
	
	//Bottom Bar tabs
	private TextView btn_bus_map,btn_food_map,btn_restaurant_info,btn_home,btn_coupon;
	/**
	 * The tab view currently shown as selected, compared by identity with the btn_ fields; it is
	 * null until initFirstFragment sets it to btn_home.
	 */
	private View currentTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the root's layout attributes are not resolved against container;
		// the fragment system attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_landing, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// connectViews must run first, because setOnClickListener and initFirstFragment both
		// dereference the tab fields it assigns.
		connectViews();
		setOnClickListener();
		initFirstFragment();

	}

	/**
	 * 
	 * @param id
	 * @return view
	 * 
	 *         <p>
	 *         short cut method of findViewById
	 */
	protected View findViewById(int id) {
		// getView() only returns the inflated layout after onCreateView, so this helper is usable
		// from onActivityCreated onward.
		return getView().findViewById(id);
	}


	/**
	 * bind all View resources
	 */
	protected void connectViews() {
		
		btn_home = (TextView) findViewById(R.id.btn_home);
		btn_food_map = (TextView) findViewById(R.id.btn_food_map);
		btn_restaurant_info = (TextView) findViewById(R.id.btn_restaurant_info);
		btn_coupon = (TextView) findViewById(R.id.btn_coupon);
		btn_bus_map = (TextView) findViewById(R.id.btn_bus_map);
		
	}

	/**
	 * 
	 * <p>
	 * Setting for the click listener
	 */
	protected void setOnClickListener() {
		
		btn_food_map.setOnClickListener(this);
		btn_restaurant_info.setOnClickListener(this);
		btn_coupon.setOnClickListener(this);
		btn_bus_map.setOnClickListener(this);
		btn_home.setOnClickListener(this);
		
	}

	
	
	/**
	 * This function set the first fragment
	 * 
	 */
	public void initFirstFragment() {
		
		// Stored in the field because changeToFragment takes its target from there rather than
		// from a parameter.
		fragment = new HomeFragment();
		
		changeToFragment();
		// The tab is recorded after the swap so that setButtonColor highlights home and resets the
		// other four tabs.
		currentTab = btn_home;
		setButtonColor(currentTab);

	}

	/**
	 * 
	 * <p>
	 * This function change the fragment inside the container by the value of
	 * the new Fragment field
	 *
	 */
	private void changeToFragment() {
		if (fragment != null) {
			// Uses the activity's fragment manager, so R.id.fragment_container is looked up in the
			// activity's whole view hierarchy, which includes this fragment's layout.
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			//Pass arguments - key: posts
			Bundle args = new Bundle();
			// Each tab's fragment receives a freshly built, empty SimplePost, whichever tab was
			// chosen.
			args.putSerializable("posts", new DataObjectManager.SimplePost());
			fragment.setArguments(args);
			transaction.replace(R.id.fragment_container, fragment);
			// commit() schedules the replacement rather than running it now; calling it after the
			// activity has saved its state throws IllegalStateException.
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v == btn_food_map) {
			// Tapping the already active tab does nothing, so its fragment is not rebuilt.
			if (currentTab!= btn_food_map) {
				
				// When the user is logged out, currentTab is left unchanged, so the setButtonColor
				// call at the end re-applies the previous tab's highlight.
				if(AppApplication.sPreferences.isLogin()){
					fragment = new FoodMapFragment();
					changeToFragment();
					currentTab = btn_food_map;
				}else{
					DialogFragment dFragment = new LoginDialog();
					FragmentManager fm = getActivity().getSupportFragmentManager();
					dFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Custom_Dialog);
					dFragment.show(fm, "Dialog Fragment");
				}
			}
		} else if (v == btn_restaurant_info) {
			if (currentTab != btn_restaurant_info) {
				fragment = new FoodSearchFragment();
				changeToFragment();
				currentTab = btn_restaurant_info;
			}
		} else if (v == btn_coupon) {
			if (currentTab != btn_coupon) {				
				fragment = new CouponFragment();	
				changeToFragment();
				currentTab = btn_coupon;
			}
		} else if (v == btn_bus_map) {
			if (currentTab != btn_bus_map) {			
				fragment = new BusSearchFragment();	
				changeToFragment();
				currentTab = btn_bus_map;
			}
		} else if (v == btn_home) {
			if (currentTab != btn_home) {				
				fragment = new HomeFragment();	
				changeToFragment();
				currentTab = btn_home;
			}
		}

		
		
		// Runs for every click, including re-taps and refused food-map taps, so the bar always
		// matches currentTab.
		setButtonColor(currentTab);
	}

	/**
	 * 
	 * @param currentSelectedBtn
	 * 
	 *            <p>
	 *            This function let the view inside the parameter set the button
	 *            color and another view to set the not button color.
	 */
	@SuppressWarnings("deprecation")
	public void setButtonColor(View currentSelectedBtn) {

		// Each of the five tabs gets either the selected style (theme_red text plus its *_on icon)
		// or the selector style; passing btn_coupon, for example, highlights only coupon, and
		// passing a view that is none of the five resets all of them.
		if (currentSelectedBtn == btn_home) {
			// getColor(int) is deprecated on newer API levels, hence the SuppressWarnings on this
			// method.
			btn_home.setTextColor(getActivity().getResources().getColor(
					R.color.theme_red));
			btn_home.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_home_on, 0, 0);
		} else {
			btn_home.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.color_selector_bottom_bar_btn));
			btn_home.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_selector_home, 0, 0);
		}

		if (currentSelectedBtn == btn_food_map) {
			btn_food_map.setTextColor(getActivity().getResources().getColor(
					R.color.theme_red));
			btn_food_map.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_meal_map_on, 0, 0);
		} else {
			btn_food_map.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.color_selector_bottom_bar_btn));
			btn_food_map.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_selector_food_map, 0, 0);
		}

		if (currentSelectedBtn == btn_restaurant_info) {
			btn_restaurant_info.setTextColor(getActivity().getResources()
					.getColor(R.color.theme_red));
			btn_restaurant_info.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_restaurants_on, 0, 0);
		} else {
			btn_restaurant_info.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.color_selector_bottom_bar_btn));
			btn_restaurant_info.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_selector_restaurant_info, 0, 0);
		}

		if (currentSelectedBtn == btn_coupon) {
			btn_coupon.setTextColor(getActivity().getResources().getColor(
					R.color.theme_red));
			btn_coupon.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_coupon_on, 0, 0);
		} else {
			btn_coupon.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.color_selector_bottom_bar_btn));
			btn_coupon.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_selector_coupon, 0, 0);
		}

		if (currentSelectedBtn == btn_bus_map) {
			btn_bus_map.setTextColor(getActivity().getResources().getColor(
					R.color.theme_red));
			btn_bus_map.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_bus_on, 0, 0);
		} else {
			btn_bus_map.setTextColor(getActivity().getResources()
					.getColorStateList(R.color.color_selector_bottom_bar_btn));
			btn_bus_map.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_selector_bus_map, 0, 0);
		}
	}
}
