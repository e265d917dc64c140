/*
 * Fetches the terms or privacy text from the server and shows it in a zoomable in-app web view.
 * onCreate sets up the web view and the close button, then starts a fetch for the tnc_type passed
 * in by the caller. A response that is only a fragment is wrapped in a minimal HTML page, and the
 * page is loaded against the configured domain. When the activity is destroyed, the running fetch
 * is cancelled and the web view is destroyed.
 */
package com.pellavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolor.Configure;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.base.BaseWebChromeClient;
import com.fenvolor.base.BaseWebView;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

public class TNCBrowserActivity extends BaseActivity {

	private BaseWebView mWebView;
	private Button mPrevButton;
	private Button mNextButton;
	private Button mRefreshButton;
	private Button mCloseButton;
	private ConnectionManager.GetTNCTask mGetTNCTask;

	/**
	 * These values are sent to GetTNCTask as the page type. SettingPopupActivity passes one of
	 * them under the tnc_type key.
	 */
	public static final String TNC = "2";
	public static final String PRIVACY = "1";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_browser;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments nothing is configured or fetched, and the page stays empty.
		if (getArguments() != null) {
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setDisplayZoomControls(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setWebChromeClient(new BaseWebChromeClient());

			// The navigation buttons are dimmed to half opacity, and no click handling is attached
			// to them here.
			mPrevButton.setAlpha(0.5f);
			mNextButton.setAlpha(0.5f);
			mRefreshButton.setAlpha(0.5f);
			mCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			getTNC(getArguments().getString("tnc_type"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
		if (mWebView != null) mWebView.onResume();
	}

	@Override
	public void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		if (mWebView != null) mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled before the web view is destroyed and set to null, because its
		// onPostExecute writes to mWebView.
		if (mGetTNCTask != null) {
			mGetTNCTask.cancelTask();
			mGetTNCTask = null;
		}
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setTextLang() {

	}

	@Override
	protected void connectViews() {
		mWebView = (BaseWebView) findViewById(R.id.webview_in_app);
		mPrevButton = (Button) findViewById(R.id.btn_browser_prev);
		mNextButton = (Button) findViewById(R.id.btn_browser_next);
		mRefreshButton = (Button) findViewById(R.id.btn_browser_refresh);
		mCloseButton = (Button) findViewById(R.id.btn_browser_close);
	}

	private void getTNC(String type) {
		// A previous fetch is cancelled so a late response cannot overwrite the newer one.
		if (mGetTNCTask != null) {
			mGetTNCTask.cancel(true);
			mGetTNCTask = null;
		}

		mGetTNCTask = new ConnectionManager.GetTNCTask(type) {

			@Override
			protected void onPostExecute(DataObjectManager.GetTNCResult result) {
				super.onPostExecute(result);
				if (result != null) {
					StringBuilder htmlBuilder = new StringBuilder();
					String content = result.content;
					// Content without an <html> tag is wrapped with a viewport meta that fixes the
					// width to the device and turns off user scaling. Full documents pass through
					// unchanged.
					if (!content.contains("<html>")) {
						htmlBuilder.append("<html>");
						htmlBuilder.append("<header>");
						htmlBuilder
								.append("<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no'>");
						htmlBuilder.append("</header>");
						htmlBuilder.append("<body>");
						htmlBuilder.append(content);
						htmlBuilder.append("</body>");
						htmlBuilder.append("</html>");
					} else {
						htmlBuilder.append(content);
					}
					// The configured domain is the base URL, so relative links and images resolve
					// against it. A null result loads nothing and leaves the page empty.
					mWebView.loadDataWithBaseURL(Configure.ROADSHOW_DOMAIN(), htmlBuilder.toString(), "text/html", "utf-8", null);
				}
			}
		};
		mGetTNCTask.startTask();
	}
}
