/*
 * Lists restaurant search results. Each row shows a thumbnail, the name, a label joining cuisine
 * and dish, the address, and a follower count fetched per row by a background task. The count
 * starts hidden and is shown only when the task returns a positive number while the holder is
 * still bound to the same position. Binding a recycled row cancels that row's previous task first.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager.Restaurant;

public class FoodSearchResultAdapter extends BaseImageListAdapter<Restaurant> {
	
	public FoodSearchResultAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(getContext(), R.layout.list_item_food_search_result, null);
			holder = new ViewHolder();
			holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_food_search_result_item_thumbnail);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.text_food_search_result_item_name);
			holder.typeTextView = (TextView) convertView.findViewById(R.id.text_food_search_result_item_type);
			holder.addressTextView = (TextView) convertView.findViewById(R.id.text_food_search_result_item_address);
			holder.followTextView = (TextView) convertView.findViewById(R.id.text_food_search_result_item_follow);
			convertView.setTag(holder);
		}
		Restaurant item = getItem(position);
        // Loads the thumbnail through the base class, passing the position and holder it uses for
        // the row.
        displayImage(item.thumbnail, position, holder, holder.thumbnailImageView, R.drawable.thumb_list_small, true);
        displayFollowerNum(item.id, holder.followTextView, holder, position);
		holder.nameTextView.setText(item.name);
		// The label joins the non-blank parts. For example, cuisine "A" and dish "B" give "A、B"; a
		// whitespace-only dish gives just "A"; if both are blank the text is set to null.
		String type = null;
		if (item.cuisine_name != null && !item.cuisine_name.trim().equals("")) {
			type = item.cuisine_name;
		}
		if (item.dish_name != null && !item.dish_name.trim().equals("")) {
			if (type != null) {
				type += "、" + item.dish_name;
			} else {
				type = item.dish_name;
			}
		}
		holder.typeTextView.setText(type);
		holder.addressTextView.setText(item.address);
		return convertView;
	}
	
	/**
	 * The count is hidden and reset to "0" on each bind, and the position is recorded so that a
	 * late result for an earlier position is ignored.
	 */
	private void displayFollowerNum (String restaurantId, TextView textView, ViewHolder holder, int position) {
		if (holder != null && textView != null) {
			textView.setVisibility(View.GONE);
			textView.setText("0");
			holder.textPosition = position;

			if(holder.mGetFollowerNumTask != null){                //取消该行之前的请求任务
				holder.mGetFollowerNumTask.cancelTask();
				holder.mGetFollowerNumTask = null;
			}
			
			// Each holder owns at most one running task, and it is replaced on every bind.
			holder.mGetFollowerNumTask = new GetRestaurantItemFollowerNumTask (
					restaurantId, textView, holder, position);
			holder.mGetFollowerNumTask.startTask();
		}
	}
	
	private static class ViewHolder extends ImageViewHolder {
		public ImageView thumbnailImageView;
		public TextView nameTextView, typeTextView, addressTextView, followTextView;
        /**
         * The position the row is currently bound to; it is compared with the task's own position
         * when the result arrives.
         */
        public int textPosition;
		public GetRestaurantItemFollowerNumTask mGetFollowerNumTask;
    }
	
	private class GetRestaurantItemFollowerNumTask extends ConnectionManager.GetRestaurantFollowerNumTask {
		private TextView mTextView;
		private ViewHolder mHolder;
		private int mPosition;

		public GetRestaurantItemFollowerNumTask(String restaurantId,
				TextView textView, ViewHolder holder, int position) {
			super(restaurantId);
			mTextView = textView;
			mHolder = holder;
			mPosition = position;
		}
		
		/**
		 * The references are cleared before the base cancel, so if onPostExecute still runs it
		 * finds null and touches nothing.
		 */
		@Override
		public void cancelTask() {
			mTextView = null;
			mHolder = null;
			super.cancelTask();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mTextView != null) {
			    mTextView.setVisibility(View.GONE);
			}
			if (result != null && mTextView != null && mHolder != null) {
			    try {
			        if (mHolder.textPosition == mPosition && mTextView != null && result > 0) {
			            mTextView.setVisibility(View.VISIBLE);
			            mTextView.setText(result.toString());
			        }
			    } catch (Exception e) {}
			}
		}
		
	}

}
