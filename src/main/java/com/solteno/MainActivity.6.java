package com.solteno;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.solteno.model.Model;
import com.solteno.requests.GetCanceledTargetStatus;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetCanceledTargetStatusResponse;
import com.solteno.responses.MobileAppTargetHasNoTaxiResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;

public class MainActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener,
        View.OnClickListener, GPSTracker.OnGPSTracker, SendMessageTask.OnTaxiServiceEkstraListener,
    FusedLocationTracker.FusedLocationTrackerInterface {

    ImageView ivDriverImage;
    LinearLayout llDriverMain;
    RelativeLayout rlTimeDisplay;
    LinearLayout llStatusDisplay;
    private TextView tvCenter;
    private TextView tvStatusDisplay;
    private TextView txbButtonText;
    LinearLayout myLayout;
    FrameLayout frameMap;
    View view;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay;
    ItemizedIconOverlay<OverlayItem> taxiLocationsOverlay5;
    ItemizedIconOverlay<OverlayItem> customerLocationOverlay;
    ItemizedIconOverlay<OverlayItem> taxiDrivingToMeOverlay;
    ItemizedIconOverlay<OverlayItem> currentLocationOverlay;
    private Polyline myPath;
    GeoPoint gPt;
    Timer repeatTask;
    public static int idTarget;
    DatabaseHandler db;
    private int mActivityState = 0;
    NotificationManager mNotificationManager;
    boolean isNotifyBookComplete = false;
    boolean isNotifyDriverArrived = false;
    private static boolean targetUnhandled = false;


    private String taxiOnWay = "0";

    boolean refreshCountdown = false;
    private String customerInCar = "0";
    private String bookComplete = "0";
    int previousStatus = 0;
    int currentStatus = 0;

    MapView mMapView = null;

    private double latitude = 0;
    private double longitude = 0;

    private ImageButton btnBookNow;
    private boolean driverImageSet;

    private interface HapticDialogResultListener {
        void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object associatedData);
    }

    /**
     * Resets the screen and stored flags to the no-order state. What happens first depends on
     * previousStatus: after 1 or 2 the server is asked why the order ended, after 3 the rating
     * dialog opens. previousStatus is always 0 on return.
     */
    private void onNoOrderResponse() {
        currentStatus = 0;
        String host = null;
        // host stays null unless Ekstra mode is on. The same value goes to the cancel-status
        // request and to the rating dialog.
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
            // These overlays belong to the searching and booked states. They are removed here so
            // that no stale taxi, route or customer marker stays on the map.
            mMapView.getOverlays().remove(taxiLocationsOverlay5);
            mMapView.getOverlays().remove(customerLocationOverlay);
            mMapView.getOverlays().remove(taxiDrivingToMeOverlay);
            mMapView.getOverlays().remove(myPath);

            if (llStatusDisplay != null)
                llStatusDisplay.setVisibility(View.GONE);
            //TODO ako je bilo booking in progess onda je idTarget postavljen pa stavi ovako
            targetUnhandled = false;
            // targetUnhandled is cleared before the request, so a value from an earlier order
            // cannot pick the dialog text. The listener only acts on the two response types below
            // and ignores any other.
            SendMessageTask getCanceledTargetStatus =
                    new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                        @Override
                        public void onResponse(TaxiMessage sentMessage, TaxiMessageResponse response) {
                            if (response instanceof MobileAppTargetHasNoTaxiResponse) {
                                targetUnhandled = ((MobileAppTargetHasNoTaxiResponse) response).getHasNoTarget();
                                showNotificationOrderCanceled(getApplicationContext());
                                String msg = targetUnhandled ? getResources().getString(R.string.order_unhandled) : getResources().getString(R.string.order_canceled);
                                showHapticDialog(msg, msg, HapticDialog.HapticDialogButtonType.Close, new HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType, Object associatedData) {
                                        mNotificationManager.cancel(1);
                                    }
                                }, HapticDialog.HapticDialogType.DoNothing, null);
                            } else if (response instanceof GetCanceledTargetStatusResponse) {
                                String msg = "";
                                GetCanceledTargetStatusResponse getCcanceledTargetStatusResponse =
                                        (GetCanceledTargetStatusResponse) response;
                                // NotCanceled returns early: no dialog is shown and only
                                // notification 1 is cleared. Each other listed type picks the
                                // dialog text, and the type is passed to the dialog as its data.
                                switch (getCcanceledTargetStatusResponse.TargetCancelType) {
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
                                }, HapticDialog.HapticDialogType.DoNothing, getCcanceledTargetStatusResponse.TargetCancelType);
                            }
                        }
                    }, getApplicationContext(), host, false);
            // idTarget is static, so it still holds the target of the order that just ended.
            GetCanceledTargetStatus message = new GetCanceledTargetStatus(idTarget);
            getCanceledTargetStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        } else if (previousStatus == 3) {
            if (AppSettings.getEnableEkstraMode()) {
                Settings gp = Settings.getInstance(getApplicationContext());
                HashMap<String, Object> addTargetFinishedEvent = new HashMap<>();
                addTargetFinishedEvent.put("EkstraIdAppUser", gp.getEkstraIdAppUser());
                addTargetFinishedEvent.put("ServiceHost", SendMessageTask.currentConnection);
                addTargetFinishedEvent.put("IdTarget", idTarget);
                Mint.logEvent("AddTargetFinished", MintLogLevel.Info, addTargetFinishedEvent);
            }
            openRateRideDialog(host);
            previousStatus = 0;
        }


        refreshCountdown = false;
        btnBookNow.setVisibility(View.VISIBLE);
        stopRepeatingTask();
        isNotifyBookComplete = true;
        // view is the status panel added in onSearchingForTaxiResponse. Removing it here keeps a
        // second search from stacking panels.
        frameMap.removeView(view);
        if (repeatTask != null) {
            repeatTask.cancel();
        }
        taxiOnWay = "0";
        customerInCar = "0";
        bookComplete = "0";
        // This is written together with the NotificationSettings resets below, so the stored state
        // matches the on-screen state.
        UnregisterSettings.getInstance(MainActivity.this).setDevicebook("3");
        NotificationSettings gp = NotificationSettings.getInstance(this);
        gp.setTaxiOnWay("0");
        gp.setBookComplete("0");
        gp.setCustomerInCar("0");
        gp.setDrivingStatus("false");
        Settings setting = Settings.getInstance(this);
        db.updateStatus(setting.getEmail(), setting.getPassword(), "false");


        if (repeatTask != null) {
            repeatTask.cancel();
        }
        myLayout.setVisibility(View.VISIBLE);
        tvCenter.setVisibility(View.VISIBLE);
        // When drivers are identified by id, the layout just shown is hidden again. This overrides
        // the line above it.
        if (this.getResources().getBoolean(R.bool.show_driver_id)) {
            myLayout.setVisibility(View.GONE);
        }
        btnBookNow.setImageResource(R.drawable.btn_booknow_new);
        // The id, image and label are set together, so the same button acts and reads as the
        // book-now button again.
        btnBookNow.setId(R.id.book_now_button);
        txbButtonText.setText(getResources().getString(R.string.btn_booknow_str));
        mActivityState = 1;
        // The task stopped earlier in this method is restarted once the no-order state is in
        // place.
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
     * Shows the customer marker and the waiting panel while the order waits for a driver. Sets
     * previousStatus to 1 so a later no-order response asks for the cancel status.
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
        NotificationSettings gp = NotificationSettings.getInstance(this);
        gp.setDrivingStatus("false");
        Settings setting = Settings.getInstance(this);
        // Lat and lon are stored as strings. Double.parseDouble throws on null or non-numeric
        // text, and nothing here catches it.
        double lat = Double.parseDouble(setting.getLat());
        double lon = Double.parseDouble(setting.getLon());
        Log.d("Searching", "Main lat: " + lat + " lon: " + lon);
        String address = setting.getLocation();
        latitude = lat;
        longitude = lon;
        gPt = new GeoPoint(lat, lon);
        dynamicCenterMap(gPt);
        OverlayItem myLocation = new OverlayItem("Here", "Current Position", gPt);
        Drawable customer;
        if (!AppSettings.getEnableEkstraMode()) {
            customer = ContextCompat.getDrawable(getApplicationContext(), R.drawable.customermarker);
        } else {
            displaySearchingMarker(true);
            // ColorDrawable(0) is fully transparent. The overlay item stays on the map but shows
            // no icon, leaving the searching marker visible instead.
            customer = new ColorDrawable(0);
        }
        myLocation.setMarker(customer);
        ArrayList<OverlayItem> overlayItemArray3 = new ArrayList<OverlayItem>();
        overlayItemArray3.add(myLocation);
        // The old overlay is removed before it is replaced, so repeated search responses do not
        // pile up customer markers.
        mMapView.getOverlays().remove(customerLocationOverlay);
        customerLocationOverlay = new ItemizedIconOverlay<OverlayItem>(getApplicationContext(), overlayItemArray3,
                null);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this.getApplicationContext(), R.style.Transparent);
        // This local name shadows the myLayout field. The field was already hidden before this
        // point.
        LayoutInflater myLayout = (LayoutInflater) ctw
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = myLayout.inflate(R.layout.info_marker, (ViewGroup) findViewById(R.id.framelayoutMap), false);
        TextView text = (TextView) v.findViewById(R.id.customerCenter);
        text.setText(address);


        mMapView.getOverlays().add(customerLocationOverlay);


        // Built fresh on every call and added to frameMap at the end. The removeView above makes
        // sure only one copy is shown.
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
            // These lookups go through the activity layout, not the inflated panel. The booking
            // bar then offers cancel only.
            findViewById(R.id.llBookingContinueButton).setVisibility(View.GONE);
            findViewById(R.id.llBookingCancelButton).setVisibility(View.VISIBLE);
            findViewById(R.id.clFromToAddress).setVisibility(View.GONE);
        }

        if (rlTimeDisplay != null)
            rlTimeDisplay.setVisibility(View.GONE);

        frameMap.addView(view);
        // Set last, after the UI is built, so onNoOrderResponse knows a search was running.
        previousStatus = 1;
        // Cleared so the driver-arrived notice can fire again for this new order.
        isNotifyDriverArrived = false;
    }


}
