/*
 * Shows the user's food maps in a swipe list, lets them add a map through an input header and
 * delete one from a row, and reloads the whole list from the server after each successful change.
 * Login state flows in through toggleFacebookLogin, which calls getDataList; its fetch task hands
 * the result to handleFoodMapListReturn, which fills the adapter and switches between the list,
 * the empty layout and the reload view. Creating goes through the header's confirm callback:
 * logged-in users create at once, while logged-out users first see a dialog chosen by how many
 * maps the last result held. mFoodMapPost, mIsLogin and mTempFoodMapNameString carry state between
 * these callbacks, and a broadcast named ShowCreateMapBtn refreshes the create button and empty
 * layout.
 */
package com.pellavik.foodmap;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.analytics.GoogleAnalyticsManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.pellavik.BaseFacebookFragment;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapAdapter;
import com.pellavik.adapters.FoodMapAdapter.OnFoodMapDeleteListener;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.ConnectionManager.CreateFoodMapTask;
import com.pellavik.apis.ConnectionManager.DeleteFoodMapTask;
import com.pellavik.apis.ConnectionManager.GetFoodMapTask;
import com.pellavik.apis.DataObjectManager.FoodMapItem;
import com.pellavik.apis.DataObjectManager.FoodMapPost;
import com.pellavik.util.FoodMapAddLayout;
import com.pellavik.util.FoodMapAddLayout.OnConfirmButtonClicked;
import com.pellavik.util.ListViewDumpFooter;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;
import com.pellavik.util.swipelistview.SwipeListView;

public class MyFoodMapFragment extends BaseFacebookFragment {

	/**
	 * Cast to FoodMapFragment in handleFoodMapListReturn and deleteFoodMapItem to read the setting
	 * status, so it must be a FoodMapFragment or those casts fail.
	 */
	private Fragment mMainFragment;
	/**
	 * Logged-out creation limit checked in the header confirm callback: with 2 maps the confirm
	 * shows the create dialog, with 3 or more it shows the over-limit dialog.
	 */
	public final static int MAX_NOT_LOGIN_FOODMAP_LIMIT = 3;

	private SwipeListView mListView;
	private FoodMapAdapter mAdapter;
	private FoodMapAddLayout headerLayout;
	private ImageView btn_create_food_map;
	private TextView btn_create_food_map_now;
	private ViewGroup ly_no_food_map;
	private ProgressLoading mProgressLoading;
	private Reload mReload;
	private ConnectionManager.CreateFoodMapTask mCreateFoodMapTask;
	private ConnectionManager.GetFoodMapTask mGetFoodMapTask;
	private ConnectionManager.DeleteFoodMapTask mDeleteFoodMapTask;
	/**
	 * Last login state passed to toggleFacebookLogin, reused so reload and post-delete refetches
	 * use the same request variant.
	 */
	private boolean mIsLogin;
	/**
	 * Name typed while logged out, held until a dialog button decides whether to create it; the
	 * over-limit cancel clears it.
	 */
	private String mTempFoodMapNameString;
	/**
	 * Latest fetch result; null before the first load or after a failed one, which also disables
	 * both limit dialogs.
	 */
	private FoodMapPost mFoodMapPost;
	private AlertDialog mCreateAlertDialog;
	private AlertDialog mOverLimitAlertDialog;

	public MyFoodMapFragment() {

	}

