/*
 * Displays bus search results for one of three search types and opens a chosen route in
 * RouteDisplayActivity. The search criteria come from the fragment arguments and are cached on
 * first read. onActivityCreated loads a banner ad, sets the header and list click handling, then
 * starts the background task for the criteria type. Each task shows a progress view while it runs.
 * When it finishes, it either fills the list or shows a reload view whose click reruns the same
 * search. Point-to-point results are reordered so the one with the fewest stops comes first.
 * onDestroy cancels whatever task is still held.
 */
package com.pellavik.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pellavik.R;
import com.pellavik.actionbubble.BaseSearchResultFragment;
import com.pellavik.adapters.BusSearchResultAdapter;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;
import com.pellavik.util.ProgressLoading;
import com.pellavik.util.Reload;

import java.util.ArrayList;

public class BusSearchResultFragment extends BaseSearchResultFragment{


    /**
     * Filled lazily by getSearchCriterias; getRoutesByCriterias and toRouteActivity read this
     * field directly, so it must be loaded before either runs.
     */
    private DataObjectManager.BusSearchCriterias mSearchCriterias;

    /**
     * Created on the first non-empty result and reused on later searches, so a retry only swaps
     * the data it holds.
     */
    private BusSearchResultAdapter mSearchResultAdapter;

    private ListView mListView;

    private ImageView mSubHeaderImageView;
    private TextView mSubheaderTextView;
    private RelativeLayout mNoResultLayout;

    private PublisherAdRequest adRequest;
    private PublisherAdView mAdView;

//////////////////////for route task//////////
    private ConnectionManager.SearchBusRouteByLocationTask mSearchBusRouteByLocationTask;
    /**
     * One slot per search type (0, 1, 2). Each is kept so a new search of the same type, or
     * onDestroy, can cancel the pending one.
     */
    private ConnectionManager.SearchNearbyBusStopsByLocationTask mBusStopsByLocationTask;
    private ConnectionManager.SearchRouteNumberTask mRouteDetailTask;


    //////////////progress///////////
    private ProgressLoading mProgressLoading;
    /**
     * Shown only when a task returns null; its click listener is replaced on each failure to retry
     * that search type.
     */
    private Reload mReload;




    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bus_search_result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without the "bus_search_criterias" argument nothing is set up or searched. This call
        // also caches the criteria field that getRoutesByCriterias reads directly.
        if(getSearchCriterias()!=null){
            initialBannerAd();

            setHeaderText(getHeaderString(getSearchCriterias().type));

            initialSearchResultList();

            getRoutesByCriterias(getSearchCriterias().type);

        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending search before the base class tears the fragment down.
        terminatedTask();
        super.onDestroy();
    }

    protected void connectViews(){
        // Base views are bound first; the fields below must be bound before onActivityCreated
        // touches them.
        super.connectViews();
        mListView = (ListView) findViewById(R.id.listview_bus_search_result);
        mNoResultLayout = (RelativeLayout) findViewById(R.id.layout_bus_search_no_result);

        mSubHeaderImageView=(ImageView)findViewById(R.id.img_bus_search_result_header);
        mSubheaderTextView= (TextView)findViewById(R.id.text_search_result_key);

        mAdView =(PublisherAdView)findViewById(R.id.bus_search_result_banenr_ad);


        mProgressLoading= (ProgressLoading)findViewById(R.id.pl_bus_search_result_display);
        mReload=(Reload)findViewById(R.id.reload_bus_search_result_display);
    }

