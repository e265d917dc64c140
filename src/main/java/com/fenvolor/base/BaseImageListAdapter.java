/*
 * Base list adapter that loads row thumbnails from a URL in the background. displayImage shows a
 * default image, records the row position in the row's holder, cancels any load that holder
 * already had and starts a new one. When the load ends, the task draws the bitmap only if the
 * holder still has the position it was started for, so a recycled row does not show another row's
 * image.
 */
package com.fenvolor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenvolor.Utility;

/**
 * List adapter that loads a thumbnail image for each row.
 *
 * @param <T>
 */
public abstract class BaseImageListAdapter<T> extends BaseListAdapter<T> {
	
	public static class ImageViewHolder {
		/**
		 * Position the holder's row was last bound to; finished loads compare it against their own
		 * start position.
		 */
		public int position;
		public GetThumbnailTask mGetThumbnailTask;
		protected ImageViewHolder() { }
	}
	
	public BaseImageListAdapter(Context context) { super(context); }
	
	/**
	 * You should place this method in getView
	 * @param imageUrl
	 * @param position
	 * @param holder
	 * @param thumbnail
	 * @param defaultImageResource
	 * @param showAnimation
	 */
	protected synchronized void displayImage(String imageUrl, int position, ImageViewHolder holder, ImageView thumbnail, int defaultImageResource, boolean showAnimation) {
		if ( holder != null && thumbnail != null ) {
			thumbnail.setImageDrawable(null); /// Avoid some of previous images appearing during getView()
			thumbnail.setImageResource(defaultImageResource);
			
			holder.position = position;
			
			/// Cancel the image download task inside Holder
			if (holder.mGetThumbnailTask != null) {
				// A recycled view may still be loading an earlier row's image; cancelTask also
				// drops that task's view and holder, so its result is ignored.
				holder.mGetThumbnailTask.cancelTask();
				holder.mGetThumbnailTask = null;
			}
			holder.mGetThumbnailTask = new GetThumbnailTask( getContext(), imageUrl, position, holder, thumbnail, showAnimation);
			// Exceptions from starting the task are swallowed, leaving the default image shown.
			try { holder.mGetThumbnailTask.startTask(); }catch (Exception e) { }
		}
		else
			Utility.Error("Error in downloadImage! View is null!");
	}

	
	
	protected static class GetThumbnailTask extends BaseNetworkManager.GetCachedImageTask {
		private ImageView mThumbnail;
		private ImageViewHolder mHolder;
		private int mPosition;
		private boolean isShowAnimation;
		public GetThumbnailTask(Context context, String url, int position, ImageViewHolder holder, ImageView thumbnail, boolean showAnimation) { 
			super(context, url);
			mThumbnail 	= thumbnail;
			mHolder 	= holder;
			mPosition 	= position;
			isShowAnimation = showAnimation;
			
		}
		@Override
		public void cancelTask() { 
			mThumbnail 	= null;
			mHolder 	= null;
			super.cancelTask();
		}
		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if ( bitmap != null && mThumbnail != null && mHolder != null ) {
				try {
					/// Only show the image if the holder still belongs to the same row
					if ( mHolder.position == mPosition ) {
						if ( isShowAnimation ) {
							Animation fadeIn = new AlphaAnimation(0.7f, 1.0f);
							fadeIn.setDuration(250);
							fadeIn.setAnimationListener(new Animation.AnimationListener() {
		
								@Override
								public void onAnimationEnd(Animation animation) { }
								@Override
								public void onAnimationRepeat(Animation animation) { }
		
								@Override
								public void onAnimationStart(Animation animation) {
									if (mThumbnail != null)
									 mThumbnail.setImageBitmap(bitmap); }
							});
							if (mThumbnail != null)
							 mThumbnail.startAnimation(fadeIn);
						}
						else { 
							if (mThumbnail != null)
								mThumbnail.setImageBitmap(bitmap); }
					}
				}catch(Exception e) { e.printStackTrace(); }
			}
		}
	}
}
