/*
 * A RelativeLayout that shows one bitmap fetched by a cached image task and, for video items, a
 * play button centred over it. Every setImageUrl overload ends in the four-argument one. That
 * method cancels any earlier load, so only the latest URL can update the view. The image child is
 * created in init. The play button is created on the first video result and reused after that, and
 * it is hidden for any later non-video result.
 */
package com.pellavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;

public class ImageVideoLayout extends RelativeLayout{
	
	/**
	 * Holds the only pending load. Each setImageUrl call cancels it before replacing it, so a slow
	 * earlier request cannot overwrite a newer image.
	 */
	private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;
	
	private ImageView mImage;
	/**
	 * Stays null until a video result first reaches setVideo.
	 */
	private ImageView mVideo;
	
	public ImageVideoLayout(Context context) {
		super(context);
		init();
	}

	public ImageVideoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageVideoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Passing false does nothing, so an image already shown stays.
	 */
	public void setDefaultImageEnable(boolean enableDefaultImage) {
		if(enableDefaultImage) {
			mImage.setImageResource(R.drawable.thumb_list_small);
			mImage.setScaleType(ScaleType.FIT_CENTER);
		}
	}
	
	/**
	 * Defaults are FIT_CENTER, not a video and not coverflow.
	 */
	public void setImageUrl(String url) {
		setImageUrl(url, ScaleType.FIT_CENTER);
	}
	
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url, scaleType, false);
	}
	
	public void setImageUrl(String url, ScaleType scaleType, boolean isVideo) {
		setImageUrl(url, scaleType, isVideo, false);
	}
	
	public void setImageUrl(String url, final ScaleType scaleType, final boolean isVideo, final boolean isCoverflow) {
		if(mGetCachedImageTask != null) {
			mGetCachedImageTask.cancelTask();
			mGetCachedImageTask = null;
		}
		mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getContext(), url) {
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A null or zero-width bitmap is ignored and the previous image stays. The width
				// check also keeps the aspect-ratio division in setImage from dividing by zero.
				if(result!=null && result.getWidth()>0) {
					setImage(result, scaleType);
					if(isVideo) {
						setVideo(isCoverflow);
					} else if(mVideo != null) {
						mVideo.setVisibility(View.GONE);
					}
				}
			}
		};
		mGetCachedImageTask.startTask();
	}
	
	private void setImage(Bitmap result, ScaleType scaleType) {
		if(scaleType==ScaleType.FIT_XY && getWidth() > 0) {
			int oWidth = result.getWidth();
			int oHeight = result.getHeight();
			int sWidth = getWidth();
			// For FIT_XY the width is pinned to this view and the height keeps the bitmap's aspect
			// ratio. For example, a 400x300 bitmap in a 200 px view gets 150 px. Before layout
			// getWidth() is 0, so the image keeps its size and only the scale type is set.
			int sHeight = (int)(((float)oHeight / (float)oWidth) * (float)sWidth);
			mImage.getLayoutParams().width = sWidth;
			mImage.getLayoutParams().height = sHeight;
		}
		// The scale type and bitmap are set on every path, including FIT_XY before layout.
		mImage.setScaleType(scaleType);
		mImage.setImageBitmap(result);
	}
	
	private void setVideo(boolean isCoverflow) {
		// The sizes are read again on each call, so the coverflow branch halves these base values
		// rather than the current params. For example, a 60x60 button becomes 30x30.
		int width =  getContext().getResources().getDimensionPixelOffset(R.dimen.detail_play_btn_width);
		int height = getContext().getResources().getDimensionPixelOffset(R.dimen.detail_play_btn_height);
		if(mVideo==null) {
			mVideo = new ImageView(getContext());
			mVideo.setImageResource(R.drawable.btn_play);
			mVideo.setScaleType(ScaleType.FIT_CENTER);
			// It starts hidden and is made visible at the end of this method.
			mVideo.setVisibility(View.GONE);
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(width, height);
			params.addRule(CENTER_IN_PARENT);
			addView(mVideo, params);
		}
		if(isCoverflow) {
			mVideo.getLayoutParams().width = width/2;
			mVideo.getLayoutParams().height = height/2;
		}
		mVideo.setVisibility(View.VISIBLE);
	}
	
	private void init() {
		// In the layout editor no image child is added, so mImage stays null there.
		if(!isInEditMode()) {
			mImage = new ImageView(getContext());
			addView(mImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	public interface OnImageClickedListener{
		public void onClicked();
	}
}
