/*
 * Shows a camera preview on a SurfaceView and hands frames to a QRHandler for QR decoding. On a
 * successful decode it returns a browser URL to the caller, built from the redirect link plus the
 * device and QR data. The camera manager and handler are created lazily. The camera opens either
 * on resume, if the surface still exists, or later in surfaceCreated; hasSurface chooses between
 * the two. onPause stops the handler and closes the driver, and the next start builds a new
 * handler. If building the result fails, the preview restarts after a delay.
 */
package com.pellavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseActivity;
import com.pellavik.util.qrcode.DecodeFormatManager;
import com.pellavik.util.qrcode.QRHandler;
import com.pellavik.util.qrcode.camera.CameraManager;

import java.net.URLEncoder;
import java.util.Vector;

public class QRCodeScannerActivity extends BaseActivity implements QRHandler.OnQRCodeScanListener, SurfaceHolder.Callback{
	/**
	 * Wait in milliseconds before decoding restarts after a result could not be turned into a URL.
	 */
	private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; resumeCamera uses it to decide
	 * whether to init the camera now or wait for the callback.
	 */
	private boolean hasSurface;
	private Button mCloseButton;
	private SurfaceView mSurfaceView;
	private Vector<BarcodeFormat> decodeFormats;
	private CameraManager mCameraManager;
	protected QRHandler mQRHandler;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_qrcode_scanner;
	}
	
	@Override
	protected void setTextLang() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // mCloseButton is assigned in connectViews, so that must have run during super.onCreate.
	    mCloseButton.setOnClickListener(new CloseOnClickListener());
	}   
	 
	@Override
	public void onResume() {
		super.onResume();
		
		// Tracking
		GRTrackingManager.startTrackingSession(this);
		
		resumeCamera();
	}
	
	@Override
	public void onPause() {
		// Tracking stops and the camera is released before super.onPause.
		GRTrackingManager.stopTrackingSession(this);
		pauseCamera();
		
		super.onPause();
	}
	
	@Override
	protected void connectViews() {
		mCloseButton = (Button)findViewById(R.id.btn_coupon_close);
		mSurfaceView = (SurfaceView)findViewById(R.id.surfaceview_qrcode);
	}
	
	@Override
	public void onDecodeSuccess(Result rawResult, Bitmap barcode) {
		try {
		    String content = rawResult.toString();
		    String udid = AppApplication.sPreferences.getUserEmail();
		    
		    String url = getRedirectLink();
		    // The separator depends on whether the link already has a query: "/scan" gets "?", and
		    // "/scan?a=1" gets "&". A null link throws here and lands in the catch block.
		    if (!url.contains("?")) {
		    	url += "?";
		    } else {
		    	url += "&";
		    }
		    // The decoded text is percent-encoded as UTF-8. The stored user email is appended as
		    // the device value.
		    url += "device=" + udid + "&qrdata=" + URLEncoder.encode(content, "UTF-8");
		    Bundle bundle = new Bundle();
		    bundle.putString("browser_url", url);
		    Intent intent = new Intent();
		    intent.putExtras(bundle);
		    // The caller reads the URL under "browser_url" with result code 8.
		    setResult(8, intent);
		    finish();
		} catch (Exception e) {
		    e.printStackTrace();
		    // Any failure asks the handler, if one exists, to restart the preview after one
		    // second.
		    restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS);
		}
	}
	
	private CameraManager getCameraManager(){
		if(mCameraManager == null){
			mCameraManager = new CameraManager(this);
			final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			// The local intent exists only so DecodeFormatManager can parse the QR scan mode.
			// decodeFormats is filled here for getQRHandler.
			this.decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
			
			// Use a manual framing rect if the intent asks for one.
			if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
		      final int width = intent.getIntExtra("SCAN_WIDTH", 0);
		      final int height = intent.getIntExtra("SCAN_HEIGHT", 0);
		      if (width > 0 && height > 0) {
		        mCameraManager.setManualFramingRect(width, height);
		      }
			}
		}
		return mCameraManager;
	}
	
	private QRHandler getQRHandler(){
		if(mQRHandler == null){
			// Java evaluates arguments left to right, so getCameraManager runs before
			// decodeFormats is read, and the formats are set by then.
			mQRHandler = new QRHandler(this, getCameraManager(), decodeFormats, null, null, this);
		}
		return mQRHandler;
	}
	
	/**
	 * Init quick response code camera
	 */
	private void initCamera(SurfaceHolder surfaceHolder){	
		try{
			getCameraManager().openDriver(surfaceHolder);
			
			// Set camera display orientation
			getCameraManager().camera.setDisplayOrientation(90);
			// The handler is built only after the driver opens. Any exception is printed and
			// swallowed, which leaves the handler unset.
			getQRHandler();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void resumeCamera(){
	    if (mSurfaceView != null) {
	        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
	        if (hasSurface) {
	          // The activity was paused but not stopped, so the surface still exists. Therefore
	          // surfaceCreated() won't be called, so init the camera here.
	          initCamera(surfaceHolder);
	        } else {
	          // Install the callback and wait for surfaceCreated() to init the camera.
	          surfaceHolder.addCallback(this);
	          // Push buffers are the surface type this camera preview setup expects.
	          surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        }
	    }
	}
	
	private void pauseCamera(){
	    if (mQRHandler != null) {
	      mQRHandler.quitSynchronously();
	      // Cleared so the next initCamera builds a fresh handler; the camera manager is kept and
	      // reopened.
	      mQRHandler = null;
	    }
	    if(mCameraManager != null){
	    	mCameraManager.closeDriver();
	    }
	}
	
    private void restartPreviewAfterDelay(long delayMS) {
      if (mQRHandler != null) {
        // Has no effect while no handler exists, for example after a failed initCamera.
        mQRHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
      }
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    // The guard keeps a repeated surfaceCreated from opening the camera twice.
	    if (!hasSurface) {
	        hasSurface = true;
	        initCamera(holder);
	    }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    // With the surface gone, the next resume installs the callback and waits.
	    hasSurface = false;
	}
	
	
	 private class CloseOnClickListener implements View.OnClickListener {
		 @Override
		 public void onClick(View v) {
			 // Close onClickListener
			 finish();
		  }
	 }
	 
	 private String getRedirectLink(){
		// Stays null when there are no arguments or the key is missing.
		String redirectURL = null;
	    if(getArguments()!=null){
	    	redirectURL = getArguments().getString("qrcode_redirect_link");
	    }
	    return redirectURL;
	 }
}
