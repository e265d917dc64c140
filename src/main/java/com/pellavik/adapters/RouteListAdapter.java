/*
 * Presents a bus route result as a sectioned list with pinned headers, where each route is a
 * section and positions run through the routes' stop lists end to end. Two flags choose the rows:
 * point-to-point mode lists each route's busStopsArray, or its startBusStop followed by
 * endBusStop, while the other mode uses route 0's busStopsArray2 or busStopsArray. getCount,
 * getItem, getSectionForPosition and getPositionForSection each walk the routes with a running
 * count, so they must agree on that mapping. Rows show the stop name, a point image, an on/off
 * icon from a lazily built status cache and a pin at the stored location; a tap opens Street View.
 * Call setDataSet before the list binds; each setter drops the status cache.
 */
package com.pellavik.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.amazinglistview.AmazingAdapter;

import java.util.ArrayList;

public class RouteListAdapter extends AmazingAdapter {

    /**
     * Shared with the caller: setLocation writes location_seq into this same object.
     */
    private DataObjectManager.BusRouteResult mBusRouteResult;
    /**
     * Status per flattened position (0 none, 1 on, 2 off), built once by getBusStatusArray and set
     * to null by each setter so it is rebuilt for new data or a new mode.
     */
    private ArrayList<Integer> mBusStopStatusList;
    private Activity mActivity;
    private boolean mIsListAll;
    private boolean mIsP2P;
    /**
     * Application context, used for resources, analytics and launching Street View; the activity
     * is kept only for its layout inflater.
     */
    private Context mContext;

    public RouteListAdapter(Activity activity) {
        super();
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        try {
            if (mIsP2P) {
                if (mIsListAll) {
                    int count = 0;
                    for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                        count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                    }

                    return count;
                } else {
                    int count = 0;
                    for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                        count += mBusRouteResult.busRoutes.get(i).startBusStop.size();
                        count += mBusRouteResult.busRoutes.get(i).endBusStop.size();
                    }
                    return count;
                }
            } else {
                if (mIsListAll) {
                    return mBusRouteResult.busRoutes.get(0).busStopsArray2.size();
                } else {
                    return mBusRouteResult.busRoutes.get(0).busStopsArray.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public DataObjectManager.BusStopItem getItem(int position) {
        DataObjectManager.BusStopItem item = null;
        // Going through getCount means a missing result returns null here rather than throwing.
        if (getCount() == 0) {
            return item;
        } else {
            if (mIsP2P) {
                if (mIsListAll) {
                    int count = 0;
                    for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                        if (position >= count
                                && position < (count + mBusRouteResult.busRoutes.get(i).busStopsArray.size())) {
                            return mBusRouteResult.busRoutes.get(i).busStopsArray
                                    .get(position - count);
                        }
                        count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                    }
                    return item;
                } else {
                    int count = 0;
                    for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                        // Each route takes a block of start stops then end stops. With the counts
                        // above, position 3 falls in route 0's end range [2,5) and returns
                        // endBusStop.get(1), while position 5 opens route 1 and returns its
                        // startBusStop.get(0).
                        int startBusStopNextIndex = count
                                + mBusRouteResult.busRoutes.get(i).startBusStop.size();
                        int endBusStopNextIndex = startBusStopNextIndex
                                + mBusRouteResult.busRoutes.get(i).endBusStop.size();
                        if (position >= count && position < startBusStopNextIndex) {
                            return mBusRouteResult.busRoutes.get(i).startBusStop.get(position
                                    - count);
                        } else if (position >= startBusStopNextIndex
                                && position < endBusStopNextIndex) {
                            return mBusRouteResult.busRoutes.get(i).endBusStop.get(position
                                    - startBusStopNextIndex);
                        }

                        count = endBusStopNextIndex;
                    }
                    return item;
                }
            } else {
                // Outside point-to-point mode only route 0 is read, and the position indexes its
                // list directly.
                item = mIsListAll ? mBusRouteResult.busRoutes.get(0).busStopsArray2.get(position)
                        : mBusRouteResult.busRoutes.get(0).busStopsArray.get(position);
            }
        }

        return item;
    }

