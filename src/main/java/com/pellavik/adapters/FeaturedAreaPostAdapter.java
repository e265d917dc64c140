/*
 * Pager adapter for featured posts that loops: with more than one post, getCount reports
 * Integer.MAX_VALUE / 2 and getItem wraps the position modulo the real count, so paging appears
 * endless. Each page shows a thumbnail, category dot, title and category name, and a click
 * forwards the page's virtual position to OnPostClickedListener. Thumbnails load through
 * GetThumbnailTask. displayImage records the page's position in the holder and cancels the
 * holder's previous task, so a late result for an earlier position is dropped.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.base.BaseNetworkManager;
import com.fenvolor.base.BasePagerListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;

/**
 * The pager adapter for Featured Area
 * 
 * 
 */
public class FeaturedAreaPostAdapter extends BasePagerListAdapter<DataObjectManager.FeaturedAreaPost>{

	private static class ViewHolder {
		public TextView titleTextView;
		public ImageView thumbnailImageView;
		/**
		 * The position this holder is currently bound to, compared against a finishing task's
		 * position to discard stale images.
		 */
		public int position;
		/**
		 * The thumbnail load in progress for this holder, cancelled when the holder is rebound.
		 */
		public GetThumbnailTask mGetThumbnailTask;
		public ImageView dotImageView;
		public TextView fullCatNameTextView;
	}

	public interface OnPostClickedListener {
		public void onClicked(int position);
	}

	private class OnItemClickedListener implements View.OnClickListener {

		private int mPosition;

		public OnItemClickedListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(final View v) {
			if (mOnPostClickedListener != null) {
				mOnPostClickedListener.onClicked(mPosition);
			}
		}

	}

	/**
	 * Static, so it holds no adapter reference; it keeps the image view and holder only until
	 * cancelTask clears them.
	 */
	protected static class GetThumbnailTask extends BaseNetworkManager.GetCachedImageTask {

		private ImageView mThumbnail;
		private ViewHolder mHolder;
		private int mPosition;
		private boolean isShowAnimation;

		public GetThumbnailTask(final Context context, final String url,
				final int position, final ViewHolder holder, final ImageView thumbnail,
				boolean showAnimation) {
			super(context, url);
			mThumbnail = thumbnail;
			mHolder = holder;
			mPosition = position;
			isShowAnimation = showAnimation;
		}

		@Override
		public void cancelTask() {
			// Clears the view references before the base cancel, so a result that arrives anyway
			// fails the null checks in onPostExecute and is ignored.
			mThumbnail = null;
			mHolder = null;
			super.cancelTask();
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				if (mThumbnail != null && mHolder != null) {
					try {
						// Drops stale results: a holder rebound to position 5 ignores a bitmap
						// from a task started for position 3.
						if (mHolder.position == mPosition) {
							if (isShowAnimation) {
								// Fades from 70% to full opacity over 250 ms; the bitmap is set in
								// onAnimationStart, so the image appears as the fade begins.
								Animation fadeIn = new AlphaAnimation(0.7f, 1.0f);
								fadeIn.setDuration(250);
								fadeIn.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationEnd(
											final Animation arg0) {
									}

									@Override
									public void onAnimationRepeat(
											final Animation arg0) {
									}

									@Override
									public void onAnimationStart(
											final Animation arg0) {
										if (mThumbnail != null) {
											mThumbnail.setImageBitmap(bitmap);
										}
									}
								});
								if (mThumbnail != null) {
									mThumbnail.startAnimation(fadeIn);
								}
							}
							else {
								if (mThumbnail != null) {
									mThumbnail.setImageBitmap(bitmap);
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	private OnPostClickedListener mOnPostClickedListener;

	public FeaturedAreaPostAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, int position, View container) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.list_item_featured_post, null);
			holder = new ViewHolder();
			holder.thumbnailImageView = (ImageView) convertView
					.findViewById(R.id.img_featured_thumbnail);
			holder.dotImageView = (ImageView) convertView
					.findViewById(R.id.img_featured_title_dot);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.text_featured_title);
			holder.fullCatNameTextView = (TextView) convertView.findViewById(R.id.text_featured_cat_name);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataObjectManager.FeaturedAreaPost item = getItem(position);
		displayImage(item.thumbnail, position, holder, holder.thumbnailImageView, 0, true);
		holder.dotImageView.setBackgroundResource(Categories.getCategoryDotIconId(item.main_cat));
		holder.titleTextView.setText(item.title);
		holder.fullCatNameTextView.setText(item.full_cat_title);
		// The listener receives the virtual position, which can be far above the real count; to
		// map it to a post it must be reduced modulo getDataCount().
		convertView.setOnClickListener(new OnItemClickedListener(position));
		return convertView;
	}
	
	public void setOnPostClickedListener(
			final OnPostClickedListener onPostClickedListener) {
		mOnPostClickedListener = onPostClickedListener;
	}
	
	@Override
	public DataObjectManager.FeaturedAreaPost getItem(int position) {
		// With no posts the position passes to the base unchanged, which avoids a modulo by zero.
		// With 3 posts, position 7 maps to 7 % 3 = 1.
		int count = super.getCount();
		if (count == 0) {
			return super.getItem(position);
		}
		else {
			return super.getItem(position % count);
		}
	}
	
	@Override
	public int getCount() {
		// One post gives a count of 1, so a single page does not loop; zero gives 0.
		if (super.getCount() > 1) {
			return Integer.MAX_VALUE / 2;
		}
		else {
			return super.getCount();
		}
		
	}
	
	/**
	 * The real number of posts, as opposed to the looping count from getCount.
	 */
	public int getDataCount() {
		return super.getCount();
	}
	
	/**
	 * Synchronized on the adapter. Null views or a null URL return early, before the holder's
	 * position or task is touched.
	 */
	protected synchronized void displayImage(final String url,
			final int position, final ViewHolder holder,
			final ImageView thumbnail, final int backgroundRes,
			final boolean showAnimation) {
		if (holder == null || thumbnail == null) {
			Utility.Error("Error in downloadImage! View is null!");
			return;
		}
		if (url == null) {
			Utility.Error("Error in downloadImage! Image URL is null!");
			return;
		}
		// The position is recorded before the task starts, so onPostExecute can tell whether the
		// holder still shows this page.
		holder.position = position;
		if (holder.mGetThumbnailTask != null) {
			holder.mGetThumbnailTask.cancelTask();
			holder.mGetThumbnailTask = null;
		}
		// Clears the previous page's bitmap at once. A backgroundRes of 0, as passed by getView,
		// removes the background.
		thumbnail.setImageBitmap(null);
		thumbnail.setBackgroundResource(backgroundRes);
		holder.mGetThumbnailTask = new GetThumbnailTask(getContext(), url,
				position, holder, thumbnail, showAnimation);
		holder.mGetThumbnailTask.startTask();
	}
	
}
