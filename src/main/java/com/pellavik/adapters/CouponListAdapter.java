/*
 * Builds each coupon row in a list, binding text, image, badges and an inactive overlay, and
 * routes taps and touches to the OnCouponActionsListener given to setCouponActionsListener. For
 * each item, getView decides whether the coupon is disabled (expired, none remaining, or locked).
 * A disabled row gets only the delete listener; an enabled row gets the touch, bookmark and info
 * listeners. The row layout's tag carries a Boolean drag flag: getView sets it to the enabled
 * state, OnInfoClickListener clears it while the info panel is open, and OnCouponTouchListener
 * forwards touches only while it is true. A swipe tutorial overlay on row 0 stays up until its
 * first touch, which isTutorialDisplayed records.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

/**
 * The adapter for Coupon list
 * 
 * 
 */
public class CouponListAdapter extends BaseImageListAdapter<DataObjectManager.Coupon> {

	/**
	 * Holds the row's child views, looked up once when the row is inflated and stored as the row's
	 * tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder extends BaseImageListAdapter.ImageViewHolder {
		public Button couponBookmarkButton;
		public ImageView couponBookmarkInactiveImageView;
		public Button couponDeleteButton;
		public TextView couponDescriptionTextView;
		public ImageView couponImageInactiveImageView;
		public ImageView couponImageView;
		public Button couponInfoButton;
		public ScrollView couponInfoScrollView;
		public TextView couponInfoTextView;
		public RelativeLayout couponLayout;
		public ImageView couponNewImageView;
		public ImageView couponNewInactiveImageView;
		public TextView couponRemainQouteTextView;
		public TextView couponTitleTextView;
		public RelativeLayout couponTutorialLayout;
	}

	/**
	 * onCouponInfoClicked is handed the expandable info panel, not the button that was tapped,
	 * together with the new expanded state.
	 */
	public interface OnCouponActionsListener {
		public void onCouponBookmarkClicked(View view, DataObjectManager.Coupon coupon);

		public void onCouponDeteleClicked(View view, DataObjectManager.Coupon coupon);

		public void onCouponInfoClicked(View view, boolean toExpanded,
				int position);

		public void onCouponTouched(View view, MotionEvent event, int position);
	}

	/**
	 * Keeps the position it was bound to; getView creates a new one on each bind, so a recycled
	 * row always reports its current item.
	 */
	private class OnBookmarkClickListenr implements View.OnClickListener {

		private int mPosition;

		public OnBookmarkClickListenr(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(final View v) {
			if (mOnCouponActionsListener != null) {
				mOnCouponActionsListener.onCouponBookmarkClicked(v,
						getItem(mPosition));
			}
		}

	}

	private class OnCouponTouchListener implements View.OnTouchListener {

		private int mPosition;

		public OnCouponTouchListener(int position) {
			mPosition = position;
		}

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Keeps the parent list from taking over the gesture, so the listener sees the whole
			// touch sequence; returning false leaves the event to the view's own handling.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			boolean isDragable = true;
			// The tag is the Boolean drag flag written by getView and OnInfoClickListener; a
			// missing or non-Boolean tag counts as draggable.
			Object obj = v.getTag();
			if (obj != null && obj instanceof Boolean) {
				isDragable = (Boolean) obj;
			}
			if (isDragable) {
				if (mOnCouponActionsListener != null) {
					mOnCouponActionsListener.onCouponTouched(v, event,
							mPosition);
				}
			}
			return false;
		}

	}

	private class OnDeleteClickListenr implements View.OnClickListener {

		private int mPosition;

		public OnDeleteClickListenr(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(final View v) {
			if (mOnCouponActionsListener != null) {
				mOnCouponActionsListener.onCouponDeteleClicked(v,
						getItem(mPosition));
			}
		}

	}

	private class OnInfoClickListener implements View.OnClickListener {

		private View mCouponLayout;
		private View mExpandView;
		private int mPosition;

