package com.solteno;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.model.HelperMethods;
import com.solteno.model.Model;
import com.solteno.model.RouteSummary;
import com.solteno.responses.GetStatusResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener, View.OnClickListener, GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener, FusedLocationTracker.FusedLocationTrackerInterface {
    boolean locateMe = true;
    private ImageButton btnBookNow;
    FrameLayout frameMap;
    GeoPoint gPt;
    boolean isNotifyCustomerInCar = false;
    boolean isNotifyDriverArrived = false;
    private TextView txbButtonText;
    LinearLayout myLayout;
    private String arrivalTimeOld = "";
    private String taxiOnWay = "0";
    boolean refreshCountdown = false;
    private String customerInCar = "0";
    private String bookComplete = "0";
    int previousStatus = 0;
    int currentStatus = 0;
    MapView mMapView = null;
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    private double bookedTargetLat = 0;
    private double bookedTargetLon = 0.0d;
    private double myAssignedTaxiLat = 0.0d;
    private double myAssignedTaxiLon = 0.0d;
    private boolean driverAtLocation = false;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay5;
    ItemizedIconOverlay<OverlayItem> currentLocationOverlay;
    ItemizedIconOverlay<OverlayItem> taxiDrivingToMeOverlay;
    ItemizedIconOverlay<OverlayItem> customerLocationOverlay;
    ArrayList<OverlayItem> items;
    private Polyline myPath;
    RelativeLayout layout_parent_main;
    private String arrivalTime;
    private String unitId;
    private String driverGsm;
    private String carPlate;
    GeoPoint last_centered = null;

    LinearLayout llStatusDisplay;
    private TextView tvStatusDisplay;
    RelativeLayout rlTimeDisplay;

    View view;

    TextView tvDriverName;
    TextView tvUnitId;
    TextView tvCarPlate;
    ImageView ivDriverImage;
    ImageButton ibCallDriver;
    TextView tvCarPlateTag;
    TextView tvCarModelTag;
    TextView tvUnitIdTag;
    TextView tvCarModel;

    LinearLayout llDriverMain;

    private boolean viewRemoved = false;

    /**
     * Handles a status response while the assigned taxi drives to the customer (status 2). It
     * shows the customer marker, the taxi marker and route, and the driver panel, and it advances
     * the persisted notification counters.
     */
    private void onTaxiDrivingToMeResponse(GetStatusResponse statusResponse) {
        double latitude2;
        this.currentStatus = 2;
        Model.currentState = Model.SessionState.WaitingForTaxi;
        this.mMapView.getOverlays().remove(this.taxiLocationsOverlay);
        this.mMapView.getOverlays().remove(this.currentLocationOverlay);
        showHideMessageButton(true, 2);
        stopRepeatingTask();
        displaySearchingMarker(false);
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        // taxiOnWay steps from "0" to "1" to "2" over consecutive responses in this state. It is
        // saved to NotificationSettings only on the step to "2". Once at "2" it stays there, and
        // the other two counters are reset.
        if (this.taxiOnWay.equals("0")) {
            this.taxiOnWay = "1";
            this.customerInCar = "0";
            this.bookComplete = "0";
        } else if (this.taxiOnWay.equals("1")) {
            this.taxiOnWay = "2";
            this.customerInCar = "0";
            this.bookComplete = "0";
            notificationSettings.setTaxiOnWay(this.taxiOnWay);
        }
        // Stored as text; the driving handler writes "true".
        notificationSettings.setDrivingStatus("false");
        Settings settingsDb = Settings.getInstance(this);
        // The stored customer coordinates must be numeric text, otherwise parseDouble throws
        // before anything is drawn.
        double customerLat = Double.parseDouble(settingsDb.getLat());
        double customerLon = Double.parseDouble(settingsDb.getLon());
        // Unit coordinates arrive as whole microdegrees, so dividing by one million gives degrees.
        // For example, 45123456 becomes 45.123456.
        latitude2 = ((double) statusResponse.getUnitLat()) / 1.0E6d;
        double longitude2 = ((double) statusResponse.getUnitLon()) / 1.0E6d;
        String AddressText = settingsDb.getLocation();
        // The customer position is the default; a valid taxi position below overwrites
        // latitude/longitude.
        this.latitude = customerLat;
        this.longitude = customerLon;
        this.bookedTargetLat = customerLat;
        this.bookedTargetLon = customerLon;
        this.carPlate = statusResponse.getCarPlate();
        this.unitId = statusResponse.getUnitId();
        this.driverAtLocation = statusResponse.getDriverAtLocation();

        // This uses contains, not equals. A new arrival time that is a substring of the previous
        // one leaves arrivalTime unchanged, and that includes an empty one.
        if (!this.arrivalTimeOld.contains(statusResponse.getArrivalTime())) {
            this.arrivalTime = statusResponse.getArrivalTime();
            this.arrivalTimeOld = this.arrivalTime;
        }
        // "0" and a single space both mean no plate. They are normalized to "Unknown", which the
        // label choice below tests for.
        if (this.carPlate.equals("0") || this.carPlate.equals(" ")) {
            this.carPlate = "Unknown";
        }
        this.gPt = new GeoPoint(customerLat, customerLon);
        OverlayItem customerLocationItem = new OverlayItem("Here", "Current Position", this.gPt);
        if (!AppSettings.getEnableEkstraMode()) {
            Drawable unscaledDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker);
            customerLocationItem.setMarker(unscaledDrawable);
        } else {
            // Customer marker shows the estimated minutes until the taxi arrives
            RouteSummary routeSummary = HelperMethods.getRouteSummaryBetweenPoints(String.valueOf(customerLat), String.valueOf(customerLon), String.valueOf(latitude2), String.valueOf(longitude2));

            LayoutInflater taxiInflater2 = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View taxiMarkerView2 = taxiInflater2.inflate(R.layout.marker_time_layout, (ViewGroup) findViewById(R.id.framelayoutMap), false);

            TextView tvTimeDisplay = taxiMarkerView2.findViewById(R.id.tvTimeDisplay);
            // Adding one keeps the displayed value at 1 or more when the route's total time is
            // under 60.
            tvTimeDisplay.setText(String.valueOf((routeSummary.getTotalTime() / 60) + 1));

            Bitmap bitmap = createDrawableFromView(this, taxiMarkerView2);

            customerLocationItem.setMarker(new BitmapDrawable(getResources(),bitmap));
        }
        ArrayList<OverlayItem> customerLocationArray = new ArrayList<>();
        customerLocationArray.add(customerLocationItem);
        // The previous customer overlay is removed first so repeated responses do not stack
        // markers.
        this.mMapView.getOverlays().remove(this.customerLocationOverlay);
        this.customerLocationOverlay = new ItemizedIconOverlay(getApplicationContext(), customerLocationArray, null);
        LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(getApplicationContext(), R.style.Transparent).getSystemService("layout_inflater");
        TextView taxiCenter = (TextView) inflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false).findViewById(R.id.customerCenter);
        taxiCenter.setText(AddressText);

        if (this.llStatusDisplay != null) {
            this.llStatusDisplay.setVisibility(View.VISIBLE);
            if (this.tvStatusDisplay != null) {
                this.tvStatusDisplay.setText(String.format(getResources().getString(R.string.taxi_driving_to_me_message), this.carPlate));
            }
        }
        if (this.rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
        this.mMapView.getOverlays().add(this.customerLocationOverlay);
        this.myLayout.setVisibility(View.GONE);
        // A zero latitude or longitude means no usable taxi position. In that case no taxi marker
        // or route is drawn, and latitude/longitude keep the customer position set above.
        if (!(latitude2 == 0.0d || longitude2 == 0.0d)) {
            try {
                this.latitude = latitude2;
                this.longitude = longitude2;
                LayoutInflater rlBookingContinueButton = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View myToastLayout = rlBookingContinueButton.inflate(R.layout.my_customtoast, (ViewGroup) this.findViewById(R.id.framelayoutMap), false);

                TextView msgCenter = myToastLayout.findViewById(R.id.taxiCenter);
                // Label type 1 always shows the unit id. Any other type prefers the plate, then
                // the unit id, then the generic taxi string when both are "Unknown" or "null".
                if (Integer.parseInt(AppSettings.getAssignUnitDisplayLabelType()) == 1) {
                    msgCenter.setText(this.unitId);
                } else {
                    if (!this.carPlate.equals("Unknown") && !this.carPlate.equals("null")) {
                        msgCenter.setText(this.carPlate);
                    } else if (this.unitId.equals("Unknown") || this.unitId.equals("null")) {
                        msgCenter.setText(this.getString(R.string.taxi));
                    } else {
                        msgCenter.setText(this.unitId);
                    }
                }
                this.gPt = new GeoPoint(latitude2, longitude2);
                this.myAssignedTaxiLat = latitude2;
                this.myAssignedTaxiLon = longitude2;
                OverlayItem threeDItem = new OverlayItem("Here", "Current Position", this.gPt);
                Drawable unscaledDrawable2;
                // The resource flag selects the older marker, which is a bitmap rendered from the
                // inflated toast layout carrying the chosen label.
                if (getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                    unscaledDrawable2 = new BitmapDrawable(getResources(), createDrawableFromView(this, myToastLayout));
                } else if (!AppSettings.getEnableEkstraMode()) {
                    unscaledDrawable2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taxi_info_new);
                } else {  //Ekstra Click open Car Marker
                    unscaledDrawable2 = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker);
                    // The car icon is anchored at its center so it sits on the taxi position
                    // rather than above it.
                    threeDItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                }
                threeDItem.setMarker(unscaledDrawable2);
                ArrayList<OverlayItem> threeDOverlays2 = new ArrayList<>();
                threeDOverlays2.add(threeDItem);
                // The old taxi overlay is replaced rather than added to, keeping a single taxi
                // marker on the map.
                this.mMapView.getOverlays().remove(this.taxiDrivingToMeOverlay);
                this.taxiDrivingToMeOverlay = new ItemizedIconOverlay<>(getApplicationContext(), threeDOverlays2, null);
                this.mMapView.getOverlays().add(this.taxiDrivingToMeOverlay);
                callDrawRouteToTaxi(latitude2, longitude2, customerLat, customerLon, this);
                if (this.rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }

        }
        // The driver panel is rebuilt on the first response in status 2, or when viewRemoved is
        // set. Repeated status 2 responses otherwise keep the existing panel and only refresh its
        // texts below.
        if (!(this.previousStatus == 2 && !this.viewRemoved)) {
            frameMap.removeView(this.view);
            this.view = getLayoutInflater().inflate(R.layout.my_custom_dialog, this.frameMap, false);

            if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                this.llDriverMain = (LinearLayout) this.view.findViewById(R.id.llDriverMain);
                LinearLayout layout = this.llDriverMain.findViewById(R.id.myLayoutIn);
                this.tvDriverName = (TextView) layout.findViewById(R.id.tvDriverName);
                this.tvUnitId = (TextView) layout.findViewById(R.id.tvUnitId);
                this.tvUnitIdTag = (TextView) layout.findViewById(R.id.tvUnitIdTag);
                this.tvCarPlate = (TextView) layout.findViewById(R.id.tvCarPlate);
                this.tvCarPlateTag = (TextView) layout.findViewById(R.id.tvCarPlateTag);
                this.tvCarModel = (TextView) layout.findViewById(R.id.tvCarModel);
                this.tvCarModelTag = (TextView) layout.findViewById(R.id.tvCarModelTag);
                this.ivDriverImage = (ImageView) layout.findViewById(R.id.ivDriverImage);
                this.ibCallDriver = (ImageButton) layout.findViewById(R.id.ibCallDriver);

                findViewById(R.id.llBookingContinueButton).setVisibility(View.GONE);
                findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
                findViewById(R.id.llBookingButtons).setVisibility(View.GONE);
                findViewById(R.id.llBookingCancelButton).setVisibility(View.VISIBLE);
                if (this.llDriverMain != null) {
                    // The map is recentered on the last centered point only when the freshly
                    // inflated panel starts hidden.
                    if (this.llDriverMain.getVisibility() == View.GONE && this.last_centered != null) {
                        dynamicCenterMap(this.last_centered);
                    }
                    if (!AppSettings.getEnableEkstraMode())
                        this.llDriverMain.setVisibility(View.VISIBLE);
                }
            }

            frameMap.addView(this.view);
            viewRemoved = false;

        }

        // The countdown starts only once per stretch of status 2 responses, and only while the
        // arrival time contains a colon. Any arrival time without a colon rearms it, and so does
        // entering the driving state.
        if (this.arrivalTime.contains(":")) {
            if (statusResponse.getStatus() == 2 && !this.refreshCountdown) {
                this.refreshCountdown = true;
                countdown();
            }
        } else {
            this.refreshCountdown = false;
        }
        Log.d("MainActivity", "arrivalTime " + this.arrivalTime);

        if (!AppSettings.getUseOldTaxiInfoDisplay()) {
            if (this.llDriverMain != null && !AppSettings.getEnableEkstraMode()) {
                this.llDriverMain.setVisibility(View.VISIBLE);
            }


            //Car Plate
            if ((statusResponse.getCarPlate().trim().compareTo("") != 0) && (this.tvCarPlate != null)) {
                this.tvCarPlate.setText(statusResponse.getCarPlate());
                this.tvCarPlate.setVisibility(View.VISIBLE);
            } else {
                if (this.tvCarPlate != null) {
                    this.tvCarPlate.setVisibility(View.GONE);
                    // The caption tag is hidden together with its value so no empty label remains.
                    // The driver name has no tag.
                    this.tvCarPlateTag.setVisibility(View.GONE);
                }
            }

            //Driver Name
            if ((statusResponse.getDriverName().trim().compareTo("") != 0) && (this.tvDriverName != null)) {
                this.tvDriverName.setText(statusResponse.getDriverName());
                this.tvDriverName.setVisibility(View.VISIBLE);
            } else {
                if (this.tvDriverName != null) {
                    this.tvDriverName.setVisibility(View.GONE);

                }
            }

            // Unit ID
            if ((statusResponse.getUnitId().trim().compareTo("") != 0) && (this.tvUnitId != null)) {
                // The driver image is requested only when a non-blank unit id is present.
                onGetDriverImage(statusResponse.getUnitId());
                this.tvUnitId.setText(statusResponse.getUnitId());
                this.tvUnitId.setVisibility(View.VISIBLE);
            } else {
                if (this.tvUnitId != null) {
                    this.tvUnitId.setVisibility(View.GONE);
                    this.tvUnitIdTag.setVisibility(View.GONE);
                }
            }

            //Driver GSM
            if ((statusResponse.getDriverGsm() != null) && (this.ibCallDriver != null)) {
                this.driverGsm = statusResponse.getDriverGsm();

                this.ibCallDriver.setVisibility(View.VISIBLE);
                this.ibCallDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean permission = ActivityCompat.checkSelfPermission(MainActivity.this.getApplicationContext(),
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

                        if (!permission) {
                            // Without CALL_PHONE the tap only requests the permission with request
                            // code 1343. No call is placed until the user taps again.
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1343);
                        } else {
                            callDriver();
                        }
                    }
                });
            }

            //Car Model
            if ((statusResponse.getCarModel().trim().compareTo("") != 0) && (this.tvCarModel != null)) {
                this.tvCarModel.setText(statusResponse.getCarModel());
                this.tvCarModel.setVisibility(View.VISIBLE);
            } else {
                if (this.tvCarModel != null) {
                    this.tvCarModel.setVisibility(View.GONE);
                    this.tvCarModelTag.setVisibility(View.GONE);
                }
            }
        }

        // The arrival dialog is shown at most once, because isNotifyDriverArrived is only ever set
        // to true here.
        if (this.driverAtLocation & !this.isNotifyDriverArrived) {
            this.isNotifyDriverArrived = true;
            showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.taxi_arrived), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, layout_parent_main);
        }
        // previousStatus is updated last so the checks above still see the state of the previous
        // response.
        this.previousStatus = 2;
        showMyLocation();
    }

    /**
     * Places a call to the stored driver number. It does nothing when no number is stored or
     * CALL_PHONE is not granted, because ACTION_CALL requires that permission.
     */
    private void callDriver() {
        if (this.driverGsm != null) {
            if (ActivityCompat.checkSelfPermission(this.getApplicationContext(),
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                String phoneNumber = "tel:" + this.driverGsm;
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
                startActivity(callIntent);
            }
        }
    }

    /**
     * Handles a status response once the customer is in the taxi (status 3). It clears the pickup
     * overlays, shows the taxi position and the route to any stored destination, and rebuilds the
     * driver panel on every call.
     */
    private void onDrivingResponse(GetStatusResponse statusResponse) {
        this.currentStatus = 3;
        Model.currentState = Model.SessionState.Driving;

        showHideMessageButton(true, 3);

        // Every overlay from the waiting state, including the route, is removed so that only
        // driving-state markers remain.
        this.mMapView.getOverlays().remove(this.taxiLocationsOverlay5);
        this.mMapView.getOverlays().remove(this.currentLocationOverlay);
        this.mMapView.getOverlays().remove(this.taxiLocationsOverlay);
        this.mMapView.getOverlays().remove(this.customerLocationOverlay);
        this.mMapView.getOverlays().remove(this.taxiDrivingToMeOverlay);
        this.mMapView.getOverlays().remove(this.myPath);

        if (this.llStatusDisplay != null)
            this.llStatusDisplay.setVisibility(View.GONE);

        // The driving dialog appears only on the transition into status 3, not on every driving
        // update.
        if (this.previousStatus != 3) {
            showHapticDialog(
                    getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.drive_taxi_msg),
                    HapticDialog.HapticDialogButtonType.Close,
                    hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null, layout_parent_main);
        }
        this.refreshCountdown = false;
        stopRepeatingTask();
        if (!this.isNotifyCustomerInCar) {
            this.isNotifyCustomerInCar = true;
        }
        // The panel is removed here and inflated again below on every driving response, so its
        // views are always fresh.
        frameMap.removeView(this.view);
        // The button id doubles as a state marker. Once it is didnt_get_taxi_button, later driving
        // responses skip resetting the image and text.
        if (this.btnBookNow.getId() != R.id.didnt_get_taxi_button) {
            this.btnBookNow.setImageResource(R.drawable.btn_booknow_new);
            this.txbButtonText.setText(getResources().getString(R.string.btn_notaxi));
            this.btnBookNow.setId(R.id.didnt_get_taxi_button);
        }
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);

        // Same stepping as taxiOnWay: customerInCar goes from "0" to "1" to "2". It is saved only
        // on reaching "2", and the two other counters drop back to "0".
        if (this.customerInCar.equals("0")) {
            this.taxiOnWay = "0";
            this.customerInCar = "1";
            this.bookComplete = "0";
        } else if (this.customerInCar.equals("1")) {
            this.taxiOnWay = "0";
            this.customerInCar = "2";
            this.bookComplete = "0";
            notificationSettings.setCustomerInCar(this.customerInCar);
        }
        notificationSettings.setDrivingStatus("true");
        this.myLayout.setVisibility(View.GONE);

        // Same microdegree conversion as for the waiting state: 19876543 becomes 19.876543
        // degrees.
        double latitude2 = ((double) statusResponse.getUnitLat());
        latitude2 /= 1E6D;
        double longitude2 = ((double) statusResponse.getUnitLon());// driver longitude
        longitude2 /= 1E6D;
        this.carPlate = statusResponse.getCarPlate();


        if (this.carPlate.equals("0") || this.carPlate.equals(" ")) {
            this.carPlate = "Unknown";
        }


        // With a zero taxi coordinate no taxi marker is placed and the map is not recentered.
        if (latitude2 != 0.0d && longitude2 != 0.0d) {
            try {
                // Once the taxi position is known, automatic centering on the device location is
                // turned off.
                this.locateMe = false;
                this.latitude = latitude2;
                this.longitude = longitude2;
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.my_customtoast, (ViewGroup) findViewById(R.id.framelayoutMap), false);

                TextView myMsgTxt = (TextView) layout.findViewById(R.id.taxiCenter);
                myMsgTxt.setText(this.carPlate);
                this.gPt = new GeoPoint(this.latitude, this.longitude);

                OverlayItem twoDItem = new OverlayItem("Here", "Current Position", this.gPt);
                Drawable twoDMarker;
                if (AppSettings.getEnableEkstraMode()) {
                    twoDMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker);
                } else {
                    twoDMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taxi_info_new);
                }
                twoDItem.setMarker(twoDMarker);

                this.items = new ArrayList<OverlayItem>();
                this.items.add(twoDItem);

                this.mMapView.getOverlays().remove(this.taxiLocationsOverlay5);
                this.taxiLocationsOverlay5 = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, null);
                this.mMapView.getOverlays().add(this.taxiLocationsOverlay5);
                dynamicCenterMap(this.gPt);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // A new panel is inflated on each driving response, after the old one was removed above.
        view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

        TextView heading = view.findViewById(R.id.myalertCenter);
        heading.setText(Html.fromHtml("" + "<font color=" + AppSettings.getMainColor() + getString(R.string.mresponce72)));
        heading.setVisibility(View.VISIBLE);

        if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
            this.llDriverMain = (LinearLayout) this.view.findViewById(R.id.llDriverMain);
            LinearLayout layout = this.llDriverMain.findViewById(R.id.myLayoutIn);
            this.tvDriverName = (TextView) layout.findViewById(R.id.tvDriverName);
            this.tvUnitId = (TextView) layout.findViewById(R.id.tvUnitId);
            this.tvCarPlate = (TextView) layout.findViewById(R.id.tvCarPlate);
            this.ivDriverImage = (ImageView) layout.findViewById(R.id.ivDriverImage);
            this.tvCarPlateTag = (TextView) layout.findViewById(R.id.tvCarPlateTag);
            this.tvCarModelTag = (TextView) layout.findViewById(R.id.tvCarModelTag);
            this.tvCarModel = (TextView) layout.findViewById(R.id.tvCarModel);
            if (this.llDriverMain != null && !AppSettings.getEnableEkstraMode())
                this.llDriverMain.setVisibility(View.VISIBLE);
        }
        frameMap.addView(this.view);
        if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
            //Car Plate
            if ((statusResponse.getCarPlate().trim().compareTo("") != 0) && (this.tvCarPlate != null)) {
                this.tvCarPlate.setText(statusResponse.getCarPlate());
                this.tvCarPlate.setVisibility(View.VISIBLE);
            } else {
                if (this.tvCarPlate != null) {
                    this.tvCarPlate.setVisibility(View.GONE);
                    this.tvCarPlateTag.setVisibility(View.GONE);
                }
            }

            //Car Model
            if ((statusResponse.getCarModel().trim().compareTo("") != 0) && (this.tvCarModel != null)) {
                this.tvCarModel.setText(statusResponse.getCarModel());
                this.tvCarModel.setVisibility(View.VISIBLE);
            } else {
                if (this.tvCarModel != null) {
                    this.tvCarModel.setVisibility(View.GONE);
                    this.tvCarModelTag.setVisibility(View.GONE);
                }
            }

            //Driver Name
            if ((statusResponse.getDriverName().trim().compareTo("") != 0) && (this.tvDriverName != null)) {
                this.tvDriverName.setText(statusResponse.getDriverName());
                this.tvDriverName.setVisibility(View.VISIBLE);
            } else {
                if (this.tvDriverName != null) {
                    this.tvDriverName.setVisibility(View.GONE);

                }
            }

            // Unit ID
            if ((statusResponse.getUnitId().trim().compareTo("") != 0) && (this.tvUnitId != null)) {
                onGetDriverImage(statusResponse.getUnitId());
                this.tvUnitId.setText(statusResponse.getUnitId());
                this.tvUnitId.setVisibility(View.VISIBLE);
            } else {
                if (this.tvUnitId != null) {
                    this.tvUnitId.setVisibility(View.GONE);
                    this.tvUnitIdTag.setVisibility(View.GONE);
                }
            }
        }

        if (this.rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);

        Settings settingsDb = Settings.getInstance(this.getApplicationContext());
        // Only the exact text "0.0" marks a missing destination. Any other stored text is parsed,
        // so it must be a valid double or parseDouble throws.
        if (settingsDb.getDestinationLat().compareTo("0.0") != 0 && settingsDb.getDestinationLon().compareTo("0.0") != 0) {
            double customerDestinationLat = Double.parseDouble(settingsDb.getDestinationLat());
            double customerDestinationLon = Double.parseDouble(settingsDb.getDestinationLon());
            // Place destination marker and draw the route to it
            GeoPoint customerLocation = new GeoPoint(customerDestinationLat, customerDestinationLon);
            OverlayItem customerLocationItem = new OverlayItem("Here", "Current Position", customerLocation);
            Drawable customerMarker;
            if (AppSettings.getEnableEkstraMode())
                customerMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_marker_time);
            else
                customerMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker);
            customerLocationItem.setMarker(customerMarker);
            ArrayList<OverlayItem> customerLocationArray = new ArrayList<OverlayItem>();
            customerLocationArray.add(customerLocationItem);

            this.mMapView.getOverlays().remove(this.customerLocationOverlay);
            customerLocationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), customerLocationArray, null);
            this.mMapView.getOverlays().add(customerLocationOverlay);

            // The route runs from the reported taxi position to the destination. This call sits
            // outside the zero check on the taxi position above.
            callDrawRouteToTaxi(latitude2, longitude2, customerDestinationLat, customerDestinationLon, this);
        }

        // Set last so the dialog check above compares against the previous response's status.
        this.previousStatus = 3;
    }

}
