package com.pellavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.base.BaseWebChromeClient;
import com.fenvolor.base.BaseWebView;
import com.pellavik.apis.DataObjectManager.PostItem;
import com.pellavik.uri.UriHandler;

public class InAppBrowserActivity extends BaseActivity {

	/**
	 * Cached by getPostItem and stays null when the arguments hold no post item.
	 */
	private PostItem mPostItem;
    private Button mPrevButton;
    private Button mNextButton;
    private Button mRefreshButton;
	private Button mCloseButton;
	private BaseWebView mWebView;
	private ProgressBar mProgressBar;
	
	@Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }
	
	@Override
	protected void connectViews() {
		mWebView = (BaseWebView)findViewById(R.id.webview_in_app);
		mPrevButton = (Button)findViewById(R.id.btn_browser_prev);
        mNextButton = (Button)findViewById(R.id.btn_browser_next);
        mRefreshButton = (Button)findViewById(R.id.btn_browser_refresh);
        mCloseButton = (Button)findViewById(R.id.btn_browser_close);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDisplayZoomControls(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            
            }
			
			@Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
            	// After each page finishes, a button is enabled at full alpha when the history
            	// allows that step and disabled at half alpha otherwise.
            	if (view.canGoBack()){
            		mPrevButton.setEnabled(true);
            		mPrevButton.setAlpha(1f);
            	}
            	else {
            		mPrevButton.setEnabled(false);
                	mPrevButton.setAlpha(0.5f);
            	}
            	
            	if (view.canGoForward()){
            		mNextButton.setEnabled(true);
            		mNextButton.setAlpha(1f);
            	}
            	else {
            		mNextButton.setEnabled(false);
                	mNextButton.setAlpha(0.5f);
            	}
            }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean used = false;
				if(url.startsWith("pellavik://")) {
					used = true;
					if (url.contains("goToCoupon")) {
						UriHandler.campaginToCoupon(InAppBrowserActivity.this, url);
					}
					else if (url.contains("goToQRCode")) {
						UriHandler.uriToQRCodeScanner(InAppBrowserActivity.this, url);
					}
					else if (url.contains("unlockCoupon")) {
						UriHandler.unlockCoupon(InAppBrowserActivity.this, url);
					}
				}
				else {
					// Other URLs get the WebViewClient default, which returns false and lets the
					// WebView load them itself.
					used = super.shouldOverrideUrlLoading(view, url);
				}
				return used;
			}
			
		});
		
		
		mWebView.setWebChromeClient(new BaseWebChromeClient());
		
		// Both buttons start disabled because no page has finished loading yet; onPageFinished
		// updates them.
		mPrevButton.setEnabled(false);
        mPrevButton.setAlpha(0.5f);
		mPrevButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mNextButton.setEnabled(false);
        mNextButton.setAlpha(0.5f);
		mNextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		
		mRefreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		
		mCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String url;
		try {
			// getBrowserUrl removes the key after reading it, so the argument URL is handed out
			// once and a second call returns null.
			url = getBrowserUrl();
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PostItem postItem = getPostItem();
		// Logged only for the special-events category; the second event records card view when the
		// post style setting is 0 and list view otherwise.
		if (postItem != null && "生活別冊".equals(postItem.main_cat)) {
			GRTrackingManager.logEvent(InAppBrowserActivity.this, "Article Viewed (Special Events)", GRTrackingManager.getFlurryMap("Article", postItem.title));
			GRTrackingManager.logEvent(InAppBrowserActivity.this, "Article Viewed (Special Events)", GRTrackingManager.getFlurryMap("View Type",
					AppApplication.sPreferences.getPostStyle() == 0 ? "Card View" : "List View"));					
		}
		
	}
	
	@Override
    public void onResume(){
        super.onResume();
        GRTrackingManager.startTrackingSession(this);

        if (mWebView != null) {
        	mWebView.onResume();
        }
        
        if (getPostItem() != null && "生活別冊".equals(getPostItem().main_cat)) {
    		// Timing starts on each resume and ends on each pause, so each visible stretch is
    		// timed separately.
    		GRTrackingManager.logEventTimeStart("Article Viewed (Special Events)", null);		
        }
    }

    @Override
    public void onPause(){
        // The tracking session and the WebView are paused before super.onPause runs.
        GRTrackingManager.stopTrackingSession(this);
        if (mWebView != null) {
        	mWebView.onPause();
        }
        
        if (getPostItem() != null && "生活別冊".equals(getPostItem().main_cat)) {
    		GRTrackingManager.logEventTimeEnd("Article Viewed (Special Events)");	
        }
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	if (mWebView != null) {
    		// The WebView is destroyed and the field cleared, which is why onResume and onPause
    		// check it for null.
    		mWebView.destroy();
    		mWebView = null;
    	}
    	
    	super.onDestroy();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 with result code 8 carries a new browser_url, loaded in the same WebView.
		if (requestCode == 4 && resultCode == 8 && data != null) {
			String browserUrl = data.getExtras().getString("browser_url");
			try {
				mWebView.loadUrl(browserUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String getBrowserUrl() {
		String url = null;
		if (getArguments() != null) {
			url = getArguments().getString("browser_url");
			getArguments().remove("browser_url");
		}
		return url;
	}
    
    public PostItem getPostItem() {
    	// Read lazily and cached; a failed read or cast leaves null, and the read is tried again
    	// on the next call.
    	if (mPostItem == null && getArguments() != null) {
			try {
				mPostItem = (PostItem) getArguments().getSerializable(
						"post_item");
			} catch (Exception e) {
				mPostItem = null;
			}
		}
		return mPostItem;
    }


	@Override
	protected void setTextLang() {
	}
}