	public MyFoodMapFragment(Fragment mainFragment) {
		mMainFragment = mainFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A page restored by the pager was built without its main fragment, which is its parent.
		if (mMainFragment == null)
			mMainFragment = getParentFragment();
		// Paired with unregisterReceiver in onDestroyView; both must stay together or the receiver
		// leaks or is unregistered twice.
		IntentFilter mFilter = new IntentFilter("ShowCreateMapBtn");
		getActivity().registerReceiver(mMessageReceiver, mFilter);
		// Order matters: connectViews sets mListView used by initiateListView, which creates
		// headerLayout that initOnClick's listeners read.
		connectViews();
		initiateListView();
		initOnClick();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View findViewById(int resId) {
		// Resolves from the fragment's root view, so it only works once the view exists; getView()
		// is null before that.
		return this.getView().findViewById(resId);
	}

	@Override
	protected void connectViews() {
		mListView = (SwipeListView) findViewById(R.id.lv_fb_map);
		mProgressLoading = (ProgressLoading) findViewById(R.id.pl_food_map_result_display);
		mReload = (Reload) findViewById(R.id.reload_food_map_result_display);
		btn_create_food_map = (ImageView) findViewById(R.id.btn_create_food_map);
		btn_create_food_map_now = (TextView) findViewById(R.id.btn_create_food_map_now);
		ly_no_food_map = (ViewGroup) findViewById(R.id.ly_no_food_map);
	}

	private void initiateListView() {
		// Header and footer are added before setAdapter, which older ListView versions require.
		setListViewHeader();

		ListViewDumpFooter footer = new ListViewDumpFooter(getActivity());
		mListView.addFooterView(footer);
		mListView.setAdapter(getAdapter());
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position includes the header row, so the list's own wrapping adapter is used
				// to map it to the right item instead of mAdapter.
				FoodMapItem item = (FoodMapItem) parent.getAdapter().getItem(
						position);
				toFoodMapDetail(item);
			}
		});

		getAdapter().setOnFoodMapDeleteListener(
				new OnFoodMapDeleteListener() {
					@Override
					public void onDeleteClick(FoodMapItem item, int position) {
						GRTrackingManager.logEvent(getActivity(),
								"My Foodmaps- \"create\" & \"delete\" Foodmap Button Selected", GRTrackingManager
										.getFlurryMap("Delete", null));
						// The listener always logs the event, but deleteFoodMapItem only deletes
						// while the main fragment's setting mode is on.
						deleteFoodMapItem(item, position);
					}
				});

	}

	public void initOnClick() {
		btn_create_food_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
						"Click", "EatMapMenu", "MakeEatMap");
				// Both create buttons share this toggle: expand the input header when it is not
				// being edited, collapse it when it is.
				if (!headerLayout.isEdited)
					headerLayout.expandView();
				else
					headerLayout.collapseView();
			}
		});

		btn_create_food_map_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
						"Click", "EatMapMenu", "MakeEatMap");
				if (!headerLayout.isEdited)
					headerLayout.expandView();
				else
					headerLayout.collapseView();
			}
		});
	}

	/**
	 * Created lazily so the list, the delete listener and the broadcast receiver all share a
	 * single adapter.
	 */
	private FoodMapAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new FoodMapAdapter(getActivity());
		}
		return mAdapter;
	}

	private void openAllListItem() {
		final int count = getAdapter().getCount();
		for (int i = 0; i <= count; i++) {
			mListView.openAnimate(i);
		}
	}

	/**
	 * Called after every list load with the main fragment's setting status, so freshly loaded rows
	 * are opened or closed to match the current mode.
	 */
	public void handleSetting(boolean setting) {
		if (!setting) {
			mListView.closeOpenedItems();
		} else {
			openAllListItem();
		}
	}

	private void setListViewHeader() {
		headerLayout = new FoodMapAddLayout(getActivity());
		headerLayout
				.setOnConfirmButtonClickedListener(new OnConfirmButtonClicked() {
					@Override
					public boolean onConfirmClicked(String text) {
						// Return value: false only when the over-limit dialog is newly shown;
						// every other path returns true. Example: logged out with mFoodMapPost
						// still null skips both dialogs, creates nothing and returns true.
						if (mFacebookHelper.isAlreadyLogin())
							addNewFoodMap(text);
						else {
							mTempFoodMapNameString = text;
							if (mFoodMapPost != null
									&& mFoodMapPost.mFoodMapItems.size() < MAX_NOT_LOGIN_FOODMAP_LIMIT) {
								if (!getCreateAlertDialog().isShowing())
									getCreateAlertDialog().show();
							} else {
								if (mFoodMapPost != null
										&& !getOverLimitAlertDialog()
												.isShowing()) {
									getOverLimitAlertDialog().show();
									return false;
								}
							}
						}
						return true;
					}

					@Override
					public void onCancelClicked() {

					}
				});

		mListView.addHeaderView(headerLayout);
	}

	private void handleFoodMapListReturn(FoodMapPost result) {
		mProgressLoading.setVisibility(View.INVISIBLE);
		// Saved before branching so the limit check in the confirm callback sees this result,
		// including null after a failure.
		mFoodMapPost = result;
		handleSetting(((FoodMapFragment) mMainFragment).getSettingStatus());
		if (result != null && !result.mFoodMapItems.isEmpty()) {
			ly_no_food_map.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			getAdapter().setDataList(result.mFoodMapItems);
			getAdapter().notifyDataSetChanged();
		} else if (result != null) {
			ly_no_food_map.setVisibility(View.VISIBLE);
			getAdapter().setDataList(result.mFoodMapItems);
			getAdapter().notifyDataSetChanged();
		} else {
			// A null result means the fetch failed; the reload view retries with the stored login
			// state.
			mReload.setVisibility(View.VISIBLE);
			mReload.setReloadClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDataList(mIsLogin);
				}
			});
		}
		mListView.resetScrolling();
	}

	@Override
	protected void onFacebookLoginCompleted() {
	}

	@Override
	protected void onFacebookLoginError() {
	}

	@Override
	protected void toggleFacebookLogin(boolean isLogin) {
		// Every login-state change stores the flag and refetches the list.
		mIsLogin = isLogin;
		getDataList(isLogin);
	}

	private void getDataList(boolean isLogin) {
		// Cancels any running fetch first so that the field tracks only the newest request.
		if (mGetFoodMapTask != null) {
			mGetFoodMapTask.cancelTask();
			mGetFoodMapTask = null;
		}
		// The logged-in variant adds the user id and access token to the email; the logged-out one
		// sends only the email.
		if (isLogin) {
			mGetFoodMapTask = new GetFoodMapTask(
					AppApplication.sPreferences.getUserEmail(),
					mFacebookHelper.getUserId(),
					mFacebookHelper.getAccessToken()) {
				@Override
				protected void onPreExecute() {
					mReload.setVisibility(View.INVISIBLE);
					mProgressLoading.setVisibility(View.VISIBLE);
					super.onPreExecute();
				};

				@Override
				protected void onPostExecute(FoodMapPost result) {
					super.onPostExecute(result);
					handleFoodMapListReturn(result);
				}
			};
		} else {
			mGetFoodMapTask = new GetFoodMapTask(
					AppApplication.sPreferences.getUserEmail()) {
				@Override
				protected void onPreExecute() {
					mReload.setVisibility(View.INVISIBLE);
					mProgressLoading.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(FoodMapPost result) {
					super.onPostExecute(result);
					handleFoodMapListReturn(result);
				}
			};
		}

		mGetFoodMapTask.startTask();
	}

	protected void deleteFoodMapItem(FoodMapItem item, final int position) {
		// Delete requests are sent only in setting mode; otherwise the click does nothing beyond
		// the logged event.
		if (((FoodMapFragment) mMainFragment).getSettingStatus()) {
			if (mDeleteFoodMapTask != null) {
				mDeleteFoodMapTask.cancelTask();
				mDeleteFoodMapTask = null;
			}

			mDeleteFoodMapTask = new DeleteFoodMapTask(item.id) {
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
					// The Boolean may be null; only true triggers a refetch, so a failure leaves
					// the list as it was with progress hidden.
					if (result != null && result) {
						getDataList(mIsLogin);
					}
				}
			};

			mDeleteFoodMapTask.startTask();
		}
	}

	protected void addNewFoodMap(final String text) {
		if (mCreateFoodMapTask != null) {
			mCreateFoodMapTask.cancelTask();
			mCreateFoodMapTask = null;
		}

		// Login is rechecked here rather than taken from the caller, so calls made from the
		// dialogs after login use the logged-in request.
		if (mFacebookHelper.isAlreadyLogin()) {
			mCreateFoodMapTask = new CreateFoodMapTask(
					AppApplication.sPreferences.getUserEmail(), text,
					mFacebookHelper.getUserId(),
					mFacebookHelper.getAccessToken()) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					// A null result means creation failed; the reload view retries with the same
					// name captured in text.
					if (result != null) {
						GRTrackingManager.logEvent(getActivity(),
								"My Foodmaps- \"create\" & \"delete\" Foodmap Button Selected", GRTrackingManager
										.getFlurryMap("Create", null));
						getDataList(true);
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addNewFoodMap(text);
								
							}
						});
					}
				}
			};
		} else {
			mCreateFoodMapTask = new CreateFoodMapTask(
					AppApplication.sPreferences.getUserEmail(), text) {
				@Override
				protected void onPreExecute() {
					mProgressLoading.setVisibility(View.VISIBLE);
					mReload.setVisibility(View.INVISIBLE);
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mProgressLoading.setVisibility(View.INVISIBLE);
					if (result != null) {
						getDataList(false);
					} else {
						mReload.setVisibility(View.VISIBLE);
						mReload.setReloadClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addNewFoodMap(text);
								
							}
						});
					}
				}
			};
		}

		mCreateFoodMapTask.startTask();
	}

	/**
	 * Built once and reused. Both buttons end in creating the held name: Login creates it only
	 * after login completes, while Cancel creates it without logging in.
	 */
	private AlertDialog getCreateAlertDialog() {
		if (mCreateAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.create_foodmap_alert);
			builder.setPositiveButton(getString(R.string.login),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								int which) {
							mFacebookHelper
									.login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {

										@Override
										public void onCompleted() {
											refreshMenuLoginStatus();
											// The held name is read now, after login, not when the
											// dialog was built.
											addNewFoodMap(mTempFoodMapNameString);
											dialog.dismiss();

										}

										@Override
										public void onError() {
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"Login Failed!",
													Toast.LENGTH_SHORT).show();

										}
									});
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addNewFoodMap(mTempFoodMapNameString);
							dialog.dismiss();
						}
					});
			mCreateAlertDialog = builder.create();
		}
		return mCreateAlertDialog;
	}

	/**
	 * Over-limit dialog, built once: Login creates the held name after a successful login, Cancel
	 * drops the name without creating anything.
	 */
	private AlertDialog getOverLimitAlertDialog() {
		if (mOverLimitAlertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.create_foodmap_over_limit_alert);
			builder.setPositiveButton(getString(R.string.login),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								int which) {
							mFacebookHelper
									.login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {

										@Override
										public void onCompleted() {
											refreshMenuLoginStatus();
											addNewFoodMap(mTempFoodMapNameString);
											dialog.dismiss();
										}

										@Override
										public void onError() {
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"Login Failed!",
													Toast.LENGTH_SHORT).show();
										}
									});
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTempFoodMapNameString = "";
							dialog.dismiss();
						}
					});
			mOverLimitAlertDialog = builder.create();
		}
		return mOverLimitAlertDialog;
	}

	/**
	 * Opens the detail screen with the item under "foodmap_item"; any exception from startActivity
	 * is printed and not rethrown.
	 */
	protected void toFoodMapDetail(FoodMapItem item) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), FoodMapDetailActivity.class);
		intent.putExtra("foodmap_item", item);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The create button stays hidden while the header input is being edited.
	 */
	public void ShowCreateMapBtn() {
		if (!headerLayout.isEdited)
			btn_create_food_map.setVisibility(View.VISIBLE);
		else
			btn_create_food_map.setVisibility(View.GONE);
	}

	/**
	 * On each ShowCreateMapBtn broadcast, shows the empty layout only when the adapter holds no
	 * maps and the header is not being edited.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShowCreateMapBtn();
			if (getAdapter().isEmpty() && !headerLayout.isEdited)
				ly_no_food_map.setVisibility(View.VISIBLE);
			else
				ly_no_food_map.setVisibility(View.GONE);
		}

	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_food_map;
	}
}
