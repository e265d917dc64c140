/*
 * Adapter for three rows, one per region list in the bus stops data (hk, kln, nt). Each row holds
 * a header and a grid backed by a lazily created BusSearchPlaceAdapter. Tapping a grid cell stores
 * the region index in mSelectedType and the area index in mSelected, clears the selection in the
 * other two grids, and opens a dialog listing that area's places. Picking a dialog item writes the
 * area name and place into the BusChoosedArea held by the attached BusSearchLocation, then
 * notifies the OnSelectedChangedListener. The child adapters are cached in fields, so their state
 * survives row rebinds.
 */
package com.pellavik.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.BusSearchLocation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Bus Search Area Grid Areas (hk, kln, nt)
 */

public class BusSearchAreaAdapter extends BaseAdapter {
    /**
     * Held weakly; once the context is collected or destroy() runs, getContext() returns null.
     */
    private WeakReference<Context> mContext;
    private int mResId;

    private GridView mHKPlaceGridView;
    private GridView mKLNPlaceGridView;
    private GridView mNTPlaceGridView;

    private BusSearchPlaceAdapter mHKPlaceAdapter;
    private BusSearchPlaceAdapter mKLNPlaceAdapter;
    private BusSearchPlaceAdapter mNTPlaceAdapter;
    private BusSearchLocation mBusSearchLocation;

    private DataObjectManager.BusStops mBusStops;
    private OnSelectedChangedListener mOnSelectedChangedListener;

    private AlertDialog mAlertDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Holds the place names shown in the dialog and is rebuilt each time an area is opened.
     */
    private ArrayList<String> mChooseListAdapter;
    private DataObjectManager.BusChoosedArea mBusChoosedArea = new DataObjectManager.BusChoosedArea();

    /**
     * Index of the current-location area, passed to every child adapter on bind; -1 marks no cell.
     */
    private int mLocation = -1;
    /**
     * Region index (0 hk, 1 kln, 2 nt) of the last tapped grid; together with mSelected, the area
     * index inside it, it stays -1 until the first tap.
     */
    private int mSelectedType = -1;
    private int mSelected = -1;

    public BusSearchAreaAdapter(Context context, Fragment fragment) {
        mContext = new WeakReference<Context>(context);
        mChooseListAdapter = new ArrayList<String>();
    }

    public void setDataList(DataObjectManager.BusStops mBusStops) {
        this.mBusStops = mBusStops;
    }

    @Override
    public int getCount() {
        // Three rows once data is set, whatever the size of each region list; zero before
        // setDataList.
        return getBusStops() != null ? 3 : 0;
    }

