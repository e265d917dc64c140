package com.pellavik.server;

// Part of the backend stand-in (see BackendServer): the KMB routes of port 8080 (/roadshow/api/kmb/*):
// routes near a point, by number, their stops, and trips between two points with at most one change.

import com.pellavik.server.BackendServer.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BusRoutes {

	/** How far a bus stop may be from a searched point, in metres. */
	private static final double NEAR_STOP = 600;

	static Object kmb(String action, Params p) throws JSONException {
		JSONArray routes = Store.bus.getJSONArray("routes");
		JSONArray list = new JSONArray();
		switch (action) {
		case "search_route.is":
			if (p.get("route_no") != null) {
				JSONObject route = Store.find(routes, "route_no", p.get("route_no").trim().toUpperCase());
				for (int bound = 1; route != null && bound <= 2; bound++)
					list.put(new JSONObject().put("busRoutes", new JSONArray().put(leg(route, bound, null, null))));
				return IposApi.ok(list);
			}
			// Each route and bound passing near the point, with its nearest stop, the nearest first
			final double lat = Double.parseDouble(p.get("latitude"));
			final double lng = Double.parseDouble(p.get("longitude"));
			List<JSONObject> results = new ArrayList<JSONObject>();
			for (int i = 0; i < routes.length(); i++) {
				for (int bound = 1; bound <= 2; bound++) {
					List<Integer> nearest = new ArrayList<Integer>();
					for (int index : near(routes.getJSONObject(i), bound, lat, lng)) {
						if (nearest.isEmpty() || Store.distance(stop(routes.getJSONObject(i), bound, index), lat, lng)
								< Store.distance(stop(routes.getJSONObject(i), bound, nearest.get(0)), lat, lng))
							nearest = Collections.singletonList(index);
					}
					if (!nearest.isEmpty())
						results.add(new JSONObject().put("busRoutes", new JSONArray().put(leg(routes.getJSONObject(i), bound, nearest, null))));
				}
			}
			Collections.sort(results, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(Store.distance(firstStop(a), lat, lng), Store.distance(firstStop(b), lat, lng));
				}
			});
			return IposApi.ok(new JSONArray(results));
		case "get_bustops.is":
			JSONObject route = Store.find(routes, "route_no", String.valueOf(p.get("route_no")));
			if (route == null)
				return IposApi.ok(null);
			return IposApi.ok(new JSONObject().put("route_no", route.getString("route_no"))
					.put("busStopsArray", stops(route, 1)).put("busStopsArray2", stops(route, 2)));
		case "point_to_point.is":
			return pointToPoint(p);
		case "search_bustops.is":
			// Each stop under its region (hk, kln or nt), grouped there by district
			JSONObject stops = Store.bus.getJSONObject("stops");
			JSONObject regions = new JSONObject().put("hk", new JSONArray()).put("kln", new JSONArray()).put("nt", new JSONArray());
			for (Iterator<String> it = stops.keys(); it.hasNext();) {
				JSONObject stop = stops.getJSONObject(it.next());
				JSONArray areas = regions.getJSONArray(stop.getString("region"));
				JSONObject area = Store.find(areas, "name", stop.getString("district"));
				if (area == null)
					areas.put(area = new JSONObject().put("name", stop.getString("district")).put("places", new JSONArray()));
				area.getJSONArray("places").put(new JSONObject().put("name", stop.getString("stop_name"))
						.put("latitude", stop.getString("latitude")).put("longitude", stop.getString("longitude")));
			}
			return IposApi.ok(regions);
		default:
			return null;
		}
	}

	/**
	 * Routes from the departure to the destination: every route and bound that passes a stop near both, in that
	 * order; else a session whose second request gets the trips with one change at a stop two routes share.
	 */
	private static Object pointToPoint(Params p) throws JSONException {
		String session = p.get("session");
		if (session != null && !session.isEmpty())
			return IposApi.ok(Store.busSessions.remove(session));
		double fromLat = Double.parseDouble(p.get("departure_latitude"));
		double fromLng = Double.parseDouble(p.get("departure_longitude"));
		double toLat = Double.parseDouble(p.get("destination_latitude"));
		double toLng = Double.parseDouble(p.get("destination_longitude"));
		JSONArray routes = Store.bus.getJSONArray("routes");
		JSONArray direct = new JSONArray();
		JSONArray transit = new JSONArray();
		for (int i = 0; i < routes.length(); i++) {
			for (int bound = 1; bound <= 2; bound++) {
				JSONObject route = routes.getJSONObject(i);
				List<Integer> starts = near(route, bound, fromLat, fromLng);
				List<Integer> ends = near(route, bound, toLat, toLng);
				if (starts.isEmpty())
					continue;
				if (!ends.isEmpty() && starts.get(0) < ends.get(ends.size() - 1)) {
					direct.put(new JSONObject().put("busRoutes", new JSONArray().put(leg(route, bound,
							before(starts, ends.get(ends.size() - 1)), after(ends, starts.get(0))))));
					continue;
				}
				// A change: the first stop after boarding that another route serves before reaching the destination
				List<String> codes = codes(route, bound);
				for (int j = 0; j < routes.length(); j++) {
					for (int bound2 = 1; j != i && bound2 <= 2; bound2++) {
						JSONObject route2 = routes.getJSONObject(j);
						List<Integer> ends2 = near(route2, bound2, toLat, toLng);
						for (int change = starts.get(0) + 1; !ends2.isEmpty() && change < codes.size(); change++) {
							int change2 = codes(route2, bound2).indexOf(codes.get(change));
							if (change2 >= 0 && change2 < ends2.get(ends2.size() - 1)) {
								List<Integer> at = new ArrayList<Integer>();
								at.add(change);
								List<Integer> at2 = new ArrayList<Integer>();
								at2.add(change2);
								transit.put(new JSONObject().put("busRoutes", new JSONArray()
										.put(leg(route, bound, before(starts, change), at))
										.put(leg(route2, bound2, at2, after(ends2, change2)))));
								break;
							}
						}
					}
				}
			}
		}
		if (direct.length() > 0 || transit.length() == 0)
			return IposApi.ok(direct);
		String id = Store.newId("s");
		Store.busSessions.put(id, transit);
		return IposApi.ok().put("session", id);
	}

	private static JSONObject firstStop(JSONObject result) {
		return result.optJSONArray("busRoutes").optJSONObject(0).optJSONArray("startBusStop").optJSONObject(0);
	}

	private static List<Integer> before(List<Integer> indexes, int limit) {
		List<Integer> list = new ArrayList<Integer>();
		for (int index : indexes) {
			if (index < limit)
				list.add(index);
		}
		return list;
	}

	private static List<Integer> after(List<Integer> indexes, int limit) {
		List<Integer> list = new ArrayList<Integer>();
		for (int index : indexes) {
			if (index > limit)
				list.add(index);
		}
		return list;
	}

	/** Stop codes in travel order: bound 1 as listed, bound 2 the other way. */
	private static List<String> codes(JSONObject route, int bound) throws JSONException {
		JSONArray stops = route.getJSONArray("stops");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < stops.length(); i++)
			codes.add(bound == 1 ? stops.getString(i) : stops.getString(stops.length() - 1 - i));
		return codes;
	}

	/** Indexes of the stops of this bound near the point, in travel order. */
	private static List<Integer> near(JSONObject route, int bound, double lat, double lng) throws JSONException {
		List<String> codes = codes(route, bound);
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < codes.size(); i++) {
			if (Store.distance(Store.bus.getJSONObject("stops").getJSONObject(codes.get(i)), lat, lng) <= NEAR_STOP)
				list.add(i);
		}
		return list;
	}

	private static JSONObject stop(JSONObject route, int bound, int index) throws JSONException {
		JSONObject stop = Store.copy(Store.bus.getJSONObject("stops").getJSONObject(codes(route, bound).get(index)));
		return stop.put("stop_seq", index + 1).put("route_no", route.getString("route_no"))
				.put("air_cond_fare", route.getString("air_cond_fare"));
	}

	private static JSONArray stops(JSONObject route, int bound) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < route.getJSONArray("stops").length(); i++)
			list.put(stop(route, bound, i));
		return list;
	}

	/** A BusRoute of one bound, with the boarding and alighting stops given by index. */
	private static JSONObject leg(JSONObject route, int bound, List<Integer> starts, List<Integer> ends) throws JSONException {
		List<String> codes = codes(route, bound);
		JSONObject stops = Store.bus.getJSONObject("stops");
		JSONArray startBusStop = new JSONArray();
		JSONArray endBusStop = new JSONArray();
		for (int i = 0; starts != null && i < starts.size(); i++)
			startBusStop.put(stop(route, bound, starts.get(i)));
		for (int i = 0; ends != null && i < ends.size(); i++)
			endBusStop.put(stop(route, bound, ends.get(i)));
		return new JSONObject().put("route_no", route.getString("route_no")).put("bound", bound)
				.put("origin", stops.getJSONObject(codes.get(0)).getString("stop_name"))
				.put("dest", stops.getJSONObject(codes.get(codes.size() - 1)).getString("stop_name"))
				.put("air_cond_fare", route.getString("air_cond_fare"))
				.put("startBusStop", startBusStop).put("endBusStop", endBusStop);
	}
}
