/*
 * A RelativeLayout banner that lists the user's food maps, marks the ones that already hold the
 * current restaurant, and lets the user add or remove the restaurant from each map or create a new
 * one. Construction inflates the layout, reads the stored Facebook id and token, wires the list
 * and the expand toggle, and starts loading the user's food maps; setRestaurant separately loads
 * the ids of maps that contain that restaurant. The two loads may finish in either order, and each
 * result goes through checkDataReady, which fills the list and title only once both are present.
 * foodMapIdStrings and mFoodMapPost are the shared state that toggles, creation and saved state
 * all read and write, and destroy cancels every pending task.
 */
package com.pellavik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.fenvolor.base.BaseSocialMediaHelper;
import com.fenvolor.util.share.facebook.Facebook_v_3_5_Helper;
import com.pellavik.R;
import com.pellavik.adapters.RelatedFoodMapAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.food.RestaurantDetailActivity;

import java.util.ArrayList;

public class RelatedFoodMapBanner extends RelativeLayout {

    /**
     * Preference file name and keys that getFacebookContent reads the stored Facebook user id and
     * token from.
     */
    private static final String FB_USER_ID = "user_id";
    private static final String FB_AUTH_KEY = "auth_key";
    private static final String SHARED = "Fb_Preferences";

    /**
     * A user who is not logged in gets the create dialog only while they have fewer than this many
     * maps (0, 1 or 2); at 3 or more the over-limit dialog is shown instead.
     */
    public static final int MAX_NOT_LOGIN_FOODMAP_LIMIT = 3;

    /**
     * Ids of the food maps that already contain the current restaurant; each FoodMapItem.id is
     * checked against this list to set isSelfBookmark, and updateFoodMapIdStrings keeps it in step
     * with toggles.
     */
    protected ArrayList<String> foodMapIdStrings;
    private RelatedFoodMapAdapter mAdapter;
    private ScrollableListView mListView;
    private RelativeLayout mExpandLayout;
    private Button mExpandButton;
    private TextView mTitleTextView;

    /**
     * At most one task of each kind is kept: starting a new one cancels the previous one, and
     * destroy cancels all four.
     */
    private ConnectionManager.GetFoodMapTask mGetFoodMapTask;
    private ConnectionManager.GetRestaurantFoodMapTask mGetRestaurantFoodMapTask;
    private ConnectionManager.UpdateFoodMapRestaurantTask mUpdateFoodMapRestaurantTask;
    private ConnectionManager.CreateFoodMapTask mCreateFoodMapTask;

    /**
     * Read once in init; a null value selects the request variants that send no Facebook
     * credentials.
     */
    private String mFacebookId;
    private String mFacebookToken;
    private String mTitleString;

    protected boolean isExpanded = false;
    /**
     * Set only when the restaurant lookup returns a non-null list, so an empty but loaded list
     * still counts as ready; together with a non-null mFoodMapPost it gates checkDataReady.
     */
    private boolean hasFoodMapId = false;

    private EditText mListEditText;
    private Button mListButton;
    private AlertDialog mCreateAlertDialog;
    private AlertDialog mOverLimitAlertDialog;
    /**
     * Holds the typed name while a login dialog is open, so the dialog buttons can create the map
     * afterwards.
     */
    private String mTempFoodMapNameString;

    protected DataObjectManager.FoodMapPost mFoodMapPost;
    /**
     * Reused as the serializable holder that onSaveInstanceState fills and onRestoreInstanceState
     * reads back.
     */
    private DataObjectManager.RelatedFoodMapContent mContent = new DataObjectManager.RelatedFoodMapContent();

    private DataObjectManager.Restaurant mRestaurant;

    private OnLoadingFoodMapListener mOnLoadingFoodMapListener;
    private OnExpandFoodMapListener mOnExpandFoodMapListener;

    private OnUpdateFoodMapListener mOnUpdateFoodMapListener;

    /**
     * initialLoadingStop fires from checkDataReady every time both data sets are present, not just
     * the first time; startLoading and endLoadding wrap only a map creation that sends Facebook
     * credentials.
     */
    public interface OnLoadingFoodMapListener {
        void initialLoadingStop();
        void startLoading();
        void endLoadding();

    }

