/*
 * Tests the party invitation page against the backend: replying, closing the page before the reply
 * is answered, sharing, renaming and moving the date, cancelling, and changing invitees. Each test
 * first creates a fresh party through the app's own CreateInvitationTask in newParty, so names do
 * not clash between tests. openParty calls partyItem, which opens the party list menu and polls
 * until the party shows, then clicks its row and builds RestaurantInvitationActivity from the
 * intent this started, waiting until the invitee list holds more than one entry. rowOf finds an
 * invitee row by name, and waitFor turns an idleUntil timeout into a failed assertion.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.RestaurantInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import java.util.Date;
import java.util.concurrent.Callable;

/** Invitation jobs: the party page (RSVP, share), editing a party, adding and removing invitees. */
@RunWith(RobolectricTestRunner.class)
public class InvitationJobsTest {

	@Test
	public void inviteeRepliesMaybeAndTheReplyIsKept() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		// The owner and invitee ids are the reverse of those in the owner tests below.
		String name = newParty("100002", "100001");
		Activity page = openParty(main, name);
		// The half button is the reply this test makes on the invitee's row.
		rowOf(page, "陳大文").findViewById(R.id.btn_invitation_page_item_half).performClick();
		// An alert dialog shown after the tap is the sign that the server answered the reply.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(); }
		});
		// The party is reopened with fresh data from the server, so a disabled half button shows
		// the reply was stored.
		assertFalse(rowOf(openParty(main, name), "陳大文").findViewById(R.id.btn_invitation_page_item_half).isEnabled());
	}

	@Test
	public void inviteeWhoClosesThePageBeforeHisReplyIsAnsweredSeesNoCrash() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		Activity page = openParty(main, newParty("100002", "100001"));
		// Holding starts before the tap so the reply request stays unsent until the page is gone.
		java.util.List<Runnable> held = Launch.holdTasks();
		rowOf(page, "陳大文").findViewById(R.id.btn_invitation_page_item_half).performClick();
		Launch.closeThenAnswer(page, held);
		// The test passes if the late answer reaches the destroyed page without throwing.
		assertTrue(page.isDestroyed());
	}

	@Test
	public void ownerSharesThePartyAsTextWithItsLink() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		String name = newParty("100001", "100002");
		Activity page = openParty(main, name);
		// Opening the share panel first makes its more button usable.
		page.findViewById(R.id.ll_invitation_page_share).performClick();
		page.findViewById(R.id.btn_invitation_page_share_more).performClick();
		// The started activity is a chooser that wraps the send intent in EXTRA_INTENT, so the
		// shared text is read from the inner intent.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(name) && text.contains("http"));
	}

	@Test
	public void ownerRenamesAndMovesThePartyADayOn() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		String name = newParty("100001", "100002");
		final Activity page = openParty(main, name);
		// The current date is read from the party list as the server gives it, not from the page.
		Date before = partyItem(main, name).partyDate;
		page.findViewById(R.id.btn_restaurant_invitation_edit).performClick();
		// The edit form is shown through the main looper, so it is idled before its fields are
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		String renamed = name + "改";
		((EditText) page.findViewById(R.id.et_create_invitation_event_name)).setText(renamed);
		page.findViewById(R.id.et_create_invitation_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar next = Calendar.getInstance();
		// One day later is 86,400,000 ms on; the final check expects exactly that difference, so
		// the time of day must stay unchanged.
		next.setTime(new Date(before.getTime() + 24L * 3600 * 1000));
		// Calendar.MONTH counts from zero, as updateDate's month argument does, so it is passed
		// through unchanged.
		dialog.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.rl_create_invitation_send).performClick();
		// After sending, the page returns to its invitee list, which marks the save as answered.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return page.findViewById(R.id.lv_invitation_page) != null; }
		});
		assertEquals(before.getTime() + 24L * 3600 * 1000, partyItem(main, renamed).partyDate.getTime());
	}

	@Test
	public void ownerCancelsTheParty() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		String name = newParty("100001", "100002");
		final Activity page = openParty(main, name);
		page.findViewById(R.id.btn_restaurant_invitation_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling is offered from the edit form opened above.
		page.findViewById(R.id.ll_invitation_form_cancel).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return page.findViewById(R.id.lv_invitation_page) != null; }
		});
		// Once the party is cancelled, the page hides its share panel.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_invitation_page_share).getVisibility());
		assertTrue(partyItem(main, name).isCanceled);
	}

	@Test
	public void ownerAddsANamedGuestAndRemovesAFriend() throws Exception {
		MainActivity main = FoodMapJobsTest.loggedIn();
		String name = newParty("100001", "100002");
		final Activity page = openParty(main, name);
		// The more-friends screen lets a guest be entered by name in addition to listed friends.
		page.findViewById(R.id.rl_invitation_page_more_friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.rl_invitation_friend_enter).performClick();
		// The nanoTime suffix makes the guest name unique per run.
		String guest = "客" + System.nanoTime() % 100000;
		((EditText) page.findViewById(R.id.edittext_invitation_friends_add)).setText(guest);
		page.findViewById(R.id.btn_invitation_add_friends).performClick();
		ListView chosen = (ListView) page.findViewById(R.id.lv_invitation_friends);
		// Rows are built from the adapter with no recycled view; rows without a name view are
		// skipped.
		for (int i = 0; i < chosen.getAdapter().getCount(); i++) {
			View row = chosen.getAdapter().getView(i, null, chosen);
			if (row.findViewById(R.id.text_invitation_friends_name) != null
					&& "李小明".equals(((TextView) row.findViewById(R.id.text_invitation_friends_name)).getText().toString()))
				row.findViewById(R.id.img_facebook_friend_delete_icon).performClick();
		}
		// Sending saves the new invitee list, and the page returns to its invitee list.
		page.findViewById(R.id.rl_invitation_friend_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return page.findViewById(R.id.lv_invitation_page) != null; }
		});
		Activity reopened = openParty(main, name);
		rowOf(reopened, guest);
		// rowOf throws AssertionError when the name is absent, which is the expected result; an
		// IllegalStateException is not caught and fails the test.
		try {
			rowOf(reopened, "李小明");
			throw new IllegalStateException("李小明 still invited");
		} catch (AssertionError expected) {
		}
	}

	/** Creates a party for next month at 旺角燒鵝皇 through the app's own request; returns its fresh name. */
	private static String newParty(String owner, String friend) throws Exception {
		DataObjectManager.PartyItem party = new DataObjectManager.PartyItem();
		// The nanoTime suffix keeps party names apart across runs against the same backend.
		party.nameString = "聚" + System.nanoTime() % 100000;
		party.otherString = "";
		// Thirty days is 2,592,000,000 ms, beyond int's 2,147,483,647, so 30L keeps the sum in
		// long.
		party.partyDate = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		party.ownerFriend.id = owner;
		party.restaurant.id = "r1";
		DataObjectManager.FacebookFriend invitee = new DataObjectManager.FacebookFriend();
		invitee.id = friend;
		party.friends.add(invitee);
		final DataObjectManager.PartyItem[] created = { null };
		new ConnectionManager.CreateInvitationTask(party) {
			@Override
			protected void onPostExecute(DataObjectManager.PartyItem result) {
				// The app's own post-execute handling still runs before the result is recorded.
				super.onPostExecute(result);
				created[0] = result;
			}
		}.startTask();
		// A null result leaves created[0] null, so this wait runs to its timeout and then fails.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return created[0] != null; }
		});
		return party.nameString;
	}

	/** The party list (menu "facebook_party") -> the party's row -> its invitation page, once its invitees show. */
	private static Activity openParty(final MainActivity main, String name) throws Exception {
		// This refreshes the party list and fails unless the party is listed, so the loop below
		// finds a loaded row.
		partyItem(main, name);
		ListView parties = (ListView) main.findViewById(R.id.lv_party);
		// Every row with the name is clicked, with a null view passed to performItemClick.
		for (int i = 0; i < parties.getAdapter().getCount(); i++) {
			Object item = parties.getAdapter().getItem(i);
			if (item != null && name.equals(((DataObjectManager.PartyItem) item).nameString))
				parties.performItemClick(null, i, 0);
		}
		// peek leaves the intent in place; it is consumed on the next line to build the page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return shadowOf(main).peekNextStartedActivity() != null; }
		});
		final Activity page = Robolectric.buildActivity(RestaurantInvitationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) page.findViewById(R.id.lv_invitation_page);
				// The page counts as loaded only when its list has more than one entry.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		return page;
	}

	/** The party list (menu "facebook_party") as the server now gives it; returns the named party's item. */
	private static DataObjectManager.PartyItem partyItem(final MainActivity main, String name) throws Exception {
		Bundle menu = new Bundle();
		menu.putString("category_key", "facebook_party");
		// The menu key selects the party list, and true is passed as refreshContent's second
		// argument.
		main.refreshContent(menu, true);
		DataObjectManager.PartyItem found = null;
		// Polls for up to 20 s; each pass idles through idleUntil with an always-true condition,
		// which idles, sleeps 20 ms and idles again.
		for (long end = System.currentTimeMillis() + 20000; found == null && System.currentTimeMillis() < end;) {
			Launch.idleUntil(new Callable<Boolean>() {
				public Boolean call() { return true; }
			});
			ListView parties = (ListView) main.findViewById(R.id.lv_party);
			// The list view may not exist yet on early passes; the null check then skips the scan.
			for (int i = 0; parties != null && i < parties.getAdapter().getCount(); i++) {
				Object item = parties.getAdapter().getItem(i);
				if (item != null && name.equals(((DataObjectManager.PartyItem) item).nameString))
					found = (DataObjectManager.PartyItem) item;
			}
		}
		// A party that never shows within 20 s fails here with its name in the message.
		assertTrue("no party " + name, found != null);
		return found;
	}

	/** The invitee row of the invitation page that shows the name. */
	private static View rowOf(Activity page, String name) {
		ListView list = (ListView) page.findViewById(R.id.lv_invitation_page);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is built anew from the adapter and compared on its name text; no match ends
			// in an AssertionError.
			if (name.equals(((TextView) row.findViewById(R.id.text_invitation_page_item)).getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// idleUntil simply returns when its 30 s run out, so the condition is checked once more
		// and asserted.
		Launch.idleUntil(done);
		assertTrue(done.call());
	}
}
