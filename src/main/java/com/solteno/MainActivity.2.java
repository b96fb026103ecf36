package com.solteno;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.RateRideDialog;
import com.solteno.model.Model;
import com.solteno.permission.Permission;
import com.solteno.requests.AddAnonymousAppUserLocallyForEkstra;
import com.solteno.requests.AddAppUserLocallyForEkstra;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.solteno.util.Braintree;
import com.galdavex.netcab.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Main map screen. It shows the OpenStreetMap view, holds the booking state in mActivityState (3
 * means a booking is active) and receives task and location callbacks through the interfaces it
 * implements.
 */
public class MainActivity extends ActivityConnected implements
        SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener,
        GPSTracker.OnGPSTracker,
        SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface
{
    /**
     * Static, so other screens can set it. onActivityResult clears it once the rate-ride result
     * (request 5) comes back.
     */
    public static boolean alertOnRateRide;
    /**
     * True when a searched address should stay on screen. While it is true, enableUpdateLocation
     * is false and location updates do not recenter the map.
     */
    public static boolean mapHasMoved;

    RelativeLayout layout_parent_main;
    //! Activity states
    private int mActivityState = 0;
    private boolean enableLoginLogout = true;
    private boolean completeBool;

    //! Map elements
    MapView mMapView = null;
    MapController mMapController;
    //! local instance of database handler
    DatabaseHandler db;
    //! timer used for periodic update
    Timer repeatTask;
    //! interval of repeat task
    int repeatInterval = 1000 * 10;
    /**
     * When false, the map keeps the searched position instead of following the device. The
     * locate-me button sets it back to true.
     */
    boolean enableUpdateLocation;
    // GPS tracker class
    FusedLocationTracker gps;
    // latitude
    private double latitude = 0.0f;
    // longitude
    private double longitude = 0.0f;
    /**
     * Default only. onCreate replaces it from AppSettings before the location thread starts.
     */
    double distanceMovedUpdateThreshold = 20.0;
    /**
     * Default in milliseconds. It is also replaced from AppSettings in onCreate.
     */
    int threadUpdateRefreshTime = 20000;
    ImageButton locateMeButton,callCenterButton;
    private ImageButton btnOpenMenu, btnBookNow;
    private Button settingBtn;
    FrameLayout frameMap;
    LinearLayout myLayout;
    ArrayList<OverlayItem> items;

    LinearLayout llStatusDisplay;

    //! address and coordinates for searches
    private String searchAddress;
    /**
     * Used as the fallback in getDoubleExtra, so a result without coordinates keeps the last
     * position. onCreate seeds both from the AppSettings defaults.
     */
    private double searchLat, searchLon;
    Location myTrueLocation;
    Location location;
    private AndroidId androidId;

    AppEventsLogger facebookLogger;

    GeoPoint gPt; // Address point
    Thread threadLocationUpdate;
    private boolean menuViewOpen;
    private TextView tvStatusDisplay, tvCenter;
    RelativeLayout rlTimeDisplay;
    private TextView txbButtonText;
    View view;
    int widthE;
    int heightE;

    Permission permission = new Permission(this);
    private boolean dontRefreshAfterScroll = false;
    private boolean dontRefreshAfterSearch = false;

    /**
     * Must run after setContentView, because it looks up R.id.map. It also reads AppSettings, so
     * settings must be loadable here.
     */
    private void initializeOSMap(){
        Context context = getApplicationContext();
        File basePath = context.getFilesDir();
        // Puts the osmdroid tile cache under the app's private files directory.
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(basePath);
        mMapView = findViewById(R.id.map);
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);
        org.osmdroid.config.Configuration.getInstance().setTileDownloadThreads((short)8);

        mMapController = (MapController) mMapView.getController();
        mMapController.setZoom(17);
        // A null default latitude means AppSettings has not been loaded yet. Without this,
        // Double.parseDouble(null) below throws a NullPointerException.
        if(AppSettings.getDefaultLat() == null)
        {
            AppSettings.initialize(getApplicationContext());
        }

        gPt = new GeoPoint(Double.parseDouble(AppSettings.getDefaultLat()), Double.parseDouble(AppSettings.getDefaultLon()));
        // Without fine location permission no fix will arrive, so the map starts on the configured
        // default point. With permission, the location callbacks do the centering.
        if(!permission.checkFineLocationPermission()){
            mMapController.setCenter(gPt);
        }

        items = new ArrayList<>();
        ItemizedIconOverlay<OverlayItem> myOverlay = new ItemizedIconOverlay<OverlayItem>(items,null,this);
        mMapView.getOverlays().add(myOverlay);
        mMapView.addMapListener(mDelayedMapListened);

        // Replaces the default source set above. The three subdomains share the load for zoom
        // levels 0 to 19 with 256 px tiles.
        mMapView.setTileProvider(new MapTileProviderBasic(getApplicationContext(),
                new XYTileSource("Mapnik",
                        0, 19, 256, ".png", new String[]{
                        "https://a.tile.openstreetmap.org/",
                        "https://b.tile.openstreetmap.org/",
                        "https://c.tile.openstreetmap.org/"},
                        "© OpenStreetMap contributors")));

        if(AppSettings.getEnableZandraMode()) {
            mMapView.setBuiltInZoomControls(false);
        }

        // Za ekstra mode
        if(AppSettings.getEnableEkstraMode()) {
            mMapView.setBuiltInZoomControls(false);

            mMapView.setTileProvider(new MapTileProviderBasic(getApplicationContext(),
                    new XYTileSource("Mapnik",
                            0, 19, 256, ".png", new String[]{
                            "https://a.tile.openstreetmap.org/",
                            "https://b.tile.openstreetmap.org/",
                            "https://c.tile.openstreetmap.org/"},
                            "© OpenStreetMap contributors")
                    {
                        @Override
                        public Drawable getDrawable(String aFilePath) throws BitmapTileSourceBase.LowMemoryException {
                            return super.getDrawable(aFilePath);
                        }
                    }));

            // Left-edge swipe toggles the side menu. Only events with x < 200 px are looked at,
            // and the finger must move right by more than 75 px. Example: down at 40 and up at 130
            // gives 90, so the menu toggles. An up at 210 is ignored.
            mMapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getX() < 200) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                x1 = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                x2 = event.getX();
                                if(x2 - x1 > 75) {
                                    toggleLeftMenu();
                                    // Consumes only the swipe release. Returning false otherwise
                                    // lets the map keep panning and zooming.
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Screen x positions in pixels of the last down and up inside the left swipe strip.
     */
    private float x1,x2;       // za left site menu

    private interface HapticDialogResultListener {
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object data);
    }

    /**
     * Request codes: 0 and 4 redraw the login UI, 6 is a search, 1 is a booking, 5 is a ride
     * rating and 13 opens the rating dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 4) || (requestCode == 0)) {
            redrawLoginUi();
        } else if(requestCode == 6 && data != null) { // Search
            searchAddress = data.getStringExtra("searchterm");
            // Keeps the current coordinates when the extra is missing.
            searchLat = data.getDoubleExtra("searchLat", searchLat);
            searchLon = data.getDoubleExtra("searchLon", searchLon);

            mapHasMoved = data.getBooleanExtra("showSearchedAddress", false);
            dontRefreshAfterScroll = data.getBooleanExtra("dontRefreshAfterScroll", false);
            // Showing the searched address turns off location following, so the next fix cannot
            // pull the map away.
            enableUpdateLocation = !mapHasMoved;

            dontRefreshAfterSearch = true;

            // A kept search position is centered directly. Otherwise dynamicCenterMap is used
            // below, and only when an address came back.
            if (!enableUpdateLocation) {
                mMapController.setCenter(new GeoPoint(searchLat, searchLon));
            }
            if(searchAddress != null) {
                tvCenter.setText(searchAddress);
                AutoCompleteTextView tv = (AutoCompleteTextView)findViewById(R.id.acAddress);
                if(tv != null) {
                    tv.setText(searchAddress);
                }
                gPt = new GeoPoint(searchLat, searchLon);
                if(!mapHasMoved) {
                    dynamicCenterMap(gPt);
                }
            }

            if (menuViewOpen) {
                toggleLeftMenu();
            }

        } else if(requestCode == 1 && resultCode == RESULT_OK && data != null) {

            // Booking results are only handled on RESULT_OK with data.
            Model.currentState = Model.SessionState.SearchingForTaxi;
            // rlTimeDisplay is only looked up in ekstra mode, so it can be null here.
            if(rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
            Settings objSetting = Settings.getInstance(getApplicationContext());

            searchLat = data.getDoubleExtra("latitude", searchLat);
            searchLon = data.getDoubleExtra("longitude", searchLon);
            String story = data.getStringExtra("location");
            // A missing extra counts as a completed booking.
            completeBool = data.getBooleanExtra("bookComplete", true);

            gPt = new GeoPoint(searchLat, searchLon);
            dynamicCenterMap(gPt);

            // Stores the pickup and marks the booking as "true" in the database. onCreate reads
            // that status back to restore state 3 after a restart.
            if (completeBool) {
                myLayout.setVisibility(View.GONE);
                objSetting.setLat(String.valueOf(searchLat));
                objSetting.setLon(String.valueOf(searchLon));
                objSetting.setLocation(story);
                mActivityState = 3;
                db.updateStatus(objSetting.getEmail(), objSetting.getPassword(), "true");
            }
            else
            {
                if (mActivityState == 3) {
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    // The same button keeps its image, but its view id switches between
                    // cancel_taxi_button and book_now_button.
                    btnBookNow.setId(R.id.cancel_taxi_button);

                    txbButtonText.setText(getResources().getString(R.string.btn_canceltaxi_str).toString());
                    tvCenter.setVisibility(View.GONE);
                } else {
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str).toString());
                }
            }
            if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                refreshNearestTaxiTime();
                onGetNearestTaxiTime();
            }

            // onStatus first runs after 1 s, then every repeatInterval (10 000 ms) on the Timer's
            // own thread, not the UI thread.
            repeatTask = new Timer();
            repeatTask.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onStatus();
                }
            }, 1000L, repeatInterval);

            // Skips the remaining branches once the booking result is handled.
            return;
       } else if (requestCode == 5 && resultCode == RESULT_OK) {
           searchLat = data.getDoubleExtra("latitude", searchLat);
           searchLon = data.getDoubleExtra("longitude", searchLon);
           dynamicCenterMap(new GeoPoint(searchLat, searchLon));
           alertOnRateRide = false;
       } else if (requestCode == 13 && resultCode == RESULT_OK) {
           // Passes the finished-ride extras on. The rating result comes back as request 5.
           Intent intent = new Intent(this, RateRideDialog.class);
           intent.putExtras(data);
           startActivityForResult(intent, 5);
       }
    } //---onActivityResult


    //! OnCreate method - called every time when activity becomes active on the screen
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("Location", "OnCreate");

        // The map follows the device by default until a search turns this off.
        enableUpdateLocation = true;

        // Control google services availbility
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());

        // Only prompts the user. Startup continues even when Play Services is missing.
        if (result != ConnectionResult.SUCCESS) {
                googleAPI.makeGooglePlayServicesAvailable(this);
        }

        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.d("FacebookSDK", "onInitialited");

            }
        });

        facebookLogger = AppEventsLogger.newLogger(getApplicationContext());
        facebookLogger.logEvent("MainActivity onCreate");
        androidId = new AndroidId(this);

        String PREMISSION_ARRAY[] = {Manifest.permission.ACCESS_FINE_LOCATION};
        if(permission.hasPermissions(PREMISSION_ARRAY))
            permission.requestMultiplePermissions(PREMISSION_ARRAY, 1340);

        // The thresholds must be loaded before the thread starts so that it uses the configured
        // values.
        if (threadLocationUpdate == null)
        {
            distanceMovedUpdateThreshold = AppSettings.getDistanceMovedUpdateThreshold();
            threadUpdateRefreshTime = AppSettings.getLocationUpdateAllowRefreshTime();
            CreateAndStartThreadLocationUpdate();
        }

        // Lifts StrictMode checks on the main thread, so disk and network calls made there are not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthE = size.x;
        heightE = size.y;
        Intent receivedIntent = getIntent();
        // Every extra has a default when no intent or extras exist. If extras exist but latitude
        // or longitude is absent, Bundle.getDouble returns 0.0, not the default position.
        mActivityState = receivedIntent == null ? 0 : receivedIntent.getIntExtra("com.solteno.CONNECTION_STATE", 0);
        completeBool = (receivedIntent == null || receivedIntent.getExtras() == null) ? false : receivedIntent.getExtras().getBoolean("completetomain");
        enableLoginLogout = (receivedIntent == null || receivedIntent.getExtras() == null) ? true : receivedIntent.getBooleanExtra("enableLoginLogout", true);
        double lat             = (receivedIntent == null || receivedIntent.getExtras() == null) ? Double.valueOf(AppSettings.getDefaultLat()) : receivedIntent.getExtras().getDouble("latitude");
        double lon             = (receivedIntent == null || receivedIntent.getExtras() == null) ? Double.valueOf(AppSettings.getDefaultLon()) : receivedIntent.getExtras().getDouble("longitude");
        // This can be null when extras exist without "location".
        String story           = (receivedIntent == null || receivedIntent.getExtras() == null) ? "" : receivedIntent.getExtras().getString("location");

        db = new DatabaseHandler(this);
        // Get local setting object instance
        final Settings objSetting = Settings.getInstance(this);

        // Must come before any findViewById call and before initializeOSMap.
        setContentView(R.layout.activity_main);


        layout_parent_main = findViewById(R.id.layout_parent_main);
        // Runs on every layout pass, so the system UI is hidden again after each relayout.
        layout_parent_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideSystemUIWithDelay();
            }
        });

        locateMeButton = (ImageButton) findViewById(R.id.locateMeButton);
        // Turns following back on. It marks the known fix if one exists, otherwise it asks for a
        // location.
        locateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapHasMoved = false;
                enableUpdateLocation = true;
                if(myTrueLocation != null) {
                    markMyLocation();
                }
                else {
                    showMyLocation();
                }
            }
        });
        callCenterButton = (ImageButton) findViewById(R.id.callCenterButton);

        if(AppSettings.getEnableCallCenterButton()) {
            callCenterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + AppSettings.getCallCenterPhoneNumber()));
                    startActivity(intent);
                }
            });
            callCenterButton.setVisibility(View.VISIBLE);
        } else {
            callCenterButton.setVisibility(View.GONE);
        }

        if(AppSettings.getHideGpsIconeIfNoLocation())
        {
            locateMeButton.setVisibility(View.GONE);
        }
        initializeOSMap();

        SendMessageTask sendTask = new SendMessageTask(MainActivity.this, getApplicationContext());
        String deviceIdentifier = "";
        // The device identifier is only read with phone state permission. Otherwise it stays ""
        // and the check below depends on the email alone.
        if(permission.checkReadPhoneStatePermission()) {
            try {
                deviceIdentifier = androidId.getAndroidId();

                if (deviceIdentifier.compareTo("") != 0 || objSetting.getEmail().compareTo("") != 0) {
                    if(AppSettings.getEnableEkstraMode())
                    {
                        AddAnonymousAppUserLocallyForEkstra aauFeK = new AddAnonymousAppUserLocallyForEkstra();
                        aauFeK.setDeviceType("android").setImei(deviceIdentifier);
                        // The thread pool lets this task run alongside sendTask2 instead of
                        // waiting on the serial executor. Each request gets its own
                        // SendMessageTask because an AsyncTask instance can execute only once.
                        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aauFeK);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (deviceIdentifier.compareTo("") != 0 || objSetting.getEmail().compareTo("") != 0) {
            SendMessageTask sendTask2 = new SendMessageTask(this, getApplicationContext());
            // Salji AddAppUser
            if (AppSettings.getEnableEkstraMode()){
                AddAppUserLocallyForEkstra aauFeK = new AddAppUserLocallyForEkstra();
                    aauFeK.setName(objSetting.getName())
                            .setSurname(objSetting.getSurname())
                            .setPhone(objSetting.getMobile())
                            .setEmail(objSetting.getEmail())
                            .setPassword(objSetting.getPassword())
                            .setDeviceToken("")
                            .setDeviceType("android")
                            .setImei(deviceIdentifier)
                            .setEkstraIdAppUser(objSetting.getEkstraIdAppUser());
                sendTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aauFeK);
            }
        }
        searchLat = Double.parseDouble(AppSettings.getDefaultLat());
        searchLon = Double.parseDouble(AppSettings.getDefaultLon());

        // Outside ekstra mode rlTimeDisplay stays null.
        if (AppSettings.getEnableEkstraMode())rlTimeDisplay = (RelativeLayout) findViewById(R.id.rlTimeDisplay);
        tvCenter = findViewById(R.id.tvCenter);
        tvStatusDisplay = (TextView) findViewById(R.id.tvStatusDisplay);
        View subDetailsLayout = findViewById(R.id.llBookActive);
        subDetailsLayout.setVisibility(View.GONE);

        myLayout= (LinearLayout) findViewById(R.id.myLayout);
        llStatusDisplay =  (LinearLayout) findViewById(R.id.llStatusDisplay);

        btnBookNow = (ImageButton) findViewById(R.id.btnBookNow);
        // Tints the button while pressed and clears the tint on release. Returning false lets the
        // click listener still fire.
        btnBookNow.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        float lighten = 10;
                        v.getBackground().setColorFilter(ColorFilterGenerator.adjustHue(lighten));
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        btnOpenMenu = (ImageButton) findViewById(R.id.btnOpenMenu);
        Button loginBtn = (Button) findViewById(R.id.btnLogin);
        settingBtn = (Button) findViewById(R.id.btnSetting);

        frameMap = (FrameLayout) findViewById(R.id.framelayoutMap);

        // For a logged-in user, or when anonymous orders are on, a stored "true" status restores
        // the active booking state.
        if (Settings.getInstance(getApplicationContext()).getLoginActive() || AppSettings.getEnableAnonymousOrders()) {
            // Then check booking
            if (db.getStatus().equals("true")) {
                mActivityState = 3;
            }
            // Change Sign in button :
            loginBtn.setText(getResources().getString(R.string.logout).toString());
            // The view id switches with the label, so one listener serves both login and logout.
            loginBtn.setId(R.id.logout_button);
        } else {
            loginBtn.setText(getResources().getString(R.string.login).toString());
            loginBtn.setId(R.id.login_button);
        }
        loginBtn.setOnClickListener(this);
        btnBookNow.setOnClickListener(this);
        btnOpenMenu.setOnClickListener(this);

        // The id is changed after the listener is set. The shared listener sees the new id.
        btnOpenMenu.setId(R.id.book_now_frame_layout_button);

        gps = new FusedLocationTracker(MainActivity.this, this, layout_parent_main);

        // Centers the map on the last known fix when there is one. A null location leaves the map
        // as it is.
        gps.getLastKnownLocation(new FusedLocationTracker.FusedLocationTrackerInterface() {
            @Override
            public void onLocationReceived(Location location) {
                if(location != null)
                {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    dynamicCenterMap(new GeoPoint(latitude, longitude));
                }
            }
        });

        txbButtonText = (TextView) findViewById(R.id.txbButtonTitle);

        // Same handling as the booking result, but with the values taken from the launch intent.
        if (completeBool) {
            myLayout.setVisibility(View.GONE);
            objSetting.setLat(String.valueOf(lat));
            objSetting.setLon(String.valueOf(lon));
            objSetting.setLocation(story);
            mActivityState = 3;
            db.updateStatus(objSetting.getEmail(), objSetting.getPassword(), "true");
        }
        else
        {
            if (mActivityState == 3) {
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.cancel_taxi_button);

                txbButtonText.setText(getResources().getString(R.string.btn_canceltaxi_str).toString());
                tvCenter.setVisibility(View.GONE);
            } else {
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str).toString());
            }
        }
        if(AppSettings.getEnableRequestCategories()) {
            requestCategories();
        }

        if(!AppSettings.getEnableAdminMode())
        {
            initLeftMenu();
        }
        else
        {
            initLeftMenuAdmin();
        }

        // Firebase must be initialized before the messaging topic subscription.
        FirebaseApp.initializeApp(MainActivity.this);
        FirebaseMessaging.getInstance().subscribeToTopic("alerts");
        Braintree.getClientToken();

        if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
            refreshNearestTaxiTime();
            onGetNearestTaxiTime();
        }
        showGDPRConsentDialog();
    } //---OnCreate

    /**
     * Only shown to users with a stored email. Any button press stores "neverShowAgain" in the
     * "GDPR" preferences, so the dialog appears until the first answer.
     */
    private void showGDPRConsentDialog(){
        if(!Settings.getInstance(this).getEmail().isEmpty()) {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("GDPR", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (!settings.getBoolean("neverShowAgain", false)) {
                showHapticDialog(getString(R.string.gdprTitle), getString(R.string.gdprMessage), HapticDialog.HapticDialogButtonType.Confirm,
                        new HapticDialogResultListener() {
                            @Override
                            public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType,
                                                        Object data) {
                                if (editor != null) {
                                    editor.putBoolean("neverShowAgain", true);
                                    editor.apply();
                                }
                            }
                        }, HapticDialog.HapticDialogType.DoNothing, null);
            }
        }
    }


    /**
     * Posts to the UI thread, so it can be called from background tasks. Example: 3 unread
     * messages give "<label> (3)", and 0 or less gives the plain label.
     */
    public void setMessageButtonNumber(final int msgs_unread)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button lblMessage = (Button) findViewById(R.id.message_btn);

                if (msgs_unread > 0) {
                    lblMessage.setText( String.format("%s (%s)",
                            getResources().getText(R.string.btn_messages_text),
                            Integer.toString(msgs_unread) ));
                } else {
                    lblMessage.setText(getResources().getText(R.string.btn_messages_text));
                }
            }
        });
    }
} //---Main activity
