/*
 * List adapter base that loads up to two images per row, each through its own GetThumbnailTask,
 * which uses the cache or downloads on a miss. An ImageViewHolder records the row position it
 * currently shows and the two tasks. Starting a load for a slot cancels that slot's earlier task.
 * A finished task draws only if the holder still shows the position the task was started for, so a
 * recycled row never shows an image meant for an earlier position.
 */
package com.fenvolor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenvolor.Utility;

public abstract class BaseTwoImageListAdapter<T> extends BaseListAdapter<T> {
    ////////////////////////////////////////////////////////////////////
    // Static Member Varaibles
    ////////////////////////////////////////////////////////////////////
    public static class ImageViewHolder {
        /**
         * The last position bound to this holder; both display methods set it and
         * GetThumbnailTask.onPostExecute compares against it.
         */
        public int position;
        public GetThumbnailTask mGetThumbnailTask, mGetSecondThumbnailTask;
    }

    ////////////////////////////////////////////////////////////////////
    // Constructor and Adapter Methods
    ////////////////////////////////////////////////////////////////////
    public BaseTwoImageListAdapter(Context context) {
        super(context);
    }

    /**
     * Shows the default resource at once, then starts a task that replaces it with the cached or
     * downloaded image. The method is synchronized on the adapter, so two calls cannot interleave
     * while one replaces the holder's first task; a null holder or view only logs an error.
     */
    protected synchronized void displayImage(String strURL, int position, ImageViewHolder holder,
                                             ImageView thumbnail, int defaultResourceID, boolean isShowAnimation) {
        if (holder != null && thumbnail != null) {
            // First Display default image
            thumbnail.setImageResource(defaultResourceID);

            // Then Download Thumbnail
            holder.position = position;
            if (holder.mGetThumbnailTask != null) {
                holder.mGetThumbnailTask.cancelTask();
                holder.mGetThumbnailTask = null;
            }
            // The task captures the position, so its result can be matched against holder.position
            // later.
            holder.mGetThumbnailTask = new GetThumbnailTask(getContext(), strURL,
                    position, holder, thumbnail, isShowAnimation);
            holder.mGetThumbnailTask.startTask();
        } else {
            Utility.Error("Error in downloadImage! View is null!");
        }
    }

    /**
     * Same flow as displayImage but for the holder's second task slot, so the two images load
     * separately; both methods write the same holder.position.
     */
    protected synchronized void displaySecondImage(String strURL, int position, ImageViewHolder holder,
                                             ImageView thumbnail, int defaultResourceID, boolean isShowAnimation) {
        if (holder != null && thumbnail != null) {
            // First Display default image
            thumbnail.setImageResource(defaultResourceID);

            // Then Download Thumbnail
            holder.position = position;
            if (holder.mGetSecondThumbnailTask != null) {
                holder.mGetSecondThumbnailTask.cancelTask();
                holder.mGetSecondThumbnailTask = null;
            }
            holder.mGetSecondThumbnailTask = new GetThumbnailTask(getContext(), strURL,
                    position, holder, thumbnail, isShowAnimation);
            holder.mGetSecondThumbnailTask.startTask();
        } else {
            Utility.Error("Error in downloadImage! View is null!");
        }
    }


    ////////////////////////////////////////////////////////////////////
    // Async Task
    ////////////////////////////////////////////////////////////////////
    protected static class GetThumbnailTask extends BaseNetworkManager.GetCachedImageTask {
        ///////////////////////////
        // Member Variables
        ///////////////////////////
        private ImageView mThumbnail;
        private int mPosition;
        private ImageViewHolder mHolder;
	    /**
	     * Whether the finished bitmap fades in or is set directly.
	     */
	    private boolean isShowAnimation;
        ///////////////////////////
        //Member Methods
        ///////////////////////////
        public GetThumbnailTask(Context context, String strURL, int position, ImageViewHolder holder,
                                ImageView thumbnail, boolean isAnimation) {
            super(context, strURL);
            mThumbnail = thumbnail;
            mHolder = holder;
            mPosition = position;
	        isShowAnimation = isAnimation;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void cancelTask() {
            // Clearing the view and holder makes onPostExecute skip drawing if it still runs.
            mThumbnail = null;
            mHolder = null;
            super.cancelTask();
        }

	    /**
         * {@inheritDoc}
         *
         * @param bitmap
         */
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null && mThumbnail != null && mHolder != null) {
                try {
                    // A mismatch means the holder was bound to another position after this task
                    // began, so the bitmap is dropped.
                    if (mHolder.position == mPosition) {
	                    if (isShowAnimation) {
		                    // Fades from 70% to full opacity over 250 ms, and the bitmap is set in
		                    // onAnimationStart so it appears as the fade begins.
		                    Animation animation = new AlphaAnimation(0.7f, 1.0f);
                            animation.setDuration(250); // Animation will be 250 ms.
                            // set the bitmap as soon as the fade-in animation starts
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
				                    // Checked again because cancelTask can clear mThumbnail
				                    // between scheduling the animation and its start.
				                    if (mThumbnail != null) {
					                    mThumbnail.setImageBitmap(bitmap);
				                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                            });

                            if (mThumbnail != null) {
                                mThumbnail.startAnimation(animation);
                            }
                        } else if (mThumbnail != null) {
		                    mThumbnail.setImageBitmap(bitmap);
                    	}
                    }
                } catch (Exception ex) {
                    // Errors are logged and the view keeps its default image.
                    ex.printStackTrace();
                }
            }
        }
    }

}
