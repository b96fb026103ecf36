package com.solteno;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solteno.activity.ActivityActiveVehicles;
import com.solteno.activity.ActivityChangeCreditCard;
import com.solteno.activity.ActivityConnected;
import com.solteno.activity.ActivityPayment;
import com.solteno.activity.ActivitySetting;
import com.solteno.activity.MessagingActivity;
import com.solteno.asynctask.GoogleAutocomplete;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.dialogs.RateAppDialog;
import com.solteno.dialogs.RateRideDialog;
import com.solteno.itemadapter.GoogleAutocompleteAdapter;
import com.solteno.model.CancelOrder;
import com.solteno.model.GetAvailableTaxiNumber;
import com.solteno.model.GetStatus;
import com.solteno.model.HelperMethods;
import com.solteno.model.Model;
import com.solteno.model.RouteSummary;
import com.solteno.permission.Permission;
import com.solteno.requests.AddAnonymousAppUserLocallyForEkstra;
import com.solteno.requests.AddAppUserLocallyForEkstra;
import com.solteno.requests.GetCanceledTargetStatus;
import com.solteno.requests.GetData;
import com.solteno.requests.GetDriverImage;
import com.solteno.requests.GetInformationAboutUnit;
import com.solteno.requests.GetRouteBetweenPoints;
import com.solteno.requests.LogOff;
import com.solteno.requests.RequestCategories;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.AddAnonymousAppUserLocallyForEkstraResponse;
import com.solteno.responses.CancelOrderResponse;
import com.solteno.responses.GetAvailableTaxiNumberResponse;
import com.solteno.responses.GetCanceledTargetStatusResponse;
import com.solteno.responses.GetDataResponseArray;
import com.solteno.responses.GetDriverImageResponse;
import com.solteno.responses.GetInformationAboutUnitResponse;
import com.solteno.responses.GetRouteBetweenPointsResponse;
import com.solteno.responses.GetStatusResponse;
import com.solteno.responses.LogOffResponse;
import com.solteno.responses.MobileAppTargetHasNoTaxiResponse;
import com.solteno.responses.RequestCategoriesResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AlternateHost;
import com.solteno.util.AndroidId;
import com.solteno.util.AnimatorHelper;
import com.solteno.util.AppSettings;
import com.solteno.util.ApplicationUpdater;
import com.solteno.util.BlurProcessor;
import com.solteno.util.Braintree;
import com.solteno.util.CompanyTariff;
import com.solteno.util.LowMemoryBitmap;
import com.solteno.util.UnitMarker;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

/**
 * Main map screen. It shows the OpenStreetMap view, holds the booking state in mActivityState
 * (Globals.BOOK_ACTIVE while a booking is active) and receives task and location callbacks
 * through the interfaces it implements.
 */
