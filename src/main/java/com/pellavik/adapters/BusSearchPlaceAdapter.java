/*
 * Grid adapter for the areas of one region. Each cell shows an area name, a pin on the cell whose
 * index equals mLocation, and a disabled name on the cell whose index equals mSelected. The owning
 * adapter sets the area list, region type, location index and selection, then calls
 * notifyDataSetChanged to redraw. A click handler reads mType to learn which region the grid
 * belongs to.
 */
package com.pellavik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BusSearchPlaceAdapter extends BaseAdapter {
    /**
     * Held weakly; getContext() returns null once the context is collected or destroy() has run.
     */
    private WeakReference<Context> mContext;
    private ArrayList<DataObjectManager.BusArea> mBusAreas;
    /**
     * Cell indexes; the default -1 matches no cell, so no pin is shown and no name is disabled.
     */
    private int mLocation = -1;
    private int mSelected = -1;
    private int mType = -1;


    public BusSearchPlaceAdapter(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return mContext == null ? null : mContext.get();
    }

    public void clear() {
        mBusAreas = null;
    }

    public void destroy() {
        clear();
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }
    }

    public ArrayList<DataObjectManager.BusArea> getBusAreas() {
        return mBusAreas;
    }

    public void setBusAreas(ArrayList<DataObjectManager.BusArea> mBusAreas) {
        this.mBusAreas = mBusAreas;
    }

    public void setLocationArea(int location) {
        mLocation = location;
    }

    public void setSelectedArea(int selectedArea) {
        mSelected = selectedArea;
    }

    public void setType(int Type) {
        this.mType = Type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int getCount() {
        return mBusAreas != null ? mBusAreas.size() : 0;
    }

    @Override
    public DataObjectManager.BusArea getItem(int position) {
        // Positions past the end give null, and getView then leaves the recycled cell's old name
        // in place.
        return mBusAreas != null && position < mBusAreas.size() ? mBusAreas
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position) != null ? getItem(position).hashCode() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_bus_place, null);
        }
        ImageView currentLocationPin = (ImageView) convertView
                .findViewById(R.id.icn_current_location_pin);
        TextView name = (TextView) convertView
                .findViewById(R.id.text_bus_search_item_place_name);
        // Both branches set the visibility, because a recycled cell may still carry the pin state
        // of another position.
        if (position == mLocation) {
            currentLocationPin.setVisibility(View.VISIBLE);
        } else {
            currentLocationPin.setVisibility(View.GONE);
        }
        if (getItem(position) != null) {
            name.setText(getItem(position).name);
        }

        // A disabled name is how the selected cell is shown; the setEnabled(true) branch undoes it
        // on recycled cells.
        if (position == mSelected) {
            name.setEnabled(false);
        }else{
            name.setEnabled(true);
        }

        return convertView;
    }
}
