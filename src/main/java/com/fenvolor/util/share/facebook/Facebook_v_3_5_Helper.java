/*
 * Wraps the Facebook SDK 3.x session, login, Graph requests and share dialogs behind the
 * BaseSocialMediaHelper contract. The hosting Activity must forward its lifecycle calls (onResume,
 * onPause, onSaveInstanceState, onDestroy, onActivityResult) so the UiLifecycleHelper can track
 * the session and pending native share dialogs. Login opens a read session. Once it is open, the
 * token is stored in the "Fb_Preferences" file, a /me request caches the user id, name and picture
 * URL, and ConnectionManager tasks register the token and the Facebook id, each reporting to the
 * same listener. mSession mirrors the active session through onSessionStateChange, and the user
 * getters read cached data through a lazily built inner FacebookSession. Sharing uses the native
 * share dialog when the installed app supports it and otherwise falls back to a web feed dialog.
 */
package com.fenvolor.util.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Facebook_v_3_5_Helper extends BaseSocialMediaHelper {
	private static final String TAG = "Facebook_v_3_5_Helper";

	/**
	 * Built lazily by getFacebookSession() and replaced on each successful login by
	 * getFacebookSession(listener).
	 */
	private FacebookSession mFacebookSession;
	/**
	 * Copy of the SDK's active session: set when it opens, nulled when it closes, and refilled
	 * from the token cache by isAlreadyLogin. Null means no known open session.
	 */
	private Session mSession;
	private UiLifecycleHelper mUiLifecycleHelper;
	private Fragment mFragment;
	private Bundle mSavedInstanceState;
	/**
	 * Set by shareMsg just before a native dialog is presented, and read by the dialog callback in
	 * onActivityResult.
	 */
	private OnSocialMediaCallbackListener mShareListener;

	/**
	 * The context must be an Activity because of the cast. mStatusCallback is already initialised
	 * here, since field initialisers run before the constructor body whatever their position in
	 * the file.
	 */
	public Facebook_v_3_5_Helper(Context context, Bundle savedInstanceState) {
		super(context);
		mSavedInstanceState = savedInstanceState;
		mUiLifecycleHelper = new UiLifecycleHelper((Activity) context, mStatusCallback);
		// Passing the saved state lets the SDK restore its session and any pending dialog call
		// after the Activity is recreated.
		mUiLifecycleHelper.onCreate(savedInstanceState);

		mSession = Session.getActiveSession();

		Log.i(TAG, "Hash Key: " + getHashKey(context));

	}

	public static boolean isSupportAppShare(Context context) {
		return FacebookDialog.canPresentShareDialog(context.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	}

	/**
	 * Re-syncs mSession with a session that opened or closed while paused. A session still opening
	 * is left to its callbacks.
	 */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		if (mUiLifecycleHelper != null) {
			mUiLifecycleHelper.onResume();
		}

	}

	public void onPause() {
		if (mUiLifecycleHelper != null) {
			mUiLifecycleHelper.onPause();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mUiLifecycleHelper != null) {
			mUiLifecycleHelper.onSaveInstanceState(outState);
		}
	}

	public void onDestroy() {
		if (mUiLifecycleHelper != null) {
			mUiLifecycleHelper.onDestroy();
		}
	}

	/**
	 * The dialog callback reports to whichever listener the last shareMsg call stored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUiLifecycleHelper != null) {
			mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
					error.printStackTrace();
					if (mShareListener != null) mShareListener.onError();
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
					boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
					String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
					String postId = FacebookDialog.getNativeDialogPostId(data);

					// Only the "post" gesture counts as success. A completed dialog whose gesture
					// is "cancel" or absent is reported through onError.
					if (completionGesture != null && completionGesture.equals("post")) {

						if (mShareListener != null) mShareListener.onCompleted();
					} else {

						if (mShareListener != null) mShareListener.onError();
					}
				}

			});

		} else {
			// Reached only when no UiLifecycleHelper exists, so the result goes straight to the
			// active session.
			Session.getActiveSession().onActivityResult((Activity) getContext(), requestCode, resultCode, data);
		}

	}

	/**
	 * Hashes each signing certificate with SHA-1 ("SHA") and Base64-encodes it. Base64.DEFAULT
	 * appends a trailing newline. With several signatures the loop overwrites, so the last one
	 * wins. Returns null if the package or the algorithm is missing.
	 */
	public static String getHashKey(Context context) {
		String keyhash = null;
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for(Signature signature : packageInfo.signatures) {
				final MessageDigest digest = MessageDigest.getInstance("SHA");
				digest.update(signature.toByteArray());
				keyhash = Base64.encodeToString(digest.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException ignored) { // ignore
		} catch (NoSuchAlgorithmException ignored) { // ignore	
		}
		return keyhash;
	}

	/**
	 * A null token does nothing, and the listener is then never called.
	 */
	public void facebookRegistered(String accessToken, final OnSocialMediaCallbackListener listener) {
		if (accessToken != null) {
			ConnectionManager.FacebookRegistration facebookRegistration = new ConnectionManager.FacebookRegistration(accessToken) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.User result) {
					// After registration the user is marked logged in in app preferences, and the
					// returned username is kept as the user email when present.
					AppApplication.sPreferences.setIsLogin(true);
					if (result.username != null) {
						AppApplication.sPreferences.setUserEmail(result.username);
					}

					listener.onCompleted();

					super.onPostExecute(result);
				}
			};

			facebookRegistration.startTask();
		}
	}


	/**
	 * The status callback drives the whole flow. A session that opens stores its token, starts the
	 * /me fetch and registers the token. A close with an exception reports onError and logs out. A
	 * close without one logs out silently. The listener can get onCompleted from both the
	 * registration task and the Facebook-id update.
	 */
	@Override
	public void login(final OnSocialMediaCallbackListener listener) {
		Session.StatusCallback statusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Utility.Log("Facebook login statusCallback: " + session.toString());

				// Must run before getFacebookSession(listener), which only builds the cached
				// session when mSession has just been set here.
				onSessionStateChange(session, state, exception);

				if (listener != null) {
					if (session.isOpened() || session.isClosed()) {
						if (state.isOpened()) {
							// getExpirationDate().getTime() is an absolute epoch time in
							// milliseconds, so the stored "expires in" value is a moment, not a
							// duration.
							getFacebookSession(listener).storeAccessToken(session.getAccessToken(), session.getExpirationDate().getTime());

							facebookRegistered(session.getAccessToken(), listener);

						} else if (exception != null) {
							listener.onError();
							logout();
						} else {
							logout();
						}
					} else {
						if (mFragment != null) {
							session.openForRead(new Session.OpenRequest((Activity) getContext())
									.setPermissions(Arrays.asList("public_profile", "user_friends", "email"))
									.setCallback(this));
						}
					}
				}

				if (exception != null) {
					exception.printStackTrace();
				}

			}
		};

		Session session = Session.getActiveSession();
		// A closed Session cannot be reopened, so a fresh one is created and made active.
		if (session == null || session.isClosed()) {
			session = new Session(getContext());
			Session.setActiveSession(session);
		}
		session.openForRead(new Session.OpenRequest((Activity) getContext())
				.setPermissions(Arrays.asList("public_profile", "user_friends", "email"))
				.setCallback(statusCallback));

	}

	/**
	 * Logs the key hash of every signing certificate of the given package. Any exception is
	 * swallowed, so nothing is logged on failure.
	 */
	public void getHashKeyForFacebook(Activity activity, String packageName) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(),
						Base64.DEFAULT));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Acts only when no session is active. It restores one from saved state if possible and
	 * otherwise creates a new one. It opens that session for read when a cached token exists or
	 * login UI is allowed. It returns the session only if opening was started; otherwise it
	 * returns null, including whenever a session was already active.
	 */
	private Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions, Bundle savedInstanceState) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions)
				.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
				.setCallback(callback)
				.setDefaultAudience(SessionDefaultAudience.FRIENDS);

		Session session = Session.getActiveSession();

		if (null == session) {
			if (null != savedInstanceState) {

				session = Session.restoreSession(activity, null, mStatusCallback, savedInstanceState);
			}

			if (null == session) {
				session = new Session(activity);
			}

			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) || allowLoginUI) {
				session.openForRead(openRequest);

				return session;
			}

		}
		return null;
	}

	/**
	 * Given to the UiLifecycleHelper and to restored sessions, so state changes outside login
	 * still update mSession.
	 */
	private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
			if (exception != null) {
				exception.printStackTrace();
			}
		}

	};

	/**
	 * FB session state change callback.
	 * 
	 * @param session Current active session
	 * @param state Session state changed
	 * @param exception Exception
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Intermediate states such as OPENING leave mSession unchanged.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
			mSession = Session.getActiveSession();

		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
			mSession = null;

		}
	}

	public Session getSession() {
		return mSession;
	}

	/**
	 * When mSession is null, openActiveSessionFromCache opens a session without UI only if a
	 * cached token exists. Otherwise mSession stays null and the result is false.
	 */
	@Override
	public boolean isAlreadyLogin() {
		if (mSession == null) {
			mSession = Session.openActiveSessionFromCache(getContext().getApplicationContext());
		}
		boolean isAlreadyLogin = mSession != null && mSession.isOpened();
		return isAlreadyLogin;
	}

	/**
	 * Stored user data is cleared first. With no active session, openActiveSession with login UI
	 * disabled loads a cached one so its token can still be cleared. Clearing the active session
	 * makes the next login create a new Session.
	 */
	@Override
	public void logout() {
		clearSharePreference();

		Session session = Session.getActiveSession();
		if(session != null)
			session.closeAndClearTokenInformation();
		else {
			session = Session.openActiveSession((Activity) getContext(), false, null);
			if(session != null)
			    session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
	}

	/**
	 * These keys duplicate those in FacebookSession. They must keep the same values, because
	 * clearSharePreference removes what FacebookSession writes.
	 */
	private static final String SHARED = "Fb_Preferences";
	private static final String FB_AUTH_KEY = "auth_key";
	private static final String FB_AUTH_EXPIRES_IN = "auth_expries_in";
	private static final String FB_USER_ID = "user_id";
	private static final String FB_USER_NAME = "user_name";
	private static final String FB_USER_THUMBNAIL = "user_thumbnail";

	/**
	 * Removes only these keys from the file, and commit writes synchronously.
	 */
	private void clearSharePreference() {
		SharedPreferences sharedPref = getContext().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.remove(FB_AUTH_EXPIRES_IN);
		editor.remove(FB_AUTH_KEY);
		editor.remove(FB_USER_ID);
		editor.remove(FB_USER_NAME);
		editor.remove(FB_USER_THUMBNAIL);

		editor.commit();
	}

	/**
	 * Returns null while mSession is null and nothing is cached. On first creation it fires an
	 * asynchronous /me fetch with no listener, so getters return empty defaults until that fetch
	 * stores data.
	 */
	private FacebookSession getFacebookSession() {
		if (mFacebookSession == null) {
			if (mSession != null) {
				mFacebookSession = new FacebookSession(getContext());
				mFacebookSession.obtainFacebookUserInfo(mSession);

			}
		}
		return mFacebookSession;
	}

	/**
	 * Always builds a new instance when mSession is set, replacing the cache. Otherwise it returns
	 * the previous instance, which may be null.
	 */
	private FacebookSession getFacebookSession(OnSocialMediaCallbackListener listener) {
		if (mSession != null) {
			mFacebookSession = new FacebookSession(getContext());
			mFacebookSession.obtainFacebookUserInfo(mSession, listener);

		}
		return mFacebookSession;
	}

	/**
	 * Holds the preferences file for token and user data. The context is held weakly, and one
	 * editor is reused for every write.
	 */
	private class FacebookSession {

		private static final String SHARED = "Fb_Preferences";
		private static final String FB_AUTH_KEY = "auth_key";
		private static final String FB_AUTH_EXPIRES_IN = "auth_expries_in";
		private static final String FB_USER_ID = "user_id";
		private static final String FB_USER_NAME = "user_name";
		private static final String FB_USER_THUMBNAIL = "user_thumbnail";

		private WeakReference<Context> mContextReference;
		private SharedPreferences sharedPref;
		private SharedPreferences.Editor editor;

		private OnSocialMediaCallbackListener mListener;
		private ConnectionManager.UpdateFacebookIdTask mUpdateFacebookIdTask;

		public FacebookSession(Context context) {
			mContextReference = new WeakReference<Context>(context);
			sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
			editor = sharedPref.edit();
		}

		private Context getContext() {
			return mContextReference.get();
		}

		/**
		 * A null listener keeps any earlier one, so the overload without a listener does not clear
		 * it. Nothing happens unless the session is open. The id, name and picture fields are
		 * fetched asynchronously.
		 */
		public void obtainFacebookUserInfo(Session session, final OnSocialMediaCallbackListener listener) {
			if (listener != null) {
				mListener = listener;
			}
			if (session != null && session.isOpened()) {

				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user, Response response) {
								try {
									if (user != null) {
										String userid = user.getId();
										String userName = user.getName();
										String userThumbnail = "";

										JSONObject json = user.getInnerJSONObject();
										try {
											// The URL sits at picture.data.url. If any level is
											// missing, the resulting exception is caught and the
											// thumbnail stays "".
											userThumbnail = json.optJSONObject("picture").optJSONObject("data").optString("url", "");
										}
										catch (Exception e){
											e.printStackTrace();
										}

										Utility.Log(TAG, "userid: " + userid);
										Utility.Log(TAG, "userName: " + userName);

										editor.putString(FB_USER_ID, userid);
										editor.putString(FB_USER_NAME, userName);
										editor.putString(FB_USER_THUMBNAIL, userThumbnail);
										editor.commit();

										// Runs only after the user fields are committed, so the id
										// sent matches the one stored.
										updateFacebookId(userid);
									}
								} catch (Exception e) {
									e.printStackTrace();

								}
							}

						});
				Bundle params = new Bundle();
				params.putString("fields", "id, name, picture");
				request.setParameters(params);
				Request.executeBatchAsync(request);
			}
		}

		/**
		 * Cancels an in-flight update first, so only the latest id update can notify the listener.
		 */
		protected void updateFacebookId(final String fbId) {
			if(mUpdateFacebookIdTask != null) {
				mUpdateFacebookIdTask.cancelTask();
				mUpdateFacebookIdTask = null;
			}
			// Sends the app user's stored email and token together with the Facebook id. The
			// listener is told only when the status is "success".
			mUpdateFacebookIdTask = new ConnectionManager.UpdateFacebookIdTask(AppApplication.sPreferences.getUserEmail(), AppApplication.sPreferences.getUserToken(), fbId) {

				@Override
				protected void onPostExecute(DataObjectManager.APIStatus result) {
					super.onPostExecute(result);
					if(result != null && result.status.equals("success") && mListener != null)
						mListener.onCompleted();
				}
			};
			mUpdateFacebookIdTask.startTask();
		}

		@SuppressWarnings("unused")
		public void obtainFacebookUserInfo(Session session) {
			obtainFacebookUserInfo(session, null);
		}

		/**
		 * Login passes the absolute expiration time in milliseconds here, not a remaining
		 * duration.
		 */
		public void storeAccessToken(String accessToken, long expiresIn) {

			Utility.Log("Facebook Expire in: " + expiresIn);

			editor.putString(FB_AUTH_KEY, accessToken);
			editor.putLong(FB_AUTH_EXPIRES_IN, expiresIn);
			editor.commit();
		}

		@SuppressWarnings("unused")
		public void resetAccessToken() {
			// Clears the whole file, user fields included, not just the token.
			editor.clear().commit();
		}

		/**
		 * Missing name, id and thumbnail read as "", while a missing token reads as null and a
		 * missing expiry as 0.
		 */
		public String getUsername() {
			return sharedPref.getString(FB_USER_NAME, "");
		}

		public String getUserId() {
			return sharedPref.getString(FB_USER_ID, "");
		}

		@SuppressWarnings("unused")
		public long getExpiresIn() {
			return sharedPref.getLong(FB_AUTH_EXPIRES_IN, 0);
		}

		public String getAccessToken() {
			return sharedPref.getString(FB_AUTH_KEY, null);
		}

		public String getUserThumbnail() {
			return sharedPref.getString(FB_USER_THUMBNAIL, "");
		}

	}

	/**
	 * Null when no FacebookSession can be built, and "" when it exists but no name was stored yet.
	 */
	@Override
	public String getUserName() {
		String userName = null;
		if(getFacebookSession() != null)
			userName = getFacebookSession().getUsername();
		return userName;
	}

	@Override
	public String getUserId() {
		String id = null;
		if(getFacebookSession() != null) {
			id = getFacebookSession().getUserId();
		}
		return id;
	}

	/**
	 * Relies on getUserId returning non-null only when a FacebookSession exists.
	 */
	public String getThumbnailUrl() {
		String thumbnailUrl = "";
		if(getUserId() != null) {
			thumbnailUrl = getFacebookSession().getUserThumbnail();
		}
		return thumbnailUrl;
	}

	public String getAccessToken() {
		String accessToken = null;
		if(getFacebookSession() != null) {
			accessToken = getFacebookSession().getAccessToken();
		}
		return accessToken;
	}

	/**
	 * Returns -1 with no session, 0 when nothing was stored, and otherwise epoch milliseconds.
	 */
	public long getExpireTime() {
		long expireTime = -1;
		if(getFacebookSession() != null) {
			expireTime = getFacebookSession().getExpiresIn();
		}
		return expireTime;
	}

	/**
	 * Asks /me for only the cover field, passing the stored token explicitly. The response goes
	 * straight to the caller's callback.
	 */
	public void getCoverImageUrl(Request.Callback callback) {
		Bundle paramsBundle = new Bundle();
		paramsBundle.putString("fields", "cover");
		paramsBundle.putString("access_token", getAccessToken());

		Request request = new Request(
				mSession,
				"/me",
				paramsBundle,
				HttpMethod.GET,
				callback
		);
		request.executeAsync();
	}

	/**
	 * Does nothing, and never calls the listener, unless already logged in. With all three publish
	 * permissions granted it posts at once. Otherwise it asks for them and posts in the callback
	 * whatever state the request ends in, so the post result alone decides onCompleted or onError.
	 */
	public void createEvent(final Bundle eventInfo, final OnSocialMediaCallbackListener listener) {
		Utility.Log("createEvent");
		final boolean isAlreadyLogin = isAlreadyLogin();
		if(isAlreadyLogin) {
			final List<String> permissions = Arrays.asList("publish_stream", "publish_actions", "create_event");
			if(mSession.getPermissions().containsAll(permissions)) {
				Utility.Log("createEvent containsAll(permissions)");
				requestPostEvents(eventInfo, listener);
			}
			else {
				Utility.Log("createEvent requestNewPublishPermissions");
				mSession.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) getContext(), permissions)
				.setCallback(new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						Utility.Log("createEvent requestNewPublishPermissions session: " + session.toString());
						requestPostEvents(eventInfo, listener);
					}
				})
				);
			}
		}
	}

	/**
	 * The eventInfo bundle is sent as the POST parameters. Success means the response holds a
	 * non-empty "id". A missing graph object throws, is caught, and ends in onError.
	 */
	private void requestPostEvents(final Bundle eventInfo, final OnSocialMediaCallbackListener listener) {
		new Request(
				mSession,
				"/me/events",
				eventInfo,
				HttpMethod.POST,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						Utility.Log("Request POST /me/events onCompleted: " + response);

						String eventID = null;
						try {
							eventID = response.getGraphObject().getInnerJSONObject().getString("id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(listener != null) {
							if(eventID != null && !eventID.equals(""))
								listener.onCompleted();
							else
								listener.onError();
						}
					}
				}
		).executeAsync();
	}

	/**
	 * The response is only printed to standard output, and the listener is not called.
	 */
	public void getFriendsList(final OnSocialMediaCallbackListener listener) {
		Request request = new Request(
				Session.getActiveSession(),
				"/me/friends",
				null,
				HttpMethod.GET,
				new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						System.out.println(response);
					}

				});
		request.executeAsync();
	}

	/**
	 * The web feed dialog reports only through toasts. No error with no post_id means the user
	 * closed the dialog without posting.
	 */
	public void publishFeedToFacebook(ShareContent shareContent) {
		Bundle params = new Bundle();
		params.putString("name", shareContent.title);
		params.putString("caption", shareContent.caption);
		params.putString("description", shareContent.description);
		params.putString("link", shareContent.link);
		params.putString("picture", shareContent.imageUrl);

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(getContext(), Session.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							String postId = values.getString("post_id");
							if (postId == null) {
								Toast.makeText(getContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							Toast.makeText(getContext().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getContext().getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
						}
					}
				}).build();
		feedDialog.show();
	}

	@Override
	public void shareMsgWithPic(ShareContent shareContent,
			Bitmap img, OnSocialMediaCallbackListener listener) {
	}

	/**
	 * Each null field is skipped, and the link is left out for invites. Exceptions are printed and
	 * the listener is not notified.
	 */
	@SuppressWarnings("unused")
	public void shareMsg(ShareContent shareContent,
			OnSocialMediaCallbackListener listener, boolean isInvite) {
		try {

			if (FacebookDialog.canPresentShareDialog(getContext().getApplicationContext(),
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

				// Publish the post using the Share Dialog
				FacebookDialog.ShareDialogBuilder shareDialog = new FacebookDialog.ShareDialogBuilder((Activity) getContext());

				if (shareContent.link != null && !isInvite) {
					Utility.Log("shareMsg link: " + shareContent.link);
					shareDialog.setLink(shareContent.link);
				}
				if (shareContent.description != null) {
					shareDialog.setDescription(shareContent.description);
				}

				if (shareContent.imageUrl != null) {
					shareDialog.setPicture(shareContent.imageUrl);
				}

				if (shareContent.caption != null) {
					shareDialog.setCaption(shareContent.caption);
				}

				if (shareContent.title != null) {
					shareDialog.setName(shareContent.title);
				}

				String appName;
				appName = getContext().getResources().getString(R.string.app_name);

				if (appName != null) {
					shareDialog.setApplicationName(appName);
				}

				FacebookDialog dialog = shareDialog.build();
				// Stored before present() so the onActivityResult callback can report the outcome.
				mShareListener = listener;

				// Tracking the pending call lets the UiLifecycleHelper match the returned result
				// to this dialog.
				mUiLifecycleHelper.trackPendingDialogCall(dialog.present());
			} else {
				Utility.Log("No SHARE_DIALOG");
				// The web fallback ignores the listener, so the caller hears nothing on this path.
				publishFeedToFacebook(shareContent);

			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A plain share, so the link is kept.
	 */
	@Override
	public void shareMsg(ShareContent shareContent,
			final OnSocialMediaCallbackListener listener) {
		shareMsg(shareContent, listener, false);
	}

}
