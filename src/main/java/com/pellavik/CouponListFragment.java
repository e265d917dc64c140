/*
 * Shows the coupons passed in the fragment's arguments and lets the user filter them by keyword or
 * category, drag a coupon to use it, bookmark it, or remove an expired one. onActivityCreated
 * loads the coupon set from the arguments, binds the views and fills the adapter. The list view
 * and adapter then report touches, drags and button clicks back through the two listener
 * interfaces. From those events the fragment drives the dragging panel, the "drag here" strip
 * animations, and one background bookmark task held in a single field. CouponActions keeps the
 * static pixel widths that onActivityCreated sets, and its drag helper and nested animations read
 * them, so they must be set before any drag or animation runs.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.adapters.CouponListAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.apis.DataObjectManager.Coupon;
import com.pellavik.util.CouponDraggingPanel;
import com.pellavik.util.CouponListView;

import java.util.ArrayList;
import java.util.Locale;

public class CouponListFragment extends Fragment implements CouponListAdapter.OnCouponActionsListener, CouponListView.OnCouponMoveListener{
	
	/**
	 * Counts drag restores; once it reaches five, the adapter is refreshed and the counter goes
	 * back to zero.
	 */
	private int mCouponAnimationTime = 0;
	private CouponDraggingPanel mDragggingPanel;
	private ConnectionManager.BookmarkCouponTask mBookmarkCouponTask;
	private TextView mEmptyListTextView;
	private CouponListView mCouponListView;
	private CouponListAdapter mCouponListAdapter;
	private RelativeLayout mDragHereRelativeLayout;
	
	/**
	 * Filled lazily by getCoupons. searchCoupons and showCouponCategory read it directly, so they
	 * rely on onActivityCreated having loaded it first.
	 */
	private DataObjectManager.Coupons mCoupons;
	
	/**
	 * Holds the current search or category results. It is cleared and refilled rather than
	 * replaced, so the adapter keeps pointing at the same list.
	 */
	ArrayList<DataObjectManager.Coupon> categorizedCoupons;
	private TextView tvSearchCategory;
	private RelativeLayout rlNoSearchResult;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon_list, null);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// When the arguments carry no coupon set, the whole setup is skipped and the view fields
		// stay unbound.
		if(getCoupons() != null){
			// Stored statically on CouponActions because moveCoupon and the animations read these
			// widths. They must be set before the first drag.
			CouponActions.couponEdgeWidth = getResources().getDimensionPixelOffset(R.dimen.coupon_item_edge_width);
			CouponActions.couponBodyWidth = getResources().getDimensionPixelOffset(R.dimen.coupon_item_body_width);
			CouponActions.dragHereWidth = getResources().getDimensionPixelOffset(R.dimen.coupon_drag_area_width);
			
			// connectViews must run first, because the two init calls and the rest of this method
			// use the fields it assigns.
			connectViews();
			initialListView();
			initialDragHereLayout();
			
			//set coupons
			if(getCoupons().coupons.size() > 0){
				mEmptyListTextView.setVisibility(View.GONE);
				mCouponListView.setVisibility(View.VISIBLE);
				
				setCoupons(getCoupons().coupons);
			}else{
				mEmptyListTextView.setVisibility(View.VISIBLE);
				mCouponListView.setVisibility(View.GONE);
			}
			
			// A missing key reads as 0, which matches no case, so no scrolling happens. Codes 100
			// and 101 both scroll to the coupon passed under "coupon".
			int action = getArguments().getInt("coupon_action");
			switch(action){
				case 100:
				case 101:
					Coupon c = null;
					// A failed cast is caught and leaves c null, which skips the scroll.
					try{
						c = (Coupon)getArguments().getSerializable("coupon");
					}catch(Exception e){e.printStackTrace();}
					if(c != null){
						String coupon_id = c.coupon_id;
						int size = getCoupons().coupons.size();
						for(int i=0; i<size; i++){
							Coupon coupon = getCoupons().coupons.get(i);
							// Matched by coupon_id and the first match wins. Index i is valid for
							// the list view because setCoupons gave the adapter this same full
							// list.
							if(coupon_id.equals(coupon.coupon_id)){
								mCouponListView.setSelectionFromTop(i, getResources().getDimensionPixelOffset(R.dimen.coupon_first_item_padding));
								break;
							}
						}
					}
					break;
			}
			
			// The timed event started here is ended in onDestroy. That end call runs even when
			// setup was skipped.
			GRTrackingManager.logEventTimeStart("Coupon Section Selected", null);
		}
	}
	
	@Override
	public void onDestroy(){
		GRTrackingManager.logEventTimeEnd("Coupon Section Selected");
		// Cancels any pending bookmark or delete request so its callback cannot act on this
		// fragment after it is destroyed.
		if(mBookmarkCouponTask != null){
			mBookmarkCouponTask.cancelTask();
			mBookmarkCouponTask = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Resolves ids inside the fragment's root view, so it only works after onCreateView has
	 * returned a view.
	 */
	protected View findViewById(int id){
		return getView().findViewById(id);
	}
	
	/*LOGIC method*************************************************************/
	//connect Views
	private void connectViews(){
		mEmptyListTextView = (TextView)findViewById(R.id.text_coupon_list_empty);
		mCouponListView = (CouponListView)findViewById(R.id.listview_coupon);
		mDragggingPanel = (CouponDraggingPanel)findViewById(R.id.rl_coupon_drag_panel);
		mDragHereRelativeLayout = (RelativeLayout)findViewById(R.id.rl_coupon_drag_here);
		tvSearchCategory = (TextView) findViewById(R.id.tv_search_result_category);
		rlNoSearchResult = (RelativeLayout) findViewById(R.id.rl_coupon_search_no_result);
	}
	
	private void initialListView(){
		mCouponListView.setOnCouponMoveListener(this);
	}
	
	private void initialDragHereLayout(){
		mDragHereRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The adapter is created once, on first use. searchCoupons and showCouponCategory repeat the
	 * same check, so any of the three may run first.
	 */
	private void setCoupons(ArrayList<DataObjectManager.Coupon> coupons){
		if(mCouponListAdapter == null){
			mCouponListAdapter = new CouponListAdapter(getActivity());
			mCouponListAdapter.setCouponActionsListener(this);
			mCouponListView.setAdapter(mCouponListAdapter);
		}
		
		mCouponListAdapter.setDataList(coupons);
		mCouponListAdapter.notifyDataSetChanged();
	}
	
	public void searchCoupons(String keywords){
		if(mCouponListAdapter == null){
			mCouponListAdapter = new CouponListAdapter(getActivity());
			mCouponListAdapter.setCouponActionsListener(this);
			mCouponListView.setAdapter(mCouponListAdapter);
		}
		
		if(categorizedCoupons == null)
			categorizedCoupons = new ArrayList<Coupon>();
		else
			categorizedCoupons.clear();
		
		// Case-insensitive substring match on the title using the English locale, with the
		// keywords trimmed. For example, "  pizza " becomes "PIZZA" and matches "Free Pizza
		// Slice". A blank query matches every coupon because contains("") is true.
		for(Coupon c : mCoupons.coupons){
			if(c.title.toUpperCase(Locale.ENGLISH).contains(keywords.toUpperCase(Locale.ENGLISH).trim()))
				categorizedCoupons.add(c);
		}
		
		mCouponListAdapter.setDataList(categorizedCoupons);
		mCouponListAdapter.notifyDataSetChanged();
		
		//no result view
		if(categorizedCoupons.size() <= 0)
			rlNoSearchResult.setVisibility(View.VISIBLE);
		else
			rlNoSearchResult.setVisibility(View.GONE);
	}
	
	public void showCouponCategory(int category_id){
		if(mCouponListAdapter == null){
			mCouponListAdapter = new CouponListAdapter(getActivity());
			mCouponListAdapter.setCouponActionsListener(this);
			mCouponListView.setAdapter(mCouponListAdapter);
		}

		//-1 shows all coupons
		if(category_id != -1){
			if(categorizedCoupons == null)
				categorizedCoupons = new ArrayList<Coupon>();
			else
				categorizedCoupons.clear();
			
			for(Coupon c : mCoupons.coupons){
				if(c.category_id == category_id)
					categorizedCoupons.add(c);
			}
			
			mCouponListAdapter.setDataList(categorizedCoupons);
			mCouponListAdapter.notifyDataSetChanged();
			
			//no result view
			if(categorizedCoupons.size() <= 0)
				rlNoSearchResult.setVisibility(View.VISIBLE);
			else
				rlNoSearchResult.setVisibility(View.GONE);
		}else{
			mCouponListAdapter.setDataList(mCoupons.coupons);
			mCouponListAdapter.notifyDataSetChanged();
			
			//no result view
			rlNoSearchResult.setVisibility(View.GONE);
			// With the full list shown, an empty set uses the empty-list text rather than the
			// no-result panel.
			if(mCoupons.coupons.size() <= 0){
				mEmptyListTextView.setVisibility(View.VISIBLE);
				mCouponListView.setVisibility(View.GONE);
			}else{
				mEmptyListTextView.setVisibility(View.GONE);
				mCouponListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Reads the "coupons" argument on first call and caches it. If the argument is absent, it
	 * returns null and reads again on every call.
	 */
	private DataObjectManager.Coupons getCoupons(){
		if(mCoupons == null)
			mCoupons = (DataObjectManager.Coupons)getArguments().getSerializable("coupons");
		return mCoupons;
	}
	
	
	/*[===] Implementation *************************************************************/
	//implementation of OnCouponActionsListener:
	@Override
	public void onCouponTouched(View v, MotionEvent event, int position) {
		Utility.Log("onCouponTouched: " + position);
		// Passes the touched row and its position to the list view, so a following move knows
		// which row is being dragged.
		mCouponListView.setFirstTouchView(v, position);
	}
	
	@Override
	public void onCouponSelecteState(View v, boolean selected) {
		//animation for DragHere Layout
		if(selected){
			mDragggingPanel.setDraggingView(v);
			
			//animation...showing DragHere
			mDragHereRelativeLayout.clearAnimation();
			mDragHereRelativeLayout.startAnimation(new CouponActions.DragHereShowAnim(mDragHereRelativeLayout));
		}else{
			mDragggingPanel.restoreDragging();
			
			//animation...hiding DragHere
			mDragHereRelativeLayout.clearAnimation();
			mDragHereRelativeLayout.startAnimation(new CouponActions.DragHereRestoreAnim(mDragHereRelativeLayout));
			
			//refresh the list after every 5 restores
			mCouponAnimationTime++;
			if(mCouponAnimationTime >= 5){
				mCouponListAdapter.notifyDataSetChanged();
				mCouponAnimationTime = 0;
			}
		}
		
		// Redraws the panel after either branch, since it draws the dragged view.
		mDragggingPanel.invalidate();
	}

	@Override
	public void onCouponMove(float dx) {
		// dx is the horizontal drag distance the list view reports. The panel turns it into the
		// coupon's offset.
		mDragggingPanel.startDragging(dx);
	}
	
	@Override
	public void onCouponSuccess(Coupon coupon) {
		GRTrackingManager.logEvent(getActivity(), "Use Coupon", GRTrackingManager.getFlurryMap("Coupon", coupon.title));
		toCouponScan(coupon);
		// Turns the coupon tutorial flag off after the first successful use.
		AppApplication.sPreferences.setCouponTutorial(false);
	}
	
	@Override
	public void onCouponBookmarkClicked(View view, Coupon coupon){
		bookmarkCoupon(view, coupon);
	}

	@Override
	public void onCouponInfoClicked(View expandedView, boolean expandMode, int position){
		// Scrolls the list to the row whose info was opened.
		mCouponListView.setSelection(position);
	}
	
	@Override
	public void onCouponDeteleClicked(View view, Coupon coupon){
		deleteExpiredCoupon(view, coupon);
	}
	
	/*Class CouponActions*/
	public static class CouponActions{
		public static int couponEdgeWidth = 0;
		public static int couponBodyWidth = 0;
		public static int dragHereWidth = 0;
		/**
		 * Both ratios are fractions of the screen width. On a 1080 px screen the maximum drag is
		 * 270 px and the success distance is 219 px.
		 */
		public static final float DRAG_MAX_RATIO = 0.25f;
		public static final float DRAG_SUCCESS_RATIO = 0.203125f;
		
		public static final int MAX_SLIDE_ANIMATION_DURATION = 300;
		
		private static CouponActions mInstance;
		
		public static CouponActions getInstance(){
			if(mInstance == null)
				mInstance = new CouponActions();
			return mInstance;
		}
		
		public void moveCoupon(View v, float dx){
			int successDx = (int)(AppApplication.SCREEN_WIDTH * DRAG_SUCCESS_RATIO);	//from left
			int maxDx = (int)(AppApplication.SCREEN_WIDTH * DRAG_MAX_RATIO);
			// dx is clamped to [0, maxDx]. On a 1080 px screen, dx 400 becomes 270, giving a
			// rotation of 270/1080*30 = 7.5 degrees.
			int moveX = (int)dx;
			if(dx < 0){
				moveX = 0;
			}else if (dx > maxDx){
				moveX = maxDx;
			}
			
			// The left edge sits couponEdgeWidth plus the clamped drag from the parent's left.
			v.setLeft(couponEdgeWidth + moveX);
			// A top-left pivot makes the rotation swing the coupon around its top-left corner.
			v.setPivotX(0);
			v.setPivotY(0);
			v.setRotation(moveX/(float)AppApplication.SCREEN_WIDTH *30f);
			if(v.getRotation() < 0) v.setRotation(0);
		}
		
		/*Animation*/
		public static class CouponDragRestoreAnim extends Animation{
			private View mView;
			private CouponDraggingPanel mPanel;
			private CouponActions mActions;
			private float targetDx;
			
			/**
			 * The duration scales with the current left relative to the success distance. On a
			 * 1080 px screen, a left of 219 gives 300 ms and a left of 110 gives 150 ms.
			 */
			public CouponDragRestoreAnim(CouponDraggingPanel panel, View view){
				mActions = CouponActions.getInstance();
				mPanel = panel;
				mView = view;
				targetDx = view.getLeft();
				int successDx = (int)(AppApplication.SCREEN_WIDTH * DRAG_SUCCESS_RATIO);	//from left
				int duration = (int)(300 * targetDx/successDx);
				if(duration < 0)
					duration = 0;
				
				setDuration(duration);
				setInterpolator(new DecelerateInterpolator());
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Runs dx from the starting left down to 0, so the view ends at couponEdgeWidth
				// with no rotation.
				mActions.moveCoupon(mView, targetDx * (1-interpolatedTime));
				// The panel draws the dragged view, so it is redrawn on each frame.
				mPanel.postInvalidate();
			}
			
			@Override
			public boolean willChangeBounds() {
				// Returns true so the framework knows this animation changes the view's bounds.
				return true;
			}
			
			@Override
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
		}
		
		public static class CouponSlideLeftAnim extends Animation{
			private View mView;
			
			private float targetLeft;
			
			/**
			 * Slides the view from left 0 to minus two thirds of the body width while fading alpha
			 * to 0.5. With a body of 600 px, halfway through the left is -200 and alpha is 0.75.
			 */
			public CouponSlideLeftAnim(View view){
				setDuration(MAX_SLIDE_ANIMATION_DURATION);
				
				mView = view;
				mView.setLeft(0);
				targetLeft = couponBodyWidth * 2 /3f;
				setInterpolator(new DecelerateInterpolator());
			}
			
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				mView.setLeft((int) (-targetLeft * interpolatedTime));
				mView.setAlpha(1 - (1f - 0.5f) * interpolatedTime);
				mView.postInvalidate();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		}
		
		public static class CouponRestoreAnim extends Animation{
			private View mView;
			private float targetLeft;
			private float targetAlpha;
			
			/**
			 * Reverses the slide from wherever the view now sits. Math.abs is needed because the
			 * slide leaves left negative.
			 */
			public CouponRestoreAnim(View view){
				mView = view;
				
				float maxLeft = couponBodyWidth * 2 / 3f;
				float orignalLeft = Math.abs(view.getLeft());
				targetLeft = orignalLeft;
				
				float orignalAlpha = 0.5f;
				// Alpha and duration scale with how far the view slid. With maxLeft 400, a left of
				// -400 gives alpha 0.5 over 300 ms; a left of -200 gives 0.75 over 150 ms.
				targetAlpha = targetLeft/maxLeft * orignalAlpha;
				int duration = (int)(300 * targetLeft/maxLeft);
				if(duration < 0)
					duration = 0;
				
				setDuration(duration);
				setInterpolator(new DecelerateInterpolator());
			}
			
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				mView.setLeft((int) (-targetLeft * (1 - interpolatedTime)));
				mView.setAlpha(1 - targetAlpha * (1-interpolatedTime));
				mView.postInvalidate();
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		}
		
		public static class DragHereShowAnim extends Animation{
			private View mView;
			private int initialLeft;
			private float targetLeft;
			
			/**
			 * Starts the strip at the screen's right edge and moves it left by dragHereWidth. With
			 * 1080 and 200 it ends at 880. It becomes visible here and is hidden again by
			 * DragHereRestoreAnim.
			 */
			public DragHereShowAnim(View view){
				setDuration(300);
				
				mView = view;
				initialLeft = AppApplication.SCREEN_WIDTH;
				targetLeft = dragHereWidth;
				
				view.setVisibility(View.VISIBLE);
				view.setLeft(initialLeft);
				
				setInterpolator(new DecelerateInterpolator());
			}
			
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				mView.setLeft((int) (initialLeft - targetLeft * interpolatedTime));
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		}
		
		public static class DragHereRestoreAnim extends Animation{
			private View mView;
			private float targetLeft;
			private float orignalLeft;
			
			public DragHereRestoreAnim(View view){
				mView = view;
				// Moves the strip from its current left back to the screen width. The duration is
				// the current left's share of the screen: 880 of 1080 gives 244 ms.
				float maxLeft = AppApplication.SCREEN_WIDTH;
				orignalLeft = view.getLeft();
				targetLeft = maxLeft - orignalLeft;
				
				int duration = (int)(300 * orignalLeft/maxLeft);
				if(duration < 0)
					duration = 0;
				
				setDuration(duration);
				setInterpolator(new DecelerateInterpolator());
				setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the strip once it is off screen, matching the state set by
						// initialDragHereLayout.
						mView.setVisibility(View.INVISIBLE);
					}
				});
			}
			
			public void initialize(int width, int height, int parentWidth,
					int parentHeight) {
				super.initialize(width, height, parentWidth, parentHeight);
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				mView.setLeft((int) (orignalLeft + targetLeft * interpolatedTime));
			}
			
			@Override
			public boolean willChangeBounds() {
				return true;
			}
		}
	}
	
	private void bookmarkCoupon(View view, final Coupon coupon){
		String event = null;
		// The event name is chosen from the state before the toggle is requested.
		if(coupon.is_bookmark)
			event = "Cancel Coupon Bookmark";
		else
			event = "Bookmark Coupon";
		
		if(event != null)
			GRTrackingManager.logEvent(getActivity(), event, GRTrackingManager.getFlurryMap("Coupon", coupon.title));
		
		// Only one request runs at a time; starting one cancels any earlier bookmark or delete.
		if(mBookmarkCouponTask != null){
			mBookmarkCouponTask.cancelTask();
			mBookmarkCouponTask = null;
		}
		
		final View v = view;
		// Asks for the opposite of the current bookmark state. The local flag only changes once
		// the task reports success.
		mBookmarkCouponTask = new ConnectionManager.BookmarkCouponTask(AppApplication.sPreferences.getUserEmail(), coupon.coupon_id, 
				!coupon.is_bookmark){
			@Override
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				// A null or false result leaves the coupon and its view unchanged.
				if(result != null && result){
					bookmarkSuccess(v, coupon);
				}
			}
		};
		mBookmarkCouponTask.startTask();
	}
	
	private void deleteExpiredCoupon(View view, final Coupon coupon){
		if(mBookmarkCouponTask != null){
			mBookmarkCouponTask.cancelTask();
			mBookmarkCouponTask = null;
		}
		
		// Removal reuses the bookmark request with the toggled flag.
		mBookmarkCouponTask = new ConnectionManager.BookmarkCouponTask(AppApplication.sPreferences.getUserEmail(), coupon.coupon_id
				,!coupon.is_bookmark) {
			@Override
			protected void onPostExecute(Boolean result){
				super.onPostExecute(result);
				// Any non-null result, true or false, removes the coupon locally.
				if(result != null){
					deleteExpiredCouponSuccess(coupon);
				}
			}
		};
		mBookmarkCouponTask.startTask();
	}
	
	/**
	 * Opens the bookmark popup with the coupon. Exceptions from startActivity are printed and
	 * swallowed.
	 */
	private void bookmarkSuccess(Coupon c){
		Bundle bundle = new Bundle();
		bundle.putSerializable("coupon", c);
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), CouponBookmarkPopupActivity.class);
		intent.putExtras(bundle);
		try{
			getActivity().startActivity(intent);
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void bookmarkSuccess(View view, final Coupon coupon){
		// Flips the local flag after the request succeeds and mirrors it in the button's selected
		// state.
		coupon.is_bookmark = !coupon.is_bookmark;
		view.setSelected(coupon.is_bookmark);
		bookmarkSuccess(coupon);
	}
	
	private void deleteExpiredCouponSuccess(Coupon coupon){
		// Removes the coupon from both the full list and the filtered list, so whichever list the
		// adapter holds loses it before the refresh.
		mCoupons.coupons.remove(coupon);
		if(categorizedCoupons != null)
			categorizedCoupons.remove(coupon);
		mCouponListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the scan screen with the coupon as an extra. It runs after a drag succeeds, and any
	 * launch exception is printed.
	 */
	protected void toCouponScan(Coupon c){
		Intent intent = new Intent();
		intent.setClass(getActivity(), CouponScanActivity.class);
		intent.putExtra("coupon", c);
		try{
			startActivity(intent);
		}catch(Exception e){e.printStackTrace();}
	}
}
