/*
 * Lists bus routes near a restaurant in a grid that can be expanded or collapsed. setRestaurant
 * sends the restaurant's coordinates to a location request. A non-empty result is deduplicated,
 * sorted and handed to an adapter created on first use, and only then is the view shown. The
 * expand button switches between wrap-content height and a fixed collapsed height. destroy cancels
 * the pending request.
 */
package com.pellavik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pellavik.R;
import com.pellavik.adapters.RelatedBusRoutesAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class RelatedBusRoute extends RelativeLayout {

	private RelatedBusRoutesAdapter mBusRoutesAdapter;
	private RelativeLayout mBusRouteExpandLayout;
	private GridView mBusRouteGridView;
	private Button mBusRouteExpandButton;
	private ConnectionManager.GetRelatedBusRouteByLocationTask mGetRelatedBusRouteByLocationTask;
	/**
	 * Starts false, so the first click runs expandView.
	 */
	private boolean isExpanded = false;
	
	public RelatedBusRoute(Context context) {
        super(context);
        init();
	}

	public RelatedBusRoute(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}

	public RelatedBusRoute(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.component_related_bus_route, this);
    	if(!isInEditMode()){
    		connectViews();
    		setExpandButton();
    		// The view stays hidden until a non-empty route list arrives.
    		setVisibility(View.GONE);
    	}
    }
	
	/**
	 * In the layout editor the grid is never looked up, so the listener is dropped there.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if(mBusRouteGridView != null) {
			mBusRouteGridView.setOnItemClickListener(listener);
		}
	}
	
	public void destroy(){
		if(mGetRelatedBusRouteByLocationTask != null){
			mGetRelatedBusRouteByLocationTask.cancelTask();
			mGetRelatedBusRouteByLocationTask = null;
		}
	}
	
	private void connectViews(){
		 mBusRouteExpandLayout = (RelativeLayout)findViewById(R.id.rl_related_bus_route);
		 mBusRouteExpandButton = (Button)findViewById(R.id.btn_related_bus_route_expand);
		 mBusRouteGridView = (GridView)findViewById(R.id.gridview_related_bus_route);
	 }
	private void setExpandButton(){
		mBusRouteExpandButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					collapseView();
				}else{
					expandView();
				}
				// The flag flips after the height change, so clicks alternate between expanding
				// and collapsing.
				isExpanded = !isExpanded;
			}
		});
	}
	private void expandView(){
		mBusRouteExpandButton.setBackgroundResource(R.drawable.btn_bus_banner_collapse);
		// WRAP_CONTENT lets the grid show every route. requestLayout is needed because changing
		// the params in place does not start a new layout pass.
		mBusRouteExpandLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		mBusRouteExpandLayout.requestLayout();
	}
	private void collapseView(){
		mBusRouteExpandButton.setBackgroundResource(R.drawable.btn_bus_banner_expend);
		// The collapsed height comes from a dimension resource, so the grid is clipped to that
		// height.
		mBusRouteExpandLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelOffset(R.dimen.restaurant_related_bus_route_collapse_height);
		mBusRouteExpandLayout.requestLayout();
	}
	
	private void getNearbyBusStops(String latitude,String longtitude){
		// Cancelling first keeps the result for an older location from replacing the current one.
		if(mGetRelatedBusRouteByLocationTask != null){
			mGetRelatedBusRouteByLocationTask.cancelTask();
			mGetRelatedBusRouteByLocationTask = null;
		}
		mGetRelatedBusRouteByLocationTask = new ConnectionManager.GetRelatedBusRouteByLocationTask(latitude,longtitude){
			protected void onPostExecute(java.util.ArrayList<String> result) {
				super.onPostExecute(result);
				// A null or empty result leaves the view hidden and the grid's previous data
				// untouched.
				if(result!=null && !result.isEmpty()){
					setBusRoutes(result);
					setVisibility(View.VISIBLE);
				}
			};
		};
		mGetRelatedBusRouteByLocationTask.startTask();
	}
	
	private void setBusRoutes(ArrayList<String> busRoutes){
		// The adapter is created once and attached to the grid. Later results only replace its
		// data list.
		if(mBusRoutesAdapter == null) {
			mBusRoutesAdapter = new RelatedBusRoutesAdapter(getContext());
			mBusRouteGridView.setAdapter(mBusRoutesAdapter);
		}
		mBusRoutesAdapter.setDataList(getUniqueList(busRoutes));
		mBusRoutesAdapter.notifyDataSetChanged();
		
	}
	
	private ArrayList<String> getUniqueList(ArrayList<String> list){
		// unique and sorted
		ArrayList<String> outputList = new ArrayList<String>(new HashSet<String>(list));
		Collections.sort(outputList,new Comparator<String>() {
			
			@Override
			public int compare(String str1, String str2) {
				return str1.compareTo(str2);
			}
		});
		return outputList;
	}
	
	public void setRestaurant(DataObjectManager.Restaurant restaurant) {
		// A null restaurant starts no request and leaves any earlier request running.
		if(restaurant!=null) {
			getNearbyBusStops(restaurant.latitude,restaurant.longitude);
		}
	}
}
