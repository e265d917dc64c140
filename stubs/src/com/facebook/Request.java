/*
 * Stand-in for the Facebook SDK 3.x Request (Graph API calls to Facebook's servers). No Facebook server:
 * the local user's "me" and "me/friends" and a posted "me/events" are answered here, and the callback
 * runs on the main thread as after a real call. Without an open session there is no answer.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null : new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		// Builds the answer at once on the calling thread and returns nothing, while the SDK sends
		// the request over the network and returns its RequestAsyncTask.
		final Response response = new Response(mSession != null && mSession.isOpened() ? answer() : null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}

	private GraphObject answer() {
		String path = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
		try {
			JSONObject json = null;
			if (path.equals("me") && mHttpMethod == HttpMethod.GET) {
				json = new JSONObject().put("id", Session.USER_ID).put("name", Session.USER_NAME)
						.put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
			} else if (path.equals("me/friends") && mHttpMethod == HttpMethod.GET) {
				JSONArray data = new JSONArray();
				for (String[] friend : Session.FRIENDS) {
					data.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
				}
				json = new JSONObject().put("data", data);
			} else if (path.equals("me/events") && mHttpMethod == HttpMethod.POST) {
				json = new JSONObject().put("id", Session.USER_ID + "_" + System.currentTimeMillis());
			}
			// Other paths or methods get a null graph object and no error, while the SDK would
			// report a FacebookRequestError.
			return json == null ? null : new GraphObject(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
