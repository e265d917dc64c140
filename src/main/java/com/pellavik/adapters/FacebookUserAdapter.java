/*
 * Lists friends with name and round photo, showing a delete button and a selectable add icon per
 * row depending on the isDelete and isAdd flags. setDataList keeps the full list in
 * originalFriends. ValueFilter matches names case-insensitively against that list and swaps the
 * displayed dataList, so filtering never shrinks the list it searches. Delete taps go to
 * OnFriendItemClickListener with the friend and its position.
 */
package com.pellavik.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.RoundFacebookImageView;

import java.util.ArrayList;

public class FacebookUserAdapter extends
		BaseImageListAdapter<DataObjectManager.FacebookFriend> implements Filterable {

	public class FacebookUserViewHolder extends BaseImageListAdapter.ImageViewHolder {
		RoundFacebookImageView facebookImageView;
		TextView nameTextView;
		public ImageView addImageView;
		Button deleteButton;
	}
	
	public interface OnFriendItemClickListener {
		public void onDeleteItemClick(View view, DataObjectManager.FacebookFriend friend, int position);
	}

	private ArrayList<DataObjectManager.FacebookFriend> originalFriends;

	private ValueFilter valueFilter;
	private OnFriendItemClickListener mListener;
	private boolean isDelete = false;
	private boolean isAdd = false;
	
	public FacebookUserAdapter(Context context) {
		super(context);
	}

	@Override
	public void setDataList(ArrayList<DataObjectManager.FacebookFriend> dataList) {
		super.setDataList(dataList);
		// Keeps the same list reference the base adapter got, as the unfiltered source for
		// ValueFilter.
		originalFriends = dataList;
	}

	public void setOnFriendItemClickListener(OnFriendItemClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacebookUserViewHolder holder;
		if (convertView == null) {
			holder = new FacebookUserViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.list_item_facebook_friend, null);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.text_invitation_friends_name);
			holder.facebookImageView = (RoundFacebookImageView) convertView
					.findViewById(R.id.img_invitation_friends_photo);
			holder.addImageView = (ImageView) convertView
					.findViewById(R.id.img_facebook_friend_add_icon);
			holder.deleteButton = (Button) convertView.findViewById(R.id.img_facebook_friend_delete_icon);
			// Created once per inflated row; the position comes from the button's tag, which every
			// bind rewrites, so a recycled row reports its current position within the currently
			// displayed list.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (mListener != null) {
						mListener.onDeleteItemClick(v, getItem(position), position);
					}
				}
			});
			convertView.setTag(holder);
		}
		else {
			holder = (FacebookUserViewHolder) convertView.getTag();
		}
		// The flags are read at bind time, so a change from setDelete or setAdd shows on rows only
		// as they are next bound.
		if (isDelete) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		holder.deleteButton.setTag(position);
		DataObjectManager.FacebookFriend friend = getItem(position);
		
		if (isAdd) {
			holder.addImageView.setVisibility(View.VISIBLE);
			// The activated state mirrors the friend's isSelected, so the add icon reflects the
			// current selection.
			holder.addImageView.setActivated(friend.isSelected);
		}
		else {
			holder.addImageView.setVisibility(View.GONE);
		}
		holder.nameTextView.setText(friend.name);
		displayImage(friend.thumbnail, position, holder,
				holder.facebookImageView, R.drawable.user_fb_default, true);
		return convertView;
	}

	private class ValueFilter extends Filter {

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the whole original list. Otherwise, for example,
			// "an" matches both "Dana" and "ANNA" because both sides are lowercased.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<DataObjectManager.FacebookFriend> filterList = new ArrayList<DataObjectManager.FacebookFriend>();
				for (int i = 0; i < originalFriends.size(); i++) {
					if ((originalFriends.get(i).name.toLowerCase())
							.contains(constraint.toString().toLowerCase())) {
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
			// Replaces the base adapter's displayed list with the filter result and redraws;
			// originalFriends is left untouched.
			dataList = (ArrayList<DataObjectManager.FacebookFriend>) results.values;
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		// Created lazily, so every call returns the same filter.
		if (valueFilter == null) {
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

}
