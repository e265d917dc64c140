/*
 * Feeds a card list that mixes post cards with ad slots: an item that is an AdItem gets an ad row,
 * and every other item gets a post card. Ad rows reuse their holder and replace any earlier ad
 * view. Each then requests a new fixed-size ad whose unit id depends on postType and the item's
 * adPosition, and shows the ad area only once that ad has loaded. Post cards show a category dot,
 * thumbnail, title, category title and description, and forward taps to the
 * OnPageItemClickListener with the card's position.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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

public class PostCardviewAdapter extends BaseImageListAdapter<DataObjectManager.PostItem> {
	
	private OnPageItemClickListener mOnPageItemClickListener;
	private Context context;
	/**
	 * Selects the ad unit group in getAdUnitId; while it is empty, no group matches and every ad
	 * gets an empty unit id.
	 */
	private String postType = "";
	
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int VIEW_TYPE_AD = 0;

	public interface OnPageItemClickListener {
		public void onItemClicked(int pos);
	}

	public PostCardviewAdapter(Context context) {
		

		super(context);
		this.context = context;
	}
	
	public void setOnPageItemClickListener(OnPageItemClickListener listener) {
		mOnPageItemClickListener = listener;
	}
	
	public void setPostType(String postType) {
		this.postType = postType;
	}
	
	/**
	 * Must match the type ids returned by getItemViewType, 0 for ads and 1 for posts, so the list
	 * hands back only convertViews of the same type.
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
						R.layout.page_item_banner_ad, null);
				adHolder = new ViewHolder();
				adHolder.lo_ad_area = (RelativeLayout) convertView.findViewById(R.id.lo_ad_area);
				convertView.setTag(adHolder);
			} else {
				adHolder = (ViewHolder) convertView.getTag();
			}
			
			DataObjectManager.AdItem item = (DataObjectManager.AdItem) this.getItem(position);
						
			// A reused ad row may still hold the ad view from its previous bind. That view is
			// destroyed before being replaced, so the holder owns only the newest ad view.
			if (adHolder.adView != null) {
				adHolder.adView.destroy();
			}
			final PublisherAdView adView = new PublisherAdView(this.context);
			adHolder.adView = adView;
			// Width 320 and height 480, in density-independent pixels.
			AdSize adSize = new AdSize(320, 480);
			adView.setAdSizes(adSize);
			adView.setAdUnitId(getAdUnitId(item.adPosition));
	    
		    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		    adView.loadAd(adRequest);
			
			// The area stays hidden and empty until the new ad loads, so a recycled row does not
			// show the previous ad in the meantime.
			adHolder.lo_ad_area.setVisibility(View.GONE);
			adHolder.lo_ad_area.removeAllViews();
			final RelativeLayout mLo_ad_area = adHolder.lo_ad_area;

			adView.setAdListener(new AdListener() {

			@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The row may have been rebound to another ad before this one finished
					// loading; a stale ad is then ignored instead of added.
					if (adHolder.adView != adView) {
						return;
					}
					RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					mLo_ad_area.addView(adView, adParams);
					mLo_ad_area.setVisibility(View.VISIBLE);

				}
			});
			break;
		case VIEW_TYPE_ITEM:
			convertView = View.inflate(this.getContext(), R.layout.page_item_post, null);
			convertView.setVisibility(View.VISIBLE);
			holder = new ViewHolder();
			
			holder.dotImageView = (ImageView) convertView.findViewById(R.id.img_post_cardview_title_dot);
			holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_post_cardview_thumbnail);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.text_post_cardview_title);
			holder.fullCatNameTextView = (TextView) convertView.findViewById(R.id.text_post_cardview_cat_name);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.text_post_cardview_content);

			// image
			DataObjectManager.PostItem postItem = this.getItem(position);

			this.displayImage(postItem.portrait_image, position, holder, holder.thumbnailImageView, R.drawable.thumb_card, true);

			holder.dotImageView.setBackgroundResource(Categories.getCategoryDotIconId(postItem.main_cat));
			holder.titleTextView.setText(postItem.title);
			holder.fullCatNameTextView.setText(postItem.full_cat_title);
			
			holder.contentTextView.setText(postItem.description);
			
			// Each bind attaches a listener carrying this call's position, so a tap reports the
			// card currently shown.
			convertView.setOnClickListener(new OnItemClickListener(position));
			break;
		}
		return convertView;
	}
	
	/**
	 * Fixes the position when created; the tap is forwarded only when a page listener is set.
	 */
	private class OnItemClickListener implements View.OnClickListener {

		private int mPosition;

		public OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mOnPageItemClickListener != null) {
				mOnPageItemClickListener.onItemClicked(mPosition);
			}
		}
	}

	private static class ViewHolder extends ImageViewHolder {
		public ImageView dotImageView;
		public RelativeLayout lo_ad_area;
		public PublisherAdView adView;
		public ImageView thumbnailImageView;
		public TextView titleTextView;
		public TextView fullCatNameTextView;
		public TextView contentTextView;
	}
	
	/**
	 * Maps postType and ad slot position to a unit id string resource. Each of the four known post
	 * types has ids for positions 4, 9 and 14; any other position or post type returns the empty
	 * string.
	 */
	public String getAdUnitId (int pos){
		
		String adUnitId = "";
		if (postType.equals("food")) {
			switch (pos) {
				case 4: 
					adUnitId =  context.getResources().getString(
							R.string.AD_FOOD_CARD_ROW4_UNIT_ID);
					break;
				case 9: 
					adUnitId =  context.getResources().getString(
							R.string.AD_FOOD_CARD_ROW9_UNIT_ID);
					break;
				case 14: 
					adUnitId =  context.getResources().getString(
							R.string.AD_FOOD_CARD_ROW14_UNIT_ID);
					break;
			}
		} else if (postType.equals("流行當道")) {
			switch (pos) {
			case 4:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_CARD_ROW4_UNIT_ID);
				break;
			case 9:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_CARD_ROW9_UNIT_ID);
				break;
			case 14:
				adUnitId =  context.getResources().getString(
						R.string.AD_TREND_CARD_ROW14_UNIT_ID);
				break;
			}
		} else if (postType.equals("blog")) {
			switch (pos) {
			case 4:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_CARD_ROW4_UNIT_ID);
				break;
			case 9:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_CARD_ROW9_UNIT_ID);
				break;
			case 14:
				adUnitId =  context.getResources().getString(
						R.string.AD_BLOG_CARD_ROW14_UNIT_ID);
				break;
			}
		} else if (postType.equals("香港十大")) {
			switch (pos) {
			case 4:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_CARD_ROW4_UNIT_ID);
				break;
			case 9:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_CARD_ROW9_UNIT_ID);
				break;
			case 14:
				adUnitId =  context.getResources().getString(
						R.string.AD_TOP10_CARD_ROW14_UNIT_ID);
				break;
			}
		}
		
		return adUnitId;
	}

}
