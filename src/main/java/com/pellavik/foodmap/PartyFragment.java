/*
 * Shows the signed-in user's party invitations in a list, split by a two-page title pager into
 * ongoing and finished ones. When login is reported, the invitation list is fetched and split on
 * isFinished into two lists. The list adapter is then pointed at the list for the current pager
 * page, and onResume and every page change repeat that choice. Tapping an unfinished invitation
 * fetches its detail and opens RestaurantInvitationActivity. Deletion works only in setting mode
 * and refetches the whole list on success; all three network tasks share one progress view and one
 * reload view for retry.
 */
package com.pellavik.foodmap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.AppApplication;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.MainActivity;
import com.pellavik.R;
import com.pellavik.adapters.PartyInvitationAdapter;
import com.pellavik.adapters.PartyInvitationAdapter.OnPartyDeleteListener;
import com.pellavik.adapters.PartyTitlePageAdapter;
import com.pellavik.apis.ConnectionManager.DeleteInvitationTask;
import com.pellavik.apis.ConnectionManager.GetInvitationDetailTask;
import com.pellavik.apis.ConnectionManager.GetInvitationListTask;
import com.pellavik.apis.DataObjectManager.PartyItem;
import com.pellavik.food.RestaurantInvitationActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class PartyFragment extends BaseFacebookFragment {
	ListView									mListView;
	ImageView									mLeftImageView;
	ImageView									mRightImageView;
	PartyInvitationAdapter						mAdapter;
	PartyTitlePageAdapter						mTitleAdapter;
	LinearLayout								mSettingLayout;
	ViewPager									mViewPager;
	/**
	 * Built lazily by getTitleList; its size decides on which page the right arrow hides.
	 */
	ArrayList<String>							titleList;
	/**
	 * Passed to the adapter by handleSetting and checked by deleteInvitationItem; every page
	 * change resets it to false, and only a tap on the setting layout sets it true.
	 */
	private boolean								isSetting;
	/**
	 * Mirrors the pager position as set by handlePageChange; the arrow clicks step it before
	 * moving the pager.
	 */
	private int									mCurrentPage;
	/**
	 * Null until the first successful fetch; setDateList does nothing while it is null, so neither
	 * empty-state view shows before data arrives.
	 */
	private ArrayList<PartyItem>				mPartyItems;
	private ProgressLoading						mProgressLoading;
	private Reload								mReload;
	private GetInvitationListTask				mGetInvitationListTask;
	private DeleteInvitationTask				mDeleteInvitationTask;
	private RelativeLayout						mGoingNoContentLayout;
	private TextView							mFinishNoContentTextView;
	private GetInvitationDetailTask				mGetInvitationDetailTask;

	/**
	 * Unfinished items, shown on page 0; the finished ones below are shown on page 1. Both are
	 * cleared and refilled on each successful fetch.
	 */
	private ArrayList<PartyItem>				mValidatePartyItems = new ArrayList<PartyItem>();
	private ArrayList<PartyItem>				mInvalidatePartyItems = new ArrayList<PartyItem>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewPager();
		setPagerAdapter(getTitleList());
		initList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reapplies the arrows, setting layout and list for whatever page the pager is on when the
		// fragment comes back.
		handlePageChange(mViewPager.getCurrentItem());
	}
	
	private void initList() {
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		View view = View.inflate(getActivity(), R.layout.list_item_party_empty, null);
		mListView.addFooterView(view);
		mListView.setAdapter(getAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Goes through parent.getAdapter() because the footer makes the ListView wrap the
				// adapter; the footer row yields null here, and finished items are ignored too.
				final PartyItem data = (PartyItem) parent.getAdapter().getItem(position);
				if (data != null && !data.isFinished)
					getInvitationDetail(data);
			}
		});
		
		getAdapter().setOnPartyDeleteListener(new OnPartyDeleteListener() {
			@Override
			public void onDeleteClick(PartyItem data, int position) {
				deleteInvitationItem(data, position);
			}
		});
	}
	
	/**
	 * Result handling: true refetches the list, false shows a toast, and null shows the reload
	 * view, whose click retries the same item.
	 */
	private void deleteInvitationItem(final PartyItem data, final int position) {
		if (isSetting) {
			if (mDeleteInvitationTask != null) {
				mDeleteInvitationTask.cancelTask();
				mDeleteInvitationTask = null;
			}
			// Any pending delete task is cancelled and dropped before a new one is created, so an
			// older response cannot land after the new one.
			mDeleteInvitationTask = new DeleteInvitationTask(data.idString, mFacebookHelper.getUserId()) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					if (result != null && result.booleanValue()) {
						getInvitationList();
					} else if (result != null) {
						Toast.makeText(getActivity().getApplicationContext(), "Operation Failed!", Toast.LENGTH_SHORT).show();
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteInvitationItem(data, position);
							}
						});
					}
				}
			};
			mDeleteInvitationTask.startTask();
		}
	}
	
	/**
	 * Like the delete task, a null result means the reload view with a retry of this same item.
	 */
	private void getInvitationDetail(final PartyItem data) {
		if (mGetInvitationDetailTask != null) {
			mGetInvitationDetailTask.cancelTask();
			mGetInvitationDetailTask = null;
		}
		mGetInvitationDetailTask = new GetInvitationDetailTask(data.idString, mFacebookHelper.getUserId(), mFacebookHelper.getAccessToken()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(PartyItem result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					// Copies the invitation's URL into the restaurant's thumbnail before the
					// restaurant is sent on to the detail screen.
					result.restaurant.thumbnail = result.urlString;
					toInvitationDetail(result);
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getInvitationDetail(data);
						}
					});
				}
			}
		};
		mGetInvitationDetailTask.startTask();
	}
	
	/**
	 * The restaurant goes into the bundle alongside the party item. A failed startActivity is only
	 * printed, so the user stays on this screen.
	 */
	private void toInvitationDetail(PartyItem item) {
		Bundle bundle = new Bundle();
		bundle.putInt("invitation_key", 3);
		bundle.putSerializable("party_item", item);
		bundle.putSerializable("restaurant", item.restaurant);
		Intent i = new Intent();
		i.setClass(getActivity(), RestaurantInvitationActivity.class);
		i.putExtras(bundle);
		try {
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Created lazily so that initList, the fetch and the page logic all share one adapter
	 * instance.
	 */
	private PartyInvitationAdapter getAdapter() {
		if (mAdapter == null)
			mAdapter = new PartyInvitationAdapter(getActivity());
		return mAdapter;
	}
	

	
	/**
	 * Gives the adapter the user's own Facebook id before fetching. Example: 3 items fetched, 2
	 * finished, gives mInvalidatePartyItems 2 and mValidatePartyItems 1, so page 0 lists one row.
	 */
	private void getInvitationList() {
		getAdapter().setSelfFacbookId(mFacebookHelper.getUserId());
		if (mGetInvitationListTask != null) {
			mGetInvitationListTask.cancelTask();
			mGetInvitationListTask = null;
		}
		mGetInvitationListTask = new GetInvitationListTask(mFacebookHelper.getUserId(), mFacebookHelper.getAccessToken()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(ArrayList<PartyItem> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					mPartyItems = result;
					mInvalidatePartyItems.clear();
					mValidatePartyItems.clear();
					
					for (PartyItem item: mPartyItems) {
						if (item.isFinished)
							mInvalidatePartyItems.add(item);
						else
							mValidatePartyItems.add(item);
					}
					handlePageChange(mViewPager.getCurrentItem());
				} else {
					mReload.setVisibility(View.VISIBLE);
					mReload.setReloadClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							getInvitationList();
						}
					});
				}
			}
		};
		mGetInvitationListTask.startTask();
	}
	
	private void initViewPager(){
		mViewPager.setClipToPadding(false);
		// Equal side padding with clipToPadding off lets neighbouring titles show beside the
		// current one. Example: a 1080 px screen gives 270 px plus the dimension on each side.
		int padding = AppApplication.SCREEN_WIDTH / 4 + (int)getResources().getDimension(R.dimen.party_title_view_pager_padding) ;
		mViewPager.setPadding(padding, 0, padding, 0);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	/**
	 * Page 0 hides the left arrow and the last page hides the right arrow. Both pages reset
	 * setting mode, and only page 1 shows the setting layout. A position outside 0 and 1 would
	 * skip the switch but still reach setDateList.
	 */
	protected void handlePageChange(int position) {
		mCurrentPage = position;
		if (position == 0) {
			mLeftImageView.setVisibility(View.GONE);
		} else {
			mLeftImageView.setVisibility(View.VISIBLE);
		}
			
		if (position == getTitleList().size() - 1) {
			mRightImageView.setVisibility(View.GONE);
		} else {
			mRightImageView.setVisibility(View.VISIBLE);
		}
		
		switch (position) {
		case 0:
			mSettingLayout.setVisibility(View.GONE);
			isSetting = false;
			handleSetting();
			break;
		case 1:
			mSettingLayout.setVisibility(View.VISIBLE);
			isSetting = false;
			handleSetting();
			break;

		}
		
		setDateList(position);
	}
	
	private void setDateList(int position) {
		// Both empty-state views are hidden first; then only the current page's view is shown, and
		// only if its list is empty.
		mGoingNoContentLayout.setVisibility(View.GONE);
		mFinishNoContentTextView.setVisibility(View.GONE);
		if (mPartyItems != null) {
			if (position == 0) {
				// The ongoing empty state is clickable and leads to the food search.
				if (mValidatePartyItems.size() == 0)
					mGoingNoContentLayout.setVisibility(View.VISIBLE);
				getAdapter().setDataList(mValidatePartyItems);
			} else {
				if (mInvalidatePartyItems.size() == 0)
					mFinishNoContentTextView.setVisibility(View.VISIBLE);
				getAdapter().setDataList(mInvalidatePartyItems);
			}
			getAdapter().notifyDataSetChanged();
		}

	}
	
	/**
	 * The adapter is created and attached only once; later calls only replace its data.
	 */
	private void setPagerAdapter(ArrayList<String> list) {
		if (mTitleAdapter == null) {
			mTitleAdapter = new PartyTitlePageAdapter(getActivity());
			mViewPager.setAdapter(mTitleAdapter);
		}
		mTitleAdapter.setDataList(list);
		mTitleAdapter.notifyDataSetChanged();
	}
	
	private ArrayList<String> getTitleList() {
		if (titleList == null) {
			titleList = new ArrayList<String>();
			titleList.add(getString(R.string.party_coming));
			titleList.add(getString(R.string.party_finished));
		}
		return titleList;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_party;
	}

	@Override
	protected void connectViews() {
		mListView = (ListView) findViewById(R.id.lv_party);
		mSettingLayout = (LinearLayout) findViewById(R.id.rl_party_setting);
		mViewPager = (ViewPager) findViewById(R.id.vp_party_title);
		mLeftImageView = (ImageView) findViewById(R.id.img_party_bottom_left);
		mRightImageView = (ImageView) findViewById(R.id.img_party_bottom_right);
		mGoingNoContentLayout = (RelativeLayout) findViewById(R.id.rl_party_going_has_nocontent);
		mFinishNoContentTextView = (TextView) findViewById(R.id.text_party_finish_has_nocontent);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_party_result_display);
		mReload = (Reload) findViewById(R.id.reload_party_result_display);
		mSettingLayout.setOnClickListener(onClickListener);
		mGoingNoContentLayout.setOnClickListener(onClickListener);
		mLeftImageView.setOnClickListener(onClickListener);
		mRightImageView.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_party_setting:
				// Each tap flips setting mode and pushes the new state to the list adapter.
				isSetting = !isSetting;
				handleSetting();
				break;
			case R.id.rl_party_going_has_nocontent:
				// Food search is opened only when the host activity is MainActivity; otherwise the
				// tap does nothing.
				if (getActivity() instanceof MainActivity)
					((MainActivity)getActivity()).showFoodSearch();
				break;
			case R.id.img_party_bottom_left:
				// The left arrow stops at page 0 and the right arrow at page 1, the fixed bound
				// matching the two titles.
				if (mCurrentPage > 0) {
					mCurrentPage --;
				}
				mViewPager.setCurrentItem(mCurrentPage, true);
				break;
			case R.id.img_party_bottom_right:
				if (mCurrentPage < 1) {
					mCurrentPage ++;
				}
				mViewPager.setCurrentItem(mCurrentPage, true);
				break;
			}
		}
		
	};

	/**
	 * Redraws the list so rows reflect the current setting mode.
	 */
	private void handleSetting() {
		getAdapter().setSettingStatus(isSetting);
		getAdapter().notifyDataSetChanged();
	}
	
	@Override
	protected void onFacebookLoginCompleted() {
		
	}
	
	/**
	 * Fetches only on login; on logout the shown list is left as it was.
	 */
	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		if (isLogin)
			getInvitationList();
	}
	
	@Override
	protected void onFacebookLoginError() {
		
	}
	
	/**
	 * Only page selection does work; it keeps the arrows, setting mode and list in step with
	 * swipes as well as arrow taps.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			handlePageChange(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

}
