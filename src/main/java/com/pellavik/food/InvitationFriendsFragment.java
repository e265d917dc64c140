/*
 * Lets the user build the list of friends for a party invitation and then create or update that
 * invitation on the server. The fragment toggles between a confirm mode, which shows the chosen
 * friends with delete controls, and a select mode, which shows the fetched friend list with add
 * toggles and a search filter. Selections, deletions and manually typed names all go into one
 * shared selected-friends list, which is also written into the party item before it is sent. A
 * create or update request runs first; an update is followed by a detail request, and only after
 * success does the activity switch to the next page with the resulting party item.
 */
package com.pellavik.food;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.R;
import com.pellavik.adapters.FacebookUserAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BaseFacebookFragmentActivity;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;
import java.util.Iterator;

public class InvitationFriendsFragment extends BaseInvitationFragment {

	/**
	 * SharedPreferences file and keys used to fill in the owner's id, name and thumbnail when the
	 * party item has no server id yet.
	 */
	private static final String SHARED = "Fb_Preferences";
	private static final String FB_USER_ID = "user_id";
	private static final String FB_USER_NAME = "user_name";
	private static final String FB_USER_THUMBNAIL = "user_thumbnail";
	
	/**
	 * True when the party item already has a non-empty server id, which makes sending an update
	 * request instead of a create request.
	 */
	private boolean isModify = false;

	private DataObjectManager.PartyItem mPartyItem;
	private ArrayList<DataObjectManager.FacebookFriend> mFacebookFriends;
	/**
	 * Friends chosen for the invitation; in modify mode this is the party item's own friends list,
	 * so edits change it in place.
	 */
	private ArrayList<DataObjectManager.FacebookFriend> mSelectedFacebookFriends;
	private FacebookUserAdapter mAdapter;

	private Button mAddButton;
	private TextView mNothingTextView;
	private ListView mListView;
	private EditText mEditText;
	private RelativeLayout mConfirmLayout, mConfirmHeaderContainerLayout;
	/**
	 * True for confirm mode (selected friends with delete buttons), false for select mode (full
	 * friend list with add toggles).
	 */
	public boolean isConfirm = true;
	private RecyclerView mRecyclerView;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private ConnectionManager.GetFoodMapFriendListTask mGetFoodMapFriendListTask;
	private ConnectionManager.UpdateInvitationTask mUpdateInvitationTask;
	private ConnectionManager.GetInvitationDetailTask mGetInvitationDetailTask;
	private ConnectionManager.CreateInvitationTask mCreateInvitationTask;
	private RelativeLayout mListLayout, mEnterLayout, mAddLayout;
	private EditText mAddEditText;
	/**
	 * Whether the manual-entry panel is shown; it and the confirm bar take turns being visible in
	 * toggleAddLayout.
	 */
	protected boolean isAddShow = false;

