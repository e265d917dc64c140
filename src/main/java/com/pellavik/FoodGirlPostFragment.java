/*
 * Post list for a food girl's profile, with a tappable gallery cover added as a list header. When
 * the posts object is a FoodGirlPost, onActivityCreated fills the profile, and setPost inserts the
 * cover before handing the posts to the parent. The cover image loads asynchronously, and tapping
 * the cover opens the gallery through DetailActivity. Post taps are routed to
 * DetailActivity.toDetail, with analytics logged.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;

public class FoodGirlPostFragment extends ProfilePostFragment {
	private ImageView mCoverImageView;
	private FrameLayout mListHeaderFrameLayout;
	
	protected int getLayoutId() {
		return R.layout.fragment_post_foodgirl;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Post objects of any other type get no profile from here.
		if (getPosts() instanceof DataObjectManager.FoodGirlPost) {
			DataObjectManager.FoodGirlPost foodGirlPost = (DataObjectManager.FoodGirlPost) getPosts();
			setProfile(foodGirlPost.foodGirl);
			
		} 
		System.out.println("jordan ");
	}
	
	protected void setPost(ArrayList<DataObjectManager.PostItem> posts) {
		// The gallery cover header is added before the parent class sets the posts on the list.
		if (getPosts() instanceof DataObjectManager.FoodGirlPost) {
			DataObjectManager.FoodGirlPost foodGirlPost = (DataObjectManager.FoodGirlPost) getPosts();
			setFoodGirlGalleryCover(foodGirlPost.foodGirl);
		}
		super.setPost(posts);
	}
	
	private void setFoodGirlGalleryCover(final DataObjectManager.FoodGirl foodGirl) {
		View galleryCover = View.inflate(getActivity(), R.layout.component_food_girl_gallery, null);
		if (galleryCover != null) {
			float oW = getResources().getDimension(R.dimen.food_girl_gallery_width);
			float oH = getResources().getDimension(R.dimen.food_girl_gallery_height);
			float sW = AppApplication.SCREEN_WIDTH;
			// The height scales the layout's design size to the screen width and keeps its ratio;
			// for example, a 320 by 160 design on a 1080-wide screen gives 1080 by 540.
			float sH = (sW / oW) * oH;
			
		    mListHeaderFrameLayout = new FrameLayout(getActivity());
		    mListHeaderFrameLayout.addView(galleryCover, new ViewGroup.LayoutParams((int)sW, (int)sH));
		}
		
		mCoverImageView = (ImageView) galleryCover.findViewById(R.id.img_food_girl_gallery);
		
		BaseNetworkManager.GetCachedImageTask getImageTask = new BaseNetworkManager.GetCachedImageTask(
				getActivity(), foodGirl.galleryCoverImage) {
			protected void onPostExecute(Bitmap image) {
				super.onPostExecute(image);
				// If the load fails, the cover image keeps whatever the inflated layout shows.
				if (image != null) {
					mCoverImageView
							.setImageBitmap(image);
				}
			};
		};
		getImageTask.startTask();
		
		galleryCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onGirlGalleryCoverClicked(foodGirl);
				
			}
		});
		getPostListView().addHeaderView(mListHeaderFrameLayout);
		
		getPostListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Utility.Log("onItemClick: " + pos);
				// List positions count header rows, so two is subtracted to get the adapter index;
				// for example, tapping list position 2 opens adapter item 0.
				onDetailPostClicked(getPostListviewAdapter().getItem(pos-2));
			}
		});

	}
	
	protected void onDetailPostClicked(DataObjectManager.PostItem postItem) {
		// Acts only when the fragment is hosted by DetailActivity; anywhere else the tap does
		// nothing.
		if (getActivity() instanceof DetailActivity) {
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_飲食在線_女神一覽_",
		            "ShortCut_18區美食女神_");
			((DetailActivity) getActivity()).toDetail(postItem);
		}
	}
	
	private void onGirlGalleryCoverClicked(final DataObjectManager.FoodGirl foodGirl) {
		// Logs the album selection with the girl's name before opening the gallery.
		GRTrackingManager.logEvent(getActivity(), "Food Girl Album Selected",
				GRTrackingManager.getFlurryMap("Food Girls Album", foodGirl.name));
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_飲食在線_女神一覽_",
	            "ShortCut_女神相集");
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).toFoodGallery(foodGirl);
		}
	}

}
