package com.pellavik.server;

// Part of the backend stand-in (see BackendServer): port 8080, the ".is" routes under /roadshow/api/
// (replies {"success":bool} with "data" or "error_msg"): coupons, food maps, invitations, KMB bus (BusRoutes),
// blogger bookmarks, HK top-10 votes, push settings and the landing campaign.

import com.pellavik.server.BackendServer.Params;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IposApi implements BackendServer.Api {

	private static final String PREFIX = "/roadshow/api/";

	@Override
	public Object handle(String path, Params p) throws Exception {
		if (!path.startsWith(PREFIX) || path.indexOf('/', PREFIX.length()) < 0)
			return null;
		String family = path.substring(PREFIX.length(), path.indexOf('/', PREFIX.length()));
		String action = path.substring(path.lastIndexOf('/') + 1);
		switch (family) {
		case "coupon":
			return coupon(action, p);
		case "foodprint":
			return foodprint(action, p);
		case "gathering":
			return invitation(action, p);
		case "kmb":
			return BusRoutes.kmb(action, p);
		case "blog":
			return blog(action, p);
		case "hktop10":
			return hktop10(action, p);
		case "push":
		case "auth":
		case "campaign":
			return other(action, p);
		default:
			return null;
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	static JSONObject ok(Object data) throws JSONException {
		return ok().put("data", data == null ? JSONObject.NULL : data);
	}

	static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("success", false).put("error_msg", message);
	}

	/** The caller's Facebook id, or null when a token is sent that is not this user's. */
	private static String me(Params p) {
		String facebookId = p.get("facebook_id");
		String token = p.get("token");
		if (token != null && facebookId != null && !facebookId.equals(Store.facebookIdByToken(token)))
			return null;
		return facebookId;
	}

	// ****************** coupon ******************

	private Object coupon(String action, Params p) throws JSONException {
		String user = p.get("user_id");
		JSONArray coupons = Store.food.getJSONArray("coupons");
		JSONObject coupon = Store.find(coupons, "coupon_id", String.valueOf(p.get("coupon_id")));
		switch (action) {
		case "get_coupon.is":
			JSONArray list = new JSONArray();
			for (int i = 0; i < coupons.length(); i++) {
				if (!Store.set("coupon-deleted:" + user).contains(coupons.getJSONObject(i).getString("coupon_id")))
					list.put(couponFor(coupons.getJSONObject(i), user));
			}
			return ok(list);
		case "get_number_new_coupon.is":
			int count = 0;
			for (int i = 0; i < coupons.length(); i++)
				count += coupons.getJSONObject(i).optBoolean("is_new") ? 1 : 0;
			return ok(count);
		case "get_user_valid_coupon.is":
			if (coupon == null || coupon.optBoolean("is_expired") || coupon.optInt("remaining_coupon") <= 0
					|| Store.set("coupon-redeemed:" + user).contains(coupon.getString("coupon_id")))
				return fail("此優惠券已失效");
			return ok(couponFor(coupon, user));
		case "unlock_coupon.is":
			if (coupon == null || coupon.optBoolean("is_expired"))
				return fail("找不到此優惠券");
			Store.set("coupon-unlocked:" + user).add(coupon.getString("coupon_id"));
			return ok();
		case "bookmark.is":
			if (coupon == null)
				return fail("找不到此優惠券");
			// An expired or sold-out coupon cannot be kept: the app's delete button sends this, and the
			// coupon leaves the member's list.
			if (coupon.optBoolean("is_expired") || coupon.optInt("remaining_coupon") <= 0) {
				Store.set("coupon-deleted:" + user).add(coupon.getString("coupon_id"));
				return fail("找不到此優惠券");
			}
			if ("1".equals(p.get("bookmark")))
				Store.set("coupon-bookmarked:" + user).add(coupon.getString("coupon_id"));
			else
				Store.set("coupon-bookmarked:" + user).remove(coupon.getString("coupon_id"));
			return ok().put("error_msg", "");
		case "redeem.is":
			coupon = null;
			for (int i = 0; i < coupons.length(); i++) {
				if (Store.contains(coupons.getJSONObject(i).optJSONArray("qr_ids"), p.get("qr_id")))
					coupon = coupons.getJSONObject(i);
			}
			if (coupon == null)
				return fail("二維碼無效");
			String id = coupon.getString("coupon_id");
			if (couponFor(coupon, user).getInt("is_locked") != 0)
				return fail("此優惠券尚未解鎖");
			if (coupon.optBoolean("is_expired"))
				return fail("此優惠券已過期");
			if (Store.set("coupon-redeemed:" + user).contains(id))
				return fail("此優惠券已經使用");
			if (coupon.optInt("remaining_coupon") <= 0)
				return fail("此優惠券已換完");
			coupon.put("remaining_coupon", coupon.getInt("remaining_coupon") - 1);
			Store.set("coupon-redeemed:" + user).add(id);
			return ok().put("error_msg", "");
		default:
			return null;
		}
	}

	private static JSONObject couponFor(JSONObject coupon, String user) throws JSONException {
		String id = coupon.getString("coupon_id");
		JSONObject item = Store.copy(coupon);
		item.remove("qr_ids");
		item.put("is_locked", coupon.optInt("is_locked") != 0 && !Store.set("coupon-unlocked:" + user).contains(id) ? 1 : 0);
		item.put("is_bookmark", Store.set("coupon-bookmarked:" + user).contains(id));
		return item;
	}

	// ****************** foodprint (food maps) ******************

	private Object foodprint(String action, Params p) throws JSONException {
		JSONArray maps = Store.social.getJSONArray("foodmaps");
		JSONObject map = Store.find(maps, "id", String.valueOf(p.get("foodprint_id")));
		String restaurantId = p.get("restaurant_id");
		// The person who owns or follows: the Facebook id when one is sent, else the member's email.
		// A friend's maps are asked for with the friend's id and the caller's token.
		String facebookId = p.get("facebook_id");
		if (facebookId != null && me(p) == null && !action.equals("get_friend_foodprint.is"))
			return fail("Facebook 登入已過期");
		String me = facebookId == null || facebookId.isEmpty() ? p.get("user_id") : facebookId;
		JSONArray list = new JSONArray();
		switch (action) {
		case "get_foodprint.is":
			for (int i = 0; i < maps.length(); i++) {
				if (isMine(maps.getJSONObject(i), p))
					list.put(mapItem(maps.getJSONObject(i), me));
			}
			return ok(list);
		case "create_foodprint.is":
			String id = Store.newId("m");
			maps.put(new JSONObject().put("id", id).put("owner", me).put("name", p.get("title"))
					.put("thumbnail", BackendServer.BASE + "img/map-" + id + ".png")
					.put("restaurants", new JSONArray()).put("followers", new JSONArray()));
			return ok(new JSONObject().put("id", id));
		case "update_foodprint.is":
			if (map == null)
				return fail("找不到此版圖");
			map.put("name", p.get("title"));
			return ok();
		case "delete_foodprint.is":
			if (map == null)
				return fail("找不到此版圖");
			Store.remove(maps, map);
			return ok();
		case "get_foodprint_restaurant.is":
			return ok(map == null ? null : mapItem(map, null));
		case "update_foodprint_restaurant.is":
			if (map == null || Store.restaurant(restaurantId) == null)
				return fail("找不到此版圖");
			Store.toggle(map.getJSONArray("restaurants"), restaurantId, "1".equals(p.get("action")));
			return ok();
		case "get_restaurant_follower_num.is":
			return ok(restaurantFollowers(restaurantId).size());
		case "get_restaurant_follower.is":
			return ok(followers(restaurantFollowers(restaurantId), me));
		case "get_restaurant_foodprint.is":
			for (int i = 0; i < maps.length(); i++) {
				if (isMine(maps.getJSONObject(i), p) && Store.contains(maps.getJSONObject(i).getJSONArray("restaurants"), restaurantId))
					list.put(maps.getJSONObject(i).getString("id"));
			}
			return ok(list);
		case "get_foodprint_friend_list.is":
			JSONArray friends = Store.friendsOf(me);
			for (int i = 0; i < friends.length(); i++) {
				List<String> restaurants = new ArrayList<String>();
				for (int j = 0; j < maps.length(); j++) {
					JSONArray ids = maps.getJSONObject(j).getJSONArray("restaurants");
					for (int k = 0; maps.getJSONObject(j).getString("owner").equals(friends.getString(i)) && k < ids.length(); k++) {
						if (!restaurants.contains(ids.getString(k)))
							restaurants.add(ids.getString(k));
					}
				}
				list.put(Store.person(friends.getString(i)).put("bookmark", restaurants.size()));
			}
			return ok(list);
		case "get_friend_foodprint.is":
		case "get_star_foodprint.is":
			String viewer = Store.facebookIdByToken(p.get("token"));
			for (int i = 0; i < maps.length(); i++) {
				if (maps.getJSONObject(i).getString("owner").equals(p.get("facebook_id")))
					list.put(mapItem(maps.getJSONObject(i), viewer));
			}
			return ok(list);
		case "get_bookmarked_foodprint.is":
			for (int i = 0; i < maps.length(); i++) {
				if (Store.contains(maps.getJSONObject(i).getJSONArray("followers"), me))
					list.put(mapItem(maps.getJSONObject(i), me));
			}
			return ok(list);
		case "bookmark_friend_foodprint.is":
			if (map == null)
				return fail("找不到此版圖");
			Store.toggle(map.getJSONArray("followers"), me, "1".equals(p.get("bookmark")));
			return ok();
		case "get_foodprint_star_list.is":
			JSONArray users = Store.social.getJSONArray("facebook");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (user.optBoolean("star"))
					list.put(Store.person(user.getString("id")).put("bookmark",
							Store.contains(starFollowers(user.getString("id")), me) ? 1 : 0));
			}
			return ok(list);
		case "bookmark_star_foodprint.is":
			if (Store.facebookUser(p.get("star_id")) == null)
				return fail("找不到此星級用戶");
			Store.toggle(starFollowers(p.get("star_id")), me, "1".equals(p.get("bookmark")));
			return ok();
		case "get_star_follower.is":
			List<String> ids = new ArrayList<String>();
			JSONArray starFollowers = starFollowers(p.get("star_id"));
			for (int i = 0; i < starFollowers.length(); i++)
				ids.add(starFollowers.getString(i));
			JSONObject item = followers(ids, Store.facebookIdByToken(p.get("token")));
			return ok(item.put("isMap", true));
		case "login_facebook.is":
			JSONObject member = Store.member(p.get("user_id"));
			if (member == null)
				return fail("找不到此會員");
			member.put("fbId", p.get("facebook_id"));
			return ok();
		default:
			return null;
		}
	}

	private static boolean isMine(JSONObject map, Params p) {
		String owner = map.optString("owner");
		return owner.equals(p.get("facebook_id")) || owner.equals(p.get("user_id"));
	}

	private static JSONArray starFollowers(String starId) throws JSONException {
		JSONObject all = Store.social.getJSONObject("star_followers");
		if (!all.has(starId))
			all.put(starId, new JSONArray());
		return all.getJSONArray(starId);
	}

	/** The people who keep the restaurant in one of their food maps. */
	private static List<String> restaurantFollowers(String restaurantId) throws JSONException {
		JSONArray maps = Store.social.getJSONArray("foodmaps");
		List<String> owners = new ArrayList<String>();
		for (int i = 0; i < maps.length(); i++) {
			String owner = maps.getJSONObject(i).getString("owner");
			if (Store.contains(maps.getJSONObject(i).getJSONArray("restaurants"), restaurantId) && !owners.contains(owner))
				owners.add(owner);
		}
		return owners;
	}

	/** GetEntityFollowerItem: the viewer's friends first, everybody else (the viewer too) as others. */
	private static JSONObject followers(List<String> ids, String viewer) throws JSONException {
		JSONArray friends = Store.friendsOf(viewer);
		JSONArray facebookFollowers = new JSONArray();
		JSONArray otherFollowers = new JSONArray();
		for (String id : ids)
			(Store.contains(friends, id) ? facebookFollowers : otherFollowers).put(Store.person(id));
		return new JSONObject().put("facebookFollowers", facebookFollowers).put("otherFollowers", otherFollowers);
	}

	private static JSONObject mapItem(JSONObject map, String viewer) throws JSONException {
		JSONArray followers = map.getJSONArray("followers");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < followers.length(); i++)
			ids.add(followers.getString(i));
		JSONObject split = followers(ids, viewer);
		return new JSONObject().put("id", map.getString("id")).put("name", map.getString("name"))
				.put("thumbnail", map.getString("thumbnail"))
				.put("restaurantNum", map.getJSONArray("restaurants").length())
				.put("isBookmarked", Store.contains(followers, viewer))
				.put("owner", Store.person(map.getString("owner")))
				.put("followFriends", split.getJSONArray("facebookFollowers"))
				.put("otherFriends", split.getJSONArray("otherFollowers"))
				.put("restaurants", Store.restaurants(map.getJSONArray("restaurants")));
	}

	// ****************** gathering (restaurant invitations) ******************

	private Object invitation(String action, Params p) throws Exception {
		JSONArray invitations = Store.social.getJSONArray("invitations");
		JSONObject party = Store.find(invitations, "idString", String.valueOf(p.get("gathering_id")));
		String me = me(p);
		switch (action) {
		case "get_gathering_list.is":
			if (me == null)
				return fail("Facebook 登入已過期");
			JSONArray list = new JSONArray();
			for (int i = 0; i < invitations.length(); i++) {
				JSONObject item = invitations.getJSONObject(i);
				if (item.getString("owner").equals(me) || Store.find(item.getJSONArray("friends"), "id", me) != null)
					list.put(partyItem(item, me));
			}
			return ok(list);
		case "get_gathering_detail.is":
			if (party == null || me == null)
				return fail("找不到此邀請");
			return ok(partyItem(party, me));
		case "create_gathering.is":
			party = new JSONObject().put("idString", Store.newId("p")).put("owner", me).put("isCanceled", false)
					.put("friends", new JSONArray());
			String virtualIds = setParty(party, p, ",");
			invitations.put(party);
			return ok(new JSONObject().put("idString", party.getString("idString")).put("virtualIdString", virtualIds)
					.put("generatedUrlString", BackendServer.BASE + "page/" + party.getString("idString") + ".html"));
		case "update_gathering.is":
			if (party == null || !party.getString("owner").equals(me))
				return fail("只有發起人可以修改邀請");
			setParty(party, p, ", ");
			return ok();
		case "cancel_gathering.is":
			if (party == null)
				return fail("找不到此邀請");
			party.put("isCanceled", true);
			return ok();
		case "delete_gathering.is":
			if (party == null)
				return fail("找不到此邀請");
			if (party.getString("owner").equals(me))
				Store.remove(invitations, party);
			else
				Store.remove(party.getJSONArray("friends"), Store.find(party.getJSONArray("friends"), "id", me));
			return ok();
		case "update_gathering_status.is":
			String id = p.get("virtual_id") != null ? p.get("virtual_id") : p.get("facebook_id");
			JSONObject friend = party == null ? null : Store.find(party.getJSONArray("friends"), "id", id);
			if (friend == null)
				return fail("找不到此邀請");
			friend.put("status", p.getInt("status", 0));
			return ok();
		default:
			return null;
		}
	}

	/** Writes the sent fields onto the invitation; returns the ids given to new virtual friends, joined by ",". */
	private static String setParty(JSONObject party, Params p, String separator) throws Exception {
		String date = p.get("date");
		party.put("nameString", p.get("title"));
		party.put("otherString", p.get("desc"));
		party.put("partyDate", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " " + p.get("time") + ":00");
		party.put("restaurant", p.get("restaurant_id"));
		JSONArray old = party.getJSONArray("friends");
		JSONArray friends = new JSONArray();
		for (String id : split(p.get("friend_id"), separator)) {
			JSONObject friend = Store.find(old, "id", id);
			if (!id.equals(party.getString("owner")))
				friends.put(friend != null ? friend : new JSONObject().put("id", id).put("status", 0).put("isVirtual", false));
		}
		String virtualIds = "";
		for (String name : split(p.get("virtualuser"), separator)) {
			JSONObject friend = Store.find(old, "name", name);
			if (friend == null) {
				friend = new JSONObject().put("id", Store.newId("v")).put("name", name).put("status", 0).put("isVirtual", true);
				virtualIds += (virtualIds.isEmpty() ? "" : ",") + friend.getString("id");
			}
			friends.put(friend);
		}
		party.put("friends", friends);
		return virtualIds;
	}

	private static List<String> split(String text, String separator) {
		List<String> list = new ArrayList<String>();
		for (String item : text == null ? new String[0] : text.split(separator)) {
			if (!item.trim().isEmpty())
				list.add(item.trim());
		}
		return list;
	}

	/** PartyItem as the viewer sees it; friends[0] is the owner (UpdateInvitationTask reads it so). */
	private static JSONObject partyItem(JSONObject party, String viewer) throws Exception {
		String id = party.getString("idString");
		JSONObject restaurant = Store.restaurant(party.optString("restaurant"));
		if (restaurant == null)
			restaurant = new JSONObject().put("id", party.optString("restaurant"));
		JSONArray friends = new JSONArray().put(Store.person(party.getString("owner")).put("status", 2));
		JSONArray invited = party.getJSONArray("friends");
		int joined = 0;
		for (int i = 0; i < invited.length(); i++) {
			JSONObject friend = invited.getJSONObject(i);
			JSONObject item = friend.optBoolean("isVirtual") ? Store.copy(friend) : Store.person(friend.getString("id"));
			friends.put(item.put("status", friend.getInt("status")).put("isVirtual", friend.optBoolean("isVirtual")));
			joined += friend.getInt("status") == 2 ? 1 : 0;
		}
		return new JSONObject().put("idString", id).put("isSelf", party.getString("owner").equals(viewer))
				.put("isCanceled", party.optBoolean("isCanceled"))
				.put("isFinished", Store.date(party.getString("partyDate")).before(new Date()))
				.put("partyDate", party.getString("partyDate")).put("nameString", party.optString("nameString"))
				.put("otherString", party.optString("otherString")).put("urlString", restaurant.optString("thumbnail"))
				.put("generatedUrlString", BackendServer.BASE + "page/" + id + ".html")
				.put("joined", joined).put("invited", invited.length())
				.put("ownerFriend", Store.person(party.getString("owner"))).put("restaurant", restaurant)
				.put("friends", friends);
	}

	// ****************** blog, hktop10, push, auth, campaign ******************

	private Object blog(String action, Params p) throws JSONException {
		String user = p.get("user_id");
		switch (action) {
		case "bookmark.is":
			if (Store.find(Store.content.getJSONArray("bloggers"), "id", String.valueOf(p.get("blogger_id"))) == null)
				return fail("找不到此博客");
			if ("1".equals(p.get("bookmark")))
				Store.set("blogger-bookmarked:" + user).add(p.get("blogger_id"));
			else
				Store.set("blogger-bookmarked:" + user).remove(p.get("blogger_id"));
			return ok();
		case "get_bookmark.is":
			JSONArray list = new JSONArray();
			for (String id : Store.set("blogger-bookmarked:" + user))
				list.put(new JSONObject().put("blogger_id", id));
			return ok(list);
		case "view.is":
			Store.set("blogger-viewed:" + user).add(p.get("blogger_id"));
			return ok();
		default:
			return null;
		}
	}

	/** Votes: one per user and post; a new vote moves it. */
	private Object hktop10(String action, Params p) throws JSONException {
		String post = p.get("post_id");
		String user = p.get("user_id");
		JSONArray list = new JSONArray();
		switch (action) {
		case "vote.is":
			if (Store.find(Store.content.getJSONArray("posts"), "post_id", String.valueOf(post)) == null)
				return fail("找不到此投票");
			for (int position = 1; position <= 10; position++)
				Store.set("vote:" + post + ":" + position).remove(user);
			Store.set("vote:" + post + ":" + p.get("position")).add(user);
			Store.set("vote:" + post).add(user);
			return ok();
		case "get_vote_result.is":
			int total = Store.set("vote:" + post).size();
			for (int position = 1; position <= 10; position++) {
				int votes = Store.set("vote:" + post + ":" + position).size();
				list.put(new JSONObject().put("position", position).put("percentage", total == 0 ? 0 : Math.round(100f * votes / total)));
			}
			return ok(list);
		case "get_user_vote.is":
			for (int position = 1; position <= 10; position++)
				list.put(new JSONObject().put("position", position).put("voted", Store.set("vote:" + post + ":" + position).contains(user)));
			return ok(list);
		default:
			return null;
		}
	}

	private Object other(String action, Params p) throws JSONException {
		switch (action) {
		case "set_pushnotification.is":
			if ("1".equals(p.get("ison")))
				Store.set("push-off:" + p.get("user_id")).remove(p.get("type"));
			else
				Store.set("push-off:" + p.get("user_id")).add(p.get("type"));
			return ok();
		case "register_push.is":
			Store.set("push-device:" + p.get("code")).add(p.get("device") + " " + p.get("token"));
			return ok();
		case "get_landing.is":
			JSONArray ids = Store.content.getJSONArray("featured");
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject post = Store.copy(Store.find(Store.content.getJSONArray("posts"), "post_id", ids.getString(i)));
				post.remove("detail");
				list.put(post.put("campaign_link", BackendServer.BASE + "page/" + ids.getString(i) + ".html"));
			}
			return ok(list);
		default:
			return null;
		}
	}
}
