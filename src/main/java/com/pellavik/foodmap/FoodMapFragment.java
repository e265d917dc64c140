/*
 * Hosts a two-page food map screen: a pager with a "my map" page and a "following" page, a header
 * showing the user's Facebook thumbnail and cover photo, and a settings toggle button.
 * connectViews wires the pager, its tab strip and the header views. Page changes restyle the tab
 * labels, record the current page in inWhichFragment and hide the settings button on the following
 * page. The toggle flips isSetting, swaps the button image and passes the new state to the my-map
 * page while it is showing. When logged in, the cover URL is requested from the Graph API, then
 * the image is loaded by a background task and set on the cover view.
 */
package com.pellavik.foodmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.fenvolor.AppApplication;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.menu.Categories;
import com.pellavik.util.RoundFacebookImageView;

import org.json.JSONObject;

public class FoodMapFragment extends BaseFacebookFragment {

    public static final int MAX_NOT_LOGIN_FOODMAP_LIMIT    = 3;

    private ImageView                   img_fb_cover;
    private ViewPager                   pg_food_map;
    private PagerSlidingTabStrip        tab_bar;
    private TextView                    tv_my_map;
    private TextView                    tv_following_map;

    private MyFoodMapFragment           mMyFoodMapFragment;
    private FoodMapFollowingFragment    mFoodMapFollowingFragment;
    /**
     * Index of the page currently shown: 0 for the my-map page, 1 for the following page.
     */
    private int                         inWhichFragment            = 0;
    private RelativeLayout              mCoverLayout;
    private ImageView                   mThumbnailOverlayImageView;
    private RoundFacebookImageView      mThumbnailImageView;
    private ImageButton mSettingButton;

