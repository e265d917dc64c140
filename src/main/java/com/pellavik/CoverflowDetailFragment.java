/*
 * Shows a detail item with a horizontally scrolling coverflow of images and videos above its text.
 * setDetail chooses between two modes. A plain item fills the coverflow from its own videoImages
 * and shows its content once. A CoverflowDetailItem also installs a selection listener, so each
 * selected cover swaps the coverflow title and the content, and updates the host DetailActivity's
 * related and share data. The adapter is created lazily in setCoverflow, reused for later data,
 * and released in onDestroyView.
 */
package com.pellavik;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pellavik.adapters.DetailCoverflowAdapter;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.Coverflow;

import java.util.ArrayList;

public class CoverflowDetailFragment extends SimpleDetailFragment {
	
	private Coverflow mCoverflow;
	private TextView mCoverflowTitle;
	/**
	 * Created on the first setCoverflow call and nulled in onDestroyView, so a recreated view gets
	 * a fresh adapter bound to its new coverflow.
	 */
	private DetailCoverflowAdapter mDetailCoverflowAdapter;
	
	protected int getLayoutId() {
		return R.layout.fragment_detail_coverflow;
	}
	
	protected void connectViews() {
		super.connectViews();
		mCoverflow = (Coverflow) findViewById(R.id.coverflow_detail);
		mCoverflowTitle = (TextView) findViewById(R.id.text_detail_coverflow_title);
	}
	
	@Override
	public void onDestroyView() {
		// Clears and destroys the adapter before the view is torn down; nulling it makes the next
		// setCoverflow rebuild the adapter and rebind it.
		if (mDetailCoverflowAdapter != null) {
			mDetailCoverflowAdapter.clear();
			mDetailCoverflowAdapter.destroy();
			mDetailCoverflowAdapter = null;
		}
		super.onDestroyView();
	}
	
	protected void setDetail(DataObjectManager.DetailItem detailItem) {
		if (detailItem instanceof DataObjectManager.CoverflowDetailItem) {
			setTitle(detailItem.title);
			setCoverflowContent((DataObjectManager.CoverflowDetailItem) detailItem);
		} else {
			setTitle(detailItem.title);
			setCoverflow(detailItem.videoImages);
			setContent(detailItem.content);
		}
	}
	
	protected void setCoverflow(final ArrayList<DataObjectManager.DetailItem.VideoImage> videoImages) {
		// The adapter and the click listener are set up only once; later calls only replace the
		// data.
		if (mDetailCoverflowAdapter == null) {
			mDetailCoverflowAdapter = new DetailCoverflowAdapter(getActivity());
			mCoverflow.setAdapter(mDetailCoverflowAdapter);
			mCoverflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataObjectManager.DetailItem.VideoImage videoImage = mDetailCoverflowAdapter.getItem(position);
					if (getActivity() instanceof DetailActivity) {
						// A non-empty video_link opens the video player; a null or empty one falls
						// back to enlarging the still image.
						if (videoImage.video_link != null && !videoImage.video_link.equals("")) {
							((DetailActivity) getActivity()).toVideoPlayer(videoImage.video_link);
						} else {
							((DetailActivity) getActivity()).toImageEnlarge(videoImage.image);
						}
					}
				}
			});
		}
		mDetailCoverflowAdapter.setDataList(videoImages);
		mDetailCoverflowAdapter.notifyDataSetChanged();
		// Returns the coverflow to its first item after each data swap.
		mCoverflow.setSelection(0);
	}

	protected void setCoverflowTitle(String title) {
		mCoverflowTitle.setText(title);
	}
	
	protected void setCoverflowContent(final DataObjectManager.CoverflowDetailItem coverflowDetailItem) {
		mCoverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position is used directly as an index into coverflow, so those
				// entries must line up one to one with the videoImages positions shown by the
				// adapter.
				DataObjectManager.DetailItem detailItem = coverflowDetailItem.coverflow.get(position);
				setCoverflowTitle(detailItem.title);
				setContent(detailItem.content);
				
				if (getActivity() instanceof DetailActivity) {
					((DetailActivity) getActivity()).setRelatedInformations(detailItem.restaurants, detailItem.couponIds);
					((DetailActivity) getActivity()).setShareContent(detailItem);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The selection listener is attached before the data is loaded into the coverflow.
		setCoverflow(coverflowDetailItem.videoImages);
	}

}
