/*
 * Base fragment for search screens. Subclasses supply a layout and wire their views, and on each
 * resume the fragment asks for a GPS fix. A place-by-location task turns the fix into an address,
 * the result is stored in the application-wide location field, and then the subclass hook is
 * called. The location manager and the lookup task are kept in fields so that onPause can cancel
 * the work started in onResume. Two navigation helpers either pass a deep link to the hosting
 * SearchActivity or open a pop-up activity with a header.
 */
package com.pellavik.actionbubble;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolor.AppApplication;
import com.fenvolor.Utility;
import com.fenvolor.util.location.GPSLocationManager;
import com.pellavik.PopUpWithHeaderActivity;
import com.pellavik.SearchActivity;
import com.pellavik.apis.ConnectionManager;
import com.pellavik.apis.DataObjectManager;

public abstract class BaseSearchFragment extends Fragment{
    private GPSLocationManager mGPSLocationManager;
    private ConnectionManager.GetPlaceByLocationTask mGetPlaceByLocationTask;

    protected abstract int getLayoutId();

    protected abstract void connectViews();

    protected abstract void onGPSLocationObtained();

    /**
     * Searches inside the inflated fragment view, so it only works after onCreateView has
     * returned; getView() is null before that and after the view is destroyed.
     */
    protected View findViewById(int resId){
        return getView().findViewById(resId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView because the findViewById helper goes
        // through getView(), which is set only once onCreateView has returned.
        connectViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new location request and replaces the manager created by the
        // previous resume.
        getGPSLocation();
    }

    @Override
    public void onPause() {
        // Cancels any pending address lookup and drops the reference, so the next resume starts
        // with no task.
        if(mGetPlaceByLocationTask != null) {
            mGetPlaceByLocationTask.cancelTask();
            mGetPlaceByLocationTask = null;
        }
        // The manager is non-null here because onResume, which always runs before onPause, created
        // it.
        mGPSLocationManager.stopTask();
        super.onPause();
    }

    protected void getGPSLocation(){
        mGPSLocationManager = new GPSLocationManager();
        // The lookup task is created and started through runOnUiThread; a null fix is dropped
        // without a retry.
        mGPSLocationManager.getLocation(getActivity(), new GPSLocationManager.LocationResult() {
            @Override
            public void gotLocation(final Location location) {
                if (location != null) {
                    Utility.Log("gotLocation: " + location.getLatitude() + ", " + location.getLongitude());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only one lookup runs at a time: a newer fix cancels the older lookup
                            // before replacing it.
                            if (mGetPlaceByLocationTask != null) {
                                mGetPlaceByLocationTask.cancelTask();
                                mGetPlaceByLocationTask = null;
                            }
                            mGetPlaceByLocationTask = new ConnectionManager.GetPlaceByLocationTask(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())) {
                                @Override
                                protected void onPostExecute(String address) {
                                    // A null address leaves AppApplication.sLocationPlace
                                    // unchanged and skips onGPSLocationObtained, so subclasses
                                    // only hear about fixes that resolved to an address.
                                    if (address != null) {
                                        DataObjectManager.LocationPlace place = new DataObjectManager.LocationPlace();
                                        place.latitude = String.valueOf(location.getLatitude());
                                        place.longitude = String.valueOf(location.getLongitude());
                                        place.address = address;
                                        AppApplication.sLocationPlace = place;
                                        onGPSLocationObtained();
                                    }
                                }
                            };
                            mGetPlaceByLocationTask.startTask();
                        }
                    });
                }
            }
        });
    }

    protected void toSearchResult(String deepLink, Bundle bundle){
        // Does nothing when the fragment is hosted by any other activity.
        if(getActivity() instanceof SearchActivity){
            ((SearchActivity)getActivity()).toSearchResult(deepLink, bundle);
        }

    }

    protected void toSearchResult(Bundle bundle, String headerText){
        Intent intent = new Intent();
        intent.setClass(getActivity(), PopUpWithHeaderActivity.class);
        intent.putExtra("bundle", bundle);
        intent.putExtra("header", headerText);
        // Any failure to start the pop-up activity is printed and swallowed, so the caller gets no
        // signal.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
