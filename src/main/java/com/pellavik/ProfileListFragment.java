/*
 * Shows a grid of profiles for the category named by the fragment's "category_key" argument. For
 * "food" it loads food-girl profiles once. For "blog" it first loads the user's bookmarked
 * bloggers, then builds a paged subcategory bar and loads the bloggers for whichever page is
 * selected. The bookmark list kept in mBookmarkedBloggers decides whether a followed page is
 * added, which bloggers are flagged as bookmarked, and what the followed page shows. Each kind of
 * network task sits in its own field, is cancelled before a replacement starts, and is cancelled
 * again in onDestroy.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BasePagerListAdapter;
import com.pellavik.adapters.ProfileListAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.ConnectionManager.BookmarkBloggerTask;
import com.pellavik.apis.ConnectionManager.GetBloggersByCategoryTask;
import com.pellavik.apis.ConnectionManager.GetBookmarkedBloggerTask;
import com.pellavik.apis.ConnectionManager.GetFoodGirlsTask;
import com.pellavik.apis.DataObjectManager.Blogger;
import com.pellavik.apis.DataObjectManager.FoodGirl;
import com.pellavik.apis.DataObjectManager.GetBookmarkBloggerResult;
import com.pellavik.apis.DataObjectManager.Profile;
import com.pellavik.menu.Categories.MainCategory;
import com.pellavik.menu.Categories.SubCategory;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

/**
 * Acts as the adapter's click listener, so item taps and follow-button taps from the grid arrive
 * in onItemClicked and onFollowClicked.
 */
