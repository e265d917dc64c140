/*
 * Lists the restaurants of a food map with a thumbnail, a name and a cuisine, plus a delete area
 * whose taps go to an OnFoodMapDetailDeleteListener. Rows are recycled through a ViewHolder. Each
 * call writes the current position into the delete area's tag, so the listener, attached once per
 * row, reports the item now shown.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.Restaurant;

public class FoodMapDetailAdapter extends BaseImageListAdapter<Restaurant> {

	/**
	 * Set through setIsStar.
	 */
	private boolean isStar = false;
	private OnFoodMapDetailDeleteListener mListener;

	public FoodMapDetailAdapter(Context context) {
		super(context);
	}

	public void setIsStar(boolean star) {
		isStar = star;
	}

	public void setOnFoodMapDetailDeleteListener(
			OnFoodMapDetailDeleteListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.list_item_food_map_detail, null);
			viewHolder.frontLayout = (RelativeLayout) convertView
					.findViewById(R.id.front_detail);
			viewHolder.thumbnailImageView = (ImageView) convertView
					.findViewById(R.id.img_food_map_detail_list_item);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.text_food_map_detail_list_item_name);
			viewHolder.tagTextView = (TextView) convertView
					.findViewById(R.id.text_food_map_detail_list_item_tag);
			viewHolder.deleteLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_food_map_detail_list_item_delete);
			// The position comes from the tag because this listener is created only once per
			// inflated row; with no listener registered the tap does nothing.
			viewHolder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pass the delete request to the listener
					int position = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onDeleteClick(getItem(position), position);
					}
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Restaurant restaurant = getItem(position);

		// The tag is updated before the null check, so the delete area reports this position even
		// when the item is null.
		viewHolder.deleteLayout.setTag(position);
		// The placeholder is set first; for a null restaurant it stays, and no image is requested.
		viewHolder.thumbnailImageView
				.setImageResource(R.drawable.restaurant_no_photo);
		// Name, cuisine and image are filled only for a non-null restaurant.
		if (restaurant != null) {
			viewHolder.titleTextView.setText(restaurant.name);
			viewHolder.tagTextView.setText(restaurant.cuisine_name);
			displayImage(restaurant.thumbnail, position, viewHolder,
					viewHolder.thumbnailImageView,
					R.drawable.restaurant_no_photo, true);
		}
		return convertView;
	}

	/**
	 * View holder class.
	 */
	private class ViewHolder extends ImageViewHolder {
		ImageView thumbnailImageView;
		TextView titleTextView;
		TextView tagTextView;
		RelativeLayout deleteLayout;
		RelativeLayout frontLayout;
	}

	/**
	 * Receives the restaurant and position of the row whose delete area was tapped.
	 */
	public interface OnFoodMapDetailDeleteListener {
		public void onDeleteClick(Restaurant item, int positon);
	}
}