    /**
     * Resolves location_seq to a stop. In point-to-point mode it walks busStopsArray whatever the
     * list type and returns null past the end; otherwise an out-of-range index throws, which the
     * caller catches.
     */
    private DataObjectManager.BusStopItem getLocationItem(int position) {
        if (mIsP2P) {
            int count = 0;
            for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                if (position >= count && position < (count + mBusRouteResult.busRoutes.get(i).busStopsArray.size())) {
                    return mBusRouteResult.busRoutes.get(i).busStopsArray.get(position - count);
                }
                count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
            }
            return null;
        } else {
            DataObjectManager.BusStopItem ret = mIsListAll ? mBusRouteResult.busRoutes.get(0).busStopsArray2.get(position)
                    : mBusRouteResult.busRoutes.get(0).busStopsArray.get(position);
            return ret;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Paging is not used; nothing is loaded here.
     */
    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The header text shows only when a header is requested for a transit result; every other
        // case hides it.
        if (displaySectionHeader && mBusRouteResult.isTransit) {
            view.findViewById(R.id.text_route_list_header).setVisibility(View.VISIBLE);
            final TextView lSectionTitle = (TextView) view
                    .findViewById(R.id.text_route_list_header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.text_route_list_header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        if (res == null) {
            res = mActivity.getLayoutInflater().inflate(R.layout.list_item_route, null);
        }
        LinearLayout listItemLayout = (LinearLayout) res.findViewById(R.id.route_list_item);
        TextView textView = (TextView) res.findViewById(R.id.text_route_list_item);
        ImageView busPointImageView = (ImageView) res.findViewById(R.id.route_bus_point);
        ImageView routeLocationPinImageView = (ImageView) res.findViewById(R.id.route_location_pin);
        ImageView busStatusImageView = (ImageView) res.findViewById(R.id.route_bus_status);

        final DataObjectManager.BusStopItem busStopItem = getItem(position);

        // Stops with a non-positive sequence keep their row but hide its content.
        if (busStopItem.stop_seq <= 0) {
            listItemLayout.setVisibility(View.GONE);
        } else {
            listItemLayout.setVisibility(View.VISIBLE);
        }

        if (!mBusRouteResult.isTransit) {
            // Sequence 1 gets the top point and the sequence equal to route 0's stop count gets
            // the bottom one; with 10 stops, 1 is top, 10 is bottom and 2 to 9 are middle.
            if (busStopItem.stop_seq == 1)
                busPointImageView.setImageResource(R.drawable.bus_point_top);
            else if (busStopItem.stop_seq == mBusRouteResult.busRoutes.get(0).busStopsArray.size())
                busPointImageView.setImageResource(R.drawable.bus_point_btm);
            else
                busPointImageView.setImageResource(R.drawable.bus_point_mid);
        } else {
            // In a transit result the first section measures against route 0's length with the
            // plain drawables, and any later section against route 1's length with the blue
            // drawables.
            if (getSectionForPosition(position) == 0) {
                if (busStopItem.stop_seq == 1)
                    busPointImageView.setImageResource(R.drawable.bus_point_top);
                else if (busStopItem.stop_seq == mBusRouteResult.busRoutes.get(0).busStopsArray
                        .size())
                    busPointImageView.setImageResource(R.drawable.bus_point_btm);
                else
                    busPointImageView.setImageResource(R.drawable.bus_point_mid);
            } else {
                if (busStopItem.stop_seq == 1)
                    busPointImageView.setImageResource(R.drawable.bus_point_top_blue);
                else if (busStopItem.stop_seq == mBusRouteResult.busRoutes.get(1).busStopsArray
                        .size())
                    busPointImageView.setImageResource(R.drawable.bus_point_btm_blue);
                else
                    busPointImageView.setImageResource(R.drawable.bus_point_mid_blue);
            }
        }

        textView.setText(busStopItem.stop_name);

        // Status 1 in section 1 and status 2 in section 0 of a transit result show the change-stop
        // icon; otherwise the on or off icon is used. Status 0 hides the icon but keeps its space.
        switch (getBusStatusArray().get(position)) {
            case 1: // on bus
                busStatusImageView.setVisibility(View.VISIBLE);
                if (getSectionForPosition(position) == 1 && mBusRouteResult.isTransit)
                    busStatusImageView.setImageResource(R.drawable.icn_bus_change_stop_s);
                else
                    busStatusImageView.setImageResource(R.drawable.icn_on_bus_route_s);
                break;
            case 2: // off bus
                busStatusImageView.setVisibility(View.VISIBLE);
                if (getSectionForPosition(position) == 0 && mBusRouteResult.isTransit)
                    busStatusImageView.setImageResource(R.drawable.icn_bus_change_stop_s);
                else
                    busStatusImageView.setImageResource(R.drawable.icn_off_bus_route_s);
                break;
            default:
                busStatusImageView.setVisibility(View.INVISIBLE);
        }
        DataObjectManager.BusStopItem locationItem = null;
        // location_seq is a flattened position; a negative value means no location, and a failed
        // lookup is logged and leaves the pin hidden.
        if (mBusRouteResult.location_seq >= 0) {
            try{

                locationItem = getLocationItem(mBusRouteResult.location_seq);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The pin is matched by route number and stop sequence rather than by position, so in
        // point-to-point summary mode it marks the row holding the same stop.
        if (locationItem != null && locationItem.route_no.equals(busStopItem.route_no) && locationItem.stop_seq == busStopItem.stop_seq) {
            routeLocationPinImageView.setVisibility(View.VISIBLE);
        } else
            routeLocationPinImageView.setVisibility(View.INVISIBLE);

        // The position is stored as a string tag and parsed back on tap, so the handler uses the
        // position bound most recently to this layout.
        listItemLayout.setTag(String.valueOf(position));
        listItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    int key = Integer.valueOf((String) v.getTag());
                    // Builds a Street View URI from the stop's coordinates; latitude 25.03 and
                    // longitude 121.56 give "google.streetview:cbll=25.03,121.56".
                    Uri uri = Uri.parse(String.format("google.streetview:cbll=%s,%s", getItem(key).latitude, getItem(key).longitude));
                    GRTrackingManager.logEvent(mContext, "Bus Search- Street View Selected", null);

                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });

        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        if (mBusRouteResult.isTransit) {
            final TextView lSectionHeader = (TextView) header;
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
            // Alpha goes into the top byte: alpha 128 gives 0x80C7C7C7, a half-transparent grey
            // background, with black text at the same alpha. Non-transit results hide the header.
            lSectionHeader.setBackgroundColor(alpha << 24 | (0xc7c7c7));
            lSectionHeader.setTextColor(alpha << 24 | (0x000000));
        } else
            header.setVisibility(View.GONE);
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into the route range, so 5 with two routes becomes 1, then returns
        // the sum of the preceding routes' row counts; with busStopsArray sizes 4 and 6, section 1
        // starts at 4.
        if (section < 0) section = 0;
        if (section >= mBusRouteResult.busRoutes.size()) section = mBusRouteResult.busRoutes.size() - 1;
        if (mIsP2P) {
            if (mIsListAll) {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (section == i) {
                        return count;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                }
                return 0;
            } else {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (section == i) {
                        return count;
                    }
                    count += mBusRouteResult.busRoutes.get(i).startBusStop.size();
                    count += mBusRouteResult.busRoutes.get(i).endBusStop.size();
                }
                return 0;
            }
        } else {
            if (mIsListAll) {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (section == i) {
                        return count;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray2.size();
                }
                return 0;
            } else {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (section == i) {
                        return count;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                }
                return 0;
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        if (!mIsP2P) {
            if (mIsListAll) {

                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (position >= count
                            && position < (count + mBusRouteResult.busRoutes.get(i).busStopsArray2
                            .size())) {
                        return i;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray2.size();
                }
                return -1;
            } else {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (position >= count
                            && position < (count + mBusRouteResult.busRoutes.get(i).busStopsArray
                            .size())) {
                        return i;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                }
                return -1;
            }
        } else {
            if (mIsListAll) {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    if (position >= count
                            && position < (count + mBusRouteResult.busRoutes.get(i).busStopsArray
                            .size())) {
                        return i;
                    }
                    count += mBusRouteResult.busRoutes.get(i).busStopsArray.size();
                }
                return -1;
            } else {
                int count = 0;
                for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
                    int startBusStopNextIndex = count
                            + mBusRouteResult.busRoutes.get(i).startBusStop.size();
                    int endBusStopNextIndex = startBusStopNextIndex
                            + mBusRouteResult.busRoutes.get(i).endBusStop.size();
                    if (position >= count && position < endBusStopNextIndex) {
                        return i;
                    }

                    // Adding both sizes leaves count equal to endBusStopNextIndex for the next
                    // route.
                    count += mBusRouteResult.busRoutes.get(i).startBusStop.size();
                    count += mBusRouteResult.busRoutes.get(i).endBusStop.size();
                }
                return -1;
            }
        }
    }

    @Override
    public String[] getSections() {
        // Takes one title per route from the route_section_title array, which needs at least as
        // many entries as there are routes.
        String[] res = new String[mBusRouteResult.busRoutes.size()];
        for (int i = 0; i < mBusRouteResult.busRoutes.size(); i++) {
            res[i] = mContext.getResources().getStringArray(R.array.route_section_title)[i];
        }
        return res;
    }

    public void setLocation(int position) {
        // Stored on the result object itself, so setDataSet must run first; the status cache is
        // left alone since statuses do not depend on location.
        mBusRouteResult.location_seq = position;
    }

    private ArrayList<Integer> getBusStatusArray() {
        // Built on first use for every position up to getCount, so it reflects the data and mode
        // current at that moment.
        if (mBusStopStatusList != null)
            return mBusStopStatusList;
        else {
            mBusStopStatusList = new ArrayList<Integer>();
            for (int position = 0; position < getCount(); position++) {
                Integer status = getBusStatus(position);
                mBusStopStatusList.add(status);

            }
            return mBusStopStatusList;
        }
    }

    private int getBusStatus(int position) {
        // Compares only stop_seq with the stops of this position's route; start stops are checked
        // first, so a sequence found in both lists gets 1.
        DataObjectManager.BusStopItem item = getItem(position);
        DataObjectManager.BusRoute busRoute = mBusRouteResult.busRoutes.get(getSectionForPosition(position));
        for (int i = 0; i < busRoute.startBusStop.size(); i++) {
            if (item.stop_seq == busRoute.startBusStop.get(i).stop_seq) {
                return 1;
            }
        }
        for (int i = 0; i < busRoute.endBusStop.size(); i++) {
            if (item.stop_seq == busRoute.endBusStop.get(i).stop_seq) {
                return 2;
            }
        }

        return 0;
    }

    public void setDataSet(DataObjectManager.BusRouteResult routeResult) {
        // Only the cached statuses are reset; the list view is not notified here.
        if (mBusStopStatusList != null) {
            mBusStopStatusList = null;
        }

        mBusRouteResult = routeResult;
    }

    public void setListType(boolean isListAll) {
        if (mBusStopStatusList != null) {
            mBusStopStatusList = null;
        }
        mIsListAll = isListAll;
    }

    public void setIsP2P(boolean isP2P) {
        if (mBusStopStatusList != null) {
            mBusStopStatusList = null;
        }
        mIsP2P = isP2P;
    }

}
