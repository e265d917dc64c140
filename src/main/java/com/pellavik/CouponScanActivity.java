/*
 * Activity version of the coupon scanner: it shows the coupon from the launching intent over a
 * camera preview, decodes QR codes through QRHandler, and redeems the coupon when the code's
 * coupon_id matches. The camera opens in onResume once the preview surface exists and is released
 * in onPause. Every redemption outcome, including a mismatch, opens CouponRedeemPopupActivity with
 * request code 5. onActivityResult closes this activity after confirm or cancel, while retry
 * returns to the live scanner. A close button finishes the activity directly.
 */
package com.pellavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.qrcode.DecodeFormatManager;
import com.pellavik.util.qrcode.QRHandler;
import com.pellavik.util.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;

public class CouponScanActivity extends FragmentActivity implements QRHandler.OnQRCodeScanListener, SurfaceHolder.Callback {
	
	private SurfaceView mSurfaceView;
	private TextView mCouponTitleTextView;
	private TextView mCouponDescriptionTextView;
	private ImageView mCouponImageView;
	private CameraManager mCameraManager;
	private Vector<BarcodeFormat> decodeFormats;
	protected QRHandler mQRHandler;
	/**
	 * Tracks whether the preview surface exists; set in surfaceCreated and cleared in
	 * surfaceDestroyed.
	 */
	private boolean hasSurface;
	private DataObjectManager.Coupon mCoupon;
	/**
	 * Held only while a redeem request runs; while it is set, further matching scans are ignored.
	 */
	private ConnectionManager.RedeemCouponTask mRedeemCouponTask;
	private ImageView btn_close;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Reuses the scanner fragment's layout, so the view ids match the fragment's.
        setContentView(R.layout.fragment_coupon_qrcode_scanner);
		
		// connectViews must run first because setCouponInformation fills those views.
		connectViews();
		
		// A launch without a "coupon" extra leaves the header empty, and decodes are then ignored.
		if (getCoupon() != null) {
			setCouponInformation(getCoupon());
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pauseCamera();
	}
	