    public interface OnUpdateFoodMapListener {
        /**
         * Receives the restaurants of the toggled map and whether the current restaurant is still
         * in at least one map.
         */
        void onFoodMapUpdate(ArrayList<DataObjectManager.Restaurant> updateRestaurantList, boolean isAddToFoodMap);
    }

    public interface OnExpandFoodMapListener {
        void onExpandChange(boolean isExpand);
    }

    /**
     * Every constructor runs init, so a banner inflated from XML begins its food map request at
     * once.
     */
    public RelatedFoodMapBanner(Context context) {
        super(context);
        init();
    }

    public RelatedFoodMapBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RelatedFoodMapBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnUpdateFoodMapListener(OnUpdateFoodMapListener l) {
        mOnUpdateFoodMapListener = l;
    }

    public void setOnLoadingFoodMapListener(OnLoadingFoodMapListener l) {
        mOnLoadingFoodMapListener = l;
    }

    public void setOnExpandFoodMapListener(OnExpandFoodMapListener l) {
        mOnExpandFoodMapListener = l;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle savedInstanceState = new Bundle();

        mContent.foodMapStrings = foodMapIdStrings;
        mContent.isExpand = isExpanded;
        mContent.hasStrings = hasFoodMapId;
        mContent.restaurant = mRestaurant;
        mContent.post = mFoodMapPost;

        savedInstanceState.putParcelable("instanceState", super.onSaveInstanceState());
        savedInstanceState.putSerializable("relatedfoodmapitem", mContent);

        return savedInstanceState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedInstandceState = (Bundle) state;

            // Restores the ids, flags, restaurant and food maps without any new request, then
            // refreshLayout redraws from them if both data sets were saved.
            mContent = (DataObjectManager.RelatedFoodMapContent) savedInstandceState.getSerializable("relatedfoodmapitem");
            foodMapIdStrings = mContent.foodMapStrings;
            isExpanded = mContent.isExpand;
            hasFoodMapId = mContent.hasStrings;
            mRestaurant = mContent.restaurant;
            mFoodMapPost = mContent.post;

            super.onRestoreInstanceState(savedInstandceState.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }

        refreshLayout();
    }

    /**
     * Redraws from data already held; it does not start any network request.
     */
    private void refreshLayout() {
        checkDataReady();
    }

    /**
     * A null restaurant is ignored; each non-null call cancels any lookup still running and
     * requests the map ids again.
     */
    public void setRestaurant(DataObjectManager.Restaurant mRestaurant) {
        if(mRestaurant != null) {
            this.mRestaurant = mRestaurant;
            getRestaurantFoodMap(mRestaurant.id);
        }
    }

    /**
     * connectViews must run before setExpandButton and initList because they use the found views,
     * and getFacebookContent must run before getInitData, which chooses its request variant from
     * the credentials.
     */
    private void init() {
        inflate(getContext(), R.layout.component_related_foodmap, this);

        connectViews();

        getFacebookContent();
        setExpandButton();
        initList();

        getInitData();
    }

    private void getFacebookContent() {
        SharedPreferences fb_prefs = getContext().getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        mFacebookId = fb_prefs.getString(FB_USER_ID, null);
        mFacebookToken = fb_prefs.getString(FB_AUTH_KEY, null);
    }

    /**
     * Cancels an earlier load, then sends the credentials only when both the id and the token are
     * stored; a null result is ignored, which leaves the banner unfilled.
     */
    private void getInitData() {
        if(mGetFoodMapTask != null) {
            mGetFoodMapTask.cancelTask();
            mGetFoodMapTask = null;
        }

        if(mFacebookId != null && mFacebookToken != null) {
            mGetFoodMapTask = new ConnectionManager.GetFoodMapTask(AppApplication.sPreferences.getUserEmail(), mFacebookId, mFacebookToken) {
                @Override
                protected void onPostExecute(DataObjectManager.FoodMapPost foodMapPost) {
                    super.onPostExecute(foodMapPost);
                    if(foodMapPost != null) {
                        mFoodMapPost = foodMapPost;
                        checkDataReady();
                    }
                }
            };
        } else {
            mGetFoodMapTask = new ConnectionManager.GetFoodMapTask(AppApplication.sPreferences.getUserEmail()) {
                @Override
                protected void onPostExecute(DataObjectManager.FoodMapPost foodMapPost) {
                    super.onPostExecute(foodMapPost);
                    if(foodMapPost != null) {
                        mFoodMapPost = foodMapPost;
                        checkDataReady();
                    }
                }
            };
        }
        mGetFoodMapTask.startTask();
    }




