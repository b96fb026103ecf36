package com.solteno;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.solteno.activity.ActivityConnected;
import com.solteno.asynctask.GoogleAutocomplete;
import com.solteno.dialogs.HapticDialog;
import com.solteno.itemadapter.GoogleAutocompleteAdapter;
import com.solteno.model.GetAvailableTaxiNumber;
import com.solteno.model.GetStatus;
import com.solteno.model.HelperMethods;
import com.solteno.requests.GetData;
import com.solteno.requests.TaxiMessage;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.RejectedExecutionException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

/**
 * Main map screen. It sends status and data requests and receives their results through the
 * SendMessageTask listeners, and it handles GPS and fused location updates.
 */
public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener, GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener,
        FusedLocationTracker.FusedLocationTrackerInterface {

    private int mActivityState = 0;
    private TextView tvCenter; //Address
    Location location;
    public static boolean mapHasMoved = false;


    boolean addressFocused;
    boolean destinationFocused;
    boolean addressSelected ;
    boolean destinationSelected ;

    Timer repeatTask;
    private boolean driverMarkerOpened;

    //OSM Variables
    GeoPoint gPt;

    private double searchLat;
    private double searchLon;
    private String searchAddress;

    View view;
    RelativeLayout layout_parent_main;
    FrameLayout frameMap;
    LinearLayout myLayout, llDriverMain;
    ArrayList<OverlayItem> items;
    ItemizedIconOverlay<OverlayItem> selectedAddressOverlay, selectedDestinationOverlay;
    MapView mMapView = null;
    //Device ID
    private AndroidId androidId;

    /**
     * Live stage flags as "0"/"1" strings. onStatus compares them with the values stored in
     * NotificationSettings.
     */
    private String taxiOnWay = "0";
    private String customerInCar = "0";
    private String bookComplete = "0";

    public void onStatus()
    {
        // Status polling runs only in state 3, while onGetAvailableTaxiNumber and onGetData run
        // only outside it, so the two kinds of request never run together.
        if (mActivityState != 3) return;
        Log.d("MainActivity", "onStatus()");
        boolean isConnected = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (isConnected == false)
        {
            return;
        }
        String notification = "0";
        // The stored values are compared with equals(), so they must not be null.
        NotificationSettings notificationSettings = NotificationSettings.getInstance(this);
        String taxiWayStored = notificationSettings.getTaxiOnWay();
        String customerStored = notificationSettings.getCustomerInCar();
        String completeStored = notificationSettings.getBookComplete();
        // The first stage whose stored value is still "0" decides. The notification flag becomes
        // "1" only when the live field for that stage is "1". For example, stored taxi-on-way "1",
        // stored customer-in-car "0" and live customerInCar "1" give "1". When all three stored
        // values are non-"0", it stays "0".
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

        String current = Locale.getDefault().getDisplayLanguage();
        System.out.println("My locale::" + current + notification);
        // Maps the locale's display name to a short code. Any name not listed here is sent to the
        // server unchanged as the full display name.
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
        // The resource string enables the feature only when it is exactly "true".
        Boolean enableAnonymousOrders = (getResources().getString(R.string.enable_anonymous_orders).equals("true"));
        Boolean isLoggedIn = settings.getLoginActive();

        GetStatus getStatus = new GetStatus(getApplicationContext());
        getStatus.setEmail(settings.getEmail()).setPassword(settings.getPassword())
                .setIsnotify(notification).setLanguage(current);

        // When anonymous or ekstra ordering is on and no one is logged in, the device id is sent
        // only if it is non-empty. A logged-in user always has anonymous ordering off and an empty
        // id. If anonymous ordering is off and no one is logged in, GetStatus keeps its defaults.
        if (enableAnonymousOrders == true || AppSettings.getEnableEkstraMode() == true) {
            //Not logged in: order anonymously with the device id
            if (isLoggedIn == false) {
                // androidId must be set before status polling starts.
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

        // The thread pool executor lets this request run alongside other tasks instead of waiting
        // on the default serial executor.
        mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getStatus);


    }

    /**
     * Requests the available taxi count using the stored login, only outside state 3 and only when
     * online.
     */
    public void onGetAvailableTaxiNumber()
    {
        if (mActivityState == 3) return;
        boolean isConnected = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (isConnected == false)
        {
            return;
        }
        Settings settings = Settings.getInstance(this);
        SendMessageTask mSendMessageTask = new SendMessageTask(this, getApplicationContext());

        GetAvailableTaxiNumber getgetAvailableTaxiNumber = new GetAvailableTaxiNumber();
        getgetAvailableTaxiNumber.setEmail(settings.getEmail()).setPassword(settings.getPassword());

        mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getgetAvailableTaxiNumber);
    }

    //Search
    private Polyline estimatedPath;
    private String searchDestinationAddress = "";
    private double searchDestinationLat = 0;
    private double searchDestinationLon = 0;
    private boolean bookingNow = true;

    private boolean estimatedRouteDrawn = false;


    //Location Stuff
    boolean enableUpdateLocation;
    private boolean dontRefreshAfterScroll = false;
    private boolean dontRefreshAfterSearch = false;
    int i = 0;
    // Recording and refreshing nearest taxi variables
    Location[] _locationsClean;

    private void openDidntGetTaxiDialog() {
        showHapticDialog(getResources().getString(R.string.title_didnt_get_taxi), getResources().getString(R.string.btn_notaxi), HapticDialog.HapticDialogButtonType.YesNo, hapticDialogResultListener, HapticDialog.HapticDialogType.DidntGetTaxi, null, layout_parent_main);
    }

    /**
     * Number of the latest autocomplete request. Results carrying an older number are ignored.
     */
    int sentSearchRequest = 0;

    /**
     * Shows the address and destination form and wires its autocomplete, focus and pick-on-map
     * handlers. bookingNow records whether the ride is for now.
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

        // Index 2 is the right-hand compound drawable. Both fields need one set. It stays
        // invisible until the field has text, and afterTextChanged toggles it between alpha 0 and
        // 255.
        acAddress.getCompoundDrawables()[2].setAlpha(0);
        acDestination.getCompoundDrawables()[2].setAlpha(0);


        final TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                sentSearchRequest++;

                GoogleAutocomplete googleAutocomplete = new GoogleAutocomplete(new GoogleAutocomplete.GoogleAutocompleteResult() {
                    @Override
                    public void onResult(int number, List<HashMap<String, String>> result) {

                        // Each keystroke bumps sentSearchRequest, and each request carries the
                        // value it had when it was sent. Only the newest request's results are
                        // used. For example, typing "a" then "ab" sends requests 1 and 2, and if
                        // request 1 answers last it is dropped.
                        if(number != sentSearchRequest) return;

                        if (result != null) {
                            // Results are ignored once both address and destination have been
                            // chosen from the list.
                            if (!addressSelected || !destinationSelected) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView1.setAdapter(new GoogleAutocompleteAdapter(MainActivity.this, R.layout.list_item_search, result));
                                        // The list shows only when there are results and no field
                                        // was flagged as being picked on the map.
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
                if (acAddress.isFocused()) {
                    acAddress.getCompoundDrawables()[2].setAlpha(s.length()==0 ? 0:255);
                }
                else if (acDestination.isFocused()) {
                    acDestination.getCompoundDrawables()[2].setAlpha(s.length()==0 ? 0:255);
                }

            }
        };

// set on the listener

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick (AdapterView < ? > parent, View view,int position, long id){
            if (acAddress.isFocused()) {
                searchAddress = (String) ((TextView) view.findViewById(R.id.text1)).getText().toString();
                // The watcher is removed before setText so the chosen suggestion does not start
                // another autocomplete request. The focus listeners add it back when the field
                // gains focus.
                acAddress.removeTextChangedListener(textWatcher);
                acAddress.setText(searchAddress);
                acAddress.clearFocus();
                acDestination.requestFocus();
                addressSelected = true;
                //Click point
                Geocoder coder = new Geocoder(getBaseContext());
                List<Address> address;
                try {
                    // If the lookup finds nothing or throws IOException, searchLat and searchLon
                    // keep their previous values, and the map is centered there.
                    address = coder.getFromLocationName(searchAddress, 1);
                    if (address.size() > 0) {
                        Address location = address.get(0);
                        searchLat = location.getLatitude();
                        searchLon = location.getLongitude();
                    }
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
                // mapHasMoved is cleared here, so the check below always centers the map on the
                // chosen address.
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
                searchDestinationAddress = (String) ((TextView) view.findViewById(R.id.text1)).getText().toString();
                acDestination.removeTextChangedListener(textWatcher);
                acDestination.setText(searchDestinationAddress);
                acDestination.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(acDestination.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                //Click point
                Geocoder coder = new Geocoder(getBaseContext());
                List<Address> address;
                try {
                    // As above, a failed or empty lookup leaves the earlier destination
                    // coordinates in place.
                    address = coder.getFromLocationName(searchDestinationAddress, 1);
                    if (address.size() > 0) {
                        Address location = address.get(0);
                        searchDestinationLat = location.getLatitude();
                        searchDestinationLon = location.getLongitude();
                    }
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
                destinationSelected = true;
            }
            // Clearing the adapter drops the old suggestions after a choice is made.
            listView1.setAdapter(null);
            }
        });
        acAddress.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(acAddress, InputMethodManager.SHOW_IMPLICIT);

        acAddress.addTextChangedListener(textWatcher);
        acDestination.addTextChangedListener(textWatcher);

        acAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v==acAddress && hasFocus) {
                    acAddress.addTextChangedListener(textWatcher);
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
                    acDestination.addTextChangedListener(textWatcher);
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
                    // Focus is read before clearFocus() below, which would reset it. The flags
                    // decide which overlay is removed here. They also keep the suggestion list
                    // hidden in the autocomplete callback while a point is picked on the map.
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
                    mMapView.addMapListener(mDelayedListener);


                    listView1.setVisibility(View.GONE);
                    findViewById(R.id.clPickOnMap).setVisibility(View.GONE);
                    // The route and the overlay of the field being re-picked are removed, and the
                    // route is marked not drawn.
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

    private View.OnTouchListener onDrawableTouchListener;








    //region send message
    public void onGetData() {
        if (mActivityState == 3) return;
        SendMessageTask mSendMessageTask;
        GetData getData;

        // Ekstra mode takes precedence over admin mode. It sends GetAllAvailableUnits to the
        // intermediate host over plain http.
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
        // If the thread pool rejects the task, the error is logged and this refresh is skipped.
        try {
            mSendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getData);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public void refreshNearestTaxiTime() {
        // Works on a copy of items, so the loop and the array length use one fixed snapshot. A
        // null item leaves its slot in _locationsClean null.
        ArrayList<OverlayItem> clone = (ArrayList<OverlayItem>) items.clone();

        _locationsClean = new Location[clone.size()];

        for (int i = 0; i < (clone.size()); i++) {
            OverlayItem item = clone.get(i);
            if (item != null) {

                Location _location = new Location("_itemLocation");
                _location.setLatitude(clone.get(i).getPoint().getLatitude());
                _location.setLongitude(clone.get(i).getPoint().getLongitude());

                _locationsClean[i] = _location;
            }
        }
    }

    public void onGetNearestTaxiTime() {

        // Nothing to sort or estimate without locations.
        if (_locationsClean == null) return;
        if (_locationsClean.length == 0) return;

        // Sorting and the time estimate run off the UI thread. Only the view changes are posted
        // back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Nearest location first
                bubbleSortLocationArray(_locationsClean);
                if (_locationsClean.length >= 1) {
                    Log.d("LOC", "location1:" + _locationsClean[0].toString());
                }


                final int nearest_time_mins = HelperMethods.getNearestTaxiTime(_locationsClean);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The nearest-taxi card is replaced only while no driver marker is open.
                        // The old card is removed and the repeating timer cancelled before the new
                        // card is inflated.
                        if (driverMarkerOpened == false) {
                            frameMap.removeView(view);
                            if (repeatTask != null) {
                                repeatTask.cancel();
                            }

                            view = getLayoutInflater().inflate(R.layout.my_custom_dialog, frameMap, false);

                            TextView myalertCenter = (TextView) view.findViewById(R.id.myalertCenter);

                            String unitDisplay = Integer.toString(nearest_time_mins);
                            // Anything over 30 minutes is shown as "> 30". For example, 45 shows
                            // "> 30" and 12 shows "12".
                            if (nearest_time_mins > 30) {
                                unitDisplay = "> 30";
                            }

                            String textend_nearest_taxi = getResources().getString(R.string.str_nearest_taxi_time_append);

                            // The number is drawn in the app's main color between white prefix and
                            // suffix text taken from resources.
                            myalertCenter.setText(Html.fromHtml("<font color=#ffffff>" + getResources().getString(R.string.str_nearest_taxi_time_prepend) + " </font><font color=" + AppSettings.getMainColor() + ">" + unitDisplay + "</font><font color=#ffffff> " + textend_nearest_taxi + "</font>"));
                            if (getResources().getBoolean(R.bool.enable_unit_display) == false) {
                                myalertCenter.setVisibility(View.GONE);
                            }

                            llDriverMain = (LinearLayout) view.findViewById(R.id.llDriverMain);
                            if (llDriverMain != null) llDriverMain.setVisibility(View.GONE);
                            frameMap.addView(view);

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
     * Sorts in place by distance from the device, nearest first. An exception from the comparator
     * is only logged, and the array order is then not guaranteed.
     */
    public void bubbleSortLocationArray(Location[] clone) {
        try {
            Arrays.sort(clone, new Comparator<Location>() {
                @Override
                public int compare(Location location, Location location2) {
                    int comparison = Float.compare(getDistanceFromMe(location), getDistanceFromMe(location2));
                    return comparison;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
