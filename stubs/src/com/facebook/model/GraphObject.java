/* Stand-in for the Facebook SDK 3.x GraphObject (a Graph API JSON object); see com.facebook.Request. */
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; the SDK's GraphObject is an interface made through GraphObject.Factory.
 */
public class GraphObject {

	private final JSONObject mJSONObject;

	public GraphObject(JSONObject jsonObject) {
		mJSONObject = jsonObject;
	}

	public JSONObject getInnerJSONObject() {
		return mJSONObject;
	}

	public Object getProperty(String propertyName) {
		return mJSONObject.opt(propertyName);
	}
}