	/**
	 * Views must be bound before the login state is read and before initList, because initList
	 * uses mListView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		connectViews();
		if (getActivity() instanceof BaseFacebookFragmentActivity) {
			toggleFacebookLogin(((BaseFacebookFragmentActivity) getActivity()).facebookHelper.isAlreadyLogin());
		}
		initList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_invitation_friends, container, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Cancels any pending create, update or detail request so that its callbacks do not touch this
	 * fragment after it is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mCreateInvitationTask != null) {
			mCreateInvitationTask.cancelTask();
			mCreateInvitationTask = null;
		}
		if (mUpdateInvitationTask != null) {
			mUpdateInvitationTask.cancelTask();
			mUpdateInvitationTask = null;
		}
		if (mGetInvitationDetailTask != null) {
			mGetInvitationDetailTask.cancelTask();
			mGetInvitationDetailTask = null;
		}
		super.onDestroy();
	}

	/**
	 * Registers this fragment as the activity's current fragment and always returns to confirm
	 * mode, which rebinds the selected list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!(((RestaurantInvitationActivity) getActivity()).mFragment instanceof InvitationFriendsFragment)) {
			((RestaurantInvitationActivity) getActivity()).mFragment = this;
		}
		isConfirm = true;
		toggleConfirmLayout();
	}

	/**
	 * Picks the selected-friends list depending on whether an existing invitation is being
	 * modified, then binds the shared adapter to the list view.
	 */
	private void initList() {
		// an existing invitation id means an invitation is being modified
		if (getPartyItem() != null && getPartyItem().idString != null && !getPartyItem().idString.isEmpty()) {
			isModify = true;
			mSelectedFacebookFriends = getPartyItem().friends;
		} else {
			isModify = false;
			mSelectedFacebookFriends = new ArrayList<DataObjectManager.FacebookFriend>();
		}
		// The footer is added before setAdapter because older ListView versions only accept
		// footers before an adapter is set.
		View view = View.inflate(getActivity(), R.layout.list_item_party_empty, null);
		mListView.addFooterView(view);
		mListView.setAdapter(getAdapter());
		if (mSelectedFacebookFriends != null) {
			getAdapter().setDataList(mSelectedFacebookFriends);
			getAdapter().notifyDataSetChanged();
		}

		// In select mode, tapping a row toggles that friend in or out of the selected list,
		// matching by id.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FacebookUserAdapter facebookAdapter = getAdapter();
				// The footer row sits at position getCount(), so this check keeps footer taps from
				// reaching getItem.
				if (facebookAdapter.isAdd() && position < facebookAdapter.getCount()) {
					DataObjectManager.FacebookFriend item = facebookAdapter.getItem(position);
					if (mSelectedFacebookFriends == null) {
						mSelectedFacebookFriends = new ArrayList<DataObjectManager.FacebookFriend>();
					}

					// Looks for an existing selection with the same id; if one is found it is
					// removed, otherwise the tapped friend is added.
					boolean isExist = false;
					DataObjectManager.FacebookFriend tempFriend = null;
					for (DataObjectManager.FacebookFriend facebookFriend : mSelectedFacebookFriends) {
						if (facebookFriend.id.equals(item.id)) {
							isExist = true;
							tempFriend = facebookFriend;
							break;
						}
					}
					if (isExist) {
						mSelectedFacebookFriends.remove(tempFriend);
						item.isSelected = false;
					} else {
						mSelectedFacebookFriends.add(item);
						item.isSelected = true;
					}

					// Updates the tapped row's add icon directly so the new state shows at once,
					// without rebinding the whole list.
					FacebookUserAdapter.FacebookUserViewHolder viewHolder = (FacebookUserAdapter.FacebookUserViewHolder) view.getTag();
					viewHolder.addImageView.setActivated(!isExist);
				}
			}
		});

	}

	/**
	 * Creates the adapter once, on first use; every caller shares this instance, and its delete
	 * callback edits the selected list.
	 */
	private FacebookUserAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FacebookUserAdapter(getActivity());
			mAdapter.setOnFriendItemClickListener(
					new FacebookUserAdapter.OnFriendItemClickListener() {

						@Override
						public void onDeleteItemClick(View v, DataObjectManager.FacebookFriend item, int position) {
							// The row at the position must match on both id and name before it is
							// removed; every manually entered friend has id "-1", so the id alone
							// would not tell them apart.
							if (mSelectedFacebookFriends != null && position < mSelectedFacebookFriends.size() && mSelectedFacebookFriends.get(position).id.equals(item.id) && mSelectedFacebookFriends.get(position).name.equals(item.name)) {
								mSelectedFacebookFriends.remove(position);
								getAdapter().setDataList(mSelectedFacebookFriends);
								getAdapter().notifyDataSetChanged();
							}
							// Runs even when nothing was removed, so the confirm bar's enabled
							// state always follows the current list.
							readyToSend();
						}

					});
		}

		return mAdapter;
	}

	/**
	 * Dims and disables the confirm bar only in select mode with no friend selected; in confirm
	 * mode the bar stays enabled even when the list is empty.
	 */
	private void readyToSend() {
		boolean isReady = false;

		if (!mSelectedFacebookFriends.isEmpty()) {
			isReady = true;
		}

		if (!isReady && !isConfirm) {
			mConfirmLayout.setAlpha(0.5f);
			mConfirmLayout.setEnabled(false);
		} else {
			mConfirmLayout.setAlpha(1.0f);
			mConfirmLayout.setEnabled(true);
		}
	}

	private void toggleHaveFriends(boolean isFriendsExist) {
		if (isFriendsExist) {
			mNothingTextView.setVisibility(View.GONE);
		} else {
			mNothingTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * hasFriends holds the Facebook login state set by toggleFacebookLogin and decides whether
	 * onListClick fetches friends.
	 */
	private boolean isLoading, hasFriends;

	private Facebook_v_3_5_Helper getFacebookHelper() {
		return ((RestaurantInvitationActivity) getActivity()).facebookHelper;
	}

	/**
	 * Fetches the friend list with the Facebook user id and token; a request already running is
	 * cancelled first, so only the newest result is applied.
	 */
	private void getFriends() {
		if (mGetFoodMapFriendListTask != null) {
			mGetFoodMapFriendListTask.cancelTask();
			mGetFoodMapFriendListTask = null;
		}

		String userId = getFacebookHelper().getUserId();
		String accessToken = getFacebookHelper().getAccessToken();
		mGetFoodMapFriendListTask = new ConnectionManager.GetFoodMapFriendListTask(userId, accessToken) {

			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<DataObjectManager.FacebookFriend> result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				// A null result means the request failed and shows the reload control; an empty
				// list shows the "nothing" text instead of replacing the list.
				if (result != null) {
					mFacebookFriends = result;
					if (mFacebookFriends.isEmpty()) {
						toggleHaveFriends(false);
					} else {
						setDataListToView();
					}
				} else {
					mReload.setVisibility(View.VISIBLE);
					// The reload control simply starts a new fetch, which cancels any request
					// still running.
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getFriends();
						}
					});
				}
			}
		};
		mGetFoodMapFriendListTask.startTask();
	}

	/**
	 * Both onTextChanged and afterTextChanged pass the current text to the adapter filter.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setAdapterKeyword(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setAdapterKeyword(s);
		}
	};

	/**
	 * Filters only after a non-empty friend list has been fetched, so typing before that does
	 * nothing.
	 */
	private void setAdapterKeyword(CharSequence s) {
		if (mFacebookFriends != null && !mFacebookFriends.isEmpty()) {
			getAdapter().getFilter().filter(s);
		}
	}

	/**
	 * Binds all views and wires the add button, confirm bar, list header and manual-entry trigger.
	 */
	private void connectViews() {
		mAddButton = (Button) findViewById(R.id.btn_invitation_add_friends);
		mNothingTextView = (TextView) findViewById(R.id.text_invitation_friends_nothing);
		mListView = (ListView) findViewById(R.id.lv_invitation_friends);
		mEditText = (EditText) findViewById(R.id.edittext_invitation_friends);
		mConfirmLayout = (RelativeLayout) findViewById(R.id.rl_invitation_friend_send);
		mConfirmHeaderContainerLayout = (RelativeLayout) findViewById(R.id.rl_invitation_friends_confirm_h);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_invitation_friends_result_display);
		mReload = (Reload) findViewById(R.id.reload_invitation_friends_result_display);
		mListLayout = (RelativeLayout) findViewById(R.id.rl_invitation_friend_list);
		mEnterLayout = (RelativeLayout) findViewById(R.id.rl_invitation_friend_enter);
		mAddLayout = (RelativeLayout) findViewById(R.id.rl_invitation_friend_add);
		mAddEditText = (EditText) findViewById(R.id.edittext_invitation_friends_add);

		mEditText.addTextChangedListener(watcher);

		mAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = mAddEditText.getText().toString();
				// Blank or whitespace-only input adds nothing, but the entry panel still closes
				// below.
				if (userName != null && !userName.trim().isEmpty()) {
					// a manually entered name becomes a virtual friend without a Facebook id
					DataObjectManager.FacebookFriend friend = new DataObjectManager.FacebookFriend();
					// Manual entries get id "-1" and are marked virtual; the server hands out
					// their real ids in virtualIdString after the invitation is created.
					friend.id = "-1";
					friend.name = userName.trim();
					friend.thumbnail = null;
					friend.isVirtual = true;
					friend.status = 0;
					mSelectedFacebookFriends.add(friend);
					getAdapter().setDataList(mSelectedFacebookFriends);
					getAdapter().notifyDataSetChanged();
					// The 200 ms delay lets the list take in the new data before it scrolls to the
					// last row.
					mListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.setSelection(getAdapter().getCount() - 1);
								}
							}, 200);
					readyToSend();
				}
				isAddShow = false;
				toggleAddLayout();
			}
		});

		// In confirm mode this sends the invitation; in select mode it first saves the selection
		// to the party item and returns to confirm mode. Nothing happens when no party item could
		// be loaded.
		mConfirmLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getPartyItem() != null) {
					if (isConfirm) {
						// send the invitation data to server
						sendPartyItemToServer();
					} else {
						isConfirm = true;
						getPartyItem().friends = mSelectedFacebookFriends;
						toggleHaveFriends(true);
						toggleConfirmLayout();
					}
				}
			}
		});

		// Tapping the list header enters select mode and starts loading friends.
		mListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isConfirm = false;
				toggleConfirmLayout();
				onListClick();
			}
		});

		mEnterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddShow = true;
				toggleAddLayout();
			}
		});
	}

	/**
	 * Shows the manual-entry panel in place of the confirm bar and opens the keyboard, or clears
	 * the input, hides the keyboard and shows the confirm bar again.
	 */
	public void toggleAddLayout() {
		if (isAddShow) {
			mAddLayout.setVisibility(View.VISIBLE);
			mConfirmLayout.setVisibility(View.GONE);

			mAddEditText.requestFocus();
			Utility.showKeyboard(getActivity(), mAddLayout);
		} else {
			mAddEditText.setText("");
			Utility.hideKeyboard(getActivity(), mAddEditText);
			mAddLayout.setVisibility(View.GONE);
			mConfirmLayout.setVisibility(View.VISIBLE);
		}
	}





	/**
	 * Fetches friends only when logged in; otherwise it shows the "nothing" text, since hasFriends
	 * is false there.
	 */
	private void onListClick() {
		if (hasFriends) {
			getFriends();
		}else {
			toggleHaveFriends(hasFriends);
		}
	}

	/**
	 * Marks each fetched friend as selected when it is already in the selected list, then shows
	 * the full list. Virtual friends are matched by name and the others by id.
	 */
	private void setDataListToView() {
		for (DataObjectManager.FacebookFriend friend : mFacebookFriends) {
			boolean isAdded = false;
			for (DataObjectManager.FacebookFriend selectedFriend : mSelectedFacebookFriends) {
				if (friend.isVirtual) {
					if (friend.name.equals(selectedFriend.name)) {
						isAdded = true;
						break;
					}
				} else {
					if (friend.id.equals(selectedFriend.id)) {
						isAdded = true;
						break;
					}
				}
			}
			friend.isSelected = isAdded;
		}
		getAdapter().setDataList(mFacebookFriends);
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Switches the header, search field and adapter mode together. Only confirm mode puts the
	 * selected list back into the adapter; select mode keeps whatever data the adapter holds until
	 * a fetch replaces it.
	 */
	protected void toggleConfirmLayout() {

		Utility.hideKeyboard(getActivity(), mEditText);
		if (isConfirm) {
			mConfirmHeaderContainerLayout.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			((RestaurantInvitationActivity) getActivity()).setHeader();
			getAdapter().setDelete(true);
			getAdapter().setAdd(false);

			getAdapter().setDataList(mSelectedFacebookFriends);
			getAdapter().notifyDataSetChanged();
			readyToSend();
		} else {
			mConfirmHeaderContainerLayout.setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
			((RestaurantInvitationActivity) getActivity()).changeHeaderForSelectFriends();
			getAdapter().setDelete(false);
			getAdapter().setAdd(true);
		}
	}

	/**
	 * Reads the party item from the "party_item" argument once and caches it. For an invitation
	 * without a server id it also fills in the friends, joined and invited counts, and the owner
	 * from SharedPreferences.
	 */
	protected DataObjectManager.PartyItem getPartyItem() {
		if (mPartyItem == null) {
			Bundle bundle = getArguments();
			// Any exception while reading or filling the item leaves mPartyItem null, so callers
			// must handle a null return; the next call tries again.
			try {
				mPartyItem = (DataObjectManager.PartyItem) bundle.getSerializable("party_item");
				if (mPartyItem.idString == null) {
					mPartyItem.friends = mSelectedFacebookFriends;

					mPartyItem.joined = 1;// the host counts as joined
					mPartyItem.invited = mPartyItem.friends.size();
					// A failure while reading the owner's details is only logged and keeps the
					// item loaded.
					try {
						SharedPreferences sp = getActivity().getSharedPreferences(SHARED, 0);
						mPartyItem.ownerFriend.id = sp.getString(FB_USER_ID, "");
						mPartyItem.ownerFriend.name = sp.getString(FB_USER_NAME, "");
						mPartyItem.ownerFriend.thumbnail = sp.getString(FB_USER_THUMBNAIL, "");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				mPartyItem = null;
				e.printStackTrace();
			}
		}
		return mPartyItem;
	}

	/**
	 * Creates the invitation when isModify is false and updates it otherwise; each branch cancels
	 * its own earlier request before starting a new one.
	 */
	private void sendPartyItemToServer() {
		if (!isModify) {
			if (mCreateInvitationTask != null) {
				mCreateInvitationTask.cancelTask();
				mCreateInvitationTask = null;
			}
			mCreateInvitationTask = new ConnectionManager.CreateInvitationTask(getPartyItem()) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(DataObjectManager.PartyItem result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					// Success needs both a server id and a generated URL; anything less shows the
					// reload control, which resends the whole request.
					if (result != null && result.idString != null && result.generatedUrlString != null) {
						GRTrackingManager.logEvent(getActivity(), "Invitation- \"Confirm\" Button Selected (Total Links of Events Created)", null);
						mPartyItem.idString = result.idString;
						mPartyItem.generatedUrlString = result.generatedUrlString;
						if (mPartyItem.virtualIdString != null && !mPartyItem.virtualIdString.trim().isEmpty()) {
							try {
								// hand out the comma-separated ids to the virtual friends in order
								String[] ids = mPartyItem.virtualIdString.split(",");
								int index = 0;
								// Ids go to virtual friends in list order, for example "17,18"
								// with friends [real, virtualA, virtualB] gives virtualA 17 and
								// virtualB 18; friends past the last id keep "-1".
								for (DataObjectManager.FacebookFriend friend : mPartyItem.friends) {
									if (friend.isVirtual && ids.length > index) {
										friend.id = ids[index];
										index ++;
									}
									// Stops as soon as every id has been handed out.
									if (ids.length <= index) {
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						toNextPage();
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								sendPartyItemToServer();
							}
						});
					}
				}
			};
			mCreateInvitationTask.startTask();
		}
		else {
			if (mUpdateInvitationTask != null) {
				mUpdateInvitationTask.cancelTask();
				mUpdateInvitationTask = null;
			}
			mUpdateInvitationTask = new ConnectionManager.UpdateInvitationTask(getPartyItem()) {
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
					// A successful update is followed by a detail request for the same id, so the
					// next page gets the party item as the server now holds it.
					if (result != null && result == true) {//succeed
						getInvitationDetail(getPartyItem().idString);
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								sendPartyItemToServer();
							}
						});
					}
				}
			};
			mUpdateInvitationTask.startTask();
		}
	}

	/**
	 * Loads the full invitation with the user's Facebook credentials and replaces the cached party
	 * item with it before moving to the next page.
	 */
	private void getInvitationDetail(String invitationId) {
		if (mGetInvitationDetailTask != null) {
			mGetInvitationDetailTask.cancelTask();
			mGetInvitationDetailTask = null;
		}
		mGetInvitationDetailTask = new ConnectionManager.GetInvitationDetailTask(invitationId, getFacebookHelper().getUserId(), getFacebookHelper().getAccessToken()) {
			@Override
			protected void onPreExecute() {
				mProgressLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(DataObjectManager.PartyItem result) {
				super.onPostExecute(result);
				mProgressLoading.setVisibility(View.INVISIBLE);
				if (result != null) {
					// The result's urlString is copied into the restaurant thumbnail before the
					// item is passed on.
					result.restaurant.thumbnail = result.urlString;
					mPartyItem = result;
					toNextPage();
				} else {
					mReload.setVisibility(View.VISIBLE);
					// A failed detail request offers a retry that reruns the whole send, not only
					// this request.
					mReload.setReloadClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendPartyItemToServer();
						}
					});
				}
			}
		};
		mGetInvitationDetailTask.startTask();
	}

	/**
	 * Hands the activity a bundle naming the invitation page along with the current party item, so
	 * the activity can switch fragments.
	 */
	private void toNextPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("invitation_key", RestaurantInvitationActivity.KEY_INVITATION_PAGE);
		bundle.putSerializable("party_item", getPartyItem());
		((RestaurantInvitationActivity) getActivity()).changeFragment(bundle);
	}

	private View findViewById(int viewId) {
		return getView().findViewById(viewId);
	}


	/**
	 * Called by the activity with the Facebook login state; it only stores the flag for
	 * onListClick.
	 */
	@Override
	public void toggleFacebookLogin(boolean isLogin) {
		hasFriends = isLogin;
	}
}
