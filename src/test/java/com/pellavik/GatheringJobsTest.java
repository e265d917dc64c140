/*
 * Drives the gathering features end to end under Robolectric: the home feed, the my-gatherings
 * tab, joining a gathering, creating one and inviting a friend, closing screens mid-request,
 * editing, deleting a past party and form prompts. Most tests start from home(), which logs in
 * through FoodMapJobsTest.loggedIn and switches to the home tab until a known gathering shows.
 * They then click views and idle the main looper with Launch.idleUntil until a condition from
 * done, finished or dialog holds. Server-side results are checked by fetching the gathering with
 * the app's own GetGatheringDetailTask through gathering() and reading one member's reply code
 * with status().
 */
package com.pellavik;

import static com.pellavik.FoodMapJobsTest.clickIn;
import static com.pellavik.FoodMapJobsTest.opened;
import static com.pellavik.FoodMapJobsTest.row;
import static com.pellavik.FoodMapJobsTest.tap;
import static com.pellavik.FoodMapJobsTest.texts;
import static com.pellavik.FoodMapJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.gathering.GatheringDetailActivity;
import com.pellavik.gathering.GatheringInvitationActivity;
import com.pellavik.gathering.HomeFragment;
import com.pellavik.gathering.MyGatheringFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** Gathering jobs from the home screen's friends feed, logged in as daiman@pellavik.hk with Facebook. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GatheringJobsTest {

	@Test
	public void feedShowsFriendsPostsAndGatheringsAndTakesALike() throws Exception {
		MainActivity main = home();
		assertTrue(texts(main), texts(main).contains("九龍城泰國菜推介"));
		// The like count is checked as one before the tap, so reaching two afterwards shows the
		// tap added exactly one like.
		assertTrue(texts(row(main, "周末飲茶")), texts(row(main, "周末飲茶")).contains("1人讚好"));
		clickIn(row(main, "周末飲茶"), R.id.btn_likeFeed);
		assertTrue(waitFor(row(main, "周末飲茶"), "2人讚好").contains("2人讚好"));
	}

	@Test
	public void myGatheringTabListsTheUsersGatherings() throws Exception {
		MainActivity main = home();
		// The pager page is set directly rather than swiped; index 1 is the second page.
		ViewPager pager = (ViewPager) main.findViewById(R.id.pg_gathering);
		pager.setCurrentItem(1); // the user swipes to 我的聚會
		assertEquals(1, pager.getCurrentItem());
		// The pages are children of HomeFragment's own child fragment manager, not the activity's,
		// so they are searched there.
		HomeFragment tab = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		View mine = null;
		// If no page is a MyGatheringFragment, mine stays null and is passed to waitFor as is.
		for (Fragment page : tab.getChildFragmentManager().getFragments())
			if (page instanceof MyGatheringFragment)
				mine = page.getView();
		// Waits for one gathering's title to load on the tab, then checks that another is listed
		// too.
		assertTrue(waitFor(mine, "尖沙咀海旁影相").contains("周末飲茶"));
	}

	@Test
	public void gatheringDetailTakesAReply() throws Exception {
		MainActivity main = home();
		tap(main, "周末飲茶");
		Activity detail = opened(main, GatheringDetailActivity.class);
		waitFor(detail, "周末飲茶", true);
		// Joining is sent to the server in the background, so the result is polled from the
		// backend rather than read from the screen.
		detail.findViewById(R.id.btn_join_gathering).performClick();
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll refetches the gathering through gathering(), which itself idles until
				// the detail task answers; 1 is the status this test expects after joining.
				return status(gathering("g1"), "100001") == 1;
			}
		});
		assertEquals(1, status(gathering("g1"), "100001"));
	}

	@Test
	public void createGatheringThenInviteAFriend() throws Exception {
		Activity create = createScreen();
		((EditText) create.findViewById(R.id.et_gathering_name)).setText("晚飯邀請測試");
		((EditText) create.findViewById(R.id.et_gathering_location)).setText("旺角");
		// What the date picker writes (its legacy calendar view can't take a minimum date under Robolectric).
		((TextView) create.findViewById(R.id.tv_gathering_date)).setText((Calendar.getInstance().get(Calendar.YEAR) + 1) + "年01月20日");
		// Tapping the time field opens a TimePickerDialog, which ShadowDialog hands back as the
		// latest dialog.
		create.findViewById(R.id.tv_gathering_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The 19:05 set here is what the final check reads back as hour 19 on the server.
		time.updateTime(19, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Inviting first shows a dialog; button one on it is pressed once its view exists, and the
		// friend list is then awaited.
		create.findViewById(R.id.btn_invite_friends).performClick();
		Launch.idleUntil(dialog(create));
		dialogFragment(create).getView().findViewById(R.id.btn_one).performClick();
		waitFor(create, "李小明", true);
		clickIn(row(create, "李小明"), R.id.btn_select);
		create.findViewById(R.id.btn_send_invitation).performClick();
		// Sending closes the screen, so isFinishing is the sign that the request has been
		// answered.
		Launch.idleUntil(finished(create));
		// The id of the gathering this screen created is taken from the activity, and the
		// gathering is then refetched from the server.
		DataObjectManager.Gathering created = gathering(((GatheringInvitationActivity) create).getGathering().id);
		assertEquals("晚飯邀請測試", created.title);
		// The invited friend must appear in the join list with status 0; status() gives -1 for
		// someone not listed.
		assertEquals(0, status(created, "100002"));
		Calendar at = Calendar.getInstance();
		at.setTime(created.gatheringTime);
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void closingEitherStepBeforeTheServerAnswersCrashesNothing() throws Exception {
		Activity create = createScreen();
		((EditText) create.findViewById(R.id.et_gathering_name)).setText("未完成聚會");
		((EditText) create.findViewById(R.id.et_gathering_location)).setText("旺角");
		((TextView) create.findViewById(R.id.tv_gathering_date)).setText((Calendar.getInstance().get(Calendar.YEAR) + 1) + "年01月20日");
		((TextView) create.findViewById(R.id.tv_gathering_time)).setText("7:05 PM");
		// Holding must start before the click so the task the click starts is captured instead of
		// run.
		java.util.List<Runnable> held = Launch.holdTasks();
		create.findViewById(R.id.btn_invite_friends).performClick();
		// closeThenAnswer pauses, stops and destroys the screen, then runs each held task on its
		// own thread and idles the looper, so their results arrive at a destroyed activity.
		Launch.closeThenAnswer(create, held);

		// A fresh screen is needed because the previous one has been destroyed.
		create = createScreen();
		((EditText) create.findViewById(R.id.et_gathering_name)).setText("未邀請聚會");
		((EditText) create.findViewById(R.id.et_gathering_location)).setText("旺角");
		((TextView) create.findViewById(R.id.tv_gathering_date)).setText((Calendar.getInstance().get(Calendar.YEAR) + 1) + "年01月20日");
		((TextView) create.findViewById(R.id.tv_gathering_time)).setText("7:05 PM");
		create.findViewById(R.id.btn_invite_friends).performClick();
		Launch.idleUntil(dialog(create));
		dialogFragment(create).getView().findViewById(R.id.btn_one).performClick();
		waitFor(create, "李小明", true);
		clickIn(row(create, "李小明"), R.id.btn_select);
		// Only the send request is held here; the friend list above loaded normally.
		held = Launch.holdTasks();
		create.findViewById(R.id.btn_send_invitation).performClick();
		Launch.closeThenAnswer(create, held);
		assertTrue(create.isDestroyed());
	}

	@Test
	public void creatorEditsHisGatheringFromTheFeed() throws Exception {
		final MainActivity main = home();
		// A one-element array lets the anonymous task write its result back to the test.
		final DataObjectManager.Gathering[] mine = { null };
		// The helper supplies the logged-in user's id and access token that the create request
		// needs.
		Facebook_v_3_5_Helper facebook = new Facebook_v_3_5_Helper(main, null);
		// The date argument is next year followed by 0301 and the time is 19:05, so the hour check
		// at the end expects 19.
		new ConnectionManager.CreateGatheringTask("daiman@pellavik.hk", facebook.getUserId(), facebook.getAccessToken(),
				"修改前聚會", "r1", "", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "0301", "19:05", false) {
			protected void onPostExecute(DataObjectManager.Gathering result) {
				mine[0] = result;
			}
		}.startTask();
		// Switches tabs away and back, as home() does, then waits for the newly created gathering
		// to show in the feed.
		main.findViewById(R.id.btn_food_map).performClick();
		main.findViewById(R.id.btn_home).performClick();
		waitFor(main, "修改前聚會", true);
		tap(main, "修改前聚會");
		Activity detail = opened(main, GatheringDetailActivity.class);
		waitFor(detail, "修改前聚會", true);
		// The edit button must be visible, since the logged-in user created this gathering.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_edit).getVisibility());
		detail.findViewById(R.id.btn_edit).performClick();
		// Editing swaps the form into the detail screen, so the test waits until the name field
		// exists.
		Launch.idleUntil(done(detail, R.id.et_gathering_name));
		((EditText) detail.findViewById(R.id.et_gathering_name)).setText("修改後聚會");
		// Tapping the alarm starts an activity whose intent carries the event's title and rrule as
		// extras; the renamed title must already be used.
		detail.findViewById(R.id.tv_gathering_alarm).performClick();
		Intent event = shadowOf(detail).getNextStartedActivity();
		assertEquals("修改後聚會 FREQ=DAILY;COUNT=1", event.getStringExtra("title") + " " + event.getStringExtra("rrule")); // one event, not ten
		// On the edit form this button saves the change and finishes the screen.
		detail.findViewById(R.id.btn_invite_friends).performClick();
		Launch.idleUntil(finished(detail));
		// mine[0] was set by the create task's onPostExecute, which had run by the time the feed
		// showed the gathering.
		DataObjectManager.Gathering edited = gathering(mine[0].id);
		assertEquals("修改後聚會", edited.title);
		// The restaurant id r1 given at creation must survive the edit.
		assertEquals("r1", edited.restaurant.id);
		Calendar at = Calendar.getInstance();
		at.setTime(edited.gatheringTime);
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void invitationListShowsPartiesAndDeletesAFinishedOne() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		DataObjectManager.PartyItem party = new DataObjectManager.PartyItem();
		// The name ends in nanoTime modulo 100000, a suffix of up to five digits, so runs against
		// the same backend rarely reuse a name.
		party.nameString = "已完聚會" + System.nanoTime() % 100000;
		party.otherString = "";
		// One day earlier, 24 × 3600 × 1000 = 86,400,000 ms, gives a party that has already taken
		// place.
		party.partyDate = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		party.ownerFriend.id = "100001";
		party.restaurant.id = "r3";
		final boolean[] created = { false };
		new ConnectionManager.CreateInvitationTask(party) {
			protected void onPostExecute(DataObjectManager.PartyItem result) {
				created[0] = true;
			}
		}.startTask();
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return created[0];
			}
		});
		main.toInvitationList();
		// A known party is awaited first, so the list has loaded before the bottom-right button is
		// tapped.
		waitFor(main, "週五燒鵝晚飯", true);
		main.findViewById(R.id.img_party_bottom_right).performClick();
		// After that tap, the test waits for the past party created above to show.
		waitFor(main, party.nameString, true);
		// The settings tap is needed before the delete control in the row can be clicked.
		main.findViewById(R.id.rl_party_setting).performClick();
		clickIn(row(main, party.nameString), R.id.rl_party_list_item_delete);
		// The text returned by waitFor must no longer contain the deleted party's name.
		assertFalse(waitFor(main, party.nameString, false).contains(party.nameString));
	}

	@Test
	public void createFormNamesTheFirstMissingField() throws Exception {
		Activity create = createScreen();
		// With every field empty, the first prompt names the gathering name.
		create.findViewById(R.id.btn_invite_friends).performClick();
		assertEquals("請輸入聚會名稱", prompt(create));
		((EditText) create.findViewById(R.id.et_gathering_name)).setText("名");
		create.findViewById(R.id.btn_invite_friends).performClick();
		// With a name but no location, the prompt asks for the restaurant.
		assertEquals("請輸入餐廳", prompt(create));
		((EditText) create.findViewById(R.id.et_gathering_location)).setText("地");
		((TextView) create.findViewById(R.id.tv_gathering_date)).setText("2099年01月20日");
		// A date is filled directly but the time is left empty, so the time is what is asked for
		// next.
		create.findViewById(R.id.btn_invite_friends).performClick();
		assertEquals("請輸入時間", prompt(create));
	}

	private static Activity createScreen() throws Exception {
		// Creating a gathering starts from the home tab's create button.
		MainActivity main = home();
		main.findViewById(R.id.btn_create_gathering).performClick();
		Activity create = opened(main, GatheringInvitationActivity.class);
		// The form is ready once its name field exists.
		Launch.idleUntil(done(create, R.id.et_gathering_name));
		return create;
	}

	/** The text of the prompt dialog now shown, which is then closed. */
	private static String prompt(final Activity activity) throws Exception {
		// Each prompt is a dialog fragment whose message is in tv_content and whose button one
		// closes it.
		Launch.idleUntil(dialog(activity));
		String text = ((TextView) dialogFragment(activity).getView().findViewById(R.id.tv_content)).getText().toString();
		dialogFragment(activity).getView().findViewById(R.id.btn_one).performClick();
		// Waiting until the fragment is gone keeps the next prompt from being read off this old
		// dialog.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialogFragment(activity) == null;
			}
		});
		return text;
	}

	private static MainActivity home() throws Exception {
		// Visits the food-map tab and then the home tab, and waits until the feed shows a known
		// gathering.
		MainActivity main = FoodMapJobsTest.loggedIn();
		main.findViewById(R.id.btn_food_map).performClick();
		main.findViewById(R.id.btn_home).performClick();
		waitFor(main, "周末飲茶", true);
		return main;
	}

	private static Callable<Boolean> done(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once a view with the id is present in the activity's hierarchy.
				return activity.findViewById(id) != null;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// True once the activity has called finish, even before it is destroyed.
				return activity.isFinishing();
			}
		};
	}

	private static DialogFragment dialogFragment(Activity activity) {
		// The app shows its dialogs under the fixed tag "Dialog Fragment"; null when none is
		// added.
		return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
	}

	private static Callable<Boolean> dialog(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The fragment can be added before its view exists, so both are required before a
				// test reaches into the view.
				return dialogFragment(activity) != null && dialogFragment(activity).getView() != null;
			}
		};
	}

	/** The gathering as the backend holds it now. */
	private static DataObjectManager.Gathering gathering(String id) throws Exception {
		// Result and done flag are kept apart so a null result can still be told apart from no
		// answer yet.
		final DataObjectManager.Gathering[] out = { null };
		final boolean[] done = { false };
		new ConnectionManager.GetGatheringDetailTask(id) {
			protected void onPostExecute(DataObjectManager.Gathering result) {
				out[0] = result;
				done[0] = true;
			}
		}.startTask();
		// If no answer comes within idleUntil's 30 s, out[0] is still null and null is returned.
		Launch.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return out[0];
	}

	private static int status(DataObjectManager.Gathering gathering, String facebookId) {
		// Returns the reply code of the first join-list entry with this id, and -1 when no entry
		// matches.
		for (DataObjectManager.FacebookFriend friend : gathering.joinList)
			if (friend.id.equals(facebookId))
				return friend.gatheringStatus;
		return -1;
	}
}
