/*
 * Shows one article or one profile's post list and lets the reader move on to further articles
 * inside the same screen. Launch extras, read through getArguments, supply a category key.
 * getDetail routes that key to a network task, and the task's onPostExecute hands the result to a
 * setDetail overload. setDetail builds the matching fragment and installs it with startFragment,
 * which records a DetailBackStackItem for most pages. onBackPressed pops those entries and
 * rebuilds the header, share bar and fragment through refreshBackState instead of closing at once.
 * Tapping a related post or a profile circle replaces the category bundle and reruns the same
 * chain through refreshContent, while scroll callbacks move the share bar and the vote screen's
 * results trigger a reload or a share.
 */
package com.pellavik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseNetworkManager;
import com.fenvolor.base.BaseNetworkManager.GetCachedImageTask;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.ima.IMAVideoActivity;
import com.pellavik.adapters.PostListviewAdapter;
import com.pellavik.apis.ConnectionManager.GetBlogDetailByIdTask;
import com.pellavik.apis.ConnectionManager.GetBloggerPostTask;
import com.pellavik.apis.ConnectionManager.GetFoodCoverflowDetailByIdTask;
import com.pellavik.apis.ConnectionManager.GetFoodDetailByIdTask;
import com.pellavik.apis.ConnectionManager.GetFoodGirlDetailByIdTask;
import com.pellavik.apis.ConnectionManager.GetFoodGirlPostTask;
import com.pellavik.apis.ConnectionManager.GetHKTop10DetailTask;
import com.pellavik.apis.ConnectionManager.GetTopPostTask;
import com.pellavik.apis.ConnectionManager.GetTrendCoverflowDetailByIdTask;
import com.pellavik.apis.ConnectionManager.GetTrendDetailByIdTask;
import com.pellavik.apis.DataObjectManager.BlogDetailItem;
import com.pellavik.apis.DataObjectManager.Blogger;
import com.pellavik.apis.DataObjectManager.BloggerPost;
import com.pellavik.apis.DataObjectManager.CoverflowDetailItem;
import com.pellavik.apis.DataObjectManager.DetailBackStackItem;
import com.pellavik.apis.DataObjectManager.DetailItem;
import com.pellavik.apis.DataObjectManager.FoodCoverflowDetailItem;
import com.pellavik.apis.DataObjectManager.FoodDetailItem;
import com.pellavik.apis.DataObjectManager.FoodGirl;
import com.pellavik.apis.DataObjectManager.FoodGirlPost;
import com.pellavik.apis.DataObjectManager.HKTop10DetailItem;
import com.pellavik.apis.DataObjectManager.PostItem;
import com.pellavik.apis.DataObjectManager.Profile;
import com.pellavik.apis.DataObjectManager.Restaurant;
import com.pellavik.apis.DataObjectManager.SimplePost;
import com.pellavik.menu.Categories;
import com.pellavik.share.ShareManager;
import com.pellavik.util.CircleDrawable;
import com.pellavik.util.CustomScrollView;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.RelatedCoupon;
import com.pellavik.util.RelatedRestaurant;
import com.pellavik.util.Reload;
import com.pellavik.util.blur.StackBlurManager;
import com.pellavik.util.ptc.PullToRefreshBase;
import com.pellavik.util.ptc.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The category key sets the layout. "food", "流行當道" and "blog" put the fragment in the
 * pull-to-close scroll container and show a share bar. "香港十大", "blogger" and "food_girl" use the
 * non-scrolling container and have no share bar.
 */
public class DetailActivity extends FragmentActivity {
    private ImageView mBgImageView;
    private ImageView mHeaderBgImageView;
    private Button mBackButton;
    private TextView mHeaderSmallTextView;
    private TextView mHeaderLargeTextView;
    private ImageView mHeadImageView;
    private ImageView mHeadFrameImageView;
    private RelativeLayout mHeadCircleRelativeLayout;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ImageView mGradientBottomImageView;
    private RelativeLayout mShareBarRelativeLayout;
    private Button mFacebookShareButton;
    private Button mSinaShareButton;
    private Button mWeChatShareButton;
    private LinearLayout mRelatedInformationLayout;
    private LinearLayout mRelatedPostsLayout;
    private RelativeLayout mBolgTutorialLayout;
    private ImageView mBlogTutorialImageView;
    private RelativeLayout mPTCTutorialLayout;
    private ImageView mPTCTutorialImageView;
    private ProgressLoading mProgressLoading;
    private Reload mReload;
    private FrameLayout mScorllFrameLayout;
    private FrameLayout mNonScorllFrameLayout;
    /**
     * The fragment now on screen. startFragment sets it, and after a restore setDetailFragment
     * finds it again so that resumeDetailIfExist can re-add it when it is no longer attached.
     */
    private Fragment mDetailFragment;

    /**
     * Built by setShareContent from the last detail item loaded. shareTo does nothing while this
     * is null, so the share buttons have no effect until a detail has arrived.
     */
    private BaseSocialMediaHelper.ShareContent mShareContent;

    private String mCategoryKey;
    private String mCategoryId;
    private String mCategoryNameSmall;
    private String mCategoryNameLarge;
    private PostItem mPostItem;
    private FoodGirl mFoodGirl;
    private Blogger mBlogger;
    private SimplePost mPosts;
    private boolean isShareBar = false;
    /**
     * Set by onActivityResult when the vote screen returns data. The next resumeDetailIfExist
     * clears it, so that single resume does not re-add the fragment that the vote handler has just
     * removed or replaced.
     */
    private boolean isActivityResult = false;
    /**
     * When false, the head circle, the related restaurants and coupons, and the top-post list are
     * all skipped. toDetail turns it off through the "category-show-relate" flag. refreshBackState
     * turns it back on only when returning to the bottom of the stack.
     */
    private boolean showRelated = true;
    private boolean hasProfile = false;
    private String mCurrentViewType;

    /**
     * Every category getter reads from this bundle. It starts as the intent extras and is replaced
     * by refreshContent and refreshBackState, so the getters reflect the last bundle installed.
     */
    private Bundle mCategoryBundle;

    private ShareManager mShareManager;

    private GetFoodDetailByIdTask mGetFoodDetailByIdTask;
    private GetFoodCoverflowDetailByIdTask mGetFoodCoverflowDetailByIdTask;
    private GetTrendDetailByIdTask mGetTrendDetailByIdTask;
    private GetFoodGirlDetailByIdTask mGetFoodGirlDetailByIdTask;
    private GetTrendCoverflowDetailByIdTask mGetTrendCoverflowDetailByIdTask;
    private GetBlogDetailByIdTask mGetBlogDetailByIdTask;
    private GetHKTop10DetailTask mGetHKTop10DetailTask;

    private GetTopPostTask mGetTopPostTask;

    private GetBloggerPostTask mGetBloggerPostTask;
    private GetFoodGirlPostTask mGetFoodGirlPostTask;

    /**
     * Per-category analytics event name chosen in onCreate. It stays null for categories that are
     * not listed there, and then only the overall event is timed.
     */
    private String mTrackingEvent;

    /**
     * Holds the coupon views so that termainateTasks can call destroy on each one before the
     * activity goes away.
     */
    private ArrayList<RelatedCoupon> mRelatedCoupons;

    /**
     * Gets one entry for each fragment that startFragment records. The top entry is the page on
     * screen, so going back means rebuilding the entry beneath it.
     */
    private Stack<DetailBackStackItem> mBackStack = new Stack<DetailBackStackItem>();

