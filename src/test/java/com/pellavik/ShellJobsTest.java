/*
 * Robolectric tests that drive the app's main shell through its own views and check which screen,
 * text or stored setting results. Each test starts MainActivity with Launch.start, taps views with
 * performClick, then uses Launch.idleUntil to wait until the fragment in a container changes type.
 * Page fragments sit in fl_main_fragment_container and bottom-tab fragments in fragment_container,
 * and the helpers at the end read both. Screens opened by intent are taken from
 * shadowOf(...).getNextStartedActivity() and built with Robolectric.buildActivity.
 * AppApplication.sPreferences is shared state: some tests set it before launch and others read it
 * after a tap.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.FoodSearchFragment;
import com.pellavik.gathering.HomeFragment;
import com.pellavik.menu.MenuListAdapter;
import com.pellavik.tutorial.WalkThroughTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;


/** Jobs of the main shell: menu sections, home tiles, list/card switch, bottom tabs, settings, T&C, logout, help. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	@Test
	public void menuSubCategoryOpensItsPostPageFromTheBackend() throws Exception {
		MainActivity main = Launch.start(null);
		// Taps the child named "甜品小食" in menu group 0; the null means no third-level entry is
		// tapped.
		clickMenuChild(main, 0, "甜品小食", null);
		BasePostFragment page = awaitPostPage(main);
		assertEquals("甜品小食", ((TextView) main.findViewById(R.id.text_header_large_2)).getText().toString());
		// The expected post id is read from the first post in the fragment's "posts" argument, not
		// from its views.
		assertEquals("1003", posts(page).posts.get(0).post_id);
	}

	@Test
	public void menuSubSubCategoryExpandsAndOpensItsPostPage() throws Exception {
		MainActivity main = Launch.start(null);
		// Opens the child "餐廳推介", then taps its third-level entry "中菜" inside that child's sub-sub
		// row.
		clickMenuChild(main, 0, "餐廳推介", "中菜");
		BasePostFragment page = awaitPostPage(main);
		// The small header is expected to join the group name and the child name with a bullet.
		assertEquals("飲食在線•餐廳推介", ((TextView) main.findViewById(R.id.text_header_small)).getText().toString());
		assertEquals("中菜", ((TextView) main.findViewById(R.id.text_header_large_2)).getText().toString());
		assertEquals("1001", posts(page).posts.get(0).post_id);
	}

	@Test
	public void homeTilesOpenTheTrendPageAndTheCoupons() throws Exception {
		MainActivity main = Launch.start(null);
		// tile() waits until the home tab fragment has a view before looking up the button.
		tile(main, R.id.btn_trend).performClick();
		assertFalse(posts(awaitPostPage(main)).posts.isEmpty());
		// Back leaves the post page before the coupon tile is tapped; tile() then waits for the
		// home tab again.
		main.onBackPressed();
		tile(main, R.id.btn_coupon).performClick();
		Launch.idleUntil(() -> mainFragment(main) instanceof CouponFragment);
		assertTrue(mainFragment(main) instanceof CouponFragment);
	}

	@Test
	public void switchButtonRebuildsThePostPageInTheOtherStyleWithAllItsPosts() throws Exception {
		// Post style 1 is stored before launch, so the first post page opens in that style and the
		// switch is expected to give PostCardviewFragment.
		AppApplication.sPreferences.setPostStyle(1);
		MainActivity main = Launch.start(null);
		clickMenuChild(main, 0, "甜品小食", null);
		awaitPostPage(main);
		main.findViewById(R.id.btn_menu_switch).performClick();
		Launch.idleUntil(() -> mainFragment(main) instanceof PostCardviewFragment);
		assertTrue(mainFragment(main) instanceof PostCardviewFragment);
		assertEquals("1003", posts(mainFragment(main)).posts.get(0).post_id); // the list's promoted post too
	}

	@Test
	public void menuShowsEveryGroupAndFoodFriendsOpensTheFriendsPage() throws Exception {
		MainActivity main = Launch.start(null);
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandlistview_menu);
		MenuListAdapter adapter = (MenuListAdapter) menu.getExpandableListAdapter();
		String groups = "";
		// Each group name is appended with a trailing comma, so the expected string checks both
		// the order and the count of the nine groups.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			groups += adapter.getGroup(i).getName() + ",";
		assertEquals("飲食在線,流行當道,博客巡行,香港十大,一路著數,生活別冊,為食版圖,為食摯友,邀請通知,", groups);
		// Index 7 is "為食摯友" in the expected list above; a fresh group view is built and its title
		// tapped.
		adapter.getGroupView(7, false, null, menu).findViewById(R.id.text_menu_main_cat).performClick();
		Launch.idleUntil(() -> mainFragment(main) instanceof com.pellavik.foodmap.FoodFriendsFragment);
		assertTrue(mainFragment(main) instanceof com.pellavik.foodmap.FoodFriendsFragment);
	}

	@Test
	public void bottomTabsShowTheirPagesAndTheFoodMapAsksForALogin() throws Exception {
		// Logged out before launch, so the food map tab is expected to show the login dialog
		// instead of a page.
		AppApplication.sPreferences.setIsLogin(false);
		MainActivity main = Launch.start(null);
		main.findViewById(R.id.btn_restaurant_info).performClick();
		Launch.idleUntil(() -> tabFragment(main) instanceof FoodSearchFragment);
		assertTrue(tabFragment(main) instanceof FoodSearchFragment);
		main.findViewById(R.id.btn_food_map).performClick();
		// The dialog is looked up by its tag "Dialog Fragment" because it is not in either
		// container.
		Launch.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") != null);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") instanceof com.pellavik.dialog.LoginDialog);
	}

	@Test
	public void settingsPushSwitchIsKeptOnceTheServerTakesIt() throws Exception {
		// A nanoTime-based email gives each run a distinct user, so no stored setting from an
		// earlier run carries over.
		AppApplication.sPreferences.setUserEmail("settings-" + System.nanoTime() + "@test.hk");
		MainActivity main = Launch.start(null);
		SettingPopupActivity settings = openSettings(main);
		CheckBox coupon = (CheckBox) settings.findViewById(R.id.checkBox5);
		// The expected state is the opposite of the current one, so the test works whichever way
		// the box starts.
		boolean on = !coupon.isChecked();
		coupon.performClick();
		// Index 3 of the push-type array holds the coupon setting; a value above 0 counts as on,
		// and the loop waits until it matches.
		Launch.idleUntil(() -> (AppApplication.sPreferences.getPushType()[3] > 0) == on);
		// A second settings screen is built from scratch, so its box must reflect the stored value
		// and not in-memory state.
		SettingPopupActivity again = Robolectric.buildActivity(SettingPopupActivity.class).setup().get();
		assertEquals(on, ((CheckBox) again.findViewById(R.id.checkBox5)).isChecked());
	}

	@Test
	public void termsPageShowsTheServersText() throws Exception {
		MainActivity main = Launch.start(null);
		SettingPopupActivity settings = openSettings(main);
		settings.findViewById(R.id.btn_setting_tnc).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The settings page is expected to ask for terms type "2".
		assertEquals("2", intent.getStringExtra("tnc_type"));
		TNCBrowserActivity tnc = Robolectric.buildActivity(TNCBrowserActivity.class, intent).setup().get();
		final ShadowWebView web = shadowOf((android.webkit.WebView) tnc.findViewById(R.id.webview_in_app));
		// Waits until the web view has been given data through loadDataWithBaseURL; more than 20
		// characters of it must arrive.
		Launch.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.length() > 20);
	}

	@Test
	public void logoutClearsTheLoginAndRestartsAtHome() throws Exception {
		AppApplication.sPreferences.setIsLogin(true);
		MainActivity main = Launch.start(null);
		SettingPopupActivity settings = openSettings(main);
		settings.findViewById(R.id.btn_setting_logout).performClick();
		// Checked with no idling after the click, so the login flag must be cleared during the
		// click itself.
		assertFalse(AppApplication.sPreferences.isLogin());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void helpButtonOpensTheWalkthroughWhoseLastPageClosesIt() throws Exception {
		MainActivity main = Launch.start(null);
		main.findViewById(R.id.btn_menu_tutorial).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		WalkThroughTutorialActivity tutorial = Robolectric.buildActivity(WalkThroughTutorialActivity.class, intent).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) tutorial.findViewById(R.id.viewpager_tutorial_text);
		// Jumps straight to the last tutorial page, where the end overlay should become visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.rl_tutorial_end).getVisibility());
		tutorial.findViewById(R.id.img_tutorial_end).performClick();
		// Runs main-looper tasks posted up to 3 seconds ahead, so a delayed close after the end
		// tap also runs.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(tutorial.isFinishing());
		assertFalse(AppApplication.sPreferences.isFirstOpenApp());
	}

	@Test
	public void topBarOpensTheFoodSearchBubbleAndTheCoupons() throws Exception {
		MainActivity main = Launch.start(null);
		main.findViewById(R.id.btn_action_food_search).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is expected to get "food_search" as its category key.
		assertEquals("food_search", search.getStringExtra("category_key"));
		main.findViewById(R.id.btn_action_coupon).performClick();
		Launch.idleUntil(() -> mainFragment(main) instanceof CouponFragment);
		assertTrue(mainFragment(main) instanceof CouponFragment);
	}

	@Test
	public void inAppBrowserHandsCouponLinksToTheCouponScreen() throws Exception {
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class,
				new Intent().putExtra("browser_url", "http://127.0.0.1/page.html")).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) browser.findViewById(R.id.webview_in_app);
		// true means the browser's client takes over this app-scheme link instead of loading it in
		// the web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pellavik://goToCoupon?coupon_id=c3"));
		Intent coupon = shadowOf(browser).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
		// The coupon screen must receive 102 as its coupon action.
		assertEquals(102, coupon.getIntExtra("coupon_action", 0));
	}

	@Test
	public void articleVideoPlaysOnLoadAndThePlayButtonPausesAndPlays() throws Exception {
		org.robolectric.android.controller.ActivityController<com.fenvolor.util.ima.IMAVideoActivity> screen = Robolectric.buildActivity(
				com.fenvolor.util.ima.IMAVideoActivity.class, new Intent().putExtra("video url", "http://127.0.0.1/v.mp4")).setup();
		com.fenvolor.util.ima.IMAVideoActivity video = screen.get();
		android.widget.VideoView player = (android.widget.VideoView) video.findViewById(R.id.sampleVideoPlayer);
		org.robolectric.shadows.ShadowVideoView shadow = shadowOf(player);
		assertEquals("http://127.0.0.1/v.mp4", shadow.getVideoPath());
		// Calling the prepared listener by hand stands in for the player finishing preparation,
		// which should hide the loading bar and start playback.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, video.findViewById(R.id.loadingBar).getVisibility());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadow.getCurrentVideoState());
		video.findViewById(R.id.btnPlay).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		video.findViewById(R.id.btnPlay).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadow.getCurrentVideoState());
		// Pausing and resuming the activity controller must pause and restart the video as well.
		screen.pause();
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		screen.resume();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	// ---------------------------------------------------------------------------------------------

	private static SettingPopupActivity openSettings(MainActivity main) {
		// The settings screen is started by intent, so it is built from the captured intent
		// instead of being found in MainActivity.
		main.findViewById(R.id.btn_menu_settings).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingPopupActivity.class, intent).setup().get();
	}

	/** Taps the child of a menu group whose name is given, as the user does in the sliding menu. */
	private static void clickMenuChild(MainActivity main, int group, String name, String subSubName) {
		// Looks up children by name through the adapter, not by list position, so the menu order
		// of children does not matter.
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.expandlistview_menu);
		MenuListAdapter adapter = (MenuListAdapter) menu.getExpandableListAdapter();
		// The group title is tapped first so the group is expanded before its children are tapped.
		adapter.getGroupView(group, false, null, menu).findViewById(R.id.text_menu_main_cat).performClick();
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			if (name.equals(adapter.getChild(group, i).getName())) {
				// Scans children until the name matches; the helper returns after the first match
				// and fails the test if none matches.
				adapter.getChildView(group, i, false, null, menu).findViewById(R.id.text_menu_sub_cat).performClick();
				if (subSubName != null)
					clickText((ViewGroup) adapter.getChildView(group, i, false, null, menu).findViewById(R.id.ll_sub_sub_cat), subSubName);
				return;
			}
		throw new AssertionError("no menu item " + name);
	}

	private static void clickText(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Each row in the sub-sub container is expected to hold a text_menu_sub_sub_cat
			// TextView, compared by its text.
			TextView view = (TextView) parent.getChildAt(i).findViewById(R.id.text_menu_sub_sub_cat);
			if (text.equals(view.getText().toString())) {
				view.performClick();
				return;
			}
		}
		// Reached only when no row's text matches, which fails the test with the missing name.
		throw new AssertionError("no sub-sub item " + text);
	}

	private static BasePostFragment awaitPostPage(final MainActivity main) throws Exception {
		Launch.idleUntil(() -> mainFragment(main) instanceof BasePostFragment);
		// The fragment's string form is the failure message, so a wrong page type shows what was
		// shown instead.
		assertTrue(String.valueOf(mainFragment(main)), mainFragment(main) instanceof BasePostFragment);
		return (BasePostFragment) mainFragment(main);
	}

	private static DataObjectManager.SimplePost posts(Fragment page) {
		// Returns null when the page was given no "posts" argument; callers then fail on the first
		// post lookup.
		return (DataObjectManager.SimplePost) page.getArguments().getSerializable("posts");
	}

	private static View tile(MainActivity main, int id) throws Exception {
		// Waits for both the type and a non-null view, since a fragment has no view until its view
		// has been created.
		Launch.idleUntil(() -> tabFragment(main) instanceof HomeFragment && tabFragment(main).getView() != null);
		return tabFragment(main).getView().findViewById(id);
	}

	private static Fragment mainFragment(MainActivity main) {
		// The page area where post, coupon and friends pages appear.
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_fragment_container);
	}

	private static Fragment tabFragment(MainActivity main) {
		// The area above the bottom tabs, holding the home or food search fragment.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}
}
