/*
 * Fills a list with profile rows, reusing each row view through a holder that caches its child
 * views, and loads each thumbnail in the background before drawing it as a circular avatar. The
 * category key picks the avatar frame drawables and, when it is "blog", a follow button whose
 * selected state and frame follow the blogger's bookmark flag. Row taps and follow taps are
 * passed, with the row position, to the listener given to setOnProfileClickListener, which destroy
 * clears. Set the key before rows are first inflated, because the frame background is taken from
 * it at inflation.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.CircleDrawable;

public class ProfileListAdapter extends BaseImageListAdapter<DataObjectManager.Profile> {

	private OnProfileClickListener mOnProfileClickListener;
	/**
	 * Category key; it is compared against "blog" with the constant first, so a null key hides the
	 * follow button instead of throwing.
	 */
	private String mCatKey;
	
	private Context context;

	public ProfileListAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setCategoryKey(String catKey){
		mCatKey = catKey;
	}
	
	public void setOnProfileClickListener(OnProfileClickListener l){
		mOnProfileClickListener = l;
	}
	
	@Override
	public void destroy() {
		// After this, click handlers still attached to rows find a null listener and do nothing.
		mOnProfileClickListener = null;
		super.destroy();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.list_item_profile_head,
					null);
			holder = new ViewHolder();
			holder.mThumbnailImageView = (ImageView) view
					.findViewById(R.id.img_profile_head);
			holder.mCricleFrameImageView = (ImageView) view
					.findViewById(R.id.img_profile_head_frame);
			holder.mNameTextView = (TextView) view
					.findViewById(R.id.text_profile_list_name);
			holder.mFollowButton = (Button) view
					.findViewById(R.id.btn_follow);
			// Done only for new rows; a recycled row keeps the frame it last had unless the blog
			// branch below resets it.
			holder.mCricleFrameImageView.setBackgroundResource(
					Categories.getHeadCircleMarskId(mCatKey));
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Get the data for this row and show them to the view.
		final DataObjectManager.Profile data = getItem(position);

		DownlaodThumbnail(data.thumbnail, holder.mThumbnailImageView);

		holder.mNameTextView.setText(data.name);
		
		if("blog".equals(mCatKey)){
			if(data instanceof DataObjectManager.Blogger){
				DataObjectManager.Blogger blogger = (DataObjectManager.Blogger)data;
				holder.mFollowButton.setSelected(blogger.isBookmarked);
				// A fresh listener per bind captures this row's position, so a recycled view
				// reports the row it now shows, not the one it was made for.
				holder.mFollowButton.setOnClickListener(new OnFollowClickedListner(position));
				holder.mFollowButton.setVisibility(View.VISIBLE);
				holder.mCricleFrameImageView.setBackgroundResource(
						blogger.isBookmarked?Categories.getSelectedHeadCircleId(mCatKey):
							Categories.getHeadCircleMarskId(mCatKey));
			}
		}else{
			holder.mFollowButton.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(new OnItemClickedListner(position));

		return view;
	}

	private static class ViewHolder extends BaseImageListAdapter.ImageViewHolder {
		public ImageView  mThumbnailImageView;
		public ImageView  mCricleFrameImageView;
		public TextView   mNameTextView;
		public Button mFollowButton;
	}

	
	private class OnFollowClickedListner implements View.OnClickListener {
		
		private int mPosition;
		
		public OnFollowClickedListner(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			if(mOnProfileClickListener!=null)
				mOnProfileClickListener.onFollowClicked(v, mPosition);
			
		}
    }
	
	private class OnItemClickedListner implements View.OnClickListener {
		
		private int mPosition;
		
		public OnItemClickedListner(int position){
			mPosition = position;
		}
		
		@Override
		public void onClick(View v) {
			if(mOnProfileClickListener!=null)
				mOnProfileClickListener.onItemClicked(mPosition);
			
		}
	}
	
	protected void DownlaodThumbnail(String url, final ImageView view) {
			
			final String requestedUrl = url;
			// Clearing the image keeps a recycled row from showing the previous profile's picture,
			// and the URL tag marks which request this view is waiting for.
			view.setImageDrawable(null);
			view.setTag(requestedUrl);
			BaseNetworkManager.GetCachedImageTask task = new BaseNetworkManager.GetCachedImageTask(context, url) {
				@Override
				protected void onPostExecute(final Bitmap image) {
					super.onPostExecute(image);
					// Reference comparison: the bitmap is drawn only if no later call has retagged
					// this view with a different String, so a slow download cannot overwrite a
					// newer row's avatar.
					if (image != null && view.getTag() == requestedUrl) {
						setThumbnail(image, view);
					}
				}
			};
			
			task.startTask();
	}
	
	protected void setThumbnail(final Bitmap image, final ImageView view) {
		// The radius is half the bitmap width, so a bitmap 120 pixels wide gives a radius of 60.
		CircleDrawable mCircleAvatar = new CircleDrawable(context.getResources(), image, image.getWidth()/2);
		view.setImageDrawable(mCircleAvatar);
	}
	
	public static interface OnProfileClickListener{
		public void onFollowClicked(View view, int position);
		public void onItemClicked(int position);
	}

}
