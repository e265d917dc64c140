/*
 * Stand-in for the jfeinstein SlidingMenu library's SlidingMenu (open source, served by no registry):
 * a small replacement. The content ("above") lies over the menu ("behind"); showMenu slides the content
 * right so that the menu shows beside a strip of it (the behind offset), showContent slides it back.
 * A swipe to the right from the left margin opens the menu, a touch on the content strip closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is on the left: the only side offered. */
	public static final int LEFT = 0;
	/** A swipe opens the menu only from the left margin of the content. */
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final int mTouchMargin;
	private final int mTouchSlop;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;
	private float mDownX;
	private OnOpenedListener mOnOpenedListener;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mTouchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAbove = new FrameLayout(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		// The content comes first so that findViewById prefers it; the menu is drawn beneath it.
		addView(mAbove);
		addView(mBehind);
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		return childCount - 1 - drawingPosition;
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** LEFT is the only side offered. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		// Any mode other than TOUCHMODE_MARGIN turns off the swipe that opens the menu, while the
		// library's TOUCHMODE_FULLSCREEN lets a swipe from anywhere on the content open it.
		mTouchModeAbove = touchMode;
	}

	public void setBehindOffset(int behindOffset) {
		mBehindOffset = behindOffset;
		mBehind.setPadding(0, 0, behindOffset, 0);
		if (mMenuShowing) {
			mAbove.setTranslationX(getWidth() - mBehindOffset);
		}
	}

	/** The menu does not scroll while the content slides: the slide is not animated. */
	public void setBehindScrollScale(float scrollScale) {
	}

	/** The menu does not fade in: the slide is not animated. */
	public void setFadeDegree(float fadeDegree) {
	}

	/** Only swipes and touches are turned off; showMenu and showContent still work. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		if (!mMenuShowing) {
			mMenuShowing = true;
			mBehind.setVisibility(VISIBLE);
			mAbove.setTranslationX(getWidth() - mBehindOffset);
			if (mOnOpenedListener != null) {
				mOnOpenedListener.onOpened();
			}
		}
	}

	public void showContent() {
		if (mMenuShowing) {
			mMenuShowing = false;
			mAbove.setTranslationX(0);
			mBehind.setVisibility(INVISIBLE);
			if (mOnClosedListener != null) {
				mOnClosedListener.onClosed();
			}
		}
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mAbove.setTranslationX(w - mBehindOffset);
		}
	}

	/** A touch on the content strip while the menu shows, or a swipe from the margin. */
	private boolean isSlideTouch(MotionEvent event, boolean moved) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		}
		if (!mSlidingEnabled) {
			return false;
		}
		if (mMenuShowing) {
			return mDownX >= mAbove.getTranslationX();
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mTouchMargin && (!moved || event.getX() - mDownX > mTouchSlop);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSlideTouch(event, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSlideTouch(event, false)) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mMenuShowing) {
				showContent();
			} else if (event.getX() - mDownX > mTouchSlop) {
				showMenu();
			}
		}
		return true;
	}
}
