/*
 * Adds a profile header on top of a post list: a round head image laid over a blurred copy of the
 * same bitmap, an intro text inside a scroll view, category icons, and top and bottom gradients
 * that show when more intro text lies above or below. onActivityCreated runs initialProfileView,
 * which uses the views bound in connectViews. Subclasses call setProfile with loaded data. That
 * call fetches the thumbnail in the background and sets the intro text at once. List taps go to
 * onPostClicked, and a pull-up restarts a DelayTask.
 */
package com.pellavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolor.base.BaseNetworkManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.menu.Categories;
import com.pellavik.util.CircleDrawable;
import com.pellavik.util.CustomScrollView;
import com.pellavik.util.blur.StackBlurManager;

public abstract class ProfilePostFragment extends PostListviewFragment {
	
	private CustomScrollView mProfileScrollView;
	private ImageView mProfileBgImageView;
	private ImageView mProfileCircleHeadImageView;
	private ImageView mProfileCircleHeadFrameImageView;
	private ImageView mProfileIntroDotImageView;
	private TextView mIntroTextView;
	private ImageView mGradientTopImageView;
	private ImageView mGradientBottomImageView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialProfileView dereferences the views found in connectViews, so they must already be
		// bound here or it throws on a null field.
		initialProfileView();
	}
	
	@Override
	protected void connectViews() {
		super.connectViews();
	
		mProfileScrollView = (CustomScrollView)findViewById(R.id.scrollview_profile_intro);
		mProfileBgImageView = (ImageView)findViewById(R.id.img_profile_intro_bg);
		mProfileCircleHeadImageView = (ImageView)findViewById(R.id.img_profile_head);
		mProfileCircleHeadFrameImageView = (ImageView)findViewById(R.id.img_profile_head_frame);
		mProfileIntroDotImageView = (ImageView)findViewById(R.id.img_profile_post_intro_dot);
		mIntroTextView = (TextView)findViewById(R.id.text_profile_intro);
		mGradientTopImageView = (ImageView)findViewById(R.id.img_profile_gradient_top);
		mGradientBottomImageView = (ImageView)findViewById(R.id.img_profile_gradient_bottom);
	}
	
	@Override
	protected void initialList() {
		getPostListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The adapter item at the tapped position is handed to onPostClicked.
				onPostClicked(getPostListviewAdapter().getItem(pos));
			}
		});
		
		mPostPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pending task is cancelled before the new one starts, so repeated pull-ups
				// leave only one task running.
				if(mDelayTask != null){
					mDelayTask.cancelTask();
					mDelayTask = null;
				}
				mDelayTask = new DelayTask();
				mDelayTask.startTask();
			}
		});
	}

	protected void initialProfileView(){
		// equals is called on the key, so getCategoryKey must not return null.
		String key = getCategoryKey();
		// blogger and food_girl use the icons of blog and food
		if(key.equals("blogger")){
			key = "blog";
		}else if(key.equals("food_girl")){
			key = "food";
		}
		
		mProfileScrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
			
			@Override
			public void onScrollStoped(ScrollView scrollview) {
			}
			
			@Override
			public void onScrollChanged(ScrollView scrollview, int l, int t, int oldl, int oldt) {
				// pageBottom is the largest possible scroll offset. With a 900 px child in a 600
				// px view it is 300: at scrollY 0 only the bottom gradient shows, at 300 only the
				// top one, and in between both show.
				int pageBottom = scrollview.getChildAt(0).getHeight() - scrollview.getHeight();
				
				if(scrollview.getScrollY() > 0){
					mGradientTopImageView.setVisibility(View.VISIBLE);
				}
				else{
					mGradientTopImageView.setVisibility(View.INVISIBLE);
				}
				if(scrollview.getScrollY() < pageBottom){
					mGradientBottomImageView.setVisibility(View.VISIBLE);
				}
				else{
					mGradientBottomImageView.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Icons are looked up with the remapped key, so "blogger" gets the "blog" icons.
		mProfileIntroDotImageView.setBackgroundResource(Categories.getCategoryDotIconId(key));
		mProfileCircleHeadFrameImageView.setBackgroundResource(Categories.getHeadCircleFrameId(key));
	}
	
	protected void setProfile(DataObjectManager.Profile profile){
		// The image arrives asynchronously, while the intro text below is set right away without
		// waiting for it.
		BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), profile.thumbnail){
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// A failed fetch yields null and leaves the current head and background as they
				// are.
				if(result != null){
					setProfileImage(result);
				}
			}
		};
		getCachedImageTask.startTask();
		setIntroText(profile.intro);
	}
	
	protected void setProfileImage(Bitmap image){
		// head image
		CircleDrawable circleDrawable = new CircleDrawable(getResources(), image, image.getWidth() / 2);
		mProfileCircleHeadImageView.setImageDrawable(circleDrawable);
		
		// background
		StackBlurManager manager = new StackBlurManager(image);
        // The same thumbnail is blurred with radius 5 and used as the header background.
        manager.process(5);
        mProfileBgImageView.setImageBitmap(manager.returnBlurredImage());
	}
	
	protected void setIntroText(String intro){
		mIntroTextView.setText(intro);
		mProfileScrollView.invalidate();
		
		// The heights are those laid out so far. The bottom gradient is only switched on here; the
		// scroll listener hides it again once the bottom is reached.
		if(mProfileScrollView.getChildAt(0).getHeight() > mProfileScrollView.getHeight()){
			mGradientBottomImageView.setVisibility(View.VISIBLE);
		}
	}
	
	
}
