/*
 * Container that draws a copy of a dragged coupon view on top of its own content and moves that
 * coupon's body through CouponListFragment.CouponActions. Callers set the view with
 * setDraggingView and call startDragging with offsets while the drag lasts. They end it with
 * restoreDragging, whose animation clears both references when it finishes, so onDraw stops
 * drawing the copy.
 */
package com.pellavik.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.fenvolor.Utility;
import com.pellavik.CouponListFragment;
import com.pellavik.R;

public class CouponDraggingPanel extends RelativeLayout {

	private View mDraggingView;
	private View mDraggingBodyView;
	private Rect mDrawingRect = new Rect();

	public CouponDraggingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CouponDraggingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponDraggingPanel(Context context) {
		super(context);
	}
	
	public void setDraggingView(View v){
		Utility.Log("setDraggingView");
		if (v!=null){
			// Only the rl_coupon_body child is moved, while the whole view is kept for drawing.
			// Passing null clears the drawn view but keeps any earlier body view.
			mDraggingBodyView = v.findViewById(R.id.rl_coupon_body);
		}
		mDraggingView = v;
	}
	
	public void startDragging(float pDx){
		// Does nothing until a view with a coupon body has been set; invalidate makes onDraw
		// repaint the copy in its new place.
		if (mDraggingBodyView!=null){
			CouponListFragment.CouponActions.getInstance().moveCoupon(mDraggingBodyView, pDx);
			invalidate();
		}
	}
	
	public void restoreDragging(){
		if (mDraggingBodyView!=null){	
			Animation nCouponDragRestoreAnim = new CouponListFragment.CouponActions.CouponDragRestoreAnim(this, mDraggingBodyView);
			nCouponDragRestoreAnim.setAnimationListener( new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					mDraggingView = null;
					mDraggingBodyView = null;
				}
			});
			mDraggingBodyView.clearAnimation();
			mDraggingBodyView.setAnimation(nCouponDragRestoreAnim);
			mDraggingBodyView.animate();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDraggingView != null) {
			canvas.save();
			mDraggingView.getGlobalVisibleRect(mDrawingRect);
			// The view's global visible rect is in window coordinates; the panel's own place in
			// the window is taken off, so the coupon is drawn where it sits in the list.
			int[] panel = new int[2];
			getLocationInWindow(panel);
			// Example: a view at window x 120 inside a panel at window x 20 is drawn at x 100 on
			// this canvas.
			canvas.translate(mDrawingRect.left - panel[0], mDrawingRect.top - panel[1]);
			mDraggingView.draw(canvas);
			canvas.restore();
		}
	}
}
