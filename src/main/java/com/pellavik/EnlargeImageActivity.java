/*
 * Full-screen viewer for one image whose URL arrives in the "url" argument. The image is fetched
 * through a cached image task, and only the progress indicator shows while it loads. On success
 * the touch-enabled image view is shown; on failure a reload control re-runs the same fetch. The
 * task and the view's drawables are released when the activity is destroyed.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.image.ImageViewTouch;

public class EnlargeImageActivity extends BaseActivity{
	
	private ImageViewTouch mImageViewTouch;
	private Button mCloseButton;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;
	
	protected int getLayoutId() {
		return R.layout.activity_enlarge_image;
	}
	
	protected void connectViews() {
		mImageViewTouch = (ImageViewTouch) findViewById(R.id.img_enlarge);
		mCloseButton = (Button) findViewById(R.id.btn_close);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_enlarge_image);
		mReload = (Reload) findViewById(R.id.reload_enlarge_image);
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null when no arguments were passed, and getImage is still called with it.
		String url = null;
		if (getArguments() != null) {
			url = getArguments().getString("url");
		}
		
		getImage(url);
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		GRTrackingManager.startTrackingSession(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a fetch still in flight before the image view's drawables are unbound and
		// recycled.
		if (mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		Utility.unbindDrawables(mImageViewTouch);
		Utility.recycleDrawable(mImageViewTouch);
		super.onDestroy();
	}
	
	private void getImage(final String url) {
		// Any earlier task is cancelled first, so a retry does not leave two fetches updating the
		// same views.
		if (mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(this, url) {
			protected void onPreExecute() {
				mImageViewTouch.setVisibility(View.GONE);
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A null bitmap means the fetch failed. The reload control then calls getImage
				// with the same url, which starts over from the loading state set in onPreExecute.
				if (result != null) {
					mImageViewTouch.setImageBitmapReset(result, true);
					mImageViewTouch.setVisibility(View.VISIBLE);
				} else {
					mReload.setReloadClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getImage(url);
							
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetCachedImageTask.startTask();
	}
	
	@Override
	protected void setTextLang() {}

}
