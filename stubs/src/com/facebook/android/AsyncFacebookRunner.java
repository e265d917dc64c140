/*
 * Stand-in for the old Facebook Android SDK 2.x AsyncFacebookRunner (Graph API calls to Facebook's
 * servers, on a thread). No Facebook server: a post is kept in com.facebook.widget.FacebookDialog.SHARED
 * and answered with a new id; other requests go to Facebook.request.
 */
package com.facebook.android;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.FacebookDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onIOException(IOException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any POST, whatever its graphPath, is only stored and answered with a local
					// id; the SDK sends it to the Graph API.
					if ("POST".equals(httpMethod)) {
						FacebookDialog.SHARED.add(parameters);
						listener.onComplete("{\"id\":\"" + Session.USER_ID + "_" + System.currentTimeMillis() + "\"}", state);
					} else {
						listener.onComplete(mFacebook.request(graphPath), state);
					}
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}).start();
	}
}
