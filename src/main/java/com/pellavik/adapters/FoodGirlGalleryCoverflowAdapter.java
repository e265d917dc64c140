/*
 * Supplies coverflow gallery items, each showing the image of a VideoImage at a fixed width and
 * height read from dimension resources. getView keeps one view per position in mConvertViews and
 * returns that same view on later calls for the position, ignoring the recycled view passed in.
 * destroy drops the cache and the layout parameters before the base cleanup.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery.LayoutParams;
import android.widget.ImageView.ScaleType;

import com.fenvolor.base.BaseListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager.DetailItem;
import com.pellavik.apis.DataObjectManager.DetailItem.VideoImage;
import com.pellavik.util.ImageVideoLayout;

public class FoodGirlGalleryCoverflowAdapter extends
		BaseListAdapter<VideoImage> {

	/**
	 * Keyed by position, so each position owns its own view and no view is shared between
	 * positions.
	 */
	private SparseArray<View> mConvertViews = new SparseArray<View>();
	private LayoutParams mLayoutParams;

	public FoodGirlGalleryCoverflowAdapter(Context context) {
		super(context);
		int oWidth = (int) getContext().getResources().getDimension(
				R.dimen.food_girl_gallery_coverflow_item_width);
		int oHeight = (int) getContext().getResources().getDimension(
				R.dimen.food_girl_gallery_coverflow_item_height);
		// One LayoutParams instance is shared by every item view, so all items get the same size.
		mLayoutParams = new LayoutParams(oWidth, oHeight);
	}

	@Override
	public void destroy() {
		mLayoutParams = null;
		// The cache is cleared and released so its views are not held after destroy.
		if (mConvertViews != null) {
			mConvertViews.clear();
			mConvertViews = null;
		}
		super.destroy();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mConvertViews.get(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.coverflow_item_detail, null);
			convertView.setLayoutParams(mLayoutParams);
			viewHolder = new ViewHolder();
			viewHolder.imageLayout = (ImageVideoLayout) convertView
					.findViewById(R.id.rl_image_video_coverflow_item);
			viewHolder.imageLayout.setDefaultImageEnable(true);
			convertView.setTag(viewHolder);

			mConvertViews.append(position, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DetailItem.VideoImage item = getItem(position);
		// The image URL is set on every call, not only at creation, so a changed item at a cached
		// position is still redrawn.
		viewHolder.imageLayout.setImageUrl(item.image, ScaleType.FIT_CENTER);
		return convertView;
	}

	private static class ViewHolder {
		public ImageVideoLayout imageLayout;
	}
}