    private void initialBannerAd(){
        // Builds a fresh default request each time; mAdView must already have been bound by
        // connectViews.
        adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Click handler that delegates to backToSearch.
     */
    private class OnBackClickedListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            backToSearch();
        }
    }


    /**
     * Maps the criteria type to the header text; any type other than 0, 1 or 2 yields null, which
     * is then passed to setHeaderText.
     */
    private String getHeaderString(int type){

        String resultString = null;

        switch(type){
            case 0:
                resultString=getString(R.string.bus_search_p2p);
                break;
            case 1:
                resultString= getString(R.string.near_bus_station);
                break;
            case 2:
                resultString= getString(R.string.bus_route_number_search);
                break;
            default:
                break;
        }

        return resultString;
    }

    /**
     * result list item click listener
     **/
    private void initialSearchResultList(){

        // The adapter can return a Boolean row as well as route rows, so the click type decides
        // the action.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                BusSearchResultAdapter adapter = (BusSearchResultAdapter) parent.getAdapter();

                // A Boolean row flips the adapter's expanded flag and redraws the list instead of
                // opening a route.
                if(adapter.getItem(position) instanceof Boolean){

                    adapter.setExpanded(!adapter.getExpanded());
                    adapter.notifyDataSetChanged();

                }else{
                    toRouteActivity((DataObjectManager.BusRouteResult) adapter.getItem(position));
                }
            }
        });

    }

    /**
     * Only two combinations show the sub-header. For nearby search (type 1) with isNoDirect false,
     * it shows a pin and the location text. For point-to-point (type 0) with isNoDirect true, it
     * shows an alert and the no-direct-route message. Every other case, including type 2, hides
     * both views.
     */
    private void setSubHeader(int type,boolean isNoDirect){
        if(isNoDirect==false&&type==1){
            mSubHeaderImageView.setVisibility(View.VISIBLE);
            mSubheaderTextView.setVisibility(View.VISIBLE);

            mSubHeaderImageView.setImageResource(R.drawable.icn_pin_bus_search_neadby);
            mSubheaderTextView.setText(getSearchCriterias().locationString);

        }else if(isNoDirect==true&&type==0){
            mSubHeaderImageView.setVisibility(View.VISIBLE);
            mSubheaderTextView.setVisibility(View.VISIBLE);

            mSubHeaderImageView.setImageResource(R.drawable.icn_alert_msg);
            mSubheaderTextView.setText(getString(R.string.no_direct_route));

        }else{
            mSubHeaderImageView.setVisibility(View.GONE);
            mSubheaderTextView.setVisibility(View.GONE);
        }
    }

    private void getRoutesByCriterias(final int type){

        // Coordinates are read for every type; type 0 uses both points, type 1 uses only the
        // first, and type 2 uses route_no instead.
        String longitude = mSearchCriterias.longitude;
        String longitude2 = mSearchCriterias.longitude2;
        String latitude = mSearchCriterias.latitude;
        String latitude2 = mSearchCriterias.latitude2;


        switch(type){
            // point to point
            case 0:
                // Cancelling and dropping the previous task of this type keeps at most one
                // point-to-point search in flight, for example when reload is tapped repeatedly.
                if(mSearchBusRouteByLocationTask!=null){
                    mSearchBusRouteByLocationTask.cancelTask();
                    mSearchBusRouteByLocationTask=null;
                }
                mSearchBusRouteByLocationTask=new ConnectionManager.SearchBusRouteByLocationTask(longitude, latitude, longitude2,latitude2){

                    @Override
                    protected void onPreExecute() {
                        // Hide reload and show progress before the request, so a retry clears the
                        // previous failure state.
                        mReload.setVisibility(View.INVISIBLE);
                        mProgressLoading.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<DataObjectManager.BusRouteResult> busRouteResults) {
                        super.onPostExecute(busRouteResults);
                        mProgressLoading.setVisibility(View.INVISIBLE);
                        // A null list is treated as a failed request and offers reload. An empty
                        // list is passed on and shows the no-result layout.
                        if(busRouteResults!=null){

                            // Only point-to-point results are reordered before display.
                            setSearchResult(type, sortMinRoute(busRouteResults));
                        }else{
                            mReload.setReloadClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retrying calls back into this method with the same type,
                                    // which cancels this task's slot and starts a new one.
                                    getRoutesByCriterias(type);

                                }
                            });;
                            mReload.setVisibility(View.VISIBLE);
                        }

                    }

                };
                mSearchBusRouteByLocationTask.startTask();
                break;

            // nearby bus stops
            case 1:

                if(mBusStopsByLocationTask!=null){
                    mBusStopsByLocationTask.cancelTask();
                    mBusStopsByLocationTask=null;
                }

                mBusStopsByLocationTask=new ConnectionManager.SearchNearbyBusStopsByLocationTask(latitude,longitude){

                    @Override
                    protected void onPreExecute() {
                        mReload.setVisibility(View.INVISIBLE);
                        mProgressLoading.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<DataObjectManager.BusRouteResult> busRouteResults) {
                        super.onPostExecute(busRouteResults);
                        mProgressLoading.setVisibility(View.INVISIBLE);
                        // Nearby-stop results are shown in the order the task returned them.
                        if(busRouteResults!=null){
                            setSearchResult(type, busRouteResults);
                        }else{
                            mReload.setReloadClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getRoutesByCriterias(type);

                                }
                            });;
                            mReload.setVisibility(View.VISIBLE);
                        }

                    }

                };
                mBusStopsByLocationTask.startTask();
                break;

            // route number
            case 2:
                if(mRouteDetailTask!=null){
                    mRouteDetailTask.cancelTask();
                    mRouteDetailTask=null;
                }
                // Route-number search uses only route_no from the criteria, not the coordinates.
                mRouteDetailTask=new ConnectionManager.SearchRouteNumberTask(mSearchCriterias.route_no){
                    @Override
                    protected void onPreExecute() {
                        mReload.setVisibility(View.INVISIBLE);
                        mProgressLoading.setVisibility(View.VISIBLE);
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(
                            ArrayList<DataObjectManager.BusRouteResult> busRouteResults) {
                        super.onPostExecute(busRouteResults);
                        mProgressLoading.setVisibility(View.INVISIBLE);
                        if(busRouteResults!=null){
                            // Route-number results are shown unsorted; setSubHeader always hides
                            // the sub-header for type 2.
                            setSearchResult(type, busRouteResults);
                        }else{
                            mReload.setReloadClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getRoutesByCriterias(type);

                                }
                            });;
                            mReload.setVisibility(View.VISIBLE);
                        }

                    }
                };

                mRouteDetailTask.startTask();
                break;

        }
    }


    /**
     * Moves the result with the smallest stop count to index 0 and leaves the others in their
     * original order. A result's score is getMinRoute of its first bus route plus that of its
     * second, if present; null or empty busRoutes score 0. Ties keep the earlier one because the
     * comparison is strict. For example, scores [5, 3, 3] move the second result to the front,
     * giving [B, A, C]. Lists of size 0 or 1 are returned untouched.
     */
    private ArrayList<DataObjectManager.BusRouteResult> sortMinRoute(ArrayList<DataObjectManager.BusRouteResult> busRouteResults) {
        if(busRouteResults.size()>1){
            int minRoutePosition = 0;
            for(int i=0; i<busRouteResults.size();i++){
                int currentNumberRoute = 0;
                int minNumberRoute = 0;
                DataObjectManager.BusRouteResult temBusRouteResult =  busRouteResults.get(i);
                if(temBusRouteResult.busRoutes!=null&&temBusRouteResult.busRoutes.size()>0){
                    currentNumberRoute = getMinRoute(temBusRouteResult.busRoutes.get(0));
                    if(temBusRouteResult.busRoutes.size()>1){
                        currentNumberRoute = currentNumberRoute + getMinRoute(temBusRouteResult.busRoutes.get(1));
                    }
                }

                // The current minimum's score is recomputed on every pass rather than stored.
                DataObjectManager.BusRouteResult minBusRouteResult = busRouteResults.get(minRoutePosition);
                if(minBusRouteResult.busRoutes!=null&&minBusRouteResult.busRoutes.size()>0){
                    minNumberRoute = getMinRoute(minBusRouteResult.busRoutes.get(0));
                    if(minBusRouteResult.busRoutes.size()>1){
                        minNumberRoute = minNumberRoute + getMinRoute(minBusRouteResult.busRoutes.get(1));
                    }
                }

                if(currentNumberRoute<minNumberRoute){
                    minRoutePosition = i;
                }
            }

            DataObjectManager.BusRouteResult temBusRouteResult =  busRouteResults.get(minRoutePosition);
            // Removing and then re-inserting at 0 shifts the results that were ahead of the
            // minimum down by one.
            busRouteResults.remove(minRoutePosition);
            busRouteResults.add(0, temBusRouteResult);
        }

        return busRouteResults;
    }

    /**
     * Counts the stops between boarding and alighting. It subtracts the stop_seq of the last start
     * stop from the stop_seq of the first end stop, then takes the absolute value. For example,
     * start stops with seq 4 and 7 and an end stop with seq 12 give 12 - 7 = 5. A null route or an
     * empty stop list gives 0.
     */
    private int getMinRoute(DataObjectManager.BusRoute busRoute){
        int route = 0;
        if(busRoute!=null&&busRoute.startBusStop.size()>0&&busRoute.endBusStop.size()>0){
            route = busRoute.endBusStop.get(0).stop_seq-busRoute.startBusStop.get(busRoute.startBusStop.size()-1).stop_seq;
        }
        return Math.abs(route);
    }

    private void setSearchResult(int type, ArrayList<DataObjectManager.BusRouteResult> busRouteResults){
        if(busRouteResults.size()>0){

            // set the No direct Header
            if(type==0&&busRouteResults.get(0).isTransit){
                setSubHeader(type, true);
            }else{
                setSubHeader(type, false);
            }

            if(mSearchResultAdapter==null){
                mSearchResultAdapter=new BusSearchResultAdapter(getActivity());
                mListView.setAdapter(mSearchResultAdapter);
            }

            mSearchResultAdapter.setBusSearchResults(busRouteResults);
            // The adapter is told whether rows are point-to-point, since the same adapter serves
            // all three types.
            mSearchResultAdapter.setIsP2P(type==0);
            mSearchResultAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            mNoResultLayout.setVisibility(View.INVISIBLE);
        }else{
            mListView.setVisibility(View.INVISIBLE);
            mNoResultLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mutates the clicked adapter item itself before sending it. isP2P is true only when type is 0
     * or below. location_seq is -1 when the criteria came from a location and -2 otherwise, and
     * type is copied over. The item travels as the "bus_route" serializable extra.
     */
    protected void toRouteActivity(DataObjectManager.BusRouteResult item) {
        if(mSearchCriterias.type>0){
            item.isP2P = false;
        }else{
            item.isP2P = true;
        }
        if(mSearchCriterias.isLocation){
            item.location_seq = -1;
        }else{
            item.location_seq = -2;
        }
        item.type = mSearchCriterias.type;
        Bundle bundle = new Bundle();
        bundle.putSerializable("bus_route", item);
        Intent intent = new Intent();
        intent.setClass(getActivity(), RouteDisplayActivity.class);
        intent.putExtras(bundle);
        // A failure to start the activity is printed and swallowed, so the user stays on the
        // result list.
        try{
            getActivity().startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Cancels and clears all three task slots, whichever type was started.
     */
    private void terminatedTask(){

        if(mRouteDetailTask!=null){
            mRouteDetailTask.cancelTask();
            mRouteDetailTask=null;
        }
        if(mSearchBusRouteByLocationTask!=null){
            mSearchBusRouteByLocationTask.cancelTask();
            mSearchBusRouteByLocationTask=null;
        }

        if(mBusStopsByLocationTask!=null){
            mBusStopsByLocationTask.cancelTask();
            mBusStopsByLocationTask=null;
        }

    }



    private DataObjectManager.BusSearchCriterias getSearchCriterias() {
        if(mSearchCriterias==null){
            // Read once from the arguments; later calls return the cached field, and a missing
            // argument leaves it null so the next call reads again.
            mSearchCriterias = (DataObjectManager.BusSearchCriterias)getArguments().getSerializable("bus_search_criterias");
        }

        return mSearchCriterias;
    }
}
