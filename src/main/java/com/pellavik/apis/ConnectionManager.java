/*
 * Wraps each server endpoint the app calls in its own static nested task class built on
 * BaseAsyncTask. Most constructors take the endpoint URL from Apis and queue name/value pairs
 * through addParam. Their doInBackground sends those pairs with getStringFromHttpPost, or
 * getStringFromHttpGet for a few bus lookups, logs the reply, and hands the raw string to a
 * matching handler that builds the typed result. Some composite tasks (route details, top-10
 * details, blogger, food girl and home pages) start several of these tasks as children. Each
 * child's onPostExecute stores its result in a field of the parent, and the parent's
 * doInBackground polls those fields every 500 ms until all are filled or one child reports a
 * failure. GetNearestBusStopTask sends no request at all and only searches stop coordinates it was
 * given.
 */
package com.pellavik.apis;

import android.annotation.TargetApi;
import android.os.Build;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.base.BaseAsyncTask;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.apis.DataObjectManager.*;
import com.pellavik.apis.JSONHandlers.*;
import com.pellavik.menu.Categories;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state, only the two key constants and the nested task classes. Callers create
 * a nested task directly, for example new ConnectionManager.LoginTask(email, password), and run it
 * with startTask. Several composite tasks override startTask to launch their children first.
 */
public class ConnectionManager extends BaseNetworkManager {

	/**
	 * Request key under which Apis.getPassword() is sent. Only the key lives here; the value is
	 * fetched from Apis each time a task builds its parameters.
	 */
	private static String PASSWORD = "password";
	/**
	 * Key paired with Apis.getRandomPreventCachingnNumber(). Most tasks that send the PASSWORD
	 * pair add this one right after it. LikeFeedTask and GetFriendFeedsTask send the password
	 * without it.
	 */
	private static String RANDOM_NUM = "r";

	/**
	 * Posts one accessToken pair and turns the reply into a User. The cast on the handler result
	 * means FacebookRegisterHandler must return a User or null for this task to complete normally.
	 */
	public static class FacebookRegistration extends BaseAsyncTask<Void, Void, User> {
		public FacebookRegistration(String accessToken) {
			setURL(Apis.facebookRegistration);
			setParams(accessToken);
		}
		
		private void setParams(String accessToken) {
			addParam(new BasicNameValuePair("accessToken", accessToken));
		}

		@Override
		protected User doInBackground(Void... inputs) {
			// Starts null so that if the POST throws, the exception is printed and swallowed and
			// the handler below receives null. The tasks that follow use this same try, log, parse
			// shape unless a comment says otherwise.
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Profile Task Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// FacebookRegisterHandler.parser returns a wider type, hence the cast; a different
			// subtype here would throw ClassCastException on the background thread.
			return (User) new FacebookRegisterHandler().parser(result);
		}
	}

	/**
	 * Sends five pairs in the fixed order email, token, name, password, thumb. No argument is
	 * checked or left out, so a null or empty value is queued as given.
	 */
	public static class UpdateProfileTask extends BaseAsyncTask<Void, Void, APIStatus> {
		public UpdateProfileTask(String email, String token, String name, String password, String thumb) {
			setURL(Apis.UpdateProfile);
			setParams(email, token, name, password, thumb);
		}
		
		private void setParams(String email, String token, String name, String password, String thumb) {
			addParam(new BasicNameValuePair("email", email));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("name", name));
			addParam(new BasicNameValuePair("password", password));
			addParam(new BasicNameValuePair("thumb", thumb));
		}

