/*
 * Shows a coupon's title, description and image over a live camera preview, and tries to redeem
 * the coupon when a scanned QR code carries the same coupon_id. Lifecycle callbacks drive the
 * camera: onResume opens it once a surface exists, either directly or through surfaceCreated, and
 * onPause stops the QRHandler and closes the driver. Each decode goes through decodeResult, then
 * either starts one RedeemCouponTask or reports a mismatch. The outcome reaches
 * CouponRedeemPopupActivity through redeemed. After every decode a restart_preview message is
 * queued on the handler half a second later.
 */
package com.pellavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

public class CouponQRCodeScannerFragment extends Fragment implements QRHandler.OnQRCodeScanListener, SurfaceHolder.Callback {
	
	private SurfaceView mSurfaceView;
	private TextView mCouponTitleTextView;
	private TextView mCouponDescriptionTextView;
	private ImageView mCouponImageView;
	private CameraManager mCameraManager;
	/**
	 * Filled as a side effect of getCameraManager and read when the QRHandler is built.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	protected QRHandler mQRHandler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether resumeCamera opens the
	 * camera at once or waits for the callback.
	 */
	private boolean hasSurface;
	private DataObjectManager.Coupon mCoupon;
	/**
	 * Non-null only while a redeem request is in flight, which keeps a second scan from starting a
	 * parallel request.
	 */
	private ConnectionManager.RedeemCouponTask mRedeemCouponTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_coupon_qrcode_scanner, null);
		return rootView;
	}
	
	/**
	 * Works only after onCreateView has returned its view, so view lookups start in
	 * onActivityCreated.
	 */
	protected View findViewById(int resId) {
		return getView().findViewById(resId);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views must be bound before setCouponInformation writes into them.
		connectViews();
		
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
	}
	
	private void setCouponInformation(DataObjectManager.Coupon coupon) {
		
		mCouponTitleTextView.setText(coupon.title);
		mCouponDescriptionTextView.setText(coupon.description);
		
		// Text is shown at once while the image loads asynchronously; a null bitmap leaves the
		// image view unchanged.
		BaseNetworkManager.GetCachedImageTask getImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), coupon.image) {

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
		
		// decodeResult is null only when the scanned text yields no parameters; then nothing is
		// redeemed, but the preview restart below still runs.
		DataObjectManager.RedeemResult result = decodeResult(rawResult.toString());
		if (result != null) {
			
			// A code without coupon_id leaves result.coupon_id null, which fails this match and
			// shows the incorrect-coupon message.
			if (getCoupon().coupon_id.equals(result.coupon_id)) {
				redeemCoupon(result.qr_id);
			}
			else {
				redeemed(false, getString(R.string.coupon_redeem_incorrect));
			}
			
		}
		
		// Queued 500 ms later on every decode, matched or not; nothing is queued if onPause
		// already dropped the handler.
		restartPreviewAfterDelay(500L);
	}
	
	private DataObjectManager.RedeemResult decodeResult(String result) {
		DataObjectManager.RedeemResult redeemResult = null;
		
		ArrayList<NameValuePair> params = BaseNetworkManager.getParamsFromURL(result);
		if (params != null) {
			redeemResult = new DataObjectManager.RedeemResult();
			// A repeated key overwrites its earlier value; with parameters coupon_id=12 and
			// qr_id=ab the result holds "12" and "ab", and other names are ignored.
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
		// Scans that arrive while a request is pending are dropped.
		if (mRedeemCouponTask == null) {
			mRedeemCouponTask = new ConnectionManager.RedeemCouponTask(AppApplication.sPreferences.getUserEmail(), qrId) {

				@Override
				protected void onPostExecute(DataObjectManager.RedeemCouponResult result) {
					super.onPostExecute(result);
					
					// The fragment may be detached by the time the request completes, so the popup
					// opens only while an activity is attached.
					if (result != null && getActivity() != null) {
						redeemed(result.success, result.error_msg);
					}
					
					// Clearing the field here, also on a null result, lets the next scan start a
					// new request.
					mRedeemCouponTask.cancelTask();
					mRedeemCouponTask = null;
				}
				
			};
			mRedeemCouponTask.startTask();
		}
	}
	
	private void redeemed(boolean success, String msg) {
		
		String event = success?"Redeem Coupon":"Redeem Coupon (Failure)";
		GRTrackingManager.logEvent(getActivity(), event, GRTrackingManager.getFlurryMap("Coupon", getCoupon().title));
		
		Bundle bundle = new Bundle();
		// These three keys are the ones CouponRedeemPopupActivity reads back.
		bundle.putSerializable("coupon", getCoupon());
		bundle.putBoolean("coupon_redeem_result", success);
		bundle.putString("coupon_redeem_result_msg", msg);
	    Intent intent = new Intent();
	    intent.setClass(getActivity(), CouponRedeemPopupActivity.class);
	    intent.putExtras(bundle);
	    try {
	    	// Launched through the host activity with request code 5, so the popup's result goes
	    	// to that activity's onActivityResult.
	    	getActivity().startActivityForResult(intent, 5);	
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	private CameraManager getCameraManager() {
		if (mCameraManager == null) {
			mCameraManager = new CameraManager(getActivity());
			
			// This intent is never sent; it only carries QR_CODE_MODE so DecodeFormatManager can
			// derive the decode formats.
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
			// Arguments are evaluated left to right, so getCameraManager has set decodeFormats
			// before it is read here.
			mQRHandler = new QRHandler(getActivity(), getCameraManager(), decodeFormats, null, null, this);
		}
		return mQRHandler;
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			getCameraManager().openDriver(surfaceHolder);
			// Rotates the preview 90 degrees for a portrait screen; the handler is created only
			// after the driver opens, so a failed open leaves mQRHandler null.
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
				// Push-buffer type is needed by older Android versions for camera preview and is
				// ignored by newer ones.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
	}
	
	private void pauseCamera() {
		// Stop using the camera
		if (mQRHandler != null) {
			// The handler stops before the driver closes and is dropped so the next resume builds
			// a new one; the camera manager is kept and reopened.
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
		// Makes the next onResume wait for a new surface instead of opening the camera on a dead
		// one.
		hasSurface = false;
		
	}
	
	private DataObjectManager.Coupon getCoupon() {
		if (mCoupon == null) {
			// Read once from the fragment arguments under "coupon" and cached afterwards.
			mCoupon = (DataObjectManager.Coupon) getArguments().getSerializable("coupon");
		}
		return mCoupon;
	}

}
