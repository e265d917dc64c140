/*
 * Hosts the coupon screen: it loads the user's coupons in a background task and shows them in a
 * CouponListFragment placed in a container, or swaps in a CouponQRCodeScannerFragment for
 * redeeming. A search bubble lets the user filter that list by keyword or by category, and each
 * choice is forwarded to the list fragment and logged as a tracking event. The "coupon_action"
 * argument picks the start path: 102 bookmarks a campaign coupon and then opens a result popup,
 * 103 unlocks a coupon, and anything else loads the list. onResume reloads the list every time,
 * and onActivityResult sets a one-shot flag that stops the old child fragment from being re-added.
 * Each running network task is cancelled in onDestroy.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

public class CouponFragment extends Fragment {

    /**
     * The child fragment currently in the coupon container. It is kept after clearCouponFragment
     * removes it, so resumeFragmentIfExist can add it again, and search calls are cast to
     * CouponListFragment through it.
     */
    private Fragment mCouponFragment;
    private ProgressLoading mProgressLoading;
    private Reload mReload;
    private ConnectionManager.GetCouponTask mGetCouponTask;
    private ConnectionManager.BookmarkCouponFromSchemeTask mBookmarkCouponFromSchemeTask;
    private ConnectionManager.UnlockCouponTask mUnlockCouponTask;
    /**
     * Set by onActivityResult and cleared by the next resumeFragmentIfExist, so exactly one resume
     * after a result skips re-adding the old child fragment.
     */
    private boolean isActivityResult = false;
    private ImageView ivBG;
    private RelativeLayout rlSearchBubble;
    private FrameLayout flSearchBox;
    private EditText etSearch;
    private Button btnSearch;
    private Button btnClothes;
    private Button btnFood;
    private Button btnHome;
    private Button btnBeauty;
    private Button btnEntertainment;
    private Button btnOthers;
    private Button btnAll;
    private String searchText;
    Search_Category currSearchCategory;
    /**
     * Mirrors whether rlSearchBubble is visible. Every path that hides the bubble resets it, so
     * the next tap on the search icon opens the bubble again.
     */
    boolean isShowSearchBox = false;
    private boolean filteringCoupon;

    /**
     * None is the state set in onActivityCreated before any choice is made. All clears the filter,
     * and showSearchCategory maps both of these to -1.
     */
    enum Search_Category{Clothes,Food,Home,Beauty,Entertainment,Others,All,None};

    /**
     * Toggles the search bubble from the search icon, using isShowSearchBox instead of reading the
     * view's visibility.
     */
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isShowSearchBox) { // show search box
                showSearchBubble();
                isShowSearchBox = true;
            } else { // hide search box
                isShowSearchBox = false;
                rlSearchBubble.setVisibility(View.GONE);
            }

        }
    };

    private void showSearchBubble() {
        // The box is inflated only while the container is empty, so it is built and its listeners
        // are wired once, and later openings only change visibility.
        if (flSearchBox.getChildCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // inflate search view from xml file
            View searchBox = inflater.inflate(R.layout.component_coupon_search_key_word_box, null);

            flSearchBox.addView(searchBox);
            // prevent click background to close dialog.
            flSearchBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            connectSearchBoxViews();
        }

        rlSearchBubble.setVisibility(View.VISIBLE);

    }

    private void setSearchImage(){
    }

    /**
     * These lookups go through the fragment's root view, so they only succeed after
     * showSearchBubble has added the inflated box to flSearchBox.
     */
    private void connectSearchBoxViews(){
        //connect views


        etSearch = (EditText)findViewById(R.id.et_coupon_search);
        // The watcher refers to btnSearch, which is assigned further down. This works because the
        // callback only runs on later edits, by which time the button has been looked up.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button looks active only while there is text. Typing "a" switches it
                // to btn_coupon_search, and clearing the field back to length 0 switches it to
                // btn_search_inactive.
                if (s.length() > 0){
                    btnSearch.setBackgroundResource(R.drawable.btn_coupon_search);
                }
                else{
                    btnSearch.setBackgroundResource(R.drawable.btn_search_inactive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closes the soft keyboard when the field loses focus, using that field's window
                // token.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        btnSearch = (Button)findViewById(R.id.btn_coupon_search_search);
        btnClothes = (Button)findViewById(R.id.btn_coupon_category_clothes);
        btnFood = (Button)findViewById(R.id.btn_coupon_category_food);
        btnHome = (Button)findViewById(R.id.btn_coupon_category_home);
        btnBeauty = (Button)findViewById(R.id.btn_coupon_category_beauty);
        btnEntertainment = (Button)findViewById(R.id.btn_coupon_category_entertainment);
        btnOthers = (Button)findViewById(R.id.btn_coupon_category_others);
        btnAll = (Button)findViewById(R.id.btn_coupon_category_all);
        //connect buttons to listener
        btnSearch.setOnClickListener(searchBoxListener);
        btnClothes.setOnClickListener(searchBoxListener);
        btnFood.setOnClickListener(searchBoxListener);
        btnHome.setOnClickListener(searchBoxListener);
        btnBeauty.setOnClickListener(searchBoxListener);
        btnEntertainment.setOnClickListener(searchBoxListener);
        btnOthers.setOnClickListener(searchBoxListener);
        btnAll.setOnClickListener(searchBoxListener);
    }

    /**
     * Looks views up in the fragment's root view, so it only works after onCreateView has returned
     * a view, and getView() is null before that.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Handles the keyword button and the seven category buttons. A keyword search and a category
     * filter replace each other: choosing a category clears the keyword, and a keyword search
     * un-highlights every category.
     */
    private View.OnClickListener searchBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String valueToTrack = null;
            switch (v.getId()){
                case R.id.btn_coupon_search_search:
                    // start to search
                    searchText = etSearch.getText().toString();
                    // An empty keyword does nothing. The bubble stays open and valueToTrack stays
                    // null, so no event is logged.
                    if (searchText.length() != 0) {
                        filteringCoupon = true;
                        setSearchImage();
                        searchCoupon(searchText);
                        resetSearchButton();
                        valueToTrack = "Keyword";
                    }
                    break;
                case R.id.btn_coupon_category_clothes:
                    // The order matters: resetSearchButton un-highlights every button before
                    // setSearchButtonSelected highlights this one, so only one category ever looks
                    // selected. The same sequence repeats for each category case.
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Clothes;
                    setSearchButtonSelected(btnClothes);
                    showSearchCategory(Search_Category.Clothes);
                    valueToTrack = "服裝時尚";
                    break;
                case R.id.btn_coupon_category_food:
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Food;
                    setSearchButtonSelected(btnFood);
                    showSearchCategory(Search_Category.Food);
                    valueToTrack = "識飲識食";
                    break;
                case R.id.btn_coupon_category_home:
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Home;
                    setSearchButtonSelected(btnHome);
                    showSearchCategory(Search_Category.Home);
                    valueToTrack = "生活家品";
                    break;
                case R.id.btn_coupon_category_beauty:
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Beauty;
                    setSearchButtonSelected(btnBeauty);
                    showSearchCategory(Search_Category.Beauty);
                    valueToTrack = "化妝護膚";
                    break;
                case R.id.btn_coupon_category_entertainment:
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Entertainment;
                    setSearchButtonSelected(btnEntertainment);
                    showSearchCategory(Search_Category.Entertainment);
                    valueToTrack = "消閒娛樂";
                    break;
                case R.id.btn_coupon_category_others:
                    filteringCoupon = true;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.Others;
                    setSearchButtonSelected(btnOthers);
                    showSearchCategory(Search_Category.Others);
                    valueToTrack = "其他";
                    break;
                case R.id.btn_coupon_category_all:
                    // show all
                    filteringCoupon = false;
                    setSearchImage();
                    resetSearchButton();
                    clearKeywordSearch();
                    currSearchCategory = Search_Category.All;
                    showSearchCategory(Search_Category.All);
                    valueToTrack = "全部";
                    break;
            }

            // Only a completed choice is logged, with the chosen criterion as the "Search
            // Criteria" value.
            if(valueToTrack != null){
                GRTrackingManager.logEvent(getActivity(), "Coupon Search Criteria Selected", GRTrackingManager.getFlurryMap("Search Criteria", valueToTrack));
            }
        }
    };

    /**
     * Forwards the keyword to the list fragment, which is skipped when no child exists, and closes
     * the bubble either way.
     */
    private void searchCoupon(String text){
            if(mCouponFragment != null)
                ((CouponListFragment)mCouponFragment).searchCoupons(text);
            hideSearchBubble();
    }

    private void showSearchCategory(Search_Category searchCategory){
        // Turns the enum into the numeric id passed to the list fragment. For example, Food gives
        // 2 and Others gives 6, while All and None match no case and keep -1.
        int cat_id=-1;
        switch (searchCategory){
            case Clothes:
                cat_id=1;
                break;
            case Food:
                cat_id=2;
                break;
            case Home:
                cat_id=3;
                break;
            case Beauty:
                cat_id=4;
                break;
            case Entertainment:
                cat_id=5;
                break;
            case Others:
                cat_id=6;
                break;
        }

        if(mCouponFragment != null)
            ((CouponListFragment)mCouponFragment).showCouponCategory(cat_id);
        hideSearchBubble();
    }

    /**
     * Hides the bubble and resets the toggle flag together, so the icon's next tap opens it again.
     */
    private void hideSearchBubble() {
        isShowSearchBox = false;
        rlSearchBubble.setVisibility(View.GONE);
    }

    /**
     * Empties both the stored keyword and the field, and returns the search button to its inactive
     * look to match the empty text.
     */
    private void clearKeywordSearch(){
        searchText = "";
        etSearch.setText("");
        btnSearch.setBackgroundResource(R.drawable.btn_search_inactive);
    }

    /**
     * Marks the chosen category by swapping its colours: white text on the category colour, the
     * reverse of resetSearchButton.
     */
    private void setSearchButtonSelected(Button selectedButton){
        selectedButton.setTextColor(getResources().getColor(R.color.bg_white));
        selectedButton.setBackgroundColor(getResources().getColor(R.color.text_coupon_category));
    }

    /**
     * Restores all seven category buttons to category-coloured text on a white background.
     */
    private void resetSearchButton(){
        btnClothes.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnClothes.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnFood.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnFood.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnHome.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnHome.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnBeauty.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnBeauty.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnEntertainment.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnEntertainment.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnOthers.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnOthers.setBackgroundColor(getResources().getColor(R.color.bg_white));
        btnAll.setTextColor(getResources().getColor(R.color.text_coupon_category));
        btnAll.setBackgroundColor(getResources().getColor(R.color.bg_white));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the layout without a parent. The container is ignored, and the fragment
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_coupon, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Resets the filter state each time the activity is created, before any view is wired.
        currSearchCategory = Search_Category.None;
        filteringCoupon = false;
        // Must run before the listeners below, because ivBG and rlSearchBubble are only assigned
        // here.
        connectViews();

        findViewById(R.id.iv_coupon_search).setOnClickListener(searchOnClickListener);

        // Touching the background outside the box closes the bubble and consumes the touch.
        ivBG.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isShowSearchBox = false;
                rlSearchBubble.setVisibility(View.GONE);
                return true;
            }
        });

        // Runs before the action is handled, so a child fragment restored after recreation is
        // known before any list load or swap.
        setCouponFragment(savedInstanceState);
        //check which way coupon activity start
        int action = -1;
        // With no arguments, action stays -1. With arguments but no "coupon_action" key, getInt
        // gives 0. Both cases take the normal-open branch.
        if (getArguments() != null)
            action = getArguments().getInt("coupon_action");
        // check scheme
        if (action == 102) {
            // A missing or unreadable "coupon" argument leaves coupon null, and the code then
            // falls back to the plain list.
            DataObjectManager.Coupon coupon = null;
            try {
                coupon = (DataObjectManager.Coupon) getArguments().getSerializable("coupon");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (coupon != null) {
                bookmarkCouponFromCampagin(coupon);
            } else {
                toCouponList();
            }

        } else if (action == 103) {
            // A null or empty id skips the unlock. The list is still loaded by onResume, which
            // runs after this method.
            String coupon_id = getArguments().getString("unlock_coupon_id");
            if (coupon_id != null && !coupon_id.isEmpty()) {
                // Passing true makes the unlock task load the list once it finishes, whether the
                // unlock succeeded or failed.
                unlockCoupon(coupon_id, true);
            }
        } else
        { // Normal Open
            // onResume also calls toCouponList, and getCoupons cancels the task it started
            // earlier. The task started in onResume is therefore the one whose result is used.
            toCouponList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GRTrackingManager.startTrackingSession(getActivity());
        // Re-adds the previous child fragment unless a result just arrived. toCouponList then
        // clears it again and fetches a fresh list.
        resumeFragmentIfExist();
        toCouponList();

    }

    @Override
    public void onPause() {
        // Tracking stops before super.onPause, mirroring onResume, which starts it after
        // super.onResume.
        GRTrackingManager.stopTrackingSession(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels every pending task and drops its reference, so no callback touches views after
        // the fragment is destroyed. The unlock task is cancelled with cancel(true), not
        // cancelTask.
        if (mGetCouponTask != null) {
            mGetCouponTask.cancelTask();
            mGetCouponTask = null;
        }
        if (mBookmarkCouponFromSchemeTask != null) {
            mBookmarkCouponFromSchemeTask.cancelTask();
            mBookmarkCouponFromSchemeTask = null;
        }
        if (mUnlockCouponTask != null) {
            mUnlockCouponTask.cancel(true);
            mUnlockCouponTask = null;
        }
        super.onDestroy();
    }

    /*
     * Set View
     *
     */

    private void connectViews() {
        // Caches the views shared by the loading, retry and search-bubble logic. They are looked
        // up in this fragment's root view.
        mProgressLoading = (ProgressLoading) findViewById(R.id.pl_coupon);
        mReload = (Reload) findViewById(R.id.reload_coupon);
        rlSearchBubble = (RelativeLayout) findViewById(R.id.rl_coupon_bubble);
        flSearchBox = (FrameLayout) findViewById(R.id.fl_coupon_bubble_content);
        ivBG = (ImageView) findViewById(R.id.iv_coupon_bubble_bg);
    }

    private void setCouponFragment(Bundle savedInstanceState) {
        // restore the existing fragment after recreation
        if (savedInstanceState != null) {
            // Only on recreation: the child fragment is found again by its container id in the
            // activity's support fragment manager, where startFragment put it.
            mCouponFragment = getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.fl_coupon_fragment_container);
        }
    }

    /*
     * Fragment Control
     *
     */

    public void startFragment(Fragment f) throws Exception {
        // now set fragment to replace other fragments in the stack
        if (f != null) {
            // A null fragment is ignored. Otherwise it replaces whatever is in the container and
            // becomes mCouponFragment. The commit is scheduled, not run at once, and callers catch
            // the declared Exception.
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            mCouponFragment = f;
            t.replace(R.id.fl_coupon_fragment_container, mCouponFragment);
            t.commit();
        }
    }

    /**
     * Hides the loading and retry views and removes the child from the container. mCouponFragment
     * still points at the removed fragment.
     */
    public void clearCouponFragment() {
        mProgressLoading.setVisibility(View.INVISIBLE);
        mReload.setVisibility(View.INVISIBLE);

        // The removal goes through the activity's support fragment manager, the same one
        // startFragment used to add the child.
        if (mCouponFragment != null) {
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.remove(mCouponFragment);
            t.commit();
        }
    }

    private void resumeFragmentIfExist() {
        Utility.Log("resumeFragmentIfExist");
        // The flag is consumed here, so only the single resume that follows a result skips
        // re-adding the fragment.
        if (isActivityResult) {
            isActivityResult = false;
        }
        else{
            try{
                // Re-adds the child only when it exists and is not already attached, which avoids
                // adding the same fragment twice.
                if (mCouponFragment != null && !mCouponFragment.isAdded())
                    startFragment(mCouponFragment);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The child is cleared first, so the container stays empty while the new fetch shows its
     * loading indicator.
     */
    public void toCouponList() {
        clearCouponFragment();
        getCoupons();
    }

    public void toCouponRedeem(DataObjectManager.Coupon coupon) {
        // A null coupon changes nothing. Otherwise the current child is cleared and the scanner
        // fragment takes its place.
        if (coupon != null) {
            clearCouponFragment();
            setCouponQRCodeSannerFragment(coupon);
        }
    }

    /*
     * ConnectionManager Code Here
     *
     */

    private void getCoupons() {
        // Only one coupon fetch runs at a time: a new call cancels the previous task and replaces
        // it.
        if (mGetCouponTask != null) {
            mGetCouponTask.cancelTask();
            mGetCouponTask = null;
        }
        // The request is keyed by the stored user email. The overridden callbacks update the
        // shared loading and retry views around it.
        mGetCouponTask = new ConnectionManager.GetCouponTask(AppApplication.sPreferences.getUserEmail()) {

            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.Coupons result) {
                super.onPostExecute(result);

                mProgressLoading.setVisibility(View.INVISIBLE);
                // A null result counts as a failure. The retry view is shown, and tapping it calls
                // getCoupons again.
                if (result != null) {
                    setCouponListFragment(result);
                } else {
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCoupons();
                        }
                    });
                    mReload.setVisibility(View.VISIBLE);
                }
            }
        };
        mGetCouponTask.startTask();
    }

    private void setCouponListFragment(DataObjectManager.Coupons coupons) {
        // Builds a new list fragment for each successful fetch and passes the fetched coupons as
        // its "coupons" argument.
        Fragment couponListFragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putSerializable("coupons", coupons);
        if (getArguments() != null) {
            int action = getArguments().getInt("coupon_action");
            // Only actions 100 and 101 are passed on, together with their "coupon" argument. Other
            // actions, such as 102 and 103, reach the list fragment without an action.
            if (action == 100 || action == 101) {
                DataObjectManager.Coupon coupon = (DataObjectManager.Coupon) getArguments().getSerializable("coupon");
                args.putInt("coupon_action", action);
                args.putSerializable("coupon", coupon);
            }
        }
        couponListFragment.setArguments(args);

        try {
            startFragment(couponListFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCouponQRCodeSannerFragment(DataObjectManager.Coupon coupon) {
        Fragment couponQRCodeScannerFragment = new CouponQRCodeScannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        couponQRCodeScannerFragment.setArguments(args);

        try {
            startFragment(couponQRCodeScannerFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bookmarkCouponFromCampagin(final DataObjectManager.Coupon coupon) {
        // Only one bookmark request runs at a time, so an earlier pending one is cancelled first.
        if (mBookmarkCouponFromSchemeTask != null) {
            mBookmarkCouponFromSchemeTask.cancelTask();
            mBookmarkCouponFromSchemeTask = null;
        }
        // Sends the user email and the coupon's id. The coupon itself is captured so the retry
        // handler can resend the same request.
        mBookmarkCouponFromSchemeTask = new ConnectionManager.BookmarkCouponFromSchemeTask(AppApplication.sPreferences.getUserEmail(),
                coupon.coupon_id) {

            @Override
            protected void onPreExecute() {
                mReload.setVisibility(View.INVISIBLE);
                mProgressLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(DataObjectManager.BookmarkCouponFromSchemeResult result) {
                super.onPostExecute(result);
                mProgressLoading.setVisibility(View.INVISIBLE);
                // Any non-null reply, whether it succeeded or failed, goes to the popup. Only a
                // null reply shows the retry view.
                if (result != null) {
                    bookmarkCouponFromCampaginResult(result.success, result.error_msg);
                } else {
                    // Retrying calls this method again, which cancels the stored task and starts a
                    // fresh one for the same coupon.
                    mReload.setReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // then try post again
                            bookmarkCouponFromCampagin(coupon);
                        }
                    });
                    mReload.setVisibility(View.VISIBLE);
                }
            }
        };
        mBookmarkCouponFromSchemeTask.startTask();
    }


    private void bookmarkCouponFromCampaginResult(boolean success, String error) {
        // Passes the success flag and the error message to the popup activity as extras.
        Bundle bundle = new Bundle();
        bundle.putBoolean("coupon_campagin_result", success);
        bundle.putString("coupon_campagin_result_msg", error);
        Intent i = new Intent();
        i.setClass(getActivity(), CouponCampaginPopupActivity.class);
        i.putExtras(bundle);

        try {
            // Request code 6 routes the popup's result back through onActivityResult to
            // handleCouponCampaginResult.
            this.startActivityForResult(i, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * ActivityResult
     *
     */

    private void handleCouponRedeemResult(int resultCode) {
        // Only result codes 5 or 6 reload the list. Any other code leaves the current child as it
        // is.
        if (resultCode == 5 || resultCode == 6) {
            toCouponList();
        }
    }

    private void handleCouponCampaginResult(int resultCode) {
        // Reloads the list regardless of the popup's result code.
        toCouponList();
    }

    private void unlockCoupon(String id, final boolean toCouponList) {
        // A pending unlock is cancelled, but unlike the other tasks its reference is not cleared
        // before it is replaced.
        if (mUnlockCouponTask != null) {
            mUnlockCouponTask.cancel(true);
        }
        // The progress view may not be connected yet, so it is null-checked both here and in the
        // callback.
        if (mProgressLoading != null)
            mProgressLoading.setVisibility(View.VISIBLE);
        final String coupon_id = id;
        // This request is keyed by the device UDID, not by the user email used for the other
        // requests.
        mUnlockCouponTask = new ConnectionManager.UnlockCouponTask(AppApplication.sPreferences.getUDID(), id) {
            @Override
            protected void onPostExecute(Boolean result) {
                if (mProgressLoading != null)
                    mProgressLoading.setVisibility(View.INVISIBLE);
                // The outcome is only logged, so success and failure take the same path
                // afterwards.
                if (result) {
                    Utility.Log("CouponActivity", "unlock coupon success, coupon id: " + coupon_id);
                } else {
                    Utility.Error("CouponActivity", "unlock coupon fail, coupon id: " + coupon_id);
                }

                // The list is reloaded only when the caller asked for it, as the action-103 start
                // path does.
                if (toCouponList)
                    toCouponList();
            }
        };

        mUnlockCouponTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 5 and 6 set the flag, so the next onResume does not re-add the child
        // fragment that was showing before the result.
        if (requestCode == 5) {
            isActivityResult = true;
            handleCouponRedeemResult(resultCode);
        } else if (requestCode == 6) {
            isActivityResult = true;
            handleCouponCampaginResult(resultCode);
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the given view. The flag 0 passes no
        // extra options.
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