	private void connectViews() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview_qrcode);
		mCouponTitleTextView = (TextView) findViewById(R.id.text_qrcode_coupon_title);
		mCouponDescriptionTextView = (TextView) findViewById(R.id.text_qrcode_coupon_description);
		mCouponImageView = (ImageView) findViewById(R.id.img_qrcode_coupon_image);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setCouponInformation(DataObjectManager.Coupon coupon) {
		
		mCouponTitleTextView.setText(coupon.title);
		mCouponDescriptionTextView.setText(coupon.description);
		
		// The image loads asynchronously; a null bitmap leaves the view as it was.
		BaseNetworkManager.GetCachedImageTask getImageTask = new BaseNetworkManager.GetCachedImageTask(this, coupon.image) {

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				
				if (result != null) {
					mCouponImageView.setImageBitmap(result);
				}
			}
	    };
    	getImageTask.startTask();
		
	}

	@Override
	public void onDecodeSuccess(com.google.zxing.Result rawResult, Bitmap barcode) {
		
		DataObjectManager.RedeemResult result = decodeResult(rawResult.toString());
		// Both the parsed parameters and the coupon must exist; otherwise the scan only triggers
		// the restart below.
		if (result != null && getCoupon() != null) {
			
			// A code without coupon_id leaves result.coupon_id null, which never matches and leads
			// to the incorrect-coupon popup.
			if (getCoupon().coupon_id.equals(result.coupon_id)) {
				redeemCoupon(result.qr_id);
			}
			else {
				redeemed(false, getString(R.string.coupon_redeem_incorrect));
			}
			
		}
		
		// Posted 500 ms later on every decode; skipped if onPause already dropped the handler.
		restartPreviewAfterDelay(500L);
	}
	
	private DataObjectManager.RedeemResult decodeResult(String result) {
		DataObjectManager.RedeemResult redeemResult = null;
		
		ArrayList<NameValuePair> params = BaseNetworkManager.getParamsFromURL(result);
		if (params != null) {
			redeemResult = new DataObjectManager.RedeemResult();
			// The last value of a repeated key wins; with coupon_id=12 and qr_id=ab the result
			// holds "12" and "ab", and other names are ignored.
			for (NameValuePair param : params) {
				if (param.getName().equals("coupon_id")) {
					redeemResult.coupon_id = param.getValue();
				}
				else if (param.getName().equals("qr_id")) {
					redeemResult.qr_id = param.getValue();
				}
			}
		}
		
		return redeemResult;
	}
	
	private void redeemCoupon(String qrId) {
		// Repeat scans during a pending request do nothing.
		if (mRedeemCouponTask == null) {
			mRedeemCouponTask = new ConnectionManager.RedeemCouponTask(AppApplication.sPreferences.getUserEmail(), qrId) {

				@Override
				protected void onPostExecute(DataObjectManager.RedeemCouponResult result) {
					super.onPostExecute(result);
					
					if (result != null) {
						redeemed(result.success, result.error_msg);
					}
					
					// Clearing the field, even when the result is null, lets the next matching
					// scan send a new request.
					mRedeemCouponTask.cancelTask();
					mRedeemCouponTask = null;
				}
				
			};
			mRedeemCouponTask.startTask();
		}
	}
	
	private void redeemed(boolean success, String msg) {
		
		String event = success?"Redeem Coupon":"Redeem Coupon (Failure)";
		GRTrackingManager.logEvent(this, event, GRTrackingManager.getFlurryMap("Coupon", getCoupon().title));
		
		Bundle bundle = new Bundle();
		// Keys match what CouponRedeemPopupActivity reads.
		bundle.putSerializable("coupon", getCoupon());
		bundle.putBoolean("coupon_redeem_result", success);
		bundle.putString("coupon_redeem_result_msg", msg);
	    Intent intent = new Intent();
	    intent.setClass(this, CouponRedeemPopupActivity.class);
	    intent.putExtras(bundle);
	    try {
	    	// Request code 5 is the one onActivityResult checks.
	    	startActivityForResult(intent, 5);	
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Confirm (5) or cancel (6) in the popup leaves the scanner; retry comes back to scan again.
		if (requestCode == 5 && (resultCode == 5 || resultCode == 6)) {
			finish();
		}
	}
	
	private CameraManager getCameraManager() {
		if (mCameraManager == null) {
			mCameraManager = new CameraManager(this);
			
			// Never sent; it only carries QR_CODE_MODE so DecodeFormatManager can pick the decode
			// formats.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
			
			if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
				int width = intent.getIntExtra("SCAN_WIDTH", 0);
				int height = intent.getIntExtra("SCAN_HEIGHT", 0);
				if (width > 0 && height > 0) {
					mCameraManager.setManualFramingRect(width, height);
				}
			}
		}	
		return mCameraManager;
	}
	
	private QRHandler getQRHandler() {
		if (mQRHandler == null) {
			// Arguments are evaluated left to right, so getCameraManager has already set
			// decodeFormats when it is read here.
			mQRHandler = new QRHandler(this, getCameraManager(), decodeFormats, null, null, this);
		}
		return mQRHandler;
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			getCameraManager().openDriver(surfaceHolder);
			// Rotates the preview for portrait; the handler is built only after a successful open,
			// so on failure mQRHandler stays null and restarts are skipped.
			getCameraManager().camera.setDisplayOrientation(90);
			getQRHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resumeCamera() {
		if (mSurfaceView != null) {
			SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
			// With a live surface the camera opens now; otherwise surfaceCreated opens it once the
			// holder reports the surface.
			if (hasSurface) {
				initCamera(surfaceHolder);
			}
			else {
				surfaceHolder.addCallback(this);
				// Needed by older Android versions for camera preview; newer ones ignore it.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
	}
	
	private void pauseCamera() {
		// Stop using the camera
		if (mQRHandler != null) {
			// The handler stops before the driver closes, then is dropped so onResume builds a
			// fresh one around the reused camera manager.
			mQRHandler.quitSynchronously();
			mQRHandler = null;
		}
		if (mCameraManager != null) {
			mCameraManager.closeDriver();	
		}
	}
	
	private void restartPreviewAfterDelay(long delayMS) {
		if (mQRHandler != null) {
			mQRHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after a destroy.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera.
		hasSurface = false;
		
	}
	
	private DataObjectManager.Coupon getCoupon() {
		if (mCoupon == null) {
			// Read once from the "coupon" intent extra and cached.
			mCoupon = (DataObjectManager.Coupon) getIntent().getSerializableExtra("coupon");
		}
		return mCoupon;
	}

}
