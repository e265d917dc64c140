/*
 * Robolectric tests for the food jobs: keyword and cuisine search, nearby search from a simulated
 * GPS fix, result rows with follower counts, and restaurant detail with bus routes, coupon, map
 * and food-map bookmarks. Each test starts in openFoodSearch, which clears the stored place,
 * grants location and enables GPS before opening the search screen. BusJobsTest.next gives back
 * each screen that is started, and BusJobsTest.waitFor polls until asynchronous loads have shown.
 * Results are read from the wrapped adapter, so rows are counted without the pull-to-refresh
 * list's header and footer.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.google.android.gms.maps.MapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellavik.bus.RouteDisplayActivity;
import com.pellavik.food.RestaurantDetailActivity;
import com.pellavik.food.RestaurantLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Food jobs: search form (keyword, criteria, nearby), results with follower counts, restaurant detail and map. */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {

	@Test
	public void keywordSearchListsTheMatchWithItsFollowerCount() throws Exception {
		Activity search = openFoodSearch();
		((EditText) search.findViewById(R.id.edittext_food_search_name)).setText("燒鵝");
		search.findViewById(R.id.btn_food_search_key_word).performClick();
		// BusJobsTest.next gives back the results popup. results then waits until its list has
		// rows.
		ListView list = results(BusJobsTest.next(search, PopUpWithHeaderActivity.class));
		assertEquals(1, rows(list).getCount());
		// A row built fresh by the adapter with no view to reuse. Its follower count fills in
		// later, as the wait below shows.
		final View row = rows(list).getView(0, null, list);
		assertEquals("旺角燒鵝皇", text(row, R.id.text_food_search_result_item_name));
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return row.findViewById(R.id.text_food_search_result_item_follow).getVisibility() == View.VISIBLE; }
		});
		assertTrue(Integer.parseInt(text(row, R.id.text_food_search_result_item_follow)) > 0);
	}

	@Test
	public void cuisineChosenOnItsTileNarrowsTheSearch() throws Exception {
		Activity search = openFoodSearch();
		search.findViewById(R.id.rl_food_search_cuisine).performClick();
		GridView grid = (GridView) search.findViewById(R.id.gridview_overlay_chooser);
		// Picks grid item 1 in the cuisine overlay. The tile's criteria text then contains "1",
		// and the search narrows to one restaurant.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_food_criteria_chooser).performClick(); // 西式
		assertTrue(text(search.findViewById(R.id.rl_food_search_cuisine), R.id.text_food_search_criterias1).contains("1"));
		search.findViewById(R.id.btn_food_search_key_word).performClick();
		ListView list = results(BusJobsTest.next(search, PopUpWithHeaderActivity.class));
		assertEquals(1, rows(list).getCount());
		assertEquals("海港扒房", text(rows(list).getView(0, null, list), R.id.text_food_search_result_item_name));
	}

	@Test
	public void nearbySearchListsRestaurantsAroundTheDevice() throws Exception {
		final Activity search = openFoodSearch();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.3193);
		location.setLongitude(114.1694);
		location.setTime(System.currentTimeMillis());
		// Setting the fix's time to now and feeding it to the shadow location manager gives the
		// search screen a place.
		shadowOf(locationManager()).simulateLocation(location);
		BusJobsTest.waitFor(new Callable<Boolean>() {
			// Id 0 makes text read the button itself. Its label changes to the nearby-search
			// string once the fix gives a place.
			public Boolean call() { return text(search.findViewById(R.id.btn_food_search_near_by), 0).equals(search.getString(R.string.search_near_restaurant)); }
		});
		search.findViewById(R.id.btn_food_search_near_by).performClick();
		ListView list = results(BusJobsTest.next(search, PopUpWithHeaderActivity.class));
		assertEquals("旺角燒鵝皇", text(rows(list).getView(0, null, list), R.id.text_food_search_result_item_name));
	}

	@Test
	public void restaurantDetailShowsItsRoutesCouponAndMap() throws Exception {
		Activity search = openFoodSearch();
		((EditText) search.findViewById(R.id.edittext_food_search_name)).setText("燒鵝");
		search.findViewById(R.id.btn_food_search_key_word).performClick();
		ListView list = results(BusJobsTest.next(search, PopUpWithHeaderActivity.class));
		// Position getHeaderViewsCount() is the first data row, after the list's header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The list's context is the results popup, which starts the detail screen.
		final Activity detail = BusJobsTest.next((Activity) list.getContext(), RestaurantDetailActivity.class);
		assertEquals("2388 0001", text(detail, R.id.text_restaurant_phone));
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return found(detail.getWindow().getDecorView(), "燒鵝飯九折") && detail.findViewById(R.id.rl_related_bus_route).getVisibility() == View.VISIBLE; }
		});
		// bus routes near the restaurant -> the route's stops
		detail.findViewById(R.id.rl_related_bus_route).performClick();
		GridView routes = (GridView) detail.findViewById(R.id.gridview_related_bus_route);
		assertEquals("1A", routes.getAdapter().getItem(0));
		routes.performItemClick(null, 0, 0);
		// Waits until the route tap has started an activity, so next does not read an empty queue.
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(detail).peekNextStartedActivity() != null; }
		});
		final Activity route = BusJobsTest.next(detail, RouteDisplayActivity.class);
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(route, R.id.bus_number).equals("1A"); }
		});
		// address -> location map, its camera brought to the restaurant's pin
		detail.findViewById(R.id.rl_restaurant_address).performClick();
		final MapFragment map = (MapFragment) BusJobsTest.next(detail, RestaurantLocationActivity.class).getFragmentManager()
				.findFragmentById(R.id.fl_restaurant_location_map_container);
		BusJobsTest.waitFor(new Callable<Boolean>() {
			// The map's camera is moved to the restaurant's pin asynchronously, so the test polls
			// until the camera's latitude is exactly 22.3190.
			public Boolean call() { return map.getMap().getCameraPosition().target.latitude == 22.3190; }
		});
	}

	@Test
	public void memberAddsTheRestaurantToANewFoodMapOfTheirs() throws Exception {
		Activity search = openFoodSearch();
		// Logs in after the search screen is open. The detail screen opened later sees the member
		// and offers the food-map bookmark.
		logIn();
		((EditText) search.findViewById(R.id.edittext_food_search_name)).setText("泰廚");
		search.findViewById(R.id.btn_food_search_key_word).performClick();
		ListView list = results(BusJobsTest.next(search, PopUpWithHeaderActivity.class));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The intent is kept so the same restaurant can be built a second time below.
		Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		final Activity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, opened).setup().get();
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(detail, R.id.text_related_foodmap_title).equals(detail.getString(R.string.bookmark_restaurant)); }
		});
		detail.findViewById(R.id.text_related_foodmap_title).performClick();
		// A suffix from nanoTime gives a new map name on each run. The title must then change to
		// exactly this name.
		final String map = "泰菜" + System.nanoTime() % 100000;
		((EditText) detail.findViewById(R.id.edittext_related_foodmap_item)).setText(map);
		detail.findViewById(R.id.btn_related_foodmap_bottom).performClick();
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(detail, R.id.text_related_foodmap_title).equals(map); }
		});
		// the bookmark line now counts the member ("你和其他1人已收藏此餐廳")
		assertTrue(detail.findViewById(R.id.text_restaurant_bookmark_title).isShown());
		assertTrue(text(detail, R.id.text_restaurant_bookmark_title).startsWith("你"));
		// the server now holds it: the restaurant opened again shows the map as its bookmark
		final Activity again = Robolectric.buildActivity(RestaurantDetailActivity.class, opened).setup().get();
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return text(again, R.id.text_related_foodmap_title).equals(map); }
		});
	}

	@Test
	public void withoutAPlaceNearbyOpensSettingsAndAnUnmatchedKeywordShowsNoResult() throws Exception {
		Activity search = openFoodSearch();
		// With no place stored, the screen shows the no-GPS text, and the nearby button opens the
		// system's location settings instead of searching.
		assertEquals(search.getString(R.string.no_gps), text(search, R.id.text_food_search_no_gps));
		search.findViewById(R.id.btn_food_search_near_by).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());
		((EditText) search.findViewById(R.id.edittext_food_search_name)).setText("沒有這間店");
		search.findViewById(R.id.btn_food_search_key_word).performClick();
		// The unmatched keyword still opens the results popup, which shows its no-result layout
		// once the search returns.
		final Activity results = BusJobsTest.next(search, PopUpWithHeaderActivity.class);
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return results.findViewById(R.id.layout_food_search_no_result).getVisibility() == View.VISIBLE; }
		});
	}

	private static Activity openFoodSearch() throws Exception {
		MainActivity main = Launch.start(null);
		AppApplication.sLocationPlace = null; // each test starts without a place; a fix gives one
		// Permissions are granted and GPS is enabled before the search screen opens, so it can ask
		// for a fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.btn_action_food_search).performClick();
		final Activity search = BusJobsTest.next(main, SearchActivity.class);
		BusJobsTest.waitFor(new Callable<Boolean>() {
			// Waits until the search screen's layout is in place before any test clicks in it.
			public Boolean call() { return search.findViewById(R.id.btn_food_search_key_word) != null; }
		});
		return search;
	}

	/** Logs in as the member and the Facebook user the stand-ins know (陳大文). */
	private static void logIn() throws Exception {
		// The member's email and login flag go into the preferences before the helper logs in.
		AppApplication.sPreferences.setUserEmail("daiman@pellavik.hk");
		AppApplication.sPreferences.setIsLogin(true);
		final boolean[] done = { false };
		// A throwaway activity hosts the helper. onError leaves done false, so only a completed
		// login ends the wait.
		new Facebook_v_3_5_Helper(Robolectric.buildActivity(Activity.class).setup().get(), null).login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
			public void onError() {
			}

			public void onCompleted() {
				done[0] = true;
			}
		});
		BusJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { return done[0]; }
		});
	}

	/** Waits for the result list to fill and returns it. */
	private static ListView results(final Activity popUp) throws Exception {
		// getRefreshableView gives the ListView inside the pull-to-refresh wrapper.
		final ListView list = ((PullToRefreshListView) popUp.findViewById(R.id.listview_food_search_result)).getRefreshableView();
		BusJobsTest.waitFor(new Callable<Boolean>() {
			// The adapter may not be set yet, so both checks are needed before rows are counted.
			public Boolean call() { return list.getAdapter() != null && rows(list).getCount() > 0; }
		});
		return list;
	}

	/** The result rows, without the pull-to-refresh list's loading header and footer. */
	private static ListAdapter rows(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because of the header and footer. The
		// wrapped adapter holds only the results.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Searches the view tree depth-first for a TextView whose text matches exactly.
	 */
	private static boolean found(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (found(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		// Id 0 means the parent itself. A view that is missing reads as an empty string, so
		// polling checks do not throw.
		View view = id == 0 ? parent : parent.findViewById(id);
		return view == null ? "" : ((TextView) view).getText().toString();
	}

}