    /**
     * Unlike getInitData, this lookup checks only the Facebook id and never sends the token.
     */
    protected void getRestaurantFoodMap(String restaurantId) {
        if(mGetRestaurantFoodMapTask != null) {
            mGetRestaurantFoodMapTask.cancelTask();
            mGetRestaurantFoodMapTask = null;
        }

        if(mFacebookId != null) {
            mGetRestaurantFoodMapTask = new ConnectionManager.GetRestaurantFoodMapTask(mFacebookId, AppApplication.sPreferences.getUserEmail(), restaurantId) {
                @Override
                protected void onPostExecute(ArrayList<String> strings) {
                    super.onPostExecute(strings);
                    if(strings != null) {
                        foodMapIdStrings = strings;

                        // Marks the lookup as done so that checkDataReady can tell "loaded,
                        // possibly empty" apart from "not loaded yet".
                        hasFoodMapId = true;
                        checkDataReady();
                    }
                }
            };
        } else {
            mGetRestaurantFoodMapTask = new ConnectionManager.GetRestaurantFoodMapTask(AppApplication.sPreferences.getUserEmail(), restaurantId) {
                @Override
                protected void onPostExecute(ArrayList<String> strings) {
                    super.onPostExecute(strings);
                    if(strings != null) {
                        foodMapIdStrings = strings;

                        hasFoodMapId = true;
                        checkDataReady();
                    }
                }
            };
        }
        mGetRestaurantFoodMapTask.startTask();
    }

    // Shows and fills the banner once both the restaurant's food map ids and the user's food maps are loaded.
    private void checkDataReady() {
        if(hasFoodMapId && mFoodMapPost != null) {
            // Makes the banner visible; until both data sets arrive it keeps the visibility it
            // started with.
            setVisibility(View.VISIBLE);

            handleDataForList();
            handleDataForTitle();

            if(mOnLoadingFoodMapListener != null) {
                mOnLoadingFoodMapListener.initialLoadingStop();
            }
        }
    }

    /**
     * Sets each map's isSelfBookmark from foodMapIdStrings and hands the list to the adapter; for
     * example ids ["a","c"] and maps a, b, c give true, false, true.
     */
    private void handleDataForList() {
        for(DataObjectManager.FoodMapItem foodMapItem : mFoodMapPost.mFoodMapItems) {
            String idString = foodMapItem.id;

            boolean isBookMarkAlready = false;
            if(foodMapIdStrings != null) {
                for(String string : foodMapIdStrings) {
                    if(string.equals(idString)) {
                        isBookMarkAlready = true;
                        break;
                    }
                }
            }

            foodMapItem.isSelfBookmark = isBookMarkAlready;
        }

        mAdapter.setDataList(mFoodMapPost.mFoodMapItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the names of the marked maps with "、", for example marked "Lunch" and "Bar" around an
     * unmarked "Cafe" give "Lunch、Bar", and falls back to the bookmark_restaurant string when none
     * is marked; when foodMapIdStrings is null the title is left unchanged.
     */
    private void handleDataForTitle() {
        if(foodMapIdStrings != null) {
            String titleString = "";
            boolean haveInsertOnce = false;

            for(DataObjectManager.FoodMapItem foodMapItem : mFoodMapPost.mFoodMapItems) {
                if(foodMapItem.isSelfBookmark) {
                    if(haveInsertOnce) {
                        titleString += "、" + foodMapItem.name;
                    } else {
                        titleString += foodMapItem.name;
                        haveInsertOnce = true;
                    }
                }
            }

            mTitleString = titleString;

            if(mTitleString == null || mTitleString.isEmpty()) {
                mTitleTextView.setText(getResources().getString(R.string.bookmark_restaurant));
            } else {
                mTitleTextView.setText(mTitleString);
            }

        }
    }

    /**
     * Builds the list footer, a text field and a button that calls createFoodMap; initList adds it
     * before it sets the adapter.
     */
    private void initListBottom() {
        View bottomView = inflate(getContext(), R.layout.list_item_related_foodmap_bottom, null);
        mListEditText = (EditText) bottomView.findViewById(R.id.edittext_related_foodmap_item);
        mListButton = (Button) bottomView.findViewById(R.id.btn_related_foodmap_bottom);
        mListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createFoodMap();
            }
        });

