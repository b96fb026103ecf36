package com.solteno;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.appevents.AppEventsLogger;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.permission.Permission;
import com.solteno.requests.AddAnonymousAppUserLocallyForEkstra;
import com.solteno.requests.GetInformationAboutUnit;
import com.solteno.requests.TaxiMessage;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.solteno.util.ApplicationUpdater;
import com.solteno.util.CompanyTariff;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import java.util.ArrayList;
import java.util.Timer;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class MainActivity extends ActivityConnected implements
        SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener,
        GPSTracker.OnGPSTracker,
		SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface
{

    private static final int BOOKNOW_BUTTON = R.id.book_now_button;
    private static final int BTNBOOKNOW_FRAMELAYOUT = R.id.book_now_frame_layout_button;
    private static final int CANCELTAXIWITHCUSTOMER_BUTTON = R.id.cancel_taxi_with_customer_button;
    private static final int CANCELTAXI_BUTTON = R.id.cancel_taxi_button;
    private static final int DIDNTGETTAXI_BUTTON = R.id.didnt_get_taxi_button;
    private static final int LOGIN_BUTTON = R.id.login_button;
    private static final int LOGOUT_BUTTON = R.id.logout_button;
    /**
     * This resolves to the same view id as BTNBOOKNOW_FRAMELAYOUT, so both constants cannot be
     * separate cases in one switch.
     */
    private static final int OPENMENU_BUTTON = R.id.book_now_frame_layout_button;

    private double searchLon;
    private double searchLat;
    private String searchAddress;

    private String unitId;
    private String carPlate;
    private String driverGsm;
    private String arrivalTime;
    private int mActivityState = 0;
    int i = 0;

    FusedLocationTracker gps;
    private CompanyTariff companyTariff;
    boolean enableUpdateLocation = false;
    boolean locateMe = true;
    boolean isLocationBtnPress = false;

    private AndroidId androidId;

    Location tmpLocation;
    Location _selectedLocation;
    Location lastUpdatedLocation;
    Location location;
    Location locationI;

    boolean addressFocused;
    boolean addressSelected;
    boolean destinationFocused;
    boolean destinationSelected;

    private ImageButton btnBookNow;
    private Button btnLoginLogout;
    private ImageButton btnOpenMenu;
    ImageButton callCenterButton;
    ImageButton ibCallDriver;
    ImageButton locateMeButton;
    private Button settingBtn;

    ItemizedIconOverlay<OverlayItem> currentLocationOverlay;
    ItemizedIconOverlay<OverlayItem> customerLocationOverlay;
    ItemizedIconOverlay<OverlayItem> selectedAddressOverlay;
    ItemizedIconOverlay<OverlayItem> selectedDestinationOverlay;
    ItemizedIconOverlay<OverlayItem> taxiDrivingToMeOverlay;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay5;
    ArrayList<OverlayItem> items;
    UnitMarker[] sortedMarkers;

    DatabaseHandler db;
    private boolean driverMarkerOpened;
    private Polyline estimatedPath;
    private Polyline myPath;
    AppEventsLogger facebookLogger;
    FrameLayout frameMap;
    GeoPoint gPt;
    int heightE;
    int widthE;

    ImageView ivDriverImage;
    ImageView ivPullUpArrow;
    RelativeLayout layout_parent_main;
    LinearLayout llDriverMain;
    LinearLayout llStatusDisplay;
    private IntentFilter mIntent;

    private View menuView;
    private View menuViewLayout;
    private int menuViewLeft;
    private boolean menuViewOpen;
    private int menuViewRightMargin;

    LinearLayout myLayout;
    LinearLayout order_canceled_dialog;
    LinearLayout rate_ride_dialog;
    RatingBar ratingBarAverageRide;
    Timer repGetTaxiNum;
    Timer repeatTask;
    RelativeLayout rlTimeDisplay;
    View searchingView;
    Thread threadLocationUpdate;

    TextView tvAverageRating;
    TextView tvAverageRatingTag;
    TextView tvCarModel;
    TextView tvCarModelTag;
    TextView tvCarPlate;
    TextView tvCarPlateTag;
    TextView tvDriverName;
    private TextView tvStatusDisplay;
    TextView tvUnitId;
    TextView tvUnitIdTag;
    private TextView txbButtonText;
    View view;

    private boolean enableLoginLogout = true;
    boolean isNotifyCustomerInCar = false;
    boolean isNotifyBookComplete = false;
    boolean isNotifyDriverArrived = false;

    boolean callCancel = false;

    private String arrivalTimeOld = "";
    private String taxiOnWay = "0";
    boolean refreshCountdown = false;
    private String customerInCar = "0";
    private String bookComplete = "0";

    private boolean completeBool;
    private GetCentralLocation gcl = null;
    int previousStatus = 0;
    int currentStatus = 0;

    MapView mMapView = null;
    MapController mMapController;
    int repeatInterval = 10000;

    public static int idTarget;

    Location myTrueLocation;
    private String searchDestinationAddress = "";
    private double searchDestinationLat = 0;
    private double searchDestinationLon = 0;
    boolean searchAddressUnderDisplay = false;

    private double latitude = 0;
    private double longitude = 0;
    private double bookedTargetLat = 0;
    private double bookedTargetLon = 0;
    private double myAssignedTaxiLat = 0;
    private double myAssignedTaxiLon = 0;
    private boolean driverAtLocation = false;

    public static boolean alertOnRateRide;
    LocationManager locationManager;

    private boolean bookingNow = true;

    /**
     * Static fields outlive this activity instance and keep their values when it is recreated.
     */
    private static boolean targetUnhandled;

    NotificationManager mNotificationManager;

    boolean alertOn = false;
    int threadUpdateTime = 5000;
    int threadUpdateRefreshTime = 20000;
    int threadPassedTime = 0;

    /**
     * These flags are read from the location update thread and written from the UI thread.
     * volatile makes each write visible to the other thread.
     */
    volatile boolean shouldUpdateTimeThreadRun = true;
    volatile boolean canUpdateLocationByTime = false;

    double distanceMovedFromLastLocationUpdate = 0;
    double distanceMovedUpdateThreshold = 20;

    public static boolean returnedFromBooking = false;

    private boolean didntGetTaxiClicked = false;
    private boolean estimatedRouteDrawn = false;

    GeoPoint last_centered = null;
    LoadingDialog loadingDialog = new LoadingDialog(this);
    Permission permission = new Permission(this);
    public static ArrayList<String> vehicleCategories, driverCategories;

    ApplicationUpdater applicationUpdater;

    public static boolean mapHasMoved = false;

    private boolean zoomToLocationAfterDynamicCenter = false;
    private int zoomToHeight= 17;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The extra is expected to hold the message type at [0] and a numeric count at [1]. A
            // non-numeric [1] makes parseInt throw NumberFormatException.
            String[] status = intent.getStringArrayExtra("messageReceived");
            Log.d(TAG, "Status: " + status[0]);
            if(status[0] != null) {
                if (status[0].equals("message")) {
                    Toast.makeText(getApplication(), status[1], Toast.LENGTH_LONG).show();
                    setMessageButtonNumber(Integer.parseInt(status[1]));
                }
            }

        }
    };
    private boolean dontRefreshAfterScroll = false;
    private boolean dontRefreshAfterSearch = false;

    private DelayedMapListener mDelayedMapListened = new DelayedMapListener(new MapListener()
    {
        @Override
        public boolean onScroll(ScrollEvent event)
        {
            // In Ekstra mode the time labels are hidden as soon as the map moves, because their
            // value belonged to the old centre.
            if(AppSettings.getEnableEkstraMode()) {
                TextView tvTimeDisplay = findViewById(R.id.tvTimeDisplay);
                TextView tvMinTag = findViewById(R.id.tvMinTag);

                if(tvTimeDisplay != null && tvMinTag != null) {
                    tvTimeDisplay.setVisibility(View.GONE);
                    tvMinTag.setVisibility(View.GONE);
                }
            }

                Log.d("DelayedMapListener", "onScroll");
                // A scroll caused by dynamicCenterMap is followed by a zoom, and that zoom
                // refreshes through onZoom. Copying the flag here makes refreshMapViews skip its
                // central-location request once, so it is not sent twice.
                dontRefreshAfterScroll = zoomToLocationAfterDynamicCenter;

                refreshMapViews();

                if(AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                    onGetNearestTaxiTime();
                }
            mapHasMoved = true;

            // The flag is cleared before zoomTo, so the zoom runs only once per dynamicCenterMap
            // call.
            if(zoomToLocationAfterDynamicCenter)
            {
                zoomToLocationAfterDynamicCenter = false;
                mMapController.zoomTo(zoomToHeight);
            }

            return false;
        }

        @Override
        public boolean onZoom(ZoomEvent event)
        {
            // Refreshes are skipped while an animation is running. Zooms started by
            // dynamicCenterMap are animated, so only settled zoom levels reach refreshMapViews.
            if(!mMapView.isAnimating()) {

                Log.d("DelayedMapListener", "onZoom");
                // A zoom always refreshes. Any skip left over from a scroll is dropped here.
                dontRefreshAfterScroll = false;
                refreshMapViews();

                if(AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                    onGetNearestTaxiTime();
                }
            }

            return false;
        }
    });

    private interface HapticDialogResultListener
    {
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type, Object tag);
    }

    private HapticDialogResultListener hapticDialogResultListener = new HapticDialogResultListener()
    {
        @Override
        public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type, Object tag)
        {
            if(type == HapticDialog.HapticDialogType.Login)
            {
                if(response == HapticDialog.HapticDialogResponse.Yes)
                {
                    Intent intent = new Intent(MainActivity.this, ActivityLogin.class);
                    startActivityForResult(intent, 0);
                }
            }
            else if(type == HapticDialog.HapticDialogType.CancelTaxi)
            {
                if (response == HapticDialog.HapticDialogResponse.Yes)
                {
                    // Login/logout is unlocked before the cancel request goes out, and the booking
                    // panels are switched back to the order buttons.
                    callCancel = true;
                    enableLoginLogout = true;
                    btnLoginLogout.setEnabled(enableLoginLogout);

                    callFromCancelDialog();
                    findViewById(R.id.llBookingCancelButton).setVisibility(View.GONE);
                    findViewById(R.id.llBookingButtons).setVisibility(View.VISIBLE);
                    findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
                }
                else if(response == HapticDialog.HapticDialogResponse.No)
                {
                    callCancel = false;
                }
            }
            else if(type == HapticDialog.HapticDialogType.RemoveFrameMapView)
            {
                if (response == HapticDialog.HapticDialogResponse.Neutral)
                {
                    frameMap.removeView(view);
                }
            }
            else if(type == HapticDialog.HapticDialogType.OrderCancelled)
            {
                if (response == HapticDialog.HapticDialogResponse.Neutral)
                {
                    frameMap.removeView(view);
                    onGetData();
                }
            }
            else if(type == HapticDialog.HapticDialogType.DidntGetTaxi)
            {
                if (response == HapticDialog.HapticDialogResponse.Yes)
                {
                    callCancel = true;
                    enableLoginLogout = true;
                    btnLoginLogout.setEnabled(enableLoginLogout);
                    // This records that the cancel came from the didn't-get-taxi path rather than
                    // the plain cancel dialog.
                    didntGetTaxiClicked = true;

                    callFromCancelDialog();
                }
                else if(response == HapticDialog.HapticDialogResponse.No)
                {
                    didntGetTaxiClicked = false;
                }
            }
            else if(type == HapticDialog.HapticDialogType.CloseApp)
            {
                if(response == HapticDialog.HapticDialogResponse.Yes)
                {
                    // The home screen is brought up before finish(), so the app closes to the
                    // launcher instead of returning to an earlier activity.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }
            }
            else if(type == HapticDialog.HapticDialogType.OrderOnSelectedRide)
            {
                // For this dialog type the tag must be a String, or the cast throws
                // ClassCastException.
                if(response == HapticDialog.HapticDialogResponse.Yes && tag != null)
                {
                  bookNow((String) tag);
                }
            }
            else if(type == HapticDialog.HapticDialogType.ConfirmDifferentLocation)
            {
                if (response == HapticDialog.HapticDialogResponse.Yes)
                {
                    bookNow(null);
                }
            }
        }
    };

    private boolean isFirstLocationChange = true;

    private View.OnClickListener followLinkOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Uri uri = Uri.parse(getResources().getString(R.string.company_website));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    Location[] _locationsClean = null;
    private boolean driverImageSet = false;
    private boolean viewRemoved = false;

    private boolean isSearchingMarkerShowing = false;
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> markerListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
          @Override
          public boolean onItemSingleTapUp(int index, OverlayItem item) {


              // Only items titled "CarMarker" react. Other overlay items fall through and leave
              // the tap unconsumed.
              if(item.getTitle().compareTo("CarMarker") == 0 )
              {
                  // The map centres on the car even when marker clicks are disabled; only the unit
                  // lookup is skipped.
                  mMapController.animateTo(item.getPoint());
                  if(!AppSettings.getEnableMarkerClickable())
                      return false;

                    Log.d("markerListener", item.getSnippet());

                  // The snippet carries the unit identifier sent to GetInformationAboutUnit.
                  String address = item.getSnippet();
                  SendMessageTask sendMessageTask = new SendMessageTask(MainActivity.this, getApplicationContext());
                  TaxiMessage message = new GetInformationAboutUnit(address);
                  sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
              }

              return false;
          }

          @Override
          public boolean onItemLongPress(int i, OverlayItem overlayItem) {
              return false;
          }
      };

    int sentSearchRequest = 0;

    private DelayedMapListener mDelayedListener = new DelayedMapListener(new MapListener() {
        @Override
        public boolean onScroll(ScrollEvent pEvent) {
            AutoCompleteTextView acv = null;
            // The map centre is reverse-geocoded into the pickup field while it has focus, and
            // into the destination field otherwise.
            if(addressFocused) {
                acv = findViewById(R.id.acAddress);
            } else {
                acv = findViewById(R.id.acDestination);
            }

            final AutoCompleteTextView finalAcv = acv;
            GetLocationByCoordinates getLocationByCoordinates = new GetLocationByCoordinates(getApplicationContext(), acv, MainActivity.this, new GetLocationByCoordinates.GetLocByCoordInterface() {
                @Override
                        public void onLocationFound(String address)
                        {
                            // The callback may run after the view lookup returned null, so the
                            // text is set only when the field exists.
                            if (finalAcv != null) {
                                    finalAcv.setText(address);
                            }
                        }
                    });
            Location location = new Location("tmp");
            location.setLatitude(mMapView.getMapCenter().getLatitude());
            location.setLongitude(mMapView.getMapCenter().getLongitude());
            getLocationByCoordinates.getLocationByCoordinate(location);
        return false;
        }

        @Override
        public boolean onZoom(ZoomEvent pEvent) {
            return false;
        }
    });

    /**
     * These indices follow the order of getCompoundDrawables(): left, top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private EditText.OnTouchListener onDrawableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            EditText searchFromET = (EditText) v;
            if(event.getAction() == MotionEvent.ACTION_UP) {
                // The field must have a right compound drawable, or this throws
                // NullPointerException. A lift inside the drawable's width from the right edge
                // clears the text and hides the icon, and returning true consumes the event.
                if(event.getRawX() >= (searchFromET.getRight() - searchFromET.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    searchFromET.setText("");
                    searchFromET.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(0);
                    return true;
                }
            }

            return false;
        }
    };


	private TextView tvCenter;

    private static final String TAG = "MainActivity";

    static final int MIN_DISTANCE = 150;
    private float x1,x2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Request codes 1340, 1341 and 1343 must match the codes used when the permissions
            // were requested.
            case 1340:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initializeOSMap();
                    if (permission.checkReadPhoneStatePermission())
                    {
                        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
                        Settings settings = Settings.getInstance(this);
                        String deviceId = androidId.getAndroidId();
                        // Anonymous Ekstra registration is sent only in Ekstra mode, and only when
                        // a device id or an email is available.
                        if ((deviceId.compareTo("") != 0 || settings.getEmail().compareTo("") != 0)
                                && AppSettings.getEnableEkstraMode())
                        {
                            AddAnonymousAppUserLocallyForEkstra message = new AddAnonymousAppUserLocallyForEkstra();
                            message.setDeviceType("android").setImei(deviceId);
                            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                        }
                    }
                    if (permission.checkFineLocationPermission())
                    {
                        // The tracker is created once and reused, so a repeated grant does not
                        // start a second tracker.
                        if (gps == null)
                        {
                            gps = new FusedLocationTracker(getApplicationContext(), this, layout_parent_main);
                        }
                        gps.getLocation();
                    }
                }
                break;
            case 1341:
                // The update check runs whatever the user answered.
                applicationUpdater.checkForUpdate();
                break;
            case 1343:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The driver is called only when the permission was granted. A denial does
                    // nothing.
                    callDriver();
                }
                break;
            default:
                break;
        }
    }

    private void dynamicCenterMap(GeoPoint point, int zoomToHeight)
    {
        // The pan runs first and the zoom is deferred. onScroll in mDelayedMapListened sees the
        // flag once the pan has settled and only then calls zoomTo, so the pan and the zoom do not
        // animate over each other.
        dynamicCenterMap(point);
        this.zoomToHeight = zoomToHeight;
        // The flag is raised only when the zoom level actually differs, so an equal level causes
        // no extra zoom.
        if (mMapView.getZoomLevel() != zoomToHeight)
        {
            zoomToLocationAfterDynamicCenter = true;
        }
    }

    private void dynamicCenterMap(GeoPoint last_centered)
    {
        // The field keeps the requested, unshifted point. The reassignments below change only the
        // parameter, which is used for the log line.
        this.last_centered = last_centered;
        // While previousStatus is 0 or 1 the map centres exactly on the point. The shifted
        // centring only applies to later statuses.
        if (previousStatus <= 1)
        {
            mMapController.animateTo(last_centered);
            Log.d("dynamicCenterMap",
                    "!centerLow animated to " + last_centered.getLatitude() + ", " + last_centered.getLongitude());
            return;
        }

        if (!AppSettings.getUseOldTaxiInfoDisplay())
        {
            GeoPoint shiftedPoint = null;
            try
            {
                // Offset the target by a fixed number of screen pixels (0 horizontally, -80 vertically)
                Point screenSize = new Point();
                // Offset the target vertically on screen. Degrees per pixel come from the visible
                // span. For example, with a 1920 px tall screen where bottomRight latitude is
                // 0.0192 below topLeft, -80 * (-0.0192) / 1920 = +0.0008, so the map centres
                // 0.0008 degrees north and the target sits 80 px below the centre. The longitude
                // term is always 0.
                getWindowManager().getDefaultDisplay().getSize(screenSize);
                IGeoPoint topLeft = mMapView.getProjection().fromPixels(1, 1);
                IGeoPoint bottomRight = mMapView.getProjection().fromPixels(screenSize.x, screenSize.y);
                double shiftedLon = 0 * (bottomRight.getLongitude() - topLeft.getLongitude()) / screenSize.x
                        + last_centered.getLongitude();
                double shiftedLat = -80 * (bottomRight.getLatitude() - topLeft.getLatitude()) / screenSize.y
                        + last_centered.getLatitude();
                shiftedPoint = new GeoPoint(shiftedLat, shiftedLon);
            }
            catch (Exception e)
            {
            }

            // Any failure reading the display size or projection leaves shiftedPoint null, and the
            // map then centres on the unshifted point.
            if (shiftedPoint != null)
            {
                try
                {
                    mMapController.animateTo(shiftedPoint);
                    last_centered = shiftedPoint;
                }
                catch (Exception e)
                {
                    last_centered = shiftedPoint;
                    mMapController.animateTo(last_centered);
                }
            }
            else
            {
                mMapController.animateTo(last_centered);
            }
        }
        else
        {
            mMapController.animateTo(last_centered);
        }
        Log.d("dynamicCenterMap", "animated to " + last_centered.getLatitude() + ", " + last_centered.getLongitude());
    }

    private void refreshMapViews()
    {
        // Both skip flags are one-shot. If either is set, one GetCentralLocation request is
        // skipped and both are cleared together. The markers are rebuilt in either case.
        if (!dontRefreshAfterScroll && !dontRefreshAfterSearch)
        {
            new GetCentralLocation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            dontRefreshAfterScroll = false;
            dontRefreshAfterSearch = false;
        }
        items = new ArrayList<>();
        displaySortedMarkers();
        enableUpdateLocation = false;
    }
}
