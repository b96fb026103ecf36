package com.solteno;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.requests.LogOff;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetRouteBetweenPointsResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener, View.OnClickListener, GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener, FusedLocationTracker.FusedLocationTrackerInterface {

    /**
     * Compared with 3 to block login and logout.
     */
    private int mActivityState = 0;

    int i = 0;

    Location location;
    Location myTrueLocation;
    ArrayList<OverlayItem> items;
    ItemizedIconOverlay<OverlayItem> selectedAddressOverlay;
    ItemizedIconOverlay<OverlayItem> selectedDestinationOverlay;
    private Polyline estimatedPath;

    LoadingDialog loadingDialog = new LoadingDialog(this);
    RelativeLayout layout_parent_main;

    public static boolean mapHasMoved;

    boolean isLocationBtnPress = false;

    private TextView tvCenter;

    MapView mMapView = null;

    /**
     * The point being booked, compared with myTrueLocation to measure how far the pickup is from
     * the user.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Pickup coordinates used for the green marker, the route request and the map bounds.
     */
    private double searchLat;
    /**
     * 0.0 marks the destination as not yet resolved, which triggers geocoding on Continue.
     */
    private double searchDestinationLat = 0.0;
    private double searchDestinationLon = 0.0;
    private double searchLon;

    /**
     * Decides whether Continue previews the route or proceeds to booking.
     */
    private boolean estimatedRouteDrawn = false;

    private ImageButton btnBookNow;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_taxi_button:
            case R.id.btnCancel:
                cancelTaxi(v);
                break;
            case R.id.logout_button:
                // State 3 blocks logout here and login below, and a dialog is shown instead.
                if (mActivityState == 3) {
                    showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.no_logout_while_booking_active), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                } else {
                    Settings settings = Settings.getInstance(MainActivity.this);
                    SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
                    // The loading overlay is shown before the logout request is sent.
                    loadingDialog.showLoading("", layout_parent_main);

                    LogOff tm = new LogOff();
                    tm.setEmail(settings.getEmail()).setPassword(settings.getPassword());
                    // The LogOff request is filled from the stored credentials before they are
                    // cleared below. Clearing them first would send empty values.
                    sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tm);

                    // Stored account data is cleared right after the request is queued, without
                    // waiting for its response.
                    settings.setMobile("");
                    settings.setEmail("");
                    settings.setPassword("");
                    settings.setLoginAtive(false);
                    settings.setName("");
                    settings.setSurname("");
                }
                break;
            case R.id.login_button:
                if (mActivityState == 3) {
                    showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.no_login_while_booking_active), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                } else {
                    // The login screen is started with request code 0.
                    startActivityForResult(new Intent(MainActivity.this, ActivityLogin.class), 0);
                }
                break;
            case R.id.book_now_frame_layout_button:
                toggleLeftMenu();
                break;
            case R.id.btnContinue:
                final AutoCompleteTextView acAddress = (AutoCompleteTextView) findViewById(R.id.acAddress);
                final AutoCompleteTextView acDestination = (AutoCompleteTextView) findViewById(R.id.acDestination);
                // One list collects the pickup item first and then the destination item, and both
                // overlays are built from it.
                final ArrayList<OverlayItem> items = new ArrayList<>();
                // An empty pickup clears the preview and shows the suggestion list again.
                // Resetting estimatedRouteDrawn makes the next Continue redraw the route.
                if (acAddress.getText().length() == 0) {
                    acAddress.requestFocus();
                    estimatedRouteDrawn = false;
                    mMapView.getOverlays().remove(selectedAddressOverlay);
                    mMapView.getOverlays().remove(estimatedPath);
                    findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                    return;
                } else {
                    GeoPoint point=new GeoPoint(searchLat,searchLon);
                    OverlayItem overlayItem = new OverlayItem( "Here", "Current Position", point);
                    Drawable m=getResources().getDrawable(R.drawable.ic_location_on);
                    m.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    overlayItem.setMarker(m);
                    items.add(overlayItem);
                    // onClick runs on the UI thread, so this runnable executes immediately. The
                    // pickup overlay is replaced before the destination is handled.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMapView.getOverlays().remove(selectedAddressOverlay);
                            selectedAddressOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, markerListener);
                            mMapView.getOverlays().add(selectedAddressOverlay);
                            mMapView.postInvalidate();
                        }
                    });
                }
                // The same reset applies to an empty destination, but here the destination marker
                // is removed instead.
                if (acDestination.getText().length() == 0) {
                    acDestination.requestFocus();
                    estimatedRouteDrawn = false;
                    mMapView.getOverlays().remove(selectedDestinationOverlay);
                    mMapView.getOverlays().remove(estimatedPath);
                    findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // A coordinate of exactly 0 counts as unresolved and triggers geocoding of the
                    // typed text, using only the first match. If there is no match or an
                    // IOException, the old values, possibly 0, are kept and the marker is placed
                    // there.
                    if (searchDestinationLat == 0 || searchDestinationLon == 0) {
                        Geocoder coder = new Geocoder(getBaseContext());
                        List<Address> address;
                        try {
                            address = coder.getFromLocationName(acDestination.getText().toString(), 1);
                            if (address.size() > 0) {
                                searchDestinationLat = (address.get(0).getLatitude());
                                searchDestinationLon = (address.get(0).getLongitude());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The destination marker is blue, while the pickup marker is green.
                    GeoPoint point=new GeoPoint(searchDestinationLat,searchDestinationLon);
                    OverlayItem overlayItem = new OverlayItem( "Here", "Current Position", point);
                    Drawable m=getResources().getDrawable(R.drawable.ic_location_on);
                    m.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.blue), PorterDuff.Mode.SRC_IN);
                    overlayItem.setMarker(m);
                    items.add(overlayItem);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMapView.getOverlays().remove(selectedDestinationOverlay);
                            selectedDestinationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, markerListener);
                            mMapView.getOverlays().add(selectedDestinationOverlay);
                            mMapView.postInvalidate();
                        }
                    });
                }
                // The first Continue press only previews the route and returns. Once
                // estimatedRouteDrawn is true, the next press skips the preview and goes on to
                // booking.
                if (!estimatedRouteDrawn) {
                    findViewById(R.id.listView1).setVisibility(View.GONE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.GONE);
                    callDrawRouteToTaxi(searchLat, searchLon, searchDestinationLat, searchDestinationLon, new SendMessageTask.OnTaxiServiceResponseListener() {
                        @Override
                        public void onResponse(TaxiMessage r, final TaxiMessageResponse result) {
                            if (result instanceof GetRouteBetweenPointsResponse) {
                                final ArrayList<GeoPoint> wayPoints = new ArrayList<>();
                                wayPoints.add(new GeoPoint(searchLat, searchLon));
                                wayPoints.add(new GeoPoint(searchDestinationLat, searchDestinationLon));
                                final RoadManager roadManager = new OSRMRoadManager(MainActivity.this);
                                // getRoad performs a network request, so it runs off the UI
                                // thread. postInvalidate is used because it may be called from any
                                // thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Road road = roadManager.getRoad(wayPoints);
                                        Polyline roadOverlay;
                                        // status 0: the routing service returned a road
                                        if (road.mStatus == 0) {
                                            roadOverlay = RoadManager.buildRoadOverlay(road);
                                        } else {
                                            ArrayList<GeoPoint> points = ((GetRouteBetweenPointsResponse) result).getPoints();
                                            roadOverlay = new Polyline();
                                            roadOverlay.setPoints(points);
                                        }
                                        roadOverlay.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkgray));
                                        roadOverlay.setWidth(5.0f);
                                        // The route is inserted at index 0 so it draws beneath the
                                        // markers. The previous path is removed only after the new
                                        // one is added, so a route stays on screen while it is
                                        // swapped.
                                        mMapView.getOverlays().add(0, roadOverlay);
                                        mMapView.getOverlays().remove(estimatedPath);
                                        estimatedPath = roadOverlay;
                                        mMapView.postInvalidate();
                                    }
                                }).start();
                                // The midpoint of pickup and destination. For (44.0, 20.0) and
                                // (45.0, 21.0) it is (44.5, 20.5).
                                GeoPoint mapCenter = new GeoPoint((searchLat + searchDestinationLat) / 2.0, (searchLon + searchDestinationLon) / 2.0);

                                ArrayList<GeoPoint> recordset = new ArrayList<>();
                                recordset.add(new GeoPoint(searchLat, searchLon));
                                recordset.add(new GeoPoint(searchDestinationLat, searchDestinationLon));
                                double north = 0, east = 0, south = 0, west = 0;
                                for (int i = 0; i < recordset.size(); i++) {
                                    if (recordset.get(i) != null) {
                                        double lat = recordset.get(i).getLatitude();
                                        double lon = recordset.get(i).getLongitude();
                                        if (i == 0)
                                            north = (lat);
                                        else if (lat > north)
                                            north = lat;
                                        if (i == 0)
                                            south = lat;
                                        else if (lat < south)
                                            south = lat;
                                        if (i == 0)
                                            east = lon;
                                        else if (lon < east)
                                            east = lon;
                                        if (i == 0)
                                            west = lon;
                                        else if (lon > west)
                                            west = lon;
                                    }
                                }
                                // The variable names are swapped relative to their values: east
                                // holds the smaller longitude and west the larger. osmdroid's
                                // constructor takes (north, east, south, west), so passing them in
                                // this order still gives a correct box. For points at (44.0, 20.0)
                                // and (45.0, 21.0) the box is north 45.0, east 21.0, south 44.0,
                                // west 20.0.
                                BoundingBox box = new BoundingBox(north, west, south, east);
                                dynamicCenterMap(mapCenter);
                                // Zooms with animation so both points fit, keeping a border of 150
                                // pixels.
                                mMapView.zoomToBoundingBox(box, true, 150);

                                // This is set only after a route response arrives. If the request
                                // fails or returns another response type, the flag stays false and
                                // the next press asks for the route again.
                                estimatedRouteDrawn = true;
                            }
                        }
                    });
                    return;
                } else {
                    String address = tvCenter.getText().toString();
                    // Without a GPS fix there is nothing to measure against, so the distance check
                    // below cannot run.
                    if (null != myTrueLocation) {
                        Location locationWanted = new Location("wantedLocation");
                        locationWanted.setLatitude(latitude);
                        locationWanted.setLongitude(longitude);
                        // These two strings are placeholders shown while no address has been
                        // resolved, so booking is refused while either is displayed.
                        if (address.equals(getResources().getString(R.string.no_address_found)) || address.equals(getResources().getString(R.string.searching_address))) {
                            showHapticDialog(getString(org.osmdroid.library.R.string.app_name), getString(R.string.no_location), HapticDialog.HapticDialogButtonType.Confirm, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                        } else {
                            // When the user has not pressed the location button or moved the map,
                            // and the address contains the station text, booking skips the
                            // distance check.
                            if (!isLocationBtnPress && !mapHasMoved && address.toLowerCase().contains(getResources().getString(R.string.autobuska_stanica))) {
                                bookNow(null);
                            } else {
                                // distanceTo returns metres. A chosen point more than 50 m from
                                // the GPS fix needs confirmation before booking.
                                float distance = myTrueLocation.distanceTo(locationWanted);
                                if (distance > 50)
                                    showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.not_at_true_location), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.ConfirmDifferentLocation, layout_parent_main);
                                else
                                    bookNow(null);
                            }
                        }
                    } else {
                        if (address.equals(getResources().getString(R.string.no_address_found)) || address.equals(getResources().getString(R.string.searching_address))) {
                            showHapticDialog(getString(org.osmdroid.library.R.string.app_name), getString(R.string.no_location), HapticDialog.HapticDialogButtonType.Confirm, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                        } else {
                            if (!isLocationBtnPress && !mapHasMoved && address.toLowerCase().contains(getResources().getString(R.string.autobuska_stanica))) {
                            } else {
                                bookNow(null);
                            }
                        }
                    }
                }
                break;
            case R.id.book_now_button:
                // This repeats the booking checks from the second Continue press: placeholder
                // address, station shortcut, then the 50 m distance check.
                if (null != myTrueLocation) {
                    Location locationWanted = new Location("wantedLocation");
                    locationWanted.setLatitude(latitude);
                    locationWanted.setLongitude(longitude);
                    String address = tvCenter.getText().toString();
                    if (address.equals(getResources().getString(R.string.no_address_found)) || address.equals(getResources().getString(R.string.searching_address))) {
                        showHapticDialog(getString(org.osmdroid.library.R.string.app_name), getString(R.string.no_location), HapticDialog.HapticDialogButtonType.Confirm, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                    } else {
                        if (!isLocationBtnPress && !mapHasMoved && address.toLowerCase().contains(getResources().getString(R.string.autobuska_stanica))) {
                            bookNow(null);
                        } else {
                            float distance = myTrueLocation.distanceTo(locationWanted);
                            if (distance > 50)
                                showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.not_at_true_location), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.ConfirmDifferentLocation, layout_parent_main);
                            else
                                bookNow(null);
                        }
                    }
                } else {
                    String address = tvCenter.getText().toString();
                    if (address.equals(getResources().getString(R.string.no_address_found)) || address.equals(getResources().getString(R.string.searching_address))) {
                        showHapticDialog(getString(org.osmdroid.library.R.string.app_name), getString(R.string.no_location), HapticDialog.HapticDialogButtonType.Confirm, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                    } else {
                        if (!isLocationBtnPress && !mapHasMoved && address.toLowerCase().contains(getResources().getString(R.string.autobuska_stanica))) {
                        } else {
                            bookNow(null);

                        }
                    }
                }
                break;
            case R.id.cancel_taxi_with_customer_button:
                cancelTaxiWithCustomer();
                break;
            case R.id.didnt_get_taxi_button:
                openDidntGetTaxiDialog();
                break;
            // Returns from the address form to the booking buttons. It removes the route and both
            // markers, and resets the flag so Continue previews again.
            case R.id.btnBack:
                findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
                findViewById(R.id.llBookingButtons).setVisibility(View.VISIBLE);
                findViewById(R.id.llBookingContinueButton).setVisibility(View.GONE);
                mMapView.getOverlays().remove(estimatedPath);
                mMapView.getOverlays().remove(selectedAddressOverlay);
                mMapView.getOverlays().remove(selectedDestinationOverlay);
                estimatedRouteDrawn = false;
                break;
            case R.id.btnBookNow:
                bookingClicked(true);
                break;
            case R.id.btnBookLater:
                bookingClicked(false);
                break;
        }
    }

}
