package com.solteno;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.Model;
import com.solteno.requests.AddAppUserLocallyForEkstra;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.AddAnonymousAppUserLocallyForEkstraResponse;
import com.solteno.responses.CancelOrderResponse;
import com.solteno.responses.GetAvailableTaxiNumberResponse;
import com.solteno.responses.GetDataResponseArray;
import com.solteno.responses.GetInformationAboutUnitResponse;
import com.solteno.responses.GetRouteBetweenPointsResponse;
import com.solteno.responses.GetStatusResponse;
import com.solteno.responses.LogOffResponse;
import com.solteno.responses.RequestCategoriesResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AndroidId;
import com.solteno.util.AnimatorHelper;
import com.solteno.util.AppSettings;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import java.util.ArrayList;
import java.util.Timer;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

/**
 * This is the main map screen. It handles taxi-service replies, click events and updates from both
 * location trackers.
 */
public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener, GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface {

    /**
     * This is set to 1 whenever a cancellation returns the screen to booking.
     */
    private int mActivityState = 0;

    private Polyline myPath;

    boolean refreshCountdown = false;

    DatabaseHandler db;

    private ImageButton btnBookNow;
    private TextView tvCenter;
    private TextView txbButtonText;

    private GetCentralLocation gcl = null;
    int previousStatus = 0, currentStatus = 0;


    GeoPoint gPt;

    Timer repeatTask;


    /**
     * This field is static, so it is shared by every instance. While it is true, route replies do
     * not re-centre or zoom the map.
     */
    public static boolean mapHasMoved = false;

    LoadingDialog loadingDialog = new LoadingDialog(this);


    RelativeLayout rlTimeDisplay, layout_parent_main;
    LinearLayout llStatusDisplay;
    LinearLayout myLayout;
    FrameLayout frameMap;

    Location location;
    Location myTrueLocation;

    private double latitude = 0.0;
    private double longitude = 0.0;
    private String unitId;
    private String carPlate;

    /**
     * A value of 0.0 means not yet known. Points with a 0.0 coordinate are left out of the route
     * request.
     */
    private double bookedTargetLat = 0.0, bookedTargetLon = 0.0;
    private double myAssignedTaxiLat = 0.0, myAssignedTaxiLon = 0.0;

    private AndroidId androidId;

    ItemizedIconOverlay<OverlayItem> customerLocationOverlay,
            taxiLocationsOverlay,
            taxiLocationsOverlay5,
            taxiDrivingToMeOverlay;

    ArrayList<OverlayItem> items;

    MapView mMapView = null;


    /**
     * This is true while a unit's info panel is shown. It is set when unit info arrives and
     * cleared when the panel slides away.
     */
    private boolean driverMarkerOpened;

    /**
     * This is true only after a decoded driver photo has been put into ivDriverImage.
     */
    private boolean driverImageSet;

    private boolean viewRemoved = false;

    /**
     * This is the single entry point for all taxi-service replies. A response code of 0 leads to
     * the type-based handling further down. Any other code leads either to the cancel handling or
     * to an error dialog.
     */
    @Override
    public void onResponse(TaxiMessage message, TaxiMessageResponse response) {
        Log.d("MainActivity", "onResponse() " + response.getResponse());
        // The loading dialog is hidden before any branch runs, so it is closed after errors as
        // well as after successful replies.
        if(loadingDialog != null) {
            loadingDialog.hideLoading();
        }

        if(response.getResponse() != 0) {

            // This branch is entered only for a cancel reply whose response code is 3 and whose
            // cancel status is 0. The status checks inside mirror the cancel handling in the
            // success branch below.
            if(response instanceof CancelOrderResponse && response.getResponse() == 3
                    && ((CancelOrderResponse) response).getCancelOrderStatus() == 0) {
                int cancelOrderStatus = ((CancelOrderResponse) response).getCancelOrderStatus();
                if (cancelOrderStatus == 0) {

                    startRepeatingTask();

                    frameMap.removeView(view);
                    Settings settings = Settings.getInstance(this);
                    // The stored email and password pick out the record whose status is set to
                    // "false".
                    db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                    UnregisterSettings unregSettings = UnregisterSettings.getInstance(this);
                    // The device booking flag is set to "3" only in this cancel path and in the
                    // matching one in the success branch.
                    unregSettings.setDevicebook("3");

                    NotificationSettings pref = NotificationSettings.getInstance(this);
                    // All three notification flags go back to "0" together.
                    pref.setTaxiOnWay("0");
                    pref.setBookComplete("0");
                    pref.setCustomerInCar("0");

                    if (repeatTask != null) repeatTask.cancel();
                    myLayout.setVisibility(View.VISIBLE);

                    tvCenter.setVisibility(View.VISIBLE);
                    // When show_driver_id is set, the layout made visible just above is hidden
                    // again.
                    if (getResources().getBoolean(R.bool.show_driver_id)) {
                        myLayout.setVisibility(View.GONE);
                    }

                    // The image, id and label are reset together, so the button returns to its
                    // book-now form.
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                    // A value of 1 is stored every time a cancellation returns the screen to
                    // booking.
                    mActivityState = 1;

                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.mresponce),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.OrderCancelled,
                            null,
                            layout_parent_main);

                    btnBookNow.setEnabled(true);
                    // Any running GetCentralLocation task is cancelled before its replacement
                    // starts, so only one of them is in flight.
                    if (gcl != null) {
                        gcl.cancel(true);
                    }

                    gcl = new GetCentralLocation();
                    // An AsyncTask instance can run only once, so a new one is created each time.
                    // THREAD_POOL_EXECUTOR runs it alongside other tasks instead of queueing it on
                    // the default serial executor.
                    gcl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                else if (cancelOrderStatus == 1) {
                    frameMap.removeView(view);
                    startRepeatingTask();
                    Settings settings = Settings.getInstance(this);
                    db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                    if (repeatTask != null) repeatTask.cancel();
                    myLayout.setVisibility(View.VISIBLE);

                    tvCenter.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.show_driver_id)) {
                        myLayout.setVisibility(View.GONE);
                    }
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                    mActivityState = 1;

                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.mresponce1),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.RemoveFrameMapView,
                            null,
                            layout_parent_main);
                } else if (cancelOrderStatus == 2) {
                    frameMap.removeView(view);

                    startRepeatingTask();
                    Settings settings = Settings.getInstance(this);
                    db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                    if (repeatTask != null) repeatTask.cancel();
                    myLayout.setVisibility(View.VISIBLE);

                    tvCenter.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.show_driver_id)) {
                        myLayout.setVisibility(View.GONE);
                    }
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                    mActivityState = 1;

                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.mresponce2),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.RemoveFrameMapView,
                            null,
                            layout_parent_main);
                } else if (cancelOrderStatus == 3) {
                    frameMap.removeView(view);

                    startRepeatingTask();

                    Settings settings = Settings.getInstance(this);
                    db.updateStatus(settings.getEmail(), settings.getPassword(), "false");
                    if (repeatTask != null) repeatTask.cancel();
                    myLayout.setVisibility(View.VISIBLE);

                    tvCenter.setVisibility(View.VISIBLE);
                    if (getResources().getBoolean(R.bool.show_driver_id)) {
                        myLayout.setVisibility(View.GONE);
                    }
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                    mActivityState = 1;

                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.mresponce3),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.RemoveFrameMapView,
                            null,
                            layout_parent_main);
                } else {
                    // Any other cancel status puts the screen back into searching for a taxi,
                    // centred on the stored booking position.
                    Log.d("MainActivity", "STATUS_SEARCHING_FOR_TAXI");

                    refreshCountdown = false;

                    stopRepeatingTask();

                    frameMap.removeView(view);
                    myLayout.setVisibility(View.GONE);

                    NotificationSettings pref = NotificationSettings.getInstance(this);
                    pref.setDrivingStatus("false");

                    Settings settings = Settings.getInstance(this);
                    // The stored latitude and longitude must be parseable decimal strings.
                    // Otherwise Double.parseDouble throws and the rest of this branch does not
                    // run.
                    double lat = Double.parseDouble(settings.getLat());
                    double lon = Double.parseDouble(settings.getLon());
                    Log.d("Searching", "Main lat: " + lat + " lon: " + lon);

                    String location = settings.getLocation();

                    // The stored position is copied into these fields, so later code in this class
                    // works from the booking position.
                    latitude = lat;
                    longitude = lon;

                    gPt = new GeoPoint(lat, lon);

                    ArrayList<OverlayItem> items = new ArrayList<>();
                    OverlayItem overlayItem = new OverlayItem("Here", "Current Position", gPt);
                    // Ekstra mode uses a time marker instead of the customer marker.
                    if (!AppSettings.getEnableEkstraMode()) {
                        overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker));
                    } else {
                        overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_marker_time));
                    }
                    items.add(overlayItem);
                    // The previous customer overlay is removed before it is replaced, so repeated
                    // replies do not stack markers.
                    mMapView.getOverlays().remove(customerLocationOverlay);
                    customerLocationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, null);
                    LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(getApplicationContext(), R.style.Transparent).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customMarkerView = inflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false);
                    TextView markerTextView = (TextView) customMarkerView.findViewById(R.id.customerCenter);
                    markerTextView.setText(location);
                    mMapView.getOverlays().add(customerLocationOverlay);

                    // create the dialog...
                    view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

                    TextView txt = (TextView) view.findViewById(R.id.myalertCenter);
                    String cf = getString(R.string.mresponce42);
                    txt.setText(Html.fromHtml("<font color="+AppSettings.getMainColor() + cf));
                    txt.setVisibility(View.VISIBLE);

                    // With the newer info display, the driver panel is hidden and the previous
                    // driver's photo is replaced by the placeholder.
                    if (!AppSettings.getUseOldTaxiInfoDisplay()) {
                        llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                        if (llDriverMain != null) {
                            llDriverMain.setVisibility(View.GONE);
                            if (ivDriverImage != null) {
                                ivDriverImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.taxi_gray_placeholder));
                                driverImageSet = false;
                            }
                        }
                    }

                    if (rlTimeDisplay != null) {
                        rlTimeDisplay.setVisibility(View.GONE);
                    }

                    frameMap.addView(view);
                    // A value of 1 records that the searching state is on screen.
                    previousStatus = 1;

                }

            }
            else {
                // Response code 1 shows the connectivity error. Every other non-zero code shows
                // the generic error.
                if (response.getResponse() == 1) {
                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.dialog_connectivity_error),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.RemoveFrameMapView,
                            null,
                            layout_parent_main);
                } else {
                    showHapticDialog(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.dialog_error_message),
                            HapticDialog.HapticDialogButtonType.Close,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.RemoveFrameMapView,
                            null,
                            layout_parent_main);
                }
                // This is set after either error dialog.
                viewRemoved = true;
            }
        }
        else {
            // A currentStatus of 0 means no active order. The searching marker, route and order
            // overlays are cleared, and the booking buttons come back if the cancel button was
            // showing.
            if (currentStatus == 0) {
                driverImageSet = false;
                displaySearchingMarker(false);
                mMapView.getOverlays().remove(taxiLocationsOverlay5);
                mMapView.getOverlays().remove(customerLocationOverlay);
                mMapView.getOverlays().remove(taxiDrivingToMeOverlay);
                mMapView.getOverlays().remove(myPath);

                View llBookingCancelButton = findViewById(R.id.llBookingCancelButton);
                if (llBookingCancelButton.getVisibility() == View.VISIBLE) {
                    llBookingCancelButton.setVisibility(View.GONE);

                    View llBookingButtons = findViewById(R.id.llBookingButtons);
                    llBookingButtons.setVisibility(View.VISIBLE);
                }
                // In ekstra mode the time display replaces the status display.
                if (AppSettings.getEnableEkstraMode()) {
                    if (rlTimeDisplay != null) {
                        rlTimeDisplay.setVisibility(View.VISIBLE);

                        if (llStatusDisplay != null) {
                            llStatusDisplay.setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (response instanceof GetRouteBetweenPointsResponse) {

                ArrayList<org.osmdroid.util.GeoPoint> points = new ArrayList<>();
                // A coordinate of exactly 0.0 counts as not yet known, so that point is left out
                // of the route request.
                if (myAssignedTaxiLat != 0.0 && myAssignedTaxiLon != 0.0) {
                    org.osmdroid.util.GeoPoint temp = new org.osmdroid.util.GeoPoint(myAssignedTaxiLat, myAssignedTaxiLon);
                    points.add(temp);
                }
                if (bookedTargetLat != 0.0 && bookedTargetLon != 0.0) {
                    org.osmdroid.util.GeoPoint temp = new org.osmdroid.util.GeoPoint(bookedTargetLat, bookedTargetLon);
                    points.add(temp);
                }
                // OSRMRoadManager.getRoad makes a network request, so the route is fetched on a
                // new worker thread instead of the main thread.
                RoadManager rmRoadManager = new OSRMRoadManager(this);

                final ArrayList<org.osmdroid.util.GeoPoint> finalPoints = points;
                final RoadManager roadManager = rmRoadManager;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When OSRM returns anything other than STATUS_OK, the line falls back to
                        // the points sent in the server reply.
                        Road road = roadManager.getRoad(finalPoints);
                        Polyline doom = null;
                        if (road.mStatus == Road.STATUS_OK) {
                            doom = RoadManager.buildRoadOverlay(road);
                        } else {
                            // fall back to the points sent by the server
                            ArrayList<org.osmdroid.util.GeoPoint> segment = ((GetRouteBetweenPointsResponse) response).getPoints();
                            doom = new Polyline();
                            doom.setPoints(segment);
                        }

                        doom.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkgray));
                        doom.setWidth(5);
                        // Index 0 makes the route the first overlay drawn, so the unit and
                        // customer markers appear on top of it.
                        mMapView.getOverlays().add(0, doom);

                        // The new path is added before the previous one is removed, and only then
                        // does myPath point at it, so the next route reply removes this one.
                        mMapView.getOverlays().remove(myPath);
                        myPath = doom;

                        // postInvalidate is used instead of invalidate because this code runs on
                        // the worker thread.
                        mMapView.postInvalidate();
                    }
                }).start();


                double max_lat = 0.0, min_lat= 0.0, max_lng= 0.0, min_lng= 0.0;
                // This is the midpoint of taxi and target. For example, latitudes 45.10 and 45.30
                // give 45.20, and longitudes 19.80 and 19.84 give 19.82.
                org.osmdroid.util.GeoPoint gp = new org.osmdroid.util.GeoPoint((myAssignedTaxiLat + bookedTargetLat) / 2, (myAssignedTaxiLon + bookedTargetLon) / 2);
                ArrayList<org.osmdroid.util.GeoPoint> points2 = new ArrayList<>();
                // Unlike the route list above, this list always holds both points, even when a
                // coordinate is still 0.0.
                points = points2;
                org.osmdroid.util.GeoPoint temp = new org.osmdroid.util.GeoPoint(myAssignedTaxiLat, myAssignedTaxiLon);
                points.add(temp);
                temp = new org.osmdroid.util.GeoPoint(bookedTargetLat, bookedTargetLon);
                points.add(temp);
                // bounding box around the assigned taxi and the booked target
                for (int j = 0; j < points.size(); j++) {

                    double current_lat = 0.0;
                    double current_lng = 0.0;
                    if(points.get(j) != null) {
                        current_lat = points.get(j).getLatitude();
                        current_lng = points.get(j).getLongitude();
                        if (j == 0) {
                            max_lat = current_lat;
                        } else if (current_lat > max_lat) {
                            max_lat = current_lat;
                        }

                        if (j == 0) {
                            min_lat = current_lat;
                        } else if (current_lat < min_lat) {
                            min_lat = current_lat;
                        }

                        if (j == 0) {
                            min_lng = current_lng;
                        } else if (current_lng < min_lng) {
                            min_lng = current_lng;
                        }

                        if (j == 0) {
                            max_lng = current_lng;
                        } else if (current_lng > max_lng) {
                            max_lng = current_lng;
                        }
                    }
                }
                // osmdroid's BoundingBox takes north, east, south, west. For a taxi at (45.10,
                // 19.80) and a target at (45.25, 19.84) that is (45.25, 19.84, 45.10, 19.80).
                BoundingBox bb = new BoundingBox(max_lat, max_lng, min_lat, min_lng);
                // The view is centred and zoomed only while mapHasMoved is false, so a map the
                // user has already moved keeps its position.
                if (!mapHasMoved) {
                    dynamicCenterMap(gp);
                    mMapView.zoomToBoundingBox(bb, true);
                }

            } else if (response instanceof CancelOrderResponse && ((CancelOrderResponse) response).getCancelOrderStatus() == 0) {
                startRepeatingTask();
                frameMap.removeView(view);
                Settings settings = Settings.getInstance(this);
                db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                UnregisterSettings unregSettings = UnregisterSettings.getInstance(this);
                unregSettings.setDevicebook("3");

                NotificationSettings pref = NotificationSettings.getInstance(this);
                pref.setTaxiOnWay("0");
                pref.setBookComplete("0");
                pref.setCustomerInCar("0");

                if (repeatTask != null) repeatTask.cancel();
                myLayout.setVisibility(View.VISIBLE);

                tvCenter.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.show_driver_id)) {
                    myLayout.setVisibility(View.GONE);
                }

                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                mActivityState = 1;

                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.mresponce),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.OrderCancelled,
                        null,
                        layout_parent_main);

                btnBookNow.setEnabled(true);
                if (gcl != null) {
                    gcl.cancel(true);
                }

                gcl = new GetCentralLocation();
                gcl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            else if (response instanceof CancelOrderResponse && ((CancelOrderResponse) response).getCancelOrderStatus() == 1) {
                frameMap.removeView(view);
                startRepeatingTask();
                Settings settings = Settings.getInstance(this);
                db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                if (repeatTask != null) repeatTask.cancel();
                myLayout.setVisibility(View.VISIBLE);

                tvCenter.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.show_driver_id)) {
                    myLayout.setVisibility(View.GONE);
                }
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                mActivityState = 1;

                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.mresponce1),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.RemoveFrameMapView,
                        null,
                        layout_parent_main);
            } else if (response instanceof CancelOrderResponse && ((CancelOrderResponse) response).getCancelOrderStatus() == 2) {
                frameMap.removeView(view);

                startRepeatingTask();
                Settings settings = Settings.getInstance(this);
                db.updateStatus(settings.getEmail(), settings.getPassword(), "false");

                if (repeatTask != null) repeatTask.cancel();
                myLayout.setVisibility(View.VISIBLE);

                tvCenter.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.show_driver_id)) {
                    myLayout.setVisibility(View.GONE);
                }
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                mActivityState = 1;

                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.mresponce2),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.RemoveFrameMapView,
                        null,
                        layout_parent_main);
            } else if (response instanceof CancelOrderResponse && ((CancelOrderResponse) response).getCancelOrderStatus() == 3) {
                frameMap.removeView(view);

                startRepeatingTask();

                Settings settings = Settings.getInstance(this);
                db.updateStatus(settings.getEmail(), settings.getPassword(), "false");
                if (repeatTask != null) repeatTask.cancel();
                myLayout.setVisibility(View.VISIBLE);

                tvCenter.setVisibility(View.VISIBLE);
                if (getResources().getBoolean(R.bool.show_driver_id)) {
                    myLayout.setVisibility(View.GONE);
                }
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));

                mActivityState = 1;

                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.mresponce3),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.RemoveFrameMapView,
                        null,
                        layout_parent_main);
            } else if (response instanceof GetStatusResponse && ((GetStatusResponse) response).getStatus() == 1) {
                onSearchingForTaxiResponse();

            } else if (response instanceof GetStatusResponse && ((GetStatusResponse) response).getStatus() == 0) {
                onNoOrderResponse();

            } else if (response instanceof GetStatusResponse && ((GetStatusResponse) response).getStatus() == 2) {
                GetStatusResponse statusResponse = (GetStatusResponse) response;

                onTaxiDrivingToMeResponse(statusResponse);

            } else if (response instanceof GetStatusResponse && ((GetStatusResponse) response).getStatus() == 3) {
                GetStatusResponse drivingResponse = (GetStatusResponse) response;

                onDrivingResponse(drivingResponse);

            } else if (response instanceof GetStatusResponse && ((GetStatusResponse) response).getStatus() == 4) {
                GetStatusResponse bookCompleteResponse = (GetStatusResponse) response;

                onBookCompleteResponse(bookCompleteResponse);

            } else if (response instanceof LogOffResponse && response.getResponse() == 0) {
                // After a successful log-off the login is marked inactive and the login screen is
                // opened with request code 4.
                Intent myIntent = new Intent(this, ActivityLogin.class);
                Settings settings = Settings.getInstance(getApplicationContext());
                settings.setLoginAtive(false);
                startActivityForResult(myIntent, 4);

            } else if (response instanceof LogOffResponse && response.getResponse() == 1) {
                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.dialog_connectivity_error),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.RemoveFrameMapView,
                        null,
                        layout_parent_main);
            } else if (response instanceof GetDataResponseArray) {
                // A reply with unit positions means there is no active order, so the session state
                // goes to WithoutOrder.
                currentStatus = 0;
                Model.currentState = Model.SessionState.WithoutOrder;

                GetDataResponseArray dataResponse = (GetDataResponseArray) response;
                // The count comes from the latitude array. The longitude, title, IMSI, status and
                // alternate host arrays are read with the same index, so each must hold at least n
                // entries.
                int i, n = dataResponse.getLat().length;

                showHideMessageButton(false, -1);
                items = new ArrayList<>();
                if (AppSettings.getEnableDisplayOnlyNearestNVehicles()) {
                    // The array has one slot per unit in the reply. When units may not be shown,
                    // the loop is skipped and every slot stays null before displaySortedMarkers
                    // runs.
                    sortedMarkers = new UnitMarker[n];
                    if (AppSettings.getEnableUnitDisplayForUnregisteredUsers() || Settings.getInstance(getApplicationContext()).getLoginActive()) {
                        for (i = 0; i < n; i++) {
                            Double lat = dataResponse.getLat()[i];
                            Double lon = dataResponse.getLon()[i];
                            // The carPlate field is overwritten with the text "null" for every
                            // unit in this reply.
                            carPlate = "null";
                            unitId = dataResponse.getTitle()[i];
                            String imsi = dataResponse.getImsi()[i];
                            int status = dataResponse.getStatus()[i];
                            int idAlternateHost = dataResponse.getIdAlternateHost()[i];
                            // An idAlternateHost of zero or below means the unit has no alternate
                            // host, so the shorter constructor is used.
                            if (idAlternateHost <= 0) {
                                sortedMarkers[i] = new UnitMarker(new GeoPoint(lat.doubleValue(), lon.doubleValue()), unitId, imsi, carPlate, status);
                            } else {
                                sortedMarkers[i] = new UnitMarker(new GeoPoint(lat.doubleValue(), lon.doubleValue()), unitId, imsi, carPlate, status, idAlternateHost);

                            }
                        }
                    }
                    displaySortedMarkers();
                } else {
                    int size = n;
                    drawAlternateHostsCircles();
                    if (AppSettings.getEnableUnitDisplayForUnregisteredUsers() || Settings.getInstance(getApplicationContext()).getLoginActive()) {
                        for (i = 0; i < size; i++) {
                            Double lat = dataResponse.getLat()[i];
                            Double lon = dataResponse.getLon()[i];
                            carPlate = "null";
                            unitId = dataResponse.getTitle()[i];
                            String imsi = dataResponse.getImsi()[i];
                            OverlayItem overlayItem;
                            if (AppSettings.getEnableAdminMode()) {
                                // display unit id, and color depending on status
                                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View customMarkerView = inflater.inflate(R.layout.my_customtoast_driver_id, (ViewGroup) findViewById(R.id.framelayoutMap), false);
                                TextView markerTextView = (TextView) customMarkerView.findViewById(R.id.taxiCenter);
                                // The main colour is only the starting background. The status
                                // switch below overrides it for statuses -1 to 3, and any other
                                // status keeps it.
                                markerTextView.setBackgroundColor(Color.parseColor(AppSettings.getMainColor()));
                                int unitDisplayIndex = getResources().getInteger(R.integer.admin_unit_display_type);
                                // Type 0 labels the marker with the unit id and type 1 with the
                                // IMSI. Any other value leaves the label text from the layout. An
                                // id of "Unknown" or "null" falls back to the generic taxi label.
                                switch (unitDisplayIndex) {
                                    case 0: {
                                        if (unitId.equals("Unknown") || unitId.equals("null")) {
                                            markerTextView.setText(getString(R.string.taxi));
                                        } else {
                                            markerTextView.setText(unitId);
                                        }
                                    }
                                    break;
                                    case 1: {
                                        if (imsi.equals("Unknown") || imsi.equals("null")) {
                                            markerTextView.setText(getString(R.string.taxi));
                                        } else {
                                            markerTextView.setText(imsi);
                                        }
                                    }
                                    break;
                                }

                                int status = dataResponse.getStatus()[i];
                                // Status -1 is yellow, 0 and 1 are green, 2 is red and 3 is blue.
                                switch (status) {
                                    case -1: {
                                        markerTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                                    }
                                    break;
                                    case 0: {
                                        markerTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));

                                    }
                                    break;
                                    case 1: {
                                        markerTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                                    }
                                    break;
                                    case 2: {
                                        markerTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                                    }
                                    break;
                                    case 3: {
                                        markerTextView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                                    }
                                    break;
                                }

                                gPt = new GeoPoint(lat.doubleValue(), lon.doubleValue());
                                overlayItem = new OverlayItem("Here", "Current Position", gPt);
                                overlayItem.setMarker(new BitmapDrawable(getResources(), createDrawableFromView(this, customMarkerView)));
                                items.add(overlayItem);


                            } else {
                                gPt = new GeoPoint(lat.doubleValue(), lon.doubleValue());
                                overlayItem = new OverlayItem("CarMarker", unitId, gPt);
                                if (getResources().getBoolean(R.bool.enable_unit_display)) {
                                    overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker));
                                } else {
                                    // ColorDrawable(0) is fully transparent. The unit still gets
                                    // an overlay item, but nothing is visible when unit display is
                                    // turned off.
                                    overlayItem.setMarker(new ColorDrawable(0));
                                }
                                if (AppSettings.getEnableEkstraMode()) {
                                    // In ekstra mode the marker is centred on the unit's position
                                    // instead of using the default hotspot.
                                    overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                                }


                                items.add(overlayItem);
                            }
                        }
                    }
                    // The old unit overlay is removed before the new one is added, so only the
                    // latest positions are drawn. markerListener receives taps on these items.
                    mMapView.getOverlays().remove(taxiLocationsOverlay);
                    taxiLocationsOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, markerListener);
                    mMapView.getOverlays().add(taxiLocationsOverlay);
                    mMapView.postInvalidate();
                }
                if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                    onGetNearestTaxiTime();
                }

            } else if (response instanceof GetAvailableTaxiNumberResponse) {
                currentStatus = 0;
                Model.currentState = Model.SessionState.WithoutOrder;
                showHideMessageButton(false, -1);

                // While a driver info panel is open, the available-taxi count does not replace it.
                if (!driverMarkerOpened) {
                    frameMap.removeView(view);
                    if (repeatTask != null) repeatTask.cancel();
                    int free = ((GetAvailableTaxiNumberResponse) response).getFree();

                    // create the dialog...
                    view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

                    TextView txt = (TextView) view.findViewById(R.id.myalertCenter);
                    // The text is always set, but it is hidden when the available-taxi display is
                    // turned off.
                    txt.setVisibility(AppSettings.getHideAvailableTaxisDisplay() ? View.GONE : View.VISIBLE);

                    String stringFree = Integer.toString(free);
                    String taxis = getResources().getString(R.string.available_taxi);

                    // The count is drawn in the app's main colour, followed by the label in white.
                    txt.setText(Html.fromHtml("<font color=" + AppSettings.getMainColor() + ">" + stringFree + "</font> <font color=#ffffff>" + taxis + "</font>"));

                    llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                    if (llDriverMain != null) {
                        llDriverMain.setVisibility(View.GONE);
                    }
                    frameMap.addView(view);
                }
            } else if (response instanceof RequestCategoriesResponse) {
                if (response.getResponse() == 0) {
                    if (vehicleCategories == null) {
                        vehicleCategories = new ArrayList<>();
                    }
                    if (driverCategories == null) {
                        driverCategories = new ArrayList<>();
                    }
                    RequestCategoriesResponse requestCategoryResponse = (RequestCategoriesResponse) response;
                    // Both lists are replaced with the reply's lists. They are static, so the new
                    // values are shared by every instance.
                    driverCategories = requestCategoryResponse.getDriverCategories();
                    vehicleCategories = requestCategoryResponse.getVehicleCategories();
                }
            } else if (response instanceof GetInformationAboutUnitResponse) {
                GetInformationAboutUnitResponse unitInfoResponse = (GetInformationAboutUnitResponse) response;
                String unitCodeData = unitInfoResponse.getUnitCode();
                String driverName = unitInfoResponse.getDriverName();
                String carPlate = unitInfoResponse.getCarPlate();
                String base64EncodedImage = unitInfoResponse.getBase64EncodedImage();
                double averageRating = unitInfoResponse.getAverageRating();
                // && binds tighter than ||, so this reads as "no panel open, or the panel shows a
                // different unit". A repeated reply for the unit already on screen leaves the
                // panel as it is.
                if (!driverMarkerOpened || tvUnitId != null && tvUnitId.getText().toString().compareTo(unitCodeData) != 0) {
                    driverMarkerOpened = true;
                    frameMap.removeView(view);
                    view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);
                    if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                        llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                        LinearLayout myLayoutIn = (LinearLayout) llDriverMain.findViewById(R.id.myLayoutIn);
                        tvDriverName = (TextView) myLayoutIn.findViewById(R.id.tvDriverName);
                        tvUnitId = (TextView) myLayoutIn.findViewById(R.id.tvUnitId);
                        tvUnitIdTag = (TextView) myLayoutIn.findViewById(R.id.tvUnitIdTag);
                        tvCarPlate = (TextView) myLayoutIn.findViewById(R.id.tvCarPlate);
                        tvCarPlateTag = (TextView) myLayoutIn.findViewById(R.id.tvCarPlateTag);
                        ivDriverImage = (ImageView) myLayoutIn.findViewById(R.id.ivDriverImage);
                        ratingBarAverageRide = (RatingBar) myLayoutIn.findViewById(R.id.ratingBarAverageRide);
                        tvAverageRating = (TextView) myLayoutIn.findViewById(R.id.tvAverageRating);
                        tvAverageRatingTag = (TextView) myLayoutIn.findViewById(R.id.tvAverageRatingTag);
                        ivPullUpArrow = (ImageView) view.findViewById(R.id.ivPullUpArrow);
                        if (ivPullUpArrow != null) {
                            ivPullUpArrow.setVisibility(View.VISIBLE);
                            ivPullUpArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (llDriverMain != null) {
                                        // The animation targets MainActivity.this.view, the whole
                                        // info panel, not the arrow passed to onClick. The
                                        // parameter named view hides the field here, so the
                                        // qualifier is required.
                                        ObjectAnimator animator = AnimatorHelper.createUpSlideAnimation(MainActivity.this.view, MainActivity.this);
                                        animator.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                // Once the panel has slid away it counts as closed,
                                                // so count and nearest-time replies may fill the
                                                // overlay again.
                                                driverMarkerOpened = false;
                                                if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                                                    refreshNearestTaxiTime();
                                                } else {
                                                    onGetAvailableTaxiNumber();
                                                }

                                                onGetNearestTaxiTime();
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });
                                        animator.start();

                                    }
                                }
                            });
                        }
                        if (llDriverMain != null) {
                            llDriverMain.setVisibility(View.VISIBLE);
                            llDriverMain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Ordering a specific unit is offered only when that resource
                                    // flag is on. The unit code captured when the panel was built
                                    // goes to the dialog.
                                    if (getResources().getBoolean(R.bool.enable_order_on_specific_unit)) {
                                        showHapticDialog(
                                                getResources().getString(R.string.order_on_unit_title),
                                                getResources().getString(R.string.order_on_unit_message).replace("{0}", unitCodeData),
                                                HapticDialog.HapticDialogButtonType.YesNo,
                                                hapticDialogResultListener,
                                                HapticDialog.HapticDialogType.OrderOnSelectedRide,
                                                unitCodeData,
                                                layout_parent_main);
                                    }


                                }
                            });
                        }
                    }


                    // The panel is attached first and filled afterwards. The text and image views
                    // were taken from this same inflated layout above.
                    frameMap.addView(view);
                    if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                        // An absent value is expected as an empty string or the text "null". These
                        // getters must not return a Java null, because length() is called on them.
                        if (carPlate.length() > 0 && carPlate.compareTo("null") != 0 && tvCarPlate != null) {
                            tvCarPlate.setText(carPlate);
                            tvCarPlate.setVisibility(View.VISIBLE);
                        } else if (tvCarPlate != null && tvCarPlateTag != null) {
                            tvCarPlate.setVisibility(View.GONE);
                            tvCarPlateTag.setVisibility(View.GONE);
                        }

                        if (driverName.length() > 0 && driverName.compareTo("null") != 0 && tvDriverName != null) {
                            tvDriverName.setText(driverName);
                            tvDriverName.setVisibility(View.GONE);
                        } else if (tvDriverName != null) {
                            tvDriverName.setVisibility(View.GONE);
                        }

                        if (unitCodeData.length() > 0 && unitCodeData.compareTo("null") != 0 && tvUnitId != null) {
                            // The image is decoded with Base64.DEFAULT, and only when it is not
                            // the text "null". Otherwise the grey placeholder is shown and
                            // driverImageSet goes back to false.
                            if (!base64EncodedImage.equals("null")) {
                                byte[] decodedString = Base64.decode(base64EncodedImage, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                if (ivDriverImage != null) {
                                    ivDriverImage.setImageBitmap(decodedByte);
                                    driverImageSet = true;
                                }
                            } else {
                                ivDriverImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.taxi_gray_placeholder));
                                driverImageSet = false;
                            }
                            tvUnitId.setText(unitCodeData);
                            tvUnitId.setVisibility(View.VISIBLE);
                        } else if (tvUnitId != null && tvUnitIdTag != null) {
                            tvUnitId.setVisibility(View.GONE);
                            tvUnitIdTag.setVisibility(View.GONE);
                        }

                        // A positive rating shows the stars and exactly 0 shows the unavailable
                        // text. A negative rating changes neither view.
                        if (averageRating > 0 && ratingBarAverageRide != null) {
                            ratingBarAverageRide.setRating((float) averageRating);
                            ratingBarAverageRide.setVisibility(View.VISIBLE);
                            tvAverageRating.setVisibility(View.GONE);
                            tvAverageRatingTag.setVisibility(View.VISIBLE);
                        } else if (tvAverageRating != null && ratingBarAverageRide != null && averageRating == 0) {
                            tvAverageRating.setText(getResources().getString(R.string.rating_unavailable));
                            tvAverageRating.setVisibility(View.VISIBLE);
                            ratingBarAverageRide.setVisibility(View.GONE);
                            tvAverageRatingTag.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (response instanceof AddAnonymousAppUserLocallyForEkstraResponse) {
                // The ekstra user id is kept both in Model and in Settings. The registration
                // request below reads it back from Settings.
                Model.ekstraIdAppUser = ((AddAnonymousAppUserLocallyForEkstraResponse) response).getEkstraIdAppUser();
                Settings settings = Settings.getInstance(getApplicationContext());
                settings.setEkstraIdAppUser(Model.ekstraIdAppUser);
                String android_id = androidId.getAndroidId();
                // The registration request is sent only when there is a device id or a stored
                // email.
                if ((android_id.compareTo("") != 0) || (settings.getEmail().compareTo("") != 0)) {

                    SendMessageTask smt = new SendMessageTask(this, getApplicationContext());
                    if (AppSettings.getEnableEkstraMode()) {
                        AddAppUserLocallyForEkstra ra = new AddAppUserLocallyForEkstra();
                        ra.setName(settings.getName())
                                .setSurname(settings.getSurname())
                                .setPhone(settings.getMobile())
                                .setEmail(settings.getEmail())
                                .setPassword(settings.getPassword())
                                .setDeviceToken("")
                                .setDeviceType("android")
                                .setImei(android_id)
                                .setEkstraIdAppUser(settings.getEkstraIdAppUser());
                        // The registration message is sent only in ekstra mode.
                        smt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaxiMessage[]{ra});
                    }
                }
            }
        }
        // After a count reply the map is not redrawn, since only the overlay panel changed.
        if (!(response instanceof GetAvailableTaxiNumberResponse)) {
            mMapView.postInvalidate();
        }


        // After every reply the user's own position is marked again when it is known.
        // dontRefreshAfterScroll is set just before markMyLocation is called.
        if (myTrueLocation != null) {
            dontRefreshAfterScroll = true;
            markMyLocation();
        }
    }

    /**
     * This holds one marker per unit from the latest positions reply, for the nearest-N display.
     */
    UnitMarker[] sortedMarkers;



    public static ArrayList<String> vehicleCategories;


    public static ArrayList<String> driverCategories;
    private boolean dontRefreshAfterScroll = false;

    /**
     * This is the overlay panel currently in frameMap. Each branch that builds a panel removes the
     * old one before inflating and adding a new one.
     */
    View view;
    TextView tvDriverName;
    TextView tvUnitId;
    TextView tvCarPlate;

    RatingBar ratingBarAverageRide;
    TextView tvAverageRating;
    TextView tvUnitIdTag;
    TextView tvCarPlateTag;
    TextView tvAverageRatingTag;
    ImageView ivPullUpArrow;
    LinearLayout llDriverMain;
    ImageView ivDriverImage;




}
