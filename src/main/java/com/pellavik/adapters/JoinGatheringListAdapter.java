/*
 * Fills a given LinearLayout with one inflated row per friend, showing photo, name and a text for
 * the friend's gathering reply. It is not a ListView adapter: the constructor builds every row at
 * once, nothing is recycled, and each photo is fetched through its own GetThumbnailTask, which
 * puts the bitmap into that row's ImageView when it arrives.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

import java.util.ArrayList;

public class JoinGatheringListAdapter {

	Context context;
	LinearLayout lo_list;
	ArrayList<FacebookFriend> list;

	public JoinGatheringListAdapter(Context context, LinearLayout lo_list, ArrayList<FacebookFriend> list) {
		this.context = context;
		this.lo_list = lo_list;
		this.list = list;
		initListView();
	}

	/**
	 * Appends rows without clearing lo_list, so a second call adds a second copy of every friend.
	 */
	public void initListView() {
		for (int i = 0; i < list.size(); i++) {
			FacebookFriend item = list.get(i);
			View itemRoot = LayoutInflater.from(context).inflate(R.layout.list_item_join_gathering_friends, null);
			ImageView img_userProPic = (ImageView) itemRoot.findViewById(R.id.img_userProPic);
			displayImage(item.thumbnail, img_userProPic, R.drawable.user_fb_default, true);
			TextView tv_username = (TextView) itemRoot.findViewById(R.id.tv_username);
			tv_username.setText(item.name);
			TextView tv_status = (TextView) itemRoot.findViewById(R.id.tv_status);
			tv_status.setText(getStatus(item.gatheringStatus));
			lo_list.addView(itemRoot);
		}
	}

	/**
	 * Maps gatheringStatus codes to strings: 0 waiting for reply, 1 join, 2 not join, and 3 or any
	 * other value may join.
	 */
	public String getStatus(int status) {
		String string = null;
		switch (status) {
		case 0: //no status
			string = context.getResources().getString(R.string.waiting_for_reply);
			break;
		case 1: //Join
			string = context.getResources().getString(R.string.join);
			break;
		case 2: //Not Join
			string = context.getResources().getString(R.string.not_join);
			break;
		case 3: //May join
			string = context.getResources().getString(R.string.may_join);
			break;
		default:
			string = context.getResources().getString(R.string.may_join);
			break;
		}
		return string;
	}

	/**
	 * Synchronized on this instance; a null view is logged and skipped.
	 */
	protected synchronized void displayImage(String imageUrl, ImageView thumbnail, int defaultImageResource, boolean showAnimation) {
		if (thumbnail == null) {
			Utility.Error("Error in downloadImage! View is null!");
			return;
		}
		
		// The view shows the placeholder until the download finishes; an exception from startTask
		// is swallowed and the placeholder stays.
		thumbnail.setImageDrawable(null);
		thumbnail.setImageResource(defaultImageResource);

		GetThumbnailTask mGetThumbnailTask = new GetThumbnailTask(context, imageUrl, thumbnail, showAnimation);
		try {
			mGetThumbnailTask.startTask();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the target view until the cached-image download completes; cancelTask clears it so a
	 * late result is not applied.
	 */
	protected static class GetThumbnailTask extends BaseNetworkManager.GetCachedImageTask {

		private ImageView mThumbnail;
		private boolean isShowAnimation;

		public GetThumbnailTask(Context context, String url, ImageView thumbnail,
				boolean showAnimation) {
			super(context, url);
			mThumbnail = thumbnail;
			isShowAnimation = showAnimation;
		}

		@Override
		public void cancelTask() {
			mThumbnail = null;
			super.cancelTask();
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A missing bitmap or a cancelled task leaves the placeholder in place.
			if (bitmap == null || mThumbnail == null) {
				return;
			}
			
			try {
				if (isShowAnimation) {
					// The bitmap is set as the fade starts, then its alpha rises from 0.7 to 1
					// over 250 ms; without animation it is set directly.
					Animation fadeIn = new AlphaAnimation(0.7f, 1f);
					fadeIn.setDuration(250);
					fadeIn.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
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
						mThumbnail.startAnimation(fadeIn);
					}
				} else {
					if (mThumbnail != null) {
						mThumbnail.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
