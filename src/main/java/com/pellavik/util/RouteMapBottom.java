/*
 * Shows the bottom panel of a route map in one of two modes: a bus stop, or a list of restaurants
 * shown as either a plain restaurant card or a food-map card. setBusStopItem and setRestaurants
 * each clear the other mode's data and call refreshBottomText. That method picks the visible
 * layout from whichever data is set, fills it, and starts loading the chosen restaurant's
 * thumbnail. checkListExpandStatus then sizes the whole view to fill its parent or to a fixed
 * height, and swaps the card for a ListView backed by a lazily built adapter. The bus stop, the
 * restaurant list and the expanded flag are saved and restored with the instance state.
 */
package com.pellavik.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.Utility;
import com.fenvolor.base.BaseImageListAdapter;
import com.fenvolor.base.BaseNetworkManager;
import com.pellavik.R;
import com.pellavik.adapters.FoodMapDetailAdapter;
import com.pellavik.adapters.MapBottomRestaurantAdapter;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;

public class RouteMapBottom extends RelativeLayout {

    private RelativeLayout mBusLayout;
    private RelativeLayout mRestaurantLayout;

    /**
     * Built on first use by getAdapter, with its type fixed by isFoodMap at that moment. Later
     * calls only swap its data list.
     */
    private BaseImageListAdapter<DataObjectManager.Restaurant> mAdapter;
    private TextView mTitleTextView;
    private TextView mSeqTextView;
    private ImageView mPinImageView;
    private ImageView mStatusImageView;
    private Button mExpandButton;
    private ImageView mRestaurantImageView;
    private ImageView mRestLogoImageView;
    private TextView mRestNameTextView;
    private TextView mRestAddressTextView;
    private ListView mListView;
    private RelativeLayout mRestContentLayout;

    private RelativeLayout mFoodMapLayout;
    private TextView mFoodMapTextView;
    private TextView mFoodMapContentTextView;
    private ImageView mFoodMapImageView;

    /**
     * The thumbnail load started by the last refresh, kept so the next refresh can cancel it
     * before starting another.
     */
    private BaseNetworkManager.GetCachedImageTask mGetCachedImageTask;

    private DataObjectManager.BusStopItem mBusStopItem;
    /**
     * Created up front so the code can read its restaurants list directly. The setters change only
     * that list, and a non-null list selects restaurant mode when no bus stop is set.
     */
    private DataObjectManager.RestaurantBottomArray mRestaurants = new DataObjectManager.RestaurantBottomArray();

    /**
     * True while the restaurant list fills the panel. The expand button toggles it, and it is
     * saved with the instance state.
     */
    private boolean isExpanded;

    /**
     * Selects the food-map card and FoodMapDetailAdapter instead of the plain card and
     * MapBottomRestaurantAdapter.
     */
    private boolean isFoodMap;
    /**
     * Only changes the food-map background and is passed on to a FoodMapDetailAdapter.
     */
    private boolean isStar;

    private OnRestaurantItemClicked mOnRestaurantItemClicked;

