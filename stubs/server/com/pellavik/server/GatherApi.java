package com.pellavik.server;

// Part of the backend stand-in (see BackendServer): port 9080, /api/roadshow/getPlacesByLocation.php and
// /api/roadshow/gather/index.php routed on r=api/member/* and r=api/gathering/*
// (replies {"status":"success"|"fail","message":...,"data":...}).

import com.pellavik.server.BackendServer.Params;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GatherApi implements BackendServer.Api {

	private static final String PREFIX = "/api/roadshow/";

	@Override
	public Object handle(String path, Params p) throws Exception {
		if (path.equals(PREFIX + "getPlacesByLocation.php"))
			return place(p);
		String route = p.get("r");
		if (!path.equals(PREFIX + "gather/index.php") || route == null)
			return null;
		if (route.startsWith("api/member/"))
			return member(route.substring("api/member/".length()), p);
		if (route.startsWith("api/gathering/"))
			return gathering(route.substring("api/gathering/".length()), p);
		return null;
	}

	static JSONObject reply(boolean success, String message, Object data) throws JSONException {
		return new JSONObject().put("status", success ? "success" : "fail").put("message", message)
				.put("data", data == null ? JSONObject.NULL : data);
	}

	/** The address of the known place nearest to lat/lng. */
	private Object place(Params p) throws JSONException {
		double lat = Double.parseDouble(p.get("lat"));
		double lng = Double.parseDouble(p.get("lng"));
		JSONArray places = Store.food.getJSONArray("places");
		JSONObject nearest = null;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (nearest == null || Store.distance(place, lat, lng) < Store.distance(nearest, lat, lng))
				nearest = place;
		}
		return reply(true, "", nearest.getString("address"));
	}

	// ****************** member ******************

	private Object member(String action, Params p) throws JSONException {
		String email = p.get("email");
		JSONObject member = Store.member(email);
		// The member whose token was sent, for the calls that need a login
		JSONObject user = member != null && email.equals(Store.tokens.get(p.get("token"))) ? member : null;
		switch (action) {
		case "register":
			if (isEmpty(email) || isEmpty(p.get("name")) || isEmpty(p.get("password")))
				return reply(false, "請填寫所有資料", null);
			if (!p.get("password").equals(p.get("confirmPassword")))
				return reply(false, "兩次輸入的密碼不一致", null);
			if (member != null)
				return reply(false, "此電郵已經註冊", null);
			Store.social.getJSONArray("members").put(new JSONObject().put("email", email).put("name", p.get("name"))
					.put("password", p.get("password")).put("fbId", "").put("thumbnail", ""));
			return reply(true, "註冊成功，請登入", null);
		case "login":
			if (member == null || !member.getString("password").equals(p.get("password")))
				return reply(false, "電郵或密碼錯誤", null);
			return reply(true, login(email), null);
		case "forgotPassword":
			if (member == null)
				return reply(false, "此電郵尚未註冊", null);
			return reply(true, "重設密碼的電郵已寄出", null);
		case "getProfile":
			if (user == null)
				return reply(false, "請重新登入", null);
			return reply(true, "", new JSONObject().put("fbId", user.optString("fbId")).put("username", user.optString("name"))
					.put("thumbnail", user.optString("thumbnail")));
		case "updateProfile":
			if (user == null)
				return reply(false, "請重新登入", null);
			user.put("name", p.get("name"));
			if (!isEmpty(p.get("password")))
				user.put("password", p.get("password"));
			String thumb = p.get("thumb");
			if (thumb != null && thumb.indexOf("base64,") >= 0) {
				String name = Store.newId("user-") + ".png";
				Store.uploads.put(name, Base64.getMimeDecoder().decode(thumb.substring(thumb.indexOf("base64,") + 7)));
				user.put("thumbnail", BackendServer.BASE + "img/" + name);
			}
			return reply(true, "個人資料已更新", null);
		case "updateFb":
			if (user == null)
				return reply(false, "請重新登入", null);
			user.put("fbId", p.get("fbId"));
			return reply(true, "已連結 Facebook", null);
		case "fbRegLogin":
			String facebookId = Store.facebookIdByToken(p.get("accessToken"));
			if (facebookId == null)
				return reply(false, "Facebook 登入失敗", null);
			member = Store.find(Store.social.getJSONArray("members"), "fbId", facebookId);
			if (member == null) {
				JSONObject facebookUser = Store.facebookUser(facebookId);
				member = new JSONObject().put("email", facebookId + "@facebook.com").put("name", facebookUser.getString("name"))
						.put("password", UUID.randomUUID().toString()).put("fbId", facebookId)
						.put("thumbnail", facebookUser.optString("thumbnail"));
				Store.social.getJSONArray("members").put(member);
			}
			return reply(true, login(member.getString("email")), new JSONObject().put("fbId", facebookId)
					.put("username", member.getString("email")).put("thumbnail", member.optString("thumbnail")));
		default:
			return null;
		}
	}

	private static String login(String email) {
		String token = UUID.randomUUID().toString();
		Store.tokens.put(token, email);
		return token;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}

	// ****************** gathering (HK2Gathering) ******************

	private Object gathering(String action, Params p) throws Exception {
		JSONArray gatherings = Store.social.getJSONArray("gatherings");
		JSONObject gathering = Store.find(gatherings, "id", String.valueOf(p.get("gathering_id")));
		String me = p.get("facebook_id");
		if (p.get("token") != null && (me == null || !me.equals(Store.facebookIdByToken(p.get("token")))))
			return reply(false, "Facebook 登入已過期", null);
		switch (action) {
		case "getList":
			JSONArray list = new JSONArray();
			for (int i = 0; i < gatherings.length(); i++) {
				JSONObject item = gatherings.getJSONObject(i);
				if (item.getString("creator").equals(me) || item.getJSONObject("joins").has(me))
					list.put(gatheringItem(item, me));
			}
			return reply(true, "", list);
		case "getGatheringDetail":
			if (gathering == null)
				return reply(false, "找不到此聚會", null);
			return reply(true, "", gatheringItem(gathering, me));
		case "createGathering":
			gathering = new JSONObject().put("id", Store.newId("g")).put("creator", me).put("joins", new JSONObject());
			setGathering(gathering, p);
			gatherings.put(gathering);
			return reply(true, "", gatheringItem(gathering, me));
		case "editGathering":
			if (gathering == null || !gathering.getString("creator").equals(me))
				return reply(false, "只有發起人可以修改聚會", null);
			setGathering(gathering, p);
			return reply(true, "", null);
		case "addFriends":
			if (gathering == null)
				return reply(false, "找不到此聚會", null);
			for (String id : p.list("friend_id[]")) {
				if (!id.isEmpty() && !id.equals(gathering.getString("creator")) && !gathering.getJSONObject("joins").has(id))
					gathering.getJSONObject("joins").put(id, 0);
			}
			return reply(true, "", null);
		case "reply":
			int status = "accept".equals(p.get("action")) ? 1 : "reject".equals(p.get("action")) ? 2 : "maybe".equals(p.get("action")) ? 3 : 0;
			if (gathering == null || status == 0 || me == null)
				return reply(false, "找不到此聚會", null);
			gathering.getJSONObject("joins").put(me, status);
			return reply(true, "", null);
		case "likeBlog":
			JSONObject likes = Store.social.getJSONObject("likes");
			String key = p.get("type") + ":" + p.get("post_id");
			if (!likes.has(key))
				likes.put(key, new JSONArray());
			Store.toggle(likes.getJSONArray(key), me, true);
			return reply(true, "", null);
		case "getFeeds":
			return reply(true, "", feeds(p));
		case "getCover":
			JSONArray posts = Store.content.getJSONArray("posts");
			JSONArray covers = new JSONArray();
			for (String main : new String[] { "food", "香港十大", "blog", "流行當道", "", "生活別冊" }) {
				JSONObject post = Store.find(posts, "main_cat", main);
				covers.put(post != null ? post.getString("thumbnail")
						: Store.food.getJSONArray("coupons").getJSONObject(0).getString("image"));
			}
			return reply(true, "", covers);
		default:
			return null;
		}
	}

	/** Writes the sent fields; the date comes as yyyyMMdd and the time as hh:mm. */
	private static void setGathering(JSONObject gathering, Params p) throws JSONException {
		String date = p.get("date");
		gathering.put("title", p.get("title"));
		gathering.put("desc", p.get("desc"));
		gathering.put("restaurant", p.get("restaurant_id"));
		gathering.put("restaurantTitle", p.get("restaurant_title"));
		gathering.put("gatheringTime", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " " + p.get("time") + ":00");
		gathering.put("isPrivate", "1".equals(p.get("is_private")));
		gathering.put("lastUpdateTime", Store.date(new Date()));
	}

	/** Gathering as the viewer sees it: myStatus 4 for the creator, else the viewer's reply. */
	private static JSONObject gatheringItem(JSONObject gathering, String viewer) throws Exception {
		String id = gathering.getString("id");
		JSONObject restaurant = Store.restaurant(gathering.optString("restaurant"));
		if (restaurant == null)
			restaurant = new JSONObject().put("id", "0").put("name", gathering.optString("restaurantTitle"))
					.put("address", gathering.optString("restaurantTitle")).put("thumbnail", BackendServer.BASE + "img/place-" + id + ".png");
		JSONObject joins = gathering.getJSONObject("joins");
		JSONArray joinList = new JSONArray();
		for (Iterator<String> it = joins.keys(); it.hasNext();) {
			String friend = it.next();
			joinList.put(Store.person(friend).put("gatheringStatus", joins.getInt(friend)));
		}
		return new JSONObject().put("id", id).put("title", gathering.optString("title")).put("desc", gathering.optString("desc"))
				.put("link", BackendServer.BASE + "page/" + id + ".html")
				.put("restaurantId", restaurant.getString("id")).put("restaurantTitle", gathering.optString("restaurantTitle"))
				.put("gatheringTime", gathering.getString("gatheringTime")).put("lastUpdateTime", gathering.getString("lastUpdateTime"))
				.put("isPrivate", gathering.optBoolean("isPrivate"))
				.put("isFinished", Store.date(gathering.getString("gatheringTime")).before(new Date()))
				.put("myStatus", gathering.getString("creator").equals(viewer) ? 4 : joins.optInt(String.valueOf(viewer), 0))
				.put("creator", Store.person(gathering.getString("creator"))).put("joinList", joinList).put("restaurant", restaurant);
	}

	/** The friends' feed, newest first: blog posts they shared and the open gatherings they (or the user) made. */
	private static JSONArray feeds(Params p) throws Exception {
		String me = p.get("user_id");
		JSONArray friends = Store.friendsOf(me);
		JSONObject likes = Store.social.getJSONObject("likes");
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray feeds = Store.social.getJSONArray("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			JSONObject feed = feeds.getJSONObject(i);
			JSONObject post = Store.find(Store.content.getJSONArray("posts"), "post_id", feed.getString("post_id"));
			if (post == null || !Store.contains(friends, feed.getString("by")))
				continue;
			JSONObject blog = Store.copy(post);
			blog.remove("detail");
			list.add(new JSONObject().put("type", feed.getString("type")).put("postDate", feed.getString("postDate"))
					.put("shareLink", BackendServer.BASE + "page/" + post.getString("post_id") + ".html").put("blog", blog)
					.put("blogger", Store.find(Store.content.getJSONArray("bloggers"), "id", post.optString("blogger_id"))));
		}
		JSONArray gatherings = Store.social.getJSONArray("gatherings");
		for (int i = 0; i < gatherings.length(); i++) {
			JSONObject gathering = gatherings.getJSONObject(i);
			String creator = gathering.getString("creator");
			if (gathering.optBoolean("isPrivate") || !(creator.equals(me) || Store.contains(friends, creator)))
				continue;
			JSONObject item = gatheringItem(gathering, me);
			list.add(new JSONObject().put("type", "gathering").put("postDate", gathering.getString("lastUpdateTime"))
					.put("shareLink", item.getString("link")).put("gathering", item));
		}
		for (JSONObject feed : list) {
			String id = feed.getString("type").equals("gathering") ? feed.getJSONObject("gathering").getString("id")
					: feed.getJSONObject("blog").getString("post_id");
			JSONArray liked = likes.optJSONArray(feed.getString("type") + ":" + id);
			feed.put("likeCount", liked == null ? 0 : liked.length()).put("isLiked", Store.contains(liked, me));
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("postDate").compareTo(a.optString("postDate"));
			}
		});
		return Store.page(new JSONArray(list), p);
	}
}