public class MainActivity extends ActivityConnected implements
        SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener,
        GPSTracker.OnGPSTracker,
		SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface
{

    /**
     * Aliases of view ids. Several buttons change their own id at runtime with setId, and onClick
     * switches on the id a view carries when clicked, so one view can reach different cases over
     * time. OPENMENU_BUTTON and BTNBOOKNOW_FRAMELAYOUT are the same id,
     * book_now_frame_layout_button, which onClick maps to toggleLeftMenu.
     */
    private static final int BOOKNOW_BUTTON = R.id.book_now_button;
    private static final int BTNBOOKNOW_FRAMELAYOUT = R.id.book_now_frame_layout_button;
    private static final int CANCELTAXIWITHCUSTOMER_BUTTON = R.id.cancel_taxi_with_customer_button;
    private static final int CANCELTAXI_BUTTON = R.id.cancel_taxi_button;
    private static final int DIDNTGETTAXI_BUTTON = R.id.didnt_get_taxi_button;
    private static final int LOGIN_BUTTON = R.id.login_button;
    private static final int LOGOUT_BUTTON = R.id.logout_button;
    private static final int OPENMENU_BUTTON = R.id.book_now_frame_layout_button;

    /**
     * Longitude half of the pickup point chosen by search, list pick or pick on the map. It
     * changes together with searchLat below, and the form's Continue and bookNow read the pair
     * rather than the map centre while the address form is open.
     */
    private double searchLon;
    /**
     * Used as the fallback in getDoubleExtra, so a result without coordinates keeps the last
     * position. onCreate seeds both from the AppSettings defaults.
     *
     * Pickup coordinates used for the green marker, the route request and the map bounds.
     */
    private double searchLat;
    //! address and coordinates for searches
    private String searchAddress;

    /**
     * Unit code of the assigned taxi, taken from status replies. The available-units loop in
     * onResponse writes each unit's title here as it goes, so outside an order it holds the last
     * unit in that reply. countdownNew and the taxi marker label treat the strings "Unknown" and
     * "null" as no value.
     */
    private String unitId;
    /**
     * Plate of the assigned taxi. Status handlers replace a plate of "0" or a single space with
     * "Unknown", and the available-units loop sets it to the string "null". Label choices and
     * countdownNew skip both strings and fall back to the unit id or a generic label.
     */
    private String carPlate;
    /**
     * Driver phone number from the latest taxi-driving-to-me status. callDriver dials it and does
     * nothing while it is null.
     */
    private String driverGsm;
    /**
     * Time left until arrival as two numbers around a colon, counted down once a second by
     * countdown and countdownNew. It starts empty, so contains(":") is false and no countdown can
     * start before a status reply supplies a value.
     */
    private String arrivalTime = "";
    //! Activity states
    /**
     * This is set to 1 whenever a cancellation returns the screen to booking.
     *
     * Compared with 3 to block login and logout.
     */
    private int mActivityState = Globals.NOT_LOGGED_IN;
    int i = 0;

    // GPS tracker class
    FusedLocationTracker gps;
    /**
     * Tariff delivered by onPriceListUpdated. When it is present, bookNow passes its PriceKm and
     * StartFee to the booking screen; while it is null, those two extras are left out of the
     * intent.
     */
    private CompanyTariff companyTariff;
    //Location Stuff
    boolean enableUpdateLocation = false;
    /**
     * Cleared whenever the map is pinned to a booking or a taxi (onResume with an active booking,
     * onDrivingResponse, locationUpdate).
     */
    boolean locateMe = true;
    /**
     * Read by the Book now and Continue checks. While it is false and the map has not moved, a
     * pickup address that contains the autobuska_stanica string skips the 50 m distance check.
     */
    boolean isLocationBtnPress = false;

    //Device ID
    private AndroidId androidId;

    /**
     * Position last passed to locationUpdate, built from latitude and longitude. It is compared
     * with the map centre to decide whether the map must be recentred.
     */
    Location tmpLocation;
    /**
     * Reference point reused by getDistanceFromMe. It is created on the first call and refreshed
     * from SendMessageTask's static coordinates on every call, so it always reflects the last
     * centre lookup.
     */
    Location _selectedLocation;
    /**
     * Fix accepted at the last throttled update in onGPSReceived. While it is null the distance
     * moved counts as 0, so the first update then depends on the time grant alone.
     */
    Location lastUpdatedLocation;
    /**
     * Scratch Location objects for the comparator in sortUnitMarkersByDistance. It creates them on
     * first use and overwrites their coordinates on each comparison.
     */
    Location location;
    Location locationI;

    /**
     * Which field a pick on the map fills. The pick-on-map button copies the fields' focus into
     * addressFocused and destinationFocused; a field regaining focus, Continue and Back clear
     * both. mPickOnMapListener fills the pickup while addressFocused is true and the destination
     * otherwise, and the autocomplete list stays hidden while either is set.
     */
    boolean addressFocused;
    /**
     * Set when the user picks a suggestion for that field; the autocomplete callback keeps
     * refreshing the list until both picks are made. Back and a placed order reset both.
     */
    boolean addressSelected;
    boolean destinationFocused;
    boolean destinationSelected;

    /**
     * Main action button. Its id is switched among book_now_button, cancel_taxi_button and
     * didnt_get_taxi_button together with its label, so onClick routes a press by the role the
     * button has at that moment.
     */
    private ImageButton btnBookNow;
    /**
     * Login or logout entry of the side menu, built by initLeftMenu or initLeftMenuAdmin. Its id
     * is switched between login_button and logout_button with its text, and redrawLoginUi and the
     * cancel and complete paths use it, so a menu must be built before them.
     */
    private Button btnLoginLogout;
    private ImageButton btnOpenMenu;
    ImageButton callCenterButton;
    /**
     * Call button in the driver panel; looked up again each time onTaxiDrivingToMeResponse
     * rebuilds that panel, and shown only when the status carries a driver number.
     */
    ImageButton ibCallDriver;
    ImageButton locateMeButton;
    private Button settingBtn;

    /**
     * Each overlay is kept in a field so its handler can remove the previous instance before
     * adding a rebuilt one; only one copy of each then stays on the map.
     */
    ItemizedIconOverlay<OverlayItem> currentLocationOverlay;
    ItemizedIconOverlay<OverlayItem> customerLocationOverlay;
    ItemizedIconOverlay<OverlayItem> selectedAddressOverlay;
    ItemizedIconOverlay<OverlayItem> selectedDestinationOverlay;
    ItemizedIconOverlay<OverlayItem> taxiDrivingToMeOverlay;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay;
    ItemizedIconOverlay<OverlayItem> drivingTaxiOverlay;
    /**
     * Overlay items for the taxi markers. refreshMapViews and the data reply start a new list,
     * displaySortedMarkers fills it, and refreshNearestTaxiTime reads the marker positions from
     * it.
     */
    ArrayList<OverlayItem> items;
    /**
     * Units from the last available-units reply in nearest-N mode. displaySortedMarkers sorts it
     * in place by distance from the map centre, so after sorting the first entry is the nearest
     * unit; bookNow sends that entry's AlternateHostId in ekstra mode.
     */
    UnitMarker[] sortedMarkers;

    //! local instance of database handler
    DatabaseHandler db;
    /**
     * True while a tapped unit's info panel is open. While it is set, the free-taxi and
     * nearest-time replies leave the panel in place; onPause also keeps it. The panel's pull-up
     * animation clears it.
     */
    private boolean driverMarkerOpened;
    //Search
    private Polyline estimatedPath;
    /**
     * Route between the assigned taxi and its target during an active order; each route reply adds
     * a new polyline and removes this one.
     */
    private Polyline myPath;
    AppEventsLogger facebookLogger;
    /**
     * Container for the single bottom panel kept in view. Handlers remove the panel in view from
     * it before adding a newly inflated one.
     */
    FrameLayout frameMap;
    //OSM Variables
    GeoPoint gPt;
    /**
     * Display size in pixels, read once in onCreate.
     */
    int screenHeight;
    int screenWidth;

    ImageView ivDriverImage;
    ImageView ivPullUpArrow;
    RelativeLayout layout_parent_main;
    LinearLayout llDriverMain;
    LinearLayout llStatusDisplay;
    private IntentFilter mIntentFilter;

    /**
     * Side menu inflated by initLeftMenu or initLeftMenuAdmin into layout_parent_main and parked
     * off screen by translation; toggleLeftMenu slides it in and out.
     */
    private View menuView;
    private View menuViewLayout;
    /**
     * Screen width in pixels when the menu was built. With menuViewRightMargin it gives the closed
     * position, -menuViewLeft + menuViewRightMargin, and the open offset of the menu button,
     * menuViewLeft - menuViewRightMargin.
     */
    private int menuViewLeft;
    /**
     * Whether the menu is slid in. toggleLeftMenu flips it, and returning from search closes an
     * open menu.
     */
    private boolean menuViewOpen;
    /**
     * 60 dp converted to pixels for the current display density.
     */
    private int menuViewRightMargin;

    /**
     * Bottom layout shown while no order is active; hidden during an order, and also hidden
     * whenever the show_driver_id resource flag is set.
     */
    LinearLayout myLayout;
    LinearLayout order_canceled_dialog;
    LinearLayout rate_ride_dialog;
    RatingBar ratingBarAverageRide;
    /**
     * Timer for idle polling, created anew by startRepeatingTask and cancelled by
     * stopRepeatingTask. A cancelled Timer cannot take new tasks, so every start needs a fresh
     * one.
     */
    Timer repGetTaxiNum;
    //! timer used for periodic update
    Timer repeatTask;
    /**
     * Minute display; it is looked up only in ekstra mode and is null otherwise, which is why
     * every use checks it.
     */
    RelativeLayout rlTimeDisplay;
    /**
     * Animated searching pin added to the map by displaySearchingMarker; kept so the same view can
     * be removed later.
     */
    View searchingView;
    /**
     * Throttle thread started by onCreate. onCreate checks it for null, so this instance starts it
     * only once.
     */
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
    /**
     * Bottom panel currently in frameMap. Most status handlers remove it, inflate a new panel into
     * this field and add that, so the field must name the panel on screen or removeView misses the
     * old one and two panels pile up. countdown and countdownNew look their text views up in it.
     */
    View view;

    /**
     * Whether the side menu's login button is enabled. It comes from the launching intent and is
     * set true again when a cancellation is confirmed and when a ride completes.
     */
    private boolean enableLoginLogout = true;
    boolean isNotifyCustomerInCar = false;
    boolean isNotifyBookComplete = false;
    /**
     * Makes the taxi-arrived dialog show once per order. onSearchingForTaxiResponse clears it, so
     * the next order can announce arrival again.
     */
    boolean isNotifyDriverArrived = false;

    /**
     * Set to true by the cancel and didn't-get-taxi confirmations, false by No;
     * callFromCancelDialog sends the cancel only while it is true.
     */
    boolean callCancel = false;

    /**
     * Last arrival time received from the server, kept apart from the counted-down arrivalTime.
     * Only a server value that differs from it replaces arrivalTime, so each poll repeating the
     * same value does not restart the countdown.
     */
    private String arrivalTimeOld = "";
    /**
     * Stage counters stored as the strings "0", "1" and "2". A stage's first status moves its
     * counter to "1", the second moves it to "2" and stores "2" in NotificationSettings. onStatus
     * compares these local values with the stored ones to decide the notify flag of the next poll;
     * cancellation and the end of an order reset all three to "0".
     */
    private String taxiOnWay = "0";
    /**
     * Guards the countdown chains: set when one starts, cleared to stop it at its next tick, and
     * cleared when a status carries an arrival time without a colon.
     */
    boolean refreshCountdown = false;
    private String customerInCar = "0";
    private String bookComplete = "0";

    /**
     * Whether the last booking completed. onCreate takes it from the completetomain extra, and the
     * booking result takes it from bookComplete with true as default.
     */
    private boolean completeBool;
    /**
     * Centre-address lookup in progress, if any. The next lookup cancels it before it starts its
     * own.
     */
    private GetCentralLocation gcl = null;
    /**
     * Order status of the previous status reply: 0 none, 1 searching, 2 taxi driving to the
     * customer, 3 customer in the taxi, 4 complete, matching the getStatus values onResponse
     * dispatches. dynamicCenterMap centres exactly while it is 0 or 1, onNoOrderResponse uses it
     * to tell a cancelled order from a finished ride, and onResume uses 3 to choose the button.
     */
    int previousStatus = 0;
    /**
     * Status set by the latest handler. While it is 0, every successful reply in onResponse clears
     * the order overlays and swaps the cancel row back to the booking buttons.
     */
    int currentStatus = 0;

    //! Map elements
    MapView mMapView = null;
    /**
     * Controller of mMapView, cast to osmdroid's MapController; set in initializeOSMap and used
     * for every pan and zoom.
     */
    MapController mMapController;
    //! interval of repeat task
    int repeatInterval = 10000;

    /**
     * Id of the current order. Static, so it can be read and written from other classes; the
     * cancel event, the canceled-target query and the rating screen all send it.
     */
    public static int idTarget;

    /**
     * Latest device fix, rebuilt on each location callback. It is null until the first fix;
     * markMyLocation dereferences it, so callers check it first, and the Book now and Continue
     * checks measure the 50 m distance from it.
     */
    Location myTrueLocation;
    /**
     * Destination text for bookNow. The text watcher copies the destination field into it on every
     * change, and Back and a placed order clear it.
     */
    private String searchDestinationAddress = "";
    private double searchDestinationLat = 0;
    private double searchDestinationLon = 0;
    /**
     * Set once onResume has shown searchAddress, so later resumes do not reset the map to that
     * address again.
     */
    boolean searchAddressUnderDisplay = false;

    // latitude
    private double latitude = 0;
    // longitude
    private double longitude = 0;
    /**
     * End point of the route reply: the customer's pickup while the taxi drives there, the
     * destination once the customer is in the taxi. 0 means unset, and the route request leaves
     * out zero points.
     */
    private double bookedTargetLat = 0;
    private double bookedTargetLon = 0;
    /**
     * Start point of the route reply: the taxi position from the latest status. 0 means unset.
     */
    private double myAssignedTaxiLat = 0;
    private double myAssignedTaxiLon = 0;
    /**
     * Whether the latest status says the driver has reached the pickup; it triggers the one-time
     * arrival dialog.
     */
    private boolean driverAtLocation = false;

    /**
     * Static, so other screens can set it. onActivityResult clears it once the rate-ride result
     * (REQUEST_RATING) comes back, or when a new order goes out.
     */
    public static boolean alertOnRateRide;
    /**
     * Looked up in onResume to ask whether the GPS provider is enabled.
     */
    LocationManager locationManager;

    /**
     * True for Book now, false for Book later. bookingClicked sets it; bookNow forwards it and, in
     * Zandra mode, picks the people-count or the preorder screen by it.
     */
    private boolean bookingNow = true;

    /**
     * Set from the canceled-target reply to choose between the unhandled and the cancelled
     * message. Static, so it is shared by every instance.
     */
    private static boolean targetUnhandled;

    /**
     * Set by showNotificationOrderCanceled; null until that has posted a notification. The cancel
     * paths use it to remove notification id 1.
     */
    NotificationManager mNotificationManager;

    /**
     * True while the in-layout dialog is visible. showHapticDialog refuses a second dialog until a
     * button press clears it, so a request made meanwhile is dropped, not queued.
     */
    boolean alertOn = false;
    /**
     * Tick of the throttle thread in ms.
     */
    int threadUpdateTime = 5000;
    /**
     * After this many ms of ticks the thread grants a time-based location update. onCreate
     * replaces the default from AppSettings before starting the thread.
     */
    int threadUpdateRefreshTime = 20000;
    /**
     * Milliseconds counted since the last grant; only the throttle thread changes it after start.
     */
    int threadPassedTime = 0;

    /**
     * Loop condition of the throttle thread; onGPSReceived also requires it before accepting an
     * update. Volatile because the UI thread and the thread share it.
     */
    volatile boolean shouldUpdateTimeThreadRun = true;
    /**
     * Time grant from the throttle thread; onGPSReceived consumes it by setting it false. Volatile
     * for the same reason.
     */
    volatile boolean canUpdateLocationByTime = false;

    /**
     * Metres between the current fix and lastUpdatedLocation, worked out in onGPSReceived.
     */
    double distanceMovedFromLastLocationUpdate = 0;
    /**
     * Metres of movement that force an update without a time grant; 20 until onCreate reads the
     * value from AppSettings.
     */
    double distanceMovedUpdateThreshold = 20;

    /**
     * Static flag; callFromCancelDialog clears it when a cancel is sent.
     */
    public static boolean returnedFromBooking = false;

    /**
     * Set when the user confirms that no taxi came. openRateRideDialog does nothing while it is
     * set, and a placed order clears it.
     */
    private boolean didntGetTaxiClicked = false;
    /**
     * False until Continue has drawn the preview route. The next Continue then books instead of
     * previewing again; removing a marker or the route clears it.
     */
    private boolean estimatedRouteDrawn = false;

    /**
     * Point last passed to dynamicCenterMap, before any offset. onTaxiDrivingToMeResponse reuses
     * it to recentre when the driver panel starts hidden.
     */
    GeoPoint last_centered = null;
    /**
     * Created with this activity at field initialisation; cancel and logoff show it, and every
     * reply to onResponse hides it.
     */
    LoadingDialog loadingDialog = new LoadingDialog(this);
    Permission permission = new Permission(this);
    /**
     * Categories from the last successful categories reply, static so other screens can read them.
     */
    public static ArrayList<String> vehicleCategories, driverCategories;

    /**
     * Created only by initLeftMenuAdmin; the 1341 permission and activity results call it.
     */
    ApplicationUpdater applicationUpdater;

    /**
     * True when a searched address should stay on screen. While it is true, enableUpdateLocation
     * is false and location updates do not recenter the map.
     *
     * Static, so the value is shared by every instance of this activity and survives its
     * recreation.
     *
     * This field is static, so it is shared by every instance. While it is true, route replies do
     * not re-centre or zoom the map.
     */
    public static boolean mapHasMoved = false;

    /**
     * Set by the two-argument dynamicCenterMap when a zoom is pending; the next settled scroll
     * performs the zoom and clears it.
     */
    private boolean zoomToLocationAfterDynamicCenter = false;
    /**
     * Zoom level that the pending zoom goes to.
     */
    private int zoomToHeight= 17;

    /**
     * Receives the local "NOW" broadcasts that onResume registers. The extra is a string array:
     * the first entry is the kind, and for "message" the second is both shown as a toast and
     * parsed as the unread count, so it must be a decimal integer or parseInt throws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The array must be present with at least one entry, since its first element is read
            // before any check.
            String[] status = intent.getStringArrayExtra("messageReceived");
            Log.d(TAG, "Status: " + status[0]);
            if(status[0] != null) {
                if (status[0].equals("message")) {
                    Toast.makeText(getApplication(), status[1], Toast.LENGTH_LONG).show();
                    // The count also labels the menu's message button through
                    // setMessageButtonNumber.
                    setMessageButtonNumber(Integer.parseInt(status[1]));
                }
            }

        }
    };
    /**
     * One-shot skip flags read by refreshMapViews. While either is set, the next settled map move
     * does not start a centre-address lookup, and that move clears both.
     */
    private boolean dontRefreshAfterScroll = false;
    private boolean dontRefreshAfterSearch = false;

    /**
     * DelayedMapListener reports each scroll or zoom once movement has settled. Programmatic pans
     * from dynamicCenterMap and setCenter count as scrolls too, so they refresh the markers and
     * set mapHasMoved just like a drag.
     */
    private DelayedMapListener mMapMoveListener = new DelayedMapListener(new MapListener()
    {
        @Override
        public boolean onScroll(ScrollEvent event)
        {
            // In ekstra mode the minute display is hidden at once; onGetNearestTaxiTime shows it
            // again with the new value.
            if(AppSettings.getEnableEkstraMode()) {
                TextView tvTimeDisplay = findViewById(R.id.tvTimeDisplay);
                TextView tvMinTag = findViewById(R.id.tvMinTag);

                if(tvTimeDisplay != null && tvMinTag != null) {
                    tvTimeDisplay.setVisibility(View.GONE);
                    tvMinTag.setVisibility(View.GONE);
                }
            }

                Log.d("DelayedMapListener", "onScroll");
                // A pan that ends a two-step dynamicCenterMap skips the address lookup, since the
                // deferred zoom follows and its onZoom does the lookup.
                dontRefreshAfterScroll = zoomToLocationAfterDynamicCenter;

                // Starts a centre lookup unless a skip flag is set, redraws the taxi markers, and
                // stops fixes from recentring.
                refreshMapViews();

                if(AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                    onGetNearestTaxiTime();
                }
            // Set after every settled scroll, including pans made by the code, so later fixes
            // leave the map where it is until the locate button, a suggestion pick or a search
            // result clears the flag.
            mapHasMoved = true;

            // The deferred zoom of the two-argument dynamicCenterMap runs here, once the pan has
            // settled, so the pan and the zoom do not animate over each other.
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
            // A zoom reported while an animation still runs is skipped, so only a settled zoom
            // refreshes markers and the address.
            if(!mMapView.isAnimating()) {

                Log.d("DelayedMapListener", "onZoom");
                // A settled zoom always clears the scroll skip; a pending search skip is still
                // honoured once, and refreshMapViews then clears it.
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

    /**
     * Callback from the in-layout dialog: which button was pressed, the type given when the dialog
     * was shown, and the object passed with it as tag.
     */
    private interface HapticDialogResultListener
    {
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type, Object tag);
    }

    /**
     * Shared handler for most dialogs; it acts on the type passed to showHapticDialog and the
     * button pressed. Types it does not list, such as DoNothing, have no effect.
     */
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
                    startActivityForResult(intent, Globals.REQUEST_LOGIN);
                }
            }
            else if(type == HapticDialog.HapticDialogType.CancelTaxi)
            {
                if (response == HapticDialog.HapticDialogResponse.Yes)
                {
                    // Cancel confirmed: login is allowed again and the cancel request goes out.
                    // The cancel row is swapped back to the booking buttons and the form hidden at
                    // once, before the server replies.
                    callCancel = true;
                    enableLoginLogout = true;
                    btnLoginLogout.setEnabled(enableLoginLogout);

                    // Sends the cancel only because callCancel was just set to true.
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
                    // Close on an error or cancel message removes the bottom panel.
                    frameMap.removeView(view);
                }
            }
            else if(type == HapticDialog.HapticDialogType.OrderCancelled)
            {
                if (response == HapticDialog.HapticDialogResponse.Neutral)
                {
                    // After the order-cancelled message, unit positions are fetched again so the
                    // idle map fills in.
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
                    // Marks that the customer reported no taxi, so the rating screen is not opened
                    // when the order ends.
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
                    // Yes sends the user to the home screen and finishes this activity.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    finish();
                }
            }
            else if(type == HapticDialog.HapticDialogType.OrderOnSelectedRide)
            {
                // The tag carries the unit code from the driver panel; Yes books on that unit.
                if(response == HapticDialog.HapticDialogResponse.Yes && tag != null)
                {
                  bookNow((String) tag);
                }
            }
            else if(type == HapticDialog.HapticDialogType.ConfirmDifferentLocation)
            {
                if (response == HapticDialog.HapticDialogResponse.Yes)
                {
                    // The user confirmed a pickup more than 50 m from the current fix; bookNow
                    // then runs without a unit.
                    bookNow(null);
                }
            }
        }
    };

    /**
     * True until a fix has been handled, and true again whenever latitude and longitude are both
     * 0. While it is set, onLocationReceived centres even when the map has moved.
     */
    private boolean isFirstLocationChange = true;

    /**
     * Opens the company website in a browser.
     */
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

    // Recording and refreshing nearest taxi variables
    Location[] _locationsClean = null;
    /**
     * Stops onGetDriverImage from fetching again once a photo is shown. Every path that puts the
     * grey placeholder back clears it, so the next order fetches its own photo.
     */
    private boolean driverImageSet = false;
    /**
     * Set after an error dialog in onResponse, so the next taxi-driving-to-me status rebuilds the
     * panel even though the status has not changed.
     */
    private boolean viewRemoved = false;

    /**
     * Whether searchingView is on the map; displaySearchingMarker reads it so repeated calls with
     * the same value do nothing.
     */
    private boolean isSearchingMarkerShowing = false;
    /**
     * Tap handler for taxi markers and the form's markers. Only items titled CarMarker react: the
     * map pans to the marker and, if marker taps are enabled, the snippet, which carries the unit
     * id, goes out as an information request whose reply reaches onResponse as
     * GetInformationAboutUnitResponse.
     */
    private ItemizedIconOverlay.OnItemGestureListener<OverlayItem> markerListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
          @Override
          public boolean onItemSingleTapUp(int index, OverlayItem item) {


              // Markers titled otherwise, such as the own-location and the form markers, ignore
              // taps.
              if(item.getTitle().compareTo("CarMarker") == 0 )
              {
                  mMapController.animateTo(item.getPoint());
                  if(!AppSettings.getEnableMarkerClickable())
                      return false;

                    Log.d("markerListener", item.getSnippet());

                  String address = item.getSnippet();
                  SendMessageTask sendMessageTask = new SendMessageTask(MainActivity.this, getApplicationContext());
                  TaxiMessage message = new GetInformationAboutUnit(address);
                  sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
              }

              // false lets the tap continue to other overlays and the map.
              return false;
          }

          @Override
          public boolean onItemLongPress(int i, OverlayItem overlayItem) {
              return false;
          }
      };

    /**
     * Counter of autocomplete requests. Each result carries the number it was sent with and is
     * dropped unless it matches the latest, so a slow older result cannot replace a newer list.
     */
    int sentSearchRequest = 0;

    /**
     * The address form's text watcher of its last opening, taken off when the form opens again.
     */
    private TextWatcher formWatcher;

    /**
     * Added by the pick-on-map button; removed when a field regains focus, on Continue and on
     * Back. Each settled scroll reverse-geocodes the map centre into the field that had focus when
     * the pick began, the pickup while addressFocused is true and the destination otherwise.
     */
    private DelayedMapListener mPickOnMapListener = new DelayedMapListener(new MapListener() {
        @Override
        public boolean onScroll(ScrollEvent pEvent) {
            AutoCompleteTextView acv = null;
            if(addressFocused) {
                acv = findViewById(R.id.acAddress);
            } else {
                acv = findViewById(R.id.acDestination);
            }

            final AutoCompleteTextView finalAcv = acv;
            // The centre is captured now, so the point stored by the callback belongs to the
            // scroll that produced the address and not to a later one.
            final IGeoPoint picked = mMapView.getMapCenter();
            GetLocationByCoordinates getLocationByCoordinates = new GetLocationByCoordinates(getApplicationContext(), acv, MainActivity.this, new GetLocationByCoordinates.GetLocByCoordInterface() {
                @Override
                        public void onLocationFound(String address)
                        {
                            // The callback may run after the view lookup returned null, so the
                            // text is set only when the field exists. The picked point is the
                            // field's, as a pick from the list sets it; the destination's comes
                            // after its text, whose change clears it.
                            if (finalAcv != null) {
                                    finalAcv.setText(address);
                                    if (finalAcv.getId() == R.id.acAddress) {
                                        searchLat = picked.getLatitude();
                                        searchLon = picked.getLongitude();
                                    } else {
                                        searchDestinationLat = picked.getLatitude();
                                        searchDestinationLon = picked.getLongitude();
                                    }
                            }
                        }
                    });
            // The same centre goes to the geocoder as a Location; its provider name carries no
            // meaning.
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
     * Indexes into getCompoundDrawables(), which returns left, top, right and bottom in that
     * order.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    /**
     * Clears a field when a touch is released over its right drawable; the hit area is the
     * rightmost drawable-width pixels. Example: in a 600 px wide field with a 48 px icon, a
     * release at x 552 or more clears it. The field must have a right drawable. The icon is then
     * hidden with alpha 0, and afterTextChanged shows it again when text comes back.
     */
    private EditText.OnTouchListener onDrawableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            EditText searchFromET = (EditText) v;
            if(event.getAction() == MotionEvent.ACTION_UP) {
                if(event.getX() >= (searchFromET.getWidth() - searchFromET.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    searchFromET.setText("");
                    searchFromET.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(0);
                    return true;
                }
            }

            // Other touches return false so normal editing and focus still happen.
            return false;
        }
    };


	/**
	 * Address of the map centre under the pin. While its text equals searching_address a lookup is
	 * pending, and bookNow and the book checks treat that as no address yet.
	 */
	private TextView tvCenter;

    private static final String TAG = "MainActivity";

    /**
     * Smallest leftward drag in pixels on the open menu that closes it.
     */
    static final int MIN_DISTANCE = 150;
    /**
     * Down and up x of a swipe, shared by the map edge swipe and the menu drag; each gesture
     * overwrites them.
     */
    private float x1,x2;

    /**
     * 1340 is the location request made in onCreate: on a grant the map is set up, the anonymous
     * user is registered in ekstra mode and location updates start. 1341 re-runs the update check
     * whatever the result. 1343 is the call permission, which dials the driver once granted. Other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1340:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Map setup runs again now that location is allowed; with the permission
                    // granted it no longer centres on the default point.
                    initializeOSMap();
                    if (permission.checkReadPhoneStatePermission())
                    {
                        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
                        Settings settings = Settings.getInstance(this);
                        String deviceId = androidId.getAndroidId();
                        // Registration needs some identity: the device id or a stored email must
                        // be non-empty, and only ekstra mode registers.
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
                        if (gps == null)
                        {
                            // The tracker reports fixes to this activity through
                            // FusedLocationTrackerInterface.
                            gps = new FusedLocationTracker(getApplicationContext(), this, layout_parent_main);
                        }
                        gps.getLocation();
                    }
                }
                break;
            case 1341:
                applicationUpdater.checkForUpdate();
                break;
            case 1343:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    callDriver();
                }
                break;
            default:
                break;
        }
    }

    private void dynamicCenterMap(GeoPoint point, int zoomToHeight)
    {
        // The pan runs first and the zoom is deferred. onScroll in mMapMoveListener sees the
        // flag once the pan has settled and only then calls zoomTo, so the pan and the zoom do not
        // animate over each other.
        dynamicCenterMap(point);
        this.zoomToHeight = zoomToHeight;
        if (mMapView.getZoomLevel() != zoomToHeight)
        {
            zoomToLocationAfterDynamicCenter = true;
        }
    }

    /**
     * Pans the map to a point with animation. While the order has not passed searching
     * (previousStatus 0 or 1) it centres exactly. Later, unless the old taxi info display is used,
     * it moves the target 80 px north so the point shows 80 px below the screen centre.
     * this.last_centered keeps the point as passed, and the later assignments change only the
     * parameter, so the log shows the shifted point.
     */
    private void dynamicCenterMap(GeoPoint last_centered)
    {
        this.last_centered = last_centered;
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
                getWindowManager().getDefaultDisplay().getSize(screenSize);
                // The top-left and bottom-right screen corners give the degrees the map spans, so
                // 80 px converts to degrees at the current zoom. Example: a span of -0.02 degrees
                // of latitude across 1920 px gives -80 × -0.02 / 1920 ≈ +0.00083 degrees, moving
                // the centre north.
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

            // If the projection throws, shiftedPoint stays null and the point is used as passed.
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

    /**
     * Called after every settled scroll or zoom. Unless a skip flag is set it starts a
     * centre-address lookup; either way it starts a new marker list, redraws the sorted taxi
     * markers and stops fixes from recentring.
     */
    private void refreshMapViews()
    {
        if (!dontRefreshAfterScroll && !dontRefreshAfterSearch)
        {
            new GetCentralLocation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // The skip flags are one-shot, so both are cleared together here.
            dontRefreshAfterScroll = false;
            dontRefreshAfterSearch = false;
        }
        items = new ArrayList<>();
        displaySortedMarkers();
        // After any settled move, fixes no longer pan the map until the locate button or a search
        // turns updates back on.
        enableUpdateLocation = false;
    }


    /**
     * Sets up the osmdroid map: tile cache in the app's files directory, eight tile download
     * threads, zoom 17, an empty overlay, the move listener and the OpenStreetMap tile servers.
     * Without location permission it centres on the configured default point; with it, the first
     * fix centres it later. Ekstra mode also adds a left-edge swipe that toggles the menu.
     */
    private void initializeOSMap(){
        Context context = getApplicationContext();
        File basePath = context.getFilesDir();
        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(basePath);
        mMapView = findViewById(R.id.map);
        mMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);
        org.osmdroid.config.Configuration.getInstance().setTileDownloadThreads((short)8);

        mMapController = (MapController) mMapView.getController();
        mMapController.setZoom(17);
        // The default point is needed here, so AppSettings is loaded on demand if nothing has
        // loaded it yet.
        if(AppSettings.getDefaultLat() == null)
        {
            AppSettings.initialize(getApplicationContext());
        }

        // The default coordinates are stored as strings and must parse as doubles, or parseDouble
        // throws.
        gPt = new GeoPoint(Double.parseDouble(AppSettings.getDefaultLat()), Double.parseDouble(AppSettings.getDefaultLon()));
        if(!permission.checkFineLocationPermission()){
            mMapController.setCenter(gPt);
        }

        items = new ArrayList<>();
        ItemizedIconOverlay<OverlayItem> myOverlay = new ItemizedIconOverlay<OverlayItem>(items,null,this);
        mMapView.getOverlays().add(myOverlay);
        mMapView.addMapListener(mMapMoveListener);

        // Replaces the default tile provider with explicit servers: zoom 0 to 19 and 256 px PNG
        // tiles, spread over three hosts.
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

            // Ekstra mode installs its own provider with the same servers; the getDrawable
            // override only calls the base class.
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

            // Left-edge swipe toggles the side menu. Downs are taken anywhere, ups only with x < 200
            // px, and the finger must move right by more than 75 px. Example: down at 40 and up at 130
            // gives 90, so the menu toggles. An up at 210 is ignored.
            mMapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if(event.getX() < 200 || event.getAction() == MotionEvent.ACTION_DOWN) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                x1 = event.getX();
                                break;
                            case MotionEvent.ACTION_UP:
                                x2 = event.getX();
                                if(x2 - x1 > 75) {
                                    toggleLeftMenu();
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
     * Request codes: 0 and 4 redraw the login UI, 1341 re-runs the update check, 6 is a search,
     * 1 is a booking, 5 is a ride rating and 13 opens the rating dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any branch runs, the base class sees every result.
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Globals.REQUEST_LOGOFF) || (requestCode == Globals.REQUEST_LOGIN)) {
            redrawLoginUi();
        } else if (requestCode == 1341) { // storage permission screen
            applicationUpdater.checkForUpdate();
        } else if(requestCode == Globals.REQUEST_SEARCH && data != null) { // Search
            searchAddress = data.getStringExtra("searchterm");
            searchLat = data.getDoubleExtra("searchLat", searchLat);
            searchLon = data.getDoubleExtra("searchLon", searchLon);

            // The search screen decides whether its result stays on screen; enableUpdateLocation
            // is set to the opposite, so fixes recentre only when the result is not kept.
            mapHasMoved = data.getBooleanExtra("showSearchedAddress", false);
            dontRefreshAfterScroll = data.getBooleanExtra("dontRefreshAfterScroll", false);
            enableUpdateLocation = !mapHasMoved;

            // The setCenter and pan below end in a scroll; this flag makes that scroll skip the
            // address lookup so the searched address in tvCenter is not replaced by a
            // reverse-geocoded one.
            dontRefreshAfterSearch = true;

            if (!enableUpdateLocation) {
                mMapController.setCenter(new GeoPoint(searchLat, searchLon));
            }
            if(searchAddress != null) {
                // The search result fills both the centre label and the form's pickup field, if
                // the form is inflated.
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

            // Search can be opened from the side menu, so an open menu is closed on return.
            if (menuViewOpen) {
                toggleLeftMenu();
            }

        } else if(requestCode == Globals.REQUEST_BOOK && resultCode == RESULT_OK && data != null) {

            // A successful booking result moves the session to searching. displaySortedMarkers and
            // FillLocationFromMapCenter then do nothing, so idle markers and centre lookups stop
            // updating the screen.
            Model.currentState = Model.SessionState.SearchingForTaxi;
            if(rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
            Settings objSetting = Settings.getInstance(getApplicationContext());

            searchLat = data.getDoubleExtra("latitude", searchLat);
            searchLon = data.getDoubleExtra("longitude", searchLon);
            String address = data.getStringExtra("location");
            completeBool = data.getBooleanExtra("bookComplete", true);

            // The booked point is centred first; its coordinates fall back to the last pickup when
            // the result lacks them.
            gPt = new GeoPoint(searchLat, searchLon);
            dynamicCenterMap(gPt);

            // bookComplete defaults to true, so a result without that extra counts as a placed
            // order.
            if (completeBool) {
                myLayout.setVisibility(View.GONE);
                objSetting.setLat(String.valueOf(searchLat));
                objSetting.setLon(String.valueOf(searchLon));
                objSetting.setLocation(address);
                mActivityState = Globals.BOOK_ACTIVE;
                // The local database flag "true" marks an active booking, which onCreate reads
                // back to restore BOOK_ACTIVE after a restart.
                db.updateStatus(objSetting.getEmail(), objSetting.getPassword(), "true");
                // The destination, the form's picks, a "didn't get a taxi" and a payment left
                // unpaid belong to the order that has gone out.
                searchDestinationLat = searchDestinationLon = 0;
                searchDestinationAddress = "";
                addressSelected = destinationSelected = false;
                didntGetTaxiClicked = false;
                alertOnRateRide = false;
            }
            else
            {
                // An unplaced booking only sets the button to match the current state.
                if (mActivityState == Globals.BOOK_ACTIVE) {
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.cancel_taxi_button);

                    txbButtonText.setText(getResources().getString(R.string.btn_canceltaxi_str));
                    tvCenter.setVisibility(View.GONE);
                } else {
                    btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                    btnBookNow.setId(R.id.book_now_button);
                    txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
                }
            }
            if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                refreshNearestTaxiTime();
                onGetNearestTaxiTime();
            }

            // Status polling starts after 1 s and repeats every repeatInterval ms (10 s by
            // default); the old timer is cancelled first so only one polls.
            if (repeatTask != null) repeatTask.cancel();
            repeatTask = new Timer();
            repeatTask.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onStatus();
                }
            }, 1000L, repeatInterval);

            return;
       } else if (requestCode == Globals.REQUEST_RATING && resultCode == RESULT_OK) {
           // The rating screen returns a point to centre on; the current pickup is the fallback
           // when it sends none.
           searchLat = data.getDoubleExtra("latitude", searchLat);
           searchLon = data.getDoubleExtra("longitude", searchLon);
           dynamicCenterMap(new GeoPoint(searchLat, searchLon));
           alertOnRateRide = false;
       } else if (requestCode == Globals.REQUEST_CREDIT_CARD_PAYMENT && resultCode == RESULT_OK) {
           // Passes the finished-ride extras on. The rating result comes back as REQUEST_RATING.
           Intent intent = new Intent(this, RateRideDialog.class);
           intent.putExtras(data);
           startActivityForResult(intent, Globals.REQUEST_RATING);
       }
    } //---onActivityResult


    //! OnCreate method - called every time when activity becomes active on the screen
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("Location", "OnCreate");

        // Fixes may recentre the map until a search, a user move or an active booking turns this
        // off.
        enableUpdateLocation = true;

        // Control google services availbility
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());

        // If Play services are missing or out of date, the platform dialog to fix them is shown;
        // the screen carries on either way.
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

        String PERMISSION_ARRAY[] = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Location permission is requested with code 1340; a grant continues in
        // onRequestPermissionsResult.
        if(permission.lacksPermissions(PERMISSION_ARRAY))
            permission.requestMultiplePermissions(PERMISSION_ARRAY, 1340);

        // The throttle thread reads its two thresholds from AppSettings here, before it starts.
        if (threadLocationUpdate == null)
        {
            distanceMovedUpdateThreshold = AppSettings.getDistanceMovedUpdateThreshold();
            threadUpdateRefreshTime = AppSettings.getLocationUpdateAllowRefreshTime();
            CreateAndStartThreadLocationUpdate();
        }

        // permitAll lifts StrictMode's disk and network checks for the main thread; the Geocoder
        // lookups in the address form run on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        Intent receivedIntent = getIntent();
        // Extras from the launching screen: connection state, whether a booking just completed,
        // whether login and logout are allowed, and the booked point and address. Without extras
        // the defaults apply; with extras but no latitude, getDouble gives 0.
        mActivityState = receivedIntent == null ? Globals.NOT_LOGGED_IN : receivedIntent.getIntExtra(Globals.EXTRA_CONNECTION_STATE, Globals.NOT_LOGGED_IN);
        completeBool = (receivedIntent == null || receivedIntent.getExtras() == null) ? false : receivedIntent.getExtras().getBoolean("completetomain");
        enableLoginLogout = (receivedIntent == null || receivedIntent.getExtras() == null) ? true : receivedIntent.getBooleanExtra("enableLoginLogout", true);
        double lat             = (receivedIntent == null || receivedIntent.getExtras() == null) ? Double.valueOf(AppSettings.getDefaultLat()) : receivedIntent.getExtras().getDouble("latitude");
        double lon             = (receivedIntent == null || receivedIntent.getExtras() == null) ? Double.valueOf(AppSettings.getDefaultLon()) : receivedIntent.getExtras().getDouble("longitude");
        String address         = (receivedIntent == null || receivedIntent.getExtras() == null) ? "" : receivedIntent.getExtras().getString("location");

        db = new DatabaseHandler(this);
        // Get local setting object instance
        final Settings objSetting = Settings.getInstance(this);

        setContentView(R.layout.activity_main);


        layout_parent_main = findViewById(R.id.layout_parent_main);
        // Each layout pass of the root view hides the system UI again after a delay.
        layout_parent_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideSystemUIWithDelay();
            }
        });

        locateMeButton = (ImageButton) findViewById(R.id.locateMeButton);
        locateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locate me turns following back on. With a fix, markMyLocation redraws the marker
                // and, since updates are now enabled, centres at zoom 17; without a fix
                // showMyLocation returns at once and nothing moves.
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

        // The call-centre button is shown and wired only when enabled; it opens the dialler with
        // the number, without calling.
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
        // The map must exist before the code below runs, since the last known fix centres it.
        initializeOSMap();

        SendMessageTask sendTask = new SendMessageTask(MainActivity.this, getApplicationContext());
        String deviceIdentifier = "";
        // Device-id registration needs phone-state permission. Without it deviceIdentifier stays
        // empty and only a stored email can enable the block below.
        if(permission.checkReadPhoneStatePermission()) {
            try {
                deviceIdentifier = androidId.getAndroidId();

                if (deviceIdentifier.compareTo("") != 0 || objSetting.getEmail().compareTo("") != 0) {
                    if(AppSettings.getEnableEkstraMode())
                    {
                        AddAnonymousAppUserLocallyForEkstra addAnonymousUser = new AddAnonymousAppUserLocallyForEkstra();
                        addAnonymousUser.setDeviceType("android").setImei(deviceIdentifier);
                        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addAnonymousUser);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // In ekstra mode the full user record is sent along with the device id and an empty device
        // token.
        if (deviceIdentifier.compareTo("") != 0 || objSetting.getEmail().compareTo("") != 0) {
            SendMessageTask sendTask2 = new SendMessageTask(this, getApplicationContext());
            // Salji AddAppUser
            if (AppSettings.getEnableEkstraMode()){
                AddAppUserLocallyForEkstra addAppUser = new AddAppUserLocallyForEkstra();
                    addAppUser.setName(objSetting.getName())
                            .setSurname(objSetting.getSurname())
                            .setPhone(objSetting.getMobile())
                            .setEmail(objSetting.getEmail())
                            .setPassword(objSetting.getPassword())
                            .setDeviceToken("")
                            .setDeviceType("android")
                            .setImei(deviceIdentifier)
                            .setEkstraIdAppUser(objSetting.getEkstraIdAppUser());
                sendTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addAppUser);
            }
        }
        // The pickup starts at the configured default until a search, a pick or a booking replaces
        // it.
        searchLat = Double.parseDouble(AppSettings.getDefaultLat());
        searchLon = Double.parseDouble(AppSettings.getDefaultLon());

        // rlTimeDisplay is looked up only in ekstra mode and stays null otherwise.
        if (AppSettings.getEnableEkstraMode())rlTimeDisplay = (RelativeLayout) findViewById(R.id.rlTimeDisplay);
        tvCenter = findViewById(R.id.tvCenter);
        tvStatusDisplay = (TextView) findViewById(R.id.tvStatusDisplay);
        View subDetailsLayout = findViewById(R.id.llBookActive);
        subDetailsLayout.setVisibility(View.GONE);

        myLayout= (LinearLayout) findViewById(R.id.myLayout);
        llStatusDisplay =  (LinearLayout) findViewById(R.id.llStatusDisplay);

        btnBookNow = (ImageButton) findViewById(R.id.btnBookNow);
        // Tints the button's background while pressed and clears the tint on release; returning
        // false lets the click still reach onClick.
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

        // A logged-in user, or anonymous ordering, makes the stored booking flag count, and "true"
        // restores BOOK_ACTIVE. The login button's id is set to name its action for onClick.
        if (Settings.getInstance(getApplicationContext()).getLoginActive() || AppSettings.getEnableAnonymousOrders()) {
            // Then check booking
            if (db.getStatus().equals("true")) {
                mActivityState = Globals.BOOK_ACTIVE;
            }
            // Change Sign in button :
            loginBtn.setText(getResources().getString(R.string.logout));
            loginBtn.setId(R.id.logout_button);
        } else {
            loginBtn.setText(getResources().getString(R.string.login));
            loginBtn.setId(R.id.login_button);
        }
        loginBtn.setOnClickListener(this);
        btnBookNow.setOnClickListener(this);
        btnOpenMenu.setOnClickListener(this);

        // The menu button takes the frame-layout id, which onClick maps to toggleLeftMenu.
        btnOpenMenu.setId(R.id.book_now_frame_layout_button);

        gps = new FusedLocationTracker(MainActivity.this, this, layout_parent_main);

        // The last known fix, if any, seeds latitude and longitude and centres the map before live
        // fixes arrive.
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

        // completetomain means the screen was opened right after a booking: its point and address
        // become the stored booking and the state becomes BOOK_ACTIVE.
        if (completeBool) {
            myLayout.setVisibility(View.GONE);
            objSetting.setLat(String.valueOf(lat));
            objSetting.setLon(String.valueOf(lon));
            objSetting.setLocation(address);
            mActivityState = Globals.BOOK_ACTIVE;
            db.updateStatus(objSetting.getEmail(), objSetting.getPassword(), "true");
        }
        else
        {
            // Otherwise the button matches the state: cancel during a booking, Book now without
            // one.
            if (mActivityState == Globals.BOOK_ACTIVE) {
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.cancel_taxi_button);

                txbButtonText.setText(getResources().getString(R.string.btn_canceltaxi_str));
                tvCenter.setVisibility(View.GONE);
            } else {
                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                btnBookNow.setId(R.id.book_now_button);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
            }
        }
        if(AppSettings.getEnableRequestCategories()) {
            requestCategories();
        }

        // Admin mode gets its own menu. Both builders create btnLoginLogout, which redrawLoginUi
        // dereferences in onResume, so one of them must run here.
        if(!AppSettings.getEnableAdminMode())
        {
            initLeftMenu();
        }
        else
        {
            initLeftMenuAdmin();
        }

        FirebaseApp.initializeApp(MainActivity.this);
        // Subscribes this device to the "alerts" messaging topic.
        FirebaseMessaging.getInstance().subscribeToTopic("alerts");
        Braintree.getClientToken();

        // The nearest-taxi time is computed from whatever markers exist now, which at startup may
        // be none.
        if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
            refreshNearestTaxiTime();
            onGetNearestTaxiTime();
        }
        showGDPRConsentDialog();
        RateAppDialog.appLaunched(this, layout_parent_main);
    } //---OnCreate

    /**
     * Shows the consent dialog to a user with a stored email until they press its button, which
     * records neverShowAgain in the "GDPR" preferences. If another dialog is up, this request is
     * dropped and shown again on a later launch.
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
     * Runs on the UI thread, so any thread may call it. A count above 0 is added to the button
     * label in parentheses, so 3 gives the label followed by "(3)"; 0 or less shows the plain
     * label.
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

    /**
     * Displays and hides button for switching to the messages screen, and sets the button behaviour.
     * @param bookInProgress if true the messaging screen is opened, otherwise the user is informed
     *                       that there are no active orders when current status is equal to -1.
     * @param currentStatus current status of the order.
     */
    public void showHideMessageButton(final boolean bookInProgress, final int currentStatus){
        if (com.solteno.util.AppSettings.getEnableMessagingAndPushNotifications()){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            int unreadMessages = prefs.getInt("msgs_unread", 0);
            Button msgButton = (Button) findViewById(R.id.message_btn);

            // The unread count shows only for a logged-in user with an order in progress.
            if (unreadMessages > 0 && Settings.getInstance(getApplicationContext()).getLoginActive() && bookInProgress){
                msgButton.setText(String.format("%s (%s)", getResources().getText(R.string.btn_messages_text), Integer.toString(unreadMessages)));
            } else {
                msgButton.setText(getResources().getText(R.string.btn_messages_text));
            }

            msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.getInstance(getApplicationContext()).getLoginActive()){
                        if (bookInProgress){
                            Intent mgsAct = new Intent(MainActivity.this, MessagingActivity.class);
                            // The Globals request codes identify which screen returned a
                            // result, so each must stay unique within this activity.
                            startActivityForResult(mgsAct, Globals.REQUEST_MESSAGING);
                        } else {
                            // Not in progress: status -1 shows the no-active-orders dialog, and
                            // any other status does nothing on a press.
                            if (currentStatus == -1)
                                showHapticDialog(getResources().getString(R.string.dialog_no_active_orders_title),
                                        getResources().getString(R.string.dialog_no_active_orders_message),
                                        HapticDialog.HapticDialogButtonType.Close,
                                        hapticDialogResultListener,
                                        HapticDialog.HapticDialogType.DoNothing,
                                        null,
                                        layout_parent_main);
                        }
                    } else {
                        showHapticDialog(getResources().getString(R.string.title_activity_register_login),
                                String.format(getResources().getString(R.string.dialog_login_to_use_function), getResources().getString(R.string.btn_messages_text)),
                                HapticDialog.HapticDialogButtonType.YesNo,
                                hapticDialogResultListener,
                                HapticDialog.HapticDialogType.Login,
                                null,
                                layout_parent_main);
                    }
                }
            });

            // The message row and its separator are shown together when messaging is enabled, and
            // hidden together otherwise.
            LinearLayout ll = (LinearLayout) findViewById(R.id.message_layout);
            findViewById(R.id.sep_mnu_06).setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.message_layout);
            View sep = findViewById(R.id.sep_mnu_06);

            if (ll != null && sep != null) {
                sep.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the user marker on main map, and does automatic re-centering of the map.
     * @param location started or other activity sent user's location.
     */
    @Override
    public void onLocationReceived(Location location) {

        if (!permission.checkFineLocationPermission())
            return;

        // A zero position means no fix has been handled yet, so this fix counts as the first and
        // centres even on a moved map.
        if (latitude == 0.0d && longitude == 0.0d)
            isFirstLocationChange = true;

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        myTrueLocation= new Location("myTrueLocation1x33");

        myTrueLocation.setLatitude(latitude);
        myTrueLocation.setLongitude(longitude);

        Log.d("onLocationReceived", latitude + ", " + longitude);

        Location tmpCenter = new Location("tmpCenter");
        tmpCenter.setLatitude(latitude);
        tmpCenter.setLongitude(longitude);

        // A fix moves the map only while the user has not moved it, or for the first fix.
        if (!mapHasMoved || isFirstLocationChange) {
            markMyLocation();
            dynamicCenterMap(new GeoPoint(latitude, longitude));
        }
        // locationUpdate runs for every fix received here, without onGPSReceived's time and
        // distance throttle.
        locationUpdate();

        isFirstLocationChange = false;
    }

    /**
     * Shows haptic (alert) dialog on the main screen.
     * @param title title.
     * @param message message.
     * @param buttonType click behaviour (per defined buttonType).
     * @param hapticDialogResultListener listener for haptic dialog.
     * @param dialogType the type you created for the current action when called.
     * @param additionalData data associated with current request.
     * @param backgroundView if not null, it will be used for background transformation.
     */
    private void showHapticDialog(final String title, final String message, final HapticDialog.HapticDialogButtonType buttonType,
                                  final HapticDialogResultListener hapticDialogResultListener, final HapticDialog.HapticDialogType dialogType,
                                  final Object additionalData, View backgroundView){

        Bitmap blurredImage = null;
        //this part replaces background of the haptic dialog with a blurred image of the view.
        if (backgroundView != null && AppSettings.getEnableEkstraMode()) {
            LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(backgroundView, this);
            RenderScript rs = RenderScript.create(getApplicationContext());
            BlurProcessor blurProcessor = new BlurProcessor(rs);

            int renderScriptedRadius = 10;
            int radius = 1;

            blurredImage = blurProcessor.blur(lowMemoryBitmap.getBitmap(), renderScriptedRadius, radius);
        }

        // If a dialog is already showing this returns null, and the blurred image is not used.
        View hapticDialog = showHapticDialog(title, message, buttonType, hapticDialogResultListener, dialogType, additionalData);

        if (hapticDialog!=null && blurredImage != null && AppSettings.getEnableEkstraMode())
            hapticDialog.setBackground(new BitmapDrawable(getResources(), blurredImage));
    }

    /**
     * shows haptic (alert) dialog on the main screen.
     * @param title title.
     * @param message message.
     * @param buttonType click behaviour (per defined buttonType).
     * @param hapticDialogResultListener listener for haptic dialog.
     * @param dialogType the type you created for the current action when called.
     * @param additionalData data associated with current request.
     * @return the dialog view, or null if a dialog is already shown.
     */
    private View showHapticDialog(final String title, final String message, final HapticDialog.HapticDialogButtonType buttonType,
                                  final HapticDialogResultListener hapticDialogResultListener, final HapticDialog.HapticDialogType dialogType,
                                  final Object additionalData){

        // The dialog view is shared, so only one can show at a time; a call while one is showing
        // returns null and changes nothing.
        if (!alertOn){
            alertOn=true;

            final View dialog = findViewById(R.id.haptic_dialog);

            TextView topText = (TextView) dialog.findViewById(R.id.myalertTopNew);
            topText.setText(title);

            TextView centerText = (TextView) dialog.findViewById(R.id.myalertCenterNew);
            centerText.setText(message);

            dialog.setVisibility(View.VISIBLE);
            dialog.bringToFront();

            // Both buttons get new listeners on each show, so the press reaches the listener, type
            // and tag of the latest call.
            Button yesButton = (Button) findViewById(R.id.btnYes);
            Button noButton = (Button) findViewById(R.id.btnNo);

            if (buttonType == HapticDialog.HapticDialogButtonType.YesNo) {
                yesButton.setText(getResources().getString(R.string.myyes));
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.Yes, dialogType, additionalData);
                    }
                });
                yesButton.setVisibility(View.VISIBLE);

                noButton.setText(getResources().getString(R.string.myno));
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.No, dialogType, additionalData);
                    }
                });
                noButton.setVisibility(View.VISIBLE);
            }
            else if (buttonType == HapticDialog.HapticDialogButtonType.Close || buttonType == HapticDialog.HapticDialogButtonType.Confirm) {
                yesButton.setText(getResources().getString(R.string.close));

                if (buttonType == HapticDialog.HapticDialogButtonType.Confirm) {
                    yesButton.setText(getResources().getString(R.string.done));
                }

                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.setVisibility(View.GONE);
                        alertOn = false;
                        hapticDialogResultListener.onButtonPressed(HapticDialog.HapticDialogResponse.Neutral, dialogType, additionalData);
                    }
                });
                noButton.setVisibility(View.GONE);
            }

            return dialog;
        }

        return null;
    }

    /**
     * Initialize the left hand side menu, and set the relevant on click action to the created buttons.
     */
    public void initLeftMenu() {

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = layoutInflater.inflate(R.layout.lefthand_menu, (ViewGroup)findViewById(R.id.framelayoutMap), false);
        menuViewLayout = menuView.findViewById(R.id.lefthand_menu_layout);

        ImageButton closeMenuButton = (ImageButton) menuView.findViewById(R.id.btnCloseMenu);

        if (closeMenuButton != null) {
            closeMenuButton.setOnClickListener(this);
            closeMenuButton.setId(R.id.book_now_frame_layout_button);
        }

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_parent_main);
        rl.addView(menuView);
        // The menu sits in layout_parent_main with a 60 dp right margin and starts translated left
        // by the screen width minus that margin. On a 720 px screen at density 2 the margin is 120
        // px and the translation -600 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            int margin = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60.f, getResources().getDisplayMetrics());
        params.rightMargin = margin;

        Display display = getWindowManager().getDefaultDisplay();
        Point outMetrics = new Point ();
        display.getSize(outMetrics);
        int dwidth = outMetrics.x;

        menuView.setTranslationX(-dwidth+margin);

        menuViewOpen = false;
        menuViewLeft = dwidth;
        menuViewRightMargin = margin;

        FrameLayout bookNowButton = (FrameLayout) findViewById(R.id.btnBookNowFrameLayout);
        bookNowButton.setOnClickListener(this);
        // The frame layout takes the same id as the menu button, so tapping it also toggles the
        // menu.
        bookNowButton.setId(R.id.book_now_frame_layout_button);

        btnLoginLogout = (Button) findViewById(R.id.btn_mnu_login_logout);
        btnLoginLogout.setEnabled(enableLoginLogout);

        // At build time no booking is assumed, so the message button shows without a count.
        showHideMessageButton(false, -1);

        Button btnSettings = (Button) findViewById(R.id.setting_btn);
        Button btnFindLocation = (Button) findViewById(R.id.btn_mnu_find_loc);
        final Button btnCreditCard = (Button) findViewById(R.id.credit_card_btn);

        LinearLayout lSettings = (LinearLayout) findViewById(R.id.setting_layout);
        View viewSettings = findViewById(R.id.sep_mnu_04);

        LinearLayout lOrderHistory = (LinearLayout) findViewById(R.id.order_history_layout);
        View viewOrderHistory = findViewById(R.id.sep_mnu_03);
        lOrderHistory.setVisibility(View.VISIBLE);
        viewOrderHistory.setVisibility(View.VISIBLE);

        Button btnOrderHistory = (Button) findViewById(R.id.order_history_btn);
        btnOrderHistory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                    Intent history = new Intent(MainActivity.this, OrderHistoryActivity.class);
                    startActivityForResult(history, Globals.REQUEST_ORDER_HISTORY);
                } else {
                    showHapticDialog(getString(R.string.title_activity_register_login),
                            String.format(getString(R.string.dialog_login_to_use_function), getString(R.string.order_history)),
                            HapticDialog.HapticDialogButtonType.YesNo,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.Login,
                            null,
                            layout_parent_main);
                }

            }
        });

        btnSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClick(v);
            }
        });

        // Card settings exist only when the estimated price is shown after the ride; otherwise the
        // row is hidden.
        if (AppSettings.getEstimatedPriceShownAfterRide()) {
            btnCreditCard.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Settings.getInstance(MainActivity.this).getLoginActive()) {

                        Intent credit = new Intent(MainActivity.this, ActivityChangeCreditCard.class);
                        startActivityForResult(credit, Globals.REQUEST_CREDIT_CARD_SETTINGS);
                    }
                    else {
                        showHapticDialog(getString(R.string.title_activity_register_login),
                                String.format(getString(R.string.dialog_login_to_use_function), getString(R.string.bt_card_details)),
                                HapticDialog.HapticDialogButtonType.YesNo,
                                hapticDialogResultListener,
                                HapticDialog.HapticDialogType.Login,
                                null,
                                layout_parent_main);
                    }
                }
            });

            btnCreditCard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intentPayment = new Intent(MainActivity.this, ActivityPayment.class);

                    // A long press opens the payment screen with fixed prices; its result returns
                    // as REQUEST_CREDIT_CARD_PAYMENT, which then opens the rating screen.
                    intentPayment.putExtra("startRidePrice", 1.19);
                    intentPayment.putExtra("kilometerPrice", 6.12);
                    intentPayment.putExtra("waitTimePrice", 0.47);

                    startActivityForResult(intentPayment, Globals.REQUEST_CREDIT_CARD_PAYMENT);

                    // Consumed, so no normal click follows the long press.
                    return true;
                }
            });
        }
        else {
            findViewById(R.id.credit_card_layout).setVisibility(View.GONE);
        }

        // The settings row shows only for a logged-in user, and the login button's id and text
        // follow the login flag.
        if(!Settings.getInstance(getApplicationContext()).getLoginActive()) {
            btnLoginLogout.setText(getResources().getString(R.string.login));
            lSettings.setVisibility(View.GONE);
            viewSettings.setVisibility(View.GONE);
            btnLoginLogout.setId(R.id.login_button);
            btnLoginLogout.setOnClickListener(this);
        } else {
            btnLoginLogout.setText(getResources().getString(R.string.logout));
            lSettings.setVisibility(View.VISIBLE);
            viewSettings.setVisibility(View.VISIBLE);
            btnLoginLogout.setId(R.id.logout_button);
            btnLoginLogout.setOnClickListener(this);
        }

        btnFindLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClicked(v);
            }
        });

        TextView tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        ImageView ivFollowLink = (ImageView) findViewById(R.id.ivFollowLink);
        ivFollowLink.setVisibility(View.GONE);

        // The follow-link icon and the name's link work only when a company website string is
        // configured.
        if (getResources().getString(R.string.company_website).length()>0) {
            ivFollowLink.setVisibility(View.VISIBLE);
            tvCompanyName.setOnClickListener(followLinkOnClickListener);
            ivFollowLink.setOnClickListener(followLinkOnClickListener);
        }

    }

    /**
     * Initialize the left hand side menu, and set the relevant on click action to the created buttons for admin.
     */
    public void initLeftMenuAdmin(){
        // Admin variant of initLeftMenu: same placement and off-screen start, with buttons for
        // active vehicles and the update check.
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = layoutInflater.inflate(R.layout.lefthand_menu_admin, (ViewGroup) findViewById(R.id.framelayoutMap), false);
        menuViewLayout = menuView.findViewById(R.id.lefthand_menu_layout);

        // The close button is wired only in ekstra mode.
        if (AppSettings.getEnableEkstraMode()) {
            ImageButton closeMenuButton = (ImageButton) menuView.findViewById(R.id.btnCloseMenu);

            if (closeMenuButton != null) {
                closeMenuButton.setOnClickListener(this);
                closeMenuButton.setId(R.id.book_now_frame_layout_button);
            }
        }

        // Looked up inside menuView before the menu is added to the window.
        btnLoginLogout = (Button) menuView.findViewById(R.id.btn_mnu_login_logout);
        btnLoginLogout.setEnabled(enableLoginLogout);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_parent_main);
        rl.addView(menuView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60.f, getResources().getDisplayMetrics());
        params.rightMargin = margin;

        Display display = getWindowManager().getDefaultDisplay();
        Point outMetrics = new Point ();
        display.getSize(outMetrics);
        int dwidth = outMetrics.x;

        menuView.setTranslationX(-dwidth+margin);

        menuViewOpen = false;
        menuViewLeft = dwidth;
        menuViewRightMargin = margin;

        FrameLayout bookNowButton = (FrameLayout) findViewById(R.id.btnBookNowFrameLayout);
        bookNowButton.setOnClickListener(this);
        bookNowButton.setId(R.id.book_now_frame_layout_button);

        final Button btnActiveVehicles = (Button) findViewById(R.id.btn_mnu_active_vehicles);
        final Button btnCheckForUpdates = (Button) findViewById(R.id.btn_mnu_done_jobs);

        btnActiveVehicles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                    Intent vehic = new Intent(MainActivity.this, ActivityActiveVehicles.class);
                    startActivityForResult(vehic, Globals.REQUEST_ADMIN_ACTIVE_VEHICLES);
                } else {
                    showHapticDialog(getResources().getString(R.string.title_activity_register_login),
                            String.format(getResources().getString(R.string.dialog_login_to_use_function), getResources().getString(R.string.activeVehicles)),
                            HapticDialog.HapticDialogButtonType.YesNo,
                            hapticDialogResultListener,
                            HapticDialog.HapticDialogType.Login,
                            null,
                            layout_parent_main);
                }
            }
        });

        // applicationUpdater exists only after this admin menu is built; the 1341 permission and
        // activity results call it.
        applicationUpdater = new ApplicationUpdater(this, (ProgressBar) findViewById(R.id.pbUpdate));
        btnCheckForUpdates.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationUpdater.checkForUpdate();
            }
        });

        if(!Settings.getInstance(getApplicationContext()).getLoginActive()){
            btnLoginLogout.setText(getResources().getString(R.string.login));
            btnLoginLogout.setId(R.id.login_button);
            btnLoginLogout.setOnClickListener(this);
        }else{
            btnLoginLogout.setText(getResources().getString(R.string.logout));
            btnLoginLogout.setId(R.id.logout_button);
            btnLoginLogout.setOnClickListener(this);
        }
    }

    /**
     * switch animation functionality for left side menu(open/close).
     */
    public void toggleLeftMenu() {

        // Brought to the front so the menu draws over the map and the panels.
        menuView.bringToFront();

        if (menuViewOpen) {
            // The closed position is the one initLeftMenu parks the menu at, -menuViewLeft +
            // menuViewRightMargin; on a 1080 px screen at density 3 that is x = -900.
            menuView.animate().alpha(1f).x(-menuViewLeft+menuViewRightMargin).setDuration(500).start();

            // Outside ekstra mode the menu button slides with the menu, back to 0 when closing,
            // and switches to the light icon.
            if (!AppSettings.getEnableEkstraMode()) {
                ObjectAnimator animation= ObjectAnimator.ofFloat(btnOpenMenu, "translationX",  0f);

                animation.setDuration(500); //0.5sec
                btnOpenMenu.bringToFront();
                animation.start();

                btnOpenMenu.setImageResource(R.drawable.btn_menu_new);
                btnOpenMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.transparent));

            }

            // The drag-to-close handler exists only while the menu is open.
            menuViewLayout.setOnTouchListener(null);

            if (AppSettings.getEnableEkstraMode()) {
                LinearLayout llShadow = (LinearLayout) findViewById(R.id.shadowLayout);
                llShadow.setVisibility(View.GONE);
                llShadow.setAlpha(0.f);
                // In ekstra mode the blurred backdrop is hidden and made transparent at once.
                llShadow.animate().alpha(0.f).setDuration(500).start();
            }

            menuViewOpen = false;
        }
        else {
            // Opening slides the menu to x 0 over 500 ms.
            menuView.animate().x(0.0f).alpha(1f).setDuration(500).start();

            if (!AppSettings.getEnableEkstraMode()) {
                btnOpenMenu.bringToFront();
                // The menu button follows to menuViewLeft - menuViewRightMargin, the open menu's
                // right edge, and switches to the dark icon.
                ObjectAnimator animation= ObjectAnimator.ofFloat(btnOpenMenu, "translationX",  menuViewLeft-menuViewRightMargin);
                animation.setDuration(500);
                animation.start();

                btnOpenMenu.setImageResource(R.drawable.btn_menu_new_dark);
                btnOpenMenu.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.transparent));

            }

            menuViewLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent touchevent) {
                    switch (touchevent.getAction()) {
                        // when user first touches the screen we get the x coordinate
                        case MotionEvent.ACTION_DOWN: {
                            x1 = touchevent.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            x2 = touchevent.getX();

                            // Positive for a leftward drag. More than MIN_DISTANCE (150 px) closes
                            // the menu: down at 400 and up at 200 gives 200, so it closes; up at
                            // 300 gives 100 and it stays open.
                            float totalX = -(x2-x1);

                            if (totalX > MIN_DISTANCE) { /// DRAG TO CLOSE
                                toggleLeftMenu();
                                return true;
                            }

                            break;
                        }
                    }
                    // Touches that reach the menu layout are consumed and do not reach the map
                    // below.
                    return true;
                }
            });

            // The blur is also built in Zandra mode, but it is shown only in ekstra mode.
            if (AppSettings.getEnableEkstraMode() || AppSettings.getEnableZandraMode()) {
                Bitmap blurredImage = null;
                if (layout_parent_main != null) {

                    LowMemoryBitmap lowMemoryBitmap = BlurProcessor.getLowMemoryBitmapFromView(layout_parent_main, this);
                    RenderScript rs = RenderScript.create(getApplicationContext());
                    BlurProcessor blurProcessor = new BlurProcessor(rs);

                    int renderScriptedRadius = 10;
                    int radius = 1;

                    blurredImage = blurProcessor.blur(lowMemoryBitmap.getBitmap(), renderScriptedRadius, radius);
                }
                View vTransparent = findViewById(R.id.shadowLayout);
                // Shows the blurred backdrop behind the menu and fades it in over the same 500 ms
                // as the menu slide.
                if (vTransparent != null && blurredImage != null && AppSettings.getEnableEkstraMode()) {
                    vTransparent.setBackground(new BitmapDrawable(getResources(), blurredImage));
                    vTransparent.setVisibility(View.VISIBLE);
                    vTransparent.animate().alpha(1.f).setDuration(500).start();
                }
            }

            menuViewOpen = true;
        }

    }

    /**
     * Renders a detached view to a bitmap for a map marker. The context must be a MainActivity,
     * since it is cast to one for the display metrics. The pixel counts go to measure without mode
     * bits, so they act as UNSPECIFIED specs and the view takes its wanted size; it is then laid
     * out and drawn into an ARGB_8888 bitmap of that size.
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
     * Starts the throttle thread. Every threadUpdateTime (5 s) it adds to threadPassedTime; the
     * grant stays true while unused, and once used it comes back when the total reaches
     * threadUpdateRefreshTime. With the defaults, a grant used just before a tick comes back four
     * ticks, 20 s, later. onGPSReceived uses a grant by setting it false.
     */
    private void CreateAndStartThreadLocationUpdate(){
        threadPassedTime = 0;
        canUpdateLocationByTime = true;
        shouldUpdateTimeThreadRun = true;

        // Periodically re-allows a location update once the refresh interval has passed
        threadLocationUpdate = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs until shouldUpdateTimeThreadRun is cleared; an interrupt is logged
                // and the loop goes on.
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
        // Restarts location updates, registers the "NOW" receiver, then either resumes status
        // polling for an active booking or resumes idle polling. The login menu is redrawn last.
        super.onResume();

        // The location updates that onPause stopped start again.
        if(gps != null)
            gps.getLocation();

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if(result != ConnectionResult.SUCCESS)
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver),
                new IntentFilter("NOW")
        );

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With a booking active the first branch always runs; without one it runs only while the
        // GPS provider is on. Otherwise only a pending search address is shown and no polling
        // starts.
        if (mActivityState == Globals.BOOK_ACTIVE || locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
         if (mActivityState == Globals.BOOK_ACTIVE) {
            // previousStatus 3 (customer in the taxi) shows the didn't-get-taxi button instead of
            // cancel.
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
                // Settings must hold the booked point as numeric strings, since both are parsed
                // here.
                final double lat = Double.parseDouble(sett.getLat());
                final double lon = Double.parseDouble(sett.getLon());
                final String location = sett.getLocation();

                try {
                    locateMe = false;
                    latitude = lat;
                    longitude = lon;
                    gPt = new GeoPoint(lat, lon);
                    if (!mapHasMoved)
                        dynamicCenterMap(gPt);

                    // mapHasMoved is set after centring, so later fixes leave the booking in view.
                    mapHasMoved = true;

                    enableUpdateLocation = false;

                    ArrayList<OverlayItem> overlayItem = new ArrayList<>();
                    OverlayItem myLocationItem = new OverlayItem("Here", "Current Position", gPt);
                    Drawable marker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_marker_time);
                    myLocationItem.setMarker(marker);
                    overlayItem.add(myLocationItem);

                    mMapView.getOverlays().remove(customerLocationOverlay);
                    customerLocationOverlay = new ItemizedIconOverlay<>(getApplicationContext(), overlayItem, null);

                    TextView textView;

                    ContextThemeWrapper context = new ContextThemeWrapper(getApplicationContext(), R.style.Transparent);
                    LayoutInflater mLayoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = mLayoutInflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false);
                    textView = (TextView) convertView.findViewById(R.id.customerCenter);

                    textView.setText(location);

                    // The pickup marker is added only while the taxi is not driving with the
                    // customer.
                    if (NotificationSettings.getInstance(MainActivity.this).getDrivingStatus().equals("false")){
                        mMapView.getOverlays().add(customerLocationOverlay);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                if (repeatTask != null) repeatTask.cancel();
                repeatTask = new Timer();
                // Status polls start after 1 s and repeat every repeatInterval ms; the older timer
                // is cancelled first.
                repeatTask.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        onStatus();
                    }
                }, 1000, repeatInterval);
            } else {
               // No booking: unit positions are requested now, and the button and layouts are
               // reset for booking.
               onGetData();

                btnBookNow.setImageResource(R.drawable.btn_booknow_new);
                txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
                btnBookNow.setId(R.id.book_now_button);

                tvCenter.setVisibility(View.VISIBLE);
                myLayout.setVisibility(View.VISIBLE);

                if(getResources().getBoolean(R.bool.show_driver_id))
                    myLayout.setVisibility(View.GONE);

                if (repeatTask != null)
                    repeatTask.cancel();

                // A searched address is shown once; searchAddressUnderDisplay keeps later resumes
                // from resetting the centre to it.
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

                // Idle polling restarts; onPause stopped it.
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

    /**
     * Syncs the side menu with the login flag: button text, the settings row and its separator.
     * The button's id is switched with its text, since onClick tells login from logout by id.
     * btnLoginLogout must already exist, built by one of the menu builders.
     */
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

    /**
     * Starts idle polling on a new Timer: after 1 s and then every repeatInterval ms it requests
     * unit positions, plus the free-taxi count unless the nearest-taxi time resource is on.
     * stopRepeatingTask cancels the timer this field holds.
     */
    void startRepeatingTask() {
        repGetTaxiNum  = new Timer();
        repGetTaxiNum.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread; both calls only start requests, and
                // replies come back through onResponse.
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
        // Stops location updates and both polling timers; onResume starts them again.
        super.onPause();

        if(gps != null)
            gps.stopUsingGPS();

        if (repeatTask != null)
            repeatTask.cancel();

        stopRepeatingTask();

        if (mIntentFilter != null) {
            mIntentFilter = null;
        }

        try {
            // While mActivityState is 1 and no unit panel is open, the bottom panel is removed.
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

        // Stops the same location updates and timers as onPause.
        super.onDestroy();
        if(gps != null)
            gps.stopUsingGPS();

        if (repeatTask != null)
            repeatTask.cancel();

        stopRepeatingTask();
    }

    /**
     * Ignored while the address still shows the searching placeholder. The pickup is the map
     * centre and its address, or with the address form open the form's pickup, not the last GPS
     * fix.
     */
    public void bookNow(String unitId) {
        boolean fromForm = findViewById(R.id.clFromToAddress).getVisibility() == View.VISIBLE;
        String address = (fromForm ? (TextView) findViewById(R.id.acAddress) : tvCenter).getText().toString();
        if(address.equals(getResources().getString(R.string.searching_address)))
            return;

        try {
            Intent intent;
            // Zandra mode goes to the people-count screen when booking now and the preorder screen
            // when booking later; other modes go to the booking overview.
            if(AppSettings.getEnableZandraMode())
                intent = new Intent(MainActivity.this, bookingNow ? ZandraNumberOfPeopleActivity.class : ZandraPreorderActivity.class);
            else
                intent = new Intent(MainActivity.this, BookingOverview.class);
            intent.putExtra(Globals.EXTRA_LOCATION, address);

            // The form's pickup is the resolved search point; without the form it is the map
            // centre, which the pin marks.
            IGeoPoint center = fromForm ? new GeoPoint(searchLat, searchLon) : mMapView.getMapCenter();
            intent.putExtra("latitude", center.getLatitude());
            intent.putExtra("longitude", center.getLongitude());

            // Destination coordinates of 0 mean none was resolved and are sent as they are.
            intent.putExtra("destinationLatitude", searchDestinationLat);
            intent.putExtra("destinationLongitude", searchDestinationLon);
            intent.putExtra("destinationAddress", searchDestinationAddress);

            intent.putExtra("loginactive", Settings.getInstance(getApplicationContext()).getLoginActive());

            // unitId is null for a normal booking and the unit code when booking a chosen unit.
            intent.putExtra("unitId", unitId);

            intent.putExtra("bookingNow",bookingNow);

            if(companyTariff != null){
                intent.putExtra("companyTariffPriceKm", companyTariff.PriceKm);
                intent.putExtra("companyTariffStartFee", companyTariff.StartFee);
            }

            Log.d("Searching","Main lat: "+center.getLatitude()+ " lon: "+center.getLongitude());


            // maintosearch carries the login flag to the next screen.
            if(Settings.getInstance(getApplicationContext()).getLoginActive()){
                intent.putExtra("maintosearch", true);
            }else{
                intent.putExtra("maintosearch", false);
            }

            if(AppSettings.getEnableEkstraMode()){
                // Before the sorted markers are in, the order goes without an alternate host.
                if(sortedMarkers != null && sortedMarkers.length > 0 && sortedMarkers[0] != null) {
                    intent.putExtra("idAlternateHost", sortedMarkers[0].AlternateHostId);
                }
            }

            // Ordering state keeps idle marker redraws and centre lookups off the screen while the
            // booking screen is open.
            Model.currentState = Model.SessionState.Ordering;

            startActivityForResult(intent, Globals.REQUEST_BOOK);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Idle polling stops even if starting the booking screen failed; onResume restarts it on
        // return.
        stopRepeatingTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Centres on the last fix at zoom 17 and turns following on. It does nothing when the user
     * moved the map with updates off, or when there is no fix. If the centre address is still
     * pending, it restarts the lookup.
     */
    public void showMyLocation(){
        if(mapHasMoved && !enableUpdateLocation)
            return;

        enableUpdateLocation = true;
        Location location =  myTrueLocation;
        if(location == null)
            return;

            gPt = new GeoPoint(location.getLatitude(), location.getLongitude());
            // The pan ends in onScroll, which sets mapHasMoved and, through refreshMapViews,
            // clears enableUpdateLocation, so later calls return early until the locate button or
            // a search turns following on again.
            dynamicCenterMap(gPt, 17);

            if(tvCenter != null  && tvCenter.getText().toString().equals(getResources().getString(R.string.searching_address))) {
                if(gcl != null)
                    gcl.cancel(true);
                
                gcl = new GetCentralLocation();
                gcl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
    }

    /**
     * Reverse-geocodes a point into tvCenter, which is handed to GetLocationByCoordinates, and
     * into the pickup field while a pick on the map targets it. It runs only without an order. The
     * point also becomes SendMessageTask's static location, from which the distance sorts measure.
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
     * it fills the address box whether or not it has focus, but not while the address form is
     * open, whose pickup is the one picked there.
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
                if(ac != null && findViewById(R.id.clFromToAddress).getVisibility() != View.VISIBLE)
                    ac.setText(location);
            }
        });
        glc.getLocationByCoordinate(location);
    }

    /**
     * Opens search with the current coordinates as the my-location choice; enableUpdateLocation is
     * cleared so fixes do not move the map meanwhile. The result returns as REQUEST_SEARCH.
     */
    public void layoutClicked(View v) {
        enableUpdateLocation = false;
        Intent i = new Intent(this, SearchActivity.class);
        i.putExtra("myLocationInsertLat",latitude);
        i.putExtra("myLocationInsertLon",longitude);
        if(Settings.getInstance(getApplicationContext()).getLoginActive()){
            i.putExtra("maintosearch", true);
        }else{
            i.putExtra("maintosearch", false);
        }
        startActivityForResult(i, Globals.REQUEST_SEARCH);
    }

    /**
     * Asks for confirmation; Yes reaches callFromCancelDialog through hapticDialogResultListener's
     * CancelTaxi branch.
     */
    public void cancelTaxi(final View v) {
        showHapticDialog(getResources().getString(R.string.dialog_title),
                getResources().getString(R.string.cancel_taxi_msg),
                HapticDialog.HapticDialogButtonType.YesNo,
                hapticDialogResultListener,
                HapticDialog.HapticDialogType.CancelTaxi, null,
                layout_parent_main);
    }

    public void callFromCancelDialog() {
        // Sends the cancel only after a confirmation set callCancel. Before the reply it disables
        // the book button, resets the stage counters and marks the local booking inactive; the
        // reply in onResponse restores the screen according to the cancel status.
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

                // In ekstra mode the cancel is logged as an event with the user id, current host
                // and order id.
                HashMap<String, Object> params = new HashMap<>();
                params.put("EkstraIdAppUser",pref.getEkstraIdAppUser());
                params.put("ServiceHost",SendMessageTask.currentConnection);
                params.put("IdTarget",idTarget);

                Mint.logEvent(order.getType(true), MintLogLevel.Info, params);
            }

            // Identity: in ekstra or anonymous-order mode without login, the device id is sent
            // when non-empty; a logged-in user is sent with an empty id. With neither mode and no
            // login, no identity is set.
            Boolean anonymUser = getResources().getString(R.string.enable_anonymous_orders).equals("true");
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
     * Asks the server for a route between two points when the device is online; the reply goes to
     * the given listener. Offline nothing is sent and the listener is never called.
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


    /**
     * Handles replies sent with this activity as listener. A non-zero code is an error, except a
     * cancel reply with code 3, which is handled by its cancel status; code 1 is shown as a
     * connectivity error. Code 0 replies dispatch on type, and status replies on getStatus 0 to 4.
     * After every reply the map is repainted (except for the free-taxi count) and the own-location
     * marker is redrawn.
     */
    @Override
    public void onResponse(TaxiMessage message, TaxiMessageResponse response) {
        Log.d("MainActivity", "onResponse() " + response.getResponse());
        // Cancel and logoff showed the loading dialog; every reply hides it.
        if(loadingDialog != null) {
            loadingDialog.hideLoading();
        }

        if(response.getResponse() != 0) {

            // This branch is entered only for a cancel reply whose response code is 3. The
            // status checks inside mirror the cancel handling in the success branch below.
            if(response instanceof CancelOrderResponse && response.getResponse() == 3) {
                int cancelOrderStatus = ((CancelOrderResponse) response).getCancelOrderStatus();
                // Cancel status 0 shows the order-cancelled message. Idle polling resumes, the
                // booking flag and stage counters are cleared, the button becomes Book now, and
                // the centre address is looked up again.
                if (cancelOrderStatus == 0) {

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
                else if (cancelOrderStatus == 1) {
                    // Cancel statuses 1 to 3 each show their own message and return to booking
                    // like 0, without resetting the stage counters.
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
                    // Any other cancel status leaves the order searching: idle polling stops and
                    // the customer marker and searching panel are redrawn at the stored point.
                    Log.d("MainActivity", "STATUS_SEARCHING_FOR_TAXI");

                    refreshCountdown = false;

                    stopRepeatingTask();

                    frameMap.removeView(view);
                    myLayout.setVisibility(View.GONE);

                    NotificationSettings pref = NotificationSettings.getInstance(this);
                    pref.setDrivingStatus("false");

                    Settings settings = Settings.getInstance(this);
                    double lat = Double.parseDouble(settings.getLat());
                    double lon = Double.parseDouble(settings.getLon());
                    Log.d("Searching", "Main lat: " + lat + " lon: " + lon);

                    String location = settings.getLocation();

                    latitude = lat;
                    longitude = lon;

                    gPt = new GeoPoint(lat, lon);

                    ArrayList<OverlayItem> items = new ArrayList<>();
                    OverlayItem overlayItem = new OverlayItem("Here", "Current Position", gPt);
                    if (!AppSettings.getEnableEkstraMode()) {
                        overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker));
                    } else {
                        overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_marker_time));
                    }
                    items.add(overlayItem);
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
                    txt.setText(Html.fromHtml("<font color="+AppSettings.getMainColor() + getString(R.string.mresponce42)));
                    txt.setVisibility(View.VISIBLE);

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
                    // Marks the searching stage, so later pans centre exactly.
                    previousStatus = 1;

                }

            }
            else {
                // Code 1 is a connectivity error; any other non-zero code is a general error. Both
                // dialogs remove the panel on Close.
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
                // The next taxi-driving-to-me status then rebuilds the panel.
                viewRemoved = true;
            }
        }
        else {
            // While the last status was 0, every successful reply clears the order overlays and
            // swaps the cancel row back to the booking buttons.
            if (currentStatus == 0) {
                driverImageSet = false;
                displaySearchingMarker(false);
                mMapView.getOverlays().remove(drivingTaxiOverlay);
                mMapView.getOverlays().remove(customerLocationOverlay);
                mMapView.getOverlays().remove(taxiDrivingToMeOverlay);
                mMapView.getOverlays().remove(myPath);

                View llBookingCancelButton = findViewById(R.id.llBookingCancelButton);
                if (llBookingCancelButton.getVisibility() == View.VISIBLE) {
                    llBookingCancelButton.setVisibility(View.GONE);

                    View llBookingButtons = findViewById(R.id.llBookingButtons);
                    llBookingButtons.setVisibility(View.VISIBLE);
                }
                if (AppSettings.getEnableEkstraMode()) {
                    if (rlTimeDisplay != null) {
                        rlTimeDisplay.setVisibility(View.VISIBLE);

                        if (llStatusDisplay != null) {
                            llStatusDisplay.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Route reply: the polyline is built on a worker thread, since the OSRM lookup goes
            // over the network; if that fails, the server's points are used. The map is then
            // fitted to the taxi and the target.
            if (response instanceof GetRouteBetweenPointsResponse) {

                ArrayList<org.osmdroid.util.GeoPoint> points = new ArrayList<>();
                // Zero coordinates mean unset and are left out of the OSRM request.
                if (myAssignedTaxiLat != 0.0 && myAssignedTaxiLon != 0.0) {
                    org.osmdroid.util.GeoPoint temp = new org.osmdroid.util.GeoPoint(myAssignedTaxiLat, myAssignedTaxiLon);
                    points.add(temp);
                }
                if (bookedTargetLat != 0.0 && bookedTargetLon != 0.0) {
                    org.osmdroid.util.GeoPoint temp = new org.osmdroid.util.GeoPoint(bookedTargetLat, bookedTargetLon);
                    points.add(temp);
                }
                final RoadManager roadManager = new OSRMRoadManager(this);

                final ArrayList<org.osmdroid.util.GeoPoint> finalPoints = points;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Road road = roadManager.getRoad(finalPoints);
                        Polyline routeLine = null;
                        if (road.mStatus == Road.STATUS_OK) {
                            routeLine = RoadManager.buildRoadOverlay(road);
                        } else {
                            // fall back to the points sent by the server
                            ArrayList<org.osmdroid.util.GeoPoint> segment = ((GetRouteBetweenPointsResponse) response).getPoints();
                            routeLine = new Polyline();
                            routeLine.setPoints(segment);
                        }

                        routeLine.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkgray));
                        routeLine.setWidth(5);
                        // Index 0 draws the route beneath the markers.
                        mMapView.getOverlays().add(0, routeLine);

                        mMapView.getOverlays().remove(myPath);
                        myPath = routeLine;

                        mMapView.postInvalidate();
                    }
                }).start();


                // The box spans the same two points, zero or not. For a taxi at (44.80, 20.45) and
                // a target at (44.82, 20.47) it is north 44.82, east 20.47, south 44.80, west
                // 20.45, centred on their midpoint (44.81, 20.46).
                double max_lat = 0.0, min_lat= 0.0, max_lng= 0.0, min_lng= 0.0;
                org.osmdroid.util.GeoPoint gp = new org.osmdroid.util.GeoPoint((myAssignedTaxiLat + bookedTargetLat) / 2, (myAssignedTaxiLon + bookedTargetLon) / 2);
                points = new ArrayList<>();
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
                BoundingBox bb = new BoundingBox(max_lat, max_lng, min_lat, min_lng);
                // Fitting happens only if the map has not moved since following was last turned
                // on.
                if (!mapHasMoved) {
                    dynamicCenterMap(gp);
                    mMapView.zoomToBoundingBox(bb, true);
                }

            } else if (response instanceof CancelOrderResponse && ((CancelOrderResponse) response).getCancelOrderStatus() == 0) {
                // Cancel status 0 with code 0: the same reset as the code-3 path, and the status
                // line is hidden as well.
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
                // As onNoOrderResponse does, so that the centre lookup below fills the address.
                Model.currentState = Model.SessionState.WithoutOrder;
                if (llStatusDisplay != null)
                    llStatusDisplay.setVisibility(View.GONE);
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
                // Status dispatch: 1 searching, 0 no order, 2 taxi driving to the customer, 3
                // customer in the taxi, 4 ride complete.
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
                // opened with REQUEST_LOGOFF.
                Intent myIntent = new Intent(this, ActivityLogin.class);
                Settings settings = Settings.getInstance(getApplicationContext());
                settings.setLoginActive(false);
                startActivityForResult(myIntent, Globals.REQUEST_LOGOFF);

            } else if (response instanceof LogOffResponse && response.getResponse() == 1) {
                // A logoff that failed to reach the server shows the connectivity error.
                showHapticDialog(
                        getResources().getString(R.string.dialog_title),
                        getResources().getString(R.string.dialog_connectivity_error),
                        HapticDialog.HapticDialogButtonType.Close,
                        hapticDialogResultListener,
                        HapticDialog.HapticDialogType.RemoveFrameMapView,
                        null,
                        layout_parent_main);
            } else if (response instanceof GetDataResponseArray) {
                // Unit positions: a reply means no order is active. The arrays run in parallel,
                // indexed by unit. In nearest-N mode they become UnitMarkers for
                // displaySortedMarkers; otherwise every unit gets a marker here.
                currentStatus = 0;
                Model.currentState = Model.SessionState.WithoutOrder;

                GetDataResponseArray dataResponse = (GetDataResponseArray) response;
                int i, n = dataResponse.getLat().length;

                showHideMessageButton(false, -1);
                items = new ArrayList<>();
                if (AppSettings.getEnableDisplayOnlyNearestNVehicles()) {
                    // If units may not be shown, the array stays all null and displaySortedMarkers
                    // draws none.
                    sortedMarkers = new UnitMarker[n];
                    if (AppSettings.getEnableUnitDisplayForUnregisteredUsers() || Settings.getInstance(getApplicationContext()).getLoginActive()) {
                        for (i = 0; i < n; i++) {
                            Double lat = dataResponse.getLat()[i];
                            Double lon = dataResponse.getLon()[i];
                            carPlate = "null";
                            unitId = dataResponse.getTitle()[i];
                            String imsi = dataResponse.getImsi()[i];
                            int status = dataResponse.getStatus()[i];
                            int idAlternateHost = dataResponse.getIdAlternateHost()[i];
                            // An alternate host id of 0 or less means none, so the shorter
                            // constructor is used.
                            if (idAlternateHost <= 0) {
                                sortedMarkers[i] = new UnitMarker(new GeoPoint(lat.doubleValue(), lon.doubleValue()), unitId, imsi, carPlate, status);
                            } else {
                                sortedMarkers[i] = new UnitMarker(new GeoPoint(lat.doubleValue(), lon.doubleValue()), unitId, imsi, carPlate, status, idAlternateHost);

                            }
                        }
                    }
                    displaySortedMarkers();
                } else {
                    drawAlternateHostsCircles();
                    if (AppSettings.getEnableUnitDisplayForUnregisteredUsers() || Settings.getInstance(getApplicationContext()).getLoginActive()) {
                        for (i = 0; i < n; i++) {
                            Double lat = dataResponse.getLat()[i];
                            Double lon = dataResponse.getLon()[i];
                            carPlate = "null";
                            unitId = dataResponse.getTitle()[i];
                            String imsi = dataResponse.getImsi()[i];
                            OverlayItem overlayItem;
                            // Admin markers show the unit id or the IMSI, chosen by
                            // admin_unit_display_type, coloured by status: -1 yellow, 0 and 1
                            // green, 2 red, 3 blue. Other statuses keep the main colour.
                            if (AppSettings.getEnableAdminMode()) {
                                // display unit id, and color depending on status
                                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View customMarkerView = inflater.inflate(R.layout.my_customtoast_driver_id, (ViewGroup) findViewById(R.id.framelayoutMap), false);
                                TextView markerTextView = (TextView) customMarkerView.findViewById(R.id.taxiCenter);
                                markerTextView.setBackgroundColor(Color.parseColor(AppSettings.getMainColor()));
                                int unitDisplayIndex = getResources().getInteger(R.integer.admin_unit_display_type);
                                switch (unitDisplayIndex) {
                                    case 0: {
                                        // "Unknown" and "null" fall back to the generic taxi
                                        // label.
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
                                // Regular markers are titled CarMarker with the unit id as
                                // snippet, which markerListener sends to request unit details.
                                overlayItem = new OverlayItem("CarMarker", unitId, gPt);
                                if (getResources().getBoolean(R.bool.enable_unit_display)) {
                                    overlayItem.setMarker(ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker));
                                } else {
                                    // With unit display off, markers are transparent but still in
                                    // the list, so refreshNearestTaxiTime counts them.
                                    overlayItem.setMarker(new ColorDrawable(Color.TRANSPARENT));
                                }
                                if (AppSettings.getEnableEkstraMode()) {
                                    overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                                }


                                items.add(overlayItem);
                            }
                        }
                    }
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
                // Free taxi count, shown as a coloured number with its label unless a unit panel
                // is open; the resource flag can hide the text.
                currentStatus = 0;
                Model.currentState = Model.SessionState.WithoutOrder;
                showHideMessageButton(false, -1);

                if (!driverMarkerOpened) {
                    frameMap.removeView(view);
                    if (repeatTask != null) repeatTask.cancel();
                    int free = ((GetAvailableTaxiNumberResponse) response).getFree();

                    // create the dialog...
                    view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

                    TextView txt = (TextView) view.findViewById(R.id.myalertCenter);
                    txt.setVisibility(AppSettings.getHideAvailableTaxisDisplay() ? View.GONE : View.VISIBLE);

                    String stringFree = Integer.toString(free);
                    String taxis = getResources().getString(R.string.available_taxi);

                    txt.setText(Html.fromHtml("<font color=" + AppSettings.getMainColor() + ">" + stringFree + "</font> <font color=#ffffff>" + taxis + "</font>"));

                    llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                    if (llDriverMain != null) {
                        llDriverMain.setVisibility(View.GONE);
                    }
                    frameMap.addView(view);
                }
            } else if (response instanceof RequestCategoriesResponse) {
                if (response.getResponse() == 0) {
                    // On success the static lists are replaced by the reply's lists.
                    if (vehicleCategories == null) {
                        vehicleCategories = new ArrayList<>();
                    }
                    if (driverCategories == null) {
                        driverCategories = new ArrayList<>();
                    }
                    RequestCategoriesResponse requestCategoryResponse = (RequestCategoriesResponse) response;
                    driverCategories = requestCategoryResponse.getDriverCategories();
                    vehicleCategories = requestCategoryResponse.getVehicleCategories();
                }
            } else if (response instanceof GetInformationAboutUnitResponse) {
                // Details from a marker tap open the unit panel. Only fields with content are
                // shown, and the string "null" counts as empty.
                GetInformationAboutUnitResponse unitInfoResponse = (GetInformationAboutUnitResponse) response;
                String unitCodeData = unitInfoResponse.getUnitCode();
                String driverName = unitInfoResponse.getDriverName();
                String carPlate = unitInfoResponse.getCarPlate();
                String base64EncodedImage = unitInfoResponse.getBase64EncodedImage();
                double averageRating = unitInfoResponse.getAverageRating();
                // Opens when no panel is open, or when the open one shows a different unit code.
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
                                        // Pull-up slides the panel away; when the animation ends
                                        // the panel counts as closed and the idle count or nearest
                                        // time is shown again.
                                        ObjectAnimator animator = AnimatorHelper.createUpSlideAnimation(MainActivity.this.view, MainActivity.this);
                                        animator.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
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
                                    // With ordering on a specific unit enabled, tapping the panel
                                    // offers to book that unit; the unit code travels as the
                                    // dialog's tag.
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


                    frameMap.addView(view);
                    if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                        if (carPlate.length() > 0 && carPlate.compareTo("null") != 0 && tvCarPlate != null) {
                            tvCarPlate.setText(carPlate);
                            tvCarPlate.setVisibility(View.VISIBLE);
                        } else if (tvCarPlate != null && tvCarPlateTag != null) {
                            tvCarPlate.setVisibility(View.GONE);
                            tvCarPlateTag.setVisibility(View.GONE);
                        }

                        if (driverName.length() > 0 && driverName.compareTo("null") != 0 && tvDriverName != null) {
                            tvDriverName.setText(driverName);
                            tvDriverName.setVisibility(View.VISIBLE);
                        } else if (tvDriverName != null) {
                            tvDriverName.setVisibility(View.GONE);
                        }

                        if (unitCodeData.length() > 0 && unitCodeData.compareTo("null") != 0 && tvUnitId != null) {
                            // The photo arrives base64-encoded; the string "null" means none, and
                            // the grey placeholder is shown.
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

                        // A positive rating shows stars; exactly 0 shows rating unavailable; a
                        // negative value leaves the views as they are.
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
                // The server's user id for this device is saved, then the full user record is sent
                // with it.
                Model.ekstraIdAppUser = ((AddAnonymousAppUserLocallyForEkstraResponse) response).getEkstraIdAppUser();
                Settings settings = Settings.getInstance(getApplicationContext());
                settings.setEkstraIdAppUser(Model.ekstraIdAppUser);
                String android_id = androidId.getAndroidId();
                if ((android_id.compareTo("") != 0) || (settings.getEmail().compareTo("") != 0)) {

                    SendMessageTask smt = new SendMessageTask(this, getApplicationContext());
                    if (AppSettings.getEnableEkstraMode()) {
                        AddAppUserLocallyForEkstra addAppUser = new AddAppUserLocallyForEkstra();
                        addAppUser.setName(settings.getName())
                                .setSurname(settings.getSurname())
                                .setPhone(settings.getMobile())
                                .setEmail(settings.getEmail())
                                .setPassword(settings.getPassword())
                                .setDeviceToken("")
                                .setDeviceType("android")
                                .setImei(android_id)
                                .setEkstraIdAppUser(settings.getEkstraIdAppUser());
                        smt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaxiMessage[]{addAppUser});
                    }
                }
            }
        }
        // The free-taxi reply skips the repaint; every other reply repaints.
        if (!(response instanceof GetAvailableTaxiNumberResponse)) {
            mMapView.postInvalidate();
        }


        // The own-location marker is redrawn after each reply, and the next scroll skips the
        // address lookup.
        if (myTrueLocation != null) {
            dontRefreshAfterScroll = true;
            markMyLocation();
        }
    }





    /**
     * Handles status 0. If the last status was 1 or 2, the order ended before the customer got in:
     * order overlays are cleared and the server is asked why, and the answer is shown as a
     * notification and a dialog. If it was 3, the ride ended and the rating or payment screen
     * opens. Either way the screen returns to booking and idle polling resumes.
     */
    private void onNoOrderResponse() {
        currentStatus = 0;
        String host = null;
        if (AppSettings.getEnableEkstraMode())
            host = SendMessageTask.currentConnection;
        Model.currentState = Model.SessionState.WithoutOrder;
        showHideMessageButton(false, 0);
        driverImageSet = false;
        displaySearchingMarker(false);
        // 2 = booking in progress, 1 = searching for taxi, 3 = customer in car
        if (previousStatus == 2 ||
                previousStatus == 1)

        {
            mMapView.getOverlays().remove(drivingTaxiOverlay);
            mMapView.getOverlays().remove(customerLocationOverlay);
            mMapView.getOverlays().remove(taxiDrivingToMeOverlay);
            mMapView.getOverlays().remove(myPath);

            if (llStatusDisplay != null)
                llStatusDisplay.setVisibility(View.GONE);
            //TODO ako je bilo booking in progess onda je idTarget postavljen pa stavi ovako
            targetUnhandled = false;
            SendMessageTask getCanceledTargetStatus =
                    new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                        @Override
                        public void onResponse(TaxiMessage sentMessage, TaxiMessageResponse response) {
                            // This reply says whether the order went unhandled; a notification is
                            // posted and the matching message shown.
                            if (response instanceof MobileAppTargetHasNoTaxiResponse) {
                                targetUnhandled = ((MobileAppTargetHasNoTaxiResponse) response).getHasNoTarget();
                                showNotificationOrderCanceled(getApplicationContext());
                                String msg = targetUnhandled ? getResources().getString(R.string.order_unhandled) : getResources().getString(R.string.order_canceled);
                                showHapticDialog(msg, msg, HapticDialog.HapticDialogButtonType.Close, new HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object associatedData) {
                                        // mNotificationManager was set by the notification posted
                                        // just above.
                                        mNotificationManager.cancel(1);
                                    }
                                }, HapticDialog.HapticDialogType.DoNothing, null);
                            } else if (response instanceof GetCanceledTargetStatusResponse) {
                                String msg = "";
                                GetCanceledTargetStatusResponse canceledTargetStatusResponse =
                                        (GetCanceledTargetStatusResponse) response;
                                // NotCanceled means no message is due, so any old notification is
                                // removed and no dialog shows.
                                switch (canceledTargetStatusResponse.TargetCancelType) {
                                    case NotCanceled:
                                        if (mNotificationManager != null)
                                            mNotificationManager.cancel(1);
                                        return;
                                    case Unhandled:
                                        msg = getResources().getString(R.string.order_unhandled);
                                        break;
                                    case Canceled:
                                        msg = getResources().getString(R.string.order_canceled);
                                        break;
                                    case Done:
                                        msg = getResources().getString(R.string.order_handled);
                                        break;
                                    case NoCustomer:
                                        msg = getResources().getString(R.string.order_no_customer);
                                        break;
                                }
                                showHapticDialog(msg, msg, HapticDialog.HapticDialogButtonType.Close, new HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object associatedData) {
                                        if (mNotificationManager != null)
                                            mNotificationManager.cancel(1);
                                    }
                                }, HapticDialog.HapticDialogType.DoNothing, canceledTargetStatusResponse.TargetCancelType);
                            }
                        }
                    }, getApplicationContext(), host, false);
            GetCanceledTargetStatus message = new GetCanceledTargetStatus(idTarget);
            getCanceledTargetStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        } else if (previousStatus == 3) {
            if (AppSettings.getEnableEkstraMode()) {
                Settings settings = Settings.getInstance(getApplicationContext());
                HashMap<String, Object> addTargetFinishedEvent = new HashMap<>();
                addTargetFinishedEvent.put("EkstraIdAppUser", settings.getEkstraIdAppUser());
                addTargetFinishedEvent.put("ServiceHost", SendMessageTask.currentConnection);
                addTargetFinishedEvent.put("IdTarget", idTarget);
                Mint.logEvent("AddTargetFinished", MintLogLevel.Info, addTargetFinishedEvent);
            }
            // A finished ride opens the rating screen, unless already open or the customer
            // reported no taxi.
            openRateRideDialog(host);
            previousStatus = 0;
        }


        refreshCountdown = false;
        btnBookNow.setVisibility(View.VISIBLE);
        stopRepeatingTask();
        isNotifyBookComplete = true;
        frameMap.removeView(view);
        if (repeatTask != null) {
            repeatTask.cancel();
        }
        taxiOnWay = "0";
        customerInCar = "0";
        bookComplete = "0";
        // Device booking state "3" and the zeroed counters match what a cancellation stores.
        UnregisterSettings.getInstance(MainActivity.this).setDevicebook("3");
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        notificationSettings.setTaxiOnWay("0");
        notificationSettings.setBookComplete("0");
        notificationSettings.setCustomerInCar("0");
        notificationSettings.setDrivingStatus("false");
        Settings setting = Settings.getInstance(this);
        db.updateStatus(setting.getEmail(), setting.getPassword(), "false");


        if (repeatTask != null) {
            repeatTask.cancel();
        }
        myLayout.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.VISIBLE);
        if (this.getResources().getBoolean(R.bool.show_driver_id)) {
            myLayout.setVisibility(View.GONE);
        }
        btnBookNow.setImageResource(R.drawable.btn_booknow_new);
        btnBookNow.setId(R.id.book_now_button);
        txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
        mActivityState = 1;
        // Idle polling restarts for the next booking.
        startRepeatingTask();

        if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
            if (llDriverMain != null)
                llDriverMain.setVisibility(View.GONE);

            if (ivDriverImage != null) {
                ivDriverImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.taxi_gray_placeholder));
                driverImageSet = false;
            }
        }

        if (rlTimeDisplay != null)
            rlTimeDisplay.setVisibility(View.VISIBLE);
        previousStatus = 0;
    }


    /**
     * Handles status 1: the order waits for a driver. It hides unit markers and own location,
     * stops idle polling, shows the waiting text and the customer marker at the booked point (an
     * animated pin in ekstra mode), and swaps in the cancel row. It runs on every poll while
     * searching, so the panel and marker are rebuilt each time.
     */
    private void onSearchingForTaxiResponse() {
        currentStatus = 1;
        Model.currentState = Model.SessionState.SearchingForTaxi;
        Log.d("MainActivity", "STATUS_SEARCHING_FOR_TAXI");
        mMapView.getOverlays().remove(taxiLocationsOverlay);
        mMapView.getOverlays().remove(currentLocationOverlay);
        refreshCountdown = false;
        stopRepeatingTask();
        frameMap.removeView(view);

        myLayout.setVisibility(View.GONE);
        if (llStatusDisplay != null) {
            llStatusDisplay.setVisibility(View.VISIBLE);
            if (tvStatusDisplay != null)
                tvStatusDisplay.setText(getResources().getString(R.string.waiting_on_driver_acceptance));
        }
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        notificationSettings.setDrivingStatus("false");
        Settings setting = Settings.getInstance(this);
        double lat = Double.parseDouble(setting.getLat());
        double lon = Double.parseDouble(setting.getLon());
        Log.d("Searching", "Main lat: " + lat + " lon: " + lon);
        String address = setting.getLocation();
        latitude = lat;
        longitude = lon;
        gPt = new GeoPoint(lat, lon);
        // Centres on the booked point on every poll; previousStatus is still at most 1 here or set
        // to 1 below, so the centring is exact.
        dynamicCenterMap(gPt);
        OverlayItem myLocation = new OverlayItem("Here", "Current Position", gPt);
        Drawable customer;
        if (!AppSettings.getEnableEkstraMode()) {
            customer = ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker);
        } else {
            // The animated pin anchors at gPt, which now holds the booked point.
            displaySearchingMarker(true);
            customer = new ColorDrawable(Color.TRANSPARENT);
        }
        myLocation.setMarker(customer);
        ArrayList<OverlayItem> customerItems = new ArrayList<OverlayItem>();
        customerItems.add(myLocation);
        mMapView.getOverlays().remove(customerLocationOverlay);
        customerLocationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), customerItems,
                null);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this.getApplicationContext(), R.style.Transparent);
        LayoutInflater inflater = (LayoutInflater) ctw
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false);
        TextView text = (TextView) v.findViewById(R.id.customerCenter);
        text.setText(address);


        mMapView.getOverlays().add(customerLocationOverlay);


        view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

        TextView tx = (TextView) view.findViewById(R.id.myalertCenter);
        tx.setText(Html.fromHtml("<font color=" + AppSettings.getMainColor() + getString(R.string.mresponce42)));
        tx.setVisibility(View.VISIBLE);

        if (!AppSettings.getUseOldTaxiInfoDisplay()) {
            llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);

            if (llDriverMain != null) {
                llDriverMain.setVisibility(View.GONE);

                if (ivDriverImage != null) {
                    ivDriverImage.setImageDrawable(ContextCompat.getDrawable(this,
                            R.drawable.taxi_gray_placeholder));
                    driverImageSet = false;
                }
            }
            // The cancel row replaces the continue row, and the address form is hidden.
            findViewById(R.id.llBookingContinueButton).setVisibility(View.GONE);
            findViewById(R.id.llBookingCancelButton).setVisibility(View.VISIBLE);
            findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
        }

        if (rlTimeDisplay != null)
            rlTimeDisplay.setVisibility(View.GONE);

        frameMap.addView(view);
        // Searching also clears the arrival flag, so the next assignment can announce arrival
        // again.
        previousStatus = 1;
        isNotifyDriverArrived = false;
    }



    /**
     * Handles status 2: a taxi is assigned and on its way. Unit coordinates arrive in millionths
     * of a degree, so 45123456 gives 45.123456. It draws the customer marker (with minutes in
     * ekstra mode), the taxi marker and a route between them, rebuilds the driver panel on entry
     * to this status or after an error, and starts the arrival countdown once.
     */
    private void onTaxiDrivingToMeResponse(GetStatusResponse statusResponse) {
        double taxiLat;
        this.currentStatus = 2;
        Model.currentState = Model.SessionState.WaitingForTaxi;
        this.mMapView.getOverlays().remove(this.taxiLocationsOverlay);
        this.mMapView.getOverlays().remove(this.currentLocationOverlay);
        showHideMessageButton(true, 2);
        stopRepeatingTask();
        displaySearchingMarker(false);
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        // Taxi-on-way counter: the first such status sets "1", the second "2" and stores it, as
        // onStatus expects.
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
        notificationSettings.setDrivingStatus("false");
        Settings settingsDb = Settings.getInstance(this);
        double customerLat = Double.parseDouble(settingsDb.getLat());
        double customerLon = Double.parseDouble(settingsDb.getLon());
        taxiLat = statusResponse.getUnitLat() / 1.0E6d;
        double taxiLon = statusResponse.getUnitLon() / 1.0E6d;
        String addressText = settingsDb.getLocation();
        this.latitude = customerLat;
        this.longitude = customerLon;
        this.bookedTargetLat = customerLat;
        this.bookedTargetLon = customerLon;
        this.carPlate = statusResponse.getCarPlate();
        this.unitId = statusResponse.getUnitId();
        this.driverAtLocation = statusResponse.getDriverAtLocation();

        // Only a new server value replaces the time being counted down.
        if (!this.arrivalTimeOld.equals(statusResponse.getArrivalTime())) {
            this.arrivalTime = statusResponse.getArrivalTime();
            this.arrivalTimeOld = this.arrivalTime;
        }
        // A plate of "0" or a single space counts as missing.
        if (this.carPlate.equals("0") || this.carPlate.equals(" ")) {
            this.carPlate = "Unknown";
        }
        this.gPt = new GeoPoint(customerLat, customerLon);
        OverlayItem customerLocationItem = new OverlayItem("Here", "Current Position", this.gPt);
        if (!AppSettings.getEnableEkstraMode()) {
            Drawable customerMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker);
            customerLocationItem.setMarker(customerMarker);
        } else {
            // Customer marker shows the estimated minutes until the taxi arrives
            RouteSummary routeSummary = HelperMethods.getRouteSummaryBetweenPoints(String.valueOf(customerLat), String.valueOf(customerLon), String.valueOf(taxiLat), String.valueOf(taxiLon));

            LayoutInflater timeMarkerInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View timeMarkerView = timeMarkerInflater.inflate(R.layout.marker_time_layout, (ViewGroup) findViewById(R.id.framelayoutMap), false);

            TextView tvTimeDisplay = timeMarkerView.findViewById(R.id.tvTimeDisplay);
            // Minutes shown are the route's total time divided by 60, plus one.
            tvTimeDisplay.setText(String.valueOf((routeSummary.getTotalTime() / 60) + 1));

            Bitmap bitmap = createDrawableFromView(this, timeMarkerView);

            customerLocationItem.setMarker(new BitmapDrawable(getResources(),bitmap));
        }
        ArrayList<OverlayItem> customerLocationArray = new ArrayList<>();
        customerLocationArray.add(customerLocationItem);
        this.mMapView.getOverlays().remove(this.customerLocationOverlay);
        this.customerLocationOverlay = new ItemizedIconOverlay(getApplicationContext(), customerLocationArray, null);
        LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(getApplicationContext(), R.style.Transparent).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView customerCenter = (TextView) inflater.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false).findViewById(R.id.customerCenter);
        customerCenter.setText(addressText);

        if (this.llStatusDisplay != null) {
            this.llStatusDisplay.setVisibility(View.VISIBLE);
            if (this.tvStatusDisplay != null) {
                this.tvStatusDisplay.setText(String.format(getResources().getString(R.string.taxi_driving_to_me_message), this.carPlate));
            }
        }
        if (this.rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
        this.mMapView.getOverlays().add(this.customerLocationOverlay);
        this.myLayout.setVisibility(View.GONE);
        // A 0 in either taxi coordinate means no position yet; then neither taxi marker nor route
        // is drawn.
        if (!(taxiLat == 0.0d || taxiLon == 0.0d)) {
            try {
                this.latitude = taxiLat;
                this.longitude = taxiLon;
                LayoutInflater toastInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View myToastLayout = toastInflater.inflate(R.layout.my_customtoast, (ViewGroup) this.findViewById(R.id.framelayoutMap), false);

                TextView msgCenter = myToastLayout.findViewById(R.id.taxiCenter);
                // Label type 1 shows the unit id; otherwise the plate, then the unit id, then a
                // generic taxi label.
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
                this.gPt = new GeoPoint(taxiLat, taxiLon);
                this.myAssignedTaxiLat = taxiLat;
                this.myAssignedTaxiLon = taxiLon;
                OverlayItem taxiItem = new OverlayItem("Here", "Current Position", this.gPt);
                Drawable taxiMarker;
                if (getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
                    taxiMarker = new BitmapDrawable(getResources(), createDrawableFromView(this, myToastLayout));
                } else if (!AppSettings.getEnableEkstraMode()) {
                    taxiMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taxi_info_new);
                } else {  //Ekstra Click open Car Marker
                    taxiMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker);
                    taxiItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                }
                taxiItem.setMarker(taxiMarker);
                ArrayList<OverlayItem> taxiItems = new ArrayList<>();
                taxiItems.add(taxiItem);
                this.mMapView.getOverlays().remove(this.taxiDrivingToMeOverlay);
                this.taxiDrivingToMeOverlay = new ItemizedIconOverlay<>(getApplicationContext(), taxiItems, null);
                this.mMapView.getOverlays().add(this.taxiDrivingToMeOverlay);
                // The route reply arrives in onResponse, which reads the assigned-taxi and
                // booked-target fields set here.
                callDrawRouteToTaxi(taxiLat, taxiLon, customerLat, customerLon, this);
                if (this.rlTimeDisplay != null) rlTimeDisplay.setVisibility(View.GONE);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }

        }
        // The panel is rebuilt unless this status repeats and no error removed it meanwhile.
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
                    // If the driver panel starts hidden, the map is recentred on the last point
                    // passed to dynamicCenterMap.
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

        // The countdown starts only for an arrival time with a colon, and only if none is running.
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
                // The driver photo is fetched until one is shown for this order.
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
                        // Call permission is requested with code 1343; a grant dials through
                        // onRequestPermissionsResult.
                        boolean permission = ActivityCompat.checkSelfPermission(MainActivity.this.getApplicationContext(),
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

                        if (!permission) {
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

        // Arrival is announced once per order.
        if (this.driverAtLocation & !this.isNotifyDriverArrived) {
            this.isNotifyDriverArrived = true;
            showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.taxi_arrived), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, layout_parent_main);
        }
        this.previousStatus = 2;
        // showMyLocation recentres only while following is on.
        showMyLocation();
    }

    /**
     * Dials the stored driver number with ACTION_CALL; without a number or the call permission
     * nothing happens.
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
     * Handles status 3: the customer is in the taxi. It clears the earlier overlays, announces the
     * ride on the first such status, shows the didn't-get-taxi button, tracks the taxi marker and,
     * when a destination is stored, draws the route from the taxi to it. The panel is rebuilt on
     * every poll.
     */
    private void onDrivingResponse(GetStatusResponse statusResponse) {
        this.currentStatus = 3;
        Model.currentState = Model.SessionState.Driving;

        showHideMessageButton(true, 3);

        this.mMapView.getOverlays().remove(this.drivingTaxiOverlay);
        this.mMapView.getOverlays().remove(this.currentLocationOverlay);
        this.mMapView.getOverlays().remove(this.taxiLocationsOverlay);
        this.mMapView.getOverlays().remove(this.customerLocationOverlay);
        this.mMapView.getOverlays().remove(this.taxiDrivingToMeOverlay);
        this.mMapView.getOverlays().remove(this.myPath);

        if (this.llStatusDisplay != null)
            this.llStatusDisplay.setVisibility(View.GONE);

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
        frameMap.removeView(this.view);
        // The button is changed only once, when it is not already the didn't-get-taxi button.
        if (this.btnBookNow.getId() != R.id.didnt_get_taxi_button) {
            this.btnBookNow.setImageResource(R.drawable.btn_booknow_new);
            this.txbButtonText.setText(getResources().getString(R.string.btn_notaxi));
            this.btnBookNow.setId(R.id.didnt_get_taxi_button);
        }
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);

        // Customer-in-car counter: the first such status sets "1", the second "2" and stores it.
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
        // DrivingStatus "true" tells onResume not to add the pickup marker.
        notificationSettings.setDrivingStatus("true");
        this.myLayout.setVisibility(View.GONE);

        double taxiLat = statusResponse.getUnitLat();
        taxiLat /= 1E6D;
        double taxiLon = statusResponse.getUnitLon();// driver longitude
        taxiLon /= 1E6D;
        this.carPlate = statusResponse.getCarPlate();


        if (this.carPlate.equals("0") || this.carPlate.equals(" ")) {
            this.carPlate = "Unknown";
        }


        if (taxiLat != 0.0d && taxiLon != 0.0d) {
            try {
                this.locateMe = false;
                this.latitude = taxiLat;
                this.longitude = taxiLon;
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.my_customtoast, (ViewGroup) findViewById(R.id.framelayoutMap), false);

                TextView myMsgTxt = (TextView) layout.findViewById(R.id.taxiCenter);
                myMsgTxt.setText(this.carPlate);
                this.gPt = new GeoPoint(this.latitude, this.longitude);

                OverlayItem taxiItem = new OverlayItem("Here", "Current Position", this.gPt);
                Drawable taxiMarker;
                if (AppSettings.getEnableEkstraMode()) {
                    taxiMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taximarker);
                } else {
                    taxiMarker = ContextCompat.getDrawable(getApplicationContext(), R.drawable.taxi_info_new);
                }
                taxiItem.setMarker(taxiMarker);

                this.items = new ArrayList<OverlayItem>();
                this.items.add(taxiItem);

                this.mMapView.getOverlays().remove(this.drivingTaxiOverlay);
                this.drivingTaxiOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), items, null);
                this.mMapView.getOverlays().add(this.drivingTaxiOverlay);
                // The map follows the taxi on every poll.
                dynamicCenterMap(this.gPt);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

        TextView heading = view.findViewById(R.id.myalertCenter);
        heading.setText(Html.fromHtml("" + "<font color=" + AppSettings.getMainColor() + getString(R.string.mresponce72)));
        heading.setVisibility(View.VISIBLE);

        if (!getResources().getBoolean(R.bool.use_old_taxi_info_display)) {
            this.llDriverMain = (LinearLayout) this.view.findViewById(R.id.llDriverMain);
            LinearLayout layout = this.llDriverMain.findViewById(R.id.myLayoutIn);
            this.tvDriverName = (TextView) layout.findViewById(R.id.tvDriverName);
            this.tvUnitId = (TextView) layout.findViewById(R.id.tvUnitId);
            this.tvUnitIdTag = (TextView) layout.findViewById(R.id.tvUnitIdTag);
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
        // A stored destination of "0.0" means none; both coordinates must differ from it.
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

            // The route runs from the reported taxi position to the destination, and is drawn only
            // when there is one. The reply draws the route between the assigned taxi and booked
            // target fields, so they hold these two points.
            this.myAssignedTaxiLat = taxiLat;
            this.myAssignedTaxiLon = taxiLon;
            this.bookedTargetLat = customerDestinationLat;
            this.bookedTargetLon = customerDestinationLon;
            if (taxiLat != 0.0d && taxiLon != 0.0d)
                callDrawRouteToTaxi(taxiLat, taxiLon, customerDestinationLat, customerDestinationLon, this);
        }

        this.previousStatus = 3;
    }


    /**
     * Adds or removes the animated searching pin, 75 dp square, with its bottom centre on gPt as
     * it is at the call, so callers set gPt to the booked point first. Repeated calls with the
     * same value do nothing.
     */
    private void displaySearchingMarker(boolean show) {

        MapView.LayoutParams mapParams;
        if (!isSearchingMarkerShowing && show) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            searchingView = inflater.inflate(R.layout.marker_searching_layout,
                    (ViewGroup) this.findViewById(R.id.framelayoutMap), false);

            ImageView imgView = (ImageView) searchingView.findViewById(R.id.ivSearching);
            Glide.with(getApplicationContext())
                    .load(R.drawable.ic_marker_time_searching)
                    .into(imgView);
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

            mapParams = new MapView.LayoutParams(
                    px, px,
                    gPt, MapView.LayoutParams.BOTTOM_CENTER, 0, 0);

            mMapView.addView(searchingView, 0, mapParams);
            isSearchingMarkerShowing = true;
        } else if (isSearchingMarkerShowing && !show && searchingView != null) {
            // removeSearchingMarker
            mMapView.removeView(searchingView);
            isSearchingMarkerShowing = false;
        }
    }

    /**
     * Handles status 4. It advances the same taxi-on-way counter as status 2, swaps in the
     * new-style panel on entry, starts countdownNew once for an arrival time with a colon, allows
     * login and logout again and resets the driver photo.
     */
    private void onBookCompleteResponse(GetStatusResponse gsr) {
        showHideMessageButton(true, 4);
        stopRepeatingTask();
        NotificationSettings ns = NotificationSettings.getInstance(this);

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

        // As in status 2, only a new server value replaces the time being counted down.
        if (!arrivalTimeOld.equals(gsr.getArrivalTime())) {
            arrivalTime = gsr.getArrivalTime();
            arrivalTimeOld = arrivalTime;
        }

        if (previousStatus != 4) {
            this.frameMap.removeView(view);
            view = getLayoutInflater().inflate(R.layout.my_custom_dialog_new, frameMap, false);

            llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
            if (llDriverMain != null) {
                llDriverMain.setVisibility(View.GONE);
            }
            this.frameMap.addView(view);
        }

        // Only an "MM:SS" value starts a countdown. refreshCountdown stops a second chain of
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


        // Login and logout are allowed again.
        enableLoginLogout = true;
        btnLoginLogout.setEnabled(true);

        if (ivDriverImage != null) {
            Drawable drawableGray = ContextCompat.getDrawable(this, R.drawable.taxi_gray_placeholder);
            ivDriverImage.setImageDrawable(drawableGray);
            driverImageSet = false;
        }

        previousStatus = 4;
    }

    /**
     * Draws at most getNearestVehicleDisplayNumber unit markers, those nearest the map centre, and
     * only without an order. Sorting and building run on a worker thread; the overlay swap is
     * posted to the UI thread, and the nearest-taxi time is recomputed afterwards.
     */
    private void displaySortedMarkers() {
        if (Model.currentState != Model.SessionState.WithoutOrder) {
            return; //tidak menampilkan marker taxi yang menunggu konfirmasi pemesanan
        }

        // Markers are built off the UI thread into this call's own list; only the overlay swap is
        // posted back to it.
        final ArrayList<OverlayItem> items = this.items;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sortedMarkers == null || sortedMarkers.length == 0) {
                    return;
                }
                // Sorting happens before the loop caps the count, so only the first
                // getNearestVehicleDisplayNumber entries after sorting are drawn.
                sortUnitMarkersByDistance(sortedMarkers);
                for (int i = 0; i < sortedMarkers.length
                        && i < AppSettings.getNearestVehicleDisplayNumber(); i++) {

                    // Entries without a unit or location are skipped, but they still count toward
                    // the cap.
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
                        // Colours by status as in the unsorted admin markers; status -1 keeps the
                        // main colour.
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
                        mMapView.getOverlays().remove(taxiLocationsOverlay);

                        taxiLocationsOverlay = new ItemizedIconOverlay<>(getApplicationContext(), items, markerListener);
                        mMapView.getOverlays().add(taxiLocationsOverlay);
                        mMapView.postInvalidate();

                    }
                });

                // Called after the overlay swap is posted, on this worker thread.
                drawAlternateHostsCircles();

                if (AppSettings.getEnableNearestTaxiTimeDisplay()) {
                    refreshNearestTaxiTime();
                }

                onGetNearestTaxiTime();

            }
        }).start();
    }

    /**
     * Redraws the own-location marker at myTrueLocation, which must not be null. The overlay goes
     * in at index 0 so it draws beneath the others. With enableUpdateLocation it also recentres
     * through showMyLocation.
     */
    private void markMyLocation() {

        // If index 0 holds the old own-location overlay, it is removed first.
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
        mMapView.getOverlays().add(0, currentLocationOverlay);

        //show my current location
        if (enableUpdateLocation) {
            showMyLocation();
        }
    }

    /**
     * Posts notification id 1, which the dialogs and the back key cancel. Tapping it brings this
     * activity to the top, reusing it when it is already on top.
     */
    private void showNotificationOrderCanceled(Context ctx) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                ctx).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.order_canceled))
                .setContentText(getString(R.string.order_canceled))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent resultIntent = new Intent(ctx, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Immutable, as PendingIntents must say from API 31 on.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0,
                resultIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Counts arrivalTime down once a second with a Handler on the current looper, borrowing from
     * the first number (e.g. "1:00" becomes "00:59"), and posts itself again until
     * refreshCountdown is cleared or the panel's text leaves the window.
     */
    private void countdown() {
        if (!refreshCountdown) {
            return;
        }
        if (!arrivalTime.contains(":")) {
            return;
        }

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
                // The panel in view must contain myalertCenter, since the result is used without a
                // check.
                TextView tv = (TextView) view.findViewById(R.id.myalertCenter);

                tv.setVisibility(View.VISIBLE);

                // A text view without a window token was replaced with its panel, so the chain
                // ends.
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

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Precondition: both sides of the colon must parse as integers, otherwise parseInt
                // throws inside the callback. Each tick, a second after the last, subtracts one
                // second and borrows from the minutes, so "01:00" becomes "00:59". "00:00" stays
                // "00:00" and keeps being rescheduled.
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

                // Zero padding keeps the "MM:SS" shape the next tick parses, so 5 seconds becomes
                // "05".
                String startzerominutes = minutes < 10 ? "0" : "";
                String startzerohours = hours < 10 ? "0" : "";

                // The label names the plate, else the unit id, else nothing; "Unknown" and "null"
                // count as missing.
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

                // The chain ends once the panel no longer holds the TextView (a later status
                // replaced it), the TextView is detached from its window or refreshCountdown is
                // cleared. Otherwise it re-posts itself one second later.
                if (tv == null || tv.getWindowToken() == null) {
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




    @Override
    public void onClick(View v) {
        // Routes clicks by the view's current id; several buttons change id at runtime, so one
        // view can reach different cases over time.
        switch (v.getId()) {
            case R.id.cancel_taxi_button:
            case R.id.btnCancel:
                cancelTaxi(v);
                break;
            case R.id.logout_button:
                // Logout is refused during an active booking.
                if (mActivityState == Globals.BOOK_ACTIVE) {
                    showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.no_logout_while_booking_active), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                } else {
                    Settings settings = Settings.getInstance(MainActivity.this);
                    SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
                    // Local credentials are cleared at once; the server reply in onResponse opens
                    // the login screen.
                    loadingDialog.showLoading("", layout_parent_main);

                    LogOff tm = new LogOff();
                    tm.setEmail(settings.getEmail()).setPassword(settings.getPassword());
                    sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tm);

                    settings.setMobile("");
                    settings.setEmail("");
                    settings.setPassword("");
                    settings.setLoginActive(false);
                    settings.setName("");
                    settings.setSurname("");
                }
                break;
            case R.id.login_button:
                if (mActivityState == Globals.BOOK_ACTIVE) {
                    showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.no_login_while_booking_active), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                } else {
                    // Request code 0 returns through onActivityResult's login redraw.
                    startActivityForResult(new Intent(MainActivity.this, ActivityLogin.class), 0);
                }
                break;
            case R.id.book_now_frame_layout_button:
                toggleLeftMenu();
                break;
            // The first press previews: it checks both fields, places a green pickup marker and a
            // blue destination marker, draws the estimated route and fits the map. Once the route
            // is drawn, the next press books after the same checks as Book now.
            case R.id.btnContinue:
                // Continue ends a pick on the map, so the preview's zoom leaves the fields alone.
                mMapView.removeMapListener(mPickOnMapListener);
                addressFocused = destinationFocused = false;
                final AutoCompleteTextView acAddress = (AutoCompleteTextView) findViewById(R.id.acAddress);
                final AutoCompleteTextView acDestination = (AutoCompleteTextView) findViewById(R.id.acDestination);
                // The pickup overlay's list; the destination overlay gets a list of its own, so
                // each marker is drawn once and goes with its own overlay.
                final ArrayList<OverlayItem> items = new ArrayList<>();
                // An empty pickup takes the focus back with suggestions and drops the preview.
                if (acAddress.getText().length() == 0) {
                    acAddress.requestFocus();
                    estimatedRouteDrawn = false;
                    mMapView.getOverlays().remove(selectedAddressOverlay);
                    mMapView.getOverlays().remove(estimatedPath);
                    findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // The pickup marker uses the resolved search point, not the text.
                    GeoPoint point=new GeoPoint(searchLat,searchLon);
                    OverlayItem overlayItem = new OverlayItem( "Here", "Current Position", point);
                    Drawable marker=getResources().getDrawable(R.drawable.ic_location_on);
                    marker.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                    overlayItem.setMarker(marker);
                    items.add(overlayItem);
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
                    // IOException, the destination field takes the focus again with its suggestions,
                    // and nothing is placed or routed.
                    if (searchDestinationLat == 0 || searchDestinationLon == 0) {
                        Geocoder coder = new Geocoder(getBaseContext());
                        List<Address> address;
                        try {
                            address = coder.getFromLocationName(acDestination.getText().toString(), 1);
                            if (address != null && address.size() > 0) {
                                searchDestinationLat = (address.get(0).getLatitude());
                                searchDestinationLon = (address.get(0).getLongitude());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (searchDestinationLat == 0 || searchDestinationLon == 0) {
                            acDestination.requestFocus();
                            findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    GeoPoint point=new GeoPoint(searchDestinationLat,searchDestinationLon);
                    OverlayItem overlayItem = new OverlayItem( "Here", "Current Position", point);
                    Drawable marker=getResources().getDrawable(R.drawable.ic_location_on);
                    marker.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.blue), PorterDuff.Mode.SRC_IN);
                    overlayItem.setMarker(marker);
                    final ArrayList<OverlayItem> destinationItems = new ArrayList<>(Arrays.asList(overlayItem));
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMapView.getOverlays().remove(selectedDestinationOverlay);
                            selectedDestinationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), destinationItems, markerListener);
                            mMapView.getOverlays().add(selectedDestinationOverlay);
                            mMapView.postInvalidate();
                        }
                    });
                }
                if (!estimatedRouteDrawn) {
                    findViewById(R.id.listView1).setVisibility(View.GONE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.GONE);
                    // This route reply comes to the inline listener, not to onResponse.
                    callDrawRouteToTaxi(searchLat, searchLon, searchDestinationLat, searchDestinationLon, new SendMessageTask.OnTaxiServiceResponseListener() {
                        @Override
                        public void onResponse(TaxiMessage r, final TaxiMessageResponse result) {
                            if (result instanceof GetRouteBetweenPointsResponse) {
                                final ArrayList<GeoPoint> wayPoints = new ArrayList<>();
                                wayPoints.add(new GeoPoint(searchLat, searchLon));
                                wayPoints.add(new GeoPoint(searchDestinationLat, searchDestinationLon));
                                final RoadManager roadManager = new OSRMRoadManager(MainActivity.this);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Road road = roadManager.getRoad(wayPoints);
                                        Polyline roadOverlay;
                                        // status 0: the routing service returned a road
                                        if (road.mStatus == Road.STATUS_OK) {
                                            roadOverlay = RoadManager.buildRoadOverlay(road);
                                        } else {
                                            ArrayList<GeoPoint> points = ((GetRouteBetweenPointsResponse) result).getPoints();
                                            roadOverlay = new Polyline();
                                            roadOverlay.setPoints(points);
                                        }
                                        roadOverlay.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkgray));
                                        roadOverlay.setWidth(5.0f);
                                        mMapView.getOverlays().add(0, roadOverlay);
                                        mMapView.getOverlays().remove(estimatedPath);
                                        estimatedPath = roadOverlay;
                                        mMapView.postInvalidate();
                                    }
                                }).start();
                                GeoPoint mapCenter = new GeoPoint((searchLat + searchDestinationLat) / 2.0, (searchLon + searchDestinationLon) / 2.0);

                                ArrayList<GeoPoint> routeEnds = new ArrayList<>();
                                routeEnds.add(new GeoPoint(searchLat, searchLon));
                                routeEnds.add(new GeoPoint(searchDestinationLat, searchDestinationLon));
                                double north = 0, east = 0, south = 0, west = 0;
                                for (int i = 0; i < routeEnds.size(); i++) {
                                    if (routeEnds.get(i) != null) {
                                        double lat = routeEnds.get(i).getLatitude();
                                        double lon = routeEnds.get(i).getLongitude();
                                        if (i == 0)
                                            north = (lat);
                                        else if (lat > north)
                                            north = lat;
                                        if (i == 0)
                                            south = lat;
                                        else if (lat < south)
                                            south = lat;
                                        if (i == 0)
                                            west = lon;
                                        else if (lon < west)
                                            west = lon;
                                        if (i == 0)
                                            east = lon;
                                        else if (lon > east)
                                            east = lon;
                                    }
                                }
                                // osmdroid's constructor takes (north, east, south, west). For points at
                                // (44.0, 20.0) and (45.0, 21.0) the box is north 45.0, east 21.0, south 44.0,
                                // west 20.0.
                                BoundingBox box = new BoundingBox(north, east, south, west);
                                dynamicCenterMap(mapCenter);
                                // A 150 px border keeps both markers off the screen edges.
                                mMapView.zoomToBoundingBox(box, true, 150);

                                estimatedRouteDrawn = true;
                            }
                        }
                    });
                    return;
                } else {
                    // The pickup is the form's, wherever the map has moved since the preview.
                    String address = acAddress.getText().toString();
                    if (null != myTrueLocation) {
                        Location locationWanted = new Location("wantedLocation");
                        locationWanted.setLatitude(searchLat);
                        locationWanted.setLongitude(searchLon);
                        if (address.equals(getResources().getString(R.string.no_address_found)) || address.equals(getResources().getString(R.string.searching_address))) {
                            showHapticDialog(getString(org.osmdroid.library.R.string.app_name), getString(R.string.no_location), HapticDialog.HapticDialogButtonType.Confirm, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null);
                        } else {
                            // An address containing the autobuska_stanica string books at once
                            // without the distance check, provided the locate flag is off and the
                            // map has not moved.
                            if (!isLocationBtnPress && !mapHasMoved && address.toLowerCase().contains(getResources().getString(R.string.autobuska_stanica))) {
                                bookNow(null);
                            } else {
                                float distance = myTrueLocation.distanceTo(locationWanted);
                                // More than 50 m between the fix and the chosen pickup asks for
                                // confirmation first; 50 m or less books straight away.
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
                // Same checks against latitude and longitude, which hold the last centre looked up
                // or the last fix.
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
                // Confirming cancels the order and marks it so no rating follows.
                openDidntGetTaxiDialog();
                break;
            // Returns from the address form to the booking buttons. It removes the route, both
            // markers, the destination and the picks, from the list and on the map, and resets the
            // flag so Continue previews again.
            case R.id.btnBack:
                // Back hides the form and the continue row and shows the booking buttons again.
                findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
                findViewById(R.id.llBookingButtons).setVisibility(View.VISIBLE);
                findViewById(R.id.llBookingContinueButton).setVisibility(View.GONE);
                mMapView.getOverlays().remove(estimatedPath);
                mMapView.getOverlays().remove(selectedAddressOverlay);
                mMapView.getOverlays().remove(selectedDestinationOverlay);
                estimatedRouteDrawn = false;
                searchDestinationLat = searchDestinationLon = 0;
                searchDestinationAddress = "";
                addressSelected = destinationSelected = false;
                mMapView.removeMapListener(mPickOnMapListener);
                addressFocused = destinationFocused = false;
                break;
            case R.id.btnBookNow:
                // Both booking buttons open the same form; the flag records now or later.
                bookingClicked(true);
                break;
            case R.id.btnBookLater:
                bookingClicked(false);
                break;
        }
    }


    /**
     * Polls order status while a booking is active and the device is online; it runs on
     * repeatTask's thread. notify is "1" when the first stage whose stored flag is still "0" has
     * its local counter at "1", meaning that stage has been seen once so far.
     */
    public void onStatus()
    {
        if (mActivityState != Globals.BOOK_ACTIVE) return;
        Log.d("MainActivity", "onStatus()");
        boolean isConnected = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (isConnected == false)
        {
            return;
        }
        String notification = "0";
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        String taxiWayStored = notificationSettings.getTaxiOnWay();
        String customerStored = notificationSettings.getCustomerInCar();
        String completeStored = notificationSettings.getBookComplete();
        if (!taxiWayStored.equals("0")) {
            if (!customerStored.equals("0"))
            {
                if (completeStored.equals("0"))
                {
                    if (bookComplete.equals("1"))
                    {
                        notification = "1";
                    }
                }
            }
            else
            {
                if (customerInCar.equals("1"))
                {
                    notification = "1";
                }
            }
        }
        else
        {
            if (taxiOnWay.equals("1"))
            {
                notification = "1";
            }
        }

        // The display language name maps to a short code for three names; any other name is sent
        // as it is.
        String current = Locale.getDefault().getDisplayLanguage();
        System.out.println("My locale::" + current + notification);
        switch (current) {
            case "sloven\u0102\u201e\u00c4\u2026\u0102\u2039\u00e2\u20ac\u02c7\u00c4\u201a\u00e2\u20ac\u017e\u00c4\u0105\u00c2\u00a4ina":
                current = "sl";
                break;
            case "English":
                current = "en";
                break;
            case "T\u0102\u201e\u00e2\u20ac\u0161\u0102\u201e\u00cb\u0165rk\u0102\u201e\u00e2\u20ac\u0161\u0102\u201a\u00c2\u00a7e":
                current = "tr";
                break;
        }

        System.out.println("My locale::" + current);
        SendMessageTask mSendMessageTask = new SendMessageTask(this, getApplicationContext());

        Settings settings = Settings.getInstance(this);
        Boolean enableAnonymousOrders = (getResources().getString(R.string.enable_anonymous_orders).equals("true"));
        Boolean isLoggedIn = settings.getLoginActive();

        GetStatus getStatus = new GetStatus(getApplicationContext());
        getStatus.setEmail(settings.getEmail()).setPassword(settings.getPassword())
                .setIsnotify(notification).setLanguage(current);

        // Identity as in callFromCancelDialog: the device id for anonymous users in ekstra or
        // anonymous-order mode, an empty id when logged in.
        if (enableAnonymousOrders == true || AppSettings.getEnableEkstraMode() == true) {
            //Not logged in: order anonymously with the device id
            if (isLoggedIn == false) {
                String imei = androidId.getAndroidId();
                if (imei.length() > 0) {
                    getStatus.setEnableAnonymousOrders(true);
                    getStatus.setImei(imei);
                }
            }

            if (isLoggedIn == true) {
                getStatus.setEnableAnonymousOrders(false);
                getStatus.setImei("");
            }
        } else {
            //Is logged in so we force enable anonymous orders to false
            if (isLoggedIn == true) {
                getStatus.setEnableAnonymousOrders(false);
                getStatus.setImei("");
            }
        }

        mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStatus);


    }

    /**
     * Asks for the free taxi count while no booking is active and the device is online; the reply
     * arrives in onResponse.
     */
    public void onGetAvailableTaxiNumber()
    {
        if (mActivityState == Globals.BOOK_ACTIVE) return;
        boolean isConnected = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (isConnected == false)
        {
            return;
        }
        Settings settings = Settings.getInstance(this);
        SendMessageTask mSendMessageTask = new SendMessageTask(this, getApplicationContext());

        GetAvailableTaxiNumber getAvailableTaxiNumber = new GetAvailableTaxiNumber();
        getAvailableTaxiNumber.setEmail(settings.getEmail()).setPassword(settings.getPassword());

        mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAvailableTaxiNumber);
    }

    /**
     * Yes sets didntGetTaxiClicked and cancels the order, so no rating screen follows.
     */
    private void openDidntGetTaxiDialog() {
        showHapticDialog(getResources().getString(R.string.title_didnt_get_taxi), getResources().getString(R.string.btn_notaxi), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.DidntGetTaxi, null, layout_parent_main);
    }

    /**
     * Opens the pickup and destination form for booking now or later. It wires the clear icons, an
     * autocomplete watcher on both fields, suggestion picks that geocode the text, and the
     * pick-on-map button. The watcher from the last opening is taken off first, so each field
     * holds one.
     */
    private void bookingClicked(boolean bookingNow) {
        this.bookingNow = bookingNow;
        findViewById(R.id.clFromToAddress).setVisibility(View.VISIBLE);
        findViewById(R.id.llBookingButtons).setVisibility(View.GONE);
        myLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.llBookingContinueButton).setVisibility(View.VISIBLE);
        final Button btnSelectLocationOnMap = (Button) findViewById(R.id.btnSelectLocationOnMap);

        final AutoCompleteTextView acAddress = (AutoCompleteTextView) findViewById(R.id.acAddress);
        final AutoCompleteTextView acDestination= (AutoCompleteTextView) findViewById(R.id.acDestination);
        final ListView listView1 = (ListView) findViewById(R.id.listView1);

        acAddress.setOnTouchListener(onDrawableTouchListener);
        acDestination.setOnTouchListener(onDrawableTouchListener);

        // Clear icons start hidden; afterTextChanged shows one while its focused field has text.
        acAddress.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(0);
        acDestination.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(0);


        final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A new text of the destination field, however it came, replaces the destination;
                // a pick sets its point afterwards, else Continue looks it up. The watcher is on both
                // fields, so the pickup's text is told apart by its field, not by the focus.
                if (s == acDestination.getText()) {
                    searchDestinationAddress = s.toString();
                    searchDestinationLat = searchDestinationLon = 0;
                }
                // Every text change, typed or set by code, starts a new autocomplete request
                // numbered by sentSearchRequest.
                sentSearchRequest++;

                GoogleAutocomplete googleAutocomplete = new GoogleAutocomplete(new GoogleAutocomplete.GoogleAutocompleteResult() {
                    @Override
                    public void onResult(int number, List<HashMap<String, String>> result) {

                        if(number != sentSearchRequest) return;

                        if (result != null) {
                            // The list keeps updating until both fields have a pick.
                            if (!addressSelected || !destinationSelected) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView1.setAdapter(new GoogleAutocompleteAdapter(MainActivity.this, R.layout.list_item_search, result));
                                        // The list shows only when there are results and no pick
                                        // on the map is in progress.
                                        if (result.size() > 0 && !addressFocused && !destinationFocused)
                                            listView1.setVisibility(View.VISIBLE);
                                        else
                                            listView1.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                    }
                }, sentSearchRequest);
                googleAutocomplete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the focused field's icon follows its text, with alpha 255 for text and 0
                // when empty.
                if (acAddress.isFocused()) {
                    acAddress.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(s.length()==0 ? 0:255);
                }
                else if (acDestination.isFocused()) {
                    acDestination.getCompoundDrawables()[DRAWABLE_RIGHT].setAlpha(s.length()==0 ? 0:255);
                }

            }
        };

