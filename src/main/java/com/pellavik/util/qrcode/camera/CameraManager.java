/*
 * Keeps one camera for scanning. openDriver opens it and binds its preview to a surface, and
 * startPreview and stopPreview switch the preview on and off. requestPreviewFrame asks for a
 * single frame, which arrives as a handler message, and buildLuminanceSource turns those bytes
 * into a ZXing source cropped to the size given to setManualFramingRect. The order is open, start
 * preview, then request a frame: a request made before startPreview, or after stopPreview or
 * closeDriver, does nothing.
 */
package com.pellavik.util.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera, shows its preview on a surface and hands single preview frames to a handler
 * for decoding.
 */
public class CameraManager {
    /**
     * Guards start and stop so each camera call runs once per change of state. closeDriver resets
     * it, since a released camera no longer previews.
     */
    private boolean mPreviewing;
    /**
     * Size of the centre part of a frame that is decoded; 0 decodes the whole frame.
     */
    private int mFramingWidth;
    private int mFramingHeight;

    public Camera camera;

    public CameraManager(Context context) {
    }

    /**
     * Opens the camera if it is not open yet and shows its preview on the holder's surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
    }

    /**
     * Releases the camera; nothing happens if it is not open.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            mPreviewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !mPreviewing) {
            camera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && mPreviewing) {
            // Drops any pending one-shot request first, so no frame is delivered after the preview
            // has stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            mPreviewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1 and arg2 the frame's
     * width and height and obj its NV21 bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && mPreviewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // One frame per request: later frames wait for the next request.
                    camera.setOneShotPreviewCallback(null);
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public void setManualFramingRect(int width, int height) {
        mFramingWidth = width;
        mFramingHeight = height;
    }

    /**
     * The brightness plane of a frame, cut to the framing size around the centre if one is set.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // With a 1280x720 frame and a 400x400 framing size, the crop is 400x400 at offset (440,
        // 160). A framing width of 2000 is clamped to 1280 and starts at x 0.
        int cropWidth = (mFramingWidth > 0) ? Math.min(mFramingWidth, width) : width;
        int cropHeight = (mFramingHeight > 0) ? Math.min(mFramingHeight, height) : height;
        // The NV21 brightness plane is the first width*height bytes, so the raw data is passed
        // unchanged. The final false keeps the crop unmirrored.
        return new PlanarYUVLuminanceSource(data, width, height, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight, false);
    }
}
