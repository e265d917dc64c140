/*
 * Drives the bus search screens under Robolectric. openBusSearch starts MainActivity, clears the
 * saved place, enables GPS and opens SearchActivity. Searches then start PopUpWithHeaderActivity
 * with results and RouteDisplayActivity with a route; next builds each one from its recorded
 * intent. Stops and results arrive asynchronously, so every check sits behind waitFor, which idles
 * until the condition holds and then asserts it. AppApplication.sBusStops and sLocationPlace are
 * shared static state that the tests reset or wait on.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.bus.RouteDisplayActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.concurrent.Callable;

/** Bus jobs: search form (route number, nearby, point to point), results, route detail list and map. */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {

	@Test
	public void routeNumberSearchOpensTheRouteWithItsStops() throws Exception {
		final FragmentActivity search = openBusSearch();
		((EditText) search.findViewById(R.id.edittext_bus_search_route_number)).setText("1A");
		search.findViewById(R.id.btn_bus_search_route_number).performClick();
		// The route-number search opens a results popup, and its first row is the 1A route.
		RouteDisplayActivity route = openFirstRoute(next(search, PopUpWithHeaderActivity.class));
		ListView stops = (ListView) route.findViewById(R.id.listview_bus_route);
		assertEquals("1A", ((TextView) route.findViewById(R.id.bus_number)).getText().toString());
		assertEquals(10, stops.getAdapter().getCount());
		assertEquals("秀茂坪", firstStop(stops));
		route.findViewById(R.id.btn_expand_route).performClick(); // the return route
		assertEquals("尖沙咀碼頭", firstStop(stops));
	}

	private static String firstStop(ListView stops) {
		// Builds row 0 straight from the adapter, so it works whether or not the list has laid
		// itself out.
		return ((TextView) stops.getAdapter().getView(0, null, stops).findViewById(R.id.text_route_list_item)).getText().toString();
	}

	@Test
	public void nearbySearchListsTheRoutesPassingTheDevicesPlace() throws Exception {
		final Activity results = nearbyFromMongKok();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return count(results, R.id.listview_bus_search_result) >= 3; }
		});
		// The results header shows some search key for the place that was found.
		assertTrue(((TextView) results.findViewById(R.id.text_search_result_key)).getText().length() > 0);
	}

	@Test
	public void routeMapShowsTheNearestStopAndPinsOfNearbyRestaurants() throws Exception {
		final RouteDisplayActivity route = openFirstRoute(nearbyFromMongKok());
		route.findViewById(R.id.btn_map_route_view).performClick();
		final TextView stop = (TextView) route.findViewById(R.id.text_map_bottom_bus_title);
		waitFor(new Callable<Boolean>() {
			// Waits until the nearest stop's title is filled and the map holds more than 10 pins.
			public Boolean call() throws Exception { return stop.getText().length() > 0 && markers(route) > 10; }
		});
		assertEquals("旺角彌敦道", stop.getText().toString());
	}

	@Test
	public void pointToPointSearchFromTheHomeBusTabWithAChangeShowsTheTransitTrip() throws Exception {
		AppApplication.sBusStops = null; // a fresh start has no stops yet
		final MainActivity search = Launch.start(null);
		// Waits for the stops to load, since choosing a point-to-point stop reads them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return AppApplication.sBusStops != null; }
		});
		search.findViewById(R.id.btn_bus_map).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return search.findViewById(R.id.bus_search_start_location) != null; }
		});
		assertTrue(search.findViewById(R.id.bus_search_start_location).isClickable());
		Activity results = pointToPoint(search, "秀茂坪", "荔枝角");
		// No route joins the two stops directly, so the header shows the no-direct-route text
		// instead of a key.
		assertEquals(results.getString(R.string.no_direct_route),
				((TextView) results.findViewById(R.id.text_search_result_key)).getText().toString());
	}

	@Test
	public void pointToPointSearchFromANewTerritoriesStopFindsTheDirectRoute() throws Exception {
		final FragmentActivity search = openBusSearch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return AppApplication.sBusStops != null; }
		});
		// The first area of the nt list is 沙田區, so the New Territories stops were loaded.
		assertEquals("沙田區", AppApplication.sBusStops.nt.get(0).name);
		assertEquals(1, count(pointToPoint(search, "禾輋", "佐敦道"), R.id.listview_bus_search_result));
	}

	@Test
	public void transitResultsCollapseBackToTheirExpandRow() throws Exception {
		final FragmentActivity search = openBusSearch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return AppApplication.sBusStops != null; }
		});
		Activity results = pointToPoint(search, "秀茂坪", "荔枝角"); // no direct route: the first trip, then the expand row
		ListView list = (ListView) results.findViewById(R.id.listview_bus_search_result);
		tapRow(list, 1); // expand
		tapRow(list, 1); // and collapse again
		View expand = rowOnScreen(list, 1);
		// Row 1 must come back after collapsing as a view with children and a height above zero.
		assertTrue("blank " + expand, expand instanceof ViewGroup && ((ViewGroup) expand).getChildCount() > 0 && expand.getHeight() > 0);
	}

	/** Taps a list row as shown on the screen, once the list has laid its rows out. */
	private static void tapRow(ListView list, int row) throws Exception {
		// Passes the view on screen and the row's id, as a real tap would, so a listener that
		// inspects the clicked view sees the right one.
		list.performItemClick(rowOnScreen(list, row), row, list.getItemIdAtPosition(row));
	}

	private static View rowOnScreen(final ListView list, int row) throws Exception {
		waitFor(new Callable<Boolean>() {
			// Waits for a settled layout with every row present, so getChildAt(row) matches the
			// adapter position. This holds only for lists short enough to fit on screen.
			public Boolean call() { return !list.isLayoutRequested() && list.getChildCount() == list.getCount(); }
		});
		return list.getChildAt(row);
	}

	@Test
	public void formRulesAndAnUnknownRouteShowingNoResult() throws Exception {
		final FragmentActivity search = openBusSearch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return AppApplication.sBusStops != null; }
		});
		EditText routeNumber = (EditText) search.findViewById(R.id.edittext_bus_search_route_number);
		routeNumber.setText("  ");
		// Blank route text leaves the search button disabled.
		assertFalse(search.findViewById(R.id.btn_bus_search_route_number).isEnabled());
		// the same stop as start and destination: a toast, no search
		choose(search, R.id.bus_search_start_location, R.id.lv_start_location_overlay_chooser, "九龍灣");
		choose(search, R.id.bus_search_dest_location, R.id.lv_dest_location_overlay_chooser, "九龍灣");
		search.findViewById(R.id.btn_bus_search_p2p).performClick();
		assertEquals(search.getString(R.string.bus_p2p_same_location), ShadowToast.getTextOfLatestToast());
		// No activity was started, so the search did not run.
		assertEquals(null, shadowOf(search).peekNextStartedActivity());
		routeNumber.setText("99X");
		search.findViewById(R.id.btn_bus_search_route_number).performClick();
		final Activity results = next(search, PopUpWithHeaderActivity.class);
		waitFor(new Callable<Boolean>() {
			// An unknown route still opens the results popup, which shows its no-result layout.
			public Boolean call() { return results.findViewById(R.id.layout_bus_search_no_result).getVisibility() == View.VISIBLE; }
		});
	}

	/** A GPS fix in Mong Kok enables the nearby button; tapping it opens the results. */
	private static Activity nearbyFromMongKok() throws Exception {
		final FragmentActivity search = openBusSearch();
		locate(22.3193, 114.1694);
		// The nearby button is enabled only after the form has received a location.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return search.findViewById(R.id.btn_bus_stop_search_near_by).isEnabled(); }
		});
		search.findViewById(R.id.btn_bus_stop_search_near_by).performClick();
		return next(search, PopUpWithHeaderActivity.class);
	}

	/** Waits for a result list, taps its first row and waits for the route's stops. */
	private static RouteDisplayActivity openFirstRoute(final Activity results) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return count(results, R.id.listview_bus_search_result) > 0; }
		});
		((ListView) results.findViewById(R.id.listview_bus_search_result)).performItemClick(null, 0, 0);
		final RouteDisplayActivity route = (RouteDisplayActivity) next(results, RouteDisplayActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return count(route, R.id.listview_bus_route) > 0; }
		});
		return route;
	}

	/** The pins on the route's map (the map stand-in keeps them in its marker list). */
	private static int markers(RouteDisplayActivity route) throws Exception {
		android.app.Fragment map = route.getFragmentManager().findFragmentById(R.id.map);
		if (map == null || ((MapFragment) map).getMap() == null)
			return 0;
		// Reads the private mMarkers list of GoogleMap by reflection. A missing fragment or map
		// counts as 0 pins.
		Field field = GoogleMap.class.getDeclaredField("mMarkers");
		field.setAccessible(true);
		return ((java.util.List<?>) field.get(((MapFragment) map).getMap())).size();
	}

	/** Chooses the two stops, searches and waits for the results. */
	private static Activity pointToPoint(Activity search, String from, String to) throws Exception {
		choose(search, R.id.bus_search_start_location, R.id.lv_start_location_overlay_chooser, from);
		choose(search, R.id.bus_search_dest_location, R.id.lv_dest_location_overlay_chooser, to);
		// The search button must be enabled once both stops are chosen.
		assertTrue(search.findViewById(R.id.btn_bus_search_p2p).isEnabled());
		search.findViewById(R.id.btn_bus_search_p2p).performClick();
		final Activity results = next(search, PopUpWithHeaderActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return count(results, R.id.listview_bus_search_result) > 0; }
		});
		return results;
	}

	/** Taps a P2P field, the area holding the stop in its region's row (港島, 九龍, 新界), then the stop in the area's dialog. */
	private static void choose(Activity search, int field, int chooser, String stop) {
		search.findViewById(field).performClick();
		ListView areas = (ListView) search.findViewById(chooser);
		// Each adapter row is a region holding a list of areas, each with its places. The matching
		// area is tapped in that row's grid, and the stop is picked by its index p in the dialog
		// that opens.
		for (int r = 0; r < areas.getAdapter().getCount(); r++) {
			@SuppressWarnings("unchecked")
			ArrayList<DataObjectManager.BusArea> region = (ArrayList<DataObjectManager.BusArea>) areas.getAdapter().getItem(r);
			for (int a = 0; a < region.size(); a++)
				for (int p = 0; p < region.get(a).places.size(); p++)
					if (stop.equals(region.get(a).places.get(p).name)) {
						// Builds the row view from the adapter rather than taking it from the
						// screen.
						GridView grid = (GridView) areas.getAdapter().getView(r, null, areas).findViewById(R.id.gv_bus_search_area);
						grid.performItemClick(null, a, 0);
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(p);
					}
		}
		// The field's label must end with the chosen stop's name.
		String shown = ((TextView) search.findViewById(field).findViewById(R.id.text_bus_search_area)).getText().toString();
		assertTrue(shown, shown.endsWith(stop));
	}

	/** Grants the location permissions and delivers a GPS fix to the listening search form. */
	private static void locate(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Delivers the fix to the listeners the search form has registered with the location
		// manager.
		shadowOf(locationManager()).simulateLocation(location);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Home -> bus search button -> SearchActivity with the bus form attached, location on but no fix yet. */
	private static FragmentActivity openBusSearch() throws Exception {
		MainActivity main = Launch.start(null);
		AppApplication.sLocationPlace = null; // each test starts without a place; a fix gives one
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// GPS is on but no fix has been sent yet, so nearby search waits for locate.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.btn_action_bus_search).performClick();
		final FragmentActivity search = (FragmentActivity) next(main, SearchActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return search.findViewById(R.id.btn_bus_search_route_number) != null; }
		});
		return search;
	}


	private static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// A missing list or adapter counts as 0, so waits can poll before the list exists.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static Activity next(Activity from, Class<? extends Activity> cls) {
		// Consumes the recorded intent, checks its class, then creates and starts the activity
		// with setup.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		Launch.idleUntil(done);
		// Asserts the condition once more after idling, so if idleUntil returns without it
		// holding, the test fails here.
		assertTrue(done.call());
	}
}
