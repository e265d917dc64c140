/*
 * Shows a pop-up with a header title and a close button, then fills its container with a result
 * fragment. The choice of fragment is made by comparing the "header" extra with localized string
 * resources. The food-search keyword title or the nearby-restaurant title loads
 * FoodSearchResultFragment, and the bus-map title loads BusSearchResultFragment. Any other header
 * leaves the container empty. The chosen fragment receives the intent's "bundle" extra as its
 * arguments.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.bus.BusSearchResultFragment;
import com.pellavik.food.FoodSearchResultFragment;

public class PopUpWithHeaderActivity extends FragmentActivity {

	private TextView headerText;
	private ImageView btn_close;
	private FoodSearchResultFragment mFoodSearchResultFragment;
	private BusSearchResultFragment mBusSearchResultFragment;
	private CouponFragment mCouponFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up_with_header);
		connectViews();

		// Callers must supply "header": getStringExtra returns null when it is absent, and the
		// equals call would then throw NullPointerException.
		if(getIntent().getStringExtra("header").equals(getResources().getString(R.string.food_search_key_word)) || getIntent().getStringExtra("header").equals(getResources().getString(R.string.search_result_title_near_restaurant))){
			toFoodResult();
		} else if (getIntent().getStringExtra("header").equals(getResources().getString(R.string.bottom_bar_bus_map))) {
			toBusResult();

		}
	}

	/**
	 * Connection of the Views
	 */
	protected void connectViews(){
		headerText = (TextView)findViewById(R.id.text_header);
		// The header text is shown as received, so the same string both labels the pop-up and
		// selects the fragment in onCreate.
		headerText.setText(getIntent().getStringExtra("header"));
		btn_close = (ImageView)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	public void toFoodResult() {
		mFoodSearchResultFragment = new FoodSearchResultFragment();
		try {
			startFragment(mFoodSearchResultFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toBusResult() {
		mBusSearchResultFragment = new BusSearchResultFragment();
		try {
			startFragment(mBusSearchResultFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace the container content with the given fragment, passing the
	 * intent's "bundle" extra as its arguments
	 *
	 * @param fragment The fragment you want to change in
	 */
	public void startFragment(Fragment fragment) throws Exception{
		// A null fragment is silently skipped, leaving the container unchanged.
		if (fragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// When no "bundle" extra was sent, the fragment's arguments are set to null.
			fragment.setArguments(getIntent().getBundleExtra("bundle"));
			transaction.replace(R.id.fragment_container, fragment);
			transaction.commit();
		}
	}

}