    /**
     * Closes at once unless a post item, a blogger or a food-girl profile came with the intent,
     * because each path below needs one of them. A profile takes priority over a post item and
     * goes straight to its post list through toFoodGirlPost or toBloggerPost, which replace the
     * category bundle. A post item gets the full article setup and getDetail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        if (getArguments() == null || (getPostItem() == null && getBlogger() == null && getFoodGirl() == null)) {
            finish();
            return;
        }

        connectViews();

        mBackButton.setOnClickListener(new BackOnClickListener());
        mHeaderBgImageView.setOnClickListener(new BackOnClickListener());

        // Created before the share bar is set up, because initialShareBar asks it which platforms
        // are supported.
        mShareManager = new ShareManager(this, savedInstanceState);

        // Runs on both paths before any content loads, so the pull-to-close, scroll and share-bar
        // listeners exist before the first fragment is added.
        initialPtrScrollView();

        if (getBlogger() == null && getFoodGirl() == null) {
	        setBackground();
	        setHeader();
	        initialShareBar();
	        initialRelateds();
	        // Does nothing on a fresh start. After a restore it picks up the fragment the
	        // framework re-created in its container, which resumeDetailIfExist then relies on.
	        setDetailFragment(savedInstanceState);
	        getDetail();
            
        	// The overall event is logged for every article. The per-category event below is
        	// chosen from main_cat, and any main_cat not listed leaves mTrackingEvent null.
        	GRTrackingManager.logEvent(DetailActivity.this, "Article Viewed (Overall)", GRTrackingManager.getFlurryMap("Category", Categories.getCategoryNameByKey(getCategoryKey())));
        	if ("food".equals(getPostItem().main_cat)) {
        		mTrackingEvent = "Article Viewed (Food Online)";
        	} else if ("流行當道".equals(getPostItem().main_cat)) {
        		mTrackingEvent = "Article Viewed (Talking Point)";
        	} else if ("blog".equals(getPostItem().main_cat)) {
        		mTrackingEvent = "Article Viewed (Blog Spotting)";
        	} else if ("香港十大".equals(getPostItem().main_cat)) {
        		mTrackingEvent = "Article Viewed (HKTop10)";
        	}
        	
        	if (mTrackingEvent != null) {
	        	GRTrackingManager.logEvent(DetailActivity.this, mTrackingEvent, GRTrackingManager.getFlurryMap("Article", getPostItem().title));
	        	// A post-style preference of 0 is reported as card view, and any other value as
	        	// list view.
	        	GRTrackingManager.logEvent(DetailActivity.this, mTrackingEvent, GRTrackingManager.getFlurryMap("View Type", AppApplication.sPreferences.getPostStyle() == 0 ? "Card View" : "List View"));
	        	
		        // full_cat_title is split on the bullet. For "A•B•C", names[1] "B" is logged as
		        // the sub-category and names[2] "C" as the second-level sub-category. A title with
		        // no bullet logs neither.
		        String[] names = getPostItem().full_cat_title.split("•");
		        if (names.length >= 2) {
		        	GRTrackingManager.logEvent(DetailActivity.this, mTrackingEvent, GRTrackingManager.getFlurryMap("Sub-Category", names[1]));
		        }
		        
		        if (names.length >= 3) {
		        	GRTrackingManager.logEvent(DetailActivity.this, mTrackingEvent, GRTrackingManager.getFlurryMap("Second Level Sub-Category", names[2]));
		        }
        	}
        } else if (getFoodGirl() != null) {
            toFoodGirlPost(getFoodGirl());
        } else {
            toBloggerPost(getBlogger());
        }
    }

    /**
     * Starts the timed events that onPause ends, so each visible stretch is timed on its own. The
     * per-category event is timed only when onCreate picked one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GRTrackingManager.startTrackingSession(this);

        mShareManager.onResume();
        resumeDetailIfExist();
        
        GRTrackingManager.logEventTimeStart("Article Viewed (Overall)", null);
    	if (mTrackingEvent != null) {
    		GRTrackingManager.logEventTimeStart(mTrackingEvent, null);
    	}
    }

    @Override
    protected void onPause() {
        // Ends the timed events opened in onResume and stops the tracking session before the
        // superclass pause runs.
        GRTrackingManager.stopTrackingSession(this);

        mShareManager.onPause();
        
        GRTrackingManager.logEventTimeEnd("Article Viewed (Overall)");
    	if (mTrackingEvent != null) {
    		GRTrackingManager.logEventTimeEnd(mTrackingEvent);
    	}

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mShareManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 on request 2 reloads the top-ten page if the returned extras ask for it.
        // Result code 4 does the same and then shares the returned detail item. Android delivers
        // this callback before onResume, so setting isActivityResult here makes the coming
        // resumeDetailIfExist skip its re-add.
        super.onActivityResult(requestCode, resultCode, data);
        mShareManager.onActivityResult(requestCode, resultCode, data);

        // to handle HKTop10 vote, share activity result
        if (requestCode == 2 && resultCode == 3) {
            if (data != null) {
                isActivityResult = true;
                handleHKTop10VotedActivityResult(data.getExtras());
            }
        } else if (requestCode == 2 && resultCode == 4) {
            if (data != null) {
                isActivityResult = true;
                handleHKTop10VotedWithShareActivityResult(data.getExtras());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down the share manager first, then termainateTasks calls cancelTask on the running
        // requests and destroys the coupon views.
        mShareManager.onDestroy();

        termainateTasks();

        super.onDestroy();
    }

    /**
     * The top entry is the page now shown, so it is popped and discarded, and the entry beneath it
     * is popped and rebuilt. The rebuild goes through startFragment, which pushes that entry back,
     * so once the page is shown again the stack is one shorter. Example: [A, B] becomes empty
     * after the two pops, then A is reshown and pushed, leaving [A]. With one entry or none, the
     * activity closes.
     */
    @Override
    public void onBackPressed() {
        if (mBackStack.size() > 1) {
            mBackStack.pop();
            refreshBackState(mBackStack.pop());
        } else {
            finish();
        }
    }

    /**
     * Rebuilds a page from a stored entry. The new bundle holds only the category fields, so
     * mPostItem is assigned directly instead of being read from arguments. A profile entry reuses
     * its stored post list. The bottom entry, when the stack is empty after the pops, is fetched
     * again. Any other entry reuses its stored detail item with no network call.
     */
    private void refreshBackState(DetailBackStackItem item) {
        mPostItem = item.postItem;

        Bundle bundle = new Bundle();
        bundle.putString("category_key", item.categoryKey);
        bundle.putString("category_id", item.categoryId);
        bundle.putString("category_name_large", item.largeName);
        bundle.putString("category_name_small", item.smallName);
        mCategoryBundle = bundle;

        // Related sections come back only for the bottom non-profile page; other pages keep the
        // current setting.
        if (!item.isProfile && mBackStack.isEmpty()) {
            showRelated = true;
        }

        setBackground();
        setHeader();
        initialShareBar();
        initialRelateds();
        // Called with the key rather than saved state, so the visible container matches the
        // category being restored.
        setDetailFragment(getCategoryKey());

        if (item.isProfile) {
            setDetail(item.simplePost);
        } else if (mBackStack.isEmpty()) {
            getDetail();
        } else {
            setDetail(item.detailItem);
        }
    }

