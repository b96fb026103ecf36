package com.solteno;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.CancelOrder;
import com.solteno.model.Model;
import com.solteno.requests.GetRouteBetweenPoints;
import com.solteno.requests.TaxiMessage;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.solteno.util.CompanyTariff;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The main map screen. It handles booking, cancelling, and location display, and gets service, GPS
 * and fused-location callbacks.
 */
public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener
                                                                , View.OnClickListener
                                                                , GPSTracker.OnGPSTracker
                                                                , SendMessageTask.OnTaxiServiceEkstraListener
                                                                , FusedLocationTracker.FusedLocationTrackerInterface{

    private int mActivityState = 0;
    private IntentFilter mIntent;
    private AndroidId androidId;


    /**
     * Static, so the value outlives this instance for as long as the process runs.
     */
    public static boolean returnedFromBooking = false;
    private boolean driverMarkerOpened;

    public static boolean mapHasMoved = false;
    boolean locateMe = true;
    boolean callCancel = false;
    private String taxiOnWay = "0";
    private String customerInCar  = "0";
    private String bookComplete = "0";
    private GetCentralLocation gcl = null;
    int previousStatus = 0;
    boolean addressFocused;
    private TextView tvCenter;
    LocationManager locationManager;
    Location location;
    Timer repeatTask;
    Timer repGetTaxiNum;
    private CompanyTariff companyTariff;

    private ImageButton btnBookNow;
    private Button btnLoginLogout;
    private TextView txbButtonText;
    FrameLayout frameMap;
    LinearLayout myLayout;

    GeoPoint gPt;
    boolean enableUpdateLocation;

    private String searchAddress;
    private double searchLat, searchLon;

    public static int idTarget = 0;

    FusedLocationTracker gps;
    View view;
    UnitMarker[] sortedMarkers;
    RelativeLayout layout_parent_main;

    MapView mMapView = null;
    /**
     * This interval in milliseconds is shared by the status and taxi-number timers.
     */
    int repeatInterval = 10000;

    private String searchDestinationAddress = "";
    private double searchDestinationLat = 0.0;
    private double searchDestinationLon = 0.0;

    boolean searchAddressUnderDisplay = false;
    DatabaseHandler db;

    private double latitude = 0.0f;
    private double longitude = 0.0f;
    private boolean bookingNow = true;

    ItemizedIconOverlay<OverlayItem> customerLocationOverlay;

    LoadingDialog loadingDialog = new LoadingDialog(this);


    Location myTrueLocation;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException. The view is
     * measured against the full display size in pixels and laid out to its measured size. It is
     * then drawn into a new ARGB_8888 bitmap of that size, so a 1080x1920 measure gives a bitmap
     * of about 8 MB.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(view.getLeft(), view.getTop(),
                view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Ticks are 5000 ms, and a refresh is due after 20000 ms, which is 4 ticks.
     */
    int threadUpdateTime = 5000;
    int threadUpdateRefreshTime = 20000;
    int threadPassedTime = 0;
    volatile boolean shouldUpdateTimeThreadRun = true;
    volatile boolean canUpdateLocationByTime = false;
    Thread threadLocationUpdate;
    /**
     * Resets the counters and sets both flags before starting, so the first check after a restart
     * may update at once. Each tick sleeps 5000 ms and adds 5000. When the flag was cleared
     * elsewhere, it comes back after 20000 / 5000 = 4 ticks, which is about 20 s. While the flag
     * is already true, each tick keeps it true and zeroes the count. The loop only stops when
     * shouldUpdateTimeThreadRun is set false. An interrupt is caught and the loop keeps running.
     */
    private void CreateAndStartThreadLocationUpdate(){
        threadPassedTime = 0;
        canUpdateLocationByTime = true;
        shouldUpdateTimeThreadRun = true;

        // Periodically re-allows a location update once the refresh interval has passed
        threadLocationUpdate = new Thread(new Runnable() {
            @Override
            public void run() {
                while (shouldUpdateTimeThreadRun) {
                    try {
                        Thread.sleep(threadUpdateTime);
                        threadPassedTime += threadUpdateTime;
                        if(threadPassedTime >= threadUpdateRefreshTime ||
                                canUpdateLocationByTime){
                            canUpdateLocationByTime = true;
                            threadPassedTime = 0;
                        }else
                            canUpdateLocationByTime = false;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        threadLocationUpdate.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the user to install or update Play services when they are not usable.
        int renderer = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if(renderer != ConnectionResult.SUCCESS)
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        // Registers for local "NOW" broadcasts on every resume.
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),
                new IntentFilter("NOW")
        );

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
         // In state 3 the button becomes cancel or didn't-get-taxi, depending on previousStatus.
         // Its id is switched so the same view carries the action chosen here.
         if (mActivityState == 3) {
            if(previousStatus == 3){
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                txbButtonText.setText(getResources().getString(R.string.btn_notaxi));
                btnBookNow.setId(R.id.didnt_get_taxi_button);
            }else {
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                txbButtonText.setText(getResources().getString(R.string.btn_canceltaxi_str));
                btnBookNow.setId(R.id.cancel_taxi_button);
            }
                tvCenter.setVisibility(View.GONE);
                myLayout.setVisibility(View.GONE);

                Settings sett = Settings.getInstance(this);
                // Stored lat and lon must parse as doubles. Parsing sits outside the try below,
                // which only catches NullPointerException, so a bad value propagates out of
                // onResume.
                final double lat = Double.parseDouble(sett.getLat());
                final double lon = Double.parseDouble(sett.getLon());
                final String location = sett.getLocation();

                try {
                    locateMe = false;
                    latitude = lat;
                    longitude = lon;
                    gPt = new GeoPoint(lat, lon);
                    // Centres only if the user has not moved the map. Setting mapHasMoved and
                    // clearing enableUpdateLocation then makes showMyLocation return early, so GPS
                    // fixes do not pull the view away from the order location.
                    if (!mapHasMoved)
                        dynamicCenterMap(gPt);

                    mapHasMoved = true;

                    enableUpdateLocation = false;

                    ArrayList<OverlayItem> overlayItem = new ArrayList<>();
                    OverlayItem myLocationItem = new OverlayItem("Here", "Current Position", gPt);
                    Drawable m = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_marker_time);
                    myLocationItem.setMarker(m);
                    overlayItem.add(myLocationItem);

                    // The old overlay is removed before it is replaced, so at most one customer
                    // marker stays on the map.
                    mMapView.getOverlays().remove(customerLocationOverlay);
                    customerLocationOverlay = new ItemizedIconOverlay<>(getApplicationContext(), overlayItem, null);

                    TextView textView;

                    ContextThemeWrapper context = new ContextThemeWrapper(getApplicationContext(), R.style.Transparent);
                    LayoutInflater mLayoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = mLayoutInflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false);
                    textView = (TextView) convertView.findViewById(R.id.customerCenter);

                    textView.setText(location);

                    // The customer marker is added only when the stored driving status is exactly
                    // the string "false".
                    if (NotificationSettings.getInstance(MainActivity.this).getDrivingStatus().equals("false")){
                        mMapView.getOverlays().add(customerLocationOverlay);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                // onStatus runs on the Timer's own thread, first after 1 s and then every
                // repeatInterval (10 s). A cancelled Timer cannot be rescheduled, so each
                // qualifying resume creates a new one.
                repeatTask = new Timer();
                repeatTask.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        onStatus();
                    }
                }, 1000, repeatInterval);
            } else {
               onGetData();

                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
                btnBookNow.setId(R.id.book_now_button);

                tvCenter.setVisibility(View.VISIBLE);
                myLayout.setVisibility(View.VISIBLE);

                if(getResources().getBoolean(R.bool.show_driver_id))
                    myLayout.setVisibility(View.GONE);

                // Any status polling from a previous order state stops before the booking view
                // starts its own polling.
                if (repeatTask != null)
                    repeatTask.cancel();

                // searchAddressUnderDisplay makes a search result fill the address fields only
                // once, not on every later resume.
                if(searchAddress != null && !searchAddressUnderDisplay) {

                    searchAddressUnderDisplay = true;
                    tvCenter.setText(searchAddress);

                    AutoCompleteTextView destTextView = (AutoCompleteTextView)findViewById(R.id.acAddress);
                    if(destTextView != null)
                        destTextView.setText(searchAddress);

                    gPt = new GeoPoint(searchLat,searchLon);
                    if(!mapHasMoved){
                        dynamicCenterMap(gPt);
                    }
                }

                // Started on each resume with GPS on. onPause and bookNow cancel it.
                startRepeatingTask();
            }

        } else {

            if(searchAddress != null && !searchAddressUnderDisplay) {


                searchAddressUnderDisplay = true;
                tvCenter.setText(searchAddress);

                AutoCompleteTextView destTextView = (AutoCompleteTextView)findViewById(R.id.acAddress);
                if(destTextView != null)
                    destTextView.setText(searchAddress);

                gPt = new GeoPoint(searchLat,searchLon);
                if(!mapHasMoved){
                    dynamicCenterMap(gPt);
                }
            }

        }
        redrawLoginUi();
    }

    void redrawLoginUi(){
        LinearLayout slLayout = (LinearLayout) findViewById(R.id.setting_layout);
        View line01 = (View) findViewById(R.id.sep_mnu_04);

        if(!Settings.getInstance(getApplicationContext()).getLoginActive()){

            btnLoginLogout.setText(getResources().getString(R.string.login));
            if(slLayout != null && line01 != null){
                slLayout.setVisibility(View.GONE);
                line01.setVisibility(View.GONE);
            }

            btnLoginLogout.setId(R.id.login_button);
            btnLoginLogout.setOnClickListener(this);
        }else{

            btnLoginLogout.setText(getResources().getString(R.string.logout));
            if(slLayout != null && line01 != null){
                slLayout.setVisibility(View.VISIBLE);
                line01.setVisibility(View.VISIBLE);
            }

            btnLoginLogout.setId(R.id.logout_button);
            btnLoginLogout.setOnClickListener(this);
        }
    }

    void startRepeatingTask() {
        repGetTaxiNum  = new Timer();
        repGetTaxiNum.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The available-taxi count is fetched only when the
                // nearest-taxi time display is disabled. onGetData runs on every tick.
                if(!getResources().getBoolean(R.bool.enable_nearest_taxi_time_display))
                    onGetAvailableTaxiNumber();

                onGetData();
            }
        }, 1000, repeatInterval);
    }

    void stopRepeatingTask() {
        if (repGetTaxiNum != null)
            repGetTaxiNum.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(gps != null)
            gps.stopUsingGPS();

        if (repeatTask != null)
            repeatTask.cancel();

        stopRepeatingTask();

        if (mIntent != null) {
            mIntent = null;
        }

        try {
            // In state 1, the marker view is removed unless the driver marker is open. Failures
            // are only logged.
            if (mActivityState == 1) {
                if (driverMarkerOpened == false)
                    frameMap.removeView(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {

        // Cancelling an already cancelled Timer has no effect, so repeating the onPause cleanup is
        // harmless.
        super.onDestroy();
        if(gps != null)
            gps.stopUsingGPS();

        if (repeatTask != null)
            repeatTask.cancel();

        stopRepeatingTask();
    }

    /**
     * Ignored while the address still shows the searching placeholder. Pickup coordinates come
     * from the map centre, not from the last GPS fix.
     */
    public void bookNow(String unitId) {
        if(tvCenter.getText().toString().equals(getResources().getString(R.string.searching_address)))
            return;

        try {
            Intent intent;
            if(AppSettings.getEnableZandraMode())
                intent = new Intent(MainActivity.this, bookingNow ? ZandraNumberOfPeopleActivity.class : ZandraPreorderActivity.class);
            else
                intent = new Intent(MainActivity.this, BookingOverview.class);
            intent.putExtra("com.solteno.LOCATION",tvCenter.getText().toString());

            IGeoPoint center = mMapView.getMapCenter();
            intent.putExtra("latitude", center.getLatitude());
            intent.putExtra("longitude", center.getLongitude());

            intent.putExtra("destinationLatitude", searchDestinationLat);
            intent.putExtra("destinationLongitude", searchDestinationLon);
            intent.putExtra("destinationAddress", searchDestinationAddress);

            intent.putExtra("loginactive", Settings.getInstance(getApplicationContext()).getLoginActive());

            intent.putExtra("unitId", unitId);

            intent.putExtra("bookingNow",bookingNow);

            if(companyTariff != null){
                intent.putExtra("companyTariffPriceKm", companyTariff.PriceKm);
                intent.putExtra("companyTariffStartFee", companyTariff.StartFee);
            }

            Log.d("Searching","Main lat: "+center.getLatitude()+ " lon: "+center.getLongitude());


            if(Settings.getInstance(getApplicationContext()).getLoginActive()){
                intent.putExtra("maintosearch", true);
            }else{
                intent.putExtra("maintosearch", false);
            }

            if(AppSettings.getEnableEkstraMode()){
                // A null or empty sortedMarkers throws here and lands in the catch below. In that
                // case no booking screen opens, but polling is still stopped.
                if(sortedMarkers[0] != null) {
                    intent.putExtra("idAlternateHost", sortedMarkers[0].AlternateHostId);
                }
            }

            // Set before the next screen starts. Both Fill methods return unless the state is
            // WithoutOrder, so reverse geocoding stops while ordering.
            Model.currentState = Model.SessionState.Ordering;

            startActivityForResult(intent, 1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when the try failed, so the taxi-number polling is stopped either way.
        stopRepeatingTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Returns while the user has moved the map and updates are not re-enabled. Reverse geocoding
     * starts again only if the address still shows the placeholder.
     */
    public void showMyLocation(){
        if(mapHasMoved && !enableUpdateLocation)
            return;

        enableUpdateLocation = true;
        Location location =  myTrueLocation;
        if(location == null)
            return;

            gPt = new GeoPoint(location.getLatitude(), location.getLongitude());
            dynamicCenterMap(gPt, 17);

            if(tvCenter != null  && tvCenter.getText().toString().equals(getResources().getString(R.string.searching_address))) {
                // The previous lookup is cancelled so only one GetCentralLocation runs at a time.
                if(gcl != null)
                    gcl.cancel(true);
                
                gcl = new GetCentralLocation();
                gcl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
    }

    /**
     * Also writes the static coordinates on SendMessageTask. The address box is filled only while
     * it has focus.
     */
    private void FillLocationFromMapCenter(Location location){

        if(Model.currentState != Model.SessionState.WithoutOrder)
            return;

        Log.d("MainActivity","FillLocationFromMapCenter");

        SendMessageTask.locationLat = location.getLatitude();
        SendMessageTask.locationLon = location.getLongitude();

        GetLocationByCoordinates glc = new GetLocationByCoordinates(getApplicationContext(), tvCenter, MainActivity.this,  new GetLocationByCoordinates.GetLocByCoordInterface() {
            @Override
            public void onLocationFound(String location) {
                AutoCompleteTextView ac = (AutoCompleteTextView)findViewById(R.id.acAddress);
                if(ac != null && addressFocused)
                    ac.setText(location);
            }
        });
        glc.getLocationByCoordinate(location);
    }

    /**
     * Uses the latitude and longitude fields rather than a fix. Unlike FillLocationFromMapCenter,
     * it fills the address box whether or not it has focus.
     */
    private void FillLocationFromLatLng(){


        if(Model.currentState != Model.SessionState.WithoutOrder)
            return;

        Log.d("MainActivity","FillLocationFromLatLng la " + latitude + " lo "+ longitude);

        Location location = new Location("");//provider name is unecessary
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        GetLocationByCoordinates glc = new GetLocationByCoordinates(getApplicationContext(), tvCenter, MainActivity.this,  new GetLocationByCoordinates.GetLocByCoordInterface() {
            @Override
            public void onLocationFound(String location) {

                AutoCompleteTextView ac = (AutoCompleteTextView)findViewById(R.id.acAddress);
                if(ac != null)
                    ac.setText(location);
            }
        });
        glc.getLocationByCoordinate(location);
    }

    public void layoutClicked(View v) {
        // Cleared so that returning from search does not recentre on GPS. Request code 6
        // identifies this result.
        enableUpdateLocation = false;
        Intent i = new Intent(this, SearchActivity.class);
        i.putExtra("myLocationInsertLat",latitude);
        i.putExtra("myLocationInsertLon",longitude);
        if(Settings.getInstance(getApplicationContext()).getLoginActive()){
            i.putExtra("maintosearch", true);
        }else{
            i.putExtra("maintosearch", false);
        }
        startActivityForResult(i, 6);
    }

    public void cancelTaxi(final View v) {
        showHapticDialog(getResources().getString(R.string.dialog_title),
                getResources().getString(R.string.cancel_taxi_msg),
                HapticDialog.HapticDialogButtonType.YesNo,
                hapticDialogResultListener,
                HapticDialog.HapticDialogType.CancelTaxi, null,
                layout_parent_main);
    }

    /**
     * Acts only when callCancel is set. The button is disabled first so a second cancel cannot be
     * sent while this one is running.
     */
    public void callFromCancelDialog() {
        if (callCancel) {
            btnBookNow.setEnabled(false);

            bookComplete = "0";
            customerInCar = "0";
            taxiOnWay = "0";

            Settings pref = Settings.getInstance(this);
            db.updateStatus(pref.getEmail(), pref.getPassword(), "false");

            SendMessageTask send;
            send = new SendMessageTask( MainActivity.this, getApplicationContext());
            loadingDialog.showLoading("Processing...", layout_parent_main);

            CancelOrder order = new CancelOrder(getApplicationContext());
            order.setEmail(pref.getEmail()).setPassword(pref.getPassword());
            if(AppSettings.getEnableEkstraMode()){

                HashMap<String, Object> params = new HashMap<>();
                params.put("EkstraIdAppUser",pref.getEkstraIdAppUser());
                params.put("ServiceHost",SendMessageTask.currentConnection);
                params.put("IdTarget",idTarget);

                Mint.logEvent(order.getType(true), MintLogLevel.Info, params);
            }

            // Anonymous ordering counts as on only when the resource string is exactly "true".
            Boolean anonymUser = getResources().getString(R.string.enable_anonymous_orders).equals("true");
            // An anonymous cancel carries the device id only when it is non-empty. When a user is
            // neither logged in nor in ekstra or anonymous mode, neither the imei nor the
            // anonymous flag is set.
            if((AppSettings.getEnableEkstraMode() || anonymUser)
                    && !Settings.getInstance(getApplicationContext()).getLoginActive()){
                String imei = androidId.getAndroidId();
                if (imei.length() > 0) {
                    order.setImei(imei);
                    order.setEnableAnonymousOrders(true);
                }
            }else if(Settings.getInstance(getApplicationContext()).getLoginActive()) {
                order.setImei("");
                order.setEnableAnonymousOrders(false);
            }

            returnedFromBooking = false;
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaxiMessage[]{order});
        }
    }

    /**
     * Does nothing when there is no connection, and then the callback is never called. Coordinates
     * travel as Double.toString text, so 45.5 becomes "45.5" but 0.0001 becomes "1.0E-4".
     */
    public void callDrawRouteToTaxi(double startLat, double startLon, double endLat, double endLon, SendMessageTask.OnTaxiServiceResponseListener callback) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            SendMessageTask send;
            send = new SendMessageTask(callback, getApplicationContext());

            GetRouteBetweenPoints rb = new GetRouteBetweenPoints();
            rb.setStartLat(Double.toString(startLat)).setStartLon(Double.toString(startLon))
                    .setEndLat(Double.toString(endLat)).setEndLon(Double.toString(endLon));
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaxiMessage[]{rb});
        }
    }

}
