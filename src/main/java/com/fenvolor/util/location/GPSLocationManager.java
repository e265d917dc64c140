/*
 * Requests a fresh fix from whichever of the GPS and network providers is enabled and hands the
 * first one to the caller's LocationResult; if none arrives within 20 seconds it hands over the
 * newer of the last-known fixes instead. getLocation first clears any earlier request through
 * stopTask, then registers both listeners and schedules GetLastLocation on a Timer. The first
 * listener to fire cancels the timer and unregisters both listeners, so normally only one result
 * is delivered. All paths share lm, locationResult, the two provider flags and timer1, and
 * stopTask nulls the callback so anything still in flight delivers nothing.
 */
package com.fenvolor.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class GPSLocationManager {
    private LocationManager lm;
    private LocationResult locationResult;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    private Timer timer1;
    private GetLastLocation mGetLastLocation;

    /**
     * Returns false without registering anything when neither provider is enabled; true only means
     * a result may arrive later, from a listener or the fallback task, or never if no last-known
     * fix exists.
     */
    public boolean getLocation(Context context, LocationResult result) {
        // Runs first so a previous request's timer and listener registrations cannot outlive this
        // call or deliver into the new callback.
        stopTask();

        // The LocationResult callback class passes the location value from
        // GPSLocationManager to user code.
        locationResult = result;
        // The LocationManager is looked up once and reused on later calls.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // exceptions will be thrown if provider is not permitted.
        try {
            // A throwing check leaves the flag at its previous value, which is false on the first
            // call.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled)
            return false;

        // Zero minimum time and zero minimum distance ask for an update as soon as the provider
        // has any fix.
        if (gps_enabled)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        if (network_enabled)
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        mGetLastLocation = new GetLastLocation();
        timer1 = new Timer();
        // fall back to the last known location if no update arrives in time
        timer1.schedule(mGetLastLocation, 20000);
        return true;
    }

    /**
     * Clearing the callback first means a listener or timer task already running finds
     * locationResult null and delivers nothing; safe to call repeatedly or before any getLocation.
     */
    public void stopTask() {
        locationResult = null;
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }

        if (mGetLastLocation != null) {
            mGetLastLocation.cancel();
            mGetLastLocation = null;
        }

        if (lm != null) {
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);
        }
    }

    /**
     * First fix wins: cancelling the timer stops the fallback, and removing both listeners keeps
     * the other provider from delivering a second result.
     */
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timer1 != null)
                timer1.cancel();
            if (lm != null) {
                lm.removeUpdates(this);
                lm.removeUpdates(locationListenerNetwork);
            }
            if (locationResult != null) {
                locationResult.gotLocation(location);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timer1 != null)
                timer1.cancel();
            if (lm != null) {
                lm.removeUpdates(this);
                lm.removeUpdates(locationListenerGps);
            }
            if (locationResult != null) {
                locationResult.gotLocation(location);
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Runs once on the Timer's background thread, so gotLocation may be called off the main thread
     * here. With both fixes present the larger getTime wins, ties going to network: GPS at 1000
     * and network at 1500 delivers the network fix. With neither present nothing is delivered.
     */
    class GetLastLocation extends TimerTask {
        public void run() {
            if (lm != null) {
                lm.removeUpdates(locationListenerGps);
                lm.removeUpdates(locationListenerNetwork);
            }
            Location net_loc = null, gps_loc = null;
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            //if there are both values use the latest one
            if (locationResult != null) {
                if (gps_loc != null && net_loc != null) {
                    if (gps_loc.getTime() > net_loc.getTime()) {
                        locationResult.gotLocation(gps_loc);
                    } else {
                        locationResult.gotLocation(net_loc);
                    }
                    return;
                }

                if (gps_loc != null) {
                    locationResult.gotLocation(gps_loc);
                    return;
                }
                if (net_loc != null) {
                    locationResult.gotLocation(net_loc);
                    return;
                }
            }
        }
    }

    /**
     * Callback that receives exactly the Location chosen by a listener or by the fallback task.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
