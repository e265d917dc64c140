/*
 * Feeds a compact post list that mixes post rows with banner ad slots. AdItem entries get a banner
 * ad row, and all other items get a post row with thumbnail, category background, title and
 * category title. Both row types are recycled through a ViewHolder stored in the view tag. Each ad
 * bind requests a new standard banner whose unit id comes from postType and the item's adPosition.
 * The banner is added to the row only once it loads, and only if the row still belongs to it.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.base.BaseImageListAdapter;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;

public class PostListviewAdapter extends BaseImageListAdapter<DataObjectManager.PostItem> {
	
	/**
	 * Selects the ad unit group; it stays empty until setPostType is called, which makes every
	 * unit id empty.
	 */
	private String postType = "";
	private Context context;
	
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int VIEW_TYPE_AD = 0;

	public PostListviewAdapter(Context context) {
		super(context);
		this.context = context; 
	}

	public void destory() {
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();

	}
	
	/**
	 * Must match the two type ids from getItemViewType, 0 for ads and 1 for posts, so recycled
	 * views are handed back only to rows of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return this.getItem(position) instanceof DataObjectManager.AdItem ? VIEW_TYPE_AD : VIEW_TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		ViewHolder holder;
		
		switch (type) {
		case VIEW_TYPE_AD:
			final ViewHolder adHolder;
			if (convertView == null) {
				convertView = View.inflate(this.getContext(),
						R.layout.list_item_banner_ad, null);
				adHolder = new ViewHolder();
				adHolder.lo_ad_area = (FrameLayout) convertView.findViewById(R.id.lo_ad_area);
				convertView.setTag(adHolder);
			} else {
				adHolder = (ViewHolder) convertView.getTag();
			}
			
			DataObjectManager.AdItem item = (DataObjectManager.AdItem) this.getItem(position);
						
			// A new ad view is made on every bind, even for a recycled row, and its request starts
			// before the old ad view is released.
			final PublisherAdView adView = new PublisherAdView(this.context);
			adView.setAdSizes(AdSize.BANNER);
			adView.setAdUnitId(getAdUnitId(item.adPosition));
	    
		    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		    adView.loadAd(adRequest);
			
		    final FrameLayout mLo_ad_area = adHolder.lo_ad_area;
		    // The holder's previous ad view is destroyed and the area emptied, so the row holds at
		    // most the one ad now loading.
		    if (adHolder.adView != null) {
		        adHolder.adView.destroy();
		    }
		    adHolder.adView = adView;
		    mLo_ad_area.removeAllViews();

			adView.setAdListener(new AdListener() 
			{
		        @Override
		        public void onAdLoaded() 
		        {
		            super.onAdLoaded();
		            // Ignores an ad that finishes loading after its row was rebound to a newer ad
		            // view.
		            if (adHolder.adView == adView) {
		                mLo_ad_area.addView(adView);
		            }
		        }
		    });
			break;
			
		case VIEW_TYPE_ITEM:
			// Views are looked up once per new row; recycled rows take them from the tag.
			if (convertView == null) {
				convertView = View.inflate(this.getContext(), R.layout.list_item_post, null);
				holder = new ViewHolder();
				
				holder.contentLinearLayout = (RelativeLayout) convertView.findViewById(R.id.rl_post_list_content);
				holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_post_list_thumbnail);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.text_post_list_title);
				holder.fullCatNameTextView = (TextView) convertView.findViewById(R.id.text_post_list_cat_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// image
			DataObjectManager.PostItem postItem = this.getItem(position);
			this.displayImage(postItem.thumbnail, position, holder, holder.thumbnailImageView, R.drawable.thumb_list_small, true);
			// The row background is picked by the post's main category.
			holder.contentLinearLayout.setBackgroundResource(Categories.getPostListviewBgId(postItem.main_cat));
			holder.titleTextView.setText(postItem.title);
			holder.fullCatNameTextView.setText(postItem.full_cat_title);
			
			break;
		}		
		return convertView;
	}

	private static class ViewHolder extends ImageViewHolder {
		public RelativeLayout contentLinearLayout;
		public FrameLayout lo_ad_area;
		public PublisherAdView adView;
		public ImageView thumbnailImageView;
		public TextView titleTextView;
		public TextView fullCatNameTextView;
	}
	
	public void setPostType(String postType) {
		this.postType = postType;
	}
	
	/**
	 * Works like the card adapter's mapping, but for this list's ad slot positions 2, 7 and 12
	 * within each of four post types. Any other combination returns the empty string.
	 */
	public String getAdUnitId (int pos){
		
		String adUnitId = "";
		if (postType.equals("food")) {
			switch (pos) {
			case 2:
				adUnitId =  context.getResources().getString(
						R.string.AD_FOOD_EXPANDABLE_ROW4_UNIT_ID);
				break;
			case 7:
				adUnitId =  context.getResources().getString(
						R.string.AD_FOOD_EXPANDABLE_ROW9_UNIT_ID);
				break;
			case 12:
				adUnitId =  context.getResources().getString(
						R.string.AD_FOOD_EXPANDABLE_ROW14_UNIT_ID);
				break;
			}
		} else if (postType.equals("流行當道")) {
			switch (pos) {
			case 2:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_EXPANDABLE_ROW4_UNIT_ID);
				break;
			case 7:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_EXPANDABLE_ROW9_UNIT_ID);
				break;
			case 12:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_EXPANDABLE_ROW14_UNIT_ID);
				break;
			}
		} else if (postType.equals("blog")) {
			switch (pos) {
			case 2:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_EXPANDABLE_ROW4_UNIT_ID);
				break;
			case 7:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_EXPANDABLE_ROW9_UNIT_ID);
				break;
			case 12:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_EXPANDABLE_ROW14_UNIT_ID);
				break;
			}
		} else if (postType.equals("香港十大")) {
			switch (pos) {
			case 2:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_EXPANDABLE_ROW4_UNIT_ID);
				break;
			case 7:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_EXPANDABLE_ROW9_UNIT_ID);
				break;
			case 12:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_EXPANDABLE_ROW14_UNIT_ID);
				break;
			}
		}
		
		return adUnitId;
	}
}
