/*
 * Shows a search overlay as an animated bubble that grows out of an anchor image and holds either
 * a bus or a food search fragment, picked by the "category_key" intent extra. On creation it binds
 * the views, starts background fetches that cache bus stops and food criteria in static
 * application fields, and sets up the dismiss handlers. The first resume opens the bubble and,
 * after a short background delay, adds the matching search fragment. Result fragments go on the
 * back stack so back returns to the search, while back with an empty stack plays the close
 * animation, pauses the fragment and finishes the activity.
 */
package com.pellavik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseAsyncTask;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.bus.BusSearchFragment;
import com.pellavik.bus.BusSearchResultFragment;
import com.pellavik.food.FoodSearchFragment;
import com.pellavik.food.FoodSearchResultFragment;

import java.util.Timer;

public class SearchActivity extends FragmentActivity {

	private RelativeLayout mActionBubbleRelativeLayout;
	private FrameLayout mBusFrameLayout;
	private BusSearchFragment mActionBubbleBusFragment;
	private FoodSearchFragment mActionBubbleFoodFragment;

	private Button mBusButton;
	private Button mFoodButton;

	/**
	 * True only while the close animation runs and until its delayed cleanup, so touches on the
	 * background can't start another close.
	 */
	private boolean isActionBubbleLocked = false;
	/**
	 * Makes the open sequence run once per activity instance, although onResume runs on every
	 * return to the foreground.
	 */
	private boolean isActionBubbleShow = false;

	/**
	 * Holds "bus_search" or "food_search" (or another key as passed), and picks which fragment to
	 * resume or pause; cleared when the bubble closes.
	 */
	private String mCurrentActionBubble;
	/**
	 * Name of the analytics event whose timer is running; null when no timer is open.
	 */
	private String mCurrentActionBubbleType;

	private View mBackView;
	private ImageView mActionAnchorImageView;
	private AnimationSet mActionBubbleOpenAnimation;

	private AnimationSet mActionBubbleCloseAnimation;
	private ConnectionManager.GetBusStopsTask mGetBusStopsTask;
	private ConnectionManager.GetFoodCriteriasTask mGetFoodCriteriasTask;

