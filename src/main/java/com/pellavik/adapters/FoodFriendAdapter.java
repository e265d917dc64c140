/*
 * Shows friends in a grid with a name, a bookmark count and a profile picture, and filters them by
 * name. setDataList keeps the full list as originalFriends, while the base adapter's dataList
 * holds what is displayed. The ValueFilter builds a subset from originalFriends, and
 * publishResults swaps that subset into dataList. setDataList must run before any filtering, since
 * performFiltering reads originalFriends.
 */
package com.pellavik.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

import java.util.ArrayList;

public class FoodFriendAdapter extends BaseImageListAdapter<FacebookFriend>
		implements Filterable {

	private ValueFilter valueFilter;
	/**
	 * The unfiltered list; filtering never changes it, only the displayed dataList.
	 */
	private ArrayList<FacebookFriend> originalFriends;

	public FoodFriendAdapter(Context context) {
		super(context);
		// Creates the single ValueFilter up front; later getFilter calls return that same
		// instance.
		getFilter();
	}

	@Override
	public void setDataList(
			ArrayList<com.pellavik.apis.DataObjectManager.FacebookFriend> list) {
		super.setDataList(list);
		originalFriends = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.list_item_grid_friends, null);
			viewHolder = new ViewHolder();
			viewHolder.thumbnailImageView = (ImageView) convertView
					.findViewById(R.id.img_food_friend_item);
			viewHolder.mNameTextView = (TextView)convertView.findViewById(R.id.text_food_friend_item_name);
			viewHolder.mNumTextView = (TextView)convertView.findViewById(R.id.text_food_friend_item_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FacebookFriend friend = getItem(position);
		viewHolder.mNameTextView.setText(friend.name);
		// The count appears only when bookmark is positive and is hidden otherwise, so a recycled
		// row never keeps an earlier friend's number.
		if(friend.bookmark > 0) {
			viewHolder.mNumTextView.setText(String.valueOf(friend.bookmark));
			viewHolder.mNumTextView.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.mNumTextView.setVisibility(View.GONE);
		}
		// The placeholder is set before the load starts so a recycled row does not show the
		// previous friend's picture meanwhile.
		viewHolder.thumbnailImageView.setImageResource(R.drawable.user_fb_default);
		displayImage(friend.thumbnail, position, viewHolder,
				viewHolder.thumbnailImageView, R.drawable.user_fb_default, true);
		return convertView;
	}

	

	@Override
	public Filter getFilter() {
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	private class ViewHolder extends ImageViewHolder{
		ImageView thumbnailImageView;
		TextView mNameTextView;
		TextView mNumTextView;
	}

	private class ValueFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matching is a case-insensitive substring test on the name: "an" matches both "Anna"
			// and "Dan". A null or empty constraint returns originalFriends itself, which restores
			// the full list.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<FacebookFriend> filterList = new ArrayList<FacebookFriend>();
				for (int i = 0; i < originalFriends.size(); i++) {
					if ((originalFriends.get(i).name).toLowerCase().contains(
							constraint.toString().toLowerCase())) {
						filterList.add(originalFriends.get(i));
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = originalFriends.size();
				results.values = originalFriends;
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces the displayed list with the filter result and redraws; since
			// originalFriends is untouched, later searches still cover every friend.
			dataList = (ArrayList<FacebookFriend>) results.values;
			notifyDataSetChanged();
		}

	}

}
