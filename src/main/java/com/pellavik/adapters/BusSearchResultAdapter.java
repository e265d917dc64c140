/*
 * List adapter for bus route results with two modes, chosen by the isTransit flag of the first
 * result. Direct results show one single-route row per result. Transit results show the first
 * result, then an expand row at position 1, then the remaining results shifted by one. While
 * collapsed only the first two positions are counted, and when expanded the expand row is replaced
 * by an empty view. Each transit row shows the first two routes of its result and the first end
 * stop of the first route as the transfer point.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BusSearchResultAdapter extends BaseAdapter {
    private WeakReference<Context> mContext;
    private ArrayList<DataObjectManager.BusRouteResult> mBusRouteResults;
    /**
     * Matters only in transit mode: collapsed shows the first result and the expand row, expanded
     * shows every result.
     */
    private Boolean isExpanded;
    /**
     * Set from the first result in setBusSearchResults and kept when a later list is null or
     * empty.
     */
    private boolean isTransit;
    private boolean isP2P;
    /**
     * View types must lie in 0..2 to match getViewTypeCount.
     */
    private final int VIEW_TYPE_SINGLE = 0;
    private final int VIEW_TYPE_DOUBLE = 1;
    private final int VIEW_TYPE_EXPAND = 2;
    private LayoutInflater mInflater;

    public BusSearchResultAdapter(Context context) {
        mContext = new WeakReference<Context>(context);
        isExpanded = false;
        // The context must be live at construction; the inflater is fetched once and reused for
        // every row.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean getExpanded() {
        return isExpanded;
    }

    @Override
    public int getCount() {
        // Transit collapsed gives 2 rows, transit expanded gives results + 1 for the expand row (4
        // results give 5), direct gives one row per result, and a null or empty list gives 0.
        return mBusRouteResults != null && !mBusRouteResults.isEmpty() ? isTransit ?
                !isExpanded ? 2 : mBusRouteResults.size()+1 : mBusRouteResults.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mBusRouteResults != null && !mBusRouteResults.isEmpty()) {
            if (isTransit) {
                // Position 0 is the first result, position 1 is the expand row with the expanded
                // flag as its item, and position p > 1 maps to result p - 1, so position 3 returns
                // result 2.
                if(position == 0) {
                    return mBusRouteResults.get(position);
                }
                if (position > 1)  {
                    return mBusRouteResults.get(position-1);
                }
                if (position == 1) {
                    return isExpanded;
                }

            }
            return mBusRouteResults.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The expand row's id is the Boolean hashCode of the flag, so it differs between collapsed
        // and expanded.
        return getItem(position) != null ? getItem(position).hashCode() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Transit rows other than the expand row at position 1 use the double layout.
        if (isTransit) {
            if (position == 0) return VIEW_TYPE_DOUBLE;
            if (position > 1) return VIEW_TYPE_DOUBLE;
            else if (position == 1) return VIEW_TYPE_EXPAND;
            else return VIEW_TYPE_SINGLE;
        }
        return VIEW_TYPE_SINGLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int viewType = getItemViewType(position);

        // Only the expand layout leaves the holder's fields null; the list recycles views by
        // getItemViewType, so a reused view matches viewType.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (viewType) {
                case VIEW_TYPE_SINGLE:
                    convertView = mInflater.inflate(R.layout.list_item_bus_search_result_single,
                            null);
                    holder.routeNumberTextView = (TextView) convertView.findViewById(R.id.text_route_number_result);
                    holder.routeDestTextView = (TextView) convertView.findViewById(R.id.text_bus_dest_result);
                    holder.minRouteTextView = (TextView) convertView.findViewById(R.id.text_min_route_result);
                    break;
                case VIEW_TYPE_DOUBLE:
                    convertView = mInflater.inflate(R.layout.list_item_bus_search_result_double,
                            null);
                    holder.routeNumberTextView = (TextView) convertView.findViewById(R.id.text_route_number_result);
                    holder.routeDestTextView = (TextView) convertView.findViewById(R.id.text_bus_dest_result);
                    holder.minRouteTextView = (TextView) convertView.findViewById(R.id.text_min_route_result);
                    holder.routeTransitNumberTextView = (TextView) convertView.findViewById(R.id.text_route_number_result_transit);
                    holder.routeTransitDestTextView = (TextView) convertView.findViewById(R.id.text_bus_dest_result_transit);
                    holder.routeTransitTextView = (TextView) convertView.findViewById(R.id.text_bus_transit_result);
                    break;
                case VIEW_TYPE_EXPAND:
                    convertView = mInflater.inflate(R.layout.list_item_bus_search_result_expand,
                            null);
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Types 0 and 1 are route rows; each one shows its result's first route.
        if (viewType < 2) {
            DataObjectManager.BusRouteResult routeResult = (DataObjectManager.BusRouteResult) getItem(position);
            DataObjectManager.BusRoute busRoute = routeResult.busRoutes.get(0);
            holder.routeNumberTextView.setText(busRoute.route_no);
            holder.routeDestTextView.setText(getContext().getString(R.string.bus_to) + busRoute.dest);
            // The minimum-route label shows only on the first row of a point-to-point search;
            // INVISIBLE keeps its space in the other rows.
            if (position == 0 && isP2P) {
                holder.minRouteTextView.setVisibility(View.VISIBLE);
            } else {
                holder.minRouteTextView.setVisibility(View.INVISIBLE);
            }
            if (isTransit) {
                // A transit result needs at least two routes, and its first route needs an end
                // stop, whose name is shown as the transfer stop.
                DataObjectManager.BusRoute busTransitRoute = routeResult.busRoutes.get(1);
                holder.routeTransitNumberTextView.setText(busTransitRoute.route_no);
                holder.routeTransitDestTextView.setText(busTransitRoute.dest);
                holder.routeTransitTextView.setText(busRoute.endBusStop.get(0).stop_name + getContext().getString(R.string.bus_transit));
                // Rows after the first are hidden while collapsed and shown when expanded.
                if (position == 0) convertView.setVisibility(View.VISIBLE);
                else{
                    if (isExpanded) {
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setVisibility(View.GONE);
                    }

                }
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

        } else {
            // When expanded, the expand row becomes a bare empty View; when collapsed, a view
            // without a tag is replaced by a fresh expand layout tagged with an empty holder.
            if (isExpanded) {
                convertView = new View(getContext());
            } else if (convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.list_item_bus_search_result_expand,
                        null);
                convertView.setTag(new ViewHolder());
            }
        }
        return convertView;
    }


    /**
     * Caches a route row's text views; expand rows get a holder with every field null.
     */
    private class ViewHolder {
        TextView routeNumberTextView;
        TextView routeDestTextView;
        TextView minRouteTextView;
        TextView routeTransitNumberTextView;
        TextView routeTransitDestTextView;
        TextView routeTransitTextView;
    }

    /**
     * The list is held, not copied; a null or empty list keeps isTransit from the previous list.
     */
    public void setBusSearchResults(ArrayList<DataObjectManager.BusRouteResult> mBusRouteResults) {
        this.mBusRouteResults = mBusRouteResults;
        if (mBusRouteResults != null && !mBusRouteResults.isEmpty()) {
            this.isTransit = mBusRouteResults.get(0).isTransit;
        }

    }

    public void setIsP2P(boolean isP2P){
        this.isP2P = isP2P;
    }


    public Context getContext() {
        return mContext != null ? mContext.get() : null;
    }

}
