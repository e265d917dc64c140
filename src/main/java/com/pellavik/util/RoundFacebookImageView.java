/*
 * Fetches a user's profile picture with an asynchronous Graph API GET on the active session,
 * asking only for the picture field. The callback then hands the picture's URL and this view to
 * the image cache task, which loads the image. setProfileId returns before the request completes.
 * Drawing comes from RoundImageView, so the loaded picture is clipped to a circle.
 */
package com.pellavik.util;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.fenvolor.base.BaseNetworkManager;

import org.json.JSONObject;

/**
 * Round image of a Facebook user. setProfileId asks the graph for the user's picture and loads it
 * through the image cache; until then, or without an id, the current image stays.
 */
public class RoundFacebookImageView extends RoundImageView {

    public RoundFacebookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        // A null id does nothing and leaves the current image.
        if (profileId == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("fields", "picture");
        // The path is the profile id under the graph root, for example /12345 with fields=picture.
        new Request(Session.getActiveSession(), "/" + profileId, params, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject go = response.getGraphObject();
                // A response without picture.data.url leaves the placeholder.
                if (go != null && go.getProperty("picture") != null) {
                    JSONObject data = ((JSONObject) go.getProperty("picture")).optJSONObject("data");
                    if (data != null && data.optString("url", "").length() > 0) {
                        // The cache task is given this view as its target.
                        new BaseNetworkManager.GetCachedImageTask(getContext(), data.optString("url"),
                                RoundFacebookImageView.this).startTask();
                    }
                }
            }
        }).executeAsync();
    }
}