		public OnInfoClickListener(View couponLayout, View scrollview,
				int position) {
			mCouponLayout = couponLayout;
			mExpandView = scrollview;
			mPosition = position;
			// The panel gets its own touch listener that stops the parent from intercepting, so
			// the panel can scroll inside the list.
			mExpandView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}

			});
		}

		@Override
		public void onClick(final View v) {
			boolean toExpaned = false;
			// Only GONE counts as collapsed, so a VISIBLE or INVISIBLE panel is collapsed on tap.
			// For example, GONE becomes VISIBLE, the row tag becomes false, the button is selected
			// and the listener receives true.
			if (mExpandView.getVisibility() == View.GONE) {
				toExpaned = true;
				mExpandView.setVisibility(View.VISIBLE);
				mExpandView.requestFocus();
			}
			else {
				toExpaned = false;
				mExpandView.setVisibility(View.GONE);
			}
			// While the panel is open the row is marked non-draggable, so OnCouponTouchListener
			// stops forwarding swipes.
			mCouponLayout.setTag(!toExpaned);
			v.setSelected(toExpaned);
			if (mOnCouponActionsListener != null) {
				mOnCouponActionsListener.onCouponInfoClicked(mExpandView,
						toExpaned, mPosition);
			}
		}

	}

	private OnCouponActionsListener mOnCouponActionsListener;
	/**
	 * Set on the first touch of the tutorial overlay and never cleared here, so the overlay is
	 * shown at most once per adapter instance.
	 */
	private boolean isTutorialDisplayed = false;

	public CouponListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_coupon,
					null);
			holder = new ViewHolder();
			holder.couponLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_coupon);
			holder.couponImageView = (ImageView) convertView
					.findViewById(R.id.img_coupon_image);
			holder.couponTitleTextView = (TextView) convertView
					.findViewById(R.id.text_coupon_title);
			holder.couponDescriptionTextView = (TextView) convertView
					.findViewById(R.id.text_coupon_description);
			holder.couponRemainQouteTextView = (TextView) convertView
					.findViewById(R.id.text_coupon_remain_qoute);
			holder.couponBookmarkButton = (Button) convertView
					.findViewById(R.id.btn_coupon_bookmark);
			holder.couponInfoButton = (Button) convertView
					.findViewById(R.id.btn_coupon_info);
			holder.couponNewImageView = (ImageView) convertView
					.findViewById(R.id.img_coupon_new);
			holder.couponInfoScrollView = (ScrollView) convertView
					.findViewById(R.id.scrollview_coupon_info);
			holder.couponInfoTextView = (TextView) convertView
					.findViewById(R.id.text_coupon_info);
			holder.couponImageInactiveImageView = (ImageView) convertView
					.findViewById(R.id.img_coupon_image_inactive);
			holder.couponBookmarkInactiveImageView = (ImageView) convertView
					.findViewById(R.id.img_coupon_bookmark_inactive);
			holder.couponNewInactiveImageView = (ImageView) convertView
					.findViewById(R.id.img_coupon_new_inactive);
			holder.couponDeleteButton = (Button) convertView
					.findViewById(R.id.btn_coupon_delete);
			holder.couponTutorialLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_tutorial);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The null view case inflates and caches the holder; otherwise the holder comes from the
		// recycled row's tag.
		final DataObjectManager.Coupon item = getItem(position);
		displayImage(item.image, position, holder, holder.couponImageView,
				R.drawable.thumb_coupon, false);

		holder.couponTitleTextView.setText(item.title);
		holder.couponDescriptionTextView.setText(item.description);
		// Counts above 999 leave the quota text empty. For example, 1200 shows nothing, while 5 is
		// formatted into the coupon_remain_quota string.
		if (item.remaining_coupon <= 999) {
			holder.couponRemainQouteTextView.setText(String.format(
					getContext().getResources().getString(
							R.string.coupon_remain_quota) + "",
					item.remaining_coupon));
		}
		else {
			holder.couponRemainQouteTextView.setText(null);
		}
		holder.couponBookmarkButton.setSelected(item.is_bookmark);
		holder.couponInfoTextView.setText(item.t_and_c);
		if (item.is_new) {
			holder.couponNewImageView.setVisibility(View.VISIBLE);
		}
		else {
			holder.couponNewImageView.setVisibility(View.INVISIBLE);
		}
		// The checks run in order (expired, then sold out, then locked), and only the first match
		// sets the overlay, so an expired locked coupon shows the expire graphic.
		boolean is_disabled = false;
		if (item.is_expired) {
			holder.couponImageInactiveImageView
					.setBackgroundResource(R.drawable.graphic_coupon_expire);
			is_disabled = true;
		}
		else if (item.remaining_coupon == 0) {
			holder.couponImageInactiveImageView
					.setBackgroundResource(R.drawable.graphic_coupon_finish);
			is_disabled = true;
		}
		else if (item.is_locked != 0) {
			holder.couponImageInactiveImageView
					.setBackgroundResource(R.drawable.lock_icon);
			is_disabled = true;
		}
		// True marks an enabled coupon; OnCouponTouchListener reads this flag.
		holder.couponLayout.setTag(!is_disabled);
		if (is_disabled) {
			// A touch listener left on a recycled layout is not removed here, but the false tag
			// set above keeps it from forwarding.
			holder.couponDeleteButton.setOnClickListener(new OnDeleteClickListenr(position));
			holder.couponBookmarkButton.setOnClickListener(null);
			holder.couponInfoButton.setOnClickListener(null);
			holder.couponImageInactiveImageView.setVisibility(View.VISIBLE);
			holder.couponBookmarkInactiveImageView.setVisibility(View.VISIBLE);
			if (item.is_new) {
				holder.couponNewInactiveImageView.setVisibility(View.VISIBLE);
			}
			else {
				holder.couponNewInactiveImageView.setVisibility(View.INVISIBLE);
			}
			// Delete is hidden only when is_locked equals exactly 1; other nonzero values still
			// show it.
			if (item.is_locked == 1) {
				holder.couponDeleteButton.setVisibility(View.INVISIBLE);
			}
			else {
				holder.couponDeleteButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Enabled rows get new listeners bound to this position, replacing any left on the
			// recycled view.
			holder.couponLayout.setOnTouchListener(new OnCouponTouchListener(position));
			holder.couponBookmarkButton.setOnClickListener(new OnBookmarkClickListenr(position));
			holder.couponInfoButton.setOnClickListener(new OnInfoClickListener(holder.couponLayout,
					holder.couponInfoScrollView, position));
			holder.couponImageInactiveImageView.setVisibility(View.INVISIBLE);
			holder.couponBookmarkInactiveImageView.setVisibility(View.INVISIBLE);
			holder.couponNewInactiveImageView.setVisibility(View.INVISIBLE);
			holder.couponDeleteButton.setVisibility(View.INVISIBLE);
		}

		// The tutorial appears only on position 0, only when that coupon is enabled, the
		// preference asks for it, and it has not already been dismissed.
		if (position == 0 && !is_disabled
				&& AppApplication.sPreferences.isCouponTutorial()
				&& !isTutorialDisplayed) {
			ImageView tipView = (ImageView) convertView
					.findViewById(R.id.img_coupon_swipe_right);
			holder.couponTutorialLayout.setVisibility(View.VISIBLE);
			// If the tip image's drawable is not an AnimationDrawable, the cast throws and the
			// exception is swallowed, leaving a still image.
			try {
				((AnimationDrawable) tipView.getDrawable()).start();
			}
			catch (Exception e) {
			}
			holder.couponTutorialLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent event) {
					// Fades the overlay from opaque to transparent over 1000 ms; fill-after keeps
					// it transparent, although its visibility stays VISIBLE.
					final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(1000);
					anim.setFillAfter(true);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(final Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(final Animation arg0) {
						}

						@Override
						public void onAnimationStart(final Animation arg0) {
						}

					});
					// Only the first touch starts the fade; after that the flag also keeps later
					// binds from showing the overlay.
					if (!isTutorialDisplayed) {
						view.startAnimation(anim);
						isTutorialDisplayed = true;
					}
					return false;
				}
			});
		}
		else {
			// Hiding the overlay and dropping its listener stops a recycled row 0 view from
			// carrying the tutorial onto other items.
			holder.couponTutorialLayout.setVisibility(View.GONE);
			holder.couponTutorialLayout.setOnTouchListener(null);
		}
		return convertView;
	}

	public void setCouponActionsListener(
			OnCouponActionsListener onCouponActionsListener) {
		mOnCouponActionsListener = onCouponActionsListener;
	}
}
