/*
 * Builds each row of a ranked result list: a thumbnail from the item's first video image, its
 * order and title, and a horizontal bar whose width and colour show the item's percentage and
 * whether it was voted for. getView inflates a new row layout on every call, fills a fresh
 * ViewHolder and hands the thumbnail to the base class's displayImage for loading.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.HKTop10Item;

public class HKTop10ResultListAdapter extends BaseImageListAdapter<HKTop10Item> {
	
	private class ViewHolder extends ImageViewHolder {
		
		ImageView thumbnail;
		
		TextView order;
		
		TextView name;
		
		ImageView percentageBar;
		
		TextView percentage;
		
	}
	
	public HKTop10ResultListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(getContext(), R.layout.list_item_hktop10_result, null);
		ViewHolder holder = new ViewHolder();
		holder.thumbnail = (ImageView) view.findViewById(R.id.img_hktop10_result_thumbnail);
		holder.order = (TextView) view.findViewById(R.id.text_hktop10_order);
		holder.name = (TextView) view.findViewById(R.id.text_hktop10_name);
		holder.percentageBar = (ImageView) view.findViewById(R.id.img_hktop10_percentage_bar);
		holder.percentage = (TextView) view.findViewById(R.id.text_hktop10_result_percentage);
		
		HKTop10Item item = getItem(position);
		// Stays null when the item has no video images, so displayImage has only the
		// thumb_list_small placeholder to show.
		String imageUrl = null;
		if (item.videoImages != null && item.videoImages.size() > 0) {
			imageUrl = item.videoImages.get(0).image;
		}
		displayImage(imageUrl, position, holder, holder.thumbnail, R.drawable.thumb_list_small, true);
		
		holder.order.setText(item.order);
		holder.name.setText(item.title);
		// Bar width scales linearly against the max-width dimension in pixels: 40 percent of a 200
		// px maximum gives 80 px, and 100 percent fills it.
		LayoutParams param = holder.percentageBar.getLayoutParams();
		param.width = (int) (item.percentage / 100f * getContext().getResources().getDimension(
				R.dimen.detail_hktop10_result_percentage_bar_max_width));
		holder.percentage.setText(String.valueOf(item.percentage) + "%");
		
		int color = getContext().getResources().getColor(R.color.bg_hktop10_percentage_bar_normal);
		if (item.isVoted) {
			color = getContext().getResources().getColor(R.color.bg_hktop10_percentage_bar_user_voted);
		}
		holder.percentageBar.setBackgroundColor(color);
		
		// Only the last row gets extra bottom padding, equal to the gradient height.
		if (position == getCount() - 1) {
			view.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_gradient_bottom_height));
		}
		
		return view;
	}

}
