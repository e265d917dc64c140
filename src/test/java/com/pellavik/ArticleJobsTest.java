/*
 * Drives the article screens under Robolectric. openCategory starts MainActivity through
 * Launch.start, taps a side-menu entry and waits for a post fragment. openFeatured or a list tap
 * then starts DetailActivity, which follow builds from the recorded intent and loaded waits on.
 * The screens load asynchronously and post delayed work, so each check comes after loaded or
 * settle, which advance the main looper's clock. Views are searched with find and texts, which
 * skip anything not visible, and clicks go through clickFirst so list rows get item clicks.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.MenuFargment;
import com.pellavik.menu.MenuListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Article jobs: post lists (list and card style), reading articles of each kind, HK top-10 vote, enlarge image. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	@Test
	public void listStyleShowsTheCategorysPostsAndARowOpensItsArticle() throws Exception {
		MainActivity main = openCategory(1, 0, "456");
		String shown = texts(mainFragment(main).getView());
		// The third title belongs to another category, so its absence shows the list is filtered.
		assertTrue(shown, shown.contains("旺角老字號燒鵝") && shown.contains("尖沙咀海景扒房巡禮") && !shown.contains("佐敦糖水舖楊枝甘露"));
		ListView list = ((PullToRefreshListView) mainFragment(main).getView().findViewById(R.id.listview_post)).getRefreshableView();
		list.performItemClick(null, 2, 0);
		assertEquals("1002", opened(main, DetailActivity.class).post_id);
	}

	@Test
	public void cardStyleShowsTheCategorysPostsAndACardOpensItsArticle() throws Exception {
		MainActivity main = openCategory(0, 1, "23");
		Fragment cards = mainFragment(main);
		assertTrue(cards instanceof PostCardviewFragment);
		assertTrue(texts(cards.getView()).contains("秋冬大衣五大穿搭"));
		clickFirst(cards.getView(), R.id.text_post_cardview_title);
		assertEquals("2001", opened(main, DetailActivity.class).post_id);
	}

	@Test
	public void simpleArticleShowsContentAndRelatedRestaurantsCouponsAndTopPostsThatOpen() throws Exception {
		DetailActivity detail = openFeatured(openCategory(1, 0, "456"));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("旺角老字號燒鵝") && shown.contains("旺角燒鵝皇") && shown.contains("燒鵝飯九折")
				&& shown.contains("本月新品波鞋速遞"));
		// The article body goes into a WebView, so its text is read from what the shadow last
		// loaded rather than from the view tree that texts walks.
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview_detail_content)).getLastLoadDataWithBaseURL().data.contains("三十年"));
		// Related restaurants and coupons are rows of one container and are picked by their title
		// text.
		clickFirst(detail.findViewById(R.id.ll_detail_related_info), R.id.text_detail_related_post, "旺角燒鵝皇");
		assertEquals("r1", ((DataObjectManager.Restaurant) opened(detail, com.pellavik.food.RestaurantDetailActivity.class, "restaurant")).id);
		clickFirst(detail.findViewById(R.id.ll_detail_related_info), R.id.text_detail_related_coupon, "燒鵝飯九折");
		assertEquals("c1", ((DataObjectManager.Coupon) opened(detail, CouponActivity.class, "coupon")).coupon_id);

		// Opening a top post reloads this same DetailActivity instead of starting a new one, which
		// is why the title and body are read from detail again.
		clickFirst(detail.findViewById(R.id.ll_detail_related_post), R.id.text_post_list_title, "本月新品波鞋速遞");
		loaded(detail);
		assertEquals("本月新品波鞋速遞", ((TextView) detail.findViewById(R.id.text_detail_title)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview_detail_content)).getLastLoadDataWithBaseURL().data.contains("retro style 復古跑鞋，旺角多間店舖有售"));
		// The top-post section is hidden inside a top post.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_related_post).getVisibility());
		// Back returns to the first article within the same activity. The child count below
		// catches top-post rows being added a second time on return.
		detail.onBackPressed();
		loaded(detail);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("旺角燒鵝皇"));
		assertEquals(4, ((ViewGroup) detail.findViewById(R.id.ll_detail_related_post)).getChildCount()); // the top posts, once
	}

	@Test
	public void articleThatFailsToLoadShowsTheReloadViewAndNoTopPosts() throws Exception {
		// An id that the detail screen fails to load, which sends it down its failure path.
		DataObjectManager.PostItem post = new DataObjectManager.PostItem();
		post.post_id = "9999";
		post.main_cat = "food";
		post.full_cat_title = "飲食在線•甜品小食";
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("post_item", post)
				.putExtra("category_key", "food").putExtra("category_name_small", "飲食在線").putExtra("category_name_large", "甜品小食");
		// Built straight from an intent carrying the extras DetailActivity reads, without going
		// through a list.
		DetailActivity detail = loaded(Robolectric.buildActivity(DetailActivity.class, intent).setup().get());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reload_detail).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_detail_related_post).getVisibility());
	}

	@Test
	public void coverflowArticlePageDrivesTitleAndRelatedInformation() throws Exception {
		MainActivity main = openCategory(1, 0, "456");
		ListView list = ((PullToRefreshListView) mainFragment(main).getView().findViewById(R.id.listview_post)).getRefreshableView();
		list.performItemClick(null, 2, 0);
		DetailActivity detail = follow(main);
		Gallery coverflow = (Gallery) detail.findViewById(R.id.coverflow_detail);
		assertEquals(3, coverflow.getAdapter().getCount()); // the intro page and two pages
		// Selecting page 2 must update the related restaurant and coupon texts. The settle gives
		// those updates time to arrive.
		coverflow.setSelection(2);
		settle(200);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("和牛西冷") && shown.contains("海港扒房") && shown.contains("扒房送甜品"));
	}

	@Test
	public void foodGirlArticleShowsItsGirlWhoseHeadOpensHerPage() throws Exception {
		// null opens the main category of group 1, where the article is found by its title.
		MainActivity main = openCategory(1, 0, null);
		clickFirst(mainFragment(main).getView(), R.id.text_post_list_title, "小雪的油麻地早餐地圖");
		DetailActivity detail = follow(main);
		((Gallery) detail.findViewById(R.id.coverflow_detail)).setSelection(1);
		settle(200);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("茶餐廳菠蘿油") && shown.contains("好運茶餐廳"));
		// Tapping the head circle loads the girl's page in the same activity.
		detail.findViewById(R.id.rl_detail_head_circle).performClick();
		loaded(detail);
		shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("油麻地長大的早餐專家。") && shown.contains("油麻地小雪"));
	}

	@Test
	public void blogArticleShowsItsBloggerWhoseHeadOpensTheBloggerPage() throws Exception {
		// Group 2, sub-category 31, gives a blog article, whose head circle opens the blogger's
		// page in place.
		DetailActivity detail = openFeatured(openCategory(1, 2, "31"));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("九龍城泰國菜推介") && shown.contains("食神阿明"));
		detail.findViewById(R.id.rl_detail_head_circle).performClick();
		loaded(detail);
		shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("走遍九龍找美食。") && shown.contains("深水埗平價小食"));
	}

	@Test
	public void hkTop10VotesOfLoggedOutDevicesCountApartAndOpenTheResultsPage() throws Exception {
		MainActivity main = openCategory(1, 3, "42");
		DetailActivity detail = openFeatured(main);
		// The pager holds 12 pages. After a vote it sits on its last page, index 11.
		assertEquals(12, ((ViewPager) detail.findViewById(R.id.viewpager_hktop10)).getAdapter().getCount());
		// 100% because only one vote exists so far. The second device's vote below gives 50%, one
		// vote of two for entry 9.
		assertEquals("10:100%", vote(detail, "10")); // only this test votes
		assertEquals(11, ((ViewPager) detail.findViewById(R.id.viewpager_hktop10)).getCurrentItem());
		// A second, fresh device, logged out too: its own id, so nothing is voted yet and its vote adds
		main.getSharedPreferences("com.fenvolor.Preferences", 0).edit().remove("udid").commit();
		detail = openFeatured(main);
		// Empty: no entry is marked as voted for the new id.
		assertEquals("", voted(detail));
		assertEquals("9:50%", vote(detail, "9"));
	}

	/** Votes for the entry of that order and confirms in the popup; returns the entries shown voted. */
	private static String vote(DetailActivity detail, String order) throws Exception {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_hktop10);
		// Only pages the pager has already created are searched, so the entry must be one the
		// pager currently holds.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.text_hktop10_order);
			if (shown != null && order.equals(shown.getText().toString()))
				pager.getChildAt(i).findViewById(R.id.btn_hktop10_vote).performClick();
		}
		// The vote button starts a confirmation popup. awaitStarted waits because the start may be
		// posted rather than immediate.
		Intent intent = awaitStarted(detail, HKTop10VotePopupActivity.class);
		assertEquals(order, ((DataObjectManager.HKTop10Item) intent.getSerializableExtra("detail_item")).order);
		HKTop10VotePopupActivity popup = Robolectric.buildActivity(HKTop10VotePopupActivity.class, intent).setup().get();
		popup.findViewById(R.id.btn_popup_confirm).performClick();
		// Hands the popup's result back to the detail screen as if the popup had finished, which
		// runs the detail's result handling.
		shadowOf(detail).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		loaded(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.listview_hktop10_result).getVisibility());
		return voted(detail);
	}

	private static String voted(DetailActivity detail) {
		ListView results = (ListView) detail.findViewById(R.id.listview_hktop10_result);
		String voted = "";
		// Joins order:percentage for each entry flagged as voted, with no separator. A missing or
		// empty adapter gives an empty string.
		for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
			DataObjectManager.HKTop10Item item = (DataObjectManager.HKTop10Item) results.getAdapter().getItem(i);
			voted += item.isVoted ? item.order + ":" + item.percentage + "%" : "";
		}
		return voted;
	}

	@Test
	public void tappingTheArticleImageEnlargesIt() throws Exception {
		DetailActivity detail = openFeatured(openCategory(1, 0, "456"));
		detail.findViewById(R.id.rl_detail_img).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The enlarged image must be the article's first image.
		assertTrue(intent.getStringExtra("url").endsWith("/img/post-1001-1.png"));
		final EnlargeImageActivity enlarge = Robolectric.buildActivity(EnlargeImageActivity.class, intent).setup().get();
		// The drawable is set asynchronously, so the test idles until it appears.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() { return ((ImageView) enlarge.findViewById(R.id.img_enlarge)).getDrawable() != null; }
		});
		assertNotNull(((ImageView) enlarge.findViewById(R.id.img_enlarge)).getDrawable());
		enlarge.findViewById(R.id.btn_close).performClick();
		// The close button finishes the activity.
		assertTrue(enlarge.isFinishing());
	}

	/** Starts the app in a post style and opens a menu sub-category by its id (null: the main category), as a tap in the side menu does. */
	static MainActivity openCategory(int style, int group, String subId) throws Exception {
		// Set before the app starts, so the category opens in that style: 1 gives the list, 0 the
		// cards.
		AppApplication.sPreferences.setPostStyle(style);
		final MainActivity main = Launch.start(null);
		MenuFargment menu = (MenuFargment) main.getSupportFragmentManager().findFragmentById(R.id.fl_menu_fragment_container);
		MenuListAdapter adapter = (MenuListAdapter) ((android.widget.ExpandableListView) main.findViewById(R.id.expandlistview_menu))
				.getExpandableListAdapter();
		// null taps the group's main category. Otherwise the child whose id matches is tapped; an
		// id that matches nothing taps nothing.
		if (subId == null)
			menu.onMainCategoryItem(group);
		for (int i = 0; subId != null && i < adapter.getChildrenCount(group); i++)
			if (subId.equals(adapter.getChild(group, i).getId()))
				menu.onSubCategoryItem(group, i);
		// Either a post list or a profile list counts as opened.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mainFragment(main) instanceof BasePostFragment || mainFragment(main) instanceof ProfileListFragment;
			}
		});
		// Extra looper time for the list's delayed posts.
		settle(300);
		return main;
	}

	static Fragment mainFragment(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_fragment_container);
	}

	static DetailActivity openFeatured(MainActivity main) throws Exception {
		((ViewGroup) mainFragment(main).getView().findViewById(R.id.viewpager_featured_area)).getChildAt(0).performClick();
		return follow(main);
	}

	/** The post (or other extra) the next started activity was given, checking its class. */
	static Object opened(Activity from, Class<?> cls, String extra) {
		// getNextStartedActivity also removes the intent, so each start can be read only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent.getSerializableExtra(extra);
	}

	static DataObjectManager.PostItem opened(Activity from, Class<?> cls) {
		return (DataObjectManager.PostItem) opened(from, cls, "post_item");
	}

	/** Waits until from has started an activity, checks its class and returns its intent. */
	static Intent awaitStarted(final Activity from, Class<?> cls) throws Exception {
		Launch.idleUntil(new Callable<Boolean>() {
			// peek does not consume the intent, so the get below still finds it.
			public Boolean call() { return shadowOf(from).peekNextStartedActivity() != null; }
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Creates the DetailActivity that from started, and waits until it has loaded. */
	static DetailActivity follow(Activity from) throws Exception {
		return loaded(Robolectric.buildActivity(DetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get());
	}

	static DetailActivity loaded(final DetailActivity detail) throws Exception {
		// Runs the looper first so queued work starts before the visibility check.
		settle(100);
		Launch.idleUntil(new Callable<Boolean>() {
			// Waits until the pl_detail view is no longer visible.
			public Boolean call() { return detail.findViewById(R.id.pl_detail).getVisibility() != View.VISIBLE; }
		});
		settle(2000); // the top posts show 1.5 s after they arrive
		return detail;
	}

	/** Idles the main looper while letting its clock run, for the screens' delayed posts. */
	static void settle(long ms) throws Exception {
		// Each step idles 100 ms of looper time, so settle(2000) runs 20 steps. Any ms from 1 to
		// 100 runs one step, and 0 runs none.
		for (long t = 0; t < ms; t += 100) {
			// A short real sleep gives background threads time to post their results to the
			// looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Clicks the first visible view with this id (and text, if given) as a tap does: its own or a parent's listener, or its list's row. */
	static void clickFirst(View root, int id, String... text) {
		View found = find(root, id, text.length == 0 ? null : text[0]);
		assertNotNull(found);
		while (!found.hasOnClickListeners()) {
			if (found.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) found.getParent();
				// Gives the list's own position for the row, the same one a tap on that row
				// reports.
				list.performItemClick(found, list.getPositionForView(found), 0);
				return;
			}
			found = (View) found.getParent();
		}
		found.performClick();
	}

	/**
	 * Depth-first, returning the first match in child order. Subtrees that are not visible are
	 * skipped whole. When text is given, the view with the matching id is cast to TextView.
	 */
	static View find(View v, int id, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id && (text == null || ((TextView) v).getText().toString().equals(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id, text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text is followed by '|', so tests can match substrings anywhere in the
		// visible tree.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}
}
