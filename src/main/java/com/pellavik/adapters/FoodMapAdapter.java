/*
 * Lists food maps with a thumbnail, a name and a restaurant count, plus a delete area and an
 * optional like heart. setIsStar switches between two colour schemes and setShowHeart shows or
 * hides the heart; both take effect on the next getView. Taps are passed to the delete and like
 * listeners along with the item and the position read from the tapped view's tag. The follower
 * helpers count friends across two lists and build a follower text from the first friend found.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseTwoImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;
import com.pellavik.apis.DataObjectManager.FoodMapItem;

public class FoodMapAdapter extends BaseTwoImageListAdapter<FoodMapItem> {

	/**
	 * Both flags start false: no heart and the plain white style.
	 */
	private boolean showHeart = false;
	private boolean isStar = false;
	private OnFoodMapDeleteListener mListener;
	private OnLikeItemClickListener mLikeListener;

	public FoodMapAdapter(Context context) {
		super(context);
	}

        public void setShowHeart(boolean show) {
		showHeart = show;
        }
	public void setIsStar(boolean star) {
		isStar = star;
	}

	public void setOnFoodMapDeleteListener(OnFoodMapDeleteListener listener) {
		mListener = listener;
	}

	public void setOnLikeItemClickListener(OnLikeItemClickListener listener) {
		mLikeListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.list_item_food_map, null);
			viewHolder.frontLayout = (RelativeLayout) convertView
					.findViewById(R.id.front);
			viewHolder.thumbnailImageView = (ImageView) convertView
					.findViewById(R.id.img_food_map_list_item);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.text_food_map_list_item_name);
			viewHolder.followNumTextView = (TextView) convertView
					.findViewById(R.id.text_food_map_list_item_follow_num);
		        viewHolder.likeButton = (Button) convertView
		                .findViewById(R.id.btn_food_map_item_like);
			viewHolder.deleteLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_food_map_list_item_delete);
			// The listener is attached once per inflated row, so it takes the position from the
			// view's tag, which getView rewrites on every call; a captured position would point at
			// the wrong item after the row is recycled.
			viewHolder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pass the delete request to the listener
					int position = (Integer) v.getTag();
					// Without a registered listener the delete tap is ignored.
					if (mListener != null) {
						mListener.onDeleteClick(getItem(position), position);
					}
				}
			});

                        viewHolder.likeButton.setOnClickListener(
                                        new OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        // The position stays -1 if the tag is missing or not an
                                        // Integer, so the check below skips the callback.
                                        int position = -1;
                                        try {
                                            position = (Integer) v.getTag();
                                                } catch (Exception ex) {  
                                        }
                                        if (mLikeListener != null && position >=0) {
						mLikeListener.onLikeClick(getItem(position), position);
                                        }
                                    }
				});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FoodMapItem item = getItem(position);
		// Star maps get the feed-list background and pink count text, other maps a white
		// background and theme-red text; both branches set both properties because a recycled row
		// may carry the other style.
		if (isStar) {
			viewHolder.frontLayout
					.setBackgroundResource(R.drawable.bg_feed_food_list);
			viewHolder.followNumTextView.setTextColor(getContext()
					.getResources().getColor(R.color.text_invitation_page_pink));
		} else {
			viewHolder.frontLayout.setBackgroundColor(getContext()
					.getResources().getColor(R.color.bg_white));
			viewHolder.followNumTextView.setTextColor(getContext()
					.getResources().getColor(R.color.theme_red));
		}
		// Tags are refreshed on every call so the click listeners report this row's current
		// position.
		viewHolder.deleteLayout.setTag(position);
                viewHolder.likeButton.setTag(position);
                // With the heart shown, its activated state mirrors item.isBookmarked.
                if (showHeart) {
                    viewHolder.likeButton.setVisibility(View.VISIBLE);
                        viewHolder.likeButton.setActivated(item.isBookmarked);
                } else {
                    viewHolder.likeButton.setVisibility(View.GONE);
                }
		// The placeholder is set before the load so a recycled row does not show the previous
		// map's picture meanwhile.
		viewHolder.thumbnailImageView.setImageResource(R.drawable.restaurant_no_photo);
		displayImage(item.thumbnail, position, viewHolder,
				viewHolder.thumbnailImageView, R.drawable.restaurant_no_photo,
				true);
		viewHolder.nameTextView.setText(item.name);
		// The count text shows restaurantNum, not the number of followers.
		viewHolder.followNumTextView.setText(String
				.valueOf(item.restaurantNum));
		return convertView;
	}

	/**
	 * With more than one follower, food_map_item_follower_name is filled with the first friend's
	 * name and the remaining count, so 3 followers give the name and 2. With exactly one,
	 * food_map_item_follower_name_one gets the name only. The item needs at least one friend in
	 * either list, since the name comes from getFollowerFriend.
	 */
	private String getFollowerString(FoodMapItem item) {
		String resultString;
		int num = getFollowerNum(item);
		if (num > 1) {
			resultString = String.format(getContext().getString(
					R.string.food_map_item_follower_name), getFollowerFriend(
					item).name, getFollowerNum(item) - 1);
		} else {
			resultString = String.format(getContext().getString(
					R.string.food_map_item_follower_name_one),
					getFollowerFriend(item).name);
		}
		return resultString;
	}

	/**
	 * Adds up the sizes of both lists, counting a null list as zero.
	 */
	private int getFollowerNum(FoodMapItem item) {
		int result = 0;
		if (item.followFriends != null) {
			result += item.followFriends.size();
		}
		if (item.otherFriends != null) {
			result += item.otherFriends.size();
		}
		return result;
	}

	/**
	 * Prefers the first entry of followFriends, falls back to the first entry of otherFriends, and
	 * returns null when both are null or empty.
	 */
	private FacebookFriend getFollowerFriend(FoodMapItem item) {
		FacebookFriend friend = null;
		if (item.followFriends != null && !item.followFriends.isEmpty()) {
			friend = item.followFriends.get(0);
		} else if (item.otherFriends != null && !item.otherFriends.isEmpty()) {
			friend = item.otherFriends.get(0);
		}
		return friend;
	}

	private class ViewHolder extends ImageViewHolder {
		ImageView thumbnailImageView;
		TextView nameTextView;
		TextView followNumTextView;
		Button likeButton;
		RelativeLayout frontLayout;
		RelativeLayout deleteLayout;
	}

	/**
	 * Receives the tapped row's item and its position in the adapter.
	 */
	public interface OnFoodMapDeleteListener {
		public void onDeleteClick(FoodMapItem item, int positon);
	}
	/**
	 * Receives the item and position of the row whose heart was tapped.
	 */
	public interface OnLikeItemClickListener {
		public void onLikeClick(FoodMapItem item, int positon);
	}
}
