package com.solteno;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solteno.activity.ActivityConnected;
import com.solteno.model.Model;
import com.solteno.responses.GetStatusResponse;
import com.solteno.util.AppSettings;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Map screen that draws the user's position, nearby taxis and the booking state, and reacts to the
 * server, GPS and location callbacks it implements.
 */
public class MainActivity extends ActivityConnected implements
        SendMessageTask.OnTaxiServiceResponseListener, View.OnClickListener,
        GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface {

    FrameLayout frameMap;
    View view;

    Location myTrueLocation;

    private boolean enableLoginLogout = true;

    View searchingView;

    ImageView ivDriverImage;
    private String carPlate;
    private String unitId;
    LinearLayout llDriverMain;
    private String arrivalTime;
    private String arrivalTimeOld = "";

    private String taxiOnWay = "0";
    private String customerInCar = "0";
    private String bookComplete = "0";
    private boolean driverImageSet;
    boolean refreshCountdown = false;
    int previousStatus = 0;

    private Button btnLoginLogout;

    UnitMarker[] sortedMarkers;

    NotificationManager mNotificationManager;

    private boolean isSearchingMarkerShowing = false;

    /**
     * Shows or hides the searching marker on the map. The flag makes repeated calls harmless:
     * showing twice adds one view, and hiding while hidden does nothing.
     */
    private void displaySearchingMarker(boolean stat) {

        MapView.LayoutParams mapParams;
        if (!isSearchingMarkerShowing && stat) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            searchingView = inflater.inflate(R.layout.marker_searching_layout,
                    (ViewGroup) this.findViewById(R.id.framelayoutMap), false);

            ImageView imgView = (ImageView) searchingView.findViewById(R.id.ivSearching);
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_marker_time_searching)
                    .into(imgView);
            // 75 dp converted to pixels for the current screen density, e.g. 150 px at density
            // 2.0.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

            mapParams = new MapView.LayoutParams(
                    px, px,
                    gPt, 8, 0, 0);

            // Index 0 places the marker beneath the map's other child views.
            mMapView.addView(searchingView, 0, mapParams);
            isSearchingMarkerShowing = true;
        } else if (isSearchingMarkerShowing && !stat && searchingView != null) {
            // removeSearchingMarker
            mMapView.removeView(searchingView);
            isSearchingMarkerShowing = false;
        }
    }

    /**
     * Applies a status-4 response. It stops polling, updates the on-way state, keeps the arrival
     * time and re-enables login and logout.
     */
    private void onBookCompleteResponse(GetStatusResponse gsr) {
        showHideMessageButton(true, 4);
        stopRepeatingTask();
        NotificationSettings ns = NotificationSettings.getInstance(this);

        // taxiOnWay moves from "0" to "1" to "2" on successive calls. Only the move to "2" is
        // written to NotificationSettings.
        if (taxiOnWay.equals("0")) {

            taxiOnWay = "1";
            customerInCar = "0";
            bookComplete = "0";

        } else if (taxiOnWay.equals("1")) {
            taxiOnWay = "2";
            customerInCar = "0";
            bookComplete = "0";

            ns.setTaxiOnWay(taxiOnWay);
        }

        ns.setDrivingStatus("false");

        stopRepeatingTask();

        carPlate = gsr.getCarPlate();
        unitId = gsr.getUnitId();

        // The ticking countdown rewrites arrivalTime but never arrivalTimeOld, so a repeated poll
        // carrying the same server value does not reset the time on screen.
        if (!arrivalTimeOld.contains(gsr.getArrivalTime())) {
            arrivalTime = gsr.getArrivalTime();
            arrivalTimeOld = arrivalTime;
        }

        // The dialog layout is rebuilt only on entering status 4. Repeat polls in status 4 keep
        // the existing view, and the running countdown stays bound to it.
        if (previousStatus != 4) {
            this.frameMap.removeView(view);
            view = getLayoutInflater().inflate(R.layout.my_custom_dialog_new, frameMap, false);

            llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
            if (llDriverMain != null) {
                llDriverMain.setVisibility(View.GONE);
            }
            this.frameMap.addView(view);
        }

        // Only an "HH:MM" value starts a countdown. refreshCountdown stops a second chain of
        // delayed callbacks from starting while one is running. A value without a colon clears the
        // flag so the next valid value can start a chain again.
        if (arrivalTime.contains(":")) {
            if (gsr.getStatus() == 4 && !refreshCountdown) {
                refreshCountdown = true;
                countdownNew();
            }
        } else {
            refreshCountdown = false;
        }


        enableLoginLogout = true;
        btnLoginLogout.setEnabled(true);

        // Resetting the image and driverImageSet lets the photo of the next assigned driver be
        // loaded again.
        if (ivDriverImage != null) {
            Drawable drawableGray = ContextCompat.getDrawable(this, R.drawable.taxi_gray_placeholder);
            ivDriverImage.setImageDrawable(drawableGray);
            driverImageSet = false;
        }

        previousStatus = 4;
    }

    int i = 0;

    private void displaySortedMarkers() {
        // Nothing is drawn in any other session state.
        if (Model.currentState != Model.SessionState.WithoutOrder) {
            return; //tidak menampilkan marker taxi yang menunggu konfirmasi pemesanan
        }

        // Markers are built off the UI thread; only the overlay swap is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sortedMarkers == null || sortedMarkers.length == 0) {
                    return;
                }
                // Sorting happens before the loop caps the count, so only the first
                // getnNearestVehicleDisplayNumber entries after sorting are drawn.
                bubbleSortUnitMarkersArray(sortedMarkers);
                for (int i = 0; i < sortedMarkers.length
                        && i < AppSettings.getnNearestVehicleDisplayNumber(); i++) {

                    // Entries without a marker or location are skipped but still count toward the
                    // cap, because i still advances.
                    if (sortedMarkers[i] == null || sortedMarkers[i].Location == null) {
                        continue;
                    }
                    if (AppSettings.getEnableAdminMode()) {
                        LayoutInflater inflaterMarker = (LayoutInflater) MainActivity.this
                                .getSystemService(LAYOUT_INFLATER_SERVICE);
                        View layoutMarker = inflaterMarker.inflate(
                                R.layout.my_customtoast_driver_id,
                                (ViewGroup) MainActivity.this
                                        .findViewById(R.id.framelayoutMap), false);
                        TextView taxiCenter = (TextView) layoutMarker
                                .findViewById(R.id.taxiCenter);

                        taxiCenter.setBackgroundColor(Color.parseColor(AppSettings.getMainColor()));


                        switch (getResources().getInteger(R.integer.admin_unit_display_type)) {
                            case 0:
                                // "Unknown" and "null" arrive as strings and fall back to the
                                // generic taxi label.
                                if (sortedMarkers[i].UnitId.equals("Unknown")
                                        || sortedMarkers[i].UnitId.equals("null")) {
                                    taxiCenter.setText(getString(R.string.taxi));
                                } else {
                                    taxiCenter.setText(sortedMarkers[i].UnitId);
                                }

                                break;

                            case 1:
                                if (sortedMarkers[i].Imsi.equals("Unknown")
                                        || sortedMarkers[i].Imsi.equals("null")) {
                                    taxiCenter.setText(getString(R.string.taxi));
                                } else {
                                    taxiCenter.setText(sortedMarkers[i].Imsi);

                                }

                                break;

                        }
                        // Statuses 0 and 1 are green, 2 is red and 3 is blue. Any other status
                        // keeps the main color set above.
                        switch (sortedMarkers[i].Status) {
                            case 0:
                                taxiCenter.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                                break;
                            case 1:
                                taxiCenter.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                                break;
                            case 2:
                                taxiCenter.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                                break;
                            case 3:
                                taxiCenter.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
                                break;
                        }


                        // gPt is shared with markMyLocation and displaySearchingMarker, which
                        // anchors the searching marker at whatever point was stored last.
                        gPt = new GeoPoint(
                                sortedMarkers[i].Location.getLatitude(),
                                sortedMarkers[i].Location.getLongitude());

                        OverlayItem olItem = new OverlayItem("Here",
                                "Current Position", gPt);

                        // render the inflated label into a bitmap marker
                        Bitmap bitmap = MainActivity.createDrawableFromView(MainActivity.this,
                                layoutMarker);
                        Drawable img = new BitmapDrawable(getResources(),
                                bitmap);
                        olItem.setMarker(img);

                        items.add(olItem);

                    } else {
                        gPt = new GeoPoint(
                                sortedMarkers[i].Location.getLatitude(),
                                sortedMarkers[i].Location.getLongitude());

                        OverlayItem olItem = new OverlayItem("CarMarker", sortedMarkers[i].UnitId, gPt);
                        Drawable markerImage;
                        if (getResources().getBoolean(R.bool.enable_unit_display)) {
                            markerImage = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker);
                        } else {
                            markerImage = new ColorDrawable(Color.TRANSPARENT);
                        }


                        olItem.setMarker(markerImage);
                        if (AppSettings.getEnableEkstraMode()) {
                            olItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                        }
                        items.add(olItem);
                    }

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old taxi overlay is removed before the new one is added, so only one
                        // copy is on the map.
                        mMapView.getOverlays().remove(taxiLocationsOverlay);

                        taxiLocationsOverlay = new ItemizedIconOverlay<>(getApplicationContext(), items, markerListener);
                        mMapView.getOverlays().add(taxiLocationsOverlay);
                        mMapView.postInvalidate();

                    }
                });

                drawAlternateHostsCircles();

                if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                }

                onGetNearestTaxiTime();

            }
        }).start();
    }

    private void markMyLocation() {

        // The current-location overlay is kept at index 0, so it is drawn before the taxi overlays
        // added later and therefore sits under them.
        if (mMapView.getOverlays().size() > 1) {
            if (mMapView.getOverlayManager().get(0)
                    .equals(currentLocationOverlay)) {
                mMapView.getOverlays().remove(0);
            }
        }

        gPt = new GeoPoint(myTrueLocation.getLatitude(),
                myTrueLocation.getLongitude());

        OverlayItem olItem = new OverlayItem("Here",
                "Current Position", gPt);

        Drawable image = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_my_location_vect);


        // Create and add the item of current location
        olItem.setMarker(image);
        ArrayList<OverlayItem> overlayItemArray = new ArrayList<>();
        overlayItemArray.add(olItem);

        //remove old and add new location
        mMapView.getOverlays().remove(currentLocationOverlay);
        currentLocationOverlay = new ItemizedIconOverlay<>(getApplicationContext(),
                overlayItemArray, null);
        // Reinserted at index 0 to keep that draw order. The null listener means taps on this
        // marker are not handled.
        mMapView.getOverlays().add(0, currentLocationOverlay);

        //show my current location
        if (enableUpdateLocation) {
            showMyLocation();
        }
    }

    ItemizedIconOverlay<OverlayItem> currentLocationOverlay;

    boolean enableUpdateLocation;

    private void showNotificationOrderCanceled(Context ctx) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                ctx).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.order_canceled))
                .setContentText(getString(R.string.order_canceled))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the stack
        // instead of stacking a new one.
        Intent resultIntent = new Intent(ctx, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0,
                resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a later cancellation notice replaces the earlier one rather than
        // adding another.
        mNotificationManager.notify(1, mBuilder.build());
    }

    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay;
    MapView mMapView = null;

    ArrayList<OverlayItem> items;

    GeoPoint gPt;

    private void countdown() {
        if (!refreshCountdown) {
            return;
        }
        if (!arrivalTime.contains(":")) {
            return;
        }

        // Same tick as countdownNew, but it writes to myalertCenter and makes that view visible
        // before checking the window token.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int hours = Integer.parseInt(arrivalTime.substring(0,
                        arrivalTime.indexOf(":")));
                int minutes = Integer.parseInt(arrivalTime.substring(arrivalTime
                        .indexOf(":") + 1));
                if (minutes == 0) {
                    if (hours != 0) {
                        minutes = 59;
                        hours--;
                    }
                } else {
                    minutes--;
                }

                String startzerominutes = minutes < 10 ? "0" : "";
                String startzerohours = hours < 10 ? "0" : "";
                arrivalTime = startzerohours + String.valueOf(hours) + ":"
                        + startzerominutes + String.valueOf(minutes);
                TextView tv = (TextView) view.findViewById(R.id.myalertCenter);

                tv.setVisibility(View.VISIBLE);

                if (tv.getWindowToken() == null) {
                    return;
                }

                if (!refreshCountdown) {
                    return;
                }

                tv.setText(String.format("%s %s",
                        Html.fromHtml(String.format("<font color=%s%s", AppSettings.getMainColor(), getString(R.string.mresponce62))),
                        arrivalTime));
                countdown();
            }
        }, 1000);
    }

    private void countdownNew() {
        if (!refreshCountdown) {
            return;
        }
        if (!arrivalTime.contains(":")) {
            return;
        }

        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Precondition: both sides of the colon must parse as integers, otherwise parseInt
                // throws inside the callback. Each tick subtracts one minute and borrows from
                // hours, so "01:00" becomes "00:59". "00:00" stays "00:00" and keeps being
                // rescheduled.
                int hours = Integer.parseInt(arrivalTime.substring(0,
                        arrivalTime.indexOf(":")));
                int minutes = Integer.parseInt(arrivalTime.substring(arrivalTime
                        .indexOf(":") + 1));
                if (minutes == 0) {
                    if (hours != 0) {
                        minutes = 59;
                        hours--;
                    }
                } else {
                    minutes--;
                }

                // Zero padding keeps the "HH:MM" shape the next tick parses, so 5 minutes becomes
                // "05".
                String startzerominutes = minutes < 10 ? "0" : "";
                String startzerohours = hours < 10 ? "0" : "";

                // The car plate wins over the unit id. "Unknown" and "null" arrive as strings and
                // count as missing, which gives an empty label when both are missing.
                String unit;
                if (!carPlate.equals("Unknown") && !carPlate.equals("null")) {
                    unit = carPlate;
                } else if (!unitId.equals("Unknown") && !unitId.equals("null")) {
                    unit = unitId;
                } else {
                    unit = "";
                }

                arrivalTime = startzerohours + String.valueOf(hours) + ":"
                        + startzerominutes + String.valueOf(minutes);
                TextView tv = (TextView) view.findViewById(R.id.myalertCenterNew);

                // The chain ends once the TextView is detached from its window or refreshCountdown
                // is cleared. Otherwise it re-posts itself one second later.
                if (tv.getWindowToken() == null) {
                    return;
                }

                if (!refreshCountdown) {
                    return;
                }

                tv.setText(String.format("%s %s %s %s", getString(R.string.taxi),
                        unit,
                        getString(R.string.taxi_on_the_way),
                        arrivalTime));
                countdownNew();
            }
        }, 1000);
    }


}
