/*
 * Gallery screen for one "food girl" object passed in through the "food_gril" serializable
 * argument. onCreate closes the screen when that object is missing. Otherwise it fills a header
 * and the intro text, and starts a network task that loads the gallery by the object's id. When
 * the task returns a result, its coverflow list is bound to a coverflow adapter whose taps open
 * either an external video player or EnlargeImageActivity. Category names and ids are read lazily
 * from the arguments and cached in fields.
 */
package com.pellavik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseActivity;
import com.pellavik.adapters.FoodGirlGalleryCoverflowAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.Coverflow;

import java.util.ArrayList;

public class FoodGirlGalleryActivity extends BaseActivity {

	/**
	 * Cached argument values; each getter fills its field on the first call and afterwards returns
	 * the cached value.
	 */
	private String mCategoryKey;
	private String mCategoryId;
	private String mCategoryNameSmall;
	private String mCategoryNameLarge;
	private DataObjectManager.FoodGirl mFoodGirl;
	private ImageView mHeaderBgImageView;
	private ImageView mGradientTopImageView;
	private Button mBackButton;

	private TextView mHeaderSmallTextView;

	private TextView mHeaderLargeTextView;
	private Coverflow mGirlGalleryCoverflow;
	private FoodGirlGalleryCoverflowAdapter mFoodGirlGalleryCoverflowAdapter;
	private ConnectionManager.GetFoodGirlGalleryByIdTask mGetFoodGirlGalleryByIdTask;
	private TextView mIntroTextView;

	protected int getLayoutId() {
		return R.layout.activity_food_girl_gallery;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both checks run before any view is touched, so a missing argument bundle or food girl
		// closes the screen instead of failing later in onCreate.
		if (getArguments() == null || getFoodGirl() == null) {
			finish();
			return;
		}

		mBackButton.setOnClickListener(new BackOnClickListener());
		// Tapping the header background goes back, just like the back button.
		mHeaderBgImageView.setOnClickListener(new BackOnClickListener());
		mGradientTopImageView.setVisibility(View.INVISIBLE);

		setHeader();

		getGallery(getFoodGirl().id);

		setFoodGirlIntro(getFoodGirl().intro);
	}

	@Override
	public void onResume() {
		super.onResume();
		GRTrackingManager.startTrackingSession(this);
	}

	@Override
	public void onPause() {
		GRTrackingManager.stopTrackingSession(this);
		super.onPause();
	}

	@Override
	protected void connectViews() {
		mHeaderBgImageView = (ImageView) findViewById(R.id.img_detail_header_bg);
		mBackButton = (Button) findViewById(R.id.btn_detail_back);
		mHeaderLargeTextView = (TextView) findViewById(R.id.text_header_large);
		mHeaderSmallTextView = (TextView) findViewById(R.id.text_header_small);
		mGradientTopImageView = (ImageView) findViewById(R.id.img_detail_gradient_top);
		mGirlGalleryCoverflow = (Coverflow) findViewById(R.id.coverflow_food_girl_gallery);
		mIntroTextView = (TextView) findViewById(R.id.text_food_girl_gallery);
	}

	private void setHeader() {
		// The header background always uses the fixed "food" key rather than the category key from
		// the arguments.
		String catKey = "food";
		String catNameSmall = getCategoryNameSmall();
		String catNameLarge = getCategoryNameLarge();
		mHeaderBgImageView.setBackgroundResource(Categories
				.getHeaderBgIconId(catKey));

		setHeaderSmallTextView(catNameSmall);
		setHeaderLargeTextView(catNameLarge);
	}

	private void getGallery(String id) {
		// Cancels a previous task so only the latest request can update the coverflow.
		if (mGetFoodGirlGalleryByIdTask != null) {
			mGetFoodGirlGalleryByIdTask.cancelTask();
			mGetFoodGirlGalleryByIdTask = null;
		}

		mGetFoodGirlGalleryByIdTask = new ConnectionManager.GetFoodGirlGalleryByIdTask(id) {
			protected void onPostExecute(DataObjectManager.FoodGirl result) {
				super.onPostExecute(result);
				// A null result leaves the coverflow unfilled, and no retry is offered.
				if (result != null) {
					setGalleryCoverflow(result.coverflow);
				}
			};
		};
		mGetFoodGirlGalleryByIdTask.startTask();
	}

