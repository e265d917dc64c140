/*
 * Lists friends with a name, photo and a toggle that marks each friend as selected, and filters
 * the list by name. setDataList keeps the full list in originalFriends while the base class's
 * dataList holds what is shown; the filter always searches originalFriends and swaps the shown
 * list, so both narrowing and widening a query start from the full set. Selection is stored on the
 * FacebookFriend objects themselves, so it survives filtering.
 */
package com.pellavik.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

import java.util.ArrayList;

public class InviteFriendsAdapetr extends BaseImageListAdapter<FacebookFriend> implements Filterable{
	
	private ArrayList<FacebookFriend> originalFriends;
	
	private class ViewHolder extends ImageViewHolder {

		public ImageView img_userProPicFrame;
		public ImageView img_userProPic;
		public TextView tv_username;
		public ToggleButton btn_select;

		
	}
	
	public InviteFriendsAdapetr(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before any filtering, because originalFriends is only assigned here.
	 */
	@Override
	public void setDataList(ArrayList<FacebookFriend> dataList) {
		super.setDataList(dataList);
		originalFriends = dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_invite_friends, null);
			viewHolder = new ViewHolder();
			viewHolder.img_userProPicFrame = (ImageView) convertView.findViewById(R.id.img_userProPicFrame);
			viewHolder.img_userProPic = (ImageView) convertView.findViewById(R.id.img_userProPic);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.btn_select = (ToggleButton) convertView.findViewById(R.id.btn_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final FacebookFriend friend = getItem(position);
		viewHolder.tv_username.setText(friend.name);
		// The default picture is set first so a recycled row does not keep the previous friend's
		// photo while the new one loads.
		viewHolder.img_userProPic.setImageResource(R.drawable.user_fb_default);
		displayImage(friend.thumbnail, position, viewHolder, viewHolder.img_userProPic, R.drawable.user_fb_default, true);
		
		final ImageView frame = viewHolder.img_userProPicFrame;
		// The listener is replaced before setChecked so that, when the recycled toggle's state
		// changes, the new listener updates this row's item and frame rather than the previous
		// row's.
		viewHolder.btn_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getItem(position).isSelected = isChecked;
				if(isChecked)
					frame.setVisibility(View.VISIBLE);
				else
					frame.setVisibility(View.GONE);
			}
		});
		viewHolder.btn_select.setChecked(getItem(position).isSelected);
		
		return convertView;
	}
	
	private ValueFilter valueFilter;
	
	@Override
	public Filter getFilter() {
		if (valueFilter == null){
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}
	
	private class ValueFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				ArrayList<FacebookFriend> filterList = new ArrayList<FacebookFriend>();
				for (int i = 0; i < originalFriends.size(); i++) {
					if ((originalFriends.get(i).name.toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the shown list is replaced; originalFriends stays whole for the next query.
			dataList = ((ArrayList<FacebookFriend>)results.values);
			notifyDataSetChanged();
		}

	}

}
