/*
 * Wraps the fused location provider: the constructor builds a listener for the last known fix, a
 * callback for periodic updates and a request for balanced-power updates at least 10 seconds and 5
 * meters apart, then calls getLocation. getLocation creates the client and, only with fine
 * location permission, asks for the last fix and starts periodic updates. Both paths end in
 * pushLocationChange, which caches a non-null fix, writes it into the GPS fields of GPSCoordinates
 * with the current time and notifies the listener. stopUsingGPS removes the periodic updates. The
 * context has to be an Activity because the settings dialog is built from it.
 */
package com.solteno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.solteno.dialogs.HapticDialog;
import com.solteno.permission.Permission;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

class FusedLocationTracker {

    private String TAG = "FusedLocationTracker";

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Latest fix from pushLocationChange; null until the first non-null location arrives.
     */
    Location location; // location
    /**
     * Cached copies of the fix; they stay 0.0 until a location is received.
     */
    private double latitude; // latitude
    private double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 10000; // 10 seconds

    /**
     * True once periodic updates have been requested and false after stopUsingGPS, so it says
     * nothing about whether a fix exists.
     */
    private boolean canGetLocation = false;
    private final Context mContext;
    private FusedLocationTrackerInterface listener;

    private View backgroundView;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private OnSuccessListener mSuccessListener;
    HapticDialog hapticDialog;

    private Permission permission;

    public interface FusedLocationTrackerInterface {
        void onLocationReceived(Location location);
    }


    /**
     * The listener is stored before getLocation runs at the end, since location results can call
     * it; a context that is not an Activity fails the HapticDialog cast.
     */
    FusedLocationTracker(Context context, FusedLocationTrackerInterface fusedLocationTrackerInterface, View backgroundView) {
        Log.i(TAG, "FusedLocationTracker constructor");
        this.hapticDialog = new HapticDialog((Activity) context);
        this.mContext = context;
        this.permission = new Permission(mContext);
        this.backgroundView = backgroundView;
        this.listener = fusedLocationTrackerInterface;

        // The last known location can be null, which pushLocationChange ignores.
        mSuccessListener = new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                pushLocationChange(location);
            }
        };

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result can batch several fixes; each is pushed in order, so the last one stays
                // cached.
                for (Location location : locationResult.getLocations()) {
                    pushLocationChange(location);
                }
            };
        };

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(MIN_TIME_BW_UPDATES);
        // Equal to the interval, so fixes obtained for other apps are not delivered more often
        // than every 10 seconds.
        mLocationRequest.setFastestInterval(MIN_TIME_BW_UPDATES);
        // Updates are suppressed unless the device has moved at least 5 meters.
        mLocationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);

        // Runs last because it uses the request and callbacks built above.
        this.getLocation();
    }

    public Location getLocation() {

        try {

            // A new client is obtained on every call.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

            // Without permission nothing is requested and the cached location, possibly null, is
            // returned.
            if(this.permission.checkFineLocationPermission()) {
                mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this.mSuccessListener);

                startLocationUpdates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Results arrive asynchronously, so this is the cached value at call time, which is null
        // on the first call from the constructor.
        return location;
    }

    /**
     * Bypasses pushLocationChange: the callback gets the raw last fix, which may be null, and
     * neither the cache nor GPSCoordinates is updated. Nothing happens without permission or
     * before getLocation has created the client.
     */
    public void getLastKnownLocation(final FusedLocationTrackerInterface callback) {
        if(permission.checkFineLocationPermission()) {
            if(mFusedLocationClient != null) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location lastLocation) {
                                callback.onLocationReceived(lastLocation);
                            }
                        });
            }
        }
    }

    private void pushLocationChange(Location location) {

        if (location != null) {
            this.location = location;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.i(TAG, "pushLocationChange: " + latitude + ", " + longitude);

            // The stored time is when the fix was received here, not the fix's own timestamp.
            GPSCoordinates.setGpsLat(latitude);
            GPSCoordinates.setGpsLon(longitude);
            GPSCoordinates.setGpsTime(System.currentTimeMillis());

            listener.onLocationReceived(location);
        }
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     */
    void stopUsingGPS() {

        // canGetLocation is reset only if a client was ever created.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            canGetLocation = false;
        }
    }

    private void startLocationUpdates() {
        if(mFusedLocationClient != null && this.permission.checkFineLocationPermission()) {
            // Callbacks are delivered on the calling thread's looper, so this must be called from
            // a thread that has one, such as the main thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper());
            canGetLocation = true;
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Falls back to the last cached value, 0.0 before any fix.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check whether location updates are active
     *
     * @return boolean
     */
    boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     * On pressing the Settings button it will launch Settings Options
     */
    void showSettingsAlert() {

        // Only a Yes response opens the system location settings; any other response just closes
        // the dialog.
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
}
