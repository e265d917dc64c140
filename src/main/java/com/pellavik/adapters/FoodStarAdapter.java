/*
 * Lists friends, each with a photo, a name and a like button whose activated state reflects the
 * friend's bookmark value. A tap on the like button reports the friend and the row position to
 * OnItemLikeClickListener. The position is carried in the button's tag, which is rewritten on
 * every bind.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

public class FoodStarAdapter extends BaseImageListAdapter<FacebookFriend> {
	private OnItemLikeClickListener mOnItemLikeClickListener;
	
	public interface OnItemLikeClickListener {
		void onItemLikeClick(FacebookFriend fFriend, int position);
	}
	
	public void setOnItemLikeClickListener(OnItemLikeClickListener listener) {
		this.mOnItemLikeClickListener = listener;
	}
	
	public FoodStarAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(getContext(), R.layout.list_item_food_start, null);
			holder = new ViewHolder();
			holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_food_friend_item);
			holder.likeButton = (Button) convertView.findViewById(R.id.btn_food_star_item_like);
			holder.nameTextView =  (TextView)convertView.findViewById(R.id.text_food_friend_item_name);
			// The listener is read at tap time. If the tag is missing or not an Integer, position
			// stays -1 and nothing is reported.
			holder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemLikeClickListener != null) {
						int position = -1;
						try {
							position = (Integer)v.getTag();
						} catch (Exception e) {
						}
						if (position >= 0) {
							mOnItemLikeClickListener.onItemLikeClick (getItem(position), position);
						}
					}
					
				}
			});
			convertView.setTag(holder);
		}
		FacebookFriend fFriend = getItem(position);
		// The position is retagged on each bind, so a recycled button reports its current row.
		holder.likeButton.setTag (Integer.valueOf(position));
		holder.nameTextView.setText(fFriend.name);
		// The button is activated only when bookmark is positive, for example 1; a value of 0 or
		// less leaves it plain.
		holder.likeButton.setActivated(fFriend.bookmark > 0);
		// The default picture is set first, so a recycled row shows it instead of the previous
		// friend's image.
		holder.thumbnailImageView.setImageResource(R.drawable.user_fb_default);
        displayImage(fFriend.thumbnail, position, holder, holder.thumbnailImageView,  R.drawable.user_fb_default, true);
		return convertView;
	}

	private class ViewHolder extends ImageViewHolder {
		ImageView thumbnailImageView;
		Button likeButton;
		TextView nameTextView;
	}
}
