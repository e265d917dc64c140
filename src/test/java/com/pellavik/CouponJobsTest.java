/*
 * Robolectric tests that drive the coupon jobs the way a user does, through clicks, deep links and
 * touch events, against the backend the app calls. Each test first calls mainWithUser, which
 * launches the app and then stores a new member email in the preferences, so every screen built
 * afterwards loads that member's coupons. The helpers build the screen (couponTab or open) and
 * wait until the list has attached rows. Started screens are read from the intent queue by next
 * and built by hand. row finds a coupon among the attached rows, drag and swipe send finger
 * gestures through the window, and show passes a QR frame into the scanner's camera preview.
 */
package com.pellavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Configure;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.RelatedCoupon;
import com.pellavik.util.qrcode.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Coupon and QR jobs, each driven as the user reaches it. Each test logs in a fresh member, so the
 * backend's per-member bookmarks, unlocks and redemptions of other tests do not show.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	/** The coupon tab lists the server's coupons; scrolling reuses the rows. */
	@Test
	public void couponTabListsTheServersCoupons() throws Exception {
		// A new member has not deleted anything, so all five server coupons are listed.
		MainActivity main = mainWithUser();
		Activity tab = couponTab(main);
		assertEquals(5, list(tab).getAdapter().getCount());
		assertEquals("燒鵝飯九折", text(row(tab, "c1"), R.id.text_coupon_title));
		assertEquals("晚市每枱送甜品一份。", text(row(tab, "c2"), R.id.text_coupon_description));
		// A negative dy drags the finger upward by the list's full height, which scrolls the list
		// down. row only looks at rows that are attached, so c5 can be found only after it has
		// scrolled into view in a reused row.
		drag(tab, row(tab, "c2"), 0, -list(tab).getHeight());
		assertEquals("夏日飲品優惠", text(row(tab, "c5"), R.id.text_coupon_title));
	}

	/** A goToCoupon link opens the coupon screen with that coupon as the top row (below the header); close leaves it. */
	@Test
	public void couponLinkOpensTheCouponScreenAtThatCoupon() throws Exception {
		// The deep link goes to MainActivity, which starts CouponActivity. That intent is taken
		// from the queue and built by open.
		MainActivity main = Launch.start("pellavik://app/goToCoupon?coupon_id=c2");
		CouponActivity coupons = open(next(main, CouponActivity.class));
		// The row's top equals the list's top padding only when c2 is the first visible row,
		// directly under the padding.
		assertEquals(list(coupons).getPaddingTop(), row(coupons, "c2").getTop());
		coupons.findViewById(R.id.btn_coupon_close).performClick();
		assertTrue(coupons.isFinishing());
	}

	/** Keyword and category search filter the list; nothing found shows the no-result view; All resets. */
	@Test
	public void searchFiltersByKeywordAndCategory() throws Exception {
		mainWithUser();
		CouponActivity coupons = open(new Intent());
		// The keyword field is inside the search bubble, so the icon is tapped first.
		coupons.findViewById(R.id.iv_coupon_search).performClick();
		((EditText) coupons.findViewById(R.id.et_coupon_search)).setText("甜品");
		coupons.findViewById(R.id.btn_coupon_search_search).performClick();
		assertEquals(2, list(coupons).getAdapter().getCount());
		// The bubble is opened again before a category is picked. Each category result below
		// replaces the keyword result.
		coupons.findViewById(R.id.iv_coupon_search).performClick();
		coupons.findViewById(R.id.btn_coupon_category_food).performClick();
		// The food category gives four coupons with c1 first. The item is cast to Coupon because
		// the adapter holds DataObjectManager.Coupon objects.
		assertEquals("c1", ((DataObjectManager.Coupon) list(coupons).getAdapter().getItem(0)).coupon_id);
		assertEquals(4, list(coupons).getAdapter().getCount());
		// No coupon is in the home category, so the no-result view shows instead of rows.
		coupons.findViewById(R.id.btn_coupon_category_home).performClick();
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.rl_coupon_search_no_result).getVisibility());
		// All brings back the full five and hides the no-result view again.
		coupons.findViewById(R.id.btn_coupon_category_all).performClick();
		assertEquals(5, list(coupons).getAdapter().getCount());
		assertEquals(View.GONE, coupons.findViewById(R.id.rl_coupon_search_no_result).getVisibility());
	}

	/** In the tab, its search icon opens the bubble; a category shows that category's coupons. */
	@Test
	public void tabSearchFiltersByCategory() throws Exception {
		Activity tab = couponTab(mainWithUser());
		tab.findViewById(R.id.iv_coupon_search).performClick();
		tab.findViewById(R.id.btn_coupon_category_clothes).performClick();
		assertEquals(1, list(tab).getAdapter().getCount());
		assertEquals("c3", ((DataObjectManager.Coupon) list(tab).getAdapter().getItem(0)).coupon_id);
	}

	/** Bookmarking in the tab shows the popup and the bookmark stays when the tab loads again. */
	@Test
	public void bookmarkInTheCouponTabIsKept() throws Exception {
		MainActivity main = mainWithUser();
		Activity tab = couponTab(main);
		// The row's bookmark button starts CouponBookmarkPopupActivity. Robolectric does not
		// launch it, so the captured intent is built into the popup here.
		row(tab, "c2").findViewById(R.id.btn_coupon_bookmark).performClick();
		Activity popup = Robolectric.buildActivity(CouponBookmarkPopupActivity.class,
				next(main, CouponBookmarkPopupActivity.class)).setup().get();
		assertEquals(popup.getString(R.string.coupon_bookmarked), text(popup.getWindow().getDecorView(), R.id.text_popup_bookmark));
		// Going home and tapping the tab again makes the tab load again. The selected state
		// checked next comes from that new load and not from the earlier click.
		main.findViewById(R.id.btn_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab = couponTab(main);
		View bookmark = row(tab, "c2").findViewById(R.id.btn_coupon_bookmark);
		assertTrue(bookmark.isSelected());
		// A second click removes the bookmark. The same row view then shows it unselected, and the
		// popup says so.
		bookmark.performClick();
		popup = Robolectric.buildActivity(CouponBookmarkPopupActivity.class,
				next(main, CouponBookmarkPopupActivity.class)).setup().get();
		assertEquals(popup.getString(R.string.coupon_unbookmarked), text(popup.getWindow().getDecorView(), R.id.text_popup_bookmark));
		assertFalse(bookmark.isSelected());
	}

	/** Only an expired/sold-out row offers delete (a locked one does not); it removes the coupon for good. */
	@Test
	public void deleteRemovesAnExpiredCoupon() throws Exception {
		mainWithUser();
		CouponActivity coupons = open(new Intent());
		// Position 4 is the last of the five coupons. Selecting it and idling the looper lays out
		// the rows for c4 and c5, which row needs.
		list(coupons).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		View delete = row(coupons, "c5").findViewById(R.id.btn_coupon_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// A locked row keeps its delete button INVISIBLE, not GONE, so the layout keeps the same
		// space.
		assertEquals(View.INVISIBLE, row(coupons, "c4").findViewById(R.id.btn_coupon_delete).getVisibility());
		delete.performClick();
		// The delete finishes asynchronously, so the test polls until the adapter holds four.
		Launch.idleUntil(() -> list(coupons).getAdapter().getCount() == 4);
		assertNull(row(coupons, "c5"));
		// A new screen also lists four, so the delete is stored for this member and is not only a
		// change in the list.
		assertEquals(4, list(open(new Intent())).getAdapter().getCount());
	}

	/** Swiping a coupon opens the scanner; the shop's QR code redeems it. */
	@Test
	public void swipeAndScanRedeemsTheCoupon() throws Exception {
		MainActivity main = mainWithUser();
		Activity tab = couponTab(main);
		// Swiping c1 makes main start CouponScanActivity with that coupon. The title check below
		// confirms which coupon was passed.
		swipe(tab, row(tab, "c1"));
		CouponScanActivity scanner = Robolectric.buildActivity(CouponScanActivity.class,
				next(main, CouponScanActivity.class)).setup().get();
		assertEquals("燒鵝飯九折", text(scanner.getWindow().getDecorView(), R.id.text_qrcode_coupon_title));
		// The code names c1, the coupon being scanned, so the redeem succeeds.
		show(scanner, "pellavik://redeem?coupon_id=c1&qr_id=q-c1-r1");
		Intent redeemed = next(scanner, CouponRedeemPopupActivity.class);
		Activity popup = Robolectric.buildActivity(CouponRedeemPopupActivity.class, redeemed).setup().get();
		assertEquals(scanner.getString(R.string.coupon_redeem_success), text(popup.getWindow().getDecorView(), R.id.text_popup_redeem_result));
		popup.findViewById(R.id.btn_popup_confirm).performClick();
		// The popup's own result code is passed back to the scanner, and the scanner finishes on
		// it.
		shadowOf(scanner).receiveResult(redeemed, shadowOf(popup).getResultCode(), null);
		assertTrue(scanner.isFinishing());
	}

	/** On the coupon screen, back from the scanner, the list is fresh and a coupon can be swiped again. */
	@Test
	public void couponScreenRedeemsAgainAfterReturning() throws Exception {
		mainWithUser();
		// The controller is kept so that the lifecycle can be driven below.
		ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)).setup();
		final CouponActivity coupons = screen.get();
		waitForList(coupons);
		// The first ListView is kept. The wait below only ends once the screen shows a different,
		// filled list after it restarts.
		final ListView before = list(coupons);
		swipe(coupons, row(coupons, "c1"));
		next(coupons, CouponScanActivity.class);
		// Pausing through resuming plays out leaving for the scanner and coming back.
		screen.pause().stop().restart().start().resume();
		Launch.idleUntil(() -> list(coupons) != before && list(coupons) != null && list(coupons).getChildCount() > 0);
		swipe(coupons, row(coupons, "c2"));
		assertNotNull(next(coupons, CouponScanActivity.class));
	}

	/** A second scan of the same coupon shows the server's reason; another coupon's code is refused. */
	@Test
	public void failedRedeemShowsTheReason() throws Exception {
		mainWithUser();
		// A coupon built by hand is passed as the "coupon" extra, which is what the scanner reads
		// in place of a swipe.
		DataObjectManager.Coupon coupon = new DataObjectManager.Coupon();
		coupon.coupon_id = "c2";
		coupon.title = "扒房送甜品";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponScanActivity.class).putExtra("coupon", coupon);
		CouponScanActivity scanner = Robolectric.buildActivity(CouponScanActivity.class, intent).setup().get();
		// A c1 code shown while c2 is being scanned is refused before any redeem succeeds.
		assertEquals(scanner.getString(R.string.coupon_redeem_incorrect), redeemMessage(scanner, "pellavik://redeem?coupon_id=c1&qr_id=q-c1-r1"));
		// Moves the main looper forward 600 ms, so work the scanner has posted with a delay runs
		// before the next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(scanner.getString(R.string.coupon_redeem_success), redeemMessage(scanner, "pellavik://redeem?coupon_id=c2&qr_id=q-c2-r2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Scanning the same c2 code again makes the server refuse it, and the popup shows the
		// server's text as given.
		assertEquals("此優惠券已經使用", redeemMessage(scanner, "pellavik://redeem?coupon_id=c2&qr_id=q-c2-r2"));
	}

	/** The swipe hint shows on the first coupon until a coupon has been swiped once. */
	@Test
	public void swipeHintShowsUntilTheFirstSwipe() throws Exception {
		mainWithUser();
		CouponActivity coupons = open(new Intent());
		// The hint shows only on the first row, c1, and not on c2.
		assertEquals(View.VISIBLE, row(coupons, "c1").findViewById(R.id.rl_tutorial).getVisibility());
		assertEquals(View.GONE, row(coupons, "c2").findViewById(R.id.rl_tutorial).getVisibility());
		swipe(coupons, row(coupons, "c1"));
		// A new screen built after one swipe hides the hint on c1, so the swipe is remembered
		// beyond that screen.
		assertEquals(View.GONE, row(open(new Intent()), "c1").findViewById(R.id.rl_tutorial).getVisibility());
	}

	/** The info button opens and closes the coupon's terms. */
	@Test
	public void infoButtonShowsTheTerms() throws Exception {
		MainActivity main = mainWithUser();
		Activity tab = couponTab(main);
		View row = row(tab, "c2");
		row.findViewById(R.id.btn_coupon_info).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.scrollview_coupon_info).getVisibility());
		// The terms text comes from the coupon data and shows only while the scroll view is open.
		assertEquals("只限晚市。", text(row, R.id.text_coupon_info));
		row.findViewById(R.id.btn_coupon_info).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.scrollview_coupon_info).getVisibility());
	}

	/** A campaign page's goToCoupon link bookmarks the coupon, says so, then lists it bookmarked. */
	@Test
	public void campaignLinkBookmarksTheCoupon() throws Exception {
		mainWithUser();
		// The campaign page is loaded in the in-app browser. follow passes links through its
		// WebViewClient as a tap would.
		InAppBrowserActivity browser = browser();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class,
				follow(browser, "pellavik://app/goToCoupon?coupon_id=c2", CouponActivity.class)).setup().get();
		// When CouponActivity is opened from a goToCoupon link, it bookmarks the coupon and starts
		// the campaign popup.
		Intent popupIntent = next(coupons, CouponCampaginPopupActivity.class);
		Activity popup = Robolectric.buildActivity(CouponCampaginPopupActivity.class, popupIntent).setup().get();
		assertEquals(popup.getString(R.string.coupon_campagin_success), text(popup.getWindow().getDecorView(), R.id.text_popup_campagin_result));
		// RESULT_OK goes back to the coupon screen, which loads the list again. The test waits for
		// it before checking the bookmark.
		shadowOf(coupons).receiveResult(popupIntent, Activity.RESULT_OK, null);
		waitForList(coupons);
		assertTrue(row(coupons, "c2").findViewById(R.id.btn_coupon_bookmark).isSelected());
	}

	/** An expired coupon's link shows the server's message. */
	@Test
	public void campaignLinkToAnExpiredCouponShowsTheMessage() throws Exception {
		mainWithUser();
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class,
				follow(browser(), "pellavik://app/goToCoupon?coupon_id=c5", CouponActivity.class)).setup().get();
		Activity popup = Robolectric.buildActivity(CouponCampaginPopupActivity.class,
				next(coupons, CouponCampaginPopupActivity.class)).setup().get();
		// For the expired c5 the popup shows the server's message as given, not a string from the
		// app's resources.
		assertEquals("找不到此優惠券", text(popup.getWindow().getDecorView(), R.id.text_popup_campagin_result));
	}

	/** An unlockCoupon link unlocks the coupon: the list shows it without the lock, ready to swipe. */
	@Test
	public void unlockLinkUnlocksTheCoupon() throws Exception {
		mainWithUser();
		CouponActivity coupons = open(follow(browser(), "pellavik://app/unlockCoupon?coupon_id=c4", CouponActivity.class));
		// Position 3 is c4. Selecting it brings c4 and the still-locked c3 into the attached rows.
		list(coupons).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, row(coupons, "c4").findViewById(R.id.img_coupon_image_inactive).getVisibility());
		assertEquals(View.VISIBLE, row(coupons, "c3").findViewById(R.id.img_coupon_image_inactive).getVisibility());
	}

	/** An unlockCoupon link without a coupon id still shows the list. */
	@Test
	public void unlockLinkWithoutACouponShowsTheList() throws Exception {
		mainWithUser();
		// A link with no coupon_id still opens the screen, and its rows load.
		CouponActivity coupons = open(follow(browser(), "pellavik://app/unlockCoupon", CouponActivity.class));
		assertTrue(list(coupons).getChildCount() > 0);
	}

	/** A campaign page's goToQRCode link scans a code; the redirect page is given it and leads on to it. */
	@Test
	public void campaignQRCodeScanOpensTheRedirectLink() throws Exception {
		mainWithUser();
		InAppBrowserActivity browser = browser();
		// The redirect page lies under the roadshow domain and is passed whole as the redirect
		// parameter.
		String redirect = Configure.ROADSHOW_DOMAIN() + "page/1002.html";
		Intent scan = follow(browser, "pellavik://goToQRCode?redirect=" + redirect, QRCodeScannerActivity.class);
		QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
		show(scanner, "pellavik://app/unlockCoupon?coupon_id=c4");
		Launch.idleUntil(scanner::isFinishing);
		// The scanner finishes by itself with result code 8. That code and its result intent are
		// handed back to the browser unchanged.
		assertEquals(8, shadowOf(scanner).getResultCode());
		shadowOf(browser).receiveResult(scan, 8, shadowOf(scanner).getResultIntent());
		String url = shadowOf((WebView) browser.findViewById(R.id.webview_in_app)).getLastLoadedUrl();
		// The browser loads the redirect with the member's email as device and the scanned text
		// URL-encoded as qrdata, for example ":" as %3A, "/" as %2F, "?" as %3F and "=" as %3D.
		assertEquals(redirect + "?device=" + email + "&qrdata=pellavik%3A%2F%2Fapp%2FunlockCoupon%3Fcoupon_id%3Dc4", url);
		// The web view loads the stand-in's page, which leads on to the scanned link.
		Matcher link = Pattern.compile("href=\"(pellavik://[^\"]*)\"").matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
		// The "\A" delimiter makes the Scanner read the whole page as one token. The pattern takes
		// the first href that uses the app's scheme.
		assertTrue(link.find());
		// Following that link from the page gives the coupon screen an unlock_coupon_id of c4.
		assertEquals("c4", follow(browser, link.group(1), CouponActivity.class).getStringExtra("unlock_coupon_id"));
	}

	/** A post's related-coupon teaser shows the coupon and opens the coupon screen at it. */
	@Test
	public void relatedCouponTeaserOpensTheCoupon() throws Exception {
		MainActivity main = mainWithUser();
		// The teaser is built straight on main. After setCouponId it loads the coupon and becomes
		// visible once the load is done.
		final RelatedCoupon teaser = new RelatedCoupon(main);
		teaser.setCouponId("c4");
		Launch.idleUntil(() -> teaser.getVisibility() == View.VISIBLE);
		assertEquals("甜品買一送一", text(teaser, R.id.text_detail_related_coupon));
		teaser.performClick();
		CouponActivity coupons = open(next(main, CouponActivity.class));
		// The opened screen is scrolled away from the top, to where c4 is attached.
		assertTrue(list(coupons).getFirstVisiblePosition() > 0);
		assertNotNull(row(coupons, "c4"));
	}

	/**
	 * Set by mainWithUser for each test. campaignQRCodeScanOpensTheRedirectLink reads it to build
	 * the expected device parameter.
	 */
	private String email;

	/** The app started from its launcher, with a member of its own so that no other test's coupons show. */
	private MainActivity mainWithUser() throws Exception {
		MainActivity main = Launch.start(null);
		// nanoTime makes each test's member new, so bookmarks, unlocks and redemptions start
		// empty.
		email = "coupon" + System.nanoTime() + "@jobs.test";
		AppApplication.sPreferences.setUserEmail(email);
		return main;
	}

	/** Taps the coupon tab in the bottom bar (the home page has a coupon button of its own). */
	private static Activity couponTab(MainActivity main) throws Exception {
		((View) main.findViewById(R.id.btn_home).getParent()).findViewById(R.id.btn_coupon).performClick();
		// Waits on main itself, because the tab's list lives in MainActivity's layout.
		waitForList(main);
		return main;
	}

	private static CouponActivity open(Intent intent) throws Exception {
		// setClass points any intent, with its data and extras kept, at CouponActivity. A plain
		// new Intent() and intents taken from the queue both work.
		intent.setClass(RuntimeEnvironment.getApplication(), CouponActivity.class);
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
		waitForList(coupons);
		return coupons;
	}

	private static void waitForList(final Activity a) throws Exception {
		// Covers both cases: the list is not inflated yet, or it is inflated but has no rows yet.
		Launch.idleUntil(() -> list(a) != null && list(a).getChildCount() > 0);
	}

	/** The next activity of that class the screen starts, once it has. */
	private static Intent next(final Activity a, final Class<?> cls) throws Exception {
		// The one-element array lets the lambda keep the intent it finds. Each poll empties the
		// queue of started intents, drops those of other classes and keeps the last one that
		// matches.
		final Intent[] next = new Intent[1];
		Launch.idleUntil(() -> {
			Intent i;
			while ((i = shadowOf(a).getNextStartedActivity()) != null)
				if (i.getComponent().getClassName().equals(cls.getName()))
					next[0] = i;
			return next[0] != null;
		});
		return next[0];
	}

	private static InAppBrowserActivity browser() {
		// Opens the in-app browser on a campaign page address; the tests then follow links from
		// it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class)
				.putExtra("browser_url", "http://campaign.test/page");
		return Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
	}

	/** The campaign page follows a link, as the web view does when the user taps it. */
	private static Intent follow(InAppBrowserActivity browser, String link, Class<?> cls) throws Exception {
		WebView web = (WebView) browser.findViewById(R.id.webview_in_app);
		// shouldOverrideUrlLoading must return true, which means the app handles the link itself
		// and does not load it in the web view.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link));
		return next(browser, cls);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview_coupon);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(Activity a, String couponId) {
		ListView l = list(a);
		// Child i is the row at adapter position getFirstVisiblePosition() + i. It returns null
		// when the coupon has no attached row.
		for (int i = 0; i < l.getChildCount(); i++)
			if (((DataObjectManager.Coupon) l.getItemAtPosition(l.getFirstVisiblePosition() + i)).coupon_id.equals(couponId))
				return l.getChildAt(i);
		return null;
	}

	/** Drags the row to the right by half the screen, as a finger does, through the window. */
	private static void swipe(Activity a, View row) {
		// With a 1080-pixel screen the finger moves 540 pixels to the right, 108 per move.
		drag(a, row, AppApplication.SCREEN_WIDTH / 2f, 0);
	}

	/** Drags from the view by dx, dy in five moves, as a finger does, through the window. */
	private static void drag(Activity a, View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The finger starts a quarter of the way across the view and halfway down, measured in
		// window coordinates.
		float x = at[0] + view.getWidth() / 4f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 50 ms apart, each adding a fifth of dx and dy, followed by the up event at
		// 300 ms.
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx / 5 * i, y + dy / 5 * i, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs the work posted by the gesture, such as scrolling or starting an activity, before
		// the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scans the code and returns the message of the redeem popup that opens. */
	private static String redeemMessage(Activity scanner, String code) throws Exception {
		show(scanner, code);
		Activity popup = Robolectric.buildActivity(CouponRedeemPopupActivity.class,
				next(scanner, CouponRedeemPopupActivity.class)).setup().get();
		return text(popup.getWindow().getDecorView(), R.id.text_popup_redeem_result);
	}

	/** Holds a QR code with the text before the scanner's camera (its surface appears, one preview frame comes). */
	private static void show(Activity scanner, String text) throws Exception {
		SurfaceView surface = (SurfaceView) scanner.findViewById(R.id.surfaceview_qrcode);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Loops over a copy, so a callback that adds or removes callbacks during surfaceCreated
		// does not break the loop. surfaceCreated is what makes the scanner start its camera.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			cb.surfaceCreated(holder);
		Field f = null;
		// The scanner's CameraManager field is found by its type, so its field name does not
		// matter. If more than one matches, the last one is used.
		for (Field field : scanner.getClass().getDeclaredFields())
			if (field.getType() == CameraManager.class)
				f = field;
		f.setAccessible(true);
		Camera camera = ((CameraManager) f.get(scanner)).camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is square, with a side equal to the shorter side of the preview. For 640x480
		// it is 480, centred 80 pixels in from the left.
		int w = size.width, h = size.height, s = Math.min(w, h);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s);
		// An NV21 frame has w*h luma bytes plus half as many chroma bytes. The fill value 128
		// makes the chroma neutral.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int qx = x - (w - s) / 2, qy = y - (h - s) / 2;
				// Luma is 0 for a dark QR module and 255 everywhere else, including the margins
				// outside the code.
				frame[y * w + x] = (byte) (qx >= 0 && qx < s && qy >= 0 && qy < s && qr.get(qx, qy) ? 0 : 255);
			}
		// Passes the frame to the preview callback the scanner registered, as one camera frame.
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
