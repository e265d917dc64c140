/*
 * Shows one detail item as a title, the first image or video, and HTML content in a web view.
 * setDetail fills those views in order and then builds analytics labels from the item's category
 * path. Tapping the media opens a video player when a video link is set and an enlarged image
 * otherwise, but only when the host is DetailActivity. The web view is paused, resumed and
 * destroyed along with the fragment.
 */
package com.pellavik;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.DetailContentWebView;
import com.pellavik.util.ImageVideoLayout;

public class SimpleDetailFragment extends BaseDetailFragment {

	private TextView mTitleTextView;

	private ImageVideoLayout mImageVideoLayout;
	private DetailContentWebView mContentWebView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_detail_simple;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null checks let these callbacks run even when the web view was never bound.
		if (mContentWebView != null) mContentWebView.onResume();
	}

	@Override
	public void onPause() {
		if (mContentWebView != null) mContentWebView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mContentWebView != null) mContentWebView.destroy();
		super.onDestroy();
	}

	protected void connectViews() {

		mTitleTextView = (TextView) findViewById(R.id.text_detail_title);

		mImageVideoLayout = (ImageVideoLayout) findViewById(R.id.rl_detail_img);
		mContentWebView = (DetailContentWebView) findViewById(R.id.webview_detail_content);
	}

	@Override
	protected void setDetail(DataObjectManager.DetailItem item) {
		setTitle(item.title);

		// Only the first entry is shown, and an empty list leaves the media area untouched.
		if (item.videoImages.size() > 0) {
			setImageVideo(item.videoImages.get(0));
		}

		setContent(item.content);
		setGAContent(item);
	}

	protected void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	protected void setImageVideo(final DataObjectManager.DetailItem.VideoImage videoImage) {
		if (videoImage != null) {
			boolean isVideo = false;
			// A null or empty video_link marks the entry as an image. The flag is passed to
			// setImageUrl, and the link is checked again on click.
			if (videoImage.video_link != null && !videoImage.video_link.equals("")) {
				isVideo = true;
			}
			mImageVideoLayout.setImageUrl(videoImage.image, ImageView.ScaleType.FIT_XY, isVideo, false);
			mImageVideoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() instanceof DetailActivity) {
						if (videoImage.video_link != null && !videoImage.video_link.equals("")) {
							((DetailActivity) getActivity()).toVideoPlayer(videoImage.video_link);
						} else {
							((DetailActivity) getActivity()).toImageEnlarge(videoImage.image);
						}
					}
				}
			});
		}
	}

	protected void setContent(String content) {
		// This removes the text from the first "style" inside a tag up to the next ">" and then every
		// copy of that text. For example, <p style="a:b">x</p> becomes <p >x</p>.
		int indexOfStyle = content.indexOf("style");
		// A match counts as inside a tag only when the nearest "<" before it lies after the
		// nearest ">" before it, so the word style in body text is skipped. lastIndexOf gives -1
		// when nothing is found, so a match before any tag is skipped as well.
		while (indexOfStyle != -1 && content.lastIndexOf("<", indexOfStyle) <= content.lastIndexOf(">", indexOfStyle)) {
			indexOfStyle = content.indexOf("style", indexOfStyle + 1);
		}
		String trimString = "";
		if (indexOfStyle != -1) {
			int indexOfClose = content.indexOf(">", indexOfStyle);
			// Without a closing ">" the content is left unchanged. Only the first in-tag style
			// text is removed: in <p style="a"><b style="c"> the b tag keeps its style.
			if (indexOfClose != -1) {
				trimString = content.substring(indexOfStyle, indexOfClose);
				content = content.replace(trimString, "");
			}
		}
		mContentWebView.setText(content);
	}

	protected void setGAContent(DataObjectManager.DetailItem item) {
		// Example: "Food • Dessert • Cake" gives small "Food•Dessert" and large "Cake", so the
		// labels are Content_Food•Dessert_Cake_ and Ad_Cake_. With no separator, smallHeaderName
		// stays null and the first label reads Content_null_Cake_.
		String[] catNames = item.full_cat_title.split("•");
		String smallHeaderName = null;
		String largeHeaderName = catNames[catNames.length-1].trim();
		for (int i = 0; i < catNames.length-1; i++) {
			if (smallHeaderName == null) {
				smallHeaderName = catNames[i].trim();
			} else {
				smallHeaderName = smallHeaderName + "•" + catNames[i].trim();
			}
		}
		mContentWebView.setGAContent("Content_" + smallHeaderName + "_" + largeHeaderName + "_", "Ad_" + largeHeaderName + "_");
	}
}