public class ProfileListFragment extends Fragment
		implements
		ProfileListAdapter.OnProfileClickListener {
	
	private RelativeLayout mCategoryControlBar;
	private ViewPager mCategoryViewPager;
	private GridView mProfileList;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private Button mLeftArrowButton;
	private Button mRightArrowButton;

	/**
	 * Created lazily by the first setProfiles call and reused for every later load.
	 */
	private ProfileListAdapter mProfileListAdapter;

	/**
	 * Created lazily in setCategoryController; cleared and destroyed in onDestroy.
	 */
	private CategoryControlPagerAdapter mCategoryControlPagerAdapter;

	/**
	 * At most one task of each kind runs at a time; each starter method cancels the running one
	 * before creating its replacement.
	 */
	private ConnectionManager.GetBloggersByCategoryTask mGetBloggersByCategoryTask;
	private ConnectionManager.GetFoodGirlsTask mGetFoodGirlsTask;
	private ConnectionManager.GetBookmarkedBloggerTask mGetBookmarkedBloggerTask;
	private ConnectionManager.BookmarkBloggerTask mBookmarkBloggerTask;

	/**
	 * Stays null until the bookmark fetch succeeds. While it is null, no blogger is flagged, no
	 * followed page is added and changeBloggerBookmrakedList does nothing.
	 */
	private ArrayList<GetBookmarkBloggerResult> mBookmarkedBloggers;

	/**
	 * The four category fields are read from the arguments on first use by their getters and
	 * cached.
	 */
	private String mCategoryKey;
	/**
	 * Starts null so getCategoryId falls back to the "category_id" argument; setCategoryBar and
	 * onPageSelected overwrite it with the selected page's id.
	 */
	private String mCategoryId;
	private String mCategoryNameSmall;
	private String mCategoryNameLarge;

	/**
	 * Only valid once onCreateView has returned a view, because getView() is null before that.
	 */
	protected View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root element's layout_ attributes are
		// not resolved against the container.
		View root = inflater.inflate(R.layout.fragment_profile_list, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// connectViews must run first, because the steps after it use the view fields it assigns.
		connectViews();
		initialProfileList();
		initialCategoryBar();
		getProfiles();
	}

	@Override
	public void onDestroy() {
		// Stops every pending request the fragment holds before the pager adapter is torn down.
		terminateTasks();
		if (mCategoryControlPagerAdapter != null) {
			mCategoryControlPagerAdapter.clear();
			mCategoryControlPagerAdapter.destroy();
			mCategoryControlPagerAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClicked(int position) {
		Utility.Log("ProfileListFragment onItemClicked");
		
		// The bundle carries the tapped profile's category title and name under the keys the
		// activity reads.
		Profile profile = mProfileListAdapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putString("category_name_small", profile.full_cat_title);
		bundle.putString("category_name_large", profile.name);
		
		getArguments();
		// A blogger opens only when "first_open" is false or absent (Bundle.getBoolean defaults to
		// false). When it is true, a blogger tap does nothing, because the else branch handles
		// only FoodGirl.
		if (profile instanceof Blogger && !getArguments().getBoolean("first_open")) {
			GRTrackingManager.logEvent(getActivity(), "Blogger Selected", GRTrackingManager.getFlurryMap("Blogger", profile.name));
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Cat_博客巡行", "Preview_博客巡行_博客一覧");
			bundle.putSerializable("blogger", profile);
			((MainActivity)getActivity()).handleBloggerActivityResult(bundle);
		} else if (profile instanceof FoodGirl) {
			GRTrackingManager.logEvent(getActivity(), "Food Girl Selected", GRTrackingManager.getFlurryMap("Food Girls", profile.name));
			GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Click", "Cat_飲食在線", "Preview_飲食在線_女神一覧");
			bundle.putSerializable("food_gril", profile);
			((MainActivity)getActivity()).handleFoodGirlActivityResult(bundle);
		}
	}

	@Override
	public void onFollowClicked(View view, int position) {
		Utility.Log("ProfileListFragment onFollowClicked");
		// The cast assumes follow taps come only from blogger items.
		bookmarkBlogger(view, (Blogger) mProfileListAdapter.getItem(position));
	}

	protected void connectViews() {
		mProfileList = (GridView) findViewById(R.id.gridview_profile_list);
		mCategoryControlBar = (RelativeLayout) findViewById(R.id.rl_profile_list_category_bar);
		mCategoryViewPager = (ViewPager) findViewById(R.id.viewpager_profile_list_category_bar);
		mLeftArrowButton = (Button) findViewById(R.id.btn_profile_list_category_bar_arrow_left);
		mRightArrowButton = (Button) findViewById(R.id.btn_profile_list_category_bar_arrow_right);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_profile);
		mReload = (Reload) findViewById(R.id.reload_profile);
	}

	private void initialProfileList() {		
		mProfileList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initialCategoryBar() {
		// The bar is shown only for the "blog" key. Its pages are filled later by setCategoryBar,
		// once the bookmarks have loaded.
		if (getCategoryKey().equals("blog")) {
			mCategoryControlBar.setVisibility(View.VISIBLE);
		} else {
			mCategoryControlBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the page list from the "blog" main category. A "blog_followed" page goes first only
	 * when at least one bookmark exists.
	 */
	private void setCategoryBar() {
		MainCategory catBlog = AppApplication.sCatagories.getCategory("blog");
		ArrayList<SubCategory> cats = catBlog.getSubCategoryList();
		ArrayList<SubCategory> subCats = new ArrayList<SubCategory>();
		
		if (mBookmarkedBloggers != null && mBookmarkedBloggers.size() > 0) {
			SubCategory cat = new SubCategory("blog_followed", getString(R.string.blogger_my_blog));
			subCats.add(cat);
		}
		
		// The first subcategory is replaced by an "all" entry with id "0". For example, with
		// bookmarks and subcategories [A, B, C] the pages are [followed, all, B, C]; without
		// bookmarks they are [all, B, C].
		for (int i = 0; i < cats.size(); i++) {
			if (i == 0) {
				SubCategory cat = new SubCategory("0", getString(R.string.blogger_all));
				subCats.add(cat);
			} else {
				SubCategory tempCat = cats.get(i);
				SubCategory cat = new SubCategory(tempCat.getId(), tempCat.getName());
				subCats.add(cat);
			}
		}
		
		setCategoryController(subCats);
		
		// Asks the parent not to intercept, so horizontal swipes on the pager are not taken by an
		// enclosing scrolling view. Returning false still lets the pager handle the event.
		mCategoryViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		mCategoryViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Utility.Log("onPageSelected: "+position);
				// The old grid is cleared before the new fetch, so the previous page's profiles
				// are not shown while loading.
				mCategoryId = ((SubCategory) mCategoryControlPagerAdapter.getItem(position)).getId();
				clearProfileList();
				setArrows();
				getBloggers(mCategoryId);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		mLeftArrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows are disabled at either end by setArrows, so the index only steps
				// within the pages.
				mCategoryViewPager.setCurrentItem(mCategoryViewPager.getCurrentItem() - 1, true);
			}
		});
		
		mRightArrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCategoryViewPager.setCurrentItem(mCategoryViewPager.getCurrentItem() + 1, true);
			}
		});
		
		// Page 0 is the starting selection, so its bloggers are requested directly here. When
		// bookmarks exist, page 0 is the followed page.
		setArrows();
		mCategoryId = ((SubCategory) mCategoryControlPagerAdapter.getItem(0)).getId();
		getBloggers(mCategoryId);
	}

	/**
	 * Re-enables both arrows and then dims whichever end is reached. With a single page, both
	 * arrows end up disabled at alpha 0.3.
	 */
	private void setArrows() {
		mLeftArrowButton.setEnabled(true);
		mRightArrowButton.setEnabled(true);
		mLeftArrowButton.setAlpha(1.0f);
		mRightArrowButton.setAlpha(1.0f);
		
		if (mCategoryViewPager.getCurrentItem() == 0) {
			mLeftArrowButton.setEnabled(false);
			mLeftArrowButton.setAlpha(0.3f);
		}
		
		if (mCategoryViewPager.getCurrentItem() == mCategoryControlPagerAdapter.getCount() - 1) {
			mRightArrowButton.setEnabled(false);
			mRightArrowButton.setAlpha(0.3f);
		}
	}
	
	/**
	 * Hands the adapter the category key and this fragment as listener when it is first created;
	 * each call then replaces the adapter's list and refreshes the grid.
	 */
	private void setProfiles(ArrayList<Profile> profiles) {
		if (mProfileListAdapter == null) {
			mProfileListAdapter = new ProfileListAdapter(getActivity());
			mProfileListAdapter.setCategoryKey(getCategoryKey());
			mProfileListAdapter.setOnProfileClickListener(this);
			mProfileList.setAdapter(mProfileListAdapter);
		}
		mProfileListAdapter.setDataList(profiles);
		mProfileListAdapter.notifyDataSetChanged();
	}
	
	private void clearProfileList() {
		if (mProfileListAdapter != null) {
			mProfileListAdapter.clear();
			mProfileListAdapter.notifyDataSetChanged();
		}
	}
	
	private void setCategoryController(ArrayList<SubCategory> cats) {
		if (mCategoryControlPagerAdapter == null) {
			mCategoryControlPagerAdapter = new CategoryControlPagerAdapter(getActivity());
			mCategoryViewPager.setAdapter(mCategoryControlPagerAdapter);
		}
		mCategoryControlPagerAdapter.setDataList(cats);
		mCategoryControlPagerAdapter.notifyDataSetChanged();
	}

	private void getProfiles() {
		// Keys other than "food" and "blog" load nothing.
		String key = getCategoryKey();
		if (key.equals("food")) {
			getFoodGirls();
		} else if (key.equals("blog")) {
			getBookmarkedBlogger();
		}
	}

	/**
	 * A null result hides the progress indicator and leaves the grid unchanged; unlike the blogger
	 * fetches, no reload control is offered.
	 */
	private void getFoodGirls() {
		if (mGetFoodGirlsTask != null) {
			mGetFoodGirlsTask.cancelTask();
			mGetFoodGirlsTask = null;
		}
		mGetFoodGirlsTask = new GetFoodGirlsTask() {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<Profile> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					setProfiles(result);
				}
			}
		};
		mGetFoodGirlsTask.startTask();
	}

	private void getBookmarkedBlogger() {
		if (mGetBookmarkedBloggerTask != null) {
			mGetBookmarkedBloggerTask.cancelTask();
			mGetBookmarkedBloggerTask = null;
		}
		// Bookmarks are keyed by the user's email when logged in, otherwise by the device id;
		// bookmarkBlogger uses the same choice.
		mGetBookmarkedBloggerTask = new GetBookmarkedBloggerTask(AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID()) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<GetBookmarkBloggerResult> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// On success the bookmarks are stored first, because setCategoryBar reads them and
				// then starts the blogger fetch. On failure the reload control reruns this fetch.
				if (result != null) {
					mBookmarkedBloggers = result;
					setCategoryBar();
				} else {
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getBookmarkedBlogger();
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetBookmarkedBloggerTask.startTask();
	}
	
	private void getBloggers(String id) {
		if (mGetBloggersByCategoryTask != null) {
			mGetBloggersByCategoryTask.cancelTask();
			mGetBloggersByCategoryTask = null;
		}
		
		// Keeps the requested id, so a retry asks again for "blog_followed" rather than "0".
		final String catId = id;
		
		// The followed list is fetched as all bloggers and filtered locally
		if (id.equals("blog_followed")) {
			id = "0";
		}
		
		mGetBloggersByCategoryTask = new GetBloggersByCategoryTask(id, 0, Integer.MAX_VALUE) {
			@Override
			protected void onPreExecute() {
				mReload.setVisibility(View.INVISIBLE);
				mProgressLoading.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<Profile> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					// Results are flagged, and on the followed page filtered, before they are
					// shown.
					setProfiles(getBookmarkedBloggers(result));
				} else {
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getBloggers(catId);
						}
					});
					mReload.setVisibility(View.VISIBLE);
				}
			}
		};
		mGetBloggersByCategoryTask.startTask();
	}

	/**
	 * Marks each blogger whose id matches a stored bookmark by comparing every bookmark with every
	 * blogger. Every profile is cast to Blogger. Example: bookmark ids {"7"} with blogger ids
	 * ["3","7","9"] flags "7". On the followed page the result is just ["7"]; elsewhere all three
	 * are returned.
	 */
	private ArrayList<Profile> getBookmarkedBloggers(ArrayList<Profile> bloggers) {
		Utility.Log("getBookmarkedBloggers");
		
		if (mBookmarkedBloggers != null) {
			int size = bloggers.size();
			for (GetBookmarkBloggerResult bookmarked : mBookmarkedBloggers) {
				for (int i = 0; i < size; i++) {
					Profile profile = bloggers.get(i);
					if (bookmarked.blogger_id.equals(profile.id)) {
						((Blogger) profile).isBookmarked = true;
					}
					bloggers.set(i, profile);
				}
			}
			
			// getCategoryId reads the page selected now, which is the page whose fetch produced
			// these results, since switching pages cancels the earlier fetch.
			if (getCategoryId().equals("blog_followed")) {
				Utility.Log("getBookmarkedBloggers CAT_ID_BLOG_FOLLOWED");
				ArrayList<Profile> bookmarkedBloggers = new ArrayList<Profile>();
				for (int i = 0; i < size; i++) {
					Profile profile = bloggers.get(i);
					if (((Blogger) profile).isBookmarked) {
						bookmarkedBloggers.add(profile);
					}
				}
				bloggers = bookmarkedBloggers;
			}
		}
		
		return bloggers;
	}
	
	/**
	 * Keeps the local bookmark list in step with a successful toggle: it adds an entry when the
	 * blogger is now bookmarked and removes matching ids otherwise. The category bar is not
	 * rebuilt here; the list only affects later flagging and filtering.
	 */
	private void changeBloggerBookmrakedList(Blogger blogger) {
		if (mBookmarkedBloggers != null) {
			GetBookmarkBloggerResult bookmarkBlogger = new GetBookmarkBloggerResult();
			
			bookmarkBlogger.blogger_id = blogger.id;
			if (blogger.isBookmarked) {
				mBookmarkedBloggers.add(bookmarkBlogger);
			} else {
				for (int i = 0; i < mBookmarkedBloggers.size(); i++) {
					GetBookmarkBloggerResult temp = mBookmarkedBloggers.get(i);
					if (temp.blogger_id.equals(bookmarkBlogger.blogger_id)) {
						mBookmarkedBloggers.remove(i);
					}
				}
			}
		}
	}
	
	/**
	 * Requests the opposite of the blogger's current state. A newer tap cancels a pending request.
	 * Only a true result flips the flag, selects the tapped view, updates the bookmark list and
	 * opens the follow popup; on failure nothing changes.
	 */
	private void bookmarkBlogger(final View view, final Blogger blogger) {
		if (mBookmarkBloggerTask != null) {
			mBookmarkBloggerTask.cancelTask();
			mBookmarkBloggerTask = null;
		}
		
		mBookmarkBloggerTask = new BookmarkBloggerTask(AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID(), blogger.id, !blogger.isBookmarked) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					blogger.isBookmarked = !blogger.isBookmarked;
					view.setSelected(blogger.isBookmarked);
					changeBloggerBookmrakedList(blogger);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("blogger", blogger);
					Intent intent = new Intent();
					intent.setClass(getActivity(), BloggerFollowPopupActivity.class);
					intent.putExtras(bundle);
					// If the popup activity cannot start, the exception is only printed, and the
					// bookmark change made above stays in place.
					try {
						getActivity().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mBookmarkBloggerTask.startTask();
	}
	
	/**
	 * Returns null when the fragment has no arguments or no such key.
	 */
	public String getCategoryKey() {
		if (mCategoryKey == null && getArguments() != null) {
			mCategoryKey = getArguments().getString("category_key");
		}
		Utility.Log("getCategoryKey(): "+mCategoryKey);
		return mCategoryKey;
	}
	
	/**
	 * Once the category bar has set mCategoryId, the argument is no longer consulted.
	 */
	public String getCategoryId() {
		if (mCategoryId == null && getArguments() != null) {
			mCategoryId = getArguments().getString("category_id");
		}
		Utility.Log("getCategoryId(): "+mCategoryId);
		return mCategoryId;
	}
	
	public String getCategoryNameSmall() {
		if (mCategoryNameSmall == null && getArguments() != null) {
			mCategoryNameSmall = getArguments().getString("category_name_small");
		}
		Utility.Log("getCategoryNameSmall(): "+mCategoryNameSmall);
		return mCategoryNameSmall;
	}
	
	public String getCategoryNameLarge() {
		if (mCategoryNameLarge == null && getArguments() != null) {
			mCategoryNameLarge = getArguments().getString("category_name_large");
		}
		Utility.Log("getCategoryNameLarge(): "+mCategoryNameLarge);
		return mCategoryNameLarge;
	}
	
	/**
	 * Cancels and clears all four task fields, so a later starter call always creates a fresh
	 * task.
	 */
	private void terminateTasks() {
		if (mGetFoodGirlsTask != null) {
			mGetFoodGirlsTask.cancelTask();
			mGetFoodGirlsTask = null;
		}
		
		if (mGetBloggersByCategoryTask != null) {
			mGetBloggersByCategoryTask.cancelTask();
			mGetBloggersByCategoryTask = null;
		}
		
		if (mBookmarkBloggerTask != null) {
			mBookmarkBloggerTask.cancelTask();
			mBookmarkBloggerTask = null;
		}
		
		if (mGetBookmarkedBloggerTask != null) {
			mGetBookmarkedBloggerTask.cancelTask();
			mGetBookmarkedBloggerTask = null;
		}
	}
	
	/**
	 * Each page is an empty View; only the subcategory names matter, and they are returned as page
	 * titles, while page ids are read through getItem in setCategoryBar.
	 */
	private class CategoryControlPagerAdapter extends BasePagerListAdapter<SubCategory> {
		
		public CategoryControlPagerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(View convertView, int position, View parent) {
			return new View(getContext());
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			SubCategory cat = getItem(position);
			return cat.getName();
		}
	}
}
