/* Stand-in for the Facebook SDK 3.x GraphUser (a Graph API user); see com.facebook.Request. */
package com.facebook.model;

import org.json.JSONObject;

/**
 * An interface in the SDK; here a class reading the wrapped JSON.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject jsonObject) {
		super(jsonObject);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}
}