	private void setGalleryCoverflow(
			final ArrayList<DataObjectManager.DetailItem.VideoImage> coverflow) {
		// The adapter and the click listener are created on the first result only; later results
		// just replace the data.
		if (mFoodGirlGalleryCoverflowAdapter == null) {
			mFoodGirlGalleryCoverflowAdapter = new FoodGirlGalleryCoverflowAdapter(
					this);
			mGirlGalleryCoverflow
					.setAdapter(mFoodGirlGalleryCoverflowAdapter);
			mGirlGalleryCoverflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DataObjectManager.DetailItem.VideoImage videoImage = coverflow.get(position);
					// A non-empty video_link plays the video; a null or empty one enlarges the
					// image instead.
					if (videoImage.video_link != null && !videoImage.video_link.equals("")) {
						toVideoPlayer(videoImage.video_link);
					} else {
						toImageEnlarge(videoImage.image);
					}
				}
			});
		}
		mFoodGirlGalleryCoverflowAdapter.setDataList(coverflow);
		mFoodGirlGalleryCoverflowAdapter.notifyDataSetChanged();
	}

	public void toImageEnlarge(String imageUrl) {
		// Logs a zoom click, then passes the image URL under "url", the key EnlargeImageActivity
		// reads.
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click",
				"Content_飲食在線_女神一覽_", "Zoom_");
		Bundle bundle = new Bundle();
		bundle.putString("url", imageUrl);
		Intent intent = new Intent();
		intent.setClass(this, EnlargeImageActivity.class);
		intent.putExtras(bundle);
		// If the activity fails to start, the exception is printed and otherwise ignored.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toVideoPlayer(String videoUrl) {
		// Asks any installed app that handles mp4 video to open the URL; if none can, the
		// exception is caught and printed.
		Uri uri = Uri.parse(videoUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setDataAndType(uri, "video/mp4");
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFoodGirlIntro(final String intro) {
		mIntroTextView.setText(intro);
	}

	private void setHeaderSmallTextView(String title) {
		// A null title hides the view entirely with GONE instead of leaving an empty gap.
		if (title != null) {
			mHeaderSmallTextView.setText(title);
			mHeaderSmallTextView.setVisibility(View.VISIBLE);
		} else {
			mHeaderSmallTextView.setVisibility(View.GONE);
		}
	}

	private void setHeaderLargeTextView(String title) {
		if (title != null) {
			mHeaderLargeTextView.setText(title);
			mHeaderLargeTextView.setVisibility(View.VISIBLE);
		} else {
			mHeaderLargeTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTextLang() {
	}

	public String getCategoryKey() {
		// The argument is read only while the field is still null, so a missing key stays null and
		// is looked up again on the next call.
		if (mCategoryKey == null && getArguments() != null) {
			mCategoryKey = getArguments().getString("category_key");
		}
		Utility.Log("getCategoryKey(): " + mCategoryKey);
		return mCategoryKey;
	}

	public String getCategoryId() {
		if (mCategoryId == null && getArguments() != null) {
			mCategoryId = getArguments().getString("category_id");
		}
		Utility.Log("getCategoryId(): " + mCategoryId);
		return mCategoryId;
	}

	public String getCategoryNameSmall() {
		if (mCategoryNameSmall == null && getArguments() != null) {
			mCategoryNameSmall = getArguments()
					.getString("category_name_small");
		}
		Utility.Log("getCategoryNameSmall(): " + mCategoryNameSmall);
		return mCategoryNameSmall;
	}

	public String getCategoryNameLarge() {
		if (mCategoryNameLarge == null && getArguments() != null) {
			mCategoryNameLarge = getArguments()
					.getString("category_name_large");
		}
		Utility.Log("getCategoryNameLarge(): " + mCategoryNameLarge);
		return mCategoryNameLarge;
	}

	public DataObjectManager.FoodGirl getFoodGirl() {
		if (mFoodGirl == null && getArguments() != null) {
			// Uses the same lazy caching as the other getters; the cast assumes the stored
			// Serializable is a FoodGirl.
			mFoodGirl = (DataObjectManager.FoodGirl) getArguments().getSerializable("food_gril");
		}
		return mFoodGirl;
	}

	/**
	 * Shared by the back button and the header image; both simply finish the activity.
	 */
	private class BackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
