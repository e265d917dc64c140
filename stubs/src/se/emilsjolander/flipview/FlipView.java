/*
 * Stand-in for the emilsjolander FlipView library's FlipView (open source, served by no registry): a
 * small replacement. It shows one adapter page at a time, filling the view, and follows the adapter's
 * changes; a swipe up flips to the next page, a swipe down to the previous one. The flip is not animated.
 */
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

	private final int mTouchSlop;
	private ListAdapter mAdapter;
	private int mCurrentPage;
	private View mPageView;
	private int mPageViewType;
	private OverFlipMode mOverFlipMode = OverFlipMode.GLOW;
	private float mDownX;
	private float mDownY;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(Math.min(mCurrentPage, mAdapter.getCount() - 1));
		}

		@Override
		public void onInvalidated() {
			showPage(Math.min(mCurrentPage, mAdapter.getCount() - 1));
		}
	};

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataSetObserver);
		mPageView = null;
		showPage(0);
	}

	/** A flip past the first or last page does nothing, whatever the mode. */
	public void setOverFlipMode(OverFlipMode overFlipMode) {
		mOverFlipMode = overFlipMode;
	}

	/** The page's view reuses the shown one when their view types match. */
	private void showPage(int page) {
		View convertView = mPageView;
		removeAllViews();
		mPageView = null;
		mCurrentPage = Math.max(page, 0);
		if (page >= 0 && page < mAdapter.getCount()) {
			int viewType = mAdapter.getItemViewType(page);
			mPageView = mAdapter.getView(page, viewType == mPageViewType ? convertView : null, this);
			mPageViewType = viewType;
			addView(mPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** A drag more up or down than sideways, past the touch slop. */
	private boolean isFlipTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		}
		float dy = Math.abs(event.getY() - mDownY);
		return dy > mTouchSlop && dy > Math.abs(event.getX() - mDownX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isFlipTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mAdapter != null && isFlipTouch(event)) {
			// Any vertical drag past the slop flips one page on release, whereas the library
			// settles on the page nearest the dragged position unless the release is a fling.
			int page = event.getY() < mDownY ? mCurrentPage + 1 : mCurrentPage - 1;
			if (page >= 0 && page < mAdapter.getCount()) {
				showPage(page);
			}
		}
		return true;
	}
}
