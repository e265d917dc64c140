/*
 * Runs the scan loop across two threads. The constructor builds the decode hints, starts a decode
 * HandlerThread and asks the camera for one preview frame, delivered there as DECODE. decode tries
 * that frame and posts DECODE_SUCCEEDED or DECODE_FAILED back to this handler. At most one frame
 * request is outstanding at a time. quitSynchronously must be called to stop the camera and end
 * the decode thread.
 */
package com.pellavik.util.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.pellavik.R;
import com.pellavik.util.qrcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan on the main thread: starts the preview, sends frames one at a time to a decode
 * thread and reports the first decoded code. After a success no more frames are decoded until
 * R.id.restart_preview arrives; after a failed frame the next one is requested at once.
 */
public class QRHandler extends Handler {
    /**
     * DECODE goes to the decode thread, and the other two come back to this handler. Restart
     * arrives as R.id.restart_preview instead.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CameraManager mCameraManager;
    private final OnQRCodeScanListener mListener;
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    /**
     * Used only on the decode thread once the constructor has set its hints. It is reset after
     * every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set after a success. While it is set, no frame is requested until a restart message arrives.
     */
    private boolean mIsWaitingForRestart;

    /**
     * decodeFormats null decodes every format; characterSet and resultPointCallback may be null.
     */
    public QRHandler(Activity activity, CameraManager cameraManager, Vector<BarcodeFormat> decodeFormats,
            String characterSet, ResultPointCallback resultPointCallback, OnQRCodeScanListener listener) {
        mCameraManager = cameraManager;
        mListener = listener;

        // Only non-null values become hints. If all three are null, the reader decodes with no
        // hints.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
        mReader.setHints(hints);

        mDecodeThread = new HandlerThread("QRDecode");
        mDecodeThread.start();
        // Messages other than DECODE are ignored on this thread.
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // The preview must be running before the first frame is requested.
        mCameraManager.startPreview();
        mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            // A restart with no success pending is ignored, so a second frame request never starts
            // beside the running one.
            if (mIsWaitingForRestart) {
                mIsWaitingForRestart = false;
                mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
            }
        } else if (message.what == DECODE_SUCCEEDED) {
            // Set before the listener runs, so the loop stays paused until a restart arrives,
            // whatever the listener does.
            mIsWaitingForRestart = true;
            mListener.onDecodeSuccess((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread and drops every pending message.
     */
    public void quitSynchronously() {
        mCameraManager.stopPreview();
        // quit drops messages still queued on the decode thread. join waits at most 500 ms for a
        // decode in progress to finish.
        mDecodeThread.quit();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early, and the cleanup below still runs.
            e.printStackTrace();
        }
        // Removes results the decode thread has already posted, so the listener is not called
        // after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(R.id.restart_preview);
    }

    /**
     * Runs on the decode thread.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The camera manager builds a luminance source from the raw preview bytes, and
            // HybridBinarizer turns it into black and white for the reader.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    mCameraManager.buildLuminanceSource(data, width, height))));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            // decodeWithState keeps reader state between calls, so the reader is reset after each
            // frame whether or not decoding succeeded.
            mReader.reset();
        }
        if (result != null) {
            // obtainMessage on this handler carries the result back to the main thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    public interface OnQRCodeScanListener {
        /**
         * Called on the main thread with the decoded code; barcode is always null here.
         */
        void onDecodeSuccess(Result rawResult, Bitmap barcode);
    }
}