    public RouteMapBottom(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    public RouteMapBottom(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public RouteMapBottom(Context context) {

        super(context);

        init();
    }

    /**
     * Wraps the superclass state in a bundle next to this view's data. The keys must match the
     * ones read in onRestoreInstanceState.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putSerializable("routemapbottom", mBusStopItem);
        bundle.putSerializable("routerestaurantbottom", mRestaurants);
        bundle.putBoolean("routemapbottomlistbtn", isExpanded);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Only a bundle carries this view's data; any other state goes straight to the superclass.
        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;
            mBusStopItem = (DataObjectManager.BusStopItem) bundle.getSerializable("routemapbottom");
            mRestaurants = (DataObjectManager.RestaurantBottomArray) bundle.getSerializable("routerestaurantbottom");

            isExpanded = bundle.getBoolean("routemapbottomlistbtn", false);

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

        } else {

            super.onRestoreInstanceState(state);
        }

        // Runs in both branches so the views are rebuilt from the data now held. With a bus stop
        // set, this also resets isExpanded to false.
        refreshBottomText();
    }

    private void init() {

        // Inflation must come first so connectViews can find the child views that the listeners
        // below attach to.
        inflate(getContext(), R.layout.component_route_map_bottom_bus, this);

        connectViews();

        mBusLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps do nothing in restaurant mode or before a stop is set. If no app handles
                // the URI, the ActivityNotFoundException is caught and only printed.
                if (mBusStopItem != null) {

                    try {

                        // Opens Street View at the bus stop's coordinates
                        Uri intentUri = Uri.parse(String.format("google.streetview:cbll=%s,%s", mBusStopItem.latitude, mBusStopItem.longitude));
                        // %s writes each coordinate in its string form, so latitude 25.03 and
                        // longitude 121.56 give cbll=25.03,121.56.
                        Intent streetViewIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when getContext()
                        // is not an Activity.
                        streetViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(streetViewIntent);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    } catch (ActivityNotFoundException e) {

                        e.printStackTrace();
                    }
                }
            }
        });

        // Both cards report the list's first restaurant. A missing or empty list, or no listener,
        // makes the tap do nothing.
        mFoodMapLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mOnRestaurantItemClicked != null && mRestaurants.restaurants != null && !mRestaurants.restaurants.isEmpty()) {

                    mOnRestaurantItemClicked.onRestaurantClicked(mRestaurants.restaurants.get(0), v);
                }
            }
        });

        mRestaurantLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mOnRestaurantItemClicked != null && mRestaurants.restaurants != null && !mRestaurants.restaurants.isEmpty()) {

                    mOnRestaurantItemClicked.onRestaurantClicked(mRestaurants.restaurants.get(0), v);
                }
            }
        });

        mExpandButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a visible button toggles the list, and refreshBottomText makes it visible
                // only when there is more than one restaurant.
                if (v.getVisibility() == View.VISIBLE) {

                    Utility.Log("Expand Button Clicked");

                    isExpanded = !isExpanded;
                    checkListExpandStatus();

                    invalidate();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast relies on the list getting its adapter only from getAdapter.
                BaseImageListAdapter<DataObjectManager.Restaurant> adapter = (BaseImageListAdapter<DataObjectManager.Restaurant>) parent.getAdapter();
                DataObjectManager.Restaurant restaurant = adapter.getItem(position);

                if (mOnRestaurantItemClicked != null && restaurant != null) {

                    mOnRestaurantItemClicked.onRestaurantClicked(restaurant, view);
                }
            }
        });
    }

    private void connectViews() {

        mBusLayout = (RelativeLayout) findViewById(R.id.rl_route_bottom_station);
        mRestaurantLayout = (RelativeLayout) findViewById(R.id.rl_route_bottom_restaurant);

        mTitleTextView = (TextView) findViewById(R.id.text_map_bottom_bus_title);
        mSeqTextView = (TextView) findViewById(R.id.text_map_bottom_bus_seq);
        mPinImageView = (ImageView) findViewById(R.id.img_map_bottom_bus_pin);
        mStatusImageView = (ImageView) findViewById(R.id.img_map_bottom_bus_status);

        mExpandButton = (Button) findViewById(R.id.btn_map_bottom_more_list);
        mRestaurantImageView = (ImageView) findViewById(R.id.img_map_bottom_restaurant);
        mRestLogoImageView = (ImageView) findViewById(R.id.img_map_bottom_restaurant_logo100);
        mRestNameTextView = (TextView) findViewById(R.id.text_map_bottom_restaurant_name);
        mRestAddressTextView = (TextView) findViewById(R.id.text_map_bottom_restaurant_address);
        mRestContentLayout = (RelativeLayout) findViewById(R.id.rl_route_bottom_restaurant_content);

        mFoodMapLayout = (RelativeLayout) findViewById(R.id.rl_route_bottom_foodmap);
        mFoodMapTextView = (TextView) findViewById(R.id.text_route_bottom_food_map_detail_name);
        mFoodMapContentTextView = (TextView) findViewById(R.id.text_route_bottom_food_map_detail_tag);
        mFoodMapImageView = (ImageView) findViewById(R.id.img_route_bottom_food_map);

        mListView = (ListView) findViewById(R.id.lv_map_bottom_restaurants);
    }

    /**
     * Reads the mode from the bus layout's visibility, so the answer reflects the last refresh
     * rather than the stored data.
     */
    public boolean getIsBus() {

        return mBusLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True if either mode holds data, counting an empty restaurant list as data.
     */
    public boolean hasContent() {

        return mBusStopItem != null || mRestaurants.restaurants != null;
    }

    private void refreshBottomText() {

        // A bus stop takes priority over any restaurant list.
        if (mBusStopItem != null) {

            // Collapses before the bus layout is made visible, because checkListExpandStatus does
            // nothing once it is visible. This order restores the fixed height.
            if (isExpanded) {

                isExpanded = false;
                checkListExpandStatus();
            }

            mBusLayout.setVisibility(View.VISIBLE);
            mRestaurantLayout.setVisibility(View.GONE);
            mFoodMapLayout.setVisibility(View.GONE);

            // Status 0 hides the icon and 1 to 3 each show their own drawable. Any other value
            // leaves the icon as the previous refresh set it.
            switch (mBusStopItem.status) {

                case 0:
                    mStatusImageView.setVisibility(View.GONE);
                    break;

                case 1:
                    mStatusImageView.setVisibility(View.VISIBLE);
                    mStatusImageView.setImageResource(R.drawable.icn_on_bus_route_l);
                    break;

                case 2:
                    mStatusImageView.setVisibility(View.VISIBLE);
                    mStatusImageView.setImageResource(R.drawable.icn_off_bus_route_l);
                    break;

                case 3:
                    mStatusImageView.setVisibility(View.VISIBLE);
                    mStatusImageView.setImageResource(R.drawable.icn_bus_change_stop_l);
                    break;
            }

            if (mBusStopItem.isLocation) {

                mPinImageView.setVisibility(View.VISIBLE);

            } else {

                mPinImageView.setVisibility(View.GONE);
            }

            mTitleTextView.setText(mBusStopItem.stop_name);
            mSeqTextView.setText(String.valueOf(mBusStopItem.stop_seq));

        } else if (mRestaurants.restaurants != null) {

            mBusLayout.setVisibility(View.GONE);

            if (isFoodMap) {

                mRestaurantLayout.setVisibility(View.GONE);
                mFoodMapLayout.setVisibility(View.VISIBLE);

                // Only the star case changes the food-map background here.
                if (isStar) {

                    mFoodMapLayout.setBackgroundResource(R.drawable.bg_feed_food_list);
                }

            } else {

                mRestaurantLayout.setVisibility(View.VISIBLE);
                mFoodMapLayout.setVisibility(View.GONE);
            }

            // The button shows the count, so three restaurants show "3". With one restaurant it
            // becomes INVISIBLE, which keeps its space.
            if (mRestaurants.restaurants.size() > 1) {

                mExpandButton.setVisibility(View.VISIBLE);
                mExpandButton.setText(String.valueOf(mRestaurants.restaurants.size()));

            } else {

                mExpandButton.setVisibility(View.INVISIBLE);
            }

            // The list must be non-empty, or get(0) throws here. The first featured restaurant is
            // shown, else the first one: for [A, B featured, C featured] the panel shows B.
            DataObjectManager.Restaurant restaurant = mRestaurants.restaurants.get(0);

            for (DataObjectManager.Restaurant temp : mRestaurants.restaurants) {

                if (temp.isFeatured) {

                    restaurant = temp;
                    break;
                }
            }

            // The logo and the special background apply only to the plain card, and only for a
            // featured restaurant.
            if (isFoodMap) {

                mRestLogoImageView.setVisibility(View.GONE);

            } else {

                if (restaurant.isFeatured) {

                    mRestContentLayout.setBackgroundResource(R.drawable.n100_restaurant_bg);
                    mRestLogoImageView.setVisibility(View.VISIBLE);

                } else {

                    mRestContentLayout.setBackgroundResource(R.drawable.bg_restaurant_map_view);
                    mRestLogoImageView.setVisibility(View.GONE);
                }
            }

            if (!isFoodMap) {

                mRestNameTextView.setText(restaurant.name);
                mRestAddressTextView.setText(restaurant.address);
                // The placeholder is set first so the card does not keep the previous restaurant's
                // photo while the new thumbnail loads.
                mRestaurantImageView.setImageResource(R.drawable.restaurant_no_photo);

            } else {

                mFoodMapTextView.setText(restaurant.name);
                mFoodMapContentTextView.setText(restaurant.cuisine_name);
                mFoodMapImageView.setImageResource(R.drawable.restaurant_no_photo);
            }

            // Cancels the earlier load before starting one for the restaurant now shown.
            if (mGetCachedImageTask != null) {

                mGetCachedImageTask.cancelTask();
                mGetCachedImageTask = null;
            }

            // The task targets whichever image view belongs to the visible card.
            mGetCachedImageTask = new BaseNetworkManager.GetCachedImageTask(getContext(), restaurant.thumbnail, isFoodMap ? mFoodMapImageView : mRestaurantImageView);
            mGetCachedImageTask.startTask();
        }

        // Runs in every branch, even with no data, to apply the current expanded state and height.
        checkListExpandStatus();
        invalidate();
    }

    private void checkListExpandStatus() {

        // Expanding only applies while the restaurant views are shown
        if (mBusLayout.getVisibility() != View.VISIBLE) {

            LayoutParams params;

            // When expanded, the view fills its parent and the card turns INVISIBLE behind the
            // list. When collapsed, the height comes from route_map_bottom_rl_height in pixels,
            // truncated by the int cast, so 120.5 becomes 120.
            if (isExpanded) {

                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                if (isFoodMap) {

                    mExpandButton.setBackgroundResource(R.drawable.btn_near_restaurant_down_b);

                } else {

                    mExpandButton.setBackgroundResource(R.drawable.btn_near_restaurant_down);
                }

                if (isFoodMap) {

                    mFoodMapLayout.setVisibility(View.INVISIBLE);

                } else {

                    mRestaurantLayout.setVisibility(View.INVISIBLE);
                }

                mListView.setVisibility(View.VISIBLE);

                // The list receives the adapter once; after that, getAdapter only refreshes its
                // data.
                if (mAdapter == null) {

                    mListView.setAdapter(getAdapter());

                } else {

                    getAdapter();
                }

            } else {

                params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.route_map_bottom_rl_height));

                if (isFoodMap) {

                    mExpandButton.setBackgroundResource(R.drawable.btn_near_restaurant_up_b);

                } else {

                    mExpandButton.setBackgroundResource(R.drawable.btn_near_restaurant_up);
                }

                mListView.setVisibility(View.INVISIBLE);

                if (isFoodMap) {

                    mFoodMapLayout.setVisibility(View.VISIBLE);

                } else {

                    mRestaurantLayout.setVisibility(View.VISIBLE);
                }
            }

            // These are new RelativeLayout.LayoutParams, so rules or margins on the previous
            // params do not carry over.
            setLayoutParams(params);
        }
    }

    /**
     * Creates the adapter on the first call, with its type chosen by isFoodMap. Later calls swap
     * in the current list and notify the list view. Nothing here replaces the adapter once it
     * exists.
     */
    private BaseImageListAdapter<DataObjectManager.Restaurant> getAdapter() {

        if (mAdapter == null) {

            if (isFoodMap) {

                mAdapter = new FoodMapDetailAdapter(getContext());

            } else {

                mAdapter = new MapBottomRestaurantAdapter(getContext());
            }

            // No notify is needed here, because setAdapter makes the list read the new adapter.
            mAdapter.setDataList(mRestaurants.restaurants);

        } else {

            mAdapter.setDataList(mRestaurants.restaurants);
            mAdapter.notifyDataSetChanged();
        }

        return mAdapter;
    }

    /**
     * Clears the restaurant list so bus mode is shown. Passing null clears both modes, and
     * refreshBottomText then only reapplies the expand layout.
     */
    public void setBusStopItem(DataObjectManager.BusStopItem busStopItem) {

        this.mBusStopItem = busStopItem;
        mRestaurants.restaurants = null;

        refreshBottomText();
    }

    /**
     * Call before the list is first expanded or setIsStar runs, since the adapter type is fixed
     * when getAdapter first builds it.
     */
    public void setIsFoodMap(boolean isFoodMap) {

        this.isFoodMap = isFoodMap;

        refreshBottomText();
    }

    public void setIsStar(boolean isStar) {

        this.isStar = isStar;

        // getAdapter builds the adapter if none exists yet, so this call fixes its type from the
        // current isFoodMap.
        if (getAdapter() instanceof FoodMapDetailAdapter) {

            ((FoodMapDetailAdapter) getAdapter()).setIsStar(isStar);
        }

        refreshBottomText();
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up on the next
     * refresh or adapter update.
     */
    public void setRestaurants(ArrayList<DataObjectManager.Restaurant> restaurants) {

        this.mBusStopItem = null;
        this.mRestaurants.restaurants = restaurants;

        refreshBottomText();
    }

    public OnRestaurantItemClicked getOnRestaurantItemClicked() {

        return mOnRestaurantItemClicked;
    }

    public void setOnRestaurantItemClicked(OnRestaurantItemClicked mOnRestaurantItemClicked) {

        this.mOnRestaurantItemClicked = mOnRestaurantItemClicked;
    }

    /**
     * Receives the restaurant and the tapped view for card taps and list-row taps.
     */
    public interface OnRestaurantItemClicked {

        public void onRestaurantClicked(DataObjectManager.Restaurant restaurant, View parentView);
    }
}