		@Override
		protected APIStatus doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Profile Task Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// APIStatusHandler is shared with UpdateFacebookIdTask, ForgotPasswordTask and
			// RegisterTask, so all four read the same reply layout.
			return new APIStatusHandler().parser(result);
		}
	}

	/**
	 * The result type is Object because GetProfileHandler.parser is used as is. Callers must test
	 * what they get back before casting.
	 */
	public static class GetProfileTask extends BaseAsyncTask<Void, Void, Object> {
		public GetProfileTask(String email, String token) {
			setURL(Apis.GetProfile);
			setParams(email, token);
		}
		
		private void setParams(String email, String token) {
			addParam(new BasicNameValuePair("email", email));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected Object doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log(" Get Profile Task Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetProfileHandler().parser(result);
		}
	}

	/**
	 * Links an account, identified by email and token, to the id sent under the fbId key.
	 */
	public static class UpdateFacebookIdTask extends BaseAsyncTask<Void, Void, APIStatus> {
		public UpdateFacebookIdTask(String email, String token, String fbId) {
			setURL(Apis.UpdateFBID);
			setParams(email, token, fbId);
		}
		
		private void setParams(String email, String token, String fbId) {
			addParam(new BasicNameValuePair("email", email));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("fbId", fbId));
		}

		@Override
		protected APIStatus doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Facebook Id Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new APIStatusHandler().parser(result);
		}
	}

	/**
	 * The only request here that needs nothing but the email. The reply goes through the same
	 * APIStatusHandler as profile updates.
	 */
	public static class ForgotPasswordTask extends BaseAsyncTask<Void, Void, APIStatus> {
		public ForgotPasswordTask(String email) {
			setURL(Apis.ForgotPassword);
			setParams(email);
		}
		
		private void setParams(String email) {
			addParam(new BasicNameValuePair("email", email));
		}

		@Override
		protected APIStatus doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Forgot Password Task Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new APIStatusHandler().parser(result);
		}
	}

	/**
	 * Sends email and password and parses with LoginHandler. RegisterTask uses the generic
	 * APIStatusHandler, though both yield an APIStatus.
	 */
	public static class LoginTask extends BaseAsyncTask<Void, Void, APIStatus> {
		public LoginTask(String email, String password) {
			setURL(Apis.Login);
			setParams(email, password);
		}
		
		private void setParams(String email, String password) {
			addParam(new BasicNameValuePair("email", email));
			addParam(new BasicNameValuePair("password", password));
		}

		@Override
		protected APIStatus doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Login Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new LoginHandler().parser(result);
		}
	}

	/**
	 * Both password and confirmPassword are sent unchanged. Nothing in this class compares them,
	 * so any matching rule is left to the caller or the server.
	 */
	public static class RegisterTask extends BaseAsyncTask<Void, Void, APIStatus> {
		public RegisterTask(String email, String name, String password, String confirmPassword) {
			setURL(Apis.Register);
			setParams(email, name, password, confirmPassword);
		}
		
		private void setParams(String email, String name, String password, String confirmPassword) {
			addParam(new BasicNameValuePair("email", email));
			addParam(new BasicNameValuePair("name", name));
			addParam(new BasicNameValuePair("password", password));
			addParam(new BasicNameValuePair("confirmPassword", confirmPassword));
		}

		@Override
		protected APIStatus doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Register Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new APIStatusHandler().parser(result);
		}
	}
	
	/**
	 * Queues no pairs of its own, so the POST carries only what the base list already holds. The
	 * reply becomes a list of strings.
	 */
	public static class GetMainCatThumbnailTask extends BaseAsyncTask<Void, Void, ArrayList<String>> {
		public GetMainCatThumbnailTask() {
			setURL(Apis.getMainCatThumbnail);
		}

		@Override
		protected ArrayList<String> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Main Cat Thumbnail Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetMainCatThumbnaiHandler().parser(result);
		}
	}
	
	/**
	 * Adds a fixed action of like plus the PASSWORD pair on top of the caller's four values.
	 * Unlike most boolean tasks, the reply is read by NewSuccessHandler rather than
	 * SuccessHandler.
	 */
	public static class LikeFeedTask extends BaseAsyncTask<Void, Void, Boolean> {
		public LikeFeedTask(String facebookId, String token, String postId, String type) {
			setURL(Apis.likeFeed);
			setParams(facebookId, token, postId, type);
		}
		
		private void setParams(String facebookId, String token, String postId, String type) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("post_id", postId));
			addParam(new BasicNameValuePair("type", type));
			addParam(new BasicNameValuePair("action", "like"));
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Reply Gathering Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new NewSuccessHandler().parser(result);
		}
	}
	
	/**
	 * Always asks for start 0 and count 500, so one call fetches a single page of at most 500
	 * entries. There is no paging argument to reach later entries.
	 */
	public static class GetFriendFeedsTask extends BaseAsyncTask<Void, Void, ArrayList<FriendFeed>> {
		public GetFriendFeedsTask(String userToken, String userId) {
			setURL(Apis.GetFriendFeed);
			setParams(userToken, userId);
		}
		
		private void setParams(String userToken, String userId) {
			addParam(new BasicNameValuePair("user_token", userToken));
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair("count", "500"));
			addParam(new BasicNameValuePair("start", "0"));
		}

		@Override
		protected ArrayList<FriendFeed> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Friend Feeds Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFriendFeedsHandler().parser(result);
		}
	}
	
	
	
	/**
	 * The action string is passed through untouched, so its allowed values are whatever the server
	 * accepts. The reply goes through NewSuccessHandler like LikeFeedTask.
	 */
	public static class ReplyGatheringTask extends BaseAsyncTask<Void, Void, Boolean> {
		public ReplyGatheringTask(String facebookId, String token, String gatheringId, String action) {
			setURL(Apis.ReplyGathering);
			setParams(facebookId, token, gatheringId, action);
		}
		
		private void setParams(String facebookId, String token, String gatheringId, String action) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("gathering_id", gatheringId));
			addParam(new BasicNameValuePair("action", action));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Reply Gathering Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new NewSuccessHandler().parser(result);
		}
	}

	/**
	 * Keeps the id in a field because the handler receives it together with the reply, not just
	 * the string.
	 */
	public static class GetGatheringDetailTask extends BaseAsyncTask<Void, Void, Gathering> {
		String gatheringId;
		public GetGatheringDetailTask(String gatheringId) {
			setURL(Apis.GetGatheringDetail);
			setParams(gatheringId);
			
			this.gatheringId = gatheringId;
		}

		private void setParams(String gatheringId) {
			addParam(new BasicNameValuePair("gathering_id", gatheringId));
		}

		@Override
		protected Gathering doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Gathering Detail Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The handler gets gatheringId alongside the raw reply, which may be null after a
			// failed POST.
			return new GetGatheringDetailHandler().parser(result, gatheringId);
		}
	}
	
	/**
	 * Sends the owner's id, token and gathering id, then one friend_id[] pair per friend. Repeated
	 * keys with a bracket suffix let the server read them as a list.
	 */
	public static class AddFriendToGatheringTask extends BaseAsyncTask<Void, Void, Boolean> {
		public AddFriendToGatheringTask(String facebookId, String token, String gatheringId, ArrayList<FacebookFriend> friendList) {
			setURL(Apis.AddFriendToGathering);
			setParams(facebookId, token, gatheringId, friendList);
		}
		
		private void setParams(String facebookId, String token, String gatheringId, ArrayList<FacebookFriend> friendList) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("gathering_id", gatheringId));
			// For two friends with ids 11 and 12, the list gets friend_id[]=11 and friend_id[]=12
			// in list order; duplicates in the list are sent twice.
			if (friendList.size() > 0) {
				for (int i = 0; i < friendList.size(); i++) {
					addParam(new BasicNameValuePair("friend_id[]", friendList.get(i).id));
				}
			} else {
				// An empty list still sends one friend_id[] with an empty value, so the key is
				// always present. A null list would throw on size() before this point.
				addParam(new BasicNameValuePair("friend_id[]", ""));
			}
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Add Friend To Gathering Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new NewSuccessHandler().parser(result);
		}
	}

	/**
	 * Edits an existing gathering identified by gathering_id. The boolean privacy flag is turned
	 * into a string before the parameters are queued.
	 */
	public static class EditGatheringTask extends BaseAsyncTask<Void, Void, Boolean> {
		public EditGatheringTask(String gatheringId, String facebookId, String token, String title, String restaurantId,
				String restaurantTitle, String date, String time, boolean isPrivate) {
			setURL(Apis.EditGathering);
			// Description is always sent as an empty string, and isPrivate becomes "1" for true
			// and "0" for false; callers cannot set desc through this constructor.
			setParams(gatheringId, facebookId, token, title, restaurantId, restaurantTitle, date, time, "",
					isPrivate ? "1" : "0");
		}

		private void setParams(String gatheringId, String facebookId, String token, String title, String restaurantId,
				String restaurantTitle, String date, String time, String desc, String isPrivate) {
			addParam(new BasicNameValuePair("gathering_id", gatheringId));
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("title", title));
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
			addParam(new BasicNameValuePair("restaurant_title", restaurantTitle));

			addParam(new BasicNameValuePair("date", date));
			addParam(new BasicNameValuePair("time", time));

			addParam(new BasicNameValuePair("desc", desc));
			addParam(new BasicNameValuePair("is_private", isPrivate));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Edit Gathering Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new NewSuccessHandler().parser(result);
		}
	}

	/**
	 * Mirrors EditGatheringTask but sends uid in place of gathering_id and parses the reply into
	 * the new Gathering rather than a boolean.
	 */
	public static class CreateGatheringTask extends BaseAsyncTask<Void, Void, Gathering> {
		public CreateGatheringTask(String uid, String facebookId, String token, String title, String restaurantId,
				String restaurantTitle, String date, String time, boolean isPrivate) {
			setURL(Apis.CreateGathering);
			// Same fixed empty desc and "1"/"0" privacy encoding as EditGatheringTask.
			setParams(uid, facebookId, token, title, restaurantId, restaurantTitle, date, time, "",
					isPrivate ? "1" : "0");
		}

		private void setParams(String uid, String facebookId, String token, String title, String restaurantId,
				String restaurantTitle, String date, String time, String desc, String isPrivate) {
			addParam(new BasicNameValuePair("uid", uid));
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
			addParam(new BasicNameValuePair("title", title));
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
			addParam(new BasicNameValuePair("restaurant_title", restaurantTitle));

			addParam(new BasicNameValuePair("date", date));
			addParam(new BasicNameValuePair("time", time));

			addParam(new BasicNameValuePair("desc", desc));
			addParam(new BasicNameValuePair("is_private", isPrivate));
		}

		@Override
		protected Gathering doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Create Gathering Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new CreateGatheringHandler().parser(result);
		}
	}

	/**
	 * Lists gatherings for the given id and token; the handler builds an ArrayList<Gathering> from
	 * the reply.
	 */
	public static class GetGatheringListTask extends BaseAsyncTask<Void, Void, ArrayList<Gathering>> {
		public GetGatheringListTask(String facebookId, String token) {
			setURL(Apis.GetGatheringList);
			setParams(facebookId, token);
		}

		private void setParams(String facebookId, String token) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected ArrayList<Gathering> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Gathering List Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetGatheringListHandler().parser(result);
		}
	}

	/**
	 * Switches one push type on or off for a user. The int type is sent as its decimal string and
	 * the flag as ison "1" or "0".
	 */
	public static class SetPushNotificationTypeTask extends BaseAsyncTask<Void, Void, Boolean> {
		public SetPushNotificationTypeTask(String userId, int type, boolean on) {
			setURL(Apis.SetPushType);
			setParams(userId, type, on);
		}

		private void setParams(String userId, int type, boolean on) {
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair("type", String.valueOf(type)));
			addParam(new BasicNameValuePair("ison", on ? "1" : "0"));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			// Starts as an empty string rather than null, so on a failed POST SuccessHandler
			// receives "" here. The same holds in GetStarFollowerTask and DeleteFoodMapTask.
			String result = "";
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Set Push Type Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * The one-argument constructor passes a null token, which setParams then leaves out. The reply
	 * is parsed with GetRestaurantFollowersHandler, the same handler the restaurant follower list
	 * uses.
	 */
	public static class GetStarFollowerTask extends BaseAsyncTask<Void, Void, GetEntityFollowerItem> {
		public GetStarFollowerTask(String starId) {
			this(starId, null);
		}

		public GetStarFollowerTask(String starId, String token) {
			setURL(Apis.GetStarFollower);
			setParams(starId, token);
		}

		private void setParams(String starId, String token) {
			addParam(new BasicNameValuePair("star_id", starId));
			if (token != null)
				addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected GetEntityFollowerItem doInBackground(Void... inputs) {
			String result = "";
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Star Follower Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRestaurantFollowersHandler().parser(result);
		}
	}

	/**
	 * The two-argument constructor passes null for facebookId. setParams then sends only user_id
	 * and restaurant_id.
	 */
	public static class GetRestaurantFoodMapTask extends BaseAsyncTask<Void, Void, ArrayList<String>> {
		public GetRestaurantFoodMapTask(String userId, String restaurantId) {
			this(null, userId, restaurantId);
		}

		public GetRestaurantFoodMapTask(String facebookId, String userId, String restaurantId) {
			setURL(Apis.GetRestaurantFoodMap);
			setParams(facebookId, userId, restaurantId);
		}

		private void setParams(String facebookId, String userId, String restaurantId) {
			if (facebookId != null) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
			}
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
		}

		@Override
		protected ArrayList<String> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Restaurant Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRestaurantFoodMapHandler().parser(result);
		}
	}

	/**
	 * Sends the two ids and reports success through SuccessHandler.
	 */
	public static class LoginFacebookTask extends BaseAsyncTask<Void, Void, Boolean> {
		public LoginFacebookTask(String facebookId, String userId) {
			setURL(Apis.LoginFacebook);
			setParams(facebookId, userId);
		}

		private void setParams(String facebookId, String userId) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("user_id", userId));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Login Facebook Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Uses the same GetFoodMapHandler as the other food map reads, but with the flags true, false,
	 * true. GetStarFoodMapTask passes false, true, GetFriendFoodMapTask passes true, and
	 * GetFoodMapTask passes none, so each reply is parsed in its own mode.
	 */
	public static class GetBookmarkedFoodMapTask extends BaseAsyncTask<Void, Void, FoodMapPost> {
		public GetBookmarkedFoodMapTask(String facebookId, String userId, String token) {
			setURL(Apis.GetBookmarkerFoodMap);
			setParams(facebookId, userId, token);
		}

		private void setParams(String facebookId, String userId, String token) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected FoodMapPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Bookmarker Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapHandler().parser(result, true, false, true);
		}
	}

	/**
	 * The int action is sent as its decimal string under bookmark. facebook_id is appended last
	 * and only when non-null, which is what the three-argument constructor relies on.
	 */
	public static class BookmarkStarFoodmapTask extends BaseAsyncTask<Void, Void, Boolean> {
		public BookmarkStarFoodmapTask(String starId, String userId, int action) {
			this(starId, userId, null, action);
		}

		public BookmarkStarFoodmapTask(String starId, String userId, String facebookId, int action) {
			setURL(Apis.BookMarkStarFoodMap);
			setParams(starId, userId, facebookId, action);
		}

		private void setParams(String starId, String userId, String facebookId, int action) {
			addParam(new BasicNameValuePair("star_id", starId));
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair("bookmark", String.valueOf(action)));
			if (facebookId != null) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
			}
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Bookmard Star Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * The food map id goes out under the key foodprint_id, the same key the other food map tasks
	 * use for their map id.
	 */
	public static class BookmarkFriendFoodMapTask extends BaseAsyncTask<Void, Void, Boolean> {
		public BookmarkFriendFoodMapTask(String facebookId, String foodmapId, int action) {
			setURL(Apis.BookMarkFriendFoodMap);
			setParams(facebookId, foodmapId, action);
		}

		private void setParams(String facebookId, String foodmapId, int action) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("foodprint_id", foodmapId));
			addParam(new BasicNameValuePair("bookmark", String.valueOf(action)));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Bookmark Friend Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Only facebook_id is sent; the handler is called with flags false, true.
	 */
	public static class GetStarFoodMapTask extends BaseAsyncTask<Void, Void, FoodMapPost> {
		public GetStarFoodMapTask(String facebookId) {
			setURL(Apis.GetStarFoodMap);
			setParams(facebookId);
		}

		private void setParams(String facebookId) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
		}

		@Override
		protected FoodMapPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Star Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapHandler().parser(result, false, true);
		}
	}

	/**
	 * Sends facebook_id and token and parses with GetFoodMapHandler in its one-flag form.
	 */
	public static class GetFriendFoodMapTask extends BaseAsyncTask<Void, Void, FoodMapPost> {
		public GetFriendFoodMapTask(String facebookId, String token) {
			setURL(Apis.GetFriendFoodMap);
			setParams(facebookId, token);
		}

		private void setParams(String facebookId, String token) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected FoodMapPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Friend Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapHandler().parser(result, true);
		}
	}

	/**
	 * Stricter than the other optional ids: facebook_id is dropped when it is null and also when
	 * it is an empty string.
	 */
	public static class GetFoodMapStarListTask extends BaseAsyncTask<Void, Void, FoodStarPost> {
		public GetFoodMapStarListTask(String userId) {
			this(userId, null);
		}

		public GetFoodMapStarListTask(String userId, String facebookId) {
			setURL(Apis.GetFoodMapStarList);
			setParams(userId, facebookId);
		}

		private void setParams(String userId, String facebookId) {
			addParam(new BasicNameValuePair("user_id", userId));
			if ((facebookId != null) && (!facebookId.isEmpty())) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
			}
		}

		@Override
		protected FoodStarPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Foodmap Star Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapStarListHandler().parser(result);
		}
	}

	/**
	 * The handler turns the reply into an Integer count for the one restaurant_id sent.
	 */
	public static class GetRestaurantFollowerNumTask extends BaseAsyncTask<Void, Void, Integer> {
		public GetRestaurantFollowerNumTask(String restaurantId) {
			setURL(Apis.GetRestaurantFollowerNum);
			setParams(restaurantId);
		}

		private void setParams(String restaurantId) {
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
		}

		@Override
		protected Integer doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Restaurant Follower Num Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRestaurantFollowerNumHandler().parser(result);
		}
	}

	/**
	 * facebook_id and token are added only as a pair. If either is null, neither is sent and the
	 * request falls back to the bare restaurant_id form the one-argument constructor uses.
	 */
	public static class GetRestaurantFollowersTask extends BaseAsyncTask<Void, Void, GetEntityFollowerItem> {
		public GetRestaurantFollowersTask(String restaurantId) {
			this(restaurantId, null, null);
		}

		public GetRestaurantFollowersTask(String restaurantId, String facebookId, String token) {
			setURL(Apis.GetRestaurantFollower);
			setParams(restaurantId, facebookId, token);
		}

		private void setParams(String restaurantId, String facebookId, String token) {
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
			if (facebookId != null && token != null) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
				addParam(new BasicNameValuePair("token", token));
			}
		}

		@Override
		protected GetEntityFollowerItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Restaurant Followers Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRestaurantFollowersHandler().parser(result);
		}
	}

	/**
	 * Adds or removes a restaurant on a food map and keeps the chosen action and a list position
	 * on the task, so a callback can update the right row.
	 */
	public static class UpdateFoodMapRestaurantTask extends BaseAsyncTask<Void, Void, Boolean> {
		/**
		 * Value of action meaning delete; VALUE_UPDATE_ACTION below is the other recognised value.
		 */
		public static final String VALUE_UPDATE_DELETE = "0";
		public static final String VALUE_UPDATE_ACTION = "1";
		/**
		 * True only when the action string was exactly VALUE_UPDATE_ACTION; the request itself
		 * does not use it.
		 */
		protected boolean mAction;
		/**
		 * Caller-supplied index stored for later reading; it is not sent.
		 */
		protected int mPosition;

		public UpdateFoodMapRestaurantTask(String foodMapId, String restaurantId, String action, int position) {
			mPosition = position;
			// action must be non-null because equals is called on it. Any string other than "1",
			// including "0", yields false, while the raw string is still sent unchanged.
			mAction = action.equals(VALUE_UPDATE_ACTION);

			setURL(Apis.UpdateFoodMapRestaurant);
			setParams(foodMapId, restaurantId, action);
		}

		private void setParams(String foodMapId, String restaurantId, String action) {
			addParam(new BasicNameValuePair("foodprint_id", foodMapId));
			addParam(new BasicNameValuePair("restaurant_id", restaurantId));
			addParam(new BasicNameValuePair("action", action));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Foodmap Restaurant Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Fetches one food map's restaurants by its foodprint_id; the reply becomes a
	 * FoodMapDetailPost.
	 */
	public static class GetFoodMapRestaurantsTask extends BaseAsyncTask<Void, Void, FoodMapDetailPost> {
		public GetFoodMapRestaurantsTask(String foodMapId) {
			setURL(Apis.GetFoodMapRestaurant);
			setParams(foodMapId);
		}

		private void setParams(String foodMapId) {
			addParam(new BasicNameValuePair("foodprint_id", foodMapId));
		}

		@Override
		protected FoodMapDetailPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Foodmap Restaurants Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapRestaurantHandler().parser(result);
		}
	}

	/**
	 * Unlike its siblings, adds parameters inline in the constructor. As elsewhere, facebook_id
	 * and token are sent only when both are non-null.
	 */
	public static class GetFoodMapTask extends BaseAsyncTask<Void, Void, FoodMapPost> {
		public GetFoodMapTask(String userId) {
			this(userId, null, null);
		}

		public GetFoodMapTask(String userId, String facebookId, String token) {
			setURL(Apis.GetFoodMap);

			addParam(new BasicNameValuePair("user_id", userId));
			if (facebookId != null && token != null) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
				addParam(new BasicNameValuePair("token", token));
			}
		}

		@Override
		protected FoodMapPost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapHandler().parser(result);
		}
	}

	/**
	 * Deletes by foodprint_id. The result starts as "" so a failed POST reaches SuccessHandler as
	 * an empty string.
	 */
	public static class DeleteFoodMapTask extends BaseAsyncTask<Void, Void, Boolean> {
		public DeleteFoodMapTask(String foodMapId) {
			setURL(Apis.DeleteFoodMap);
			setParams(foodMapId);
		}

		private void setParams(String foodMapId) {
			addParam(new BasicNameValuePair("foodprint_id", foodMapId));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = "";
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Delete Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Renames a food map by sending its foodprint_id and the new title.
	 */
	public static class UpdateFoodMapTask extends BaseAsyncTask<Void, Void, Boolean> {
		public UpdateFoodMapTask(String foodMapId, String title) {
			setURL(Apis.UpdateFoodMap);
			setParams(foodMapId, title);
		}

		private void setParams(String foodMapId, String title) {
			addParam(new BasicNameValuePair("foodprint_id", foodMapId));
			addParam(new BasicNameValuePair("title", title));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * The short constructor passes nulls, so only user_id and title are sent. The reply is reduced
	 * by CreateFoodMapHandler to a single String.
	 */
	public static class CreateFoodMapTask extends BaseAsyncTask<Void, Void, String> {
		public CreateFoodMapTask(String userId, String title) {
			this(userId, title, null, null);
		}

		public CreateFoodMapTask(String userId, String title, String facebookId, String token) {
			setURL(Apis.CreateFoodMap);
			setParams(userId, title, facebookId, token);
		}

		private void setParams(String userId, String title, String facebookId, String token) {
			addParam(new BasicNameValuePair("user_id", userId));
			addParam(new BasicNameValuePair("title", title));
			if (facebookId != null && token != null) {
				addParam(new BasicNameValuePair("facebook_id", facebookId));
				addParam(new BasicNameValuePair("token", token));
			}
		}

		@Override
		protected String doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Create Foodmap Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new CreateFoodMapHandler().parser(result);
		}
	}
	

	/**
	 * Same facebook_id and token pair as the other list reads, but the reply is not logged before
	 * parsing.
	 */
	public static class GetFoodMapFriendListTask extends BaseAsyncTask<Void, Void, ArrayList<FacebookFriend>>  {
		
		public GetFoodMapFriendListTask(String facebookId, String token) {
			setURL(Apis.GetFoodMapFriendList);
			setParams(facebookId, token);
		}

		private void setParams(String facebookId, String token) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected ArrayList<FacebookFriend> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodMapFriendListHandler().parser(result);
		}
		
	}
	

	/**
	 * Keeps the friend and the list position public so a callback can update the row whose status
	 * changed.
	 */
	public static class UpdateInvitationStatusTask extends BaseAsyncTask<Void, Void, Boolean> {
		public FacebookFriend mFacebookFriend;
		public int mPosition;

		public UpdateInvitationStatusTask(FacebookFriend friend, String gatheringId, int position) {
			mFacebookFriend = friend;
			mPosition = position;
			setURL(Apis.UpdateInvitationStatus);
			setParams(friend, gatheringId);
		}

		private void setParams(FacebookFriend friend, String gatheringId) {
			// The id key depends on the friend: a virtual friend's id goes under virtual_id, any
			// other under facebook_id. So a virtual friend with id 7 sends virtual_id=7.
			String id = friend.isVirtual ? "virtual_id" : "facebook_id";
			addParam(new BasicNameValuePair(id, friend.id));
			addParam(new BasicNameValuePair("gathering_id", gatheringId));
			// status is an int field on the friend, sent as its decimal string.
			addParam(new BasicNameValuePair("status", String.valueOf(friend.status)));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * The invitation id is sent under gathering_id, the same key the gathering tasks use.
	 */
	public static class GetInvitationDetailTask extends BaseAsyncTask<Void, Void, PartyItem> {
		public GetInvitationDetailTask(String invitationId, String facebookId, String token) {
			setURL(Apis.GetInvitationDetail);
			setParams(invitationId, facebookId, token);
		}

		private void setParams(String invitationId, String facebookId, String token) {
			addParam(new BasicNameValuePair("gathering_id", invitationId));
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected PartyItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Invitation Detail Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetInvitationDetailHandler().parser(result);
		}
	}

	/**
	 * Lists invitations for the facebook_id and token; the handler returns PartyItem entries.
	 */
	public static class GetInvitationListTask extends BaseAsyncTask<Void, Void, ArrayList<PartyItem>> {
		public GetInvitationListTask(String facebookId, String token) {
			setURL(Apis.GetInvitationList);
			setParams(facebookId, token);
		}

		private void setParams(String facebookId, String token) {
			addParam(new BasicNameValuePair("facebook_id", facebookId));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected ArrayList<PartyItem> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Get Invitation List Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetInvitationListHandler().parser(result);
		}
	}

	/**
	 * Sends the invitation id as gathering_id together with facebook_id; unlike
	 * CancelInvitationTask it also names the user.
	 */
	public static class DeleteInvitationTask extends BaseAsyncTask<Void, Void, Boolean> {
		public DeleteInvitationTask(String invitationId, String facebookId) {
			setURL(Apis.DeleteInvitation);
			setParams(invitationId, facebookId);
		}

		private void setParams(String invitationId, String facebookId) {
			addParam(new BasicNameValuePair("gathering_id", invitationId));
			addParam(new BasicNameValuePair("facebook_id", facebookId));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Delete Invitation Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Sends only gathering_id. The parameter is named id but carries the invitation id.
	 */
	public static class CancelInvitationTask extends BaseAsyncTask<Void, Void, Boolean> {
		public CancelInvitationTask(String id) {
			setURL(Apis.CancelInvitation);
			setParams(id);
		}

		private void setParams(String id) {
			addParam(new BasicNameValuePair("gathering_id", id));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Cancel Invitation Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Builds every parameter from the PartyItem at construction time, so later edits to the item
	 * do not change this request. The item stays public for the caller's callback.
	 */
	public static class UpdateInvitationTask extends BaseAsyncTask<Void, Void, Boolean> {
		public PartyItem mPartyItem;

		public UpdateInvitationTask(PartyItem partyItem) {
			mPartyItem = partyItem;
			setURL(Apis.UpdateInvitation);
			setParams();
		}

		private void setParams() {
			// When the item has no id, nothing at all is queued and the POST goes out with no
			// parameters.
			if (mPartyItem.idString != null) {
				// Both formatters use an English locale, so the digits in date and time do not
				// follow the device locale.
				Locale locale = new Locale("en");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", locale);

				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);

				addParam(new BasicNameValuePair("gathering_id", mPartyItem.idString));
				addParam(new BasicNameValuePair("title", mPartyItem.nameString));
				addParam(new BasicNameValuePair("desc", mPartyItem.otherString));
				// Time and date both come from the same partyDate. HH is the 24-hour clock, so
				// half past seven in the evening is sent as 19:30, and the date as eight digits
				// year, month, day.
				addParam(new BasicNameValuePair("time", timeFormat.format(mPartyItem.partyDate)));
				addParam(new BasicNameValuePair("date", dateFormat.format(mPartyItem.partyDate)));
				// Index 0 of friends is treated as the sender, so the list must hold at least one
				// entry or get(0) throws.
				addParam(new BasicNameValuePair("facebook_id", mPartyItem.friends.get(0).id));
				addParam(new BasicNameValuePair("restaurant_id", mPartyItem.restaurant.id));
				String friends = "";
				String virtual = "";
				// Starts at 1 to skip that sender and splits the rest by isVirtual. Virtual guests
				// are joined by name, the others by id, each with a comma and a space. For [owner,
				// id 11, virtual Guest, id 12] this gives friend_id "11, 12" and virtualuser
				// "Guest".
				for (int i = 1; i < mPartyItem.friends.size(); i++) {
					if (mPartyItem.friends.get(i).isVirtual) {
						if (virtual.isEmpty()) {
							virtual += mPartyItem.friends.get(i).name;
						} else {
							virtual += ", " + mPartyItem.friends.get(i).name;
						}
					} else {
						if (friends.isEmpty()) {
							friends += mPartyItem.friends.get(i).id;
						} else {
							friends += ", " + mPartyItem.friends.get(i).id;
						}
					}
				}
				// Both keys are always sent when the block runs, with an empty string when no
				// guest of that kind exists.
				addParam(new BasicNameValuePair("friend_id", friends));
				addParam(new BasicNameValuePair("virtualuser", virtual));
			}
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Update Invitation Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Creates an invitation from a PartyItem and returns the parsed PartyItem. The handler is also
	 * given the original item.
	 */
	public static class CreateInvitationTask extends BaseAsyncTask<Void, Void, PartyItem> {
		private PartyItem mPartyItem;

		public CreateInvitationTask(PartyItem partyItem) {
			mPartyItem = partyItem;
			setURL(Apis.CreateInvitation);
			setParams();
		}

		private void setParams() {

			Locale locale = new Locale("en");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", locale);

			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);

			addParam(new BasicNameValuePair("title", mPartyItem.nameString));
			addParam(new BasicNameValuePair("desc", mPartyItem.otherString));
			addParam(new BasicNameValuePair("time", timeFormat.format(mPartyItem.partyDate)));
			addParam(new BasicNameValuePair("date", dateFormat.format(mPartyItem.partyDate)));
			// The sender comes from ownerFriend rather than friends.get(0), which is why the loop
			// below covers every entry of friends.
			addParam(new BasicNameValuePair("facebook_id", mPartyItem.ownerFriend.id));
			addParam(new BasicNameValuePair("restaurant_id", mPartyItem.restaurant.id));
			String friends = "";
			String virtuals = "";
			// Same split as UpdateInvitationTask but from index 0 and joined with a bare comma.
			// [id 11, virtual Guest, id 12] sends friend_id "11,12" and virtualuser "Guest".
			for (int i = 0; i < mPartyItem.friends.size(); i++) {
				if (mPartyItem.friends.get(i).isVirtual) {
					if (virtuals.isEmpty()) {
						virtuals += mPartyItem.friends.get(i).name;
					} else {
						virtuals += "," + mPartyItem.friends.get(i).name;
					}
				} else {
					if (friends.isEmpty()) {
						friends += mPartyItem.friends.get(i).id;
					} else {
						friends += "," + mPartyItem.friends.get(i).id;
					}
				}
			}
			addParam(new BasicNameValuePair("friend_id", friends));
			addParam(new BasicNameValuePair("virtualuser", virtuals));
		}

		@Override
		protected PartyItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Create Invitation Result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The handler receives mPartyItem along with the reply, so the result can be built
			// from the item the caller passed in.
			return new CreateInvitationHandler().parser(result, mPartyItem);
		}
	}

	/**
	 * The udid argument is sent under user_id.
	 */
	public static class UnlockCouponTask extends BaseAsyncTask<Void, Void, Boolean> {
		public UnlockCouponTask(String udid, String coupon_id) {
			setURL(Apis.UnlockCoupon);
			setParams(udid, coupon_id);
		}

		private void setParams(String udid, String coupon_id) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("coupon_id", coupon_id));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("Unlock Coupon result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * Paged nearby search that sends the PASSWORD and r pairs first, then start, count, lat and
	 * long.
	 */
	public static class GetNearbyRestaurantsByLocationTask extends
			BaseAsyncTask<Void, Void, ArrayList<Restaurant>> {
		public GetNearbyRestaurantsByLocationTask(String latitude, String longitude, int start, int count) {
			setURL(Apis.GetNearbyRestaurants);
			// The order differs from the constructor: start and count go first here, latitude and
			// longitude last. Keep the two in step when changing either signature.
			setParams(start, count, latitude, longitude);
		}

		private void setParams(int start, int count, String latitude, String longitude) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM, Apis.getRandomPreventCachingnNumber()));
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
			addParam(new BasicNameValuePair("lat", latitude));
			addParam(new BasicNameValuePair("long", longitude));
		}

		@Override
		protected ArrayList<Restaurant> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetNearbyRestaurants result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetNearByRestaurantsByLocationHandler().parser(result);
		}
	}

	/**
	 * Sends the PASSWORD and r pairs, adding id only when non-null.
	 */
	public static class GetRestaurantDetailByIdTask extends
			BaseAsyncTask<Void, Void, Restaurant> {
		public GetRestaurantDetailByIdTask(String id) {
			setURL(Apis.GetRestaurantDetailById);
			setParams(id);
		}

		private void setParams(String id) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM, Apis.getRandomPreventCachingnNumber()));
			if (id != null) {
				addParam(new BasicNameValuePair("id", id));
			}
		}

		@Override
		protected Restaurant doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetRestaurantDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("robin GetRestaurantDetailByIdTask" + result);
			return new GetRestaurantDetailByIdHandler().parser(result);
		}
	}

	/**
	 * Every filter is optional; a null argument leaves its key out entirely, so an all-null call
	 * sends only the PASSWORD and r pairs.
	 */
	public static class GetRestaurantsByCriteriasTask extends
			BaseAsyncTask<Void, Void, ArrayList<Restaurant>> {
		public GetRestaurantsByCriteriasTask(String keyword, String price, String cuisine, String dish, String district, String specialChoice) {
			setURL(Apis.GetRestaurantsByCriterias);
			setParams(keyword, price, cuisine, dish, district, specialChoice);
		}

		private void setParams(String keyword, String price, String cuisine, String dish, String district, String specialChoice) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM, Apis.getRandomPreventCachingnNumber()));
			if (keyword != null) {
				addParam(new BasicNameValuePair("keyword", keyword));
			}
			if (price != null) {
				addParam(new BasicNameValuePair("price", price));
			}
			if (cuisine != null) {
				addParam(new BasicNameValuePair("cuisine", cuisine));
			}
			if (dish != null) {
				addParam(new BasicNameValuePair("dish", dish));
			}
			if (district != null) {
				addParam(new BasicNameValuePair("district", district));
			}
			if (specialChoice != null) {
				// Each comma-separated id becomes its own key with value "1"; "a,b" sends a=1 and
				// b=1. An empty string still yields one empty key, because split returns [""].
				String[] specialChoiceIds = specialChoice.split(",");
				for (String specialChoiceId : specialChoiceIds) {
					addParam(new BasicNameValuePair(specialChoiceId, "1"));
				}
			}
		}

		@Override
		protected ArrayList<Restaurant> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetRestaurantsByCriteriasTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRestaurantsByCriteriasHandler().parser(result);
		}
	}

	/**
	 * Uses GET, not POST, with latitude and longitude on the SearchBusRouteNearby URL.
	 * SearchNearbyBusStopsByLocationTask hits the same URL with the same keys but parses the reply
	 * into routes rather than strings.
	 */
	public static class GetRelatedBusRouteByLocationTask extends
			BaseAsyncTask<Void, Void, ArrayList<String>> {
		public GetRelatedBusRouteByLocationTask(String latitude, String longitude) {
			setURL(Apis.SearchBusRouteNearby);
			setParams(latitude, longitude);
		}

		private void setParams(String latitude, String longitude) {
			addParam(new BasicNameValuePair("latitude", latitude));
			addParam(new BasicNameValuePair("longitude", longitude));
		}

		@Override
		protected ArrayList<String> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpGet(getURL(), getParamsList());
				Utility.Log("GetRelatedBusRouteByLocationTask result: \n"
						+ result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetRelatedBusRouteByLocationHandler().parser(result);
		}
	}
	
	/**
	 * Runs no request. It scans the stop coordinates already held in a BusRouteResult and returns
	 * the index of the closest stop, counted across all routes laid end to end.
	 */
	public static class GetNearestBusStopTask extends
			BaseAsyncTask<Void, Void, Integer> {
		/**
		 * Kept as strings and parsed for every stop compared.
		 */
		String mLatitude;
		String mLongitude;
		BusRouteResult mBusRouteResult;
		/**
		 * Selects busStopsArray2 rather than busStopsArray in doInBackground.
		 */
		boolean isBackRoute;

		public GetNearestBusStopTask(
				BusRouteResult busRouteResult, String latitude,
				String longitude) {
			this(busRouteResult, latitude, longitude, false);
		}

		public GetNearestBusStopTask(
				BusRouteResult busRouteResult, String latitude,
				String longitude, boolean backRoute) {
			mBusRouteResult = busRouteResult;
			mLatitude = latitude;
			mLongitude = longitude;
			isBackRoute = backRoute;
		}

		@Override
		protected Integer doInBackground(Void... inputs) {
			// With no stops at all, the loops never run and -1 comes back. A min of
			// Double.MAX_VALUE makes the first stop always win the first comparison.
			int pointer = -1;
			double min = Double.MAX_VALUE;

			int count = 0;
			// The forward search compares busStopsArray against the latitude and longitude given
			// to the constructor.
			if (!isBackRoute) {
				for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
					BusRoute busRoute = mBusRouteResult.busRoutes
							.get(i);
					for (int j = 0; j < busRoute.busStopsArray.size(); j++) {
						BusStopItem busStopItem = busRoute.busStopsArray
								.get(j);
						double temp = getDistance(busStopItem.latitude,
								busStopItem.longitude, mLatitude, mLongitude);
						// Strict less-than keeps the earliest stop when two are equally near.
						if (temp < min) {
							min = temp;
							// Flattened index: with routes of 3 and 4 stops, the second stop of
							// the second route gives 3 + 1 = 4.
							pointer = count + j;
						}
					}
					// Adds this route's stop count so the next route's indices continue after it.
					count += busRoute.busStopsArray.size();
				}
			} else {
				// The backward search walks busStopsArray2 and measures against
				// AppApplication.sLocationPlace instead of the constructor coordinates.
				for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
					BusRoute busRoute = mBusRouteResult.busRoutes
							.get(i);
					for (int j = 0; j < busRoute.busStopsArray2.size(); j++) {
						BusStopItem busStopItem = busRoute.busStopsArray2
								.get(j);
						double temp = getDistance(busStopItem.latitude,
								busStopItem.longitude,
								AppApplication.sLocationPlace.latitude,
								AppApplication.sLocationPlace.longitude);
						if (temp < min) {
							min = temp;
							pointer = count + j;
						}
					}
					count += busRoute.busStopsArray2.size();
				}
			}
			Utility.Log("GetNearestBusStopTask Result: "
					+ String.valueOf(pointer));
			return pointer;
		}

		// Squared distance, only used for comparison
		private double getDistance(String x1, String y1, String x2, String y2) {
			// Double.parseDouble throws on a null or non-numeric string, and doInBackground does
			// not catch that, so every stop and both reference values must hold numbers.
			double a1 = Double.parseDouble(x1);
			double b1 = Double.parseDouble(y1);
			double a2 = Double.parseDouble(x2);
			double b2 = Double.parseDouble(y2);
			// For (22.3, 114.1) against (22.4, 114.2) this gives about 0.01 + 0.01 = 0.02. No
			// square root is taken because only the order of the values matters.
			return Math.abs(((a1 - a2) * (a1 - a2)) + ((b1 - b2) * (b1 - b2)));
		}
	}

	/**
	 * The four coordinates are also kept in fields because a second request may clear the
	 * parameter list and has to rebuild it.
	 */
	public static class SearchBusRouteByLocationTask extends
			BaseAsyncTask<Void, Void, ArrayList<BusRouteResult>> {
		String mLongitude;
		String mLatitude;
		String eLongitude;
		String eLatitude;

		/**
		 * Takes longitude before latitude for each point, while the keys below are queued latitude
		 * first.
		 */
		public SearchBusRouteByLocationTask(String slongitude, String slatitude, String elongitude, String elatitude) {
			mLongitude = slongitude;
			mLatitude = slatitude;
			eLongitude = elongitude;
			eLatitude = elatitude;
			setURL(Apis.SearchBusRoute);
			// The first request sends an empty session.
			setParams(slongitude, slatitude, elongitude, elatitude, "");
		}

		private void setParams(String slongitude, String slatitude,
				String elongitude, String elatitude, String session) {
			addParam(new BasicNameValuePair("departure_latitude", slatitude));
			addParam(new BasicNameValuePair(
					"departure_longitude", slongitude));
			addParam(new BasicNameValuePair(
					"destination_latitude", elatitude));
			addParam(new BasicNameValuePair(
					"destination_longitude", elongitude));
			addParam(new BasicNameValuePair("session", session));
		}

		@Override
		public ArrayList<BusRouteResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("SearchBusRoute result: \n" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<BusRouteResult> busRouteResult;

			// A non-null session means the route needs a transit; query again with it
			String session = new SearchBusRouteIsTransitHandler()
					.parser(result);
			// A non-null session triggers a second POST. The reply to that one is read by the
			// transit handler; otherwise the first reply is read as a single route.
			if (session != null) {
				try {
					// Clearing first stops the second request from carrying the first set of pairs
					// twice, including the empty session.
					clearParam();
					setParams(mLongitude, mLatitude, eLongitude, eLatitude,
							session);
					// If this POST throws, result still holds the first reply, and that is what
					// the transit handler then parses.
					result = getStringFromHttpPost(getURL(), getParamsList());
					Utility.Log("SearchBusRoute Session result: \n" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				busRouteResult = new SearchBusTransitRouteHandler()
						.parser(result);
			} else {
				busRouteResult = new SearchBusOneRouteHandler().parser(result);
			}
			return busRouteResult;
		}
	}

	/**
	 * GET request on the nearby URL; the reply is parsed into route results.
	 */
	public static class SearchNearbyBusStopsByLocationTask extends
			BaseAsyncTask<Void, Void, ArrayList<BusRouteResult>> {
		public SearchNearbyBusStopsByLocationTask(String latitude,
				String longitude) {
			setURL(Apis.SearchBusRouteNearby);
			setParams(latitude, longitude);
		}

		private void setParams(String latitude, String longitude) {
			addParam(new BasicNameValuePair("latitude", latitude));
			addParam(new BasicNameValuePair("longitude", longitude));
		}

		@Override
		protected ArrayList<BusRouteResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpGet(getURL(), getParamsList());
				Utility.Log("SearchNearbyBusStopsByLocationTask result: \n"
						+ result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SearchNearByRouteHandler().parser(result);
		}
	}

	/**
	 * Uses the same SearchBusRouteNearby URL as the nearby searches, but sends only route_no; the
	 * reply goes to SearchRouteNumberHandler.
	 */
	public static class SearchRouteNumberTask extends
			BaseAsyncTask<Void, Void, ArrayList<BusRouteResult>> {
		public SearchRouteNumberTask(String route_no) {
			setURL(Apis.SearchBusRouteNearby);
			setParams(route_no);
		}

		private void setParams(String route_no) {
			addParam(new BasicNameValuePair("route_no", route_no));
		}

		@Override
		protected ArrayList<BusRouteResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpGet(getURL(), getParamsList());
				Utility.Log("SearchRouteNumberTask result: \n" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SearchRouteNumberHandler().parser(result);
		}

	}

	/**
	 * Fetches every stop for one route. The route object is passed on to the handler, which builds
	 * the returned BusRoute with it.
	 */
	public static class GetAllRouteStopTask extends
			BaseAsyncTask<Void, Void, BusRoute> {
		BusRoute mBusRoute;
		/**
		 * Copy of route_no taken when the task is built.
		 */
		String routeNumString;

		public GetAllRouteStopTask(BusRoute busRoute) {
			mBusRoute = busRoute;
			routeNumString = mBusRoute.route_no;
			setURL(Apis.GetAllRouteStop);
			setParams(mBusRoute.route_no);
		}

		private void setParams(String routeId) {
			addParam(new BasicNameValuePair("route_no", routeId));
		}

		@Override
		protected BusRoute doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetAllRouteStopTask result: \n" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetAllRouteStopHandler().parser(result, mBusRoute);
		}
	}

	/**
	 * Fills in the stops for the routes of a result by starting one GetAllRouteStopTask for the
	 * first route and, for a transit result, a second one for the next route. It then waits in
	 * doInBackground until the shared list is complete.
	 */
	public static class GetRouteDetailTask extends
			BaseAsyncTask<Void, Void, BusRouteResult> {
		/**
		 * Shared with the child callbacks, which write replaced routes into its busRoutes list
		 * while doInBackground reads it.
		 */
		private BusRouteResult mBusRouteResult;
		private GetAllRouteStopTask firstTask;
		private GetAllRouteStopTask secondTask;
		/**
		 * Set by either child when its result is null or lacks stops in either direction; it ends
		 * the polling loop.
		 */
		private boolean isFail;

		public GetRouteDetailTask(BusRouteResult busRouteResult) {
			mBusRouteResult = busRouteResult;
		}

		@Override
		public void startTask(Void... inputs) {
			// Cleared first so a restarted task does not stop at once because of an earlier
			// failure.
			isFail = false;
			// Any earlier child is cancelled before being replaced, so two fetches for the same
			// slot do not race.
			if (firstTask != null) {
				firstTask.cancelTask();
				firstTask = null;
			}
			// get(0) needs at least one route in the list.
			firstTask = new GetAllRouteStopTask(
					mBusRouteResult.busRoutes.get(0)) {
				@Override
				protected void onPostExecute(BusRoute result) {
					super.onPostExecute(result);
					// Accepts a route only when both stop lists are non-empty, the same test
					// doInBackground uses to finish. So an accepted result is what lets the loop
					// end.
					if (result != null && !result.busStopsArray.isEmpty()
							&& !result.busStopsArray2.isEmpty()) {
						if (mBusRouteResult.busRoutes.size() > 0) {
							mBusRouteResult.busRoutes.set(0, result);
						} else {
							mBusRouteResult.busRoutes.add(result);
						}
					} else {
						isFail = true;
					}
				}
			};
			firstTask.startTask();
			// Only a transit result fetches a second route, and get(1) then needs a second entry
			// in the list.
			if (mBusRouteResult.isTransit) {
				if (secondTask != null) {
					secondTask.cancelTask();
					secondTask = null;
				}
				secondTask = new GetAllRouteStopTask(
						mBusRouteResult.busRoutes.get(1)) {
					@Override
					protected void onPostExecute(BusRoute result) {
						super.onPostExecute(result);
						if (result != null && !result.busStopsArray.isEmpty()
								&& !result.busStopsArray2.isEmpty()) {
							mBusRouteResult.busRoutes.set(1, result);
						} else {
							isFail = true;
						}
					}
				};
				secondTask.startTask();
			}
			// The children are started before super.startTask, so their requests are under way
			// when the polling begins.
			super.startTask(inputs);
		}

		@Override
		public void cancelTask() {
			// Cancelling both children and clearing the fields means a later startTask builds
			// fresh ones.
			if (firstTask != null) {
				firstTask.cancelTask();
				firstTask = null;
			}
			if (secondTask != null) {
				secondTask.cancelTask();
				secondTask = null;
			}
			super.cancelTask();
		}

		@Override
		protected BusRouteResult doInBackground(Void... inputs) {
			// Checks every route in the list on each pass and sleeps 500 ms between passes. Two
			// routes with all four stop lists filled end the loop on the next pass, as does a
			// child setting isFail.
			boolean hasGetAll;
			do {
				hasGetAll = true;
				for (BusRoute busRoute : mBusRouteResult.busRoutes) {
					if (busRoute.busStopsArray.isEmpty())
						hasGetAll = false;
					if (busRoute.busStopsArray2.isEmpty())
						hasGetAll = false;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!hasGetAll && !isFail);

			// On failure the same object is still returned, holding whatever routes were filled,
			// so a caller cannot detect failure by a null here.
			return mBusRouteResult;
		}
	}

	/**
	 * Posts with no parameters of its own and parses all stops into BusStops.
	 */
	public static class GetBusStopsTask extends
			BaseAsyncTask<Void, Void, BusStops> {
		public GetBusStopsTask() {
			setURL(Apis.GetBusStops);
		}

		@Override
		protected BusStops doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBusStopsTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBusStopsHandler().parser(result);
		}
	}

	/**
	 * Sends only the PASSWORD and r pairs; the handler builds the FoodCriterias.
	 */
	public static class GetFoodCriteriasTask extends
			BaseAsyncTask<Void, Void, FoodCriterias> {
		public GetFoodCriteriasTask() {
			setURL(Apis.GetFoodCriterias);
			setParams();
		}

		private void setParams() {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM, Apis.getRandomPreventCachingnNumber()));
		}

		@Override
		protected FoodCriterias doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodCriteriasTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodCriteriasHandler().parser(result);
		}
	}

	/**
	 * The udid goes out under code, and device is "android_" followed by Utility.getDeviceName().
	 * The reply is only logged; the task always returns null.
	 */
	public static class RegisterPushTask extends BaseAsyncTask<Void, Void, Void> {
		public RegisterPushTask(String udid, String token) {
			setURL(Apis.RegisterPush);
			setParams(udid, token);
		}

		private void setParams(String udid, String token) {
			addParam(new BasicNameValuePair("code", udid));
			addParam(new BasicNameValuePair("device", "android_" + Utility.getDeviceName()));
			addParam(new BasicNameValuePair("token", token));
		}

		@Override
		protected Void doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("RegisterPushTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends type to the GetCompanyInfo URL along with the PASSWORD and r pairs.
	 */
	public static class GetTNCTask extends
			BaseAsyncTask<Void, Void, GetTNCResult> {
		public GetTNCTask(String type) {
			setURL(Apis.GetCompanyInfo);
			setParams(type);
		}

		private void setParams(String type) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			addParam(new BasicNameValuePair("type", type));
		}

		@Override
		protected GetTNCResult doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetTNCTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetTNCHandler().parser(result);
		}
	}

	/**
	 * Despite the name, no category key is sent, only the PASSWORD and r pairs and the start and
	 * count paging values.
	 */
	public static class GetLifeSpecialByCategoryTask extends
			BaseAsyncTask<Void, Void, SimplePost> {
		public GetLifeSpecialByCategoryTask(int start, int count) {
			setURL(Apis.GetLifeSpecial);
			setParams(start, count);
		}

		private void setParams(int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetLifeSpecialByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetLifeSpecialByCategoryHandler().parser(result);
		}
	}

	/**
	 * udid goes under user_id; the handler returns one Coupon.
	 */
	public static class GetUserVaildCouponTask extends
			BaseAsyncTask<Void, Void, Coupon> {
		public GetUserVaildCouponTask(String udid, String couponId) {
			setURL(Apis.GetUserValidCoupon);
			setParams(udid, couponId);
		}

		private void setParams(String udid, String couponId) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("coupon_id", couponId));
		}

		@Override
		protected Coupon doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetUserVaildCouponTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetUserValidCouponHandler().parser(result);
		}
	}

	/**
	 * Sends the user id and qr_id; the handler builds a RedeemCouponResult.
	 */
	public static class RedeemCouponTask extends
			BaseAsyncTask<Void, Void, RedeemCouponResult> {
		public RedeemCouponTask(String udid, String qr_id) {
			setURL(Apis.RedeemCoupon);
			setParams(udid, qr_id);
		}

		private void setParams(String udid, String qr_id) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("qr_id", qr_id));
		}

		@Override
		protected RedeemCouponResult doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("RedeemCouponTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new RedeemCouponHandler().parser(result);
		}
	}

	/**
	 * Same URL and keys as BookmarkCouponTask, with bookmark fixed to "1". The reply is parsed
	 * into a richer result instead of a boolean.
	 */
	public static class BookmarkCouponFromSchemeTask
			extends
			BaseAsyncTask<Void, Void, BookmarkCouponFromSchemeResult> {
		public BookmarkCouponFromSchemeTask(String udid, String couponId) {
			setURL(Apis.BookmarkCoupon);
			setParams(udid, couponId);
		}

		private void setParams(String udid, String couponId) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("coupon_id", couponId));
			addParam(new BasicNameValuePair("bookmark", "1"));
		}

		@Override
		protected BookmarkCouponFromSchemeResult doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("BookmarkCouponTask result: \n" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new BookmarkCouponFromSchemeHandler().parser(result);
		}

	}

	/**
	 * bookmark is "1" to add and "0" to remove.
	 */
	public static class BookmarkCouponTask extends
			BaseAsyncTask<Void, Void, Boolean> {
		public BookmarkCouponTask(String udid, String couponId, boolean add) {
			setURL(Apis.BookmarkCoupon);
			setParams(udid, couponId, add);
		}

		private void setParams(String udid, String couponId, boolean add) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("coupon_id", couponId));
			addParam(new BasicNameValuePair("bookmark", add ? "1" : "0"));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("BookmarkCouponTask result: \n" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SuccessHandler().parser(result);
		}

	}

	/**
	 * The handler turns the reply into an Integer count.
	 */
	public static class GetNumOfNewCouponTask extends
			BaseAsyncTask<Void, Void, Integer> {
		public GetNumOfNewCouponTask(String udid) {
			setURL(Apis.GetNumberOfNewCoupon);
			setParams(udid);
		}

		private void setParams(String udid) {
			addParam(new BasicNameValuePair("user_id", udid));
		}

		@Override
		protected Integer doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetNumOfNewCouponTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetNumOfNewCouponHandler().parser(result);
		}

	}

	/**
	 * Also sends AppApplication.SYSTEM_APP_VERSION as app_version, so the coupon list requested
	 * depends on the running build.
	 */
	public static class GetCouponTask extends
			BaseAsyncTask<Void, Void, Coupons> {
		public GetCouponTask(String udid) {
			setURL(Apis.GetCoupon);
			setParams(udid);
		}

		private void setParams(String udid) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("app_version", AppApplication.SYSTEM_APP_VERSION));
			String tem = AppApplication.SYSTEM_APP_VERSION;
			System.out.println(tem);
		}

		@Override
		protected Coupons doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetCouponTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetCouponHandler().parser(result);
		}		
	}

	/**
	 * cat_id is fixed to "0"; the second constructor argument goes out as post_id.
	 */
	public static class GetHKTop10UserVoteTask
			extends
			BaseAsyncTask<Void, Void, ArrayList<GetHKTop10UserVoteResult>> {
		public GetHKTop10UserVoteTask(String udid, String postId) {
			setURL(Apis.GetHKTop10UserVote);
			setParams(udid, "0", postId);
		}

		private void setParams(String udid, String catId, String postId) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("cat_id", catId));
			addParam(new BasicNameValuePair("post_id", postId));
		}

		@Override
		protected ArrayList<GetHKTop10UserVoteResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetHKTop10UserVoteTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<GetHKTop10UserVoteResult> parser = new GetHKTop10UserVoteHandler()
					.parser(result);
			return parser;
		}
	}

	/**
	 * Fetches the vote share for each position, with cat_id fixed to "0" and the argument sent as
	 * post_id.
	 */
	public static class GetHKTop10VoteTask
			extends
			BaseAsyncTask<Void, Void, ArrayList<GetHKTop10VoteResult>> {
		public GetHKTop10VoteTask(String postId) {
			setURL(Apis.GetHKTop10VoteResult);
			setParams("0", postId);
		}

		private void setParams(String catId, String postId) {
			addParam(new BasicNameValuePair("cat_id", catId));
			addParam(new BasicNameValuePair("post_id", postId));
		}

		@Override
		protected ArrayList<GetHKTop10VoteResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetHKTop10VoteTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<GetHKTop10VoteResult> parser = new GetHKTop10VoteHandler()
					.parser(result);
			return parser;
		}
	}	
	
	/**
	 * Casts a vote for the given position string, again with cat_id "0".
	 */
	public static class VoteHKTop10Task extends
		BaseAsyncTask<Void, Void, Boolean> {
	public VoteHKTop10Task(String udid, String postId, String position) {
		setURL(Apis.VoteHKTop10);
		setParams(udid, "0", postId, position);
	}

	private void setParams(String udid, String catId, String postId, String position) {
		addParam(new BasicNameValuePair("user_id", udid));
		addParam(new BasicNameValuePair("cat_id", catId));
		addParam(new BasicNameValuePair("post_id", postId));
		addParam(new BasicNameValuePair("position", position));
	}

	@Override
	protected Boolean doInBackground(Void... inputs) {
		String result = null;
		try {
			result = getStringFromHttpPost(getURL(), getParamsList());
			Utility.Log("VoteHKTop10Task result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean parser = new SuccessHandler()
				.parser(result);
		return parser;
	}
}		

	/**
	 * Uses the key catid, without an underscore, unlike the blog and trend tasks. It is omitted
	 * when null or empty.
	 */
	public static class GetHKTop10DetailByIdTask
			extends BaseAsyncTask<Void, Void, ArrayList<HKTop10Item>> {
		public GetHKTop10DetailByIdTask(String catId) {
			setURL(Apis.GetHKTop10DetailById);
			setParams(catId);
		}

		private void setParams(String catId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("catid", catId));
			}
		}

		@Override
		protected ArrayList<HKTop10Item> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetHKTop10DetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<HKTop10Item> parser = new GetHKTop10DetailByIdHandler()
					.parser(result);
			return parser;
		}
	}

	/**
	 * The category id is sent under id, not catid, and is omitted when null or empty.
	 */
	public static class GetHKTop10InfoByIdTask
			extends BaseAsyncTask<Void, Void, DetailItem> {
		public GetHKTop10InfoByIdTask(String catId) {
			setURL(Apis.GetHKTop10InfoById);
			setParams(catId);
		}

		private void setParams(String catId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("id", catId));
			}
		}

		@Override
		protected DetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetHKTop10InfoByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DetailItem parser = new GetHKTop10InfoByIdHandler().parser(result);
			return parser;
		}
	}

	/**
	 * Combines a category's info, its top-10 list and the votes into one HKTop10DetailItem; four
	 * child tasks fetch the parts.
	 */
	public static class GetHKTop10DetailTask
			extends BaseAsyncTask<Void, Void, HKTop10DetailItem> {
		/**
		 * Used for all four children. The user-vote and vote tasks receive it as their post_id,
		 * while their cat_id stays "0".
		 */
		private String mCatId;
		private GetHKTop10InfoByIdTask mGetHKTop10InfoByIdTask;
		private GetHKTop10DetailByIdTask mGetHKTop10DetailByIdTask;
		private GetHKTop10UserVoteTask mGetHKTop10UserVoteTask;
		private GetHKTop10VoteTask mGetHKTop10VoteTask;
		/**
		 * Written by the child callbacks and read by the polling loop; all four start null.
		 */
		private DetailItem mTopInfo;
		private ArrayList<HKTop10Item> mTop10s;
		private ArrayList<GetHKTop10UserVoteResult> mUserVoteResults;
		private ArrayList<GetHKTop10VoteResult> mVoteResults;
		/**
		 * Set to true by any child whose result is null.
		 */
		private boolean isFail;

		public GetHKTop10DetailTask(String catId) {
			mCatId = catId;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startTask(Void... inputs) {
			// Cleared so a failure from an earlier run does not end the new loop at once.
			isFail = false;
			if (mGetHKTop10InfoByIdTask != null) {
				mGetHKTop10InfoByIdTask.cancelTask();
				mGetHKTop10InfoByIdTask = null;
			}
			// Each child is rebuilt so its callback writes into this task's fields; an older child
			// was cancelled just above.
			mGetHKTop10InfoByIdTask = new GetHKTop10InfoByIdTask(mCatId) {
				@Override
				protected void onPostExecute(DetailItem result) {
					super.onPostExecute(result);
					mTopInfo = result;
					if (result == null) isFail = true;
				}
			};

			if (mGetHKTop10DetailByIdTask != null) {
				mGetHKTop10DetailByIdTask.cancelTask();
				mGetHKTop10DetailByIdTask = null;
			}
			mGetHKTop10DetailByIdTask = new GetHKTop10DetailByIdTask(mCatId) {
				@Override
				protected void onPostExecute(ArrayList<HKTop10Item> result) {
					super.onPostExecute(result);
					mTop10s = result;
					if (result == null) isFail = true;
				}
			};

			if (mGetHKTop10UserVoteTask != null) {
				mGetHKTop10UserVoteTask.cancelTask();
				mGetHKTop10UserVoteTask = null;
			}
			// The user's email when logged in, else the device id, is sent as the user_id for
			// the vote lookup, as the vote itself sends it.
			mGetHKTop10UserVoteTask = new GetHKTop10UserVoteTask(
					AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID(), mCatId) {
				@Override
				protected void onPostExecute(ArrayList<GetHKTop10UserVoteResult> result) {
					super.onPostExecute(result);
					mUserVoteResults = result;
					if (result == null) isFail = true;
				}
			};

			if (mGetHKTop10VoteTask != null) {
				mGetHKTop10VoteTask.cancelTask();
				mGetHKTop10VoteTask = null;
			}
			mGetHKTop10VoteTask = new GetHKTop10VoteTask(mCatId) {
				@Override
				protected void onPostExecute(ArrayList<GetHKTop10VoteResult> result) {
					super.onPostExecute(result);
					mVoteResults = result;
					if (result == null) isFail = true;
				}
			};
			// All four are built before any is started. They may finish in any order, since
			// doInBackground only checks that every field is set.
			mGetHKTop10InfoByIdTask.startTask();
			mGetHKTop10DetailByIdTask.startTask();
			mGetHKTop10UserVoteTask.startTask();
			mGetHKTop10VoteTask.startTask();
			// Started after the children, so the polling begins once every request is on its way.
			super.startTask(inputs);
		}

		@Override
		public void cancelTask() {
			// All four children are cancelled.
			if (mGetHKTop10InfoByIdTask != null) {
				// The fields are also cleared, so a later startTask builds new children.
				mGetHKTop10InfoByIdTask.cancelTask();
				mGetHKTop10InfoByIdTask = null;
			}
			if (mGetHKTop10DetailByIdTask != null) {
				mGetHKTop10DetailByIdTask.cancelTask();
				mGetHKTop10DetailByIdTask = null;
			}
			if (mGetHKTop10UserVoteTask != null) {
				mGetHKTop10UserVoteTask.cancelTask();
				mGetHKTop10UserVoteTask = null;
			}
			if (mGetHKTop10VoteTask != null) {
				mGetHKTop10VoteTask.cancelTask();
				mGetHKTop10VoteTask = null;
			}
			super.cancelTask();
		}

		@Override
		protected HKTop10DetailItem doInBackground(Void... inputs) {
			HKTop10DetailItem item = null;
			// Waits in 500 ms steps until all four child callbacks have stored a non-null value.
			// A null from any child sets the failure flag, which ends the loop with a null
			// result. The user's voted position marks its entry, and each position takes its share.
			while (!isFail) {
				// The merge runs only once all four parts are present; until then the loop sleeps
				// and checks again.
				if (mTopInfo != null && mTop10s != null && mUserVoteResults != null && mVoteResults != null)  {
					item = new HKTop10DetailItem();
					item.post_id = mTopInfo.post_id;
					item.title = mTopInfo.title;
					item.content = mTopInfo.content;
					item.top10s = mTop10s;
					// Each entry matches on the position printed as a string. A vote with position
					// 3 updates the entry whose order is "3"; entries with no matching vote keep
					// their default isVoted and percentage.
					for (HKTop10Item top10 : mTop10s) {
						// If several votes share a position, the last one in the list sets the
						// value.
						for (GetHKTop10UserVoteResult vote : mUserVoteResults)
							if (String.valueOf(vote.position).equals(top10.order))
								top10.isVoted = vote.voted;
						for (GetHKTop10VoteResult vote : mVoteResults)
							if (String.valueOf(vote.position).equals(top10.order))
								top10.percentage = vote.percentage;
					}
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Null when the loop stopped through isFail before all parts arrived.
			return item;
		}
	}

	/**
	 * The two-argument constructor fills in category "21". catid is left out only when an explicit
	 * catId is null or empty.
	 */
	public static class GetHKTop10PostByCategoryTask
			extends BaseAsyncTask<Void, Void, SimplePost> {
		public GetHKTop10PostByCategoryTask(int start, int count) {
			this("21", start, count);
		}

		public GetHKTop10PostByCategoryTask(String catId, int start, int count) {
			setURL(Apis.GetHKTop10PostByCategory);
			setParams(catId, start, count);
		}

		private void setParams(String catId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("catid", catId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetHKTop10PostByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetHKTop10PostByCategoryHandler().parser(result);
		}
	}

	/**
	 * Sends only the PASSWORD and r pairs. Parsing sits inside the try, so an exception from the
	 * handler is also caught and null is returned.
	 */
	public static class GetTopPostTask extends
			BaseAsyncTask<Void, Void, ArrayList<PostItem>> {
		public GetTopPostTask() {
			setURL(Apis.GetTopPost);
			setParams();
		}

		private void setParams() {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
		}

		@Override
		protected ArrayList<PostItem> doInBackground(Void... inputs) {
			ArrayList<PostItem> resutl = null;
			try {
				String result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetTopPostTask result: \n" + result);
				resutl = new GetTopPostHandler().parser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resutl;
		}
	}

	/**
	 * Records a view by user and blogger. As in GetTopPostTask, parsing is inside the try, so any
	 * failure yields null rather than a parsed false.
	 */
	public static class ViewBloggerTask extends BaseAsyncTask<Void, Void, Boolean> {
		public ViewBloggerTask(String udid, String bloggerId) {
			setURL(Apis.ViewBlogger);
			setParams(udid, bloggerId);
		}

		private void setParams(String udid, String bloggerId) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("blogger_id", bloggerId));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			Boolean success = null;
			try {
				String result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("ViewBloggerTask result: \n" + result);
				success = new SuccessHandler().parser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}
	}

	/**
	 * Lists the bloggers the user id has bookmarked; GetBloggerPostTask uses it to mark its
	 * blogger.
	 */
	public static class GetBookmarkedBloggerTask
			extends
			BaseAsyncTask<Void, Void, ArrayList<GetBookmarkBloggerResult>> {
		public GetBookmarkedBloggerTask(String udid) {
			setURL(Apis.GetBookmarkBlogger);
			setParams(udid);
		}

		private void setParams(String udid) {
			addParam(new BasicNameValuePair("user_id", udid));
		}

		@Override
		protected ArrayList<GetBookmarkBloggerResult> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBookmarkedBloggerTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBookmarkBloggerHandler().parser(result);
		}
	}

	/**
	 * bookmark is "1" to add and "0" to remove, as in BookmarkCouponTask.
	 */
	public static class BookmarkBloggerTask extends BaseAsyncTask<Void, Void, Boolean> {
		public BookmarkBloggerTask(String udid, String bloggerId, boolean add) {
			setURL(Apis.BookmarkBlogger);
			setParams(udid, bloggerId, add);
		}

		private void setParams(String udid, String bloggerId, boolean add) {
			addParam(new BasicNameValuePair("user_id", udid));
			addParam(new BasicNameValuePair("blogger_id", bloggerId));
			addParam(new BasicNameValuePair("bookmark", add ? "1" : "0"));
		}

		@Override
		protected Boolean doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("BookmarkBloggerTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("robin " +result);
			return new SuccessHandler().parser(result);
		}
	}

	/**
	 * blogger_id is omitted when null or empty.
	 */
	public static class GetBloggerInformationByIdTask
			extends BaseAsyncTask<Void, Void, Blogger> {
		public GetBloggerInformationByIdTask(String bloggerId) {
			setURL(Apis.GetBloggerInformationById);
			setParams(bloggerId);
		}

		private void setParams(String bloggerId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (bloggerId != null && !bloggerId.equals("")) {
				addParam(new BasicNameValuePair("blogger_id", bloggerId));
			}
		}

		@Override
		protected Blogger doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBloggerInformationByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBloggerInformationByIdHandler().parser(result);
		}
	}

	/**
	 * The post id is sent under id and omitted when null or empty.
	 */
	public static class GetBlogDetailByIdTask
			extends BaseAsyncTask<Void, Void, BlogDetailItem> {
		public GetBlogDetailByIdTask(String postId) {
			setURL(Apis.GetBlogDetailById);
			setParams(postId);
		}

		private void setParams(String postId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (postId != null && !postId.equals("")) {
				addParam(new BasicNameValuePair("id", postId));
			}
		}

		@Override
		protected BlogDetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBlogDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBlogDetailHandler().parser(result);
		}
	}

	/**
	 * The blogger id is sent as user_id. Only the posts list of the parsed SimplePost is returned,
	 * so callers lose any other field it holds.
	 */
	public static class GetBlogPostByBloggerIdTask
			extends
			BaseAsyncTask<Void, Void, ArrayList<PostItem>> {
		public GetBlogPostByBloggerIdTask(String bloggerId, int start, int count) {
			setURL(Apis.GetBlogPostByBloggerId);
			setParams(bloggerId, start, count);
		}

		private void setParams(String bloggerId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (bloggerId != null && !bloggerId.equals("")) {
				addParam(new BasicNameValuePair("user_id", bloggerId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected ArrayList<PostItem> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBlogPostByBloggerIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBlogPostHandler().parser(result).posts;
		}
	}

	/**
	 * Loads a blogger's profile, first page of posts and the followed bloggers in three parallel
	 * child tasks and joins them into a BloggerPost. If any child yields null, the result is null.
	 */
	public static class GetBloggerPostTask
			extends BaseAsyncTask<Void, Void, BloggerPost> {
		/**
		 * The three children whose callbacks fill the fields below.
		 */
		private GetBloggerInformationByIdTask mGetBloggerInformationByIdTask;
		private GetBlogPostByBloggerIdTask mGetBlogPostByBloggerIdTask;
		private GetBookmarkedBloggerTask mGetBookmarkedBloggerTask;
		private ArrayList<GetBookmarkBloggerResult> mBookmarkedBloggers;
		private Blogger mBlogger;
		private ArrayList<PostItem> mPosts;
		private String mBloggerId;
		/**
		 * Set by any child that receives null; it ends the polling loop.
		 */
		private boolean isFail;

		public GetBloggerPostTask(String bloggerId) {
			mBloggerId = bloggerId;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startTask(Void... inputs) {
			isFail = false;
			if (mGetBloggerInformationByIdTask != null) {
				mGetBloggerInformationByIdTask.cancelTask();
				mGetBloggerInformationByIdTask = null;
			}
			mGetBloggerInformationByIdTask = new GetBloggerInformationByIdTask(mBloggerId) {
				@Override
				protected void onPostExecute(Blogger result) {
					super.onPostExecute(result);
					if (result != null) {
						mBlogger = result;
					} else {
						isFail = true;
					}
				}
			};

            if (mGetBlogPostByBloggerIdTask != null) {
				mGetBlogPostByBloggerIdTask.cancelTask();
				mGetBlogPostByBloggerIdTask = null;
			}
			// Asks for the first page only, start 0 and count 60.
			mGetBlogPostByBloggerIdTask = new GetBlogPostByBloggerIdTask(mBloggerId, 0, 60) {
				@Override
				protected void onPostExecute(ArrayList<PostItem> result) {
					super.onPostExecute(result);
					if (result != null) {
						mPosts = result;
					} else {
						isFail = true;
					}
				}
			};

			if (mGetBookmarkedBloggerTask != null) {
				mGetBookmarkedBloggerTask.cancelTask();
				mGetBookmarkedBloggerTask = null;
			}
			// The same user id as the blogger directory's followed tab.
			mGetBookmarkedBloggerTask = new GetBookmarkedBloggerTask(AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID()) {
				@Override
				protected void onPostExecute(ArrayList<GetBookmarkBloggerResult> result) {
					super.onPostExecute(result);
					if (result != null) {
						mBookmarkedBloggers = result;
					} else {
						isFail = true;
					}
				}
			};
			mGetBloggerInformationByIdTask.startTask();
			mGetBlogPostByBloggerIdTask.startTask();
			mGetBookmarkedBloggerTask.startTask();
			super.startTask(inputs);
		}

		@Override
		public void cancelTask() {
			if (mGetBloggerInformationByIdTask != null) {
				mGetBloggerInformationByIdTask.cancelTask();
				mGetBloggerInformationByIdTask = null;
			}
			if (mGetBlogPostByBloggerIdTask != null) {
				mGetBlogPostByBloggerIdTask.cancelTask();
				mGetBlogPostByBloggerIdTask = null;
			}
			if (mGetBookmarkedBloggerTask != null) {
				mGetBookmarkedBloggerTask.cancelTask();
				mGetBookmarkedBloggerTask = null;
			}
			super.cancelTask();
		}

		@Override
		protected BloggerPost doInBackground(Void... inputs) {
			BloggerPost item = null;
			// Equivalent to while (!isFail). It polls every 500 ms until all three values are
			// stored or a child reports null.
			while (true && !isFail) {
				// Merges once all three parts are present. The parent keeps the child results
				// themselves, so the BloggerPost shares the child lists rather than copies.
				if (mBlogger != null && mPosts != null && mBookmarkedBloggers != null) {
					item = new BloggerPost();
					item.blogger = mBlogger;
					item.posts = mPosts;
					// Reset before the scan so only the fetched bookmark list decides. With
					// bookmarks for ids 5 and 9 and a blogger id of 9, the flag ends true; with
					// neither matching, it stays false.
					item.blogger.isBookmarked = false;
					for (GetBookmarkBloggerResult bookmarked : mBookmarkedBloggers) {
						if (bookmarked.blogger_id.equals(mBlogger.id)) {
							item.blogger.isBookmarked = true;
						}
					}
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return item;
		}
	}

	/**
	 * Paged blogger list; cat_id is left out when null or empty.
	 */
	public static class GetBloggersByCategoryTask
			extends
			BaseAsyncTask<Void, Void, ArrayList<Profile>> {
		public GetBloggersByCategoryTask(String catId, int start, int count) {
			setURL(Apis.GetBloggersByCategory);
			setParams(catId, start, count);
		}

		private void setParams(String catId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected ArrayList<Profile> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBloggersByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBloggersByCategoryHandler().parser(result);
		}
	}

	/**
	 * The short constructor uses category "0". An empty or null catId leaves cat_id out rather
	 * than sending it.
	 */
	public static class GetBlogPostByCategoryTask
			extends BaseAsyncTask<Void, Void, SimplePost> {
		public GetBlogPostByCategoryTask(int start, int count) {
			this("0", start, count);
		}

		public GetBlogPostByCategoryTask(String catId, int start, int count) {
			setURL(Apis.GetBlogPostByCategory);
			setParams(catId, start, count);
		}

		private void setParams(String catId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetBlogPostByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetBlogPostHandler().parser(result);
		}
	}

	/**
	 * coverflow is always sent, even when cat_id is left out.
	 */
	public static class GetTrendCoverflowDetailByIdTask
			extends
			BaseAsyncTask<Void, Void, CoverflowDetailItem> {
		public GetTrendCoverflowDetailByIdTask(String catId, String coverflow) {
			setURL(Apis.GetTrendCoverflowDetailById);
			setParams(catId, coverflow);
		}

		private void setParams(String catId, String coverflow) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("coverflow", coverflow));
		}

		@Override
		protected CoverflowDetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetTrendCoverflowDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetTrendCoverflowDetailByIdHandler().parser(result);
		}
	}

	/**
	 * Post id under id, omitted when null or empty.
	 */
	public static class GetTrendDetailByIdTask extends
			BaseAsyncTask<Void, Void, DetailItem> {
		public GetTrendDetailByIdTask(String postId) {
			setURL(Apis.GetTrendDetailById);
			setParams(postId);
		}

		private void setParams(String postId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (postId != null && !postId.equals("")) {
				addParam(new BasicNameValuePair("id", postId));
			}
		}

		@Override
		protected DetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetTrendDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetTrendDetailByIdHandler().parser(result);
		}
	}

	/**
	 * The short constructor fills in category "22"; paging values are always sent.
	 */
	public static class GetTrendPostByCategoryTask extends
			BaseAsyncTask<Void, Void, SimplePost> {
		public GetTrendPostByCategoryTask(int start, int count) {
			this("22", start, count);
		}

		public GetTrendPostByCategoryTask(String catId, int start, int count) {
			setURL(Apis.GetTrendPostByCategory);
			setParams(catId, start, count);
		}

		private void setParams(String catId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetTrendPostByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetTrendPostByCategoryHandler().parser(result);
		}
	}

	/**
	 * Parses with GetFoodCoverflowDetailByIdHandler, the same handler as
	 * GetFoodCoverflowDetailByIdTask, though it sends an id instead of a category and coverflow.
	 */
	public static class GetFoodGirlDetailByIdTask
			extends BaseAsyncTask<Void, Void, CoverflowDetailItem> {
		public GetFoodGirlDetailByIdTask(String postId) {
			setURL(Apis.GetFoodGirlDetailById);
			setParams(postId);
		}

		private void setParams(String postId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (postId != null && !postId.equals("")) {
				addParam(new BasicNameValuePair("id", postId));
			}
		}

		@Override
		protected CoverflowDetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodGirlDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodCoverflowDetailByIdHandler().parser(result);
		}
	}

	/**
	 * Its argument goes out under district_id; GetFoodGirlPostTask passes its girl id here.
	 */
	public static class GetFoodGirlPostByIdTask
			extends BaseAsyncTask<Void, Void, SimplePost> {
		public GetFoodGirlPostByIdTask(String districtId) {
			setURL(Apis.GetFoodGirlPostById);
			setParams(districtId);
		}

		private void setParams(String districtId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (districtId != null && !districtId.equals("")) {
				addParam(new BasicNameValuePair("district_id", districtId));
			}
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodGirlPostByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodGirlPostByIdHandler().parser(result);
		}
	}

	/**
	 * Same district_id key and skip rule as the post and information tasks, parsed into a
	 * FoodGirl.
	 */
	public static class GetFoodGirlGalleryByIdTask
			extends BaseAsyncTask<Void, Void, FoodGirl> {
		public GetFoodGirlGalleryByIdTask(String districtId) {
			setURL(Apis.GetFoodGirlGalleryById);
			setParams(districtId);
		}

		private void setParams(String districtId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (districtId != null && !districtId.equals("")) {
				addParam(new BasicNameValuePair("district_id", districtId));
			}
		}

		@Override
		protected FoodGirl doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodGirlGalleryByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodGirlGalleryByIdHandler().parser(result);
		}
	}

	/**
	 * Parsed into the FoodGirl that GetFoodGirlPostTask places at the top of its result.
	 */
	public static class GetFoodGirlInformationByIdTask
			extends BaseAsyncTask<Void, Void, FoodGirl> {
		public GetFoodGirlInformationByIdTask(String districtId) {
			setURL(Apis.GetFoodGirlInformationById);
			setParams(districtId);
		}

		private void setParams(String districtId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (districtId != null && !districtId.equals("")) {
				addParam(new BasicNameValuePair("district_id", districtId));
			}
		}

		@Override
		protected FoodGirl doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodGirlInformationByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodGirlInformationByIdHandler().parser(result);
		}
	}

	/**
	 * Joins a profile and its posts from two parallel children using the same id. The profile task
	 * and the post task must both succeed; either one returning null makes the result null.
	 */
	public static class GetFoodGirlPostTask
			extends
			BaseAsyncTask<Void, Void, FoodGirlPost> {
		private GetFoodGirlInformationByIdTask mGetFoodGirlInformationByIdTask;
		private GetFoodGirlPostByIdTask mGetFoodGirlPostByIdTask;
		private FoodGirl mGirl;
		private SimplePost mPosts;
		private String mGirlId;
		private boolean isFail;

		public GetFoodGirlPostTask(String girlId) {
			mGirlId = girlId;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startTask(Void... inputs) {
			// Cleared so a failure from an earlier run does not end the new wait at once.
			isFail = false;
			if (mGetFoodGirlInformationByIdTask != null) {
				mGetFoodGirlInformationByIdTask.cancelTask();
				mGetFoodGirlInformationByIdTask = null;
			}
			mGetFoodGirlInformationByIdTask = new GetFoodGirlInformationByIdTask(mGirlId) {
				@Override
				protected void onPostExecute(FoodGirl result) {
					super.onPostExecute(result);
					if (result != null) {
						mGirl = result;
					} else {
						isFail = true;
					}
				}
			};

			if (mGetFoodGirlPostByIdTask != null) {
				mGetFoodGirlPostByIdTask.cancelTask();
				mGetFoodGirlPostByIdTask = null;
			}
			// Gets the same id as the profile task, sent there as district_id.
			mGetFoodGirlPostByIdTask = new GetFoodGirlPostByIdTask(mGirlId) {
				@Override
				protected void onPostExecute(SimplePost result) {
					super.onPostExecute(result);
					if (result != null) {
						mPosts = result;
					} else {
						isFail = true;
					}
				}
			};
			mGetFoodGirlInformationByIdTask.startTask();
			mGetFoodGirlPostByIdTask.startTask();
			// Children are started first, so the polling runs while their requests are in flight.
			super.startTask(inputs);
		}

		@Override
		public void cancelTask() {
			if (mGetFoodGirlInformationByIdTask != null) {
				mGetFoodGirlInformationByIdTask.cancelTask();
				mGetFoodGirlInformationByIdTask = null;
			}
			if (mGetFoodGirlPostByIdTask != null) {
				mGetFoodGirlPostByIdTask.cancelTask();
				mGetFoodGirlPostByIdTask = null;
			}
			super.cancelTask();
		}

		@Override
		protected FoodGirlPost doInBackground(Void... inputs) {
			FoodGirlPost item = null;
			// Waits in 500 ms steps until both parts are set or a child fails. Only the posts list
			// of the SimplePost is copied into the result.
			while (true && !isFail) {
				if (mGirl != null && mPosts != null) {
					item = new FoodGirlPost();
					item.foodGirl = mGirl;
					item.posts = mPosts.posts;
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return item;
		}
	}

	/**
	 * Sends only the PASSWORD and r pairs and returns the list as Profile entries.
	 */
	public static class GetFoodGirlsTask extends
			BaseAsyncTask<Void, Void, ArrayList<Profile>> {
		public GetFoodGirlsTask() {
			setURL(Apis.GetFoodGirls);
			setParams();
		}

		private void setParams() {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
		}

		@Override
		protected ArrayList<Profile> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodGirlsTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodGirlsHandler().parser(result);
		}
	}

	/**
	 * cat_id is optional; coverflow is always sent.
	 */
	public static class GetFoodCoverflowDetailByIdTask
			extends BaseAsyncTask<Void, Void, CoverflowDetailItem> {
		public GetFoodCoverflowDetailByIdTask(String catId, String coverflow) {
			setURL(Apis.GetFoodCoverflowDetailById);
			setParams(catId, coverflow);
		}

		private void setParams(String catId, String coverflow) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("coverflow", coverflow));
		}

		@Override
		protected CoverflowDetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodCoverflowDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodCoverflowDetailByIdHandler().parser(result);
		}
	}

	/**
	 * Post id under id, omitted when null or empty.
	 */
	public static class GetFoodDetailByIdTask extends
			BaseAsyncTask<Void, Void, DetailItem> {
		public GetFoodDetailByIdTask(String postId) {
			setURL(Apis.GetFoodDetailById);
			setParams(postId);
		}

		private void setParams(String postId) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (postId != null && !postId.equals("")) {
				addParam(new BasicNameValuePair("id", postId));
			}
		}

		@Override
		protected DetailItem doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodDetailByIdTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodDetailByIdHandler().parser(result);
		}
	}

	/**
	 * The short constructor fills in category "455".
	 */
	public static class GetFoodPostByCategoryTask extends
			BaseAsyncTask<Void, Void, SimplePost> {
		public GetFoodPostByCategoryTask(int start, int count) {
			this("455", start, count);
		}

		public GetFoodPostByCategoryTask(String catId, int start, int count) {
			setURL(Apis.GetFoodPostByCategory);
			setParams(catId, start, count);
		}

		private void setParams(String catId, int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			if (catId != null && !catId.equals("")) {
				addParam(new BasicNameValuePair("cat_id", catId));
			}
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected SimplePost doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetFoodPostByCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetFoodPostByCategoryHandler().parser(result);
		}
	}

	/**
	 * Paged landing feed. GetHomePostTask requests its first 60 entries through this task.
	 */
	public static class GetLandingPostTask extends
			BaseAsyncTask<Void, Void, ArrayList<PostItem>> {
		public GetLandingPostTask(int start, int count) {
			setURL(Apis.GetLandingPost);
			setParams(start, count);
		}

		private void setParams(int start, int count) {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
			addParam(new BasicNameValuePair("start", String.valueOf(start)));
			addParam(new BasicNameValuePair("count", String.valueOf(count)));
		}

		@Override
		protected ArrayList<PostItem> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetLandingPostTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetLandingPostHandler().parser(result);
		}
	}

	/**
	 * Queues no parameters of its own; the reply becomes the featured-area posts.
	 */
	public static class GetLandingCampaignTask extends
			BaseAsyncTask<Void, Void, ArrayList<FeaturedAreaPost>> {
		public GetLandingCampaignTask() {
			setURL(Apis.GetLandingCampaign);
		}

		@Override
		protected ArrayList<FeaturedAreaPost> doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetLandingCampaignTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetLandingCampaignHandler().parser(result);
		}
	}

	/**
	 * Joins the landing campaigns and the first page of landing posts into one HomePost. There is
	 * no explicit constructor, since the children need no arguments.
	 */
	public static class GetHomePostTask extends
			BaseAsyncTask<Void, Void, HomePost> {
		private GetLandingCampaignTask mGetLandingCampaignTask;
		private GetLandingPostTask mGetLandingPostTask;
		private ArrayList<FeaturedAreaPost> mFeaturedAreaPosts;
		private ArrayList<PostItem> mPosts;
		private boolean isFail;

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startTask(Void... inputs) {
			// Cleared so a failure from an earlier run does not end the new wait at once.
			isFail = false;
			if (mGetLandingCampaignTask != null) {
				mGetLandingCampaignTask.cancelTask();
				mGetLandingCampaignTask = null;
			}
			mGetLandingCampaignTask = new GetLandingCampaignTask() {
				@Override
				protected void onPostExecute(ArrayList<FeaturedAreaPost> result) {
					super.onPostExecute(result);
					if (result != null) {
						mFeaturedAreaPosts = result;
					} else {
						isFail = true;
					}
				}
			};

			if (mGetLandingPostTask != null) {
				mGetLandingPostTask.cancelTask();
				mGetLandingPostTask = null;
			}
			// Fixed first page, start 0 and count 60.
			mGetLandingPostTask = new GetLandingPostTask(0, 60) {
				@Override
				protected void onPostExecute(ArrayList<PostItem> result) {
					super.onPostExecute(result);
					if (result != null) {
						mPosts = result;
					} else {
						isFail = true;
					}
				}
			};
			mGetLandingCampaignTask.startTask();
			mGetLandingPostTask.startTask();
			super.startTask(inputs);
		}

		@Override
		public void cancelTask() {
			if (mGetLandingCampaignTask != null) {
				mGetLandingCampaignTask.cancelTask();
				mGetLandingCampaignTask = null;
			}
			if (mGetLandingPostTask != null) {
				mGetLandingPostTask.cancelTask();
				mGetLandingPostTask = null;
			}
			super.cancelTask();
		}

		@Override
		protected HomePost doInBackground(Void... inputs) {
			HomePost item = null;
			// Polls every 500 ms until both lists are set. A null from either child ends the loop
			// with a null result.
			while (true && !isFail) {
				if (mFeaturedAreaPosts != null && mPosts != null) {
					item = new HomePost();
					item.featuredPosts = mFeaturedAreaPosts;
					item.posts = mPosts;
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return item;
		}
	}

	/**
	 * Sends only the PASSWORD and r pairs and parses into the menu's Categories.
	 */
	public static class GetAllCategoryTask extends
			BaseAsyncTask<Void, Void, Categories> {
		public GetAllCategoryTask() {
			setURL(Apis.GetAllCategory);
			setParams();
		}

		private void setParams() {
			addParam(new BasicNameValuePair(PASSWORD, Apis.getPassword()));
			addParam(new BasicNameValuePair(RANDOM_NUM,
					Apis.getRandomPreventCachingnNumber()));
		}

		@Override
		protected Categories doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetAllCategoryTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetAllCategoryHandler().parser(result);
		}
	}

	/**
	 * Posts coordinates under lat and lng, with lang fixed to "tc". The handler reduces the reply
	 * to one String.
	 */
	public static class GetPlaceByLocationTask extends
			BaseAsyncTask<Void, Void, String> {
		public GetPlaceByLocationTask(String latitude, String longitude) {
			setURL(Apis.GetPlaceByLocation);
			setParams(latitude, longitude);
		}

		private void setParams(String latitude, String longitude) {
			addParam(new BasicNameValuePair("lang", "tc"));
			addParam(new BasicNameValuePair("lat", latitude));
			addParam(new BasicNameValuePair("lng", longitude));
		}

		@Override
		protected String doInBackground(Void... inputs) {
			String result = null;
			try {
				result = getStringFromHttpPost(getURL(), getParamsList());
				Utility.Log("GetPlaceByLocationTask result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new GetPlaceByLocationHandler().parser(result);
		}
	}
}