// set on the listener

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick (AdapterView < ? > parent, View view,int position, long id){
            // A pick fills the focused field. A pickup pick moves the map to the geocoded point
            // and passes focus to the destination.
            if (acAddress.isFocused()) {
                searchAddress = ((TextView) view.findViewById(R.id.text1)).getText().toString();
                // The watcher is taken off before setText so this text does not start another
                // search; the focus listener puts it back.
                acAddress.removeTextChangedListener(textWatcher);
                acAddress.setText(searchAddress);
                acAddress.clearFocus();
                acDestination.requestFocus();
                addressSelected = true;
                //Click point
                Geocoder coder = new Geocoder(getBaseContext());
                List<Address> address;
                try {
                    // Only the first geocoder match is used; with no match or an IOException, the
                    // previous searchLat and searchLon stay.
                    address = coder.getFromLocationName(searchAddress, 1);
                    if (address != null && address.size() > 0) {
                        Address location = address.get(0);
                        searchLat = location.getLatitude();
                        searchLon = location.getLongitude();
                    }
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
                // With mapHasMoved false the map follows the pick; the skip flags keep the
                // resulting scroll from replacing the picked address with a reverse-geocoded one.
                mapHasMoved = false;
                dontRefreshAfterScroll = true;
                enableUpdateLocation = true;
                dontRefreshAfterSearch = true;

                if (searchAddress != null) {
                    tvCenter.setText(searchAddress);
                    AutoCompleteTextView acAddress = ((AutoCompleteTextView) findViewById(R.id.acAddress));
                    if (acAddress != null)
                        acAddress.setText(searchAddress);
                    gPt = new GeoPoint(searchLat, searchLon);
                    // moves map to location
                    if (!mapHasMoved) {
                        dynamicCenterMap(gPt);
                    }
                }
            }
            else {
                searchDestinationAddress = ((TextView) view.findViewById(R.id.text1)).getText().toString();
                acDestination.removeTextChangedListener(textWatcher);
                acDestination.setText(searchDestinationAddress);
                acDestination.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(acDestination.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                //Click point
                Geocoder coder = new Geocoder(getBaseContext());
                List<Address> address;
                // A failed or empty lookup leaves the destination unplaced, so Continue looks its
                // text up again rather than using the earlier destination's point.
                searchDestinationLat = searchDestinationLon = 0;
                try {
                    address = coder.getFromLocationName(searchDestinationAddress, 1);
                    if (address != null && address.size() > 0) {
                        Address location = address.get(0);
                        searchDestinationLat = location.getLatitude();
                        searchDestinationLon = location.getLongitude();
                    }
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
                destinationSelected = true;
            }
            // Clearing the adapter empties the list after a pick.
            listView1.setAdapter(null);
            }
        });
        acAddress.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(acAddress, InputMethodManager.SHOW_IMPLICIT);

        // The old watcher goes before the new one is added, so a field never holds two.
        acAddress.removeTextChangedListener(formWatcher);
        acDestination.removeTextChangedListener(formWatcher);
        formWatcher = textWatcher;
        acAddress.addTextChangedListener(textWatcher);
        acDestination.addTextChangedListener(textWatcher);

        acAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v==acAddress && hasFocus) {
                    // Taken off first, so the field has the watcher once, whether or not a pick
                    // took it off.
                    acAddress.removeTextChangedListener(textWatcher);
                    acAddress.addTextChangedListener(textWatcher);
                    // Back in a field, the user types again: a pick on the map ends.
                    mMapView.removeMapListener(mPickOnMapListener);
                    addressFocused = destinationFocused = false;
                    btnSelectLocationOnMap.setText(getString(R.string.address_hint));
                    listView1.setVisibility(View.VISIBLE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.VISIBLE);
                }
            }
        });

        acDestination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v==acDestination && hasFocus) {
                    acDestination.removeTextChangedListener(textWatcher);
                    acDestination.addTextChangedListener(textWatcher);
                    mMapView.removeMapListener(mPickOnMapListener);
                    addressFocused = destinationFocused = false;
                    btnSelectLocationOnMap.setText(getString(R.string.destination_hint));
                    listView1.setVisibility(View.VISIBLE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.VISIBLE);
                }
            }
        });

        if (btnSelectLocationOnMap != null) {

            btnSelectLocationOnMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The field that had focus decides what a pick on the map fills; focus is then
                    // cleared and the keyboard hidden so the map can be dragged.
                    addressFocused = findViewById(R.id.acAddress).isFocused();
                    destinationFocused = findViewById(R.id.acDestination).isFocused();
                    findViewById(R.id.acAddress).clearFocus();
                    findViewById(R.id.acDestination).clearFocus();
                    View view = MainActivity.this.findViewById(android.R.id.content);
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    mMapView.addMapListener(mPickOnMapListener);


                    listView1.setVisibility(View.GONE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.GONE);
                    // The preview must be redrawn after a pick, so that field's old marker and the
                    // route are removed.
                    estimatedRouteDrawn = false;
                    if (addressFocused)
                        mMapView.getOverlays().remove(selectedAddressOverlay);
                    else if (destinationFocused)
                        mMapView.getOverlays().remove(selectedDestinationOverlay);
                    mMapView.getOverlays().remove(estimatedPath);

                }
            });
        }

    }


    //region send message
    public void onGetData() {
        // Requests unit positions while no booking is active. Ekstra mode asks the intermediate
        // host over plain HTTP for all available units, admin mode asks for admin data, and other
        // modes send the default request. If the executor rejects the task, it is logged and
        // skipped.
        if (mActivityState == Globals.BOOK_ACTIVE) return;
        SendMessageTask mSendMessageTask;
        GetData getData;

        if (AppSettings.getEnableEkstraMode()) {
            String intermediateHost = AppSettings.getEkstraIntermediateWcfHost();
            mSendMessageTask = new SendMessageTask(this, this, "http://" + intermediateHost, false);
            getData = new GetData("GetAllAvailableUnits");
        } else if (AppSettings.getEnableAdminMode()) {
            mSendMessageTask = new SendMessageTask(this, this);
            getData = new GetData("GetAdminData");
        } else {
            mSendMessageTask = new SendMessageTask(this, this);
            getData = new GetData();
        }
        try {
            mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getData);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the positions of the current taxi markers into _locationsClean for
     * onGetNearestTaxiTime. It works on a shallow clone of items taken at the call, so later
     * additions to that list do not change this copy.
     */
    public void refreshNearestTaxiTime() {
        ArrayList<OverlayItem> clone = (ArrayList<OverlayItem>) items.clone();

        _locationsClean = new Location[clone.size()];

        for (int i = 0; i < (clone.size()); i++) {
            OverlayItem item = clone.get(i);
            if (item != null) {

                Location _location = new Location("_itemLocation");
                _location.setLatitude(clone.get(i).getPoint().getLatitude());
                _location.setLongitude(clone.get(i).getPoint().getLongitude());

                // A null item leaves its slot null.
                _locationsClean[i] = _location;
            }
        }
    }

    /**
     * On a worker thread it sorts the copied positions by distance from the map centre and asks
     * HelperMethods for the nearest taxi time in minutes. On the UI thread the panel then shows
     * that time, as "> 30" above 30, unless a unit panel is open. Nothing happens while the copy
     * is missing or empty.
     */
    public void onGetNearestTaxiTime() {

        if (_locationsClean == null) return;
        if (_locationsClean.length == 0) return;

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Nearest location first
                sortLocationsByDistance(_locationsClean);
                if (_locationsClean.length >= 1) {
                    Log.d("LOC", "location1:" + _locationsClean[0].toString());
                }


                final int nearest_time_mins = HelperMethods.getNearestTaxiTime(_locationsClean);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (driverMarkerOpened == false) {
                            frameMap.removeView(view);
                            if (repeatTask != null) {
                                repeatTask.cancel();
                            }

                            view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

                            TextView myalertCenter = (TextView) view.findViewById(R.id.myalertCenter);

                            String unitDisplay = Integer.toString(nearest_time_mins);
                            // 31 or more shows "> 30"; 30 or less shows the number.
                            if (nearest_time_mins > 30) {
                                unitDisplay = "> 30";
                            }

                            String textend_nearest_taxi = getResources().getString(R.string.str_nearest_taxi_time_append);

                            myalertCenter.setText(Html.fromHtml("<font color=#ffffff>" + getResources().getString(R.string.str_nearest_taxi_time_prepend) + " </font><font color=" + AppSettings.getMainColor() + ">" + unitDisplay + "</font><font color=#ffffff> " + textend_nearest_taxi + "</font>"));
                            if (getResources().getBoolean(R.bool.enable_unit_display) == false) {
                                myalertCenter.setVisibility(View.GONE);
                            }

                            llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                            if (llDriverMain != null) llDriverMain.setVisibility(View.GONE);
                            frameMap.addView(view);

                            // In ekstra mode the large minute display shows the same value.
                            if (AppSettings.getEnableEkstraMode()) {
                                TextView tvTimeDisplay = (TextView) findViewById(R.id.tvTimeDisplay);
                                TextView tvMinTag = (TextView) findViewById(R.id.tvMinTag);
                                if (tvTimeDisplay != null) {
                                    tvTimeDisplay.setText(unitDisplay);
                                    tvTimeDisplay.setVisibility(View.VISIBLE);
                                    tvMinTag.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        });

        thread.start();

    }

    /**
     * Sorts in place, nearest to SendMessageTask's location first. An exception while sorting is
     * logged, and the array order is then unspecified.
     */
    public void sortLocationsByDistance(Location[] clone) {
        try {
            Arrays.sort(clone, new Comparator<Location>() {
                @Override
                public int compare(Location location, Location location2) {
                    return Float.compare(getDistanceFromMe(location), getDistanceFromMe(location2));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion


    private class GetCentralLocation extends AsyncTask<Void, Integer, Void> {
        /**
         * Copies of the centre taken on the UI thread in onPreExecute; the task reverse-geocodes
         * the map centre. onPreExecute also copies the centre into latitude, longitude and
         * SendMessageTask's static location and shows searching_address; doInBackground then
         * passes it to FillLocationFromMapCenter.
         */
        double latitudeCenter = 0;
        double longitudeCenter = 0;

        @Override
        protected void onPreExecute() {
            Log.d("MainActivity", "onPreExecute() GetCentralLocation");

            IGeoPoint center = mMapView.getMapCenter();
            latitudeCenter = center.getLatitude();
            longitudeCenter = center.getLongitude();

            MainActivity.this.latitude = latitudeCenter;
            MainActivity.this.longitude = longitudeCenter;

            SendMessageTask.locationLat = latitudeCenter;
            SendMessageTask.locationLon = longitudeCenter;

            Log.d("GetCentralLocation", "la "+latitudeCenter + " lo " + longitudeCenter);

            // This placeholder blocks booking until the lookup replaces it.
            tvCenter.setText(R.string.searching_address);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("MainActivity", "doInBackground() GetCentralLocation");
            Location m_locationMapCenter = new Location("");
            // Reads the outer latitude and longitude set in onPreExecute.
            m_locationMapCenter.setLatitude(latitude);
            m_locationMapCenter.setLongitude(longitude);

            FillLocationFromMapCenter(m_locationMapCenter);
            return null;
        }
    }

	
 /**
  * Back: with a dialog flagged open, it hides order_canceled_dialog if present and consumes the
  * key. Otherwise it asks whether to close the app, unless the rate-ride flag is set; then it
  * clears the flag and lets the default back handling run. The menu key is swallowed.
  */
 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	if (keyCode == KeyEvent.KEYCODE_BACK) {

     		if(alertOn)
     		{
     			if (order_canceled_dialog != null) {
					order_canceled_dialog.setVisibility(View.GONE);
					alertOn=false;
					
                    mNotificationManager.cancel(1);
				}
     			return true;
     		}
     		else if (!alertOnRateRide) {
                showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.closemsg), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.CloseApp, null, layout_parent_main);
                return true;
            }
     		else {
                if (rate_ride_dialog != null) {

                    rate_ride_dialog.setVisibility(View.GONE);

                }

                alertOnRateRide = false;
            }
     		
     	}
		// A Home key delivered here ends the process with System.exit(0).
		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			System.exit(0);
			finish();
				moveTaskToBack(true);
		}
		
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void locationSearch(View view)
	{
	}

    /**
     * Sorts markers in place by the distance of each marker's location from SendMessageTask's
     * static location. It returns at once if the first entry is null, and the array must have at
     * least one entry.
     */
    public void sortUnitMarkersByDistance(UnitMarker[] arrayToOrder)
    {
        if(arrayToOrder[0] == null) return;
        try {
            Arrays.sort(arrayToOrder, new Comparator<UnitMarker>() {
                @Override
                public int compare(UnitMarker o1, UnitMarker o2) {

                    try {
                        // The two positions are copied into the shared location and locationI
                        // fields, created on first use.
                        if (location == null) {
                            location = new Location("me");
                        }

                        if (locationI == null) {
                            locationI = new Location("meI");
                        }

                        if (o1!=null && o2!=null) {
                            if (o1.Location != null && o2.Location != null) {
                                location.setLatitude(o1.Location.getLatitude());
                                location.setLongitude(o1.Location.getLongitude());

                                locationI.setLatitude(o2.Location.getLatitude());
                                locationI.setLongitude(o2.Location.getLongitude());

                                return Float.compare(getDistanceFromMe(location), getDistanceFromMe(locationI));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Markers without a location go last.
                    return Boolean.compare(o1 == null || o1.Location == null, o2 == null || o2.Location == null);
                }
            });

        }catch (Exception e) {
            e.printStackTrace(); }
    }
	
	
   /**
    * Opens settings for a logged-in user; otherwise it explains that login is needed.
    */
   public void onSettingClick(View view){
  



        if(Settings.getInstance(getApplicationContext()).getLoginActive()) {
            Intent settingActionIntent = new Intent(MainActivity.this,
                    ActivitySetting.class);
            settingActionIntent.putExtra("maintosetting", Settings
                    .getInstance(getApplicationContext()).getLoginActive());
            startActivity(settingActionIntent);
        }else {
            showHapticDialog(getResources().getString(R.string.enotifytitle), getResources().getString(R.string.enotifylogin), HapticDialog.HapticDialogButtonType.Close, hapticDialogResultListener, HapticDialog.HapticDialogType.DoNothing, null, layout_parent_main);

        }

    }


/**
 * Distance in metres from loc to SendMessageTask.locationLat and locationLon, the point last set
 * by a centre lookup.
 */
public float getDistanceFromMe(Location loc){
    
    if (_selectedLocation == null){
        _selectedLocation = new Location("_selectedLocation");    
    }
    
    _selectedLocation.setLatitude(SendMessageTask.locationLat);
    _selectedLocation.setLongitude(SendMessageTask.locationLon);
    
 return loc.distanceTo(_selectedLocation);
}
   

    @Override
    public synchronized boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Opens rating once per finished ride; it is skipped while the rate-ride flag is set or after
     * the customer reported no taxi. With the estimated price shown after the ride the payment
     * screen opens (code 13), otherwise the rating screen (5). A given host becomes a forced
     * server URL, otherwise null is passed.
     */
    private void openRateRideDialog(String host) {
         if (alertOnRateRide == false && !didntGetTaxiClicked) {
             String IDDevice = androidId.getAndroidId();

             Intent rrd = null;

             int rrdForResCode = 5;

             if (!AppSettings.getEstimatedPriceShownAfterRide()) {
                 rrd = new Intent(this, RateRideDialog.class);
                 rrdForResCode = 5;
             } else {
                 rrd = new Intent(this, ActivityPayment.class);
                 rrdForResCode = 13;
             }
             rrd.putExtra("DeviceId", IDDevice);
             rrd.putExtra("IdTarget", idTarget);
             rrd.putExtra("latitude", latitude);
             rrd.putExtra("longitude", longitude);
             rrd.putExtra("loginactive", Settings.getInstance(getApplicationContext()).getLoginActive());
             if (Settings.getInstance(getApplicationContext()).getLoginActive()) {
                 rrd.putExtra("maintosearch", true);
             } else {
                 rrd.putExtra("maintosearch", false);

             }

             String forcedURL = null;

             if (host!=null) {
                 forcedURL = "http://"+host + "/NetCabAppServer.asmx/";
             }
             rrd.putExtra("forcedConnectionUrl", forcedURL);


             startActivityForResult(rrd, rrdForResCode);
             // Set after starting, so a repeated status 0 does not open it again; onActivityResult
             // clears it on REQUEST_RATING.
             alertOnRateRide = true;
         }
     }


    /**
     * Alternative fix callback. It takes the GPS coordinates, or, once the last GPS fix is more
     * than a minute old, a non-zero network fix; otherwise it keeps the previous position.
     * locationUpdate runs only with a time grant or after moving at least
     * distanceMovedUpdateThreshold metres: with 20 m, 35 m updates and 5 m without a grant does
     * not.
     */
    @Override
    public void onGPSReceived(boolean useGPS) {
        if (!permission.checkFineLocationPermission())return;

        if (useGPS) {
            latitude = GPSCoordinates.getGpsLat();
            longitude = GPSCoordinates.getGpsLon();
        } else {
            // fall back to the network fix once the last GPS fix is older than a minute
            if (System.currentTimeMillis() > GPSCoordinates.getGpsTime() + 1000 * 60 * 1) {
                if (GPSCoordinates.getNetworkLat() != 0 && GPSCoordinates.getNetworkLon() != 0) {
                    latitude = GPSCoordinates.getNetworkLat();
                    longitude = GPSCoordinates.getNetworkLon();
                }
            }
        }


        myTrueLocation = new Location("myTrueLocation1x33");
        myTrueLocation.setLatitude(latitude);
        myTrueLocation.setLongitude(longitude);
        Log.d("onGPSReceived", latitude + ", " + longitude + ", " + useGPS);
        Location fixLocation = new Location("tmpcenter");
        fixLocation.setLatitude(latitude);
        fixLocation.setLongitude(longitude);

        if (lastUpdatedLocation != null) {
            distanceMovedFromLastLocationUpdate = lastUpdatedLocation.distanceTo(fixLocation);
        } else {
            distanceMovedFromLastLocationUpdate = 0;
        }
        if ((shouldUpdateTimeThreadRun && (canUpdateLocationByTime || distanceMovedFromLastLocationUpdate >= distanceMovedUpdateThreshold))) {
            Log.d("onGPSReceived", "started canUpdate: "+canUpdateLocationByTime+", distanceMoved: "+distanceMovedFromLastLocationUpdate+", "+latitude+", "+longitude);
            locationUpdate();
            // The accepted fix becomes the reference for the next distance check and uses up the
            // time grant.
            lastUpdatedLocation = fixLocation;
            canUpdateLocationByTime = false;
            dontRefreshAfterScroll = false;
        } else {
            Log.d("onGPSReceived", "cancelled shouldRun: "+shouldUpdateTimeThreadRun+", canUpdate: "+canUpdateLocationByTime+", distanceMoved: "+distanceMovedFromLastLocationUpdate);
        }

        // The marker and centre follow each fix only while the map has not moved.
        if (!mapHasMoved) {
            markMyLocation();
            dynamicCenterMap(new GeoPoint(latitude, longitude));
        }

    }


    /**
     * Shows the locate button. The first time after following was turned on, it marks the map as
     * moved; then, if the map centre is at least 20 m from the current position, it redraws my
     * location, centres on the position and reverse-geocodes it into the address fields. Later
     * calls change nothing until mapHasMoved is cleared again.
     */
    private void locationUpdate() {

        tmpLocation = new Location("tmp");
        tmpLocation.setLatitude(latitude);
        tmpLocation.setLongitude(longitude);




        locateMeButton.setVisibility(View.VISIBLE);
        if (!mapHasMoved) {
            Log.d("Location", "Location update: map moved");
            mapHasMoved = true;

            IGeoPoint center = mMapView.getMapCenter();
            Location centerLocation = new Location("tmpcenter");
            centerLocation.setLatitude(center.getLatitude());
            centerLocation.setLongitude(center.getLongitude());
            if (centerLocation.distanceTo(tmpLocation) >= (float) 20) {
                Log.d("Location", "Location updated");
                if (myTrueLocation != null)
                {

                    markMyLocation();

                }

                locateMe = false;
                tvCenter.setText(R.string.searching_address);
                AutoCompleteTextView address = (AutoCompleteTextView) findViewById(R.id.acAddress);
                if (address != null) {
                    address.setText(searchAddress);
                }
                gPt = new GeoPoint(tmpLocation.getLatitude(), tmpLocation.getLongitude());
                dynamicCenterMap(gPt);

                FillLocationFromLatLng();
            }
        }
    }

    /**
     * Fetches the assigned unit's photo unless one is already shown. The reply is decoded from
     * base64 and set only if it yields a bitmap.
     */
    private void onGetDriverImage(String idUnit) {
        try {
            if (!driverImageSet) {
                SendMessageTask task = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                    @Override
                    public void onResponse(TaxiMessage request,TaxiMessageResponse response) {
                        if (response instanceof GetDriverImageResponse) {
                            GetDriverImageResponse getDriverImageResponse = (GetDriverImageResponse) response;
                            String base64 = getDriverImageResponse.getBase64Image();
                            byte[] decodedFinalString = Base64.decode(base64, Base64.DEFAULT);
                            Bitmap bm = BitmapFactory.decodeByteArray(decodedFinalString, 0, decodedFinalString.length);
                            if (bm != null) {
                                // ivDriverImage is read when the reply arrives, so the photo lands
                                // in whichever panel is current then.
                                ivDriverImage.setImageBitmap(bm);
                                driverImageSet = true;
                            }
                        }
                    }
                }, getApplicationContext());

                GetDriverImage getDriverImage = new GetDriverImage();
                getDriverImage.setUnitId(idUnit);

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDriverImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The reply reaches onResponse as RequestCategoriesResponse.
     */
    public void requestCategories() {
        SendMessageTask request = new SendMessageTask(this, getApplicationContext());
        RequestCategories task = new RequestCategories();
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
    }

    @Override
    public void onAlternateHostsFilled(ArrayList<AlternateHost> alternateHostsList) {
        Log.d("MainActivity","onAlternateHostsFilled "+alternateHostsList.size());
        // Stores the hosts in Model for other classes.
        Model.alternateHosts = alternateHostsList;
        drawAlternateHostsCircles();
    }


    private void drawAlternateHostsCircles() {
    }


    /**
     * After a host switch, re-registers the user with the new host in ekstra mode, then fetches
     * units again.
     */
    @Override
    public void onAlternateHostChanged() {
        SendMessageTask request = new SendMessageTask(this,getApplicationContext());
        Settings settings = Settings.getInstance(this);
        String IMEI = "";
        if (permission.checkReadPhoneStatePermission()) {
            IMEI = androidId.getAndroidId();
        }

            // Skipped only when both the device id and the email are empty.
            if (!(IMEI.compareTo("") == 0 && settings.getEmail().compareTo("") == 0)) {

                if (AppSettings.getEnableEkstraMode()) {
                    AddAppUserLocallyForEkstra addAppUserLocallyForEkstra = new AddAppUserLocallyForEkstra();

                    addAppUserLocallyForEkstra.setName(settings.getName())
                            .setSurname(settings.getSurname())
                            .setPhone(settings.getMobile())
                            .setEmail(settings.getEmail())
                            .setPassword(settings.getPassword())
                            .setDeviceToken("")
                            .setDeviceType("android")
                            .setImei(IMEI)
                            .setEkstraIdAppUser(settings.getEkstraIdAppUser());
                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addAppUserLocallyForEkstra);
                }
            }
            onGetData();

        }


    @Override
    public void onPriceListUpdated(CompanyTariff companyTariff) {
        Log.d("onPriceListUpdated",companyTariff.toString());
        // The tariff goes out with the next bookNow.
        this.companyTariff = companyTariff;
    }


    private void cancelTaxiWithCustomer() {


    }
} //---Main activity
