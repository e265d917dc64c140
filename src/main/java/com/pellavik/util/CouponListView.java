/*
 * Turns a horizontal drag on a coupon row into a "drag out" gesture, and leaves vertical motion to
 * normal list scrolling. The touched row must be registered through setFirstTouchView before moves
 * arrive. onTouchEvent then classifies each move: on the first horizontal one it hides that row
 * and slides the other visible rows away, and on every move it reports dx to the listener. On
 * release the drag either succeeds past a fraction of the screen width, which hands the adapter
 * item to onCouponSuccess, or it is cancelled, which restores the rows and blocks input for 300
 * ms. When scrolling is disabled, touches are forwarded to a delegate view instead.
 */
package com.pellavik.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.pellavik.CouponListFragment;
import com.pellavik.apis.DataObjectManager;

public class CouponListView extends ListView {
    public interface OnCouponMoveListener {
        public void onCouponSuccess(DataObjectManager.Coupon coupon);

        public void onCouponSelecteState(View view, boolean isSelected);

        public void onCouponMove(float dx);
    }

    /**
     * Receives raw touch events while scrolling is disabled, but only those that land inside its
     * hit rectangle.
     */
    private View dispatchView; // for event delegate to the view .
    private OnCouponMoveListener mOnCouponMoveListener;
    private GestureDetector mGestureDetector;
    /**
     * Adapter position of the row being dragged; -1 means no row is registered.
     */
    private int firstTouchPosition = -1;

    private boolean isScrollEnable = true;
    /**
     * Set on ACTION_DOWN and cleared by a fling or a cancellation, so a fling ends any chance of
     * starting a drag in that gesture.
     */
    private boolean isStartDraging = false;
    private boolean isDraging = false;
    /**
     * True for 300 ms after a cancelled drag; every event in that time is swallowed.
     */
    private boolean isRestoring = false;
    private boolean isDragSuccess = false;

    private View firstTouchView;
    private float mScaledTouchSlop;
    private float dy, dx;
    /**
     * Raw screen coordinates of the ACTION_DOWN; dx and dy are measured from them.
     */
    private float iy, ix;

    public CouponListView(Context context) {
        super(context);
        init();
    }

    public CouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnCouponMoveListener(OnCouponMoveListener listener) {
        this.mOnCouponMoveListener = listener;
    }

