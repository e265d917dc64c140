/*
 * Shows one serialized bus route result, read lazily from the "bus_route" argument, as a header
 * with route number, destination and fare above a list driven by RouteListAdapter. onAttach binds
 * the host activity as the map-view listener. onActivityCreated then wires the views, fills the
 * header and builds the list in that order, because filling the header sets the transit flag that
 * the pinned list header reads. The expand button toggles isExpanded, which is mirrored into the
 * route result and the adapter. Each toggle or list build starts a nearest-stop lookup whose
 * location_seq, with -2 meaning none, is pushed to the adapter, and onDestroy cancels a lookup
 * still held.
 */
package com.pellavik.bus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolor.AppApplication;
import com.fenvolor.analytics.GRTrackingManager;
import com.pellavik.R;
import com.pellavik.adapters.RouteListAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.amazinglistview.AmazingListView;

public class RouteListFragment extends Fragment {

	private AmazingListView mAmazingListView;
	private DataObjectManager.BusRouteResult mBusRouteResult;
	private RouteListAdapter mRouteListAdapter;
	private Button mExpandRouteButton;
	private TextView mExpandRouteTextView;
	private ImageButton mMapRouteViewButton;
	private ImageView mExpandRouteIcnView;
	private RelativeLayout mHeaderRelativeLayout;
	private DataObjectManager.Restaurant mRestaurant;
    private String mBusNumberString;
    private String mBusDetailString;
    private boolean mIsTransit;
    /**
     * Current list state: expanded or collapsed for point-to-point results, back route or origin
     * route otherwise. setHeader seeds it from the route result and the two toggles write it back
     * there.
     */
    public boolean isExpanded;
    private TextView mBusNumberTextView;
    private TextView mBusDetailTextView;
    /**
     * At most one lookup is held; getLocation cancels the previous task before creating another,
     * and onDestroy cancels it too.
     */
    private ConnectionManager.GetNearestBusStopTask mNearestBusStopTask;
    /**
     * Nearest stop sequence from the last lookup; -2 means no location, the value getLocation
     * writes when neither a user location nor a restaurant is available.
     */
    public int location_seq = -2;
    
    /**
     * The host activity, cast in onAttach; map button clicks are forwarded to it.
     */
    private ChangeToMapRouteViewListener mMapRouteViewListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_route_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views can only be looked up from here on, since findViewById goes through getView(),
		// which exists once onCreateView has returned.
		connectView();
        // setHeader must run before setList: its call to getBusNumber sets isTransit on the
        // result, which setPinnedHeaderView checks.
        setHeader();
        setList();
		
		mExpandRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Point-to-point results expand or collapse the list; others switch between origin
				// and back route. A fresh lookup follows either way because the expanded non-P2P
				// case uses a different task variant.
				if(getBusRouteResult().isP2P)
				{
					expandRouteButton();
				}
				else
				{
					showBackRoute();
				}
				getLocation();
			}
		});
		
		mMapRouteViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                GRTrackingManager.logEvent(getActivity(), "Bus Search- Map Selected", null);
                mMapRouteViewListener.onMapRouteViewClick(v);
			}
		});
	}
	
	/**
	 * Must be implemented by the host activity; onAttach enforces this.
	 */
	public interface ChangeToMapRouteViewListener {
		public void onMapRouteViewClick(View v);
	}
	
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
        try
        {
        	mMapRouteViewListener = (ChangeToMapRouteViewListener)activity;
        }
        catch(ClassCastException e)
        {
            // Rethrown with a message naming the activity, so a missing interface fails at attach
            // time rather than at the first map click.
            throw new ClassCastException(activity.toString() + " must implement ChangeToMapRouteViewListener");
        }
    }
    
    @Override
    public void onDestroy() {
    	// Stops the pending lookup and drops the reference so the task is not held past the
    	// fragment's life.
    	if(mNearestBusStopTask != null) {
            mNearestBusStopTask.cancelTask();
            mNearestBusStopTask = null;
    	}
    	super.onDestroy();
    }
	
	public void connectView(){
		mExpandRouteButton = (Button) findViewById(R.id.btn_expand_route);
		mExpandRouteTextView = (TextView) findViewById(R.id.text_expand_route);
		mExpandRouteIcnView = (ImageView) findViewById(R.id.icn_expand_route);
		mAmazingListView = (AmazingListView) findViewById(R.id.listview_bus_route);
		mBusNumberTextView = (TextView) findViewById(R.id.bus_number);
		mBusDetailTextView = (TextView) findViewById(R.id.bus_detail);
		mMapRouteViewButton = (ImageButton) findViewById(R.id.btn_map_route_view);
		mHeaderRelativeLayout = (RelativeLayout) findViewById(R.id.header_rl);
	}
	
	/**
	 * Toggles between origin and back route lists. Returns with nothing changed if any route lacks
	 * stops in either direction, so the adapter is never switched to an empty list. The detail
	 * text is rebuilt because getBusDetail names the back route's last stop when expanded.
	 */
	protected void showBackRoute() {
		//the adapter is not ready, hide it
		for(DataObjectManager.BusRoute route:getBusRouteResult().busRoutes) {
			if(route.busStopsArray.isEmpty() || route.busStopsArray2.isEmpty()) {
				return;
			}
		}
		
		isExpanded = !isExpanded;
		if (isExpanded) {
			mExpandRouteTextView.setText(getString(R.string.show_origin_route));
		}else{
			mExpandRouteTextView.setText(getString(R.string.show_back_route));
		}
		setBusDetail(getBusDetail());
		// Stored on the route result so setHeader and setAdapter, which read it from there, start
		// from the same state.
		getBusRouteResult().isExpanded = isExpanded; 
		mExpandRouteIcnView.setVisibility(View.GONE);
		mRouteListAdapter.setListType(isExpanded);
		mRouteListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Expands or collapses the point-to-point list, rotating the arrow icon 180 degrees when
	 * expanded. Returns unchanged if any route has no stops in busStopsArray; only that array is
	 * checked here, unlike showBackRoute.
	 */
	protected void expandRouteButton() {
		
		//the adapter is not ready, the List View should not display
		for(DataObjectManager.BusRoute route:getBusRouteResult().busRoutes) {
			if(route.busStopsArray.isEmpty()) {
				return;
			}
		}
		
		isExpanded = !isExpanded;
		if (isExpanded) {
			mExpandRouteTextView.setText(getString(R.string.route_collapse_list));
			mExpandRouteIcnView.setRotation(180);
		}else{
			mExpandRouteTextView.setText(getString(R.string.route_expand_list));
			mExpandRouteIcnView.setRotation(0);
		}
		mExpandRouteIcnView.setVisibility(View.VISIBLE);
		mRouteListAdapter.setListType(isExpanded);
		mRouteListAdapter.setIsP2P(getBusRouteResult().isP2P);
		mRouteListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Valid only while the fragment has a view; getView() returns null before onCreateView and
	 * after the view is destroyed, which would make this throw.
	 */
	public View findViewById(int i){
		return getView().findViewById(i);
	}
	
	/**
	 * Builds and caches the header route number. One route gives its route_no. Two or more give
	 * the first two joined by the bus_transit_dot string, e.g. routes 1 and 2 give "1" + dot +
	 * "2", and mark the result and this fragment as transit. An empty or missing list leaves null,
	 * which setBusNumber turns into a hidden view. Once non-null it is never recomputed.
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
	 * Builds "  " + bus_to + target + " " + fare for the first route. The target is the stop_name
	 * of the last entry in busStopsArray2 when expanded on a non-P2P result, otherwise the route's
	 * dest. Transit results skip this and return the earlier value, null if none. mIsTransit is
	 * set only by getBusNumber, so that must run first.
	 */
	public String getBusDetail(){
		if(getBusRouteResult() != null && !mIsTransit){
			String temp = ((isExpanded && !getBusRouteResult().isP2P) ? getBusRouteResult().busRoutes.get(0).busStopsArray2.get(getBusRouteResult().busRoutes.get(0).busStopsArray2.size()-1).stop_name:getBusRouteResult().busRoutes.get(0).dest);
			mBusDetailString = "  " + getString(R.string.bus_to) + temp + " "+ getBusRouteResult().busRoutes.get(0).air_cond_fare;
		}
		return mBusDetailString;
	}
	
	public void setBusNumber(String routeNo){
		if(routeNo != null){
			mBusNumberTextView.setText(routeNo);
			mBusNumberTextView.setVisibility(View.VISIBLE);
		}else{
			// GONE frees the space, while setBusDetail uses INVISIBLE so the detail keeps its slot
			// in the layout.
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
		String routeNo = getBusNumber();
		String busDetail = getBusDetail();
		// Read back from the route result so the toggles and the adapter start from the stored
		// state.
		isExpanded = getBusRouteResult().isExpanded;
		setBusNumber(routeNo);
		setBusDetail(busDetail);
		
		// Point-to-point results show the expand arrow; others hide it and offer the back-route
		// label instead.
		if(getBusRouteResult().isP2P){
			mExpandRouteTextView.setText(getString(R.string.route_expand_list));
			mExpandRouteIcnView.setVisibility(View.VISIBLE);
		}else{
			// routes of type 1 hide the header
			if(getBusRouteResult().type == 1){
				mHeaderRelativeLayout.setVisibility(View.GONE);
			}else{
				mHeaderRelativeLayout.setVisibility(View.VISIBLE);
			}
			
			mExpandRouteTextView.setText(getString(R.string.show_back_route));
			mExpandRouteIcnView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the result from the arguments on first use and caches it, so later calls, including
	 * the task callbacks, get the same instance.
	 */
	public DataObjectManager.BusRouteResult getBusRouteResult(){
        if(mBusRouteResult == null){
            mBusRouteResult = (DataObjectManager.BusRouteResult) getArguments().getSerializable("bus_route");
        }
        return mBusRouteResult;
	}
	
	/**
	 * Same lazy read for the optional "restaurant" argument; getLocation uses it only when the
	 * user-location branch does not apply.
	 */
	public DataObjectManager.Restaurant getRestaurant(){
        if(mRestaurant == null){
            mRestaurant = (DataObjectManager.Restaurant) getArguments().getSerializable("restaurant");
        }
        return mRestaurant;
	}

	/**
	 * Pinned header first, then the adapter, which also starts the first location lookup.
	 */
	public void setList(){
		setPinnedHeaderView();
        setAdapter();
	}

	public void setPinnedHeaderView(){
    	//only set pinned header view if it is transit
		if(getBusRouteResult().isTransit){
			mAmazingListView.setPinnedHeaderView(
					LayoutInflater.from(getActivity()).inflate(R.layout.header_route_list, mAmazingListView, false));
		}
	}
	
	/**
	 * Finds the stop nearest to the user or to a restaurant and marks it in the list. The user's
	 * position is used only when the result's location_seq is above -2 and a location is known.
	 * Otherwise a passed restaurant's coordinates are used, and failing both the marker is reset
	 * to -2. Each lookup branch cancels the earlier task first, so at most one is held.
	 */
	public void getLocation(){
		if(getBusRouteResult() != null && getBusRouteResult().location_seq > -2 && AppApplication.sLocationPlace != null) {
			
			if(mNearestBusStopTask != null) {
				mNearestBusStopTask.cancelTask();
				mNearestBusStopTask = null;
			}
			// Expanded non-P2P lists use the task form with the extra true flag; every other case
			// uses the plain form.
			if(!getBusRouteResult().isP2P && isExpanded) {
				mNearestBusStopTask = new ConnectionManager.GetNearestBusStopTask(mBusRouteResult, AppApplication.sLocationPlace.latitude, AppApplication.sLocationPlace.longitude, true) {
					@Override
					protected void onPostExecute(Integer location_seq) {
						// A null result leaves the previous location_seq and list untouched.
						// Storing it on the route result keeps later calls above -2, so they stay
						// on the user-location branch.
						if(location_seq != null) {
							getBusRouteResult().location_seq = location_seq;
							RouteListFragment.this.location_seq = location_seq;
							mRouteListAdapter.setLocation(location_seq);
	
							//trigger the adapter to refresh current list
							mRouteListAdapter.notifyDataSetChanged();
						}
					}
				};
			} else {
				mNearestBusStopTask = new ConnectionManager.GetNearestBusStopTask(mBusRouteResult, AppApplication.sLocationPlace.latitude, AppApplication.sLocationPlace.longitude) {
					@Override
					protected void onPostExecute(Integer location_seq) {
						if(location_seq != null) {
							getBusRouteResult().location_seq = location_seq;
							RouteListFragment.this.location_seq = location_seq;
							mRouteListAdapter.setLocation(location_seq);
	
							//trigger the adapter to refresh current list
							mRouteListAdapter.notifyDataSetChanged();
						}
					}
				};
			}
			mNearestBusStopTask.startTask();
		} else if(getRestaurant() != null) {
			
			if(mNearestBusStopTask != null) {
				mNearestBusStopTask.cancelTask();
				mNearestBusStopTask = null;
			}
			
			mNearestBusStopTask = new ConnectionManager.GetNearestBusStopTask(mBusRouteResult, getRestaurant().latitude, getRestaurant().longitude) {
				@Override
				protected void onPostExecute(Integer location_seq) {
					if(location_seq != null) {
						getBusRouteResult().location_seq = location_seq;
						RouteListFragment.this.location_seq = location_seq;
						mRouteListAdapter.setLocation(location_seq);
						
						//trigger the adapter to refresh current list
						mRouteListAdapter.notifyDataSetChanged();
					}
				}
			};
			mNearestBusStopTask.startTask();
		} else {
			// Writing -2 to the result also keeps later calls off the user-location branch until a
			// restaurant lookup sets it higher.
			getBusRouteResult().location_seq = -2;
			location_seq = -2;
        	mRouteListAdapter.setLocation(-2);

			//trigger the adapter to refresh current list
        	mRouteListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Creates the adapter once and reuses it on later calls, then loads the result with its expand
	 * and P2P flags before refreshing.
	 */
	public void setAdapter(){
		if(mRouteListAdapter == null) {
            mRouteListAdapter = new RouteListAdapter(getActivity());
		}
        mAmazingListView.setAdapter(mRouteListAdapter);
		
		mRouteListAdapter.setDataSet(getBusRouteResult());
		mRouteListAdapter.setListType(getBusRouteResult().isExpanded);
        mRouteListAdapter.setIsP2P(getBusRouteResult().isP2P);
        mRouteListAdapter.notifyDataSetChanged();
        
        // Must come after the adapter exists, since the reset branch and every task callback write
        // to it.
        getLocation();
	}
	
}