        mListView.addFooterView(bottomView);
    }

    /**
     * Names that are blank after trimming are ignored, but the untrimmed text is what gets sent. A
     * logged-in user creates the map directly; otherwise the name is stored and one of the two
     * login dialogs is shown, and nothing happens while mFoodMapPost has not loaded.
     */
    protected void createFoodMap() {
        if(mListEditText != null) {
            String nameString = mListEditText.getText().toString();
            if(!nameString.trim().isEmpty()) {
                // The login helper comes from the hosting RestaurantDetailActivity;
                // getFacebookHelper returns null for any other host.
                if(getFacebookHelper().isAlreadyLogin()) {
                    addNewFoodMap(nameString);
                } else {
                    mTempFoodMapNameString = nameString;
                    if(mFoodMapPost != null && mFoodMapPost.mFoodMapItems.size() < MAX_NOT_LOGIN_FOODMAP_LIMIT) {
                        if(!getCreateAlertDialog().isShowing()) {
                            getCreateAlertDialog().show();
                        }
                    } else if(mFoodMapPost != null){
                        if(!getOverLimitAlertDialog().isShowing()) {
                            getOverLimitAlertDialog().show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels an earlier create and sends credentials only when both are stored. Only the
     * credentialed variant reports loading, logs the analytics event and shows the success toast;
     * both add the new map to the list when the result is a non-null id.
     */
    protected void addNewFoodMap(String nameString) {
        if(mCreateFoodMapTask != null) {
            mCreateFoodMapTask.cancelTask();
            mCreateFoodMapTask = null;
        }

        if(mFacebookId != null && mFacebookToken != null) {
            mCreateFoodMapTask = new ConnectionManager.CreateFoodMapTask(AppApplication.sPreferences.getUserEmail(), nameString, mFacebookId, mFacebookToken) {
                @Override
                protected void onPreExecute() {
                    if (mOnLoadingFoodMapListener != null) {
                        mOnLoadingFoodMapListener.startLoading();
                    }
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    if (mOnLoadingFoodMapListener != null) {
                        mOnLoadingFoodMapListener.endLoadding();
                    }

                    if (s != null) {
                        GRTrackingManager.logEvent(getContext(), "My Foodmaps- \"create\" & \"delete\" Foodmap Button Selected", GRTrackingManager.getFlurryMap("Create", null));

                        DataObjectManager.FoodMapItem foodMapItem = new DataObjectManager.FoodMapItem();
                        foodMapItem.id = s;
                        // The name is read from the text field when the request completes, not
                        // taken from nameString, and the field is then cleared.
                        foodMapItem.name = mListEditText.getText().toString();
                        mListEditText.setText("");
                        // Starting unmarked makes updateFoodMapRestaurant pick action "1", so the
                        // current restaurant is added to the new map straight away.
                        foodMapItem.isSelfBookmark = false;

                        addNewFoodMapToList(foodMapItem);

                        Toast.makeText(getContext(), "Create Food Map Success!", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        } else {
            mCreateFoodMapTask = new ConnectionManager.CreateFoodMapTask(AppApplication.sPreferences.getUserEmail(), nameString) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (s != null) {
                        DataObjectManager.FoodMapItem foodMapItem = new DataObjectManager.FoodMapItem();
                        foodMapItem.id = s;
                        foodMapItem.name = mListEditText.getText().toString();
                        mListEditText.setText("");
                        foodMapItem.isSelfBookmark = false;

                        addNewFoodMapToList(foodMapItem);
                    }
                }
            };
        }
        mCreateFoodMapTask.startTask();
    }

    /**
     * Appends the map and toggles it at the last index; with three existing maps the new one is at
     * position 3, which matches its position in mFoodMapItems.
     */
    private void addNewFoodMapToList(DataObjectManager.FoodMapItem foodMapItem) {
        mFoodMapPost.mFoodMapItems.add(foodMapItem);
        updateFoodMapRestaurant(foodMapItem, mFoodMapPost.mFoodMapItems.size()-1);
    }

    /**
     * The clicked position indexes mFoodMapPost.mFoodMapItems directly because the adapter holds
     * that same list and there is no header; a tap on the footer row gives a null item, which
     * updateFoodMapRestaurant ignores.
     */
    private void initList() {
        initListBottom();
        mListView.setAdapter(getAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateFoodMapRestaurant((DataObjectManager.FoodMapItem) parent.getAdapter().getItem(position), position);
            }
        });
    }

    /**
     * Does nothing without a restaurant or an item. Action "0" removes the restaurant from a map
     * that already holds it, and "1" adds it. onPreExecute applies the task's mAction to the item,
     * the id list, the adapter and the title before the request runs, so the change shows at once;
     * on a null or false result onPostExecute writes back !mAction and redraws, undoing it.
     */
    private void updateFoodMapRestaurant(DataObjectManager.FoodMapItem foodMapItem, int position) {
        if(mRestaurant != null && foodMapItem != null) {
            if (mUpdateFoodMapRestaurantTask != null) {
                mUpdateFoodMapRestaurantTask.cancelTask();
                mUpdateFoodMapRestaurantTask = null;
            }
            String action;
            if (foodMapItem.isSelfBookmark) {
                action = "0";
            } else {
                action = "1";
            }

            mUpdateFoodMapRestaurantTask = new ConnectionManager.UpdateFoodMapRestaurantTask(foodMapItem.id, mRestaurant.id, action, position) {

                @Override
                protected void onPreExecute() {
                    mFoodMapPost.mFoodMapItems.get(mPosition).isSelfBookmark = mAction;
                    updateFoodMapIdStrings(mFoodMapPost.mFoodMapItems.get(mPosition).id, mAction);
                    mAdapter.setDataList(mFoodMapPost.mFoodMapItems);
                    mAdapter.notifyDataSetChanged();
                    handleDataForTitle();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        if (mOnUpdateFoodMapListener != null) {
                            // The second argument is true while the restaurant remains in at least
                            // one map after this toggle.
                            mOnUpdateFoodMapListener.onFoodMapUpdate(mFoodMapPost.mFoodMapItems.get(mPosition).restaurants, !foodMapIdStrings.isEmpty());
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.connection_fail, Toast.LENGTH_SHORT).show();

                        mFoodMapPost.mFoodMapItems.get(mPosition).isSelfBookmark = !mAction;
                        updateFoodMapIdStrings(mFoodMapPost.mFoodMapItems.get(mPosition).id, !mAction);

                        mAdapter.setDataList(mFoodMapPost.mFoodMapItems);
                        mAdapter.notifyDataSetChanged();
                        handleDataForTitle();
                    }
                }
            };
            mUpdateFoodMapRestaurantTask.startTask();
        }
    }

    /**
     * Creates the list on first use, adds the id when mAction is true and it is absent, and
     * removes its first occurrence when mAction is false and it is present, so repeated calls
     * never duplicate an id; for example ["a","b"] with ("a", false) becomes ["b"], and ("c",
     * true) then gives ["b","c"].
     */
    protected void updateFoodMapIdStrings(String idString, boolean mAction) {
        if(foodMapIdStrings == null) {
            foodMapIdStrings = new ArrayList<String>();
        }

        boolean isAppear = false;
        int location = -1;
        for (int i=0; i<foodMapIdStrings.size(); i++) {
            String string = foodMapIdStrings.get(i);
            if(string.equals(idString)) {
                isAppear = true;
                location = i;
                break;
            }
        }

        if(mAction && !isAppear) {
            foodMapIdStrings.add(idString);
        } else if(!mAction && isAppear){
            foodMapIdStrings.remove(location);
        }
    }

    /**
     * Creates the adapter lazily; initList calls this before any data arrives, so
     * handleDataForList can use mAdapter directly.
     */
    private ListAdapter getAdapter() {
        if(mAdapter == null) {
            mAdapter = new RelatedFoodMapAdapter(getContext());
        }

        return mAdapter;
    }

    /**
     * The listener sits on the whole banner rather than on mExpandButton. The flag is flipped
     * after the view changes, so the listener receives the new state.
     */
    private void setExpandButton() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isExpanded) {
                    collapseView();
                } else {
                    expandView();
                }

                isExpanded = !isExpanded;

                if(mOnExpandFoodMapListener != null) {
                    mOnExpandFoodMapListener.onExpandChange(isExpanded);
                }
            }
        });
    }

    /**
     * The context is cast to the detail activity only when it is one; in any other host this
     * returns null.
     */
    private Facebook_v_3_5_Helper getFacebookHelper() {
        if(((Activity) getContext()) instanceof RestaurantDetailActivity) {
            return ((RestaurantDetailActivity) getContext()).getFacebookHelper();
        }

        return null;
    }

    /**
     * Built once and reused. Login creates the stored name after a successful login, and Cancel
     * also creates it, using whatever credentials were read in init.
     */
    private AlertDialog getCreateAlertDialog() {
        if(mCreateAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.create_foodmap_alert);
            builder.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    getFacebookHelper().login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
                        @Override
                        public void onError() {
                            Toast.makeText(getContext().getApplicationContext(), "Login Failed!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {
                            addNewFoodMap(mTempFoodMapNameString);
                            dialog.dismiss();
                        }
                    });
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
     * Built once. Unlike the create dialog, only a successful login creates the map here; Cancel
     * discards the stored name.
     */
    private AlertDialog getOverLimitAlertDialog() {
        if(mOverLimitAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.create_foodmap_over_limit_alert);
            builder.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    getFacebookHelper().login(new BaseSocialMediaHelper.OnSocialMediaCallbackListener() {
                        @Override
                        public void onError() {
                            Toast.makeText(getContext().getApplicationContext(), "Login Failed!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {
                            addNewFoodMap(mTempFoodMapNameString);
                            dialog.dismiss();
                        }
                    });
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
     * For the owner to call when the banner is no longer needed, so that no task result reaches
     * the views afterwards; the dialogs are left as they are.
     */
    public void destroy() {
        if(mGetFoodMapTask != null) {
            mGetFoodMapTask.cancelTask();
            mGetFoodMapTask = null;
        }

        if(mGetRestaurantFoodMapTask != null) {
            mGetRestaurantFoodMapTask.cancelTask();
            mGetRestaurantFoodMapTask = null;
        }

        if(mUpdateFoodMapRestaurantTask != null) {
            mUpdateFoodMapRestaurantTask.cancelTask();
            mUpdateFoodMapRestaurantTask = null;
        }

        if(mCreateFoodMapTask != null) {
            mCreateFoodMapTask.cancelTask();
            mCreateFoodMapTask = null;
        }
    }

    /**
     * The views come from the layout inflated in init; the list is cast to ScrollableListView.
     */
    private void connectViews() {
        mExpandButton = (Button)findViewById(R.id.btn_related_foodmap_expand);
        mExpandLayout = (RelativeLayout) findViewById(R.id.rl_related_foodmap);
        mTitleTextView = (TextView) findViewById(R.id.text_related_foodmap_title);
        mListView = (ScrollableListView) findViewById(R.id.lv_related_foodmap);
    }


    /**
     * Redraws from the loaded data before opening, then lets the container take its full content
     * height.
     */
    private void expandView() {
        checkDataReady();
        mExpandButton.setBackgroundResource(R.drawable.btn_related_collaspe);
        mExpandLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        mExpandLayout.requestLayout();
    }

    /**
     * Hides the keyboard when the footer field exists, then shrinks the container to the fixed
     * collapse height from resources.
     */
    private void collapseView() {
        if(mListEditText != null) {
            Utility.hideKeyboard(getContext(), mListEditText);
        }

        mExpandButton.setBackgroundResource(R.drawable.btn_invitation_add_friends);
        mExpandLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.restaurant_related_bus_route_collapse_height);
        mExpandLayout.requestLayout();
    }
}
