/*
 * Turns raw server replies into the DataObjectManager model objects: each nested handler takes the
 * reply's data object or array, or the top-level object, and passes it to the shared helpers.
 * toJSON parses the text, and fill copies JSON values into public fields by reflection, recursing
 * into nested objects and lists. toObject and toList wrap fill and turn any failure into null.
 * Some handlers then adjust the result, set ids or flags from the request, or merge the reply into
 * an object the caller passed in. The handlers hold no state, so a fresh instance can serve each
 * reply.
 */
package com.pellavik.apis;

import com.pellavik.apis.DataObjectManager.*;
import com.pellavik.menu.Categories;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One handler per server reply. Each parser takes the raw reply (null or "" when the request
 * failed) and returns null when it cannot be read, unless its comment says otherwise. JSON keys are
 * the public field names of the DataObjectManager classes; dates are "yyyy-MM-dd HH:mm:ss".
 * Three reply shapes: port 9080 {"status","message","data"}, port 8080 {"success","data"},
 * query_json {"data"}.
 */
public class JSONHandlers {

	/**
	 * Used for every Date field in fill. A new SimpleDateFormat with Locale.US is built per field,
	 * so no formatter instance is shared between calls and parsing does not depend on the device
	 * locale.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Any exception, including the one raised for a failed request's null or empty text, is caught
	 * and becomes null, so callers test for null instead of catching.
	 */
	private static JSONObject toJSON(String result) {
		try {
			return new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * optJSONObject gives null both when "data" is missing and when it holds something other than
	 * an object, such as an array or a string.
	 */
	private static JSONObject getDataObject(String result) {
		JSONObject json = toJSON(result);
		return json == null ? null : json.optJSONObject("data");
	}

	/**
	 * Null when "data" is absent or is not an array; toList then returns a null list rather than
	 * an empty one.
	 */
	private static JSONArray getDataArray(String result) {
		JSONObject json = toJSON(result);
		return json == null ? null : json.optJSONArray("data");
	}

	/**
	 * Sets every public field of obj whose name is a non-null key of json, and returns obj.
	 */
	private static <T> T fill(JSONObject json, T obj) throws Exception {
		// getFields lists public fields, inherited ones included, so the keys of a parent class
		// are filled too.
		for (Field field : obj.getClass().getFields()) {
			String key = field.getName();
			// isNull is true for a missing key as well as a JSON null, so such fields, like static
			// ones, keep whatever the constructor or the caller put there.
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(key))
				continue;
			// Each value is read with the strict getter for the field's declared type, so a value
			// of the wrong kind throws out of fill and leaves the fields written so far in place.
			// Any other class type is built by recursion from a nested JSON object, which needs a
			// public no-argument constructor.
			Class<?> type = field.getType();
			if (type == String.class)
				field.set(obj, json.getString(key));
			else if (type == int.class)
				field.setInt(obj, json.getInt(key));
			else if (type == long.class)
				field.setLong(obj, json.getLong(key));
			else if (type == double.class)
				field.setDouble(obj, json.getDouble(key));
			else if (type == boolean.class)
				field.setBoolean(obj, json.getBoolean(key));
			else if (type == Date.class)
				field.set(obj, new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(json.getString(key)));
			else if (type == ArrayList.class)
				field.set(obj, toList(json.getJSONArray(key), getElementClass(field)));
			else
				field.set(obj, fill(json.getJSONObject(key), type.getConstructor().newInstance()));
		}
		// Returns the same instance it was given, which is how CreateInvitationHandler and
		// GetAllRouteStopHandler merge a reply into the caller's object.
		return obj;
	}

	private static Class<?> getElementClass(Field field) {
		// The price list is declared with the base class, but its elements are read as FoodPrice
		if (field.getDeclaringClass() == FoodCriterias.class && field.getName().equals("prices"))
			return FoodPrice.class;
		// Every other list field must be declared with a type argument, such as
		// ArrayList<Gathering>. That argument, read from the field's generic signature, is the
		// class each element is built as.
		return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	}

	/**
	 * cls needs a public no-argument constructor. Any failure in construction or filling is
	 * printed and becomes null, so one bad field discards the whole object.
	 */
	private static <T> T toObject(JSONObject json, Class<T> cls) {
		try {
			return fill(json, cls.getConstructor().newInstance());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The cast to T is unchecked: the list's declared type comes from the caller while the element
	 * class comes from cls, which GetBloggersByCategoryHandler and GetFoodGirlsHandler rely on.
	 */
	@SuppressWarnings("unchecked")
	private static <T> ArrayList<T> toList(JSONArray array, Class<?> cls) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		// An exception on any element propagates out of the loop, so no partial list is ever
		// returned.
		for (int i = 0; i < array.length(); i++) {
			if (cls == String.class)
				list.add((T) array.getString(i));
			else
				list.add((T) fill(array.getJSONObject(i), cls.getConstructor().newInstance()));
		}
		return list;
	}

	/**
	 * Null when the reply has no "data" array or when any element fails. An empty array gives an
	 * empty list, not null.
	 */
	private static <T> ArrayList<T> toList(String result, Class<?> cls) {
		JSONArray array = getDataArray(result);
		if (array == null)
			return null;
		try {
			return toList(array, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stays null when the post list cannot be read; GetBlogPostHandler turns that null into an
	 * empty SimplePost.
	 */
	private static SimplePost toSimplePost(String result) {
		ArrayList<PostItem> posts = toList(result, PostItem.class);
		if (posts == null)
			return null;
		SimplePost post = new SimplePost();
		post.posts = posts;
		return post;
	}

	// ****************** Member and gathering (port 9080) ******************

	// {"status":"success"|"fail","message":"..."}
	public static class APIStatusHandler {
		/**
		 * Fills APIStatus from the top-level object, because status and message are not nested
		 * under data.
		 */
		public APIStatus parser(String result) {
			JSONObject json = toJSON(result);
			return json == null ? null : toObject(json, APIStatus.class);
		}
	}

	// {"status":"success","message":"<user token>"}; on failure message is the error text
	public static class LoginHandler {
		/**
		 * Reuses APIStatusHandler, since the login reply has the same shape.
		 */
		public APIStatus parser(String result) {
			return new APIStatusHandler().parser(result);
		}
	}

	// {"status":"success","data":{"fbId","username","thumbnail"}}, else {"status":"fail","message":"..."}
	// Returns a User on success, otherwise the APIStatus
	public static class GetProfileHandler {
		/**
		 * The return type is Object, so callers must test with instanceof. The result is a User
		 * only when status is "success" and data is an object; otherwise it is an APIStatus
		 * carrying the message, or null if filling fails.
		 */
		public Object parser(String result) {
			JSONObject json = toJSON(result);
			if (json == null)
				return null;
			if ("success".equals(json.optString("status")) && json.optJSONObject("data") != null)
				return toObject(json.optJSONObject("data"), User.class);
			return toObject(json, APIStatus.class);
		}
	}

	// {"status":"success","message":"...","data":{"fbId","username","thumbnail"}}
	// Never null: an empty User when the reply cannot be read
	public static class FacebookRegisterHandler {
		/**
		 * Falls back to new User() both when data is absent and when filling fails, so a null
		 * check cannot tell an unreadable reply apart from an empty user.
		 */
		public User parser(String result) {
			JSONObject data = getDataObject(result);
			User user = data == null ? null : toObject(data, User.class);
			return user == null ? new User() : user;
		}
	}

	// {"status":"success"|"fail","message":"..."}; never null, FALSE when not "success"
	public static class NewSuccessHandler {
		public Boolean parser(String result) {
			JSONObject json = toJSON(result);
			// optString gives an empty string when status is missing, which fails the comparison
			// and yields false.
			return json != null && "success".equals(json.optString("status"));
		}
	}

	// {"status":"success","data":["<eat image url>","<entertain>","<blog>","<trend>","<coupon>","<life>"]}
	public static class GetMainCatThumbnaiHandler {
		public ArrayList<String> parser(String result) {
			return toList(result, String.class);
		}
	}

	// {"status":"success","data":[{"postDate","type":"gathering"|"blog","shareLink","isLiked","likeCount",
	//   "gathering":{Gathering, "restaurant":{"thumbnail",...}},"blogger":{Profile},"blog":{PostItem}}]}
	public static class GetFriendFeedsHandler {
		/**
		 * Each FriendFeed's nested gathering, blogger and blog objects are filled by fill's
		 * recursion; keys missing for a feed's type leave those fields unset.
		 */
		public ArrayList<FriendFeed> parser(String result) {
			return toList(result, FriendFeed.class);
		}
	}

	// {"status":"success","data":{"id","title","link","gatheringTime","isPrivate","isFinished","myStatus",
	//   "creator":{FacebookFriend},"joinList":[{FacebookFriend}],"restaurant":{Restaurant}}}
	// The id is set from the requested gathering id
	public static class GetGatheringDetailHandler {
		/**
		 * The requested id overwrites any id the reply carries, and it is set only when parsing
		 * succeeded.
		 */
		public Gathering parser(String result, String gatheringId) {
			JSONObject data = getDataObject(result);
			Gathering gathering = data == null ? null : toObject(data, Gathering.class);
			if (gathering != null)
				gathering.id = gatheringId;
			return gathering;
		}
	}

	// {"status":"success","data":{Gathering as in GetGatheringDetailHandler, with "id" and "link"}}
	public static class CreateGatheringHandler {
		public Gathering parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, Gathering.class);
		}
	}

	// {"status":"success","data":[{Gathering}]}
	public static class GetGatheringListHandler {
		public ArrayList<Gathering> parser(String result) {
			return toList(result, Gathering.class);
		}
	}

	// {"status":"success","data":"<address text>"}
	public static class GetPlaceByLocationHandler {
		public String parser(String result) {
			JSONObject json = toJSON(result);
			// isNull covers both a missing data key and a JSON-null one, so null means no address.
			// optString returns a non-string data value as its text form.
			return json == null || json.isNull("data") ? null : json.optString("data");
		}
	}

	// ****************** Roadshow api (port 8080) ******************

	// {"success":true|false}; never null, FALSE when the reply cannot be read
	public static class SuccessHandler {
		public Boolean parser(String result) {
			JSONObject json = toJSON(result);
			// optBoolean gives false when success is missing, so a failed reply and an unreadable
			// one both come back as false.
			return json != null && json.optBoolean("success");
		}
	}

	// {"success":true,"data":{"facebookFollowers":[{FacebookFriend}],"otherFollowers":[{FacebookFriend}]}}
	public static class GetRestaurantFollowersHandler {
		public GetEntityFollowerItem parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, GetEntityFollowerItem.class);
		}
	}

	// {"success":true,"data":["<food map id>",...]} (the user's maps holding the restaurant)
	public static class GetRestaurantFoodMapHandler {
		public ArrayList<String> parser(String result) {
			return toList(result, String.class);
		}
	}

	// {"success":true,"data":[{"id","name","thumbnail","restaurantNum","isBookmarked","owner":{FacebookFriend},
	//   "followFriends":[..],"otherFriends":[..],"restaurants":[{Restaurant}]}]}
	// Flags: isFriend, isStar, isBookmarked; with isBookmarked every map is marked bookmarked
	public static class GetFoodMapHandler {
		/**
		 * Only flags[2] changes the result; with fewer than three flags each map keeps the
		 * isBookmarked the server sent. For example, parser(r, false, false, true) marks every map
		 * as bookmarked.
		 */
		public FoodMapPost parser(String result, boolean... flags) {
			ArrayList<FoodMapItem> items = toList(result, FoodMapItem.class);
			if (items == null)
				return null;
			FoodMapPost post = new FoodMapPost();
			post.mFoodMapItems = items;
			if (flags.length > 2 && flags[2]) {
				for (FoodMapItem item : items)
					item.isBookmarked = true;
			}
			return post;
		}
	}

	// {"success":true,"data":[{"id","name","thumbnail","coverUrl","bookmark"}]}
	public static class GetFoodMapStarListHandler {
		public FoodStarPost parser(String result) {
			ArrayList<FacebookFriend> friends = toList(result, FacebookFriend.class);
			if (friends == null)
				return null;
			FoodStarPost post = new FoodStarPost();
			post.friends = friends;
			return post;
		}
	}

	// {"success":true,"data":<number of followers>}
	public static class GetRestaurantFollowerNumHandler {
		public Integer parser(String result) {
			JSONObject json = toJSON(result);
			// has rejects only a missing data key; optInt turns a JSON-null or non-numeric data
			// into 0, so {"data":"x"} yields 0 rather than null.
			return json == null || !json.has("data") ? null : json.optInt("data");
		}
	}

	// {"success":true,"data":{FoodMapItem as in GetFoodMapHandler, with "restaurants"}}
	public static class GetFoodMapRestaurantHandler {
		public FoodMapDetailPost parser(String result) {
			JSONObject data = getDataObject(result);
			// Null when data is missing or filling fails; otherwise the item, with its filled
			// restaurants list, is wrapped in a FoodMapDetailPost.
			FoodMapItem item = data == null ? null : toObject(data, FoodMapItem.class);
			if (item == null)
				return null;
			FoodMapDetailPost post = new FoodMapDetailPost();
			post.foodMapItem = item;
			return post;
		}
	}

	// {"success":true,"data":{"id":"<new food map id>"}}
	public static class CreateFoodMapHandler {
		public String parser(String result) {
			JSONObject data = getDataObject(result);
			// optString returns a numeric id as its decimal text, so {"id":12} gives "12".
			return data == null || data.isNull("id") ? null : data.optString("id");
		}
	}

	// {"success":true,"data":[{"id","name","thumbnail","bookmark"}]}
	public static class GetFoodMapFriendListHandler {
		public ArrayList<FacebookFriend> parser(String result) {
			return toList(result, FacebookFriend.class);
		}
	}

	// {"success":true,"data":{"idString","isSelf","isCanceled","isFinished","partyDate","nameString","otherString",
	//   "urlString","generatedUrlString","joined","invited","ownerFriend":{..},"restaurant":{..},"friends":[{FacebookFriend}]}}
	public static class GetInvitationDetailHandler {
		public PartyItem parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, PartyItem.class);
		}
	}

	// {"success":true,"data":[{PartyItem}]}
	public static class GetInvitationListHandler {
		public ArrayList<PartyItem> parser(String result) {
			return toList(result, PartyItem.class);
		}
	}

	// {"success":true,"data":{"idString","generatedUrlString","virtualIdString":"<id>,<id>"}}
	// The fields are written onto the item that was sent, which is returned
	public static class CreateInvitationHandler {
		public PartyItem parser(String result, PartyItem partyItem) {
			JSONObject data = getDataObject(result);
			try {
				// fill writes straight onto partyItem, so after a failure partway through, the
				// item may already hold some new values even though null is returned.
				return data == null ? null : fill(data, partyItem);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	// {"success":true,"data":[{BusRouteResult as in SearchNearByRouteHandler}]} -> route numbers of the routes
	public static class GetRelatedBusRouteByLocationHandler {
		public ArrayList<String> parser(String result) {
			// Reuses the nearby-route parser because this reply has the same shape.
			ArrayList<BusRouteResult> results = new SearchNearByRouteHandler().parser(result);
			if (results == null)
				return null;
			ArrayList<String> routes = new ArrayList<String>();
			// Collects route numbers across all results, keeping first-seen order and dropping
			// repeats: results holding routes 1, 2 and 2, 5 give [1, 2, 5]. contains is a linear
			// scan, so the cost grows with the square of the route count.
			for (BusRouteResult item : results) {
				for (BusRoute route : item.busRoutes) {
					if (!routes.contains(route.route_no))
						routes.add(route.route_no);
				}
			}
			return routes;
		}
	}

	// First POST (session ""): {"success":true,"session":"<session>"} when the trip needs a change of bus,
	// else no session and the direct routes as SearchBusOneRouteHandler reads; the POST with the session is
	// answered as SearchBusTransitRouteHandler reads
	public static class SearchBusRouteIsTransitHandler {
		public String parser(String result) {
			JSONObject json = toJSON(result);
			// optString gives "" when session is absent, so a null return means either an
			// unreadable reply or one that carries direct routes instead of a session.
			return json == null || json.optString("session").length() == 0 ? null : json.optString("session");
		}
	}

	// {"success":true,"data":[{"busRoutes":[{first leg BusRoute},{second leg BusRoute}]}]}
	public static class SearchBusTransitRouteHandler {
		public ArrayList<BusRouteResult> parser(String result) {
			ArrayList<BusRouteResult> results = toList(result, BusRouteResult.class);
			if (results != null) {
				// Every result is marked as a transit trip after filling, overriding any isTransit
				// value the reply may carry.
				for (BusRouteResult item : results)
					item.isTransit = true;
			}
			return results;
		}
	}

	// {"success":true,"data":[{"busRoutes":[{"route_no","bound","dest","air_cond_fare","startBusStop":[{BusStopItem}],"endBusStop":[..]}]}]}
	public static class SearchBusOneRouteHandler {
		public ArrayList<BusRouteResult> parser(String result) {
			return toList(result, BusRouteResult.class);
		}
	}

	// {"success":true,"data":[{"busRoutes":[{BusRoute with "startBusStop" = the nearby stop}]}]}
	public static class SearchNearByRouteHandler {
		public ArrayList<BusRouteResult> parser(String result) {
			return toList(result, BusRouteResult.class);
		}
	}

	// {"success":true,"data":[{"busRoutes":[{BusRoute}]}]} (one result per bound of the route)
	public static class SearchRouteNumberHandler {
		public ArrayList<BusRouteResult> parser(String result) {
			return toList(result, BusRouteResult.class);
		}
	}

	// {"success":true,"data":{"busStopsArray":[{BusStopItem of bound 1}],"busStopsArray2":[{BusStopItem of bound 2}]}}
	// The stops are written onto the route that was sent, which is returned
	public static class GetAllRouteStopHandler {
		public BusRoute parser(String result, BusRoute busRoute) {
			JSONObject data = getDataObject(result);
			try {
				// The two stop lists are filled into the given busRoute; its other fields keep
				// what the caller set unless the data object also carries those keys.
				return data == null ? null : fill(data, busRoute);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	// {"success":true,"data":{"hk":[{"name","places":[{"name","latitude","longitude"}]}],"kln":[..],"nt":[..]}}
	public static class GetBusStopsHandler {
		public BusStops parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, BusStops.class);
		}
	}

	// {"success":true,"data":{Coupon}}
	public static class GetUserValidCouponHandler {
		public Coupon parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, Coupon.class);
		}
	}

	// {"success":true|false,"error_msg":"..."}
	public static class RedeemCouponHandler {
		public RedeemCouponResult parser(String result) {
			JSONObject json = toJSON(result);
			// Read from the top level, because success and error_msg are not nested under data.
			return json == null ? null : toObject(json, RedeemCouponResult.class);
		}
	}

	// {"success":true|false,"error_msg":"..."}
	public static class BookmarkCouponFromSchemeHandler {
		public BookmarkCouponFromSchemeResult parser(String result) {
			JSONObject json = toJSON(result);
			return json == null ? null : toObject(json, BookmarkCouponFromSchemeResult.class);
		}
	}

	// {"success":true,"data":<number of new coupons>}
	public static class GetNumOfNewCouponHandler {
		public Integer parser(String result) {
			// Shares the follower-count parser, since both replies carry a bare number in data; a
			// non-numeric data therefore also gives 0 here.
			return new GetRestaurantFollowerNumHandler().parser(result);
		}
	}

	// {"success":true,"data":[{"coupon_id","category_id","title","description","image","total_coupon","remaining_coupon",
	//   "is_locked","t_and_c","is_bookmark","is_expired","is_new"}]}
	public static class GetCouponHandler {
		public Coupons parser(String result) {
			ArrayList<Coupon> list = toList(result, Coupon.class);
			if (list == null)
				return null;
			Coupons coupons = new Coupons();
			coupons.coupons = list;
			return coupons;
		}
	}

	// {"success":true,"data":[{"voted","position"}]}
	public static class GetHKTop10UserVoteHandler {
		public ArrayList<GetHKTop10UserVoteResult> parser(String result) {
			return toList(result, GetHKTop10UserVoteResult.class);
		}
	}

	// {"success":true,"data":[{"percentage","position"}]}
	public static class GetHKTop10VoteHandler {
		public ArrayList<GetHKTop10VoteResult> parser(String result) {
			return toList(result, GetHKTop10VoteResult.class);
		}
	}

	// {"success":true,"data":[{"blogger_id"}]}
	public static class GetBookmarkBloggerHandler {
		public ArrayList<GetBookmarkBloggerResult> parser(String result) {
			return toList(result, GetBookmarkBloggerResult.class);
		}
	}

	// {"success":true,"data":[{PostItem,"campaign_link"}]}
	public static class GetLandingCampaignHandler {
		public ArrayList<FeaturedAreaPost> parser(String result) {
			return toList(result, FeaturedAreaPost.class);
		}
	}

	// ****************** Read api (query_json) ******************

	// {"data":[{"id":"food"|"流行當道"|"blog"|"香港十大","subCategories":[{"id","name",
	//   "subSubCategories":[{"id","name","isIce":"0"|"1"}]}]}]}
	// Starts from the fixed table, adds the server's sub-categories after the fixed ones, then the
	// star list under food
	public static class GetAllCategoryHandler {
		public Categories parser(String result) {
			JSONArray array = getDataArray(result);
			if (array == null)
				return null;
			try {
				// getCategory looks up the main categories already in this new table, so the
				// server reply can only extend them.
				Categories categories = new Categories();
				for (int i = 0; i < array.length(); i++) {
					JSONObject main = array.getJSONObject(i);
					// Main ids that getCategory does not find are skipped, so the server cannot
					// add a new main category.
					Categories.MainCategory mainCat = categories.getCategory(main.getString("id"));
					if (mainCat == null)
						continue;
					// Strict getters are used throughout: a missing subCategories, name or isIce
					// anywhere throws, and the whole result becomes null rather than a partly
					// built tree.
					JSONArray subs = main.getJSONArray("subCategories");
					for (int j = 0; j < subs.length(); j++) {
						JSONObject sub = subs.getJSONObject(j);
						Categories.SubCategory subCat = new Categories.SubCategory(sub.getString("id"),
								sub.getString("name"));
						JSONArray subSubs = sub.getJSONArray("subSubCategories");
						for (int k = 0; k < subSubs.length(); k++) {
							JSONObject subSub = subSubs.getJSONObject(k);
							// isIce is passed on as the raw "0" or "1" string, not converted to a
							// boolean.
							subCat.addSubSubCategory(new Categories.SubSubCategory(subSub.getString("id"),
									subSub.getString("name"), subSub.getString("isIce")));
						}
						mainCat.addSubCategory(subCat);
					}
				}
				// addStarList runs last, after every server sub-category is in place, and its
				// return value is what the caller receives.
				return Categories.addStarList(categories);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	// {"data":{"content":"<html text>"}}
	public static class GetTNCHandler {
		public GetTNCResult parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, GetTNCResult.class);
		}
	}

	// {"data":[{PostItem with "lifeSpecialUrl"}]}
	public static class GetLifeSpecialByCategoryHandler {
		public SimplePost parser(String result) {
			return toSimplePost(result);
		}
	}

	// {"data":[{"post_id","order":"1".."10","title","content","videoImages":[{"image","video_link"}]}]}
	public static class GetHKTop10DetailByIdHandler {
		public ArrayList<HKTop10Item> parser(String result) {
			return toList(result, HKTop10Item.class);
		}
	}

	// {"data":{"post_id","title","content"}}
	public static class GetHKTop10InfoByIdHandler {
		public DetailItem parser(String result) {
			// Reuses the trend detail parser; this reply carries only post_id, title and content,
			// so the other DetailItem fields keep their defaults.
			return new GetTrendDetailByIdHandler().parser(result);
		}
	}

	// {"data":[{"post_id","main_cat","sub_cat","full_cat_title","portrait_image","thumbnail","coverflow","title",
	//   "description","post_content","postType","lifeSpecialUrl"}]}
	public static class GetHKTop10PostByCategoryHandler {
		public SimplePost parser(String result) {
			return toSimplePost(result);
		}
	}

	// {"data":[{PostItem}]}
	public static class GetTopPostHandler {
		public ArrayList<PostItem> parser(String result) {
			return toList(result, PostItem.class);
		}
	}

	// {"data":{"id","name","full_cat_title","thumbnail","intro"}}
	public static class GetBloggerInformationByIdHandler {
		public Blogger parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, Blogger.class);
		}
	}

	// {"data":{DetailItem,"blogger":{"id","name","thumbnail","full_cat_title"}}}
	public static class GetBlogDetailHandler {
		public BlogDetailItem parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, BlogDetailItem.class);
		}
	}

	// {"data":[{PostItem}]}; never null, an empty SimplePost when the reply cannot be read
	public static class GetBlogPostHandler {
		public SimplePost parser(String result) {
			SimplePost post = toSimplePost(result);
			// Unlike the other SimplePost handlers, this one never returns null.
			return post == null ? new SimplePost() : post;
		}
	}

	// {"data":[{"id","name","full_cat_title","thumbnail","intro","isBookmarked"}]} -> Blogger elements
	public static class GetBloggersByCategoryHandler {
		public ArrayList<Profile> parser(String result) {
			// Elements are built as Blogger, so Blogger's own public fields are filled, although
			// the list is typed as Profile.
			return toList(result, Blogger.class);
		}
	}

	// {"data":{DetailItem,"coverflow":[{DetailItem}, one per entry of "videoImages"]}}
	public static class GetTrendCoverflowDetailByIdHandler {
		public CoverflowDetailItem parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, CoverflowDetailItem.class);
		}
	}

	// {"data":{"post_id","cat_id","title","content","share_link","couponIds":["<id>"],"restaurants":[{Restaurant}],
	//   "videoImages":[{"image","video_link"}]}}
	public static class GetTrendDetailByIdHandler {
		public DetailItem parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, DetailItem.class);
		}
	}

	// {"data":[{PostItem}]}
	public static class GetTrendPostByCategoryHandler {
		public SimplePost parser(String result) {
			return toSimplePost(result);
		}
	}

	// {"data":{CoverflowDetailItem,"foodGirl":{"id","name","thumbnail","full_cat_title"}}}
	public static class GetFoodCoverflowDetailByIdHandler {
		public CoverflowDetailItem parser(String result) {
			JSONObject data = getDataObject(result);
			// Built as FoodCoverflowDetailItem so the nested foodGirl object is filled; callers
			// reach it by casting the returned CoverflowDetailItem.
			return data == null ? null : toObject(data, FoodCoverflowDetailItem.class);
		}
	}

	// {"data":[{PostItem}]}
	public static class GetFoodGirlPostByIdHandler {
		public SimplePost parser(String result) {
			return toSimplePost(result);
		}
	}

	// {"data":{"id","coverflow":[{"image","video_link"}]}}
	public static class GetFoodGirlGalleryByIdHandler {
		public FoodGirl parser(String result) {
			// Reuses the information parser; only the keys present in this reply, id and
			// coverflow, are filled, and the rest of FoodGirl stays unset.
			return new GetFoodGirlInformationByIdHandler().parser(result);
		}
	}

	// {"data":{"id","name","full_cat_title","thumbnail","intro","galleryCoverImage"}}
	public static class GetFoodGirlInformationByIdHandler {
		public FoodGirl parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, FoodGirl.class);
		}
	}

	// {"data":[{"id","name","full_cat_title","thumbnail","intro","galleryCoverImage"}]} -> FoodGirl elements
	public static class GetFoodGirlsHandler {
		public ArrayList<Profile> parser(String result) {
			// Elements are FoodGirl instances held in a Profile list, so FoodGirl's own fields
			// such as galleryCoverImage are filled.
			return toList(result, FoodGirl.class);
		}
	}

	// {"data":{DetailItem,"foodGirl":{"id","name","thumbnail","full_cat_title"}}}
	public static class GetFoodDetailByIdHandler {
		public DetailItem parser(String result) {
			JSONObject data = getDataObject(result);
			// Built as FoodDetailItem so foodGirl is filled; it is returned through the DetailItem
			// type.
			return data == null ? null : toObject(data, FoodDetailItem.class);
		}
	}

	// {"data":[{PostItem}]}
	public static class GetFoodPostByCategoryHandler {
		public SimplePost parser(String result) {
			return toSimplePost(result);
		}
	}

	// {"data":[{PostItem}]}
	public static class GetLandingPostHandler {
		public ArrayList<PostItem> parser(String result) {
			return toList(result, PostItem.class);
		}
	}

	// {"data":[{"id","name","cuisine_name","dish_name","address","phone","price_range","latitude","longitude",
	//   "thumbnail","isFeatured"}]} (latitude and longitude as numeric strings)
	public static class GetNearByRestaurantsByLocationHandler {
		public ArrayList<Restaurant> parser(String result) {
			// Each coordinate is read with the getter for the field's declared type; org.json
			// converts a numeric string when the field is a double.
			return toList(result, Restaurant.class);
		}
	}

	// {"data":{Restaurant,"post_content","videoImages":[{"image","video_link"}],"couponIds":["<id>"]}}
	public static class GetRestaurantDetailByIdHandler {
		public Restaurant parser(String result) {
			JSONObject data = getDataObject(result);
			return data == null ? null : toObject(data, Restaurant.class);
		}
	}

	// {"data":[{Restaurant}]}
	public static class GetRestaurantsByCriteriasHandler {
		public ArrayList<Restaurant> parser(String result) {
			return toList(result, Restaurant.class);
		}
	}

	// {"data":{"prices":[{"id","name","minValue","maxValue"}],"cuisines":[{"id","name"}],"dishs":[..],
	//   "specialChoices":[..],"districts":[{"id","name","names":[{"id","name"}]}]}}
	public static class GetFoodCriteriasHandler {
		public FoodCriterias parser(String result) {
			JSONObject data = getDataObject(result);
			// The prices elements become FoodPrice through getElementClass, while cuisines, dishs
			// and the other lists use the element classes they are declared with.
			return data == null ? null : toObject(data, FoodCriterias.class);
		}
	}
}
