/*
 * Shows a friends activity feed in which each row is either a gathering or a blog post, filled
 * from a FriendFeed item into a recycled row. getView builds or reuses a Holder and sets the
 * relative post time through countPostTime. It then sets the like count and like icon, and
 * rebuilds the content area for the item's type. Tapping like calls likeFeed, which runs a
 * LikeFeedTask with the Facebook helper's user id and access token and, on success, updates the
 * item in place and redraws the list. Tapping share opens a system chooser with the item's share
 * link.
 */
package com.pellavik.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.base.BaseImageListAdapter;
import com.fenvolor.base.BaseNetworkManager.GetCachedImageTask;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.R;
import com.pellavik.apis.ConnectionManager.LikeFeedTask;
import com.pellavik.apis.DataObjectManager.FriendFeed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FirendsFeedAdapter extends BaseImageListAdapter<FriendFeed> {
	Context context;
	Facebook_v_3_5_Helper fbHelper;
	/**
	 * Holds the same list handed to the base adapter in setDataList; getView itself reads items
	 * through getItem.
	 */
	ArrayList<FriendFeed> list;

	/**
	 * fbHelper supplies the user id and access token that likeFeed sends with each like request.
	 */
	public FirendsFeedAdapter(Context context, Facebook_v_3_5_Helper fbHelper) {
		super(context);
		this.context = context;
		this.fbHelper = fbHelper;
	}

	/**
	 * Passes the list to the base adapter, which serves getItem, and also keeps its own reference
	 * to it.
	 */
	public void setDataList(ArrayList<FriendFeed> list) {
		super.setDataList(list);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A row is inflated only when there is no view to recycle; the Holder keeps its child
		// views in the row's tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new Holder();

			convertView = View.inflate(context, R.layout.list_item_friends_feed,
					null);
			holder.img_userProPic = (ImageView) convertView.findViewById(R.id.img_userProPic);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tv_feed_title = (TextView) convertView.findViewById(R.id.tv_feed_title);
			holder.tv_feed_caption = (TextView) convertView.findViewById(R.id.tv_feed_caption);
			holder.tv_likeNum=(TextView) convertView.findViewById(R.id.tv_likeNum);
			holder.btn_likeFeed=(TextView) convertView.findViewById(R.id.btn_likeFeed);
			holder.btn_shareFeed=(TextView) convertView.findViewById(R.id.btn_shareFeed);
			holder.lo_like_num_box=(ViewGroup)convertView.findViewById(R.id.lo_like_num_box);
			holder.lo_feed_content=(RelativeLayout) convertView.findViewById(R.id.lo_feed_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final FriendFeed item = getItem(position);

		holder.tv_create_time.setText(countPostTime(item.postDate));
		// The like-count box is hidden for zero or negative counts; otherwise the text "num"
		// inside the num_ppl_like string is replaced by the count, so a count of 3 puts "3" where
		// "num" stood.
		if(item.likeCount <= 0) {
			holder.lo_like_num_box.setVisibility(View.GONE);
		} else {
			holder.lo_like_num_box.setVisibility(View.VISIBLE);
			holder.tv_likeNum.setText(context.getResources().getString(
					R.string.num_ppl_like).replace("num", "" + item.likeCount));
		}

			// The icon is set in both branches because a recycled row may still show the icon of
			// an item in the other state.
			if (item.isLiked) {
				holder.btn_likeFeed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_like_on, 0, 0, 0);
			} else {
				holder.btn_likeFeed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_selector_like_post, 0, 0, 0);
			}

		// Any type other than "gathering" takes the blog branch, so such items need blog and
		// blogger filled in.
		if (item.type.equals("gathering")) {
			displayImage(item.gathering.creator.thumbnail, position, holder, holder.img_userProPic,R.drawable.user_fb_default, true);
			holder.tv_username.setText(item.gathering.creator.name);
			holder.tv_feed_title.setText(context.getResources().getString(R.string.new_gathering_created));
			holder.tv_feed_caption.setVisibility(View.GONE);

			// The content area is cleared before the new component is added, otherwise a recycled
			// row would keep the previous item's content above the new one.
			holder.lo_feed_content.removeAllViews();
			View gathering=LayoutInflater.from(context).inflate(R.layout.component_friends_feed_gathering, null);

			ImageView img_gathering_cover=(ImageView) gathering.findViewById(R.id.img_gathering_cover);
			TextView tv_gathering_title=(TextView) gathering.findViewById(R.id.tv_gathering_title);
			TextView tv_gathering_creator=(TextView) gathering.findViewById(R.id.tv_gathering_creator);

			// The restaurant cover is requested only for a non-empty thumbnail URL; an empty one
			// leaves the image the inflated layout starts with.
			if(item.gathering.restaurant.thumbnail.length() > 0) {
				displayImage(item.gathering.restaurant.thumbnail, position, holder, img_gathering_cover,R.drawable.gathering_cover_default, true);
			}
			tv_gathering_title.setText(item.gathering.title);
			// The text "Name" in the gathering_creator string is replaced by the creator's name.
			tv_gathering_creator.setText(context.getResources().getString(R.string.gathering_creator).replace("Name", item.gathering.creator.name));
			holder.lo_feed_content.addView(gathering);

		} else {
			displayImage(item.blogger.thumbnail, position, holder, holder.img_userProPic,R.drawable.user_fb_default, true);
			holder.tv_username.setText(item.blogger.name);
			holder.tv_feed_title.setText(item.blog.title);

			holder.tv_feed_caption.setVisibility(View.VISIBLE);
			holder.tv_feed_caption.setText(item.blog.full_cat_title);

			holder.lo_feed_content.removeAllViews();
			View blog=LayoutInflater.from(context).inflate(R.layout.component_friends_feed_blog, null);
			RelativeLayout lo_image_list=(RelativeLayout) blog.findViewById(R.id.lo_image_list);

			// The blog thumbnail goes into a freshly created ImageView loaded through getImage
			// rather than displayImage, so it is not bound to the holder's position, and it spans
			// the full width of lo_image_list.
			ImageView img = new ImageView(context);
			getImage(item.blog.thumbnail, img);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			img.setScaleType(ScaleType.FIT_XY);
			img.setAdjustViewBounds(true);

			lo_image_list.addView(img, layoutParams);
			holder.lo_feed_content.addView(blog);

		}

		// The handler reads the item again by position at click time and does nothing if it is
		// already liked; the id sent is the gathering id for gatherings and the blog's post_id
		// otherwise.
		holder.btn_likeFeed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!getItem(position).isLiked) {
					String postId ;
					if(getItem(position).type.equals("gathering"))
						postId=getItem(position).gathering.id;
					else
						postId=getItem(position).blog.post_id;

					likeFeed(getItem(position),postId,getItem(position).type);
				}
			}
		});

		// Sends the share link as plain text through the system chooser, titled with the share_to
		// string.
		holder.btn_shareFeed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FriendFeed item = getItem(position);

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, item.shareLink);
				context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_to)));
			}
		});
		return convertView;
	}

	/**
	 * Runs a GetCachedImageTask for the URL and sets the bitmap on img only when the result is
	 * non-null, so a failed load leaves the view empty.
	 */
	private void getImage(String url, final ImageView img){
		GetCachedImageTask getCachedImageTask=new GetCachedImageTask(context,url){
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if(result!=null){
					img.setImageBitmap(result);
				}
			};
		};
		getCachedImageTask.startTask();
	}

	/**
	 * Only a true result increments likeCount, marks the item liked and calls notifyDataSetChanged
	 * so getView redraws the count and icon; a false result changes nothing, so the user can tap
	 * again.
	 */
	private void likeFeed(final FriendFeed feed, String feedId, String feedType) {

		LikeFeedTask mLikeFeedTask = new LikeFeedTask(fbHelper.getUserId(), fbHelper.getAccessToken(), feedId, feedType) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					feed.likeCount+=1;
					feed.isLiked=true;
					notifyDataSetChanged();
				}
			}
		};
		mLikeFeedTask.startTask();
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into either an hours-ago string or a formatted date.
	 */
	@SuppressLint("SimpleDateFormat")
	private String countPostTime(String postDate) {
		Date currentDate = new Date();
		Date savedDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// If parsing fails, savedDate keeps the current time, so the row shows zero hours.
		try {
			savedDate = sdf.parse(postDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//Calculate how long from saved Time
		int count=0;
		long diffSec = currentDate.getTime()-savedDate.getTime();
		// toHours truncates: a difference of 90 minutes gives 1, and 23 hours 59 minutes still
		// gives 23.
		count=(int) TimeUnit.MILLISECONDS.toHours(diffSec);

		String result;

		if(count<24) { // Show "Created t hours ago" if the created time is smaller than 24 hours
			// A count of 5 replaces "time" in feed_created_time with "5"; a count of 30 goes to
			// the else branch, which formats savedDate with the pattern stored in
			// feed_created_date.
			result=context.getResources().getString(R.string.feed_created_time).replace("time", ""+count);
		}else { // Shows the date if the created time is bigger than 24 hours

			SimpleDateFormat sdf2 = new SimpleDateFormat(context.getResources().getString(R.string.feed_created_date));
			result=sdf2.format(savedDate);
		}
		return result;
	}

	/**
	 * Extends ImageViewHolder so it can be passed to displayImage along with the row position.
	 */
	public class Holder extends ImageViewHolder{
		public ImageView img_userProPic;
		public RelativeLayout lo_feed_content;
		public TextView tv_feed_title, tv_feed_caption, tv_create_time,
				tv_username;
		public TextView btn_shareFeed, btn_likeFeed, tv_likeNum;
		public ViewGroup lo_like_num_box;

	}
}