    /**
     * Whether settings mode is on; flipped by the settings button and starts off.
     */
    private boolean                     isSetting           = false;
    private Drawable                    mCoverDrawable;
    /**
     * Holds the latest cover image load so a new request can cancel the previous one.
     */
    private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click listener needs mSettingButton to be bound by connectViews before this point,
        // or it throws a NullPointerException.
        initiateButton();
    }

    /**
     * Returns the boxed form of isSetting.
     */
    public Boolean getSettingStatus() {
        return isSetting;
    }

    private void initiateButton() {
        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, so two taps return to the original state and image.
                isSetting = !isSetting;
                handleSetting();
            }
        });
    }

    private void handleSetting() {
        // The button shows the confirm image while settings mode is on and the settings image
        // while it is off.
        if (!isSetting) {
            mSettingButton.setBackgroundResource(R.drawable.btn_setting);
        } else {
            mSettingButton.setBackgroundResource(R.drawable.btn_confirm);
        }

        // mMyFoodMapFragment is assigned in the adapter's instantiateItem, so page 0 must have been
        // built before this runs.
        if (inWhichFragment == 0) {
            mMyFoodMapFragment.handleSetting(isSetting);
        }
    }

    protected void toFoodMapFollowing() {
        // Builds the category bundle from the following-map category and hands it to the host, so
        // the host activity must be a MainActivity or the casts below throw.
        Categories.MainCategory mainCategory = AppApplication.sCatagories.getFBMapFollowingCategory();
        Bundle categorySelected = new Bundle();
        categorySelected.putString("category_key", mainCategory.getId());
        categorySelected.putString("category_id", mainCategory.getCatAllId());
        categorySelected.putString("category_name_small", getString(R.string.my_food_map));
        categorySelected.putString("category_name_large", mainCategory.getName());
        ((MainActivity) getActivity()).refreshContent(categorySelected);
        ((MainActivity) getActivity()).showContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fb_map_main;
    }

    @Override
    protected void connectViews() {
        tv_my_map           = (TextView) findViewById(R.id.tv_my_map);
        tv_following_map    = (TextView) findViewById(R.id.tv_following_map);
        img_fb_cover        = (ImageView) findViewById(R.id.img_fb_cover);
        mCoverLayout        = (RelativeLayout) findViewById(R.id.rl_fb_map_cover);
        mThumbnailImageView = (RoundFacebookImageView) findViewById(R.id.img_fb_map_fb_thumbnail);
        mThumbnailOverlayImageView = (ImageView) findViewById(R.id.img_fb_map_fb_thumbnail_overlay);
        mSettingButton      = (ImageButton) findViewById(R.id.btn_fb_map_setting);

        tab_bar             = (PagerSlidingTabStrip) findViewById(R.id.tab_bar);
        pg_food_map         = (ViewPager) findViewById(R.id.pg_food_map);
        // The adapter must be set before setViewPager on the next line, because the tab strip
        // reads its tabs from the pager's adapter.
        pg_food_map.setAdapter(new FoodMapPagerAdapter(getChildFragmentManager()));

        tab_bar.setViewPager(pg_food_map);
        // The listener is registered on the tab strip, which forwards the pager's page events to
        // it.
        tab_bar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int pos) {
                ChangeSelectedBtnColor(pos);
                inWhichFragment = pos;
                // The settings toggle is hidden on the following page, so handleSetting only
                // forwards the mode while page 0 is shown.
                if (pos == 1) {
                    mSettingButton.setVisibility(View.GONE);
                } else {
                    mSettingButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Page 0 is shown first, so its label starts highlighted before any page event arrives.
        ChangeSelectedBtnColor(0);
    }

    private class FoodMapPagerAdapter extends FragmentPagerAdapter {

        public FoodMapPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are empty because the tab labels are the separate tv_my_map and
            // tv_following_map views.
            return "";
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so positions are 0 (my map) and 1 (following).
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment that the FragmentManager already holds
            // instead of calling getItem, so the fields are refreshed here to point at the live
            // instance.
            Object item = super.instantiateItem(container, position);
            if (item instanceof MyFoodMapFragment) {
                mMyFoodMapFragment = (MyFoodMapFragment) item;
            } else if (item instanceof FoodMapFollowingFragment) {
                mFoodMapFollowingFragment = (FoodMapFollowingFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int pos) {
            BaseFacebookFragment fragment;
            Bundle bundle = new Bundle();
            switch (pos) {
            case 0:
                fragment = mMyFoodMapFragment = new MyFoodMapFragment(FoodMapFragment.this);
                // Each page gets the "posts" value copied from this fragment's own arguments, so
                // this fragment must have arguments set or getArguments() returns null and this
                // line throws.
                bundle.putSerializable("posts", getArguments().getSerializable("posts"));
                mMyFoodMapFragment.setArguments(bundle);

                break;
            case 1:
                fragment = mFoodMapFollowingFragment = new FoodMapFollowingFragment();
                bundle.putSerializable("posts", getArguments().getSerializable("posts"));
                mFoodMapFollowingFragment.setArguments(bundle);
                break;
            default:
                fragment = mMyFoodMapFragment = new MyFoodMapFragment(FoodMapFragment.this);
                bundle.putSerializable("posts", getArguments().getSerializable("posts"));
                mMyFoodMapFragment.setArguments(bundle);

                break;
            }
            return fragment;
        }
    }

    @Override
    protected void toggleFacebookLogin(boolean isLogin) {
        if (isLogin) {
            mThumbnailImageView.setVisibility(View.VISIBLE);
            mThumbnailOverlayImageView.setVisibility(View.VISIBLE);
            // When logged in, the round thumbnail loads the user's profile picture by id, and the
            // cover is fetched separately.
            mThumbnailImageView.setProfileId(mFacebookHelper.getUserId());
            setFacebookCoverImage();

        } else {
            // When logged out, the header falls back to the default thumbnail and a default cover
            // background.
            mThumbnailImageView.setImageResource(R.drawable.user_fb_default);
            mCoverLayout.setBackgroundResource(R.drawable.food_map_default_cover);
        }
    }

    @Override
	protected void onFacebookLoginCompleted() {

	}

    @Override
	protected void onFacebookLoginError() {

	}

    private void setFacebookCoverImage() {
        mFacebookHelper.getCoverImageUrl(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject go = response.getGraphObject();
				if (go != null && go.getProperty("cover") != null) {
					// optString falls back to an empty string when the cover object has no
					// "source" key.
					String url = ((JSONObject) go.getProperty("cover")).optString("source", "");
					getFacebookCoverImage(url);
				}
			}
		});
    }

    private void getFacebookCoverImage(String url) {
        // Calls cancelTask on any earlier load so that only the newest request sets the cover.
        if (mGetCachedImageTask != null) {
            mGetCachedImageTask.cancelTask();
            mGetCachedImageTask = null;
        }
        mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getActivity(), url) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A null bitmap leaves the current cover unchanged.
                if (result != null) {
                    mCoverDrawable = null;
                    mCoverDrawable = new BitmapDrawable(result);
                    img_fb_cover.setImageDrawable(mCoverDrawable);
                }
            }

        };
        mGetCachedImageTask.startTask();
    }

    public void ChangeSelectedBtnColor(int post) {
        // Position 0 gives "my map" full white text and its "on" icon, and dims "following"; any
        // other value does the reverse.
        if (post == 0) {
            tv_my_map.setTextColor(getActivity().getResources().getColor(R.color.text_white));
            tv_my_map.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_food_map_on, 0, 0, 0);
            tv_following_map.setTextColor(getActivity().getResources().getColor(R.color.text_white_70));
            tv_following_map.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following_food_map, 0, 0, 0);
        } else {
            tv_my_map.setTextColor(getActivity().getResources().getColor(R.color.text_white_70));
            tv_my_map.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_food_map, 0, 0, 0);
            tv_following_map.setTextColor(getActivity().getResources().getColor(R.color.text_white));
            tv_following_map.setCompoundDrawablesWithIntrinsicBounds(R.drawable.following_food_map_on, 0, 0, 0);
        }
    }

}
