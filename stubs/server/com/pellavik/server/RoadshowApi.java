package com.pellavik.server;

// Part of the backend stand-in (see BackendServer): port 8000, the read API under /query_json/Fenvolor_Post/
// (replies {"data":...}), the images under /img/ and the article pages under /page/.

import com.pellavik.server.BackendServer.Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RoadshowApi implements BackendServer.Api {

	private static final String PREFIX = "/query_json/Fenvolor_Post/";
	/** How far a restaurant may be for the nearby search, in metres. */
	private static final double NEARBY = 3000;

	@Override
	public Object handle(String path, Params p) throws Exception {
		if (path.startsWith("/img/")) {
			String name = path.substring("/img/".length());
			byte[] upload = Store.uploads.get(name);
			return upload != null ? upload : BackendServer.png(name);
		}
		if (path.startsWith("/page/"))
			return page(path.substring("/page/".length()).replace(".html", ""), p);
		if (!path.startsWith(PREFIX))
			return null;
		String name = path.substring(PREFIX.length());
		switch (name) {
		case "q_all_full_categories.php":
			return data(Store.content.getJSONArray("categories"));
		case "q_company_info.php":
			return data(new JSONObject().put("content", Store.content.getJSONObject("company_info").optString(p.get("type"), null)));
		case "q_foods_all.php":
		case "q_k2s_all.php":
		case "q_blogs.php":
		case "q_k2category_2.php":
		case "q_main_all.php":
		case "q_life_special.php":
		case "q_top_posts.php":
		case "q_food_18girls_posts.php":
			return data(posts(name, p));
		case "q_food_detailbyid.php":
		case "q_food_catwithextrasubcat_detailbyid.php":
		case "q_food_18girls_post_detailByID.php":
		case "q_k2detailbyid.php":
		case "q_k2catwithextrasubcat_detailbyid.php":
		case "q_blogdetailbyid.php":
		case "q_k2cat_detailbyid.php":
		case "q_k2hk10_detailbyid.php":
			return data(detail(name, p));
		case "q_bloggers.php":
		case "q_blogger.php":
		case "q_food_18girls_overview.php":
		case "q_food_18girls_profile.php":
		case "q_food_18girls_gallery.php":
			return data(profiles(name, p));
		case "q_food_search_criteria.php":
		case "q_food_search_restaurant.php":
		case "q_food_nearby_restaurants.php":
		case "q_food_restaurant_detailbyid.php":
			return data(restaurants(name, p));
		default:
			return null;
		}
	}

	static JSONObject data(Object data) throws JSONException {
		return new JSONObject().put("data", data == null ? JSONObject.NULL : data);
	}

	/** Post lists: by category id (with the default "all" id of each main category), by blogger, by food girl. */
	private JSONArray posts(String name, Params p) throws JSONException {
		JSONArray all = Store.content.getJSONArray("posts");
		JSONArray list = new JSONArray();
		if (name.equals("q_top_posts.php")) {
			JSONArray ids = Store.content.getJSONArray("top_posts");
			for (int i = 0; i < ids.length(); i++)
				list.put(listItem(Store.find(all, "post_id", ids.getString(i))));
			return list;
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject post = all.getJSONObject(i);
			String main = post.getString("main_cat");
			JSONArray cats = post.optJSONArray("cats");
			boolean match;
			switch (name) {
			case "q_foods_all.php":
				match = main.equals("food") && Store.contains(cats, param(p, "cat_id", "455"));
				break;
			case "q_k2s_all.php":
				match = main.equals("流行當道") && Store.contains(cats, param(p, "cat_id", "22"));
				break;
			case "q_blogs.php":
				match = main.equals("blog") && (p.get("user_id") != null ? post.optString("blogger_id").equals(p.get("user_id"))
						: Store.contains(cats, param(p, "cat_id", "0")));
				break;
			case "q_k2category_2.php":
				match = main.equals("香港十大") && Store.contains(cats, param(p, "catid", "21"));
				break;
			case "q_life_special.php":
				match = main.equals("生活別冊");
				break;
			case "q_food_18girls_posts.php":
				match = post.optString("girl_id").equals(p.get("district_id"));
				break;
			default:
				match = !main.equals("生活別冊");
			}
			if (match)
				list.put(listItem(post));
		}
		return Store.page(list, p);
	}

	private static String param(Params p, String key, String def) {
		String value = p.get(key);
		return value == null || value.isEmpty() ? def : value;
	}

	private static JSONObject listItem(JSONObject post) throws JSONException {
		JSONObject item = Store.copy(post);
		item.remove("detail");
		return item;
	}

	/** Article details; the coverflow requests send the post id as cat_id, the HK top-10 ones as catid. */
	private Object detail(String name, Params p) throws Exception {
		String id = p.get("id") != null ? p.get("id") : p.get("cat_id") != null ? p.get("cat_id") : p.get("catid");
		JSONObject post = Store.find(Store.content.getJSONArray("posts"), "post_id", id);
		if (post == null || !post.has("detail"))
			return null;
		JSONObject detail = post.getJSONObject("detail");
		if (name.equals("q_k2hk10_detailbyid.php"))
			return top10(id, detail.getJSONArray("top10s"));
		JSONObject item = detailItem(post, detail);
		item.put("videoImages", detail.optJSONArray("videoImages") != null ? detail.getJSONArray("videoImages") : new JSONArray());
		JSONArray pages = detail.optJSONArray("coverflow");
		if (pages != null) {
			JSONArray coverflow = new JSONArray();
			for (int i = 0; i < pages.length(); i++)
				coverflow.put(detailItem(post, pages.getJSONObject(i)));
			item.put("coverflow", coverflow);
		}
		if (post.has("girl_id"))
			item.put("foodGirl", Store.find(Store.content.getJSONArray("foodGirls"), "id", post.getString("girl_id")));
		if (post.has("blogger_id"))
			item.put("blogger", Store.find(Store.content.getJSONArray("bloggers"), "id", post.getString("blogger_id")));
		return item;
	}

	private static JSONObject detailItem(JSONObject post, JSONObject source) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("post_id", post.getString("post_id"));
		item.put("full_cat_title", post.optString("full_cat_title"));
		item.put("title", source.optString("title", post.optString("title")));
		item.put("content", source.optString("content", post.optString("post_content")));
		item.put("share_link", BackendServer.BASE + "page/" + post.getString("post_id") + ".html");
		item.put("couponIds", source.optJSONArray("couponIds") != null ? source.getJSONArray("couponIds") : new JSONArray());
		item.put("restaurants", Store.restaurants(source.optJSONArray("restaurants")));
		return item;
	}

	/** The ten entries, "10" first; the votes and their shares come from IposApi.hktop10. */
	private static JSONArray top10(String postId, JSONArray entries) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = entries.length() - 1; i >= 0; i--) {
			JSONObject item = Store.copy(entries.getJSONObject(i));
			String order = item.getString("order");
			item.put("post_id", postId);
			item.put("videoImages", new JSONArray().put(new JSONObject().put("video_link", "")
					.put("image", BackendServer.BASE + "img/top10-" + postId + "-" + order + ".png")));
			list.put(item);
		}
		return list;
	}

	/** Bloggers by blog sub-category ("0" = all), one blogger, the food girls and one girl's profile or gallery. */
	private Object profiles(String name, Params p) throws JSONException {
		JSONArray bloggers = Store.content.getJSONArray("bloggers");
		JSONArray girls = Store.content.getJSONArray("foodGirls");
		switch (name) {
		case "q_bloggers.php":
			String catId = param(p, "cat_id", "0");
			JSONArray list = new JSONArray();
			for (int i = 0; i < bloggers.length(); i++) {
				if (catId.equals("0") || Store.contains(bloggers.getJSONObject(i).optJSONArray("cats"), catId))
					list.put(bloggers.getJSONObject(i));
			}
			return Store.page(list, p);
		case "q_blogger.php":
			return Store.find(bloggers, "id", p.get("blogger_id"));
		case "q_food_18girls_overview.php":
			return girls;
		default:
			return Store.find(girls, "id", p.get("district_id"));
		}
	}

	/** Search criteria, search by keyword and criteria, nearby by distance, one restaurant. */
	private Object restaurants(String name, Params p) throws JSONException {
		JSONArray all = Store.food.getJSONArray("restaurants");
		switch (name) {
		case "q_food_search_criteria.php":
			return Store.food.getJSONObject("criterias");
		case "q_food_restaurant_detailbyid.php":
			return Store.restaurant(p.get("id"));
		case "q_food_nearby_restaurants.php":
			final double lat = Double.parseDouble(p.get("lat"));
			final double lng = Double.parseDouble(p.get("long"));
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				if (Store.distance(all.getJSONObject(i), lat, lng) <= NEARBY)
					near.add(all.getJSONObject(i));
			}
			Collections.sort(near, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(Store.distance(a, lat, lng), Store.distance(b, lat, lng));
				}
			});
			return Store.page(new JSONArray(near), p);
		default:
			JSONArray choices = Store.food.getJSONObject("criterias").getJSONArray("specialChoices");
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				String keyword = p.get("keyword");
				boolean match = keyword == null || (r.optString("name") + r.optString("cuisine_name") + r.optString("dish_name")
						+ r.optString("address")).contains(keyword);
				match &= oneOf(p.get("price"), r.optString("price")) && oneOf(p.get("cuisine"), r.optString("cuisine"))
						&& oneOf(p.get("dish"), r.optString("dish"));
				if (p.get("district") != null) {
					boolean inDistrict = false;
					for (int j = 0; j < r.getJSONArray("district").length(); j++)
						inDistrict |= oneOf(p.get("district"), r.getJSONArray("district").getString(j));
					match &= inDistrict;
				}
				for (int j = 0; j < choices.length(); j++) {
					String choice = choices.getJSONObject(j).getString("id");
					if ("1".equals(p.get(choice)))
						match &= Store.contains(r.optJSONArray("choices"), choice);
				}
				if (match)
					list.put(r);
			}
			return list;
		}
	}

	/** Whether value is one of the comma-separated ids; no ids sent means any value. */
	private static boolean oneOf(String ids, String value) {
		return ids == null || Arrays.asList(ids.split(",")).contains(value);
	}

	/**
	 * The page behind a share link or a life-special link: an article, a gathering or an invitation. As the
	 * redirect of a campaign's QR scan (?device=…&qrdata=…) it leads on to the scanned link.
	 */
	private String page(String id, Params p) throws Exception {
		JSONObject post = Store.find(Store.content.getJSONArray("posts"), "post_id", id);
		JSONObject gathering = Store.find(Store.social.getJSONArray("gatherings"), "id", id);
		JSONObject party = Store.find(Store.social.getJSONArray("invitations"), "idString", id);
		String title;
		String body;
		if (post != null) {
			title = post.getString("title");
			body = post.optString("post_content");
		} else if (gathering != null) {
			title = gathering.getString("title");
			body = "<p>" + escape(gathering.getString("gatheringTime")) + "</p>";
		} else if (party != null) {
			title = party.getString("nameString");
			body = "<p>" + escape(party.getString("partyDate")) + "</p><p>" + escape(party.optString("otherString")) + "</p>";
		} else {
			return null;
		}
		String qrdata = p.get("qrdata");
		if (qrdata != null) {
			String link = escape(qrdata).replace("\"", "&quot;");
			return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + link + "\"><title>"
					+ escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p><a href=\"" + link + "\">"
					+ escape(qrdata) + "</a></p></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>" + escape(title)
				+ "</h1>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
