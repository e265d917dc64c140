/*
 * Tests the membership flows from a logged-out start: member login, password reset, form errors,
 * registration, Facebook login, login later on first run, profile editing and the link-Facebook
 * prompt. Before each test, the backend is started and the shared AppApplication.sPreferences
 * flags are cleared. Screens are reached by clicking and following the intent each click starts
 * with next(), which builds that activity. Dialog messages are read through dialogText from the
 * fragment tagged "Dialog Fragment", and server state is checked by running the app's own API
 * tasks through run().
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.dialog.LoginDialog;
import com.pellavik.membership.EditProfileActivity;
import com.pellavik.membership.ForgetPasswordActivity;
import com.pellavik.membership.LoginActivity;
import com.pellavik.membership.MemberLoginActivity;
import com.pellavik.membership.MemberRegistrationActivity;
import com.pellavik.membership.MyProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Membership jobs: member login, forgot password, register, Facebook login, login later, my profile and its edit, the link-Facebook prompt. */
@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest {

	@Before
	public void loggedOut() throws Exception {
		// The preferences persist between tests, so both flags are reset here; only the
		// login-later test turns first-open back on.
		com.pellavik.server.BackendServer.start();
		AppApplication.sPreferences.setIsLogin(false);
		AppApplication.sPreferences.setFirstOpenApp(false);
	}

	@Test
	public void memberLoginStoresTheSessionAndReturnsToMain() throws Exception {
		LoginActivity login = loginScreen();
		MemberLoginActivity member = next(login, MemberLoginActivity.class, R.id.btn_member_login);
		fill(member, R.id.et_email, "siuming@pellavik.hk", R.id.et_password, "siuming123");
		member.findViewById(R.id.btn_login).performClick();
		// The login answer is asynchronous; the stored login flag is the sign it was processed.
		Launch.idleUntil(() -> AppApplication.sPreferences.isLogin());
		assertEquals("siuming@pellavik.hk", AppApplication.sPreferences.getUserEmail());
		assertEquals(MainActivity.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotPasswordFromTheMemberLoginSendsTheResetMail() throws Exception {
		MemberLoginActivity member = next(loginScreen(), MemberLoginActivity.class, R.id.btn_member_login);
		ForgetPasswordActivity forget = next(member, ForgetPasswordActivity.class, R.id.btn_forget_password);
		fill(forget, R.id.et_username, "小明", R.id.et_email, "siuming@pellavik.hk");
		forget.findViewById(R.id.btn_resetPw).performClick();
		// The reset result arrives as a dialog, so its message is awaited before it is checked.
		Launch.idleUntil(() -> dialogText(forget) != null);
		assertEquals("重設密碼的電郵已寄出", dialogText(forget));
	}

	@Test
	public void loginAndRegisterFormsExplainWhatIsWrong() throws Exception {
		// The controller is kept so the screen can be recreated at the end of the login part.
		org.robolectric.android.controller.ActivityController<MemberLoginActivity> screen = Robolectric.buildActivity(MemberLoginActivity.class).setup();
		MemberLoginActivity member = screen.get();
		// An empty email is caught on the device, so its message is checked right away with no
		// idling.
		fill(member, R.id.et_email, "", R.id.et_password, "x");
		member.findViewById(R.id.btn_login).performClick();
		assertEquals(member.getString(R.string.please_enter) + member.getString(R.string.email), dialogText(member));
		// A malformed email is likewise caught locally with its own message.
		fill(member, R.id.et_email, "not-an-email", R.id.et_password, "x");
		member.findViewById(R.id.btn_login).performClick();
		assertEquals(member.getString(R.string.error_invalid_email), dialogText(member));
		// A well-formed email with a wrong password reaches the server, so the error dialog is
		// awaited.
		fill(member, R.id.et_email, "siuming@pellavik.hk", R.id.et_password, "wrong");
		member.findViewById(R.id.btn_login).performClick();
		Launch.idleUntil(() -> "電郵或密碼錯誤".equals(dialogText(member)));
		assertEquals("電郵或密碼錯誤", dialogText(member));
		assertFalse(AppApplication.sPreferences.isLogin());
		// recreate gives a new activity instance, and the error dialog must reappear on it.
		assertEquals("電郵或密碼錯誤", dialogText(screen.recreate().get())); // the dialog comes back after a rotation

		MemberRegistrationActivity register = Robolectric.buildActivity(MemberRegistrationActivity.class).setup().get();
		fill(register, R.id.et_username, "A", R.id.et_email, "a@test.hk");
		fill(register, R.id.et_password, "one", R.id.et_confirmPassword, "two");
		// Mismatched passwords are caught locally before anything is sent.
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.error_password_not_match), dialogText(register));
		// Username and password keep the values set above; only email and confirmation change, so
		// the server is reached and rejects the taken email.
		fill(register, R.id.et_email, "siuming@pellavik.hk", R.id.et_confirmPassword, "one");
		register.findViewById(R.id.btn_register).performClick();
		Launch.idleUntil(() -> "此電郵已經註冊".equals(dialogText(register)));
		assertEquals("此電郵已經註冊", dialogText(register));

		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
				new Intent().putExtra("user", new DataObjectManager.User())).setup().get();
		// A new password with an empty confirmation counts as a mismatch.
		fill(edit, R.id.et_newPw, "new1", R.id.et_confirmPw, "");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.error_password_not_match), dialogText(edit));
	}

	@Test
	public void registerCreatesTheAccountAndGoesBackToLogin() throws Exception {
		// The nanoTime in the address makes each registration new to the backend.
		String email = "new-" + System.nanoTime() + "@test.hk";
		MemberRegistrationActivity register = next(loginScreen(), MemberRegistrationActivity.class, R.id.btn_register);
		fill(register, R.id.et_username, "新會員", R.id.et_email, email);
		fill(register, R.id.et_password, "secret1", R.id.et_confirmPassword, "secret1");
		register.findViewById(R.id.btn_register).performClick();
		Launch.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the success alert is what leads back to the login screen.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// A login through the API with the new credentials proves the account exists.
		assertEquals("success", login(email, "secret1").status);
	}

	@Test
	public void facebookLoginLogsInAsTheLinkedMember() throws Exception {
		LoginActivity login = loginScreen();
		// Facebook login is answered by the backend started in @Before, and it signs in as the
		// member linked to the Facebook account.
		login.findViewById(R.id.btn_facebook_login).performClick();
		Launch.idleUntil(() -> AppApplication.sPreferences.isLogin());
		assertEquals("daiman@pellavik.hk", AppApplication.sPreferences.getUserEmail());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginLaterOnTheFirstRunLeadsToBloggerBookmarkingThenTheTutorial() throws Exception {
		// First-open is turned on so login later takes the first-run path.
		AppApplication.sPreferences.setFirstOpenApp(true);
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_login_later).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("show_tutorial", false));
		// MainActivity is built from the login screen's intent so it sees the show_tutorial extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Button 0 means no tap: main opens the bookmarking screen itself.
		BookmarkBlogerActivity bookmark = next(main, BookmarkBlogerActivity.class, 0);
		bookmark.findViewById(R.id.btn_tick).performClick();
		assertEquals(com.pellavik.tutorial.WalkThroughTutorialActivity.class.getName(),
				shadowOf(bookmark).getNextStartedActivity().getComponent().getClassName());
		// Ticking clears the first-open flag but does not log the user in.
		assertFalse(AppApplication.sPreferences.isFirstOpenApp());
		assertFalse(AppApplication.sPreferences.isLogin());
	}

	@Test
	public void myProfileFromTheMenuEditsTheNameAndKeepsThePicture() throws Exception {
		String email = "edit-" + System.nanoTime() + "@test.hk";
		// The account is made and logged into through the API, and the session is stored in
		// preferences before the app starts.
		DataObjectManager.APIStatus registered = run(new ConnectionManager.RegisterTask(email, "舊名", "pw1234", "pw1234"));
		assertEquals("success", registered.status);
		// The login status's message is stored as the user token.
		AppApplication.sPreferences.setUserToken(login(email, "pw1234").message);
		AppApplication.sPreferences.setUserEmail(email);
		AppApplication.sPreferences.setIsLogin(true);
		MainActivity main = Launch.start(null);
		MyProfileActivity profile = next(main, MyProfileActivity.class, R.id.btn_menu_profile);
		// The profile loads from the server, so the old name is awaited before editing.
		Launch.idleUntil(() -> "舊名".equals(((TextView) profile.findViewById(R.id.tv_username)).getText().toString()));
		EditProfileActivity edit = next(profile, EditProfileActivity.class, R.id.btn_editProfile);
		assertEquals("舊名", ((EditText) edit.findViewById(R.id.et_username)).getText().toString());
		// The new password is left empty so only the name is changed.
		fill(edit, R.id.et_username, "新名", R.id.et_newPw, "");
		edit.findViewById(R.id.btn_save).performClick();
		Launch.idleUntil(() -> dialogText(edit) != null);
		// run's type argument is given as Object and the result is cast to User.
		DataObjectManager.User user = (DataObjectManager.User) MembershipJobsTest.<Object>run(new ConnectionManager.GetProfileTask(email, AppApplication.sPreferences.getUserToken()));
		assertEquals("新名", user.username);
		assertEquals("", user.thumbnail);
	}

	@Test
	public void myProfileFromTheMenuAsksALoggedOutUserToLogIn() throws Exception {
		MainActivity main = Launch.start(null);
		// Drains every intent started during launch so the final check sees only what the profile
		// tap starts.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		main.findViewById(R.id.btn_menu_profile).performClick();
		// Runs the pending fragment transaction at once so the dialog can be found without idling.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") instanceof LoginDialog);
		// A logged-out tap shows the login dialog instead of starting a screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void linkFacebookPromptLogsInWithFacebookAndRestartsTheApp() throws Exception {
		// Logged in with an email made unique per run.
		AppApplication.sPreferences.setUserEmail("link-" + System.nanoTime() + "@test.hk");
		AppApplication.sPreferences.setIsLogin(true);
		MainActivity main = Launch.start(null);
		Launch.idleUntil(() -> main.findViewById(R.id.btn_create_gathering) != null);
		main.findViewById(R.id.btn_create_gathering).performClick();
		Launch.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") != null);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		assertTrue(dialog instanceof com.pellavik.dialog.LinkFacebookDialog);
		// Button one on the prompt starts the Facebook login, after which the app starts
		// LandingActivity again.
		dialog.getDialog().findViewById(R.id.btn_one).performClick();
		Launch.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppApplication.sPreferences.isLogin());
	}

	// ---------------------------------------------------------------------------------------------

	/** The login screen as a logged-out user reaches it: home, food-map tab, the login dialog's login button. */
	private static LoginActivity loginScreen() throws Exception {
		MainActivity main = Launch.start(null);
		main.findViewById(R.id.btn_food_map).performClick();
		// For a logged-out user, the food-map tab shows a login dialog, which is awaited.
		Launch.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") != null);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		dialog.getDialog().findViewById(R.id.btn_one).performClick();
		// The dialog's button one started LoginActivity; that intent is built into the screen.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the button (0: none) and follows the screen it starts. */
	private static <T extends Activity> T next(Activity from, Class<T> cls, int button) {
		if (button != 0)
			from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the click started another screen; setup then runs the new screen
		// through its lifecycle.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void fill(Activity activity, int id1, String text1, int id2, String text2) {
		((EditText) activity.findViewById(id1)).setText(text1);
		((EditText) activity.findViewById(id2)).setText(text2);
	}

	/** The message of the dialog the screen shows last, or null. */
	private static String dialogText(android.support.v4.app.FragmentActivity activity) {
		// Pending transactions are run first, so a dialog added by the click just made is found
		// without idling.
		activity.getSupportFragmentManager().executePendingTransactions();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		// null when no dialog fragment is added or its dialog has not been created yet.
		return dialog == null || dialog.getDialog() == null ? null
				: ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	private static DataObjectManager.APIStatus login(String email, String password) throws Exception {
		// The returned status's message is the token that profile test stores as the session.
		return run(new ConnectionManager.LoginTask(email, password));
	}

	/** Runs one of the app's own API tasks and waits for its result. */
	private static <R> R run(final com.fenvolor.base.BaseAsyncTask<Void, Void, R> task) throws Exception {
		task.startTask();
		// Once the task is FINISHED, get returns its stored result; a task still unfinished after
		// the 30 s wait makes get block.
		Launch.idleUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		return task.get();
	}
}
