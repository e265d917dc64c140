/*
 * Shows a list of friends, each with a name, a photo and three status buttons, and reports button
 * presses to one registered OnItemStatusClickListener. Rows are recycled: click listeners are
 * attached once per inflated row and find their item through the row position stored in each
 * button's tag on every bind. The adapter never changes a friend's status on click; a button's
 * disabled state follows friend.status only when the row is bound again. Row 0 is special-cased
 * both when bound and when clicked.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.FacebookFriend;

public class InvitationPageAdapter extends BaseImageListAdapter<FacebookFriend> {
	
	/**
	 * Receives the friend, its row position and the status code of the pressed button: 1 for
	 * refuse, 2 for click, 3 for half.
	 */
	public interface OnItemStatusClickListener{
		public void onStatusClick(FacebookFriend friend, int position, int status);
	}
	
	private class ViewHolder extends ImageViewHolder {

		public ImageView thumbnailImageView;

		public TextView nameTextView;
		
		public View overlayView;
		
		public Button mHalfButton;
		public Button mClickButton;
		public Button mRefuseButton;
		
	}
	
	public InvitationPageAdapter(Context context) {
		super(context);
	}
	
	private OnItemStatusClickListener mOnItemStatusClickListener;
	
	public void setOnItemStatusClickListener(OnItemStatusClickListener listener){
		mOnItemStatusClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.list_item_invitation_page, null);
			viewHolder = new ViewHolder();
			viewHolder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_invitation_page_item);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.text_invitation_page_item);
			viewHolder.overlayView = convertView.findViewById(R.id.overlay_invitation_page_item_photo);
			
			viewHolder.mHalfButton = (Button) convertView.findViewById(R.id.btn_invitation_page_item_half);
			viewHolder.mClickButton = (Button) convertView.findViewById(R.id.btn_invitation_page_item_click);
			viewHolder.mRefuseButton = (Button) convertView.findViewById(R.id.btn_invitation_page_item_no);
			
			viewHolder.mHalfButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onInnerStatusClick((Integer) v.getTag(), 3);
				}
			});
			
			viewHolder.mClickButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onInnerStatusClick((Integer) v.getTag(), 2);
				}
			});
			
			viewHolder.mRefuseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onInnerStatusClick((Integer) v.getTag(), 1);
				}
			});
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FacebookFriend friend = getItem(position);
		
		// Tags are rewritten on every bind because a recycled row's buttons still carry the
		// previous row's position.
		viewHolder.mHalfButton.setTag(position);
		viewHolder.mClickButton.setTag(position);
		viewHolder.mRefuseButton.setTag(position);
		
		// Row 0 shows the overlay, is forced to status 2 and hides the half and refuse buttons, so
		// only its disabled click button remains; the else branch undoes all three for recycled
		// rows.
		if(position == 0){
			viewHolder.overlayView.setVisibility(View.VISIBLE);
			friend.status = 2;
			viewHolder.mHalfButton.setVisibility(View.INVISIBLE);
			viewHolder.mRefuseButton.setVisibility(View.INVISIBLE);
		}
		else{
			viewHolder.overlayView.setVisibility(View.GONE);
			viewHolder.mHalfButton.setVisibility(View.VISIBLE);
			viewHolder.mRefuseButton.setVisibility(View.VISIBLE);
		}
		viewHolder.nameTextView.setText(friend.name);
		
		// All buttons are re-enabled before the switch disables the one matching the current
		// status; any status other than 1, 2 or 3 leaves all three enabled.
		viewHolder.mHalfButton.setEnabled(true);
		viewHolder.mClickButton.setEnabled(true);
		viewHolder.mRefuseButton.setEnabled(true);
		
		switch(friend.status){
		case 2:
			viewHolder.mClickButton.setEnabled(false);
			break;
		case 3:
			viewHolder.mHalfButton.setEnabled(false);
			break;
		case 1:
			viewHolder.mRefuseButton.setEnabled(false);
			break;
		}
		
		displayImage(friend.thumbnail, position, viewHolder, viewHolder.thumbnailImageView, R.drawable.invitation_page_unknox_fd, true);
		return convertView;
	}
	
	/**
	 * Does nothing without a listener, and drops presses from row 0.
	 */
	private void onInnerStatusClick(int position , int status){
		if(mOnItemStatusClickListener == null)
			return;
		if(position != 0){
			FacebookFriend friend = getItem(position);
			mOnItemStatusClickListener.onStatusClick(friend, position, status);
		}
	}

}
