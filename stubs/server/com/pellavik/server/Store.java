package com.pellavik.server;

// Part of the backend stand-in (see BackendServer): the in-memory state, seeded from /server-data/*.json,
// and the lookups the route families share.

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.pellavik.server.BackendServer.Params;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static JSONObject content;
	static JSONObject food;
	static JSONObject bus;
	static JSONObject social;
	/** Named sets of ids kept per user, e.g. "coupon-unlocked:<user>" holds coupon ids. */
	static final Map<String, Set<String>> sets = new HashMap<String, Set<String>>();
	/** Member tokens handed out by login, token to email. */
	static final Map<String, String> tokens = new HashMap<String, String>();
	/** Pictures uploaded with a profile, by image name. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** Transit trips found by a point-to-point search, by the session handed back for the second request. */
	static final Map<String, JSONArray> busSessions = new HashMap<String, JSONArray>();
	private static int sNextId = 100;

	static void load() throws IOException {
		content = read("content.json");
		food = read("food.json");
		bus = read("bus.json");
		social = read("social.json");
		sets.clear();
		tokens.clear();
		uploads.clear();
		busSessions.clear();
	}

	private static JSONObject read(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream("/server-data/" + name);
		try {
			return new JSONObject(new String(BackendServer.readAll(in), "UTF-8").replace("http://127.0.0.1:", "http://" + BackendServer.HOST + ":"));
		} catch (JSONException e) {
			throw new IOException(name + ": " + e.getMessage());
		} finally {
			in.close();
		}
	}

	static String newId(String prefix) {
		return prefix + (sNextId++);
	}

	static Set<String> set(String name) {
		Set<String> set = sets.get(name);
		if (set == null)
			sets.put(name, set = new LinkedHashSet<String>());
		return set;
	}

	static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && item.optString(key).equals(value))
				return item;
		}
		return null;
	}

	static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item)
				array.remove(i);
		}
	}

	static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value))
				return true;
		}
		return false;
	}

	static void toggle(JSONArray array, String value, boolean add) {
		if (add && !contains(array, value))
			array.put(value);
		for (int i = array.length() - 1; !add && i >= 0; i--) {
			if (array.optString(i).equals(value))
				array.remove(i);
		}
	}

	static JSONObject copy(JSONObject item) throws JSONException {
		return new JSONObject(item.toString());
	}

	/** The items from start, at most count of them. */
	static JSONArray page(JSONArray items, Params p) {
		int start = p.getInt("start", 0);
		int count = p.getInt("count", Integer.MAX_VALUE);
		JSONArray page = new JSONArray();
		for (int i = start; i < items.length() && i - start < count; i++)
			page.put(items.opt(i));
		return page;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double distance(JSONObject item, double lat, double lng) {
		return distance(item.optDouble("latitude"), item.optDouble("longitude"), lat, lng);
	}

	static String date(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
	}

	static JSONObject restaurant(String id) throws JSONException {
		JSONObject restaurant = find(food.getJSONArray("restaurants"), "id", id);
		return restaurant == null ? null : copy(restaurant);
	}

	static JSONArray restaurants(JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject restaurant = restaurant(ids.getString(i));
			if (restaurant != null)
				list.put(restaurant);
		}
		return list;
	}

	static JSONObject facebookUser(String id) {
		return find(social.optJSONArray("facebook"), "id", id);
	}

	static String facebookIdByToken(String token) {
		JSONObject user = find(social.optJSONArray("facebook"), "token", token);
		return user == null ? null : user.optString("id");
	}

	static JSONArray friendsOf(String facebookId) {
		JSONObject user = facebookUser(facebookId);
		return user == null ? new JSONArray() : user.optJSONArray("friends");
	}

	static JSONObject member(String email) {
		return find(social.optJSONArray("members"), "email", email);
	}

	/** A person (Facebook user, or member by email) as a FacebookFriend. */
	static JSONObject person(String id) throws JSONException {
		JSONObject friend = new JSONObject().put("id", id).put("name", id);
		JSONObject user = facebookUser(id);
		if (user == null)
			user = member(id);
		if (user != null) {
			friend.put("name", user.optString("name"));
			friend.put("thumbnail", user.optString("thumbnail"));
			friend.put("coverUrl", user.optString("coverUrl"));
		}
		return friend;
	}
}
