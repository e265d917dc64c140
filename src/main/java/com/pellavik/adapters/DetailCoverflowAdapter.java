/*
 * Supplies gallery item views for DetailItem.VideoImage entries, each holding an ImageVideoLayout
 * sized from resource dimensions. Views are cached per position in a SparseArray instead of
 * recycled, so each position keeps one view until destroy clears the cache.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenvolor.base.BaseListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.ImageVideoLayout;

/**
 * Adapter to display the coverflow gallery image
 * 
 * 
 */
public class DetailCoverflowAdapter extends BaseListAdapter<DataObjectManager.DetailItem.VideoImage> {

	private static class ViewHolder {
		public ImageVideoLayout imageLayout;
	}

	/**
	 * Keyed by adapter position; getView reads from here and discards the view the gallery passes
	 * in.
	 */
	private SparseArray<View> mConvertViews = new SparseArray<View>();
	private boolean isFitCenter = false;
	private Gallery.LayoutParams mLayoutParams;

	public DetailCoverflowAdapter(Context context) {
		super(context);
		int width = (int) getContext().getResources().getDimension(
				R.dimen.detail_coverflow_item_width);
		int height = (int) getContext().getResources().getDimension(
				R.dimen.detail_coverflow_item_height);
		mLayoutParams = new Gallery.LayoutParams(width, height);
	}

	public void enableFitCenter() {
		isFitCenter = true;
	}

	@Override
	public void destroy() {
		// Drops the cached views and layout params before the base class tears down.
		mLayoutParams = null;
		if (mConvertViews != null) {
			mConvertViews.clear();
			mConvertViews = null;
		}
		super.destroy();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each position reuses its own cached view, so its holder and image layout are never
		// shared with another item.
		convertView = mConvertViews.get(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.coverflow_item_detail, null);
			convertView.setLayoutParams(mLayoutParams);
			holder = new ViewHolder();
			holder.imageLayout = (ImageVideoLayout) convertView
					.findViewById(R.id.rl_image_video_coverflow_item);
			holder.imageLayout.setDefaultImageEnable(true);
			convertView.setTag(holder);
			mConvertViews.append(position, convertView);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		DataObjectManager.DetailItem.VideoImage item = getItem(position);
		// Any non-null, non-empty video link counts as video, and that flag is passed to the
		// layout with the image URL.
		boolean hasVideo = item.video_link != null && !item.video_link.equals("");
		holder.imageLayout.setImageUrl(item.image, ImageView.ScaleType.FIT_CENTER, hasVideo, true);

		return convertView;
	}
}
