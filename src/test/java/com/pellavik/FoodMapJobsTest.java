/*
 * Drives the app's food-map, friends' maps and star-list screens under Robolectric as a member
 * logged in through Facebook, then checks what the screens show after taps and backend replies.
 * Each test builds its start state with loggedIn, myFoodMaps, friendsMaps or starList and acts on
 * real views. It then polls the whole view tree as text through waitFor until the expected words
 * appear or vanish. find, row and texts walk the decor view depth-first, so they only see views
 * that exist and are shown. opened turns the intent an activity started into a live activity, and
 * these static helpers are reused by the other job tests.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.foodmap.FoodMapDetailActivity;
import com.pellavik.foodmap.FoodMapLikePopupActivity;
import com.pellavik.foodmap.FoodStarLikePopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Food-map jobs, from the home screen with the member daiman@pellavik.hk logged in with Facebook. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FoodMapJobsTest {

	@Test
	public void myFoodMapsListShowsTheUsersMaps() throws Exception {
		MainActivity main = myFoodMaps();
		// The assertion message is the full screen text, so a failure reports what was on screen.
		assertTrue(texts(main), texts(main).contains("我的私房小店"));
	}

	@Test
	public void createThenDeleteAFoodMap() throws Exception {
		MainActivity main = myFoodMaps();
		// A fresh, uniquely suffixed map lets the row lookup and the later absence check target
		// only this map.
		String name = createMap(main, "刪除測試版圖");
		main.findViewById(R.id.btn_fb_map_setting).performClick();
		clickIn(row(main, name), R.id.rl_food_map_list_item_delete);
		// The delete reply arrives asynchronously, so the test waits until the name is gone from
		// every shown text view.
		waitFor(main, name, false);
		assertFalse(texts(main).contains(name));
	}

	@Test
	public void openMyFoodMapAndRemoveARestaurant() throws Exception {
		MainActivity main = myFoodMaps();
		String name = createMap(main, "餐廳測試版圖");
		ListView list = (ListView) main.findViewById(R.id.lv_fb_map);
		int position = list.getPositionForView(row(main, name));
		// The adapter item behind the row carries the map's backend id, which the restaurant
		// request needs.
		final DataObjectManager.FoodMapItem item = (DataObjectManager.FoodMapItem) list.getItemAtPosition(position);
		// A one-element array lets the anonymous callback set a flag that the enclosing method
		// then reads.
		final boolean[] added = { false };
		// Adds restaurant r2 to the new map through the app's own request, so the detail screen
		// has a row to remove.
		new ConnectionManager.UpdateFoodMapRestaurantTask(item.id, "r2", "1", 0) {
			protected void onPostExecute(Boolean result) {
				added[0] = true;
			}
		}.startTask();
		// Waits for onPostExecute; the map is opened only after this, so the detail list loads
		// with the restaurant in it.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return added[0];
			}
		});
		list.performItemClick(row(main, name), position, 0);
		Activity detail = opened(main, FoodMapDetailActivity.class);
		waitFor(detail, "海港扒房", true);
		detail.findViewById(R.id.btn_fb_map_detail_setting).performClick();
		clickIn(row(detail, "海港扒房"), R.id.rl_food_map_detail_list_item_delete);
		// waitFor returns the screen text from the moment its wait ended, so the assertion checks
		// that same snapshot.
		assertFalse(waitFor(detail, "海港扒房", false).contains("海港扒房"));
	}

	@Test
	public void mapsIFollowOpenFromHomeAndBackReturnsToHomeWithItsMenu() throws Exception {
		MainActivity main = friendsMaps(); // a friend's maps page visited first, then left for home
		// Two back presses lead from the friend's maps back to home, which the category key check
		// confirms.
		main.onBackPressed();
		main.onBackPressed();
		assertEquals("home", main.getCategoryKey());
		// The food-map button may be missing from the layout right after the back presses, so the
		// click waits for it.
		Launch.idleUntil(() -> main.findViewById(R.id.btn_food_map) != null);
		main.findViewById(R.id.btn_food_map).performClick();
		waitFor(main, "我的私房小店", true);
		((ViewPager) main.findViewById(R.id.pg_food_map)).setCurrentItem(1);
		// The followed-maps list is looked up after the pager moves to page 1.
		View list = main.findViewById(R.id.lv_food_map_following);
		assertTrue(texts(list), waitFor(list, "小明的甜品地圖").contains("小明的甜品地圖"));
		tap(main, "小明的甜品地圖");
		assertTrue(waitFor(main, "油麻地甜品屋", true).contains("油麻地甜品屋"));
		// One back press from a followed map opened from home must land on home, with the menu
		// button shown and the back button gone.
		main.onBackPressed();
		assertEquals("home", main.getCategoryKey());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
	}

	@Test
	public void friendsMapBookmarkedIsFollowedAndBackLeavesTheFollowedMaps() throws Exception {
		MainActivity main = friendsMaps();
		// The like control sits inside the friend's map row; pressing it starts the like popup
		// activity from main.
		clickIn(row(main, "美玲的深水埗小食"), R.id.btn_food_map_item_like);
		Activity popup = opened(main, FoodMapLikePopupActivity.class);
		assertTrue(texts(popup), texts(popup).contains("美玲的深水埗小食"));
		// The popup is only built, so the next control is pressed on main, leading to the followed
		// maps under their page title.
		main.findViewById(R.id.btn_fb_map_to_map).performClick();
		waitFor(main, "追蹤中的版圖", true);
		View list = main.findViewById(R.id.lv_food_map_following);
		assertTrue(waitFor(list, "美玲的深水埗小食").contains("美玲的深水埗小食"));
		// Back from the followed maps must return to the friend's page: the friend's name shows
		// again and the followed page title does not.
		main.onBackPressed();
		waitFor(main, "追蹤中的版圖", false);
		String shown = waitFor(main, "黃美玲", true);
		assertTrue(shown, shown.contains("黃美玲") && !shown.contains("追蹤中的版圖"));
	}

	@Test
	public void starListBookmarkAndStarsMapsWithFollowers() throws Exception {
		MainActivity main = starList();
		clickIn(row(main, "星級大廚阿 Ken"), R.id.btn_food_star_item_like);
		Activity popup = opened(main, FoodStarLikePopupActivity.class);
		assertTrue(texts(popup), texts(popup).contains("星級大廚阿 Ken"));
		// Tapping the star's row must show that star's maps together with a follower's name.
		tap(main, "星級大廚阿 Ken");
		String shown = waitFor(main, "李小明", true);
		assertTrue(shown, shown.contains("李小明"));
	}

	@Test
	public void aStarWithNoMapsSaysSo() throws Exception {
		MainActivity main = starList();
		tap(main, "飲食達人阿 Sam");
		// A star without maps shows the empty message in place of a list.
		assertTrue(waitFor(main, "還沒有美食地圖", true).contains("還沒有美食地圖"));
	}

	/** Logs in, opens 為食摯友 as the menu does and taps the friend 黃美玲, waiting for her maps. */
	private static MainActivity friendsMaps() throws Exception {
		MainActivity main = loggedIn();
		Bundle menu = new Bundle();
		menu.putString("category_key", "facebook_friends");
		// Content is refreshed in place on main, so every later lookup stays on this one activity.
		main.refreshContent(menu, true);
		waitFor(main, "黃美玲", true);
		tap(main, "黃美玲");
		waitFor(main, "美玲的深水埗小食", true);
		return main;
	}

	/** Logs in and opens 為食星蹤 from the side menu, waiting for the stars. */
	private static MainActivity starList() throws Exception {
		MainActivity main = loggedIn();
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandlistview_menu);
		for (int i = 0; i < menu.getExpandableListAdapter().getChildrenCount(0); i++) {
			// getChildView with a null convert view builds a new, detached child for each entry of
			// group 0. A detached view is never shown, so its text is read with shown set to
			// false.
			View child = menu.getExpandableListAdapter().getChildView(0, i, false, null, menu);
			// Every matching child is clicked, because the loop does not stop at the first match.
			if (texts(child, false).contains("為食星蹤"))
				child.findViewById(R.id.text_menu_sub_cat).performClick();
		}
		// A known star's name on screen marks that the star list has loaded.
		waitFor(main, "美食家 Joyce", true);
		return main;
	}

	/** Logs in, opens the food-map tab and waits for the user's maps. */
	private static MainActivity myFoodMaps() throws Exception {
		MainActivity main = loggedIn();
		main.findViewById(R.id.btn_food_map).performClick();
		waitFor(main, "我的私房小店", true);
		return main;
	}

	/** Creates a map with a fresh name through the list's header and waits until it is listed. */
	private static String createMap(Activity main, String prefix) throws Exception {
		// The suffix is nanoTime modulo 100000, so it runs from 0 to 99999. For example, a
		// nanoTime of 123456789 appends 56789 to the prefix.
		String name = prefix + System.nanoTime() % 100000;
		main.findViewById(R.id.btn_create_food_map).performClick();
		((EditText) main.findViewById(R.id.edittext_food_map_add)).setText(name);
		main.findViewById(R.id.btn_food_map_add_confirm).performClick();
		waitFor(main, name, true);
		return name;
	}

	/** Starts the app and logs in as the member and Facebook logins do. */
	static MainActivity loggedIn() throws Exception {
		// Email and login flag are written after start and before the Facebook login runs.
		MainActivity main = Launch.start(null);
		AppApplication.sPreferences.setUserEmail("daiman@pellavik.hk");
		AppApplication.sPreferences.setIsLogin(true);
		final boolean[] done = { false };
		// onError leaves done false, so only a completed login satisfies the wait below.
		new Facebook_v_3_5_Helper(main, null).login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
			public void onError() {
			}

			public void onCompleted() {
				done[0] = true;
			}
		});
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return main;
	}

	/** The activity that the given one started, once it has started one, created as the system would. */
	static <T extends Activity> T opened(final Activity from, Class<T> type) throws Exception {
		// peek leaves the started intent queued; getNextStartedActivity then consumes it, so a
		// second call to opened sees the next start.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// setup drives the new activity through create, start and resume with the intent that was
		// actually started.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Waits until the text's presence anywhere on screen equals shown, true to appear and false to
	 * vanish. The match is a substring test, and the method returns the screen text at that
	 * moment.
	 */
	static String waitFor(final Activity activity, final String text, final boolean shown) throws Exception {
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity).contains(text) == shown;
			}
		});
		return texts(activity);
	}

	/**
	 * Appear-only wait limited to one view's subtree, for lists that sit among other text.
	 */
	static String waitFor(final View view, final String text) throws Exception {
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(view).contains(text);
			}
		});
		return texts(view);
	}

	/** Taps the list or grid item that shows the text. */
	static void tap(Activity activity, String text) {
		View row = row(activity, text);
		AbsListView list = (AbsListView) row.getParent();
		// The position comes from the list itself, so the click reaches the adapter item that the
		// row displays.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The list row (child of a ListView) that shows the text. */
	static View row(Activity activity, String text) {
		TextView found = find(activity.getWindow().getDecorView(), text);
		View view = found;
		// Climbs from the matching text view until its parent is a list. The result is null when
		// the text is not shown or not inside a list.
		while (view != null && !(view.getParent() instanceof AbsListView))
			view = (View) view.getParent();
		return view;
	}

	static void clickIn(View row, int id) {
		// The id is looked up inside the row only, so controls with the same id in other rows are
		// never hit.
		row.findViewById(id).performClick();
	}

	static TextView find(View view, String text) {
		// Depth-first in child order; the first shown, non-editable text view whose text contains
		// the words wins, so a longer text that contains them also matches.
		if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && ((TextView) view).getText().toString().contains(text))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static String texts(View view) {
		return texts(view, true);
	}

	private static String texts(View view, boolean shown) {
		StringBuilder out = new StringBuilder();
		// Text-view texts are joined in tree order, each followed by '|', as in "A|B|". With shown
		// false, hidden or detached views count too. EditText is always left out, so typed input
		// never satisfies a wait.
		if (view instanceof TextView && !(view instanceof EditText) && (view.isShown() || !shown))
			out.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i), shown));
		return out.toString();
	}
}
