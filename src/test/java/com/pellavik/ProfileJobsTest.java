/*
 * Checks the blogger and food-girl screens. A category is opened through ArticleJobsTest's
 * helpers, list rows are clicked by their visible text, and the activities they start are
 * followed. Assertions pass the screen's shown text as the failure message, so a mismatch prints
 * what was on screen. Each follow is checked twice: by the button's selected state, and by
 * reopening the directory and reading the names in its followed tab through followedTab() and
 * collect(). logIn() gives a test its own random member, so the follows it finds are only its own.
 */
package com.pellavik;

import static com.pellavik.ArticleJobsTest.awaitStarted;
import static com.pellavik.ArticleJobsTest.clickFirst;
import static com.pellavik.ArticleJobsTest.find;
import static com.pellavik.ArticleJobsTest.follow;
import static com.pellavik.ArticleJobsTest.loaded;
import static com.pellavik.ArticleJobsTest.mainFragment;
import static com.pellavik.ArticleJobsTest.openCategory;
import static com.pellavik.ArticleJobsTest.settle;
import static com.pellavik.ArticleJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.fenvolor.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Profile jobs: blogger directory with tabs, blogger page and follow, food-girl directory, girl page and gallery. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Test
	public void bloggerDirectoryTabsListTheBloggersOfEachBlogCategory() throws Exception {
		MainActivity main = openCategory(1, 2, "blogger_list");
		String shown = texts(mainFragment(main).getView());
		// The first tab must list all three bloggers.
		assertTrue(shown, shown.contains("全部博客") && shown.contains("食神阿明") && shown.contains("行山妹") && shown.contains("甜品控"));
		main.findViewById(R.id.btn_profile_list_category_bar_arrow_right).performClick();
		settle(500);
		shown = texts(mainFragment(main).getView());
		// After the right arrow, the tab shown must keep 食神阿明 and 甜品控 and drop 行山妹.
		assertTrue(shown, shown.contains("食神阿明") && shown.contains("甜品控") && !shown.contains("行山妹"));
	}

	/** Logged out, the follow is kept under the device id, which the directory's followed tab reads. */
	@Test
	public void bloggerPageShowsThePostsAndItsFollowButtonFollowsTheBlogger() throws Exception {
		MainActivity main = openCategory(1, 2, "blogger_list");
		// Opens the page of the row whose name is 行山妹.
		clickFirst(mainFragment(main).getView(), R.id.text_profile_list_name, "行山妹");
		DetailActivity page = follow(main);
		String shown = texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("周末必定上山。") && shown.contains("周末行山好去處"));

		View followButton = page.findViewById(R.id.btn_follow);
		followButton.performClick();
		// The follow click starts BloggerFollowPopupActivity, and the button must then be
		// selected.
		awaitStarted(page, BloggerFollowPopupActivity.class);
		assertTrue(followButton.isSelected());
		// Reopening the directory proves that the follow was stored, not only drawn.
		assertEquals("行山妹", followedTab());

		// A post on the blogger page opens in the same DetailActivity, whose title view then shows
		// it.
		clickFirst(page.getWindow().getDecorView(), R.id.text_post_list_title, "周末行山好去處");
		loaded(page);
		assertEquals("周末行山好去處", ((TextView) page.findViewById(R.id.text_detail_title)).getText().toString());
	}

	@Test
	public void followButtonInTheDirectoryFollowsTheBloggerAndHerPageShowsIt() throws Exception {
		// Unlike the test above, this one follows as a logged-in member.
		logIn();
		MainActivity main = openCategory(1, 2, "blogger_list");
		View name = find(mainFragment(main).getView(), R.id.text_profile_list_name, "甜品控");
		// The button is looked up inside the name's parent, so it belongs to the 甜品控 row and not
		// to the first row in the list.
		View followButton = ((View) name.getParent()).findViewById(R.id.btn_follow);
		followButton.performClick();
		awaitStarted(main, BloggerFollowPopupActivity.class);
		assertTrue(followButton.isSelected());
		assertEquals("甜品控", followedTab());
		clickFirst(mainFragment(main).getView(), R.id.text_profile_list_name, "甜品控");
		// Her page, opened after the follow, must show the button already selected.
		assertTrue(follow(main).findViewById(R.id.btn_follow).isSelected());
	}

	@Test
	public void foodGirlDirectoryOpensTheGirlsPageWhoseCoverOpensHerGallery() throws Exception {
		MainActivity main = openCategory(1, 0, "462");
		assertTrue(texts(mainFragment(main).getView()).contains("深水埗阿晴"));
		clickFirst(mainFragment(main).getView(), R.id.text_profile_list_name, "油麻地小雪");
		DetailActivity page = follow(main);
		String shown = texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("油麻地長大的早餐專家。") && shown.contains("小雪的油麻地早餐地圖"));

		// Clicks the first gallery image on her page. The gallery is then built from the intent
		// that click started.
		clickFirst(page.getWindow().getDecorView(), R.id.img_food_girl_gallery);
		final FoodGirlGalleryActivity gallery = Robolectric.buildActivity(FoodGirlGalleryActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		// Waits until the coverflow has an adapter, because the count below needs one.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Gallery) gallery.findViewById(R.id.coverflow_food_girl_gallery)).getAdapter() != null;
			}
		});
		Gallery coverflow = (Gallery) gallery.findViewById(R.id.coverflow_food_girl_gallery);
		assertEquals(2, coverflow.getAdapter().getCount());
		// Position 1 is the second image, so the started url must end with the second file's name.
		coverflow.performItemClick(null, 1, 0);
		Intent enlarge = shadowOf(gallery).getNextStartedActivity();
		assertEquals(EnlargeImageActivity.class.getName(), enlarge.getComponent().getClassName());
		assertTrue(enlarge.getStringExtra("url").endsWith("/img/girl-g1-2.png"));
	}

	/** A fresh member, so that the follows this test makes are its own. */
	private static void logIn() {
		// A random UUID email starts with no follows, so the followed tab shows only what this
		// test adds.
		AppApplication.sPreferences.setUserEmail(UUID.randomUUID() + "@example.com");
		AppApplication.sPreferences.setIsLogin(true);
	}

	/** Opens the blogger directory anew and returns the names its first tab, the followed one, lists. */
	private static String followedTab() throws Exception {
		MainActivity main = openCategory(1, 2, "blogger_list");
		String shown = texts(mainFragment(main).getView());
		// The my-blog label must be on screen, confirming that the tab read is the followed one.
		assertTrue(shown, shown.contains(main.getString(R.string.blogger_my_blog)));
		StringBuilder names = new StringBuilder();
		collect(mainFragment(main).getView(), names);
		return names.toString();
	}

	private static void collect(View v, StringBuilder names) {
		// Only visible name views count, joined by commas: one follow gives a bare name, and two
		// give "a,b".
		if (v.getId() == R.id.text_profile_list_name && v.getVisibility() == View.VISIBLE)
			names.append(names.length() == 0 ? "" : ",").append(((TextView) v).getText());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), names);
	}
}