	private Timer realTimeTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Views must be bound first: initialDismiss attaches listeners to them, and the cache
		// callbacks read the fragment fields.
		connectViews();
		apisCaching();
		initialDismiss();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isActionBubbleShow) {
			isActionBubbleShow = true;

			// An empty default matches neither category, so no button, fragment or analytics event
			// is chosen.
			String data = this.getIntent().getExtras().getString("category_key", "");

			// Both buttons start hidden; showActionBubble reveals only the one for the chosen
			// category.
			mBusButton.setVisibility(View.INVISIBLE);
			mFoodButton.setVisibility(View.INVISIBLE);
			showActionBubble(data);
			// Adds the search fragment about 400 ms later, after the 250 ms scale has started the
			// bubble growing.
			new DelayTask().startTask(data);
		}

	}

	@Override
	public void onBackPressed() {
		// A non-empty back stack means a result fragment is showing, so back returns to the search
		// fragment instead of closing.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			backToSearch();
		} else {
			closeActionBubble();
		}
	}

	private void apisCaching() {
		getFoodCriterias();
		getBusStops();
	}

	private void getFoodCriterias() {
		// Fetches only when the static cache is empty, so later activity instances reuse the
		// earlier result.
		if (AppApplication.sFoodCriterias == null) {
			// Cancels an earlier fetch so that only one is in flight.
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
						// If the fragment isn't created yet, only the cache is filled.
						if (mActionBubbleFoodFragment != null) {
							mActionBubbleFoodFragment.setFoodCriterias(AppApplication.sFoodCriterias);
						}
					} else {
						// A null result starts a new fetch straight away, with no limit on
						// attempts.
						getFoodCriterias();
					}
				}
			};
			mGetFoodCriteriasTask.startTask();
		}
	}

	private void getBusStops() {
		if (AppApplication.sBusStops == null) {
			if (mGetBusStopsTask != null) {
				mGetBusStopsTask.cancelTask();
				mGetBusStopsTask = null;
			}
			mGetBusStopsTask = new ConnectionManager.GetBusStopsTask() {
				@Override
				protected void onPostExecute(DataObjectManager.BusStops result) {
					super.onPostExecute(result);
					// Unlike the food fetch, a null result here is not retried; the cache stays
					// null until the next activity creation.
					if (result != null) {
						AppApplication.sBusStops = result;
						if (mActionBubbleBusFragment != null) {
							mActionBubbleBusFragment.setBusStops(AppApplication.sBusStops);
						}
					}
				}
			};
			mGetBusStopsTask.startTask();
		}
	}

	/**
	 * Sleeps 400 ms off the main flow and hands its arguments back unchanged, so the fragment for
	 * the key is added after the delay.
	 */
	private class DelayTask extends BaseAsyncTask<String, String, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The first argument is the category key passed to startTask; an empty key adds
			// nothing.
			String key = result[0];
			if (key.equals("bus_search")) {
				// A null bundle takes the branch that creates a new fragment.
				setActionBubbleBusSearchFragment(null);
			} else if (key.equals("food_search")) {
				setActionBubbleFoodSearchFragment(null);
			}
		}

		@Override
		protected String[] doInBackground(String... args) {
			try {
				Thread.sleep(400);
			} catch (Exception e) {
			}
			return args;
		}

	}

	private void showActionBubble(final String key) {
		mCurrentActionBubble = key;
		int offsetParentRight = 0;
		if ("bus_search".equals(key)) {
			mBusButton.setVisibility(View.VISIBLE);
			// The anchor's right margin comes from a per-category dimension; other keys leave it
			// at 0.
			offsetParentRight = getResources().getDimensionPixelOffset(R.dimen.action_bubble_bus_anchor_margin_right);
		} else if ("food_search".equals(key)) {
			mFoodButton.setVisibility(View.VISIBLE);
			offsetParentRight = getResources().getDimensionPixelOffset(R.dimen.action_bubble_food_anchor_margin_right);
		}

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mActionAnchorImageView.getLayoutParams();
		params.rightMargin = offsetParentRight;

		// Pivot x is the anchor's centre, measured from the left: with a 1080 px screen, a 100 px
		// margin and a 60 px wide anchor it is 1080 - 100 - 30 = 950. getWidth() is 0 before the
		// anchor is laid out, which gives 980.
		int offsetParentLeft = AppApplication.SCREEN_WIDTH - offsetParentRight - mActionAnchorImageView.getWidth() / 2;
		int offsetParentTop = getResources().getDimensionPixelOffset(R.dimen.action_bubble_anchor_margin_top);

		mActionBubbleOpenAnimation = getActionBubbleOpenAnimation(offsetParentLeft, offsetParentTop);
		mActionBubbleOpenAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The bubble and background become visible only as the grow animation begins.
				mActionBubbleRelativeLayout.setVisibility(View.VISIBLE);
				mBackView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Resumes the category's fragment 100 ms after the animation ends; a fragment not
				// yet added is skipped.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								if ("bus_search".equals(key) && mActionBubbleBusFragment != null) {
									mActionBubbleBusFragment.resume();
								} else if ("food_search".equals(key) && mActionBubbleFoodFragment != null) {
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

		// Ends the timer of any previous event before starting the one for the new category.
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

	}

	private void closeActionBubble() {
		if (mCurrentActionBubbleType != null) {
			GRTrackingManager.logEventTimeEnd(mCurrentActionBubbleType);
			mCurrentActionBubbleType = null;
		}
		// Recomputes the same pivot from the right margin set when the bubble opened, so it
		// shrinks back toward the anchor.
		int offsetParentLeft = AppApplication.SCREEN_WIDTH
				- ((ViewGroup.MarginLayoutParams) mActionAnchorImageView.getLayoutParams()).rightMargin
				- mActionAnchorImageView.getWidth() / 2;
		// Pivot y uses the anchor's topMargin, not the dimension used when opening.
		int offsetParentTop = ((ViewGroup.MarginLayoutParams) mActionAnchorImageView.getLayoutParams()).topMargin;

		mActionBubbleCloseAnimation = getActionBubbleCloseAnimation(offsetParentLeft, offsetParentTop);
		mActionBubbleCloseAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isActionBubbleLocked = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the shared fragment container, which holds both bus and food fragments.
				mBusFrameLayout.setVisibility(View.INVISIBLE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								if ("bus_search".equals(mCurrentActionBubble)) {
									if (mActionBubbleBusFragment != null) {
										mActionBubbleBusFragment.pause();
									}
								} else if ("food_search".equals(mCurrentActionBubble)) {
									if (mActionBubbleFoodFragment != null) {
										mActionBubbleFoodFragment.pause();
									}
								}
								// Clears the key and the lock before finishing.
								mCurrentActionBubble = null;
								isActionBubbleLocked = false;
								finish();
							}
						});
					}
				}, 100);

			}

		});
		mActionBubbleRelativeLayout.startAnimation(mActionBubbleCloseAnimation);
		mActionBubbleRelativeLayout.setVisibility(View.GONE);
		mBackView.setVisibility(View.GONE);

	}

	/**
	 * @return animation for action bubbles
	 **/
	public AnimationSet getActionBubbleOpenAnimation(float offsetParentLeft, float offsetParentTop) {
		// With true, the set's interpolator applies to every child, so the 250 ms scale from 0 to
		// 1 about the absolute pivot and the 350 ms fade-in both accelerate.
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.ABSOLUTE,
				offsetParentLeft, ScaleAnimation.ABSOLUTE, offsetParentTop);
		scaleAnimation.setDuration(250);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(350);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setInterpolator(new AccelerateInterpolator(1.5f));

		return animationSet;
	}

	/**
	 * @return animation for action bubbles
	 **/
	public AnimationSet getActionBubbleCloseAnimation(float offsetParentLeft, float offsetParentTop) {
		AnimationSet animationSet = new AnimationSet(true);
		// Shrinks from full size to 0 over 250 ms about the given pivot, slowing toward the end.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.ABSOLUTE,
				offsetParentLeft, ScaleAnimation.ABSOLUTE, offsetParentTop);
		scaleAnimation.setDuration(250);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setInterpolator(new DecelerateInterpolator(1.5f));

		return animationSet;
	}

	private void setActionBubbleBusSearchFragment(Bundle savedInstanceState) {

		// Callers in this class pass null, so the new-fragment path runs; a non-null bundle only
		// adopts an existing BusSearchFragment found in that container.
		if (savedInstanceState != null) {
			if (getSupportFragmentManager()
					.findFragmentById(R.id.fl_action_bubble_bussearch_fragment_container) instanceof BusSearchFragment) {
				mActionBubbleBusFragment = (BusSearchFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fl_action_bubble_bussearch_fragment_container);
			}
		} else {
			setBusSearch();
		}
	}

	private void setActionBubbleFoodSearchFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (getSupportFragmentManager()
					.findFragmentById(R.id.fl_action_bubble_foodsearch_fragment_container) instanceof FoodSearchFragment) {
				mActionBubbleFoodFragment = (FoodSearchFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fl_action_bubble_foodsearch_fragment_container);
			}
		} else {
			setFoodSearch();
		}
	}

	private void setBusSearch() {
		// Keeps the new fragment in the field so cache callbacks, resume and pause reach it;
		// transaction errors are only printed.
		mActionBubbleBusFragment = new BusSearchFragment();
		try {
			startBusFragmentAtActionBubble(mActionBubbleBusFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBusSearchResult(Bundle bundle) {
		// The bundle becomes the result fragment's arguments unchanged.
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
	 * Replaces the container without a back-stack entry and runs the transaction at once, so the
	 * fragment is attached before its delayed resume().
	 */
	public void startBusFragmentAtActionBubble(Fragment fragment) throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			// An already-added fragment gives an empty transaction.
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_fragment_container, fragment);
			}
			t.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Adds a back-stack entry so back pops to the search fragment; the commit runs asynchronously.
	 */
	public void replaceBusFragmentAtActionBubble(Fragment fragment) throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_fragment_container, fragment);
				t.addToBackStack(null);
			}
			t.commit();
		}
	}

	public void startFoodFragmentAtActionBubble(Fragment fragment) throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_fragment_container, fragment);
			}
			t.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Same as the bus version, for food result fragments in the same container.
	 */
	public void replaceFoodFragmentAtActionBubble(Fragment fragment) throws Exception {
		if (fragment != null) {
			Utility.Log("startFragmentAtActionBubble");
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (!fragment.isAdded()) {
				t.replace(R.id.fl_action_bubble_fragment_container, fragment);
				t.addToBackStack(null);
			}
			t.commit();
		}
	}

	public void backToSearch() {
		try {
			// Pops synchronously so the search fragment is back before resume() is called on it;
			// any exception, such as a null fragment, is printed.
			getSupportFragmentManager().popBackStackImmediate();
			if ("bus_search".equals(mCurrentActionBubble)) {
				mActionBubbleBusFragment.resume();
			} else if ("food_search".equals(mCurrentActionBubble)) {
				mActionBubbleFoodFragment.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The data key chooses the result fragment type; any other key is ignored.
	 */
	public void toSearchResult(String data, Bundle bundle) {
		if ("bus_search_result".equals(data)) {
			setBusSearchResult(bundle);
		} else if ("food_search_result".equals(data)) {
			setFoodSearchResult(bundle);
		}
	}

	private void connectViews() {

		mActionAnchorImageView = (ImageView) findViewById(R.id.img_action_bubble_anchor);

		// The container used for both categories' fragments.
		mBusFrameLayout = (FrameLayout) findViewById(R.id.fl_action_bubble_fragment_container);
		mActionBubbleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_action_bubble);
		mBusButton = (Button) findViewById(R.id.btn_action_bus_search);
		mFoodButton = (Button) findViewById(R.id.btn_action_food_search);

		mBackView = findViewById(R.id.view_bg_search_activity);

	}

	private void initialDismiss() {
		// Lifting a touch on the dimmed background acts like back, unless the bubble is closing.
		// Every event is consumed.
		mBackView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && !isActionBubbleLocked) {
					onBackPressed();
				}
				return true;
			}
		});

		// The visible category button closes or steps back just like the back key.
		mBusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mFoodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
