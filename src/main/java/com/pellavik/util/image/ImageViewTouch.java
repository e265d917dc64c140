/*
 * Draws through a matrix made of two parts. The base matrix fits the drawable centred in the view,
 * and the supplementary matrix holds the user's zoom and pan. updateMatrix multiplies them
 * whenever either changes or the view is laid out. A pinch scales the supplementary matrix about
 * the fingers' focus point and keeps it between 1x and 4x. A drag translates it, but only while
 * zoomed in. The view consumes every touch event, so its parents never see them.
 */
package com.pellavik.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view; the user can pinch to zoom (1x to 4x) and drag to
 * pan a zoomed image.
 */
public class ImageViewTouch extends ImageView {
    private static final float MAX_ZOOM = 4f;

    /**
     * Fits the image in the view.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array for reading matrix values, used only on the UI thread.
     */
    private final float[] mMatrixValues = new float[9];

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps this step so the total stays in range. At 3x, a pinch factor of 2 is cut
                // to 4/3, giving 4x.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At or below 1x the pan is cleared too, so zooming back out always returns to the
                // plain fit.
                if (getZoom() <= 1f) {
                    mSuppMatrix.reset();
                }
                updateMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging an unzoomed image does nothing. The distances are negated because the
                // detector gives them opposite to the finger's movement.
                if (getZoom() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    updateMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Shows the bitmap; with reset the zoom and pan go back to the plain fit.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap);
        if (reset) {
            mSuppMatrix.reset();
        }
        updateMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returns true so both detectors receive the whole gesture, starting with the down event.
        return true;
    }

    private float getZoom() {
        mSuppMatrix.getValues(mMatrixValues);
        // Zoom is read from the x scale. Scaling here is always equal on x and y, so one value is
        // enough.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // Until the view has a size and a drawable, the base matrix stays identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }
}
