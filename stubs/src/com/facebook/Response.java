/* Stand-in for the Facebook SDK 3.x Response (a Graph API answer); see Request. */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Carries no error, while the SDK's Response also has getError().
 */
public class Response {

	private final GraphObject mGraphObject;

	Response(GraphObject graphObject) {
		mGraphObject = graphObject;
	}

	/** null when the request got no answer. */
	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	@Override
	public String toString() {
		return "{Response: " + (mGraphObject == null ? "no answer" : mGraphObject.getInnerJSONObject()) + "}";
	}
}