    private void init() {
        if (isInEditMode())
            return;
        mGestureDetector = new GestureDetector(getContext(),
                new DragGestureListener());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mScaledTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setScrollEnable(boolean enabled) {
        this.isScrollEnable = enabled;
    }

    public void setDispatchView(View view) {
        this.dispatchView = view;
    }

    /**
     * Must be called for the touched row before the first move that crosses the slop; without it,
     * moves only scroll the list.
     */
    public void setFirstTouchView(View view, int position) {
        this.firstTouchView = view;
        this.firstTouchPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isHandled = true;
        // In this mode the event always counts as handled and super is never called, so the list
        // itself does not scroll.
        if (!isScrollEnable) { // scrolling is disable then dispatch the event
            if (dispatchView != null) {
                Rect itemHitbox = new Rect();
                dispatchView.getHitRect(itemHitbox);

                if (itemHitbox.contains((int) ev.getX(), (int) ev.getY())) {
                    dispatchView.onTouchEvent(ev);
                }
            }

        } else { // scrolling is enable then handler the event
            // Swallows events while the restore animation runs or after a successful drag, so no
            // new drag starts on top of either.
            if (isRestoring || isDragSuccess) {
                return true;
            }

            // The detector sees every event first, so onFling can clear isStartDraging before the
            // switch reads it.
            mGestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isStartDraging = true;
                ix = (int) ev.getRawX();
                iy = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                dx = ev.getRawX() - ix;
                dy = ev.getRawY() - iy;

                // Example with a slop of 8: dx 10 and dy 4 passes the slop and is mostly
                // horizontal, so it drags, while dx 3 and dy 12 cancels the selection. Once
                // isDraging is set, direction no longer matters and every move updates the drag.
                if ((Math.abs(dx) > mScaledTouchSlop)
                        || Math.abs(dy) > mScaledTouchSlop || isDraging) { // moving
                    if (firstTouchView != null && isStartDraging) { // have started dragging action
                        if (Math.abs(dx) >= Math.abs(dy) || isDraging) { // mostly horizontal, treat it as dragging
                            actionSelectedCoupon(dx);
                        } else {
                            actionCancelSelection();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses the dx from the last ACTION_MOVE. A successful drag skips cancellation, so
                // the dragged row stays invisible.
                if (!isDragSuccess(dx)) {
                    actionCancelSelection();
                }
                break;
            }
            // super only receives events while no drag is in progress, which keeps the list from
            // scrolling under a drag.
            if (!isDraging && !isDragSuccess) {
                isHandled = super.onTouchEvent(ev);
            }
        }
        return isHandled;
    }

    /**
     * Only a rightward drag can succeed, because a negative dx gives a negative ratio. With a
     * screen width of 1080, dx must reach 1080 × 0.203125 = 219.375. On success the adapter item
     * at firstTouchPosition is cast to Coupon, so the adapter must hold Coupon items.
     */
    private boolean isDragSuccess(float dx) {
        boolean isSuccess = false;
        if (isDraging) {
            isSuccess = dx / AppApplication.SCREEN_WIDTH >= 0.203125f;
            if (isSuccess) {
                Utility.Log("Drag Success!");
                isDragSuccess = true;
                if (mOnCouponMoveListener != null) {
                    mOnCouponMoveListener.onCouponSuccess((DataObjectManager.Coupon) getAdapter()
                            .getItem(firstTouchPosition));
                }
            }
        }
        return isSuccess;
    }

    /**
     * The first call of a drag marks the row selected, animates the other rows and sets isDraging;
     * later calls only keep the row invisible and forward dx.
     */
    private void actionSelectedCoupon(float dx) {
        Utility.Log("actionSelectedCoupon");
        if (firstTouchView == null)
            return;

        if (!isDraging) {
            if (mOnCouponMoveListener != null) {
                mOnCouponMoveListener.onCouponSelecteState(firstTouchView,
                        true);
            }
            // selected state
            actionHideCoupon();
            isDraging = true;
        }
        firstTouchView.setVisibility(View.INVISIBLE);

        if (mOnCouponMoveListener != null) {
            mOnCouponMoveListener.onCouponMove(dx);
        }
    }

    /**
     * Clears firstTouchView and firstTouchPosition after notifying the listener, so a new drag
     * needs a fresh setFirstTouchView call.
     */
    private void actionRestoreDragCoupon() {
        Utility.Log("actionRestoreDragCoupon");
        if (firstTouchView != null) {
            firstTouchView.setVisibility(View.VISIBLE);

            if (mOnCouponMoveListener != null) {
                mOnCouponMoveListener.onCouponSelecteState(firstTouchView,
                        false);
            }

            // not selected state
            firstTouchView = null;
            firstTouchPosition = -1;
        }
    }

    /**
     * Maps visible adapter positions to child indexes by subtracting the first visible position.
     * With rows 5 to 9 visible and row 7 dragged, children 0, 1, 3 and 4 get the slide-left
     * animation.
     */
    private void actionHideCoupon() {
        Utility.Log("actionHideCoupon");
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            if (i != firstTouchPosition) {
                View chlid = getChildAt(i - first);
                if (chlid != null) {
                    chlid.clearAnimation();
                    chlid.setAnimation(new CouponListFragment.CouponActions.CouponSlideLeftAnim(
                            chlid));
                    chlid.animate();
                }
            }
        }
    }

    /**
     * Uses the same position-to-child mapping as actionHideCoupon, but applies the restore
     * animation to bring the rows back.
     */
    private void actionRestoreCoupon() {
        Utility.Log("actionRestoreCoupon");
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            if (i != firstTouchPosition) {
                View chlid = getChildAt(i - first);
                if (chlid != null) {
                    chlid.clearAnimation();
                    chlid.setAnimation(new CouponListFragment.CouponActions.CouponRestoreAnim(
                            chlid));
                    chlid.animate();
                }
            }
        }
    }

    /**
     * Called for a vertical move or an unsuccessful release. The restore work and the 300 ms input
     * block happen only if a drag had begun, but all drag state is reset in every case.
     */
    private void actionCancelSelection() {
        if (isDraging) {
            actionRestoreCoupon();
            actionRestoreDragCoupon();
            isRestoring = true;
            // The Handler binds to the calling thread's looper, here the UI thread that delivers
            // touch events.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isRestoring = false;
                }
            }, 300);
        }
        firstTouchView = null;
        firstTouchPosition = -1;
        isStartDraging = false;
        isDraging = false;
        ix = iy = dx = dy = 0;

    }

    /**
     * Logs detector callbacks; only onFling changes any state.
     */
    private class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Utility.Log("onDown");
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Utility.Log("onShowPress");
            super.onShowPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            Utility.Log("onFling");
            isStartDraging = false;
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