    /**
     * Must run before any listener or setter in onCreate, because they all dereference these view
     * fields.
     */
    private void connectViews() {
        mBgImageView = (ImageView) findViewById(R.id.img_detail_bg);
        mHeaderBgImageView = (ImageView) findViewById(R.id.img_detail_header_bg);
        mBackButton = (Button) findViewById(R.id.btn_detail_back);
        mHeaderLargeTextView = (TextView) findViewById(R.id.text_header_large);
        mHeaderSmallTextView = (TextView) findViewById(R.id.text_header_small);
        mHeadCircleRelativeLayout = (RelativeLayout) findViewById(R.id.rl_detail_head_circle);
        mHeadImageView = (ImageView) findViewById(R.id.img_detail_head);
        mHeadFrameImageView = (ImageView) findViewById(R.id.img_detail_head_frame);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_scrollview_detail);
        mGradientBottomImageView = (ImageView) findViewById(R.id.img_detail_gradient_bottom);
        mShareBarRelativeLayout = (RelativeLayout) findViewById(R.id.rl_detail_share_bar);
        mFacebookShareButton = (Button) findViewById(R.id.btn_share_fb);
        mSinaShareButton = (Button) findViewById(R.id.btn_share_sina);
        mWeChatShareButton = (Button) findViewById(R.id.btn_share_wechat);
        mRelatedInformationLayout = (LinearLayout) findViewById(R.id.ll_detail_related_info);
        mRelatedPostsLayout = (LinearLayout) findViewById(R.id.ll_detail_related_post);
        mBolgTutorialLayout = (RelativeLayout) findViewById(R.id.rl_blog_tutorial);
        mBlogTutorialImageView = (ImageView) findViewById(R.id.img_bolg_tutorial_tap);
        mPTCTutorialLayout = (RelativeLayout) findViewById(R.id.rl_ptc_tutorial);
        mPTCTutorialImageView = (ImageView) findViewById(R.id.img_ptc_swipe_right);
        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_detail);
        mReload = (Reload) findViewById(R.id.reload_detail);
        mScorllFrameLayout = (FrameLayout) findViewById(R.id.fl_detail_scrollable_fragment_container);
        mNonScorllFrameLayout = (FrameLayout) findViewById(R.id.fl_detail_non_scrollabe_fragment_container);

    }

    /**
     * Re-adds the last fragment when it is no longer attached, for example after
     * clearDetailFragment removed it. startFragment also records a new back-stack entry for it.
     * Exceptions are printed and swallowed so a failed transaction does not stop the resume.
     */
    private void resumeDetailIfExist() {
        // to prevent the backstack action if to HKTop10 vote page.
        if (isActivityResult) {
            isActivityResult = false;
        } else {
            try {
                if (mDetailFragment != null && !mDetailFragment.isAdded()) {
                    startFragment(mDetailFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the flag into the live bundle so that the next setDetail for "香港十大" passes
     * to_top10_result=true to the new fragment. It then removes the current fragment and fetches
     * the page again.
     */
    public void refreshHKTop10AfterVote() {
        getArguments().putBoolean("to_top10_result", true);
        clearDetailFragment();
        getDetail();
    }

    /**
     * Hides both indicators before removing the fragment, so nothing shows until the next task's
     * onPreExecute turns the spinner on. mDetailFragment keeps its reference after the removal.
     */
    public void clearDetailFragment() {
        mProgressLoading.setVisibility(View.INVISIBLE);
        mReload.setVisibility(View.INVISIBLE);

        if (mDetailFragment != null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.remove(mDetailFragment);
            t.commit();
        }
    }

    /**
     * Shown only while the preference flag is set. The first touch on the overlay starts the
     * fade-out, and returning false leaves that touch unconsumed by this listener.
     */
    private void showBlogTutorial() {
        if (AppApplication.sPreferences.isBlogTutorial()) {

            mBolgTutorialLayout.setVisibility(View.VISIBLE);

            // If the drawable is not an AnimationDrawable, the cast throws and the overlay is
            // shown without animation.
            try{
                AnimationDrawable animationDrawable = (AnimationDrawable) mBlogTutorialImageView.getDrawable();
                animationDrawable.start();
            } catch (Exception e) {

            }

            mBolgTutorialLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideBlogTutorial();
                    return false;
                }
            });
        }
    }

    /**
     * Removes the listener first so that touches during the one-second fade do not start it again,
     * and clears the preference so the overlay is not shown again. The view is set GONE only when
     * the fade ends, because an AlphaAnimation alone leaves the view laid out.
     */
    private void hideBlogTutorial() {
        mBolgTutorialLayout.setOnTouchListener(null);
        AppApplication.sPreferences.setBlogTutorial(false);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBolgTutorialLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mBolgTutorialLayout.startAnimation(alphaAnimation);
    }

    /**
     * Shown from onScrollStoped when the reader stops at the very bottom. Unlike the blog
     * tutorial, hiding it does not clear its preference. That happens only on an actual
     * pull-to-close, so the hint returns at the bottom until then.
     */
    private void showPTCTutorial() {
        if (AppApplication.sPreferences.isPTCTutorial()) {

            mPTCTutorialLayout.setVisibility(View.VISIBLE);

            try{
                AnimationDrawable animationDrawable = (AnimationDrawable) mPTCTutorialImageView.getDrawable();
                animationDrawable.start();
            } catch (Exception e) {

            }

            mPTCTutorialLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hidePTCTutorial();
                    return false;
                }
            });
        }
    }

    private void hidePTCTutorial() {
        mPTCTutorialLayout.setOnTouchListener(null);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPTCTutorialLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mPTCTutorialLayout.startAnimation(alphaAnimation);
    }

    /**
     * Loads the post's portrait image, shows it briefly, then replaces it with the blurred copy
     * from StackBlurManager.process(10). When there is no post item or no portrait URL, the
     * previous background stays.
     */
    private void setBackground() {
        if (getPostItem() != null && getPostItem().portrait_image != null) {
            BaseNetworkManager.GetCachedImageTask getCachedImageTask = new BaseNetworkManager.GetCachedImageTask(this, getPostItem().portrait_image) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        mBgImageView.setImageBitmap(result);
                        StackBlurManager stackBlur = new StackBlurManager(result);
                        stackBlur.process(10);
                        mBgImageView.setImageBitmap(stackBlur.returnBlurredImage());
                    }
                }
            };

            getCachedImageTask.startTask();
        }
    }

    /**
     * Hides the head circle for profile pages and whenever related content is off. It never shows
     * the circle; setHeadCircle does that once a profile with a thumbnail arrives.
     */
    private void setHeader() {
        String catKey = getCategoryKey();
        String catNameSmall = getCategoryNameSmall();
        String catNameLarge = getCategoryNameLarge();

        if (catKey.equals("food_girl") || catKey.equals("blogger") || !showRelated) {
            mHeadCircleRelativeLayout.setVisibility(View.GONE);
        }

        // to display the right background.
        if (catKey.equals("blogger")) {
            catKey = "blog";
        } else if (catKey.equals("food_girl")) {
            catKey = "food";
        }

        // catKey now holds the mapped key ("blogger" becomes "blog", "food_girl" becomes "food")
        // only for this background lookup; getCategoryKey still returns the profile key.
        mHeaderBgImageView.setBackgroundResource(Categories.getHeaderBgIconId(catKey));
        setHeaderSmallTextView(catNameSmall);
        setHeaderLargeTextView(catNameLarge);
    }

    /**
     * A null title hides the line instead of leaving stale text, so callers pass null to collapse
     * a header line.
     */
    private void setHeaderSmallTextView(String title) {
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

    /**
     * The bar is used only for "food", "流行當道" and "blog". A button is fully opaque and gets a
     * click listener when ShareManager reports support for its platform, and is dimmed to half
     * opacity otherwise. setShareBar(0, true) moves the bar to its lowest position and then slides
     * it in.
     */
    private void initialShareBar() {
        String catKey = getCategoryKey();
        if (catKey.equals("food")
                || catKey.equals("流行當道")
                || catKey.equals("blog")) {
            isShareBar = true;
        } else {
            isShareBar = false;
        }

        if (isShareBar()) {
            mShareBarRelativeLayout.setBackgroundResource(Categories.getShareBarBgId(getCategoryKey()));
            setShareBar(0, true);

            if (mShareManager.isFacebookSupport()) {
                mFacebookShareButton.setAlpha(1.0f);
                mFacebookShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each share click first sends a Google Analytics event labelled with the
                        // current small and large header names.
                        GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_" + getCategoryNameSmall() + "_" + getCategoryNameLarge(), "FbShare_" + getCategoryNameLarge());
                        shareTo("facebook");
                    }
                });
            } else {
                mFacebookShareButton.setAlpha(0.5f);
            }

            if (mShareManager.isSinaSupport()) {
                mSinaShareButton.setAlpha(1.0f);
                mSinaShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_" + getCategoryNameSmall() + "_" + getCategoryNameLarge(), "WeiboShare_" + getCategoryNameLarge());
                        shareTo("sina");
                    }
                });
            } else {
                mSinaShareButton.setAlpha(0.5f);
            }

            if (mShareManager.isWeChatSupport()) {
                mWeChatShareButton.setAlpha(1.0f);
                mWeChatShareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_" + getCategoryNameSmall() + "_" + getCategoryNameLarge(), "WeChatShare_" + getCategoryNameLarge());
                        shareTo("wechat");
                    }
                });
            } else {
                mWeChatShareButton.setAlpha(0.5f);
            }
            mShareBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            mShareBarRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both related sections start hidden for each page. setRelatedInformations and setRelatedPosts
     * reveal them only when data arrives.
     */
    private void initialRelateds() {
        mRelatedInformationLayout.setVisibility(View.GONE);
        mRelatedPostsLayout.setVisibility(View.GONE);
    }

    public boolean isShareBar() {
        return isShareBar;
    }

    /**
     * Moves the bar's top edge: 0 shows it fully, and height (bar height plus offset) is its
     * lowest position. With reset, the bar jumps to height and ShareBarAnimateUp slides it back to
     * 0 after 300 ms. Otherwise dy is oldt - t: scrolling further in (dy < 0) lowers the top by
     * one offset, capped at height, and scrolling back (dy > 0) raises it by one offset, floored
     * at 0. Example with offset 10 and height 60: top 55 with dy < 0 gives 60, and top 5 with dy >
     * 0 gives 0.
     */
    private void setShareBar(int dy, boolean reset) {
        int shareBarOffset = getResources().getDimensionPixelOffset(R.dimen.detail_share_bar_offset);
        int height = getResources().getDimensionPixelOffset(R.dimen.detail_share_bar_height) + shareBarOffset;

        if (reset) {
            mShareBarRelativeLayout.setTop(height);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShareBarRelativeLayout.clearAnimation();
                            mShareBarRelativeLayout.startAnimation(new ShareBarAnimateUp(mShareBarRelativeLayout));
                        }
                    });
                }
            }, 300);
        } else {
            int top = mShareBarRelativeLayout.getTop();
            if (dy < 0) {
                if (top + shareBarOffset > height) {
                    top = height;
                } else {
                    top = top + shareBarOffset;
                }
            } else if (dy > 0) {
                if (top - shareBarOffset < 0) {
                    top = 0;
                } else {
                    top = top - shareBarOffset;
                }
            }
            mShareBarRelativeLayout.setTop(top);
        }
    }

    /**
     * Needs a non-empty thumbnail URL; otherwise the circle keeps whatever visibility setHeader
     * left. The frame art follows the category key, and a click opens the profile's post list. The
     * loaded image is wrapped in a CircleDrawable given half the bitmap's width, for example 120
     * for a 240-pixel image.
     */
    private void setHeadCircle(Profile profile) {
        if (profile != null && profile.thumbnail != null && !profile.thumbnail.equals("")) {
            mHeadCircleRelativeLayout.setVisibility(View.VISIBLE);
            mHeadCircleRelativeLayout.setOnClickListener(new HeadCircleOnClickListener(profile));
            mHeadFrameImageView.setBackgroundResource(Categories.getHeadCircleFrameId(getCategoryKey()));
            GetCachedImageTask getImageTask = new GetCachedImageTask(this, profile.thumbnail) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        int defaultBitmapSize = result.getWidth()/2;
                        CircleDrawable circleDrawable = new CircleDrawable(getResources(), result, defaultBitmapSize);
                        mHeadImageView.setImageDrawable(circleDrawable);
                    }
                }

            };
            getImageTask.startTask();
        }
    }

    /**
     * Reads the category key once during setup, so the visibility set at the end reflects the
     * launch category. Later pages adjust it through setDetailFragment.
     */
    private void initialPtrScrollView() {
        String catKey = getCategoryKey();
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// A completed pull behaves like the back button, so on a stacked page it returns
            	// to the previous article instead of finishing. A pull also clears the
            	// pull-tutorial preference.
            	GRTrackingManager.logEvent(DetailActivity.this, "Slide to Close", null);
            	
                AppApplication.sPreferences.setPTCTutorial(false);
                onBackPressed();
                mPullRefreshScrollView.onRefreshComplete();
            }
        });

        mPullRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // reset the share bar once the pull returns to the reset state, hide it while pulling.
                Utility.Log("State: " + state);
                if (state == PullToRefreshBase.State.RESET) {
                    setShareBar(0, true);
                    mShareBarRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    mShareBarRelativeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        ((CustomScrollView) mPullRefreshScrollView.getRefreshableView()).setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            // pageBottom is the last scroll position, child height minus viewport height, for
            // example 2000 - 800 = 1200. Stopping exactly there shows the pull tutorial and resets
            // the bar. At the top, the bar is brought fully up. In between, a top edge more than
            // five offsets down retracts the bar fully and anything less brings it back: with
            // offset 10, top 51 hides it and top 50 shows it.
            @Override
            public void onScrollStoped(ScrollView scrollview) {
                Utility.Log("onScrollStoped");
                // set share bar to position initialized.
                int shareBarOffset = getResources().getDimensionPixelOffset(R.dimen.detail_share_bar_offset);
                final int pageBottom = scrollview.getChildAt(0).getHeight() - scrollview.getHeight();
                if (scrollview.getScrollY() == pageBottom) {
                    showPTCTutorial();
                }

                if (isShareBar()) {
                    if (scrollview.getScrollY() == 0) {
                        if (mShareBarRelativeLayout.getTop() != 0) {
                            mShareBarRelativeLayout.clearAnimation();
                            mShareBarRelativeLayout.startAnimation(new ShareBarAnimateUp(mShareBarRelativeLayout));
                        }
                    } else if (scrollview.getScrollY() == pageBottom) {
                        setShareBar(0, true);
                    } else if (mShareBarRelativeLayout.getTop() > shareBarOffset*5) {
                        mShareBarRelativeLayout.clearAnimation();
                        mShareBarRelativeLayout.startAnimation(new ShareBarAnimateDown(mShareBarRelativeLayout));
                    } else {
                        mShareBarRelativeLayout.clearAnimation();
                        mShareBarRelativeLayout.startAnimation(new ShareBarAnimateUp(mShareBarRelativeLayout));
                    }
                }
            }


            // Runs on every scroll step, so the bar moves one offset per callback however far t
            // changed. onScrollStoped then snaps it to fully shown or fully lowered.
            @Override
            public void onScrollChanged(ScrollView scrollview, int l, int t, int oldl, int oldt) {
                // set gadient layout above to display or hide it.
                int pageBottom = scrollview.getChildAt(0).getHeight() - scrollview.getHeight();
                if (scrollview.getScrollY() < pageBottom) {
                    mGradientBottomImageView.setVisibility(View.VISIBLE);
                } else {
                    mGradientBottomImageView.setVisibility(View.INVISIBLE);
                }

                if (isShareBar()) {
                    mShareBarRelativeLayout.setVisibility(View.VISIBLE);
                    // set share bar bottom bar when the refreshable scrollview scroll down or up.
                    setShareBar(oldt-t, false);
                }
            }
        });

        mPullRefreshScrollView.getRefreshableView().setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Only the three scrollable categories show this view; the other categories get the
        // non-scrolling container.
        if (catKey.equals("food")
                || catKey.equals("流行當道")
                || catKey.equals("blog")) {
            mPullRefreshScrollView.setVisibility(View.VISIBLE);
        } else {
            mPullRefreshScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the bar's top edge from its current value down to height over 150 ms, decelerating.
     * The distance is captured in the constructor: top 20 with height 60 gives remainTop 40, so
     * the top is 40 at the halfway point. willChangeBounds returns true because setTop changes the
     * view's bounds, not only its drawing.
     */
    private class ShareBarAnimateDown extends Animation {

        private static final int DURATION = 150;

        private View mView;

        private int initialTop;
        private int remainTop;

        public ShareBarAnimateDown(View view) {
            int shareBarOffset = getResources().getDimensionPixelOffset(R.dimen.detail_share_bar_offset);
            int height = getResources().getDimensionPixelOffset(R.dimen.detail_share_bar_height) + shareBarOffset;

            mView = view;
            initialTop = view.getTop();
            remainTop = height - view.getTop();

            setDuration(DURATION);
            setInterpolator(new DecelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.setTop(initialTop + (int) (remainTop * interpolatedTime));
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Brings the top edge from its captured value back to 0 over 150 ms, accelerating. Starting
     * from 60, a quarter of the way in gives 45. Callers clear any running animation first so that
     * two animations do not write the top at once.
     */
    private class ShareBarAnimateUp extends Animation {

        private static final int DURATION = 150;

        private View mView;

        private int remainTop;

        public ShareBarAnimateUp(View view) {
            mView = view;
            remainTop = view.getTop();

            setDuration(DURATION);
            setInterpolator(new AccelerateInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mView.setTop((int) (remainTop * (1 - interpolatedTime)));
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Makes the fragment current and records a back-stack entry before the transaction commits.
     * Scrollable categories always record one, storing the "detail_item" argument, so such a
     * fragment must carry arguments. Other categories record one only when the fragment carries a
     * "posts" list, so a "香港十大" page records none.
     */
    public void startFragment(Fragment fragment) throws Exception {
        if (fragment != null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            mDetailFragment = fragment;
            String key = getCategoryKey();

            if (key.equals("food")
                    || key.equals("流行當道")
                    || key.equals("blog")) {

                DetailBackStackItem item = new DetailBackStackItem();
                item.postItem = mPostItem;
                item.categoryKey = getCategoryKey();
                item.categoryId = getCategoryId();
                item.largeName= getCategoryNameLarge();
                item.smallName = getCategoryNameSmall();
                Serializable temp = fragment.getArguments().getSerializable("detail_item");
                if (temp instanceof CoverflowDetailItem) {
                    item.detailItem = (CoverflowDetailItem) temp;
                } else {
                    item.detailItem = (DetailItem) temp;
                }
                item.isProfile = false;

                mBackStack.add(item);
                t.replace(R.id.fl_detail_scrollable_fragment_container, mDetailFragment);
            } else {
                SimplePost post = (SimplePost) fragment.getArguments().getSerializable("posts");
                if (post != null) {
                    DetailBackStackItem item = new DetailBackStackItem();
                    item.categoryKey = getCategoryKey();
                    item.categoryId = getCategoryId();
                    item.largeName= getCategoryNameLarge();
                    item.smallName = getCategoryNameSmall();
                    item.postItem = mPostItem;
                    item.simplePost = post;
                    item.isProfile = true;
                    mBackStack.add(item);
                }

                t.replace(R.id.fl_detail_non_scrollabe_fragment_container, mDetailFragment);
            }
            t.commit();
        }
    }

    /**
     * Acts only on a restore, when the framework has re-created the last fragment in its
     * container; this picks that fragment up into mDetailFragment.
     */
    private void setDetailFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String key = getCategoryKey();
            setDetailFragment(key);
        }
    }

    /**
     * Looks up whatever fragment sits in this key's container and shows only that container. On a
     * new page the lookup can return null until startFragment fills it.
     */
    private void setDetailFragment(String key) {
        if (key != null) {
            if (key.equals("food") || key.equals("流行當道") || key.equals("blog")) {
                mDetailFragment = getSupportFragmentManager().findFragmentById(R.id.fl_detail_scrollable_fragment_container);
                mPullRefreshScrollView.setVisibility(View.VISIBLE);
                mNonScorllFrameLayout.setVisibility(View.GONE);
            } else {
                mDetailFragment = getSupportFragmentManager().findFragmentById(R.id.fl_detail_non_scrollabe_fragment_container);
                mPullRefreshScrollView.setVisibility(View.GONE);
                mNonScorllFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the post-list fragment for a profile page: the header is reset, then its two lines
     * are overwritten with the profile's category title and name. The cast to FoodGirlPost or
     * BloggerPost expects the list to come from the matching task. Keys other than "food_girl" and
     * "blogger" create no fragment and leave mPosts unchanged.
     */
    private void setDetail(SimplePost posts) {
        Fragment fragment = null;
        String key = getCategoryKey();
        getCategoryId();
        
        if (key.equals("food_girl")) {
            FoodGirl foodGirl = ((FoodGirlPost) posts).foodGirl;
            
            setHeader();
            setHeaderSmallTextView(foodGirl.full_cat_title);
            setHeaderLargeTextView(foodGirl.name);
            
            fragment = new FoodGirlPostFragment();
        } else if (key.equals("blogger")) {
            Blogger blogger = ((BloggerPost)posts).blogger;
            
            setHeader();
            setHeaderSmallTextView(blogger.full_cat_title);
            setHeaderLargeTextView(blogger.name);
            
            fragment = new BloggerPostFragment();
        }

        if (fragment != null) {
            mPosts = posts;

            Bundle bundle = new Bundle();
            bundle.putString("category_key", getCategoryKey());
            bundle.putString("category_id", getCategoryId());
            bundle.putSerializable("posts", mPosts);
            fragment.setArguments(bundle);

            try {
                startFragment(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String catKey = getCategoryKey();
        if (catKey.equals("food_girl")
                || catKey.equals("blogger")) {
            mCurrentViewType = "List View";
        }
    }

    /**
     * Picks the fragment for an article. "blog" gets a simple fragment with the blogger's name,
     * the tutorial and the optional head circle. "香港十大" gets the top-ten fragment with no share
     * content or related info. "food" and "流行當道" get a coverflow fragment when there is more than
     * one image or the item is already a coverflow item: two images give coverflow, one gives
     * simple. Any other key creates no fragment.
     */
    private void setDetail(DetailItem item) {
        String key = getCategoryKey();
        Fragment fragment = null;
        if (!key.equals("food") && !key.equals("流行當道")) {
            if (key.equals("blog")) {
                setHeaderLargeTextView(((BlogDetailItem)item).blogger.name);
                
                if (showRelated) {
                    setHeadCircle(((BlogDetailItem)item).blogger);
                }
                showBlogTutorial();
                fragment = new SimpleDetailFragment();
                setShareContent(item);
                if (showRelated) {
                    setRelatedInformations(item.restaurants, item.couponIds);
                }
                
                if (mTrackingEvent != null) {
	                GRTrackingManager.logEvent(DetailActivity.this, mTrackingEvent, GRTrackingManager.getFlurryMap("Blogger", ((BlogDetailItem)item).blogger.name));
                }
            } else if (key.equals("香港十大")) {
                fragment = new HKTop10DetailFragment();
                ((HKTop10DetailFragment) fragment).setLargeTitle(getCategoryNameLarge());
            }
        } else {
            // Only FoodDetailItem and FoodCoverflowDetailItem supply a profile for the head circle
            // here.
            if (item instanceof FoodDetailItem && showRelated) {
                setHeadCircle(((FoodDetailItem) item).foodGirl);
            } else if (item instanceof FoodCoverflowDetailItem && showRelated) {
                setHeadCircle(((FoodCoverflowDetailItem) item).foodGirl);
            }

            if (item.videoImages.size() > 1 || item instanceof CoverflowDetailItem) {
                fragment = new CoverflowDetailFragment();
            } else {
                fragment = new SimpleDetailFragment();
            }
            setShareContent(item);
            if (showRelated) {
                setRelatedInformations(item.restaurants, item.couponIds);
            }
        }

        // to set the full_cat_title for detail fragment
        item.full_cat_title = getPostItem().full_cat_title;

        // A non-empty cat_id on the item wins over the page's category id. The top-ten flag is
        // copied from the live bundle, so a page reloaded by refreshHKTop10AfterVote receives
        // true.
        if (fragment != null) {
            Bundle bundle = new Bundle();
            if (item.cat_id != null && !item.cat_id.equals("")) {
                bundle.putString("category_id", item.cat_id);
            } else {
                bundle.putString("category_id", getCategoryId());
            }
            if (key.equals("香港十大")) {
                bundle.putBoolean("to_top10_result", getArguments().getBoolean("to_top10_result", false));
            }
            bundle.putSerializable("detail_item", item);
            fragment.setArguments(bundle);

            try {
                startFragment(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or blank title falls back to the post item's title, while caption keeps the item's
     * raw title. The image is the first videoImages entry when any exist, and the description and
     * link come straight from the item.
     */
    public void setShareContent(DetailItem item) {
        if (item != null) {
            BaseSocialMediaHelper.ShareContent shareContent = new BaseSocialMediaHelper.ShareContent();
            mShareContent = shareContent;
            shareContent.title = item.title;
            if (shareContent.title == null  || shareContent.title.trim().isEmpty()) {
                shareContent.title = getPostItem().title;
            }
            shareContent.caption = item.title;
            shareContent.description = item.content;
            if (item.videoImages != null && item.videoImages.size() > 0) {
                shareContent.imageUrl = item.videoImages.get(0).image;
            }
            shareContent.link = item.share_link;

            Utility.Log("ShareContent title: " + item.title);
            Utility.Log("ShareContent description: " + item.content);
            Utility.Log("ShareContent link: " + item.share_link);
        }
    }

    /**
     * Rebuilds the related block from scratch: a restaurant header with one row per restaurant,
     * then a header with one row per coupon id. Restaurant rows get Google Analytics labels from
     * the second title segment, so "A•B" gives "Content_B_" and "MakeGathering_B_"; with no bullet
     * they get none. The block becomes visible when either list is non-empty, and the new coupon
     * views are assigned to mRelatedCoupons.
     */
    public void setRelatedInformations(ArrayList<Restaurant> restaurants, ArrayList<String> coupons) {
    	String[] names = getPostItem().full_cat_title.split("•");
    	
        Utility.Log(String.format("Related Restaurants & Coupons %d %d", restaurants == null ? 0 : restaurants.size(), coupons == null ? 0 : coupons.size()));
        mRelatedInformationLayout.removeAllViews();
        
        if (restaurants != null && restaurants.size() > 0) {
            View headView = View.inflate(this, R.layout.component_detail_activity_related_text, null);
            ((TextView)headView.findViewById(R.id.text_detail_related_info)).setText(R.string.related_food_info);
            mRelatedInformationLayout.addView(headView);
            for (Restaurant restaurant : restaurants) {
                RelatedRestaurant relatedRestaurant = new RelatedRestaurant(this);
                relatedRestaurant.setRestaurant(restaurant);
                if (names.length >= 2) {
                    relatedRestaurant.setGAContent("Content_"+names[1]+"_", "MakeGathering_"+names[1]+"_");
                }
                mRelatedInformationLayout.addView(relatedRestaurant);
            }
            mRelatedInformationLayout.setVisibility(View.VISIBLE);
        }
        
        if (coupons != null && coupons.size() > 0) {
        	View headView = View.inflate(this, R.layout.component_detail_activity_related_text, null);
        	mRelatedInformationLayout.addView(headView);
        	mRelatedCoupons = new ArrayList<RelatedCoupon>();
        	for (String id : coupons) {
                RelatedCoupon relatedCoupon = new RelatedCoupon(this);
                relatedCoupon.setCouponId(id);
                mRelatedCoupons.add(relatedCoupon);
                mRelatedInformationLayout.addView(relatedCoupon);
            }
        	mRelatedInformationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders each post through PostListviewAdapter.getView without a list view and attaches a
     * listener that opens that post in place. The block stays hidden while the reload prompt is
     * showing, so a failed detail does not show related posts below it.
     */
    private void setRelatedPosts(final ArrayList<PostItem> posts) {
        if (posts != null && posts.size() > 0) {
            mRelatedPostsLayout.removeAllViews();
            PostListviewAdapter adapter = new PostListviewAdapter(this);
            adapter.setDataList(posts);
            for (int i=0; i<posts.size(); i++) {
                View view = adapter.getView(i, null, null);
                view.setOnClickListener(new RelatedPostItemClickListener(posts.get(i)));
                if (view != null) mRelatedPostsLayout.addView(view);
            }
            if (mReload.getVisibility() != View.VISIBLE) {
                mRelatedPostsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class RelatedPostItemClickListener implements View.OnClickListener {

        private PostItem mItem;

        public RelatedPostItemClickListener(PostItem item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            // Goes through toDetail, which reuses this activity instead of starting a new one.
            if (mItem != null) {
                GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "PerhapsInterest", "InterestCat");
                toDetail(mItem);

            }
        }
    }

    // switch to call different task objects.
    private void getDetail(String key, String postId) {
        // Routes by category key to one fetcher. "food" posts whose sub_cat is "food_girl" use the
        // food-girl detail task. For "blogger" and "food_girl", refreshContent passes the
        // profile's category_id as postId. An unlisted key starts nothing and leaves the loading
        // state as it was.
        Utility.Log("getDetail postId: " + postId);
        if (key.equals("food")) {
            if ("food_girl".equals(getPostItem().sub_cat)) {
                getFoodGirlDetail(postId);
            } else {
                getFoodDetail(postId);
            }
        } else if (key.equals("流行當道")) {
            getTrendDetail(postId);
        } else if (key.equals("blog")) {
            getBlogDetail(postId);
        } else if (key.equals("香港十大")) {
            getHkTop10Detail(postId);
        } else if (key.equals("blogger")) {
            getBloggerPost(postId);
        } else if (key.equals("food_girl")) {
            getFoodGirlPost(postId);
        }
    }

    // switch to call different task objects.
    private void getDetail() {
        // Uses the current post item's post_id, so mPostItem must already point at the post to
        // load.
        String key = getCategoryKey();
        String postId = getPostItem().post_id;
        getDetail(key, postId);
    }

    private void getFoodDetail(final String id) {
        // A non-empty coverflow value on the post selects the coverflow request, and its result
        // gets the intro entry through insertCoverflowIntroItem; otherwise the plain request is
        // used. Any earlier request of the same kind is cancelled and dropped first. getTopPost
        // runs in both cases.
        if (getPostItem().coverflow != null && !getPostItem().coverflow.equals("")) {
            if (mGetFoodCoverflowDetailByIdTask != null) {
                mGetFoodCoverflowDetailByIdTask.cancelTask();
                mGetFoodCoverflowDetailByIdTask = null;
            }

            mGetFoodCoverflowDetailByIdTask = new GetFoodCoverflowDetailByIdTask(id, getPostItem().coverflow) {
                @Override
                protected void onPreExecute() {
                    mReload.setVisibility(View.INVISIBLE);
                    mProgressLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final CoverflowDetailItem result) {
                    super.onPostExecute(result);
                    mProgressLoading.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        setDetail(insertCoverflowIntroItem(getPostItem(), result));
                    } else {
                        // The retry listener captures the same id, so pressing reload repeats this
                        // request and hides the related posts while failed.
                        mReload.setReloadClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getFoodDetail(id);
                            }
                        });

                        mReload.setVisibility(View.VISIBLE);
                        mRelatedPostsLayout.setVisibility(View.GONE);
                    }
                }
            };

            mGetFoodCoverflowDetailByIdTask.startTask();
        } else {
            if (mGetFoodDetailByIdTask != null) {
                mGetFoodDetailByIdTask.cancelTask();
                mGetFoodDetailByIdTask = null;
            }

            mGetFoodDetailByIdTask = new GetFoodDetailByIdTask(id) {
                @Override
                protected void onPreExecute() {
                    mReload.setVisibility(View.INVISIBLE);
                    mProgressLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final DetailItem result) {
                    super.onPostExecute(result);
                    mProgressLoading.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        setDetail(result);

                    } else {
                        mReload.setReloadClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getFoodDetail(id);
                            }
                        });

                        mReload.setVisibility(View.VISIBLE);
                        mRelatedPostsLayout.setVisibility(View.GONE);
                    }
                }
            };

            mGetFoodDetailByIdTask.startTask();
        }

        getTopPost();
    }

    private void getFoodGirlDetail(final String id) {
        // Follows the coverflow branch of getFoodDetail but does not check the post's coverflow
        // field; the result still goes through insertCoverflowIntroItem.
        if (mGetFoodGirlDetailByIdTask != null) {
            mGetFoodGirlDetailByIdTask.cancelTask();
            mGetFoodGirlDetailByIdTask = null;
        }

        mGetFoodGirlDetailByIdTask = new GetFoodGirlDetailByIdTask(id) {
            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final CoverflowDetailItem result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    setDetail(insertCoverflowIntroItem(getPostItem(), result));
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFoodGirlDetail(id);
                        }
                    });
                    mReload.setVisibility(View.VISIBLE);
                    mRelatedPostsLayout.setVisibility(View.GONE);
                }
            }
        };

        mGetFoodGirlDetailByIdTask.startTask();

        getTopPost();
    }

    private void getTrendDetail(final String id) {
    	// Mirrors getFoodDetail for the "流行當道" key, using the trend tasks.
    	if (getPostItem().coverflow != null && !getPostItem().coverflow.equals("")) {
            if (mGetTrendCoverflowDetailByIdTask != null) {
                mGetTrendCoverflowDetailByIdTask.cancelTask();
                mGetTrendCoverflowDetailByIdTask = null;
            }

            mGetTrendCoverflowDetailByIdTask = new GetTrendCoverflowDetailByIdTask(id, getPostItem().coverflow) {
                @Override
                protected void onPreExecute() {
                    mReload.setVisibility(View.INVISIBLE);
                    mProgressLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final CoverflowDetailItem result) {
                    super.onPostExecute(result);
                    mProgressLoading.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        setDetail(insertCoverflowIntroItem(getPostItem(), result));
                    } else {
                        mReload.setReloadClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTrendDetail(id);
                            }
                        });

                        mReload.setVisibility(View.VISIBLE);
                        mRelatedPostsLayout.setVisibility(View.GONE);
                    }
                }
            };

            mGetTrendCoverflowDetailByIdTask.startTask();
        }  else {
            if (mGetTrendDetailByIdTask != null) {
                mGetTrendDetailByIdTask.cancelTask();
                mGetTrendDetailByIdTask = null;
            }

            mGetTrendDetailByIdTask = new GetTrendDetailByIdTask(id) {
                @Override
                protected void onPreExecute() {
                    mReload.setVisibility(View.INVISIBLE);
                    mProgressLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(final DetailItem result) {
                    super.onPostExecute(result);
                    mProgressLoading.setVisibility(View.INVISIBLE);
                    if (result != null) {
                        setDetail(result);
                    } else {
                        mReload.setReloadClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getTrendDetail(id);
                            }
                        });

                        mReload.setVisibility(View.VISIBLE);
                        mRelatedPostsLayout.setVisibility(View.GONE);
                    }
                }
            };

            mGetTrendDetailByIdTask.startTask();
        }

        getTopPost();
    }

    private void getBlogDetail(final String id) {
        // On success the result reaches setDetail, whose "blog" branch treats it as a
        // BlogDetailItem to read the blogger.
        if (mGetBlogDetailByIdTask != null) {
            mGetBlogDetailByIdTask.cancelTask();
            mGetBlogDetailByIdTask = null;
        }

        mGetBlogDetailByIdTask = new GetBlogDetailByIdTask(id) {
            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final BlogDetailItem result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    setDetail(result);
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBlogDetail(id);
                        }
                    });

                    mReload.setVisibility(View.VISIBLE);
                    mRelatedPostsLayout.setVisibility(View.GONE);
                }

            }
        };
        mGetBlogDetailByIdTask.startTask();

        getTopPost();
    }

    private void getHkTop10Detail(final String id) {
        // Unlike the article fetchers, this neither starts getTopPost nor hides the related posts
        // on failure.
        if (mGetHKTop10DetailTask != null) {
            mGetHKTop10DetailTask.cancelTask();
            mGetHKTop10DetailTask = null;
        }

        mGetHKTop10DetailTask = new GetHKTop10DetailTask(id) {
            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final HKTop10DetailItem result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    setDetail(result);
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getHkTop10Detail(id);
                        }
                    });

                    mReload.setVisibility(View.VISIBLE);
                }

            }
        };
        mGetHKTop10DetailTask.startTask();
    }

    // the task object to get the top-post list for the related posts
    private void getTopPost() {
        // Runs only while showRelated is true, so pages opened from a related post skip it.
        // Results are applied 1500 ms after they arrive, through runOnUiThread, and a null result
        // shows nothing.
        if (showRelated) {
            Utility.Log("getTopPost");
            if (mGetTopPostTask != null) {
                mGetTopPostTask.cancelTask();
                mGetTopPostTask = null;
            }

            mGetTopPostTask = new GetTopPostTask() {
                @Override
                protected void onPostExecute(final ArrayList<PostItem> result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        // show the related posts after a short delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setRelatedPosts(result);
                                    }
                                });
                            }
                        }, 1500);
                    }
                }
            };

            mGetTopPostTask.startTask();
        }
    }

    // to insert the post's intro entry at the front of the coverflow detail item
    private CoverflowDetailItem insertCoverflowIntroItem(PostItem postItem, CoverflowDetailItem coverflowDetailItem) {
        // For any postType other than "1", sets the item title and puts the post's title, text and
        // thumbnail at index 0 of both videoImages and coverflow, so each entry keeps the same
        // index in both lists. The item is changed in place and also returned.
        Utility.Log("insertCoverflowIntroItem: postType: " + postItem.postType);
        // note: post type 1 already contains the intro entry.
        if (!"1".equals(postItem.postType)) {
            coverflowDetailItem.title = postItem.title;

            DetailItem introItem = new DetailItem();
            introItem.title = postItem.title;
            introItem.content = postItem.post_content;
            DetailItem.VideoImage videoImage =  new DetailItem.VideoImage();
            videoImage.image = postItem.thumbnail;

            coverflowDetailItem.videoImages.add(0, videoImage);
            coverflowDetailItem.coverflow.add(0, introItem);
        }

        return coverflowDetailItem;
    }


    private class HeadCircleOnClickListener implements View.OnClickListener {

        private Profile mProfile;

        public HeadCircleOnClickListener(Profile profile) {
            mProfile = profile;
        }

        @Override
        public void onClick(View v) {
            // Opens the profile's post list in this activity. The profile's runtime type picks
            // between blogger and food girl, and any other type does nothing.
            if (mProfile != null) {
                Bundle bundle = new Bundle();
                bundle.putString("category_name_small", getCategoryNameSmall());
                bundle.putString("category_name_large", mProfile.name);
                
                if (mProfile instanceof Blogger) {
                	toBloggerPost((Blogger) mProfile);
                } else if (mProfile instanceof FoodGirl) {
                	toFoodGirlPost((FoodGirl) mProfile);
                }
            }
        }
    }

    /**
     * Passes the URL under "url". A failed startActivity is printed and ignored.
     */
    public void toImageEnlarge(String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", imageUrl);
        Intent intent = new Intent();
        intent.setClass(this, EnlargeImageActivity.class);
        intent.putExtras(bundle);

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toVideoPlayer(String videoUrl) {
    	// Logs the video events with the same title-segment rules as onCreate and starts the timed
    	// "Video Viewed" event before opening the player, with the URL under "video url". The
    	// Google Analytics label uses the first two segments: "A•B" gives "Content_A_B" and
    	// "Video_B".
    	GRTrackingManager.logEvent(DetailActivity.this, "Video Viewed", GRTrackingManager.getFlurryMap("Title", getPostItem().title));
    	
    	String[] names = getPostItem().full_cat_title.split("•");
        GRTrackingManager.logEvent(DetailActivity.this, "Video Viewed", GRTrackingManager.getFlurryMap("Category", Categories.getCategoryNameByKey(getCategoryKey())));
    	if (names.length >= 2) {
    		GRTrackingManager.logEvent(DetailActivity.this, "Video Viewed", GRTrackingManager.getFlurryMap("Sub-Category", names[1]));
    		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Content_"+names[0]+"_"+names[1], "Video_"+names[1]);
    	}
    	if (names.length >= 3) {
    		GRTrackingManager.logEvent(DetailActivity.this, "Video Viewed", GRTrackingManager.getFlurryMap("Second Level Sub-Category", names[2]));
    	}
    	
    	GRTrackingManager.logEventTimeStart("Video Viewed", null);
    	
        Intent intent = new Intent();
        intent.setClass(this, IMAVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("video url", videoUrl);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareHKTop10To(DetailItem detailItem, String option) {
        // The given item replaces the share content before sharing, so later taps on the share bar
        // share this item as well.
        setShareContent(detailItem);
        shareTo(option);
    }

    public void shareTo(String option) {
        shareTo(option, null);
    }

    public void shareTo(String option, BaseSocialMediaHelper.OnSocialMediaCallbackListener listener) {
        // Does nothing until setShareContent has run. Only "facebook", "sina" and "wechat" log
        // tracking events, but any option is still handed to ShareManager.
        if (getShareContent() != null) {
			String event = null;
	        if ("facebook".equals(option)) {
	        	event = "Facebook Sharing";
	        } else if ("sina".equals(option)) {
	        	event = "Weibo Sharing";
	        } else if ("wechat".equals(option)) {
	        	event = "WeChat Sharing";
	        }
	        
	        if (event != null) {
				GRTrackingManager.logEvent(DetailActivity.this, event, GRTrackingManager.getFlurryMap("Article", getPostItem().title));
				
		        GRTrackingManager.logEvent(DetailActivity.this, event, GRTrackingManager.getFlurryMap("Category", Categories.getCategoryNameByKey(getCategoryKey())));
		        String[] names = getPostItem().full_cat_title.split("•");
		        if (names.length >= 2) {
		        	GRTrackingManager.logEvent(DetailActivity.this, event, GRTrackingManager.getFlurryMap("Sub-Category", names[1]));
		        }
		        if (names.length >= 3) {
		        	GRTrackingManager.logEvent(DetailActivity.this, event, GRTrackingManager.getFlurryMap("Second Level Sub-Category", names[2]));
		        }
	        }
        	
            mShareManager.share(option, getShareContent(), listener);
        }
    }

    public BaseSocialMediaHelper.ShareContent getShareContent() {
        return mShareContent;
    }

    private void handleHKTop10VotedActivityResult(Bundle bundle) {
        // Reloads only when the returned extras carry to_top10_result set to true; a null bundle
        // or a false flag leaves the page unchanged.
        if (bundle != null) {
            boolean toTop10Result = bundle.getBoolean("to_top10_result", false);
            if (toTop10Result) {
                refreshHKTop10AfterVote();
            }
        }
    }

    private void handleHKTop10VotedWithShareActivityResult(Bundle bundle) {
        if (bundle != null) {
            // Any requested reload starts before the share, which uses the detail item and
            // platform returned in the extras.
            boolean toTop10Result = bundle.getBoolean("to_top10_result", false);
            String sharePlatform = bundle.getString("share_platform");
            DetailItem detailItem = (DetailItem) bundle.getSerializable("detail_item");

            if (toTop10Result) {
                refreshHKTop10AfterVote();
            }

            shareHKTop10To(detailItem, sharePlatform);
        }
    }

    private void getBloggerPost(final String bloggerId) {
        // Fetches the blogger's post list. Success goes to setDetail(SimplePost), and failure
        // offers a retry with the same id.
        if (mGetBloggerPostTask != null) {
            mGetBloggerPostTask.cancelTask();
            mGetBloggerPostTask = null;
        }

        mGetBloggerPostTask = new GetBloggerPostTask(bloggerId) {
            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final BloggerPost result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    setDetail(result);
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBloggerPost(bloggerId);
                        }
                    });
                    mReload.setVisibility(View.VISIBLE);
                }
            }
        };

        mGetBloggerPostTask.startTask();
    }

    private void getFoodGirlPost(final String girlId) {
        // The list is shown only after the profile's gallery cover image loads. If that image
        // fails, the same reload prompt appears as for a failed list request, and retry fetches
        // both again.
        Utility.Log("getFoodGirlPost: " + girlId);
        if (mGetFoodGirlPostTask != null) {
            mGetFoodGirlPostTask.cancelTask();
            mGetFoodGirlPostTask = null;
        }

        mGetFoodGirlPostTask = new GetFoodGirlPostTask(girlId) {
            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final FoodGirlPost result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                if (result != null) {
                    GetCachedImageTask getImageTask = new GetCachedImageTask(DetailActivity.this, result.foodGirl.galleryCoverImage) {
                        @Override
                        protected void onPostExecute(Bitmap image) {
                            super.onPostExecute(image);
                            if (image != null) {
                                setDetail(result);
                            } else {
                                mReload.setReloadClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getFoodGirlPost(girlId);
                                    }
                                });
                                mReload.setVisibility(View.VISIBLE);
                            }

                        }
                    };
                    getImageTask.startTask();
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getFoodGirlPost(girlId);
                        }
                    });
                    mReload.setVisibility(View.VISIBLE);
                }
            }
        };

        mGetFoodGirlPostTask.startTask();
    }

    private void refreshContent(Bundle bundle) {
        // Installs a new category bundle and redraws the page in place. showRelated defaults to
        // true when "category-show-relate" is absent, as it is in profile bundles. Profile keys
        // fetch by category_id, and every other key fetches by the post item's post_id.
        String key = bundle.getString("category_key", null);
        String id = bundle.getString("category_id", null);
        showRelated = bundle.getBoolean("category-show-relate", true);
        mCategoryBundle = bundle;

        setBackground();
        setHeader();
        initialShareBar();
        initialRelateds();
        setDetailFragment(key);

        if (key.equals("food_girl") || key.equals("blogger")) {
            getDetail(key, id);
        } else {
            getDetail();
        }
    }

    public void toDetail(PostItem item) {
        // Opens a post inside this activity, unless the post has a non-empty lifeSpecialUrl, in
        // which case the in-app browser is started. The current bundle is changed in place rather
        // than copied. mPostItem is set directly because getPostItem would otherwise keep
        // returning the cached previous post.
        if (item != null) {
            getCategoryKey();

            if (item.lifeSpecialUrl != null && !item.lifeSpecialUrl.equals("")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("post_item", item);
                bundle.putString("browser_url", item.lifeSpecialUrl);
                Intent intent = new Intent();
                intent.setClass(this, InAppBrowserActivity.class);
                intent.putExtras(bundle);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle bundle = getArguments();
                bundle.putSerializable("post_item", item);
                String key = item.main_cat;

                // Blog posts use the full category title as the small header and no large header;
                // setDetail later fills the large line with the blogger's name.
                if ("blog".equals(key) || "blogger".equals(key)) {
                    bundle.putString("category_key", "blog");
                    bundle.putString("category_name_small", item.full_cat_title);
                    bundle.putString("category_name_large", null);
                } else {
                    String[] catNames = item.full_cat_title.split("\u2022");
                    String smallHeaderName = null;
                    String largeHeaderName = null;

                    // to set the small and large name for detail header
                    if (item.main_cat.equals("blog")) {
                        for (int i=0; i<catNames.length; i++) {
                            if (smallHeaderName == null) {
                                smallHeaderName = catNames[i].trim();
                            } else {
                                smallHeaderName = smallHeaderName + "•" + catNames[i].trim();
                            }
                        }
                    } else {
                        // The last bullet segment becomes the large header, and the rest, rejoined
                        // with bullets, the small one: "A • B • C" gives large "C" and small
                        // "A•B". A title with no bullet gives the whole title as large and a null
                        // small header.
                        largeHeaderName = catNames[catNames.length-1].trim();
                        for (int i=0; i<catNames.length-1; i++) {
                            if (smallHeaderName == null) {
                                smallHeaderName = catNames[i].trim();
                            } else {
                                smallHeaderName = smallHeaderName + "•" + catNames[i].trim();
                            }
                        }
                    }

                    bundle.putString("category_key", item.main_cat);
                    bundle.putString("category_name_small", smallHeaderName);
                    bundle.putString("category_name_large", largeHeaderName);
                }

                // Pages reached this way hide the head circle and the related sections.
                bundle.putBoolean("category-show-relate", false);
                mPostItem = item;
                refreshContent(bundle);
            }
        }
    }

    /**
     * Falls back to the intent extras only until a bundle has been installed. After that the
     * installed bundle is returned, and changes to it are seen by every getter.
     */
    public Bundle getArguments() {
        if (mCategoryBundle == null) {
            mCategoryBundle = getIntent().getExtras();
        }
        return mCategoryBundle;
    }

    /**
     * Re-read from the bundle on each call, so the field only holds the last value seen; it keeps
     * its old value when there are no arguments.
     */
    public String getCategoryKey() {
        if (getArguments() != null) {
            mCategoryKey = getArguments().getString("category_key");
        }
        Utility.Log("getCategoryKey(): " + mCategoryKey);
        return mCategoryKey;
    }

    public String getCategoryId() {
        if (getArguments() != null) {
            mCategoryId = getArguments().getString("category_id");
        }
        Utility.Log("getCategoryId(): " + mCategoryId);
        return mCategoryId;
    }

    public String getCategoryNameSmall() {
        if (getArguments() != null) {
            mCategoryNameSmall = getArguments().getString("category_name_small");
        }
        Utility.Log("getCategoryNameSmall(): " + mCategoryNameSmall);
        return mCategoryNameSmall;
    }

    public String getCategoryNameLarge() {
        if (getArguments() != null) {
            mCategoryNameLarge = getArguments().getString("category_name_large");
        }
        Utility.Log("getCategoryNameLarge(): " + mCategoryNameLarge);
        return mCategoryNameLarge;
    }

    /**
     * Unlike the category getters, this reads the bundle only while mPostItem is null, so
     * replacing the bundle does not change the post. Callers that switch posts assign mPostItem
     * directly.
     */
    public PostItem getPostItem() {
        if (mPostItem == null && getArguments() != null) {
            mPostItem = (PostItem) getArguments().getSerializable("post_item");
        }
        return mPostItem;
    }
    
    public Blogger getBlogger() {
        if (mBlogger == null && getArguments() != null) {
            mBlogger = (Blogger) getArguments().getSerializable("blogger");
        }
        return mBlogger;
    }
    
    public FoodGirl getFoodGirl() {
        if (mFoodGirl == null && getArguments() != null) {
            // Reads the "food_gril" key, the same key that toFoodGallery writes.
            mFoodGirl = (FoodGirl) getArguments().getSerializable("food_gril");
        }
        return mFoodGirl;
    }

    /**
     * Opens the gallery as a separate activity, with the profile under "food_gril" and the
     * profile's name as the large header.
     */
    public void toFoodGallery(FoodGirl foodGirl) {
        Bundle bundle = new Bundle();
        bundle.putString("category_name_small", "飲食在線•" + getString(R.string.food_girl_gallery));
        bundle.putString("category_name_large", foodGirl.name);
        bundle.putSerializable("food_gril", foodGirl);

        Intent intent = new Intent();
        intent.setClass(this, FoodGirlGalleryActivity.class);
        intent.putExtras(bundle);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toFoodGirlPost(FoodGirl foodGirl) {
        // Switches this screen to the food girl's post list. The bundle has no post_item, so the
        // current mPostItem stays, and it has no "category-show-relate", so related content is on
        // again.
        if (foodGirl != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category_key", "food_girl");
            bundle.putString("category_id", foodGirl.id);
            bundle.putString("category_name_small", "飲食在線");
            bundle.putString("category_name_large", foodGirl.name);

            refreshContent(bundle);
        }
    }
    
    public void toBloggerPost(Blogger blogger) {
        if (blogger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category_key", "blogger");
            bundle.putString("category_id", blogger.id);
            bundle.putString("category_name_small", "博客巡行");
            bundle.putString("category_name_large", blogger.name);

            refreshContent(bundle);
        }
    }

    /**
     * Cancels the detail and top-post requests held in fields and nulls each one, then destroys
     * the coupon views and drops their list.
     */
    private void termainateTasks() {
        if (mGetFoodDetailByIdTask != null) {
            mGetFoodDetailByIdTask.cancelTask();
            mGetFoodDetailByIdTask = null;
        }

        if (mGetFoodCoverflowDetailByIdTask != null) {
            mGetFoodCoverflowDetailByIdTask.cancelTask();
            mGetFoodCoverflowDetailByIdTask = null;
        }

        if (mGetTrendDetailByIdTask != null) {
            mGetTrendDetailByIdTask.cancelTask();
            mGetTrendDetailByIdTask = null;
        }

        if (mGetFoodGirlDetailByIdTask != null) {
            mGetFoodGirlDetailByIdTask.cancelTask();
            mGetFoodGirlDetailByIdTask = null;
        }

        if (mGetTrendCoverflowDetailByIdTask != null) {
            mGetTrendCoverflowDetailByIdTask.cancelTask();
            mGetTrendCoverflowDetailByIdTask = null;
        }

        if (mGetBlogDetailByIdTask != null) {
            mGetBlogDetailByIdTask.cancelTask();
            mGetBlogDetailByIdTask = null;
        }

        if (mGetHKTop10DetailTask != null) {
            mGetHKTop10DetailTask.cancelTask();
            mGetHKTop10DetailTask = null;
        }

        if (mGetTopPostTask != null) {
            mGetTopPostTask.cancelTask();
            mGetTopPostTask = null;
        }
        
        if (mRelatedCoupons != null) {
        	for (RelatedCoupon temp : mRelatedCoupons) {
        		temp.destroy();
        	}
        	
        	mRelatedCoupons.clear();
        	mRelatedCoupons = null;
        }
    }

    /**
     * The header image and the back button share this listener, so both act like the system back
     * key, including the in-activity back stack.
     */
    private class BackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }
}
