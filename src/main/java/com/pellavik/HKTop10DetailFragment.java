/*
 * Shows one top-ten voting article as a twelve-page ViewPager: page 0 is the intro, pages 1 to 10
 * hold the entries, and page 11 holds the vote results. onActivityCreated wires the pager, page
 * transformer and indicator, and each setDetail call fills the title and builds the pages from the
 * detail item. A vote runs in a background VoteHKTop10Task. A successful vote, or a share tap on
 * an entry already voted, opens HKTop10VotePopupActivity with request code 2 and a flag saying
 * whether the result page should be shown afterwards. The page indicator is hidden on the intro
 * page and elsewhere shows 11 minus the pager position.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BasePagerAdapter;
import com.pellavik.adapters.HKTop10ResultListAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.ConnectionManager.VoteHKTop10Task;
import com.pellavik.apis.DataObjectManager.DetailItem;
import com.pellavik.apis.DataObjectManager.HKTop10DetailItem;
import com.pellavik.apis.DataObjectManager.HKTop10Item;
import com.pellavik.util.DetailContentWebView;
import com.pellavik.util.HKTop10PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HKTop10DetailFragment extends BaseDetailFragment {

    private TextView mTitleTextView;
	private ViewPager mDetailPagers;
	private HKTop10PageIndicator mIndicators;
	private FrameLayout mViewTop10FrameLayout;
	private Button mViewTop10Button;
	private BasePagerAdapter mPagerAdapter;
	/**
	 * The pending vote request, held so that a new vote or onDestroy can cancel it.
	 */
	private ConnectionManager.VoteHKTop10Task mVoteHKTop10Task;
	/**
	 * Set by setLargeTitle and appended to the analytics strings; string concatenation turns an
	 * unset value into the text null.
	 */
	private String title;
	
	@Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_hktop10;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// initialDetailPager uses the views looked up in connectViews, so they must already be
    	// bound here.
    	initialDetailPager();
		boolean toTop10Result = getArguments().getBoolean("to_top10_result", false);
		if (toTop10Result) {
			Utility.Log("HKTop10DetailFragment toTop10Result"); 
			// Page 11 is the result page, so a true flag opens the article directly on the vote
			// results.
			mDetailPagers.setCurrentItem(11, true);
		}
    }
	
	@Override
	protected void connectViews() {
		mTitleTextView = (TextView)findViewById(R.id.text_detail_hktop10_title);
		mDetailPagers = (ViewPager)findViewById(R.id.viewpager_hktop10);
        mIndicators = (HKTop10PageIndicator)findViewById(R.id.page_indicator_hktop10);
        mViewTop10FrameLayout = (FrameLayout)findViewById(R.id.fl_view_top10);
		mViewTop10Button = (Button)findViewById(R.id.btn_view_top10);
	}
	
	public void setLargeTitle(String title) {
		this.title = title;
	}
	
	private void initialDetailPager(){
		mViewTop10Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The jump is skipped until setPager has created the adapter, because before that
				// the pager has no pages; page 1 is the first entry.
				if (mPagerAdapter != null) {
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("ScrollLeft", "Content_香港十大_"+title, "Zoom_"+title);
					mDetailPagers.setCurrentItem(1, true);
				}
			}
		});
		// A limit of 12 covers all twelve pages, so the pager never asks the adapter to destroy
		// any of them while swiping.
		mDetailPagers.setOffscreenPageLimit(12);
		mDetailPagers.setPageMargin(getResources().getDimensionPixelOffset(
                R.dimen.detail_hktop10_pager_margin));
		mDetailPagers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// On the intro page the "view top 10" overlay replaces the indicator; every other
				// page hides the overlay and shows the indicator.
				if (position == 0) {
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("ScrollLeft", "Content_香港十大_"+title, "Zoom_"+title);
					mViewTop10FrameLayout.setVisibility(View.VISIBLE);
					mViewTop10FrameLayout.invalidate();
					mIndicators.setVisibility(View.INVISIBLE);
				}
				else {
					mViewTop10FrameLayout.setVisibility(View.INVISIBLE);
					mViewTop10FrameLayout.invalidate();
					// The indicator index runs opposite to the pager: position 1 gives 10,
					// position 10 gives 1, and the result page at 11 gives 0.
					mIndicators.setCurrentItem(11 - position);
					mIndicators.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mDetailPagers.setPageTransformer(false, new ViewPager.PageTransformer() {
			
			private float MIN_ALPHA = 0.3f;
			
			@Override
			public void transformPage(View view, float position) {
				if(position < -1) { // [-Infinity,-1)
		            view.setAlpha(MIN_ALPHA);
		        } else if (position <= 1) { // [-1,1]
		            // Alpha fades linearly from 1 on the centred page to MIN_ALPHA one page away,
		            // so position 0.5 gives 0.3 + 0.7 × 0.5 = 0.65; beyond ±1 it stays at 0.3.
		            float factor = 1 - Math.abs(position);
		            view.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * factor);
		        } else { // (1,+Infinity)
		            view.setAlpha(MIN_ALPHA);
		        }
				view.invalidate();
			}
		});
		// The indicator starts hidden because the pager opens on the intro page, and ViewPager
		// does not fire onPageSelected for that first page.
		mIndicators.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setDetail(DetailItem item) {
		// The cast expects an HKTop10DetailItem; any other DetailItem subtype throws
		// ClassCastException here.
		HKTop10DetailItem hktop10Item = (HKTop10DetailItem)item;
		setTitle(hktop10Item.title);
		
		setPager(hktop10Item);
	}
	
	private void setTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	private void setPager(HKTop10DetailItem item) {
		//pages: detail intro, top10 x 10, result
		View[] pageViews = new View[12];
		
		pageViews[0] = getIntroPage(item);
		
		// Becomes true if any entry is already voted, which decides whether the result page shows
		// the ranking or the prompt to vote.
		boolean voted = false;
		//add, top10
		for (int i = 0; i < item.top10s.size(); i++) {
			HKTop10Item top10 = item.top10s.get(i);
			// Entries fill the slots from 1 onward in list order; the array has room for ten of
			// them, and slot 11 is given the result page after the loop.
			pageViews[i + 1] = getTop10Page(top10);
			if (top10.isVoted) {
				Utility.Log("isVoted");
				voted = true;
			}
		}
		
		//add, result
		pageViews[11] = getResultPage(voted, item.top10s);
		
		//set Pager
		if (mPagerAdapter == null) {
			// The adapter is created only on the first call and reused afterwards; each call adds
			// the twelve new pages at indexes 0 to 11 and then notifies the pager.
			mPagerAdapter = new BasePagerAdapter(getActivity());
			mDetailPagers.setAdapter(mPagerAdapter);
		}
		for (int i = 0 ;i < pageViews.length; i++) {
			mPagerAdapter.addPage(pageViews[i], i);
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	private View getIntroPage(DetailItem item) {
		View view = View.inflate(getActivity(), R.layout.page_hktop10_intro, null);
		DetailContentWebView content = (DetailContentWebView)view.findViewById(R.id.webview_hktop10_intro);
		// The intro page and the entry pages pass the same bottom gradient height to their web
		// views.
		content.setText(item.content, getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_gradient_bottom_height));
		return view;
	}
	
	private View getTop10Page(HKTop10Item item) {
		View view = View.inflate(getActivity(), R.layout.page_hktop10_top10, null);
		
		TextView order = (TextView)view.findViewById(R.id.text_hktop10_order);
		TextView name = (TextView)view.findViewById(R.id.text_hktop10_name);
		Button vote = (Button)view.findViewById(R.id.btn_hktop10_vote);
		Button share = (Button)view.findViewById(R.id.btn_hktop10_share);
		DetailContentWebView content = (DetailContentWebView)view.findViewById(R.id.webview_hktop10_top10);
		
		order.setText(item.order);
		name.setText(item.title);
		content.setText(item.content, getResources().getDimensionPixelOffset(R.dimen.detail_hktop10_gradient_bottom_height));
		// An entry not yet voted shows only the vote button and a voted one shows only the share
		// button, so each page offers a single action.
		if (!item.isVoted) {
			vote.setOnClickListener(new OnVoteClickListener(item));
			vote.setVisibility(View.VISIBLE);
			share.setVisibility(View.INVISIBLE);
		}
		else {
			share.setOnClickListener(new OnShareClickListener(item));
			vote.setVisibility(View.INVISIBLE);
			share.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Binds the entry its page was built for, so the click votes for that entry whatever page is
	 * current.
	 */
	private class OnVoteClickListener implements OnClickListener {

		private HKTop10Item mHKTop10Item;
		
		public OnVoteClickListener(HKTop10Item item) {
			mHKTop10Item = item;
		}
		
		@Override
		public void onClick(View v) {
			voteTop10(mHKTop10Item);
		}
		
	}
	
	/**
	 * Like OnVoteClickListener, binds the page's own entry, here for sharing.
	 */
	private class OnShareClickListener implements OnClickListener {

		private HKTop10Item mHKTop10Item;
		
		public OnShareClickListener(HKTop10Item item) {
			mHKTop10Item = item;
		}
		
		@Override
		public void onClick(View v) {
			shareTop10(mHKTop10Item);
		}
		
	}

	private View getResultPage(boolean voted, ArrayList<HKTop10Item> top10s) {
		View view = View.inflate(getActivity(), R.layout.page_hktop10_result, null);
		RelativeLayout plsVoteLayout = (RelativeLayout)view.findViewById(R.id.rl_hktop10_pls_vote);
		ListView resultListView = (ListView)view.findViewById(R.id.listview_hktop10_result);
		// The ranking is listed only when some entry is voted; otherwise the prompt is shown and
		// the list is GONE.
		if (voted) {
			plsVoteLayout.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
			HKTop10ResultListAdapter resultAdapter = new HKTop10ResultListAdapter(getActivity());
			resultAdapter.setDataList(sortResultByPercentage(top10s));
			resultListView.setAdapter(resultAdapter);
			resultListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (parent.getAdapter() instanceof HKTop10ResultListAdapter) {
						// The tapped row's order string is parsed and mapped to page 11 minus
						// order, the same mapping the indicator uses, so order 3 selects page 8; a
						// non-numeric order throws NumberFormatException.
						int order = Integer.valueOf(((HKTop10Item)((HKTop10ResultListAdapter)parent.getAdapter()).getItem(position)).order);
						mDetailPagers.setCurrentItem(11 - order, true);
					}
				}
				
			});
		}
		else {
			plsVoteLayout.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		}
		return view;
	}
	
	private ArrayList<HKTop10Item> sortResultByPercentage(ArrayList<HKTop10Item> top10s) {
		// ArrayList.clone is a shallow copy, so sorting reorders only the copy and top10s keeps
		// its list order; the items themselves are shared.
		ArrayList<HKTop10Item> sortedList = (ArrayList<HKTop10Item>)top10s.clone();
		Collections.sort(sortedList, new Comparator<HKTop10Item>(){
		@Override
		public int compare(HKTop10Item lhs, HKTop10Item rhs) {
			// Sorts descending by percentage, so 40, 25, 35 becomes 40, 35, 25. Equal percentages
			// return 0 and, because Collections.sort is stable, keep their list order.
			if (lhs.percentage > rhs.percentage) {
				return -1;
			} else if (lhs.percentage < rhs.percentage) {
				return 1;
			} else {
				return 0;
			}
		}});
		
		return sortedList;
	}
	
	private void voteTop10(final HKTop10Item item) {
		GRTrackingManager.logEvent(getActivity(), "Vote (HKTop10)", GRTrackingManager.getFlurryMap(
				"Article", item.title));
		GRTrackingManager.logEvent(getActivity(), "Vote (HKTop10)", GRTrackingManager.getFlurryMap(
				"Sub-Category", ((HKTop10DetailItem)getDetailItem()).full_cat_title));
		
		// Any earlier vote request is cancelled before a new one starts, so mVoteHKTop10Task holds
		// at most one request.
		if (mVoteHKTop10Task != null) {
			mVoteHKTop10Task.cancelTask();
			mVoteHKTop10Task = null;
		}

		// The voter is identified by the account email when logged in and by the device UDID
		// otherwise, together with the post id and the entry's order.
		mVoteHKTop10Task = new VoteHKTop10Task(AppApplication.sPreferences.isLogin() ? AppApplication.sPreferences.getUserEmail() : AppApplication.sPreferences.getUDID(), getDetailItem().post_id, item.order){

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A null or false result is dropped without feedback; only true opens the popup.
				if (result != null) {
					if (result) {
						voteSuccess(item);
					}
				}
			}};
		mVoteHKTop10Task.startTask();
	
	}
	
	private void voteSuccess(HKTop10Item item) {
		Bundle data = new Bundle();
		// True here so that, once the popup closes, the caller can move to the result page;
		// shareTop10 passes false, and HKTop10VotePopupActivity returns this flag in its result
		// intent.
		data.putBoolean("to_top10_result", true);
		data.putSerializable("detail_item", item);
		Intent intent = new Intent();
		intent.setClass(getActivity(), HKTop10VotePopupActivity.class);
		intent.putExtras(data);
		try {
			// Started through the activity with request code 2, so the result arrives in the
			// activity's onActivityResult and not in this fragment's.
			getActivity().startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void shareTop10(HKTop10Item item) {
		Bundle data = new Bundle();
		data.putBoolean("to_top10_result", false);
		data.putSerializable("detail_item", item);
		Intent intent = new Intent();
		intent.setClass(getActivity(), HKTop10VotePopupActivity.class);
		intent.putExtras(data);
		try {
			getActivity().startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// Any pending vote request is cancelled and dropped before teardown, in the same way
		// voteTop10 replaces it.
		if (mVoteHKTop10Task != null) {
			mVoteHKTop10Task.cancelTask();
			mVoteHKTop10Task = null;
		}
		
		super.onDestroy();
	}
}
