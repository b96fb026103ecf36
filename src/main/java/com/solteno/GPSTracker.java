/*
 * Tracks position with the platform LocationManager, picking the GPS provider when it is enabled
 * and the network provider otherwise. getLocation, run from the constructor, registers this object
 * for repeating updates (10 seconds, 5 meters) and a single update, then replays the provider's
 * last known fix through onLocationChanged. onLocationChanged caches the fix, writes it to the GPS
 * or network fields of GPSCoordinates depending on which provider was enabled, and tells the
 * OnGPSTracker listener whether GPS was on. Although it extends Service it is built directly with
 * a context, which must be an Activity for the settings dialog.
 */
package com.solteno;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.solteno.dialogs.HapticDialog;
import com.solteno.permission.Permission;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

public class GPSTracker extends Service implements LocationListener {

    private String TAG = "GPSTracker";
    /**
     * Used for system services, permission checks and starting the settings screen.
     */
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for location availability
    boolean canGetLocation = false;

    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 10000; // 10 seconds

    View backgroundView;
    private OnGPSTracker listener;

    Permission permission;

    HapticDialog hapticDialog;
    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * The listener is assigned before getLocation, because the replayed last fix notifies it
     * before the constructor returns.
     */
    public GPSTracker(Context context, OnGPSTracker onGPSTracker, View backgroundView) {
        Log.i(TAG, "GPSTacker constructor");
        this.hapticDialog = new HapticDialog((Activity) context);
        this.mContext = context;
        this.permission = new Permission(mContext);
        this.backgroundView = backgroundView;
        this.listener = onGPSTracker;
        getLocation();
    }

    public Location getLocation() {
        try {
            // LOCATION_SERVICE is the Context constant inherited through Service; the manager
            // itself comes from mContext.
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Without fine location permission nothing is registered and canGetLocation stays
            // false.
            if (permission.checkFineLocationPermission() && locationManager != null) {
                // GPS takes priority; if both providers are off no update is requested and the
                // previous location, null at first, is returned.
                if (isGPSEnabled) {
                    this.canGetLocation = true;

                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    // Both registrations deliver to this object's onLocationChanged on the calling
                    // thread's looper, so a fix can arrive through each.
                    locationManager.requestSingleUpdate(
                            LocationManager.GPS_PROVIDER,
                            this,
															Looper.myLooper()
															);

                    // Replaying the last known fix at once updates GPSCoordinates and notifies the
                    // listener without waiting for a new update.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                } else if (isNetworkEnabled) {
                    this.canGetLocation = true;

                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    locationManager.requestSingleUpdate(
                            LocationManager.NETWORK_PROVIDER,
                            this,
															Looper.myLooper()
															);

                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     */
    public void stopUsingGPS(){
        // Both the repeating and any pending single update were registered with this listener, so
        // one call removes both.
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Falls back to the cached value, 0.0 before any fix.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude(){
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     */
    public boolean canGetLocation() {
        // Reports whether a provider was enabled and updates were requested at the last
        // getLocation call.
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     * On pressing the Settings button it will launch Settings Options
     */
    public void showSettingsAlert() {


        hapticDialog.showHapticDialog(AppSettings.getAppName(),
                mContext.getResources().getString(R.string.gps_disabled_alert_message),
                HapticDialog.HapticDialogButtonType.YesNo,
                new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticType) {
                        if (response == HapticDialog.HapticDialogResponse.Yes) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            mContext.startActivity(intent);
                        }
                    }
                },
                HapticDialog.HapticDialogType.DoNothing,
                backgroundView);
    }

    /**
     * For example, with GPS enabled a fix is written only to the GPS fields, since only the GPS
     * provider was requested; the location must be non-null because it is read right away.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged " + location.getLatitude() + ", " + location.getLongitude());
        if(this.isGPSEnabled) {
            GPSCoordinates.setGpsLat(location.getLatitude());
            GPSCoordinates.setGpsLon(location.getLongitude());
            GPSCoordinates.setGpsTime(System.currentTimeMillis());
        }else if(this.isNetworkEnabled) {
            GPSCoordinates.setNetworkLat(location.getLatitude());
            GPSCoordinates.setNetworkLon(location.getLongitude());
            GPSCoordinates.setNetworkTime(System.currentTimeMillis());
        }
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The listener receives the GPS flag, not the fix; it reads coordinates through the
        // getters.
        listener.onGPSReceived(isGPSEnabled);
    }

    /**
     * Provider state changes are ignored, so the enabled flags keep their values from the last
     * getLocation.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Notified after every received fix with the GPS flag captured in getLocation.
     */
    interface OnGPSTracker {

        void onGPSReceived(boolean isGPSEnabled);
    }

}
