/*
 * Shows the header of one bus route result, read lazily from the "bus_route" argument, above the
 * map layout. onActivityCreated wires the views, fills the route number and detail, and forwards
 * the list button's clicks to the host activity, which onAttach requires to implement
 * ChangeToListRouteViewListener.
 */
package com.pellavik.bus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellavik.R;
import com.pellavik.apis.DataObjectManager;

public class RouteMapFragment extends Fragment {

    private DataObjectManager.BusRouteResult mBusRouteResult;
	private ImageButton mRouteListViewButton;
    private String mBusNumberString;
    private String mBusDetailString;
    private boolean mIsTransit;
    private TextView mBusNumberTextView;
    private TextView mBusDetailTextView;
    
    private ChangeToListRouteViewListener mListRouteViewListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_route_map, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		connectView();
        setHeader();
		
		mRouteListViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListRouteViewListener.onListRouteViewClick(v);
			}
		});
	}

	public interface ChangeToListRouteViewListener {
		public void onListRouteViewClick(View v);
	}
	
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
        try
        {
        	mListRouteViewListener = (ChangeToListRouteViewListener)activity;
        }
        catch(ClassCastException e)
        {
            // Fails at attach time with a message naming the activity when the interface is
            // missing.
            throw new ClassCastException(activity.toString() + " must implement ChangeToListRouteViewListener");
        }
    }
	
	/**
	 * Valid only while the fragment has a view, since getView() returns null before onCreateView
	 * and after the view is destroyed.
	 */
	public View findViewById(int i){
		return getView().findViewById(i);
	}
	
	public void connectView(){
		mBusNumberTextView = (TextView) findViewById(R.id.bus_number);
		mBusDetailTextView = (TextView) findViewById(R.id.bus_detail);
		mRouteListViewButton = (ImageButton) findViewById(R.id.btn_list_route_view);
	}
	
	/**
	 * One route gives its number. Two or more join the first two with bus_transit_dot and mark the
	 * result and this fragment as transit. An empty or missing list leaves null, which hides the
	 * view. Cached once set.
	 */
	public String getBusNumber(){
        if(mBusNumberString == null && getBusRouteResult() != null && getBusRouteResult().busRoutes != null){
        	if(getBusRouteResult().busRoutes.size() == 1){
                mBusNumberString = getBusRouteResult().busRoutes.get(0).route_no;
                getBusRouteResult().isTransit=false;
                mIsTransit=false;
        	}else if (getBusRouteResult().busRoutes.size() > 1){
                mBusNumberString = getBusRouteResult().busRoutes.get(0).route_no + getString(R.string.bus_transit_dot) + getBusRouteResult().busRoutes.get(1).route_no;
                getBusRouteResult().isTransit = true;
                mIsTransit = true;
        	}
        }

        return mBusNumberString;
	}
	
	/**
	 * Checks for a non-empty route list before using the first route. The target is its origin
	 * when the result is expanded, otherwise its dest, giving "  " + bus_to + target + " " + fare.
	 * Transit results keep the earlier value, null if none.
	 */
	public String getBusDetail(){
		if(getBusRouteResult() != null && !mIsTransit && getBusRouteResult().busRoutes != null && getBusRouteResult().busRoutes.size() > 0){
			String temp = getBusRouteResult().isExpanded ? getBusRouteResult().busRoutes.get(0).origin:getBusRouteResult().busRoutes.get(0).dest;
			mBusDetailString = "  " + getString(R.string.bus_to) + temp + " "+ getBusRouteResult().busRoutes.get(0).air_cond_fare;
		}
		return mBusDetailString;
	}
	
	public void setBusNumber(String routeNo){
		if(routeNo != null){
			mBusNumberTextView.setText(routeNo);
			mBusNumberTextView.setVisibility(View.VISIBLE);
		}else{
			mBusNumberTextView.setVisibility(View.GONE);
		}
	}
	
	public void setBusDetail(String busDetail){
		if(busDetail != null){
			mBusDetailTextView.setText(busDetail);
			mBusDetailTextView.setVisibility(View.VISIBLE);
		}else{
			mBusDetailTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setHeader() {
		// getBusNumber runs first because it sets mIsTransit, which getBusDetail checks.
		String routeNo = getBusNumber();
		String busDetail = getBusDetail();
		setBusNumber(routeNo);
		setBusDetail(busDetail);
	}

	/**
	 * Reads the result from the arguments on first use and caches it.
	 */
	public DataObjectManager.BusRouteResult getBusRouteResult(){
        if(mBusRouteResult == null){
            mBusRouteResult = (DataObjectManager.BusRouteResult) getArguments().getSerializable("bus_route");
        }
        return mBusRouteResult;
	}
}
