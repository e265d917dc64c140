/*
 * Fragment that lets the user pick friends for a party invitation and then creates or updates that
 * invitation on the server. onActivityCreated binds the views, fetches the friend list when the
 * hosting activity reports a Facebook login, and installs the list adapter. Tapping a list row
 * moves that friend into mEditText. The confirm layout works in two taps: the first copies the
 * chosen friends into the party item and shows them for review, the second sends the item. On
 * success the same party item is handed to RestaurantInvitationActivity for the next page.
 * mPartyItem, isConfirm, isModify and the single shared mAdapter carry the state between these
 * steps.
 */
package com.pellavik.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.R;
import com.pellavik.adapters.FacebookUserAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager.FacebookFriend;
import com.pellavik.apis.DataObjectManager.PartyItem;
import com.pellavik.util.BaseFacebookFragmentActivity;
import com.pellavik.util.FriendsNameEditText;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class InvitationFriendsFragmentOld extends BaseInvitationFragment {
    /**
     * Preference file and keys read by getPartyItem to fill in the owner of a new party.
     */
    private static final String SHARED = "Fb_Preferences";
    private static final String FB_USER_ID = "user_id";
    private static final String FB_USER_NAME = "user_name";
    private static final String FB_USER_THUMBNAIL = "user_thumbnail";

    private Button mAddButton;
    private ListView mListView;
    private FriendsNameEditText mEditText;
    private RelativeLayout mConfirmLayout;
    private TextView mTitleTextView;
    private TextView mNothingTextView;
    private LinearLayout mHeaderContaienerLayout;
    private ProgressLoading mProgressLoading;
    private Reload mReload;

    private FacebookUserAdapter mAdapter;
    private ArrayList<FacebookFriend> mFacebookFriends;
    private PartyItem mPartyItem;
    /**
     * Set by initList: true when the party item already has a non-empty id, so sending updates it
     * instead of creating it.
     */
    private boolean isModify = false;
    /**
     * Second step of the confirm flow. Cleared on every resume and set by the first confirm tap.
     */
    public boolean isConfirm = false;

    /**
     * Running tasks are held so a restart can cancel the previous one. onDestroyView cancels the
     * create and update tasks.
     */
    private ConnectionManager.GetFoodMapFriendListTask mGetFoodMapFriendListTask;
    private ConnectionManager.CreateInvitationTask mCreateInvitationTask;
    private ConnectionManager.UpdateInvitationTask mUpdateInvitationTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first, because toggleFacebookLogin and initList both use the bound views.
        connectViews();

        // Outside a BaseFacebookFragmentActivity no fetch starts here. onResume still fetches,
        // through toggleConfirmLayout, while no friends are cached.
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

        // Exposed keyboard shows the edit text's keyboard and hidden hides it.
        // HARDKEYBOARDHIDDEN_UNDEFINED changes nothing.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            mEditText.toggleKeybordVisibility(true);
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            mEditText.toggleKeybordVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment as the activity's current fragment unless one of this class is
        // already there.
        if (!(((RestaurantInvitationActivity) getActivity()).mFragment instanceof InvitationFriendsFragmentOld)) {
            ((RestaurantInvitationActivity) getActivity()).mFragment = this;
        }

        // Each resume returns to the selection step, which restores or refetches the friend list.
        isConfirm = false;
        toggleConfirmLayout();
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the views go away, so their callbacks do not touch released views.
        if (mCreateInvitationTask != null) {
            mCreateInvitationTask.cancelTask();
            mCreateInvitationTask = null;
        }
        if (mUpdateInvitationTask != null) {
            mUpdateInvitationTask.cancelTask();
            mUpdateInvitationTask = null;
        }

        super.onDestroyView();
    }

    private void initList() {
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utility.hideKeyboard(getActivity(), mEditText);

                FacebookUserAdapter facebookAdapter = (FacebookUserAdapter)parent.getAdapter();

                FacebookFriend facebookFriend = facebookAdapter.getItem(position);
                mEditText.addFacebookFriend(facebookFriend);
            }
        });

        // A non-empty id means an existing invitation, so its friends are preloaded into the edit
        // text.
        if (getPartyItem().idString != null && !getPartyItem().idString.isEmpty()) {
            isModify = true;

            mEditText.setFriendList(getPartyItem().friends);
        } else {
            isModify = false;
        }
    }

    /**
     * Created once. The same adapter shows the fetched friends in the selection step and the
     * chosen friends in the confirm step.
     */
    private ListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new FacebookUserAdapter(getActivity());
        }

        return mAdapter;
    }

    /**
     * False shows the empty-state text and the alternate title and hides the list.
     */
    private void toggleHaveFriends(boolean isHave) {
        if (isHave) {
            mNothingTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mTitleTextView.setText(getString(R.string.invitation_friends_title));
        } else {
            mNothingTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            mTitleTextView.setText(getString(R.string.invitation_friends_title_nothing));
        }
    }

    @Override
    public void toggleFacebookLogin(boolean isLogin) {
        if (isLogin) {
            getFriends();
        }

        toggleHaveFriends(isLogin);
    }

    private Facebook_v_3_5_Helper getFacebookHelper() {
        return ((RestaurantInvitationActivity) getActivity()).facebookHelper;
    }

    private void getFriends() {
        // Cancelling the earlier fetch leaves only the newest task to fill the list.
        if (mGetFoodMapFriendListTask != null) {
            mGetFoodMapFriendListTask.cancelTask();
            mGetFoodMapFriendListTask = null;
        }

        String facebookId = getFacebookHelper().getUserId();
        String facebookToken = getFacebookHelper().getAccessToken();

        // Its callbacks use mAdapter, which getAdapter creates in initList.
        mGetFoodMapFriendListTask = new ConnectionManager.GetFoodMapFriendListTask(facebookId, facebookToken) {
            @Override
            protected void onPreExecute() {
                mProgressLoading.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.INVISIBLE);

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ArrayList<FacebookFriend> result) {
                super.onPostExecute(result);

                mProgressLoading.setVisibility(View.INVISIBLE);

                // A null result counts as failure and shows the reload view, whose click starts a
                // new fetch. A successful list is cached so toggleConfirmLayout can reuse it
                // without fetching again.
                if (result != null) {
                    mFacebookFriends = result;

                    mAdapter.setDataList(mFacebookFriends);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mReload.setVisibility(View.VISIBLE);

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

    private void connectViews() {
        mAddButton = (Button)findViewById(R.id.btn_invitation_add_friends);
        mTitleTextView = (TextView)findViewById(R.id.text_invitation_friends_title);
        mNothingTextView = (TextView)findViewById(R.id.text_invitation_friends_nothing);
        mListView = (ListView)findViewById(R.id.lv_invitation_friends);
        mEditText = (FriendsNameEditText)findViewById(R.id.edittext_invitation_friends);
        mConfirmLayout = (RelativeLayout)findViewById(R.id.rl_invitation_friend_send);
        mHeaderContaienerLayout = (LinearLayout)findViewById(R.id.ll_invitation_friends_header_container);
        mProgressLoading = (ProgressLoading)findViewById(R.id.pl_invitation_friends_result_display);
        mReload = (Reload) findViewById(R.id.reload_invitation_friends_result_display);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.addNormalFriend();
            }
        });

        // Ignored while the party item cannot be read. For a new party the first tap also recounts
        // invited, e.g. three chosen friends give invited = 3. An existing party keeps its invited
        // value.
        mConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPartyItem() != null) {
                    if (isConfirm) {
                        sendPartyItemToServer();
                    } else {
                        isConfirm = true;
                        getPartyItem().friends = mEditText.getFriends();
                        if (getPartyItem().idString == null) {
                            getPartyItem().invited = getPartyItem().friends.size();
                        }

                        toggleConfirmLayout();
                    }
                }
            }
        });

        // The confirm layout's enabled state follows the edit text's content.
        mEditText.addTextChangedListener(editTextWatcher);
    }

    /**
     * The confirm step hides the header and lists the friends about to be invited. The selection
     * step shows the cached friends, or fetches them when none are cached yet.
     */
    protected void toggleConfirmLayout() {
        Utility.hideKeyboard(getActivity(), mEditText);

        if (isConfirm) {
            mHeaderContaienerLayout.setVisibility(View.GONE);

            mAdapter.setDataList(getPartyItem().friends);
            mAdapter.notifyDataSetChanged();
        } else {
            mHeaderContaienerLayout.setVisibility(View.VISIBLE);

            if (mFacebookFriends != null) {
                mAdapter.setDataList(mFacebookFriends);
                mAdapter.notifyDataSetChanged();
            } else {
                getFriends();
            }
        }
    }

    /**
     * Read lazily from the "party_item" argument. mEditText must already be bound, since a new
     * party takes its friends from it. Any exception, such as missing arguments, a wrong type or a
     * null ownerFriend, leaves mPartyItem null, so the next call tries again.
     */
    protected PartyItem getPartyItem() {
        if (mPartyItem == null) {
            Bundle bundle = getArguments();

            try {
                mPartyItem = (PartyItem) bundle.getSerializable("party_item");

                if (mPartyItem.idString == null) {
                    mPartyItem.friends = mEditText.getFriends();
                    // A new party starts with one joined member.
                    mPartyItem.joined = 1;
                    // The invited count is taken from the friend list as it stands now. It is
                    // recomputed when the confirm tap replaces the friend list later.
                    mPartyItem.invited = mPartyItem.friends.size();

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
                    // Missing keys give empty strings for the owner's id, name and thumbnail.
                    mPartyItem.ownerFriend.id = sharedPreferences.getString(FB_USER_ID, "");
                    mPartyItem.ownerFriend.name = sharedPreferences.getString(FB_USER_NAME, "");
                    mPartyItem.ownerFriend.thumbnail = sharedPreferences.getString(FB_USER_THUMBNAIL, "");
                }
            } catch (Exception e) {
                mPartyItem = null;
                e.printStackTrace();
            }
        }

        return mPartyItem;
    }

    private void sendPartyItemToServer() {
        // The choice follows isModify as set in initList, not the current id of the party item.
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
                protected void onPostExecute(PartyItem result) {
                    super.onPostExecute(result);

                    mProgressLoading.setVisibility(View.INVISIBLE);

                    // Success needs both the id and the generated URL. They are copied onto the
                    // held party item so toNextPage passes them on.
                    if (result != null && result.idString != null && result.generatedUrlString != null) {
                        mPartyItem.idString = result.idString;
                        mPartyItem.generatedUrlString = result.generatedUrlString;

                        toNextPage();
                    } else {
                        mReload.setVisibility(View.VISIBLE);

                        // The retry runs the whole send again, which cancels and replaces this
                        // task.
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
        } else {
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

                    // A null Boolean counts as failure, the same as false.
                    if (result != null && result) {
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

            mUpdateInvitationTask.startTask();
        }
    }

    /**
     * Passes the page key and the same party item, now with any server id, to the activity's
     * changeFragment.
     */
    private void toNextPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("invitation_key", RestaurantInvitationActivity.KEY_INVITATION_PAGE);
        bundle.putSerializable("party_item", getPartyItem());

        ((RestaurantInvitationActivity)getActivity()).changeFragment(bundle);
    }

    /**
     * Valid only after onCreateView has returned a view. connectViews runs from onActivityCreated,
     * which meets that.
     */
    private View findViewById(int resourceId) {
        return getView().findViewById(resourceId);
    }

    /**
     * Once confirmed, the layout stays enabled even with empty text, so the send tap is still
     * available. Otherwise text trimmed to empty, e.g. "  ", dims it to 0.5 and disables it.
     */
    private void readyToSend(boolean isReady) {
        if (isReady || isConfirm) {
            mConfirmLayout.setAlpha(1f);
            mConfirmLayout.setEnabled(true);
        } else {
            mConfirmLayout.setAlpha(0.5f);
            mConfirmLayout.setEnabled(false);
        }
    }

    /**
     * beforeTextChanged sees the old text, but afterTextChanged runs last with the final text, so
     * the final state matches the new content.
     */
    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            readyToSend(s.toString().trim().length() != 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            readyToSend(s.toString().trim().length() != 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            readyToSend(s.toString().trim().length() != 0);
        }
    };
}
