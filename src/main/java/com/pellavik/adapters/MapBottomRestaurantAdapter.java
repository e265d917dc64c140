/*
 * Builds list rows for restaurants, each with a name, an address and a photo, and marks featured
 * restaurants with their own background and a visible logo. Rows are recycled through a ViewHolder
 * stored as the row's tag, and the photo is loaded through the base class's displayImage with a
 * no-photo placeholder.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.Restaurant;

public class MapBottomRestaurantAdapter extends BaseImageListAdapter<Restaurant> {
	
	public class ViewHolder extends ImageViewHolder {
		ImageView mRestLogoImageView;
		
		TextView mRestNameTextView;
		TextView mRestAddressTextView;
		
		ImageView mRestaurantImageView;
		
		RelativeLayout mRestContentLayout;
	}
	
	public MapBottomRestaurantAdapter(Context context) {
		super(context);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse; otherwise the holder saved in
		// the tag gives back its child views without repeated lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.list_item_map_bottom_restaurant, null);

			viewHolder.mRestNameTextView = (TextView) convertView.findViewById(R.id.text_map_bottom_list_restaurant_name);
			viewHolder.mRestAddressTextView = (TextView) convertView.findViewById(R.id.text_map_bottom_list_restaurant_address);
			viewHolder.mRestLogoImageView = (ImageView) convertView.findViewById(R.id.img_map_bottom_list_restaurant_logo100);
			viewHolder.mRestaurantImageView = (ImageView) convertView.findViewById(R.id.img_map_bottom_list_restaurant);

			viewHolder.mRestContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_route_bottom_list_restaurant_content);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Restaurant restaurant = getItem(position);
		
		// Both branches set the background and the logo visibility, because a recycled row may
		// still carry a featured restaurant's look.
		if(restaurant.isFeatured){
			viewHolder.mRestContentLayout.setBackgroundResource(R.drawable.n100_restaurant_bg);
			viewHolder.mRestLogoImageView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mRestContentLayout.setBackgroundResource(R.drawable.bg_restaurant_map_view);
			viewHolder.mRestLogoImageView.setVisibility(View.GONE);
		}
		
		viewHolder.mRestNameTextView.setText(restaurant.name);
		viewHolder.mRestAddressTextView.setText(restaurant.address);
		
		displayImage(restaurant.thumbnail, position, viewHolder, viewHolder.mRestaurantImageView, R.drawable.restaurant_no_photo, true);
		
		return convertView;
	}

}
