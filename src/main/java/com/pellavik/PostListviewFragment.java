/*
 * Shows a post list that reveals its posts ten at a time, under a header strip of featured posts
 * that advances on its own. onActivityCreated wires the list through initialList, fills the
 * featured strip for home posts, then hands the posts to setPost, which may move the first post
 * into the featured strip before showing the first page. Each pull-up starts a DelayTask that
 * waits one second, then widens the shown slice of mPostItems by ten, tracked in currentLength.
 * The featured pager's timer follows onResume and onPause, and onDestroy cancels the task and
 * releases both adapters.
 */
package com.pellavik;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pellavik.adapters.FeaturedAreaPostAdapter;
import com.pellavik.adapters.PostListviewAdapter;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.AnimatedViewPager;
import com.pellavik.util.PageIndicator;

import java.util.ArrayList;

public class PostListviewFragment extends BasePostFragment{
	
	/**
	 * Page size: how many posts setPost shows first and how many more each pull-up reveals.
	 */
	private final static int SEPERATED_POST_LENGTH = 10;
	/** list view **/
	protected PullToRefreshListView mPostPullListView;
	private ListView mPostListView;
	private FrameLayout mListHeaderLayout;
	private AnimatedViewPager mFeaturedViewPager;
	private PageIndicator mFeaturedViewPageIndicator;
	private FeaturedAreaPostAdapter mFeaturedAreaPostAdapter;
	private PostListviewAdapter mPostListviewAdapter;
	/**
	 * Posts that paging slices from; setPost sets it and DelayTask reads it.
	 */
	private ArrayList<DataObjectManager.PostItem> mPostItems;
	protected DelayTask mDelayTask;
	/**
	 * Count of posts from mPostItems currently given to the list adapter; setPost sets it to the
	 * page size when the list is longer than one page, and DelayTask grows it.
	 */
	private int currentLength;
	//AdMob
	private boolean hasInsertAd = false;
	private PublisherAdView mAdView;
	private PublisherAdRequest adRequest;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_listview;
	}
	
	@Override
	protected void connectViews(){
		mPostPullListView = (PullToRefreshListView) findViewById(R.id.listview_post);
		mPostListView = mPostPullListView.getRefreshableView();
		View view = View.inflate(getActivity(), R.layout.component_featured_area, null);
		if(view != null){
			float oW = getResources().getDimension(R.dimen.featured_post_width);
			float oH = getResources().getDimension(R.dimen.featured_post_height);
			float sW = AppApplication.SCREEN_WIDTH;
			// The header keeps the designed aspect ratio at full screen width: for a 320 by 180
			// design on a 1080-pixel screen, sH is 1080 / 320 * 180 = 607.5, cast to 607.
			float sH = (sW / oW) * oH;
			mListHeaderLayout = new FrameLayout(getActivity());
			mListHeaderLayout.addView(view, new ViewGroup.LayoutParams((int)sW, (int)sH));
			mFeaturedViewPager = (AnimatedViewPager) view.findViewById(R.id.viewpager_featured_area);
			mFeaturedViewPageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
			}
	}
	
	protected ListView getPostListView(){
		return mPostListView;
	}
	
	protected PostListviewAdapter getPostListviewAdapter(){
		return mPostListviewAdapter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is wired when getPosts() is null. initialList runs first because it adds the
		// list header, which ListView needs before setPost gives it an adapter.
		if (getPosts() != null){
			initialList();
		 if(getPosts() instanceof DataObjectManager.HomePost){
			 DataObjectManager.HomePost homePost = (DataObjectManager.HomePost) getPosts();
			 setFeaaturedArea(homePost.featuredPosts);
		 }
		
		setPost(getPosts().posts);
		}
	}
	
	protected void initialList(){
		mPostListView.addHeaderView(mListHeaderLayout);
		mPostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The click position counts rows ahead of the posts, so two are taken off to reach
				// the adapter index; mListHeaderLayout is one of those rows.
				onPostClicked((DataObjectManager.PostItem) mPostListviewAdapter.getItem(pos - 2));
				
			}
		});
		
		mPostPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down does nothing; only pull-up loads more.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Any pending task is cancelled first, so only one task advances currentLength per
				// pull.
				if(mDelayTask != null){
					mDelayTask.cancelTask();
					mDelayTask = null;
				}
				
				mDelayTask = new DelayTask();
				mDelayTask.startTask();
				
			}
		});
	}
	
	protected class DelayTask extends BaseAsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The pause only delays the reveal; nothing is fetched, since the posts are
				// already in mPostItems.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPostPullListView.onRefreshComplete();
			// Adds one page, capped at the list size: with 25 posts, currentLength goes 10, 20,
			// then 25 because 20 + 10 >= 25. Reaching the end turns pull-up off.
			int length = currentLength+SEPERATED_POST_LENGTH >= mPostItems.size() ? mPostItems.size() : currentLength+SEPERATED_POST_LENGTH;
			currentLength = length;
			if (length == mPostItems.size())
				mPostPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
			// The adapter gets a new list holding the first length posts, not a subList view of
			// mPostItems.
			mPostListviewAdapter.setDataList(new ArrayList<DataObjectManager.PostItem>(mPostItems.subList(0, length)));
			mPostListviewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startPager();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pasuePager();
	}
	
	@Override
	public void onDestroy() {
	    // The pending DelayTask is cancelled first, since its onPostExecute uses
	    // mPostListviewAdapter, which is cleared and nulled below.
	    if(mDelayTask != null){
	    	mDelayTask.cancelTask();
	    	mDelayTask = null;
	    }
	    if(mFeaturedAreaPostAdapter != null){
	         mFeaturedAreaPostAdapter.clear();
	         mFeaturedAreaPostAdapter.destroy();
	         mFeaturedAreaPostAdapter = null;
	    }
	  
	    if(mPostListviewAdapter != null){
	    	mPostListviewAdapter.clear();
	    	mPostListviewAdapter.destory();
	    	mPostListviewAdapter = null;
	    }

	    super.onDestroy();
	}
	
	public void startPager(){
		// Auto-scroll starts only with more than one featured page. When the host is MainActivity,
		// its action bubble must also be hidden and its menu closed. Called from onResume and at
		// the end of setFeaaturedArea.
		if (mFeaturedAreaPostAdapter != null && mFeaturedAreaPostAdapter.getCount() > 1 && 
				(!(getActivity() instanceof MainActivity) || (!((MainActivity)getActivity()).isActionBubbleShow() && !((MainActivity)getActivity()).isMenuOpened())))
			mFeaturedViewPager.startTimer();
	}
	
	public void pasuePager(){
		// Uses the same page-count check as startPager, so the timer is stopped only when it could
		// have been started.
		if (mFeaturedAreaPostAdapter != null && mFeaturedAreaPostAdapter.getCount() > 1)
			mFeaturedViewPager.stopTimer();
	}
	
	protected void setFeaaturedArea(ArrayList<DataObjectManager.FeaturedAreaPost> posts){
		
		Utility.Log("setFeaaturedArea post: "+posts.size());
		
		ArrayList<DataObjectManager.FeaturedAreaPost> list = new ArrayList<DataObjectManager.FeaturedAreaPost>();
		for(DataObjectManager.FeaturedAreaPost post : posts){
			list.add(post);
		}

		// The adapter, its click handler and the offscreen limit are set up only on the first
		// call. Later calls just replace the data, so the offscreen limit stays at the first
		// list's size.
		if (mFeaturedAreaPostAdapter == null){
			mFeaturedAreaPostAdapter = new FeaturedAreaPostAdapter(getActivity());
			mFeaturedAreaPostAdapter.setOnPostClickedListener(new FeaturedAreaPostAdapter.OnPostClickedListener() {
				@Override
				public void onClicked(int position) {
					DataObjectManager.FeaturedAreaPost post = mFeaturedAreaPostAdapter.getItem(position);
					
				 // A post with a non-blank campaign_link opens as a campaign. Any other post opens
				 // as a post, and its category is logged only when the posts are a HomePost.
				 if(post.campaign_link != null && !post.campaign_link.trim().equals("")){
					//Flurry Log
					GRTrackingManager.logEvent(getActivity(), "Featured Area", GRTrackingManager.getFlurryMap("Title", post.title));
					 onCampaignClicked(post);
				 } else{
					 if(getPosts() instanceof DataObjectManager.HomePost){
						 GRTrackingManager.logEvent(getActivity(), "Featured Area", GRTrackingManager.getFlurryMap("Category", Categories.getCategoryNameByKey(post.main_cat)));
					 }
					 onPostClicked(post);
				 }
				}
			});
			mFeaturedViewPager.setAdapter(mFeaturedAreaPostAdapter);
			mFeaturedViewPager.setOffscreenPageLimit(list.size());
		}
		
		mFeaturedAreaPostAdapter.setDataList(list);
		mFeaturedAreaPostAdapter.notifyDataSetChanged();
		
		if(list.size() > 1){
			mFeaturedViewPageIndicator.setVisibility(View.VISIBLE);
			mFeaturedViewPageIndicator.setIndicatorCount(list.size());
			mFeaturedViewPageIndicator.setIndicatorType(1);
			mFeaturedViewPageIndicator.setIndicatorSpace(getResources().getDimension(R.dimen.featured_post_page_indicators_margin));
			mFeaturedViewPageIndicator.setIndicatorDrawableId(R.drawable.icn_page_indicator_inactive, R.drawable.icn_page_indicator_active);
			mFeaturedViewPageIndicator.setIndicatorSize(getResources().getDimension(R.dimen.featured_post_page_indicator_width), getResources().getDimension(R.dimen.featured_post_page_indicator_width));
			mFeaturedViewPageIndicator.setIndicatorSeletion(0);
			
			mFeaturedViewPager.setAnimationInterval(5000);
			mFeaturedViewPager.setScrollDurationFactor(1.5);
			final int postSize = list.size();
			// Starting far from zero, with the indicator taking position % postSize, treats pager
			// positions beyond the list as repeats: with 3 posts the pager starts at 300, which
			// lights dot 0, and position 301 lights dot 1.
			mFeaturedViewPager.setCurrentItem(list.size() * 100);
			mFeaturedViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				
				@Override
				public void onPageSelected(int position) {
					mFeaturedViewPageIndicator.setIndicatorSeletion(position % postSize);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			mFeaturedViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the enclosing list from taking over the gesture while the pager is
					// touched; returning false leaves the event for the pager itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
		else{
			// With one post or none there is nothing to page, so the touch hook is removed and the
			// indicator hidden; startPager then leaves the timer off because the count is not
			// above one.
			mFeaturedViewPager.setOnTouchListener(null);
			mFeaturedViewPageIndicator.setVisibility(View.GONE);
		}

		startPager();
	}
	
	protected void setPost(ArrayList<DataObjectManager.PostItem> posts){
		Utility.Log("setPost post: "+posts.size());

		//Insert featured area, if the posts are have not featured areas.
		String key = getCategoryKey();
		// For these category keys the first post moves into the featured strip as a one-item list
		// and is dropped from the paged posts. An empty list is left as it is and not copied.
		if(key.equals("food") || 
				key.equals("\u6d41\u884c\u7576\u9053") ||
				key.equals("blog") ||
				key.equals("\u9999\u6e2f\u5341\u5927") ||
				key.equals("\u751f\u6d3b\u5225\u518a")){
			if(posts.size() > 0){
				DataObjectManager.PostItem postItem = posts.get(0);
				ArrayList<DataObjectManager.FeaturedAreaPost> newPosts = new ArrayList<DataObjectManager.FeaturedAreaPost>();
				// Copies the fields the featured strip uses from the first post.
				DataObjectManager.FeaturedAreaPost post = new DataObjectManager.FeaturedAreaPost();
				post.main_cat = postItem.main_cat;
				post.post_id = postItem.post_id;
				post.title = postItem.title;
				post.post_content = postItem.post_content;
				post.thumbnail = postItem.thumbnail;
				post.portrait_image = postItem.portrait_image;
				post.full_cat_title = postItem.full_cat_title;
				post.coverflow = postItem.coverflow;
				post.postType = postItem.postType;
				post.lifeSpecialUrl = postItem.lifeSpecialUrl;
				newPosts.add(post);
				setFeaaturedArea(newPosts);
				ArrayList<DataObjectManager.PostItem> tmpPostItems = new ArrayList<DataObjectManager.PostItem>();
				for(int i = 1; i < posts.size(); i++){
					tmpPostItems.add(posts.get(i));
				}
				posts = tmpPostItems;
			}
		}
		else{
			// The list is copied so the one kept for paging is a separate list.
			ArrayList<DataObjectManager.PostItem> tmpPostItems = new ArrayList<DataObjectManager.PostItem>();
			for(int i = 0; i < posts.size(); i++){
				tmpPostItems.add(posts.get(i));
			}
			posts = tmpPostItems;
		}
		
		// Created on the first call only; later calls reuse it and just swap the data.
		if(mPostListviewAdapter == null){
			Utility.Log("mPostListviewAdapter == null");
			mPostListviewAdapter = new PostListviewAdapter(getActivity());
			mPostListView.setAdapter(mPostListviewAdapter);
		}
		
		//Lazy loading
		getPosts().hasInsertAd = true;
		// DelayTask pages through this list, which excludes any promoted post; getPosts() keeps
		// every post, for a switch to the other style.
		mPostItems = posts;
		int length;
		// Shows the first page. 25 posts show 10, with currentLength set to 10 and pull-up left
		// on. 7 posts show all 7 and turn pull-up off, as does an empty list.
		if (posts.size() > SEPERATED_POST_LENGTH){
			length = SEPERATED_POST_LENGTH;
			currentLength = SEPERATED_POST_LENGTH;
		}
		else{
			length = posts.size();
			mPostPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
		mPostListviewAdapter.setPostType(key);
		mPostListviewAdapter.setDataList(new ArrayList<DataObjectManager.PostItem>(posts.subList(0, length)));
		mPostListviewAdapter.notifyDataSetChanged();
	}
}