    @Override
    public ArrayList<DataObjectManager.BusArea> getItem(int position) {
        if (getBusStops() != null) {
            switch (position) {
                case 0:
                    return getBusStops().hk;
                case 1:
                    return getBusStops().kln;
                case 2:
                    return getBusStops().nt;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its region list's hashCode, which for an ArrayList depends on its
        // contents; a missing list gives 0.
        return getItem(position) != null ? getItem(position).hashCode() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private AlertDialog.Builder getAlertBuilder(){
        // The builder is created once and reused, so every dialog made in setListAdapter comes
        // from the same builder and context.
        if(mBuilder == null){
            mBuilder = new AlertDialog.Builder(getContext());
        }
        return mBuilder;
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the value rounds to the nearest pixel: 35 dp at density
        // 1.5 is 52.5, plus 0.5 is 53.0, giving 53.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.component_bus_search_p2p_area, null);
        }
        TextView headerView = (TextView) convertView.findViewById(R.id.text_bus_search_area_header);
        GridView gridView = (GridView) convertView.findViewById(R.id.gv_bus_search_area);
        ArrayList<DataObjectManager.BusArea> busArea = getItem(position);
        headerView.setText(getHeaderNameString(position));
        // The same cached child adapter is rebound each time, so its selection and location state
        // survive view recycling.
        BusSearchPlaceAdapter adapter = getAdapter(position);
        if (adapter != null) {
            adapter.setBusAreas(busArea);
            adapter.setType(position);
            adapter.setLocationArea(mLocation);
            // Only the grid of the last tapped region gets the selection; the other grids keep the
            // -1 set on the last tap.
            if(mSelectedType == position)
                adapter.setSelectedArea(mSelected);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(parent.getAdapter() instanceof BusSearchPlaceAdapter){
                    BusSearchPlaceAdapter adapter = (BusSearchPlaceAdapter) parent.getAdapter();

                    // Here position is the grid cell index, shadowing the row position of getView.
                    mSelected = position;
                    mSelectedType = adapter.getType();
                    adapter.setSelectedArea(position);
                    adapter.notifyDataSetChanged();

                    // Clears the selection in the other two regions so that only one cell is
                    // marked across all grids; getAdapter creates any adapter not yet built.
                    for (int i = 0; i < 3; i++) {
                        if (i != mSelectedType) {
                            getAdapter(i).setSelectedArea(-1);
                            getAdapter(i).notifyDataSetChanged();
                        }
                    }
                    // Must come after mSelected is updated, because setListAdapter reads the
                    // tapped area by that index.
                    setListItems(adapter.getBusAreas());
                }
            }
        });
        LinearLayout containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_bus_search_area_container);
        // Grid height grows by 35 dp for every three areas, using integer division: 7 areas give
        // 7/3 = 2, so 95 + 70 = 165 dp.
        int height = dip2px(getContext(), 95 + (busArea.size()/3) * 35);
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return convertView;
    }

    public void setListItems(ArrayList<DataObjectManager.BusArea> busAreas) {
        setListAdapter (busAreas);
        // show() relies on setListAdapter having just built mAlertDialog.
        mAlertDialog.show();
    }
    public String getHeaderNameString(int position) {
        String[] nameStrings = getContext().getResources().getStringArray(R.array.bus_search_area);
        // Falls back to an empty header when the string array has fewer entries than the row
        // position.
        return nameStrings != null && position < nameStrings.length ? nameStrings[position] : "";
    }

    public void setListAdapter (ArrayList<DataObjectManager.BusArea> busAreas){
        mChooseListAdapter.clear();
        // mSelected must index busAreas; names are added in place order, so a dialog index matches
        // a places index.
        for (DataObjectManager.BusPlace busPlace : busAreas.get(mSelected).places){
            mChooseListAdapter.add(busPlace.name);
        }
        mAlertDialog = getAlertBuilder().setItems(
                mChooseListAdapter.toArray(new String[mChooseListAdapter.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the place within the selected area, in the order
                        // built above.
                        getClickedBusPlace(which);
                        closeOverlayChooser();
                        mAlertDialog.dismiss();
                    }
                }).create();
    }

    public void getClickedBusPlace(int position){
        // Uses mSelectedType and mSelected from the last tap to find the area, then picks the
        // place by its dialog index.
        DataObjectManager.BusPlace place = getItem(mSelectedType).get(mSelected).places.get(position);
        changeEditTextName(place);
    }

    public void setBusSearchLocationView(BusSearchLocation busSearchLocationView) {
        this.mBusSearchLocation = busSearchLocationView;
    }

    public void changeEditTextName(DataObjectManager.BusPlace place){
        // Without an attached BusSearchLocation the choice is not recorded, but the listener in
        // closeOverlayChooser still fires.
        if (mBusSearchLocation != null){
            // Edits the object the location view returns and hands it back, marking that a named
            // place, not the current location, was chosen.
            mBusChoosedArea = mBusSearchLocation.getBusChoosedArea();
            mBusChoosedArea.isLocation = false;
            mBusChoosedArea.place = place;
            mBusChoosedArea.name = getItem(mSelectedType).get(mSelected).name;
            mBusSearchLocation.setBusChoosedArea(mBusChoosedArea);
        }
    }

    public void closeOverlayChooser(){
        if(mOnSelectedChangedListener != null){
            mOnSelectedChangedListener.hasSelectedChanged();
        }
    }
    public void setOnSelectedChangedListener(OnSelectedChangedListener changeListener){
        this.mOnSelectedChangedListener = changeListener;
    }

    /**
     * Creates each region's adapter on the first request and returns the cached one after that;
     * any position other than 0 to 2 gives null.
     */
    public BusSearchPlaceAdapter getAdapter(int position) {
        BusSearchPlaceAdapter adapter = null;
        switch (position) {
            case 0:
                if (mHKPlaceAdapter == null) {
                    mHKPlaceAdapter = new BusSearchPlaceAdapter(getContext());
                }
                adapter = mHKPlaceAdapter;
                break;
            case 1:
                if (mKLNPlaceAdapter == null) {
                    mKLNPlaceAdapter = new BusSearchPlaceAdapter(getContext());
                }
                adapter = mKLNPlaceAdapter;
                break;
            case 2:
                if (mNTPlaceAdapter == null) {
                    mNTPlaceAdapter = new BusSearchPlaceAdapter(getContext());
                }
                adapter = mNTPlaceAdapter;
                break;
        }
        return adapter;
    }

    public GridView getGridView(int position) {
        GridView gridView = null;
        switch (position) {
            case 0:
                gridView = mHKPlaceGridView;
                break;
            case 1:
                gridView = mKLNPlaceGridView;
                break;
            case 2:
                gridView = mNTPlaceGridView;
                break;
        }
        return gridView;
    }

    public DataObjectManager.BusStops getBusStops() {
        return mBusStops;
    }

    public void setLocationArea(int location) {
        mLocation = location;
    }
    /**
     * Sets only the area index; mSelectedType is unchanged, so getView applies it to whichever
     * region was tapped last.
     */
    public void setSelectedArea(int selectedArea) {
        mSelected = selectedArea;
    }
    public int getResId() {
        return mResId;
    }

    public Context getContext() {
        return mContext == null ? null : mContext.get();
    }

    /**
     * Dropping the child adapters makes getAdapter build fresh ones with no selection; any
     * exception is printed and swallowed.
     */
    public void clear() {
        try {
            mBusStops = null;
            mHKPlaceAdapter = null;
            mKLNPlaceAdapter = null;
            mNTPlaceAdapter = null;
            mChooseListAdapter.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, getContext() returns null.
     */
    public void destroy() {
        clear();
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }
    }

    /**
     * Called after a place has been picked from the dialog.
     */
    public interface OnSelectedChangedListener {
        void hasSelectedChanged();
    }

}
