package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.google.gcm.GCMPopUpActivity;
import com.google.gcm.GCMService;
import com.pellavik.apis.DataObjectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

/** Links pellavik://... (from outside and from a push message) and push registration. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinksTest {

	@Test
	public void couponLinkOpensThatCoupon() throws Exception {
		// Launch.start returns only after home has loaded, so the coupon intent is already queued.
		MainActivity main = Launch.start("pellavik://goToCoupon?coupon_id=c2");
		Intent coupon = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals(101, coupon.getIntExtra("coupon_action", 0));
		assertEquals("c2", ((DataObjectManager.Coupon) coupon.getSerializableExtra("coupon")).coupon_id);
	}

	@Test
	public void bloggerLinkOpensTheBloggersPage() throws Exception {
		MainActivity main = Launch.start("pellavik://goToBlogger?blogger_id=b2");
		// Waits for the fragment switch. The assertion's message prints whichever fragment is
		// actually shown.
		Launch.idleUntil(() -> mainFragment(main) instanceof BloggerPostFragment);
		assertTrue(String.valueOf(mainFragment(main)), mainFragment(main) instanceof BloggerPostFragment);
		assertEquals("行山妹", ((TextView) main.findViewById(R.id.text_header_large_2)).getText().toString());
	}

	@Test
	public void gatheringLinkOpensTheEventsPage() throws Exception {
		MainActivity main = Launch.start("pellavik://goToGathering");
		Launch.idleUntil(() -> mainFragment(main) instanceof com.pellavik.foodmap.PartyFragment);
		assertTrue(String.valueOf(mainFragment(main)), mainFragment(main) instanceof com.pellavik.foodmap.PartyFragment);
	}

	@Test
	public void startRegistersThisDeviceForPushWithTheServer() throws Exception {
		String email = "push-" + System.nanoTime() + "@test.hk";
		// Set before start, so the registration is stored under this email's key.
		AppApplication.sPreferences.setUserEmail(email);
		Launch.start(null);
		// Services are not run automatically, so the registration intent start queued is replayed
		// into GCMService by hand.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMService.class, registration).create().startCommand(0, 1);
		final Set<String> devices = backendSet("push-device:" + email);
		// The same set object is polled, so the wait relies on it showing later writes.
		Launch.idleUntil(() -> !devices.isEmpty());
		// An entry ends with a space followed by the registration id carried in the intent.
		assertTrue(devices.toString(), devices.iterator().next().endsWith(" " + registration.getStringExtra("registration_id")));
	}

	@Test
	public void pushMessageShowsANotificationWhosePopupOpensTheLink() throws Exception {
		// Starts the app first, so the first push arrives while it is running.
		Launch.start(null);
		assertEquals("c4", couponOpenedByPush("c4"));
		// A tap on the notification when the app is not running any more
		AppApplication.GCM_isAppsRunning = false;
		assertEquals("c5", couponOpenedByPush("c5"));
	}

	/** A push with a coupon link: notification, tap, popup, "view", then the coupon the app opens. */
	private static String couponOpenedByPush(String couponId) throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "12345")
				.putExtra("msg", "新優惠 " + couponId).putExtra("url", "pellavik://goToCoupon?coupon_id=" + couponId);
		Robolectric.buildService(GCMService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// After waiting for the notification, all are cancelled below, so the next call's get(0)
		// sees only its own.
		Launch.idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		manager.cancelAll();
		// The content intent's saved intent is what a tap on the notification would start.
		GCMPopUpActivity popup = Robolectric.buildActivity(GCMPopUpActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新優惠 " + couponId, shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The popup's button started MainActivity; it is built here, and it then starts the coupon
		// screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
		Intent coupon = shadowOf(main).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
		return ((DataObjectManager.Coupon) coupon.getSerializableExtra("coupon")).coupon_id;
	}

	// ---------------------------------------------------------------------------------------------

	private static Fragment mainFragment(MainActivity main) {
		// Whatever fragment occupies the main container, or null if none does.
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_fragment_container);
	}

	/** A named set of the backend stand-in's state (com.pellavik.server.Store.set). */
	@SuppressWarnings("unchecked")
	private static Set<String> backendSet(String name) throws Exception {
		// setAccessible allows a non-public method to be called, and the null receiver works
		// because set is static.
		java.lang.reflect.Method set = Class.forName("com.pellavik.server.Store").getDeclaredMethod("set", String.class);
		set.setAccessible(true);
		return (Set<String>) set.invoke(null, name);
	}
}
