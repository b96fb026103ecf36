/*
 * Shows one driver's shift statistics and active rides on two tabs and refreshes the visible tab
 * from the server while the screen is in front. onCreate reads the vehicle and driver values from
 * the intent, binds the views and starts a Handler loop; onResume also starts a loop, while
 * onPause and onDestroy clear shouldBeRefreshing and drop all pending callbacks. selectedTabIndex,
 * set by the two tab buttons, chooses which request each tick sends. Requests run through
 * SendMessageTask on the thread-pool executor, and onResponse fills either the list adapter or the
 * statistics text views, depending on the response type. Nothing is requested unless Settings hold
 * both an email and a password.
 */
package com.solteno.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.itemadapter.ActiveRidesAdapter;
import com.solteno.requests.GetActiveTargetsByDriverRequest;
import com.solteno.requests.GetDriverShiftStatisticRequest;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetActiveTargetsByVehicleResponse;
import com.solteno.responses.GetVehicleShiftStatisticResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

public class ActivityVehicleDetails extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {
    private String TAG = "ActivityVehicleDetails";

    /**
     * 0 means statistics and 1 means active rides; it starts at 0, so the first refresh loads
     * statistics. Any other value makes a tick only reschedule itself.
     */
    private int selectedTabIndex;

    /**
     * These are read from the extras and stay 0 (or null for the name) when absent. Only _idDriver
     * goes into requests; the vehicle number and driver name are only displayed.
     */
    private int _idVehicle;
    private int _vehicleNumber;
    private String _driverName;
    private int _idDriver;

    private ListView lvActiveRides;
    private ScrollView svStatistics;
    private Button btnActiveRides;
    private Button btnStatistics;
    private TextView tvTaximeterStartKm;
    private TextView tvTaximeterEndKm;
    private TextView tvTaximeterDifferenceKm;
    private TextView tvTotalDistanceTravelled;
    private TextView tvTotalDistanceTravelledFree;
    private TextView tvTotalDistanceTravelledTaken;
    private TextView tvDoneJobs;
    private TextView tvDispatchedJobs;
    private TextView tvStreetPickups;
    private TextView tvAuctions;
    private TextView tvRefusedJobs;
    private TextView tvCancelledJobs;
    private TextView tvMaxSpeed;
    private TextView tvLateJobs;
    private TextView tvTotalPaid;
    private TextView tvPurchaseOrders;
    private TextView tvTotalPurchaseOrder;
    private TextView tvTotal;
    private TextView tvPricePerKmGps;
    private TextView tvPricePerKmTaximeter;
    private TextView tvVehicleNumber;
    private TextView tvDriverName;

    /**
     * Created in onCreate on the main thread; onPause and onDestroy use it, so it must exist
     * before they run.
     */
    private Handler viewUpdateHandler;
    /**
     * Created on the first active-rides response and reused for every later one.
     */
    private ActiveRidesAdapter activeRidesAdapter;

    /**
     * Checked by each refresh runnable before it fetches or reschedules; once false, a chain ends
     * at its next run.
     */
    private boolean shouldBeRefreshing = true;

    /**
     * 15000 ms, i.e. 15 seconds between refreshes.
     */
    private int viewUpdateTime = 15000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shouldBeRefreshing = false;
        // A null token removes every pending runnable and message of this handler, ending all
        // refresh chains at once.
        viewUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldBeRefreshing = false;
        // Stops refreshing while in the background; onResume sets the flag again and posts a new
        // loop.
        viewUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldBeRefreshing = true;
        // The 1 ms delay makes the first refresh run almost at once, and each run then reposts
        // itself every viewUpdateTime, so refreshes come at about 0 s, 15 s, 30 s and so on.
        viewUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shouldBeRefreshing) {
                    Log.d(TAG, "refreshing");
                    switch(selectedTabIndex){
                        case 0:
                            getStatistics();
                            break;
                        case 1:
                            getActiveRides();
                            break;
                        default:
                            break;
                    }
                    // Rescheduling happens only inside the flag check, so clearing the flag stops
                    // the chain.
                    viewUpdateHandler.postDelayed(this, viewUpdateTime);
                }
            }
        },1);
    }

    public void onBackClick(View view){
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_vehicle_details);

        Intent intent = getIntent();
        // The guard lets the screen open without extras; the ids then stay 0 and requests ask for
        // driver 0.
        if(intent != null && intent.getExtras() != null){
            _idVehicle = intent.getExtras().getInt("idVehicle");
            _vehicleNumber = intent.getExtras().getInt("vehicleNumber");
            _driverName = intent.getExtras().getString("driverName");
            _idDriver = intent.getExtras().getInt("idDriver");
        }

        lvActiveRides = (ListView) findViewById(R.id.lvActiveRides);
        svStatistics = (ScrollView) findViewById(R.id.svStatistics);
        btnStatistics = (Button) findViewById(R.id.btnStatistics);
        btnActiveRides = (Button) findViewById(R.id.btnActiveRides);
        tvTaximeterStartKm = (TextView) findViewById(R.id.tvTaximeterStartKm);
        tvTaximeterEndKm = (TextView) findViewById(R.id.tvTaximeterEndKm);
        tvTaximeterDifferenceKm = (TextView) findViewById(R.id.tvTaximeterDifferenceKm);
        tvTotalDistanceTravelled = (TextView) findViewById(R.id.tvTotalDistanceTravelled);
        tvTotalDistanceTravelledFree = (TextView) findViewById(R.id.tvTotalDistanceTravelledFree);
        tvTotalDistanceTravelledTaken = (TextView) findViewById(R.id.tvTotalDistanceTravelledTaken);
        tvDoneJobs = (TextView) findViewById(R.id.tvDoneJobs);
        tvDispatchedJobs = (TextView) findViewById(R.id.tvDispatchedJobs);
        tvStreetPickups = (TextView) findViewById(R.id.tvStreetPickups);
        tvAuctions = (TextView) findViewById(R.id.tvAuctions);
        tvRefusedJobs = (TextView) findViewById(R.id.tvRefusedJobs);
        tvCancelledJobs = (TextView) findViewById(R.id.tvCancelledJobs);
        tvMaxSpeed = (TextView) findViewById(R.id.tvMaxSpeed);
        tvLateJobs = (TextView) findViewById(R.id.tvLateJobs);
        tvTotalPaid = (TextView) findViewById(R.id.tvTotalPaid);
        tvPurchaseOrders = (TextView) findViewById(R.id.tvPurchaseOrders);
        tvTotalPurchaseOrder = (TextView) findViewById(R.id.tvTotalPurchaseOrder);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvPricePerKmGps = (TextView) findViewById(R.id.tvPricePerKmGps);
        tvPricePerKmTaximeter = (TextView) findViewById(R.id.tvPricePerKmTaximeter);
        tvVehicleNumber = (TextView) findViewById(R.id.tvVehicleNumber);
        tvDriverName = (TextView) findViewById(R.id.tvDriverName);

        viewUpdateHandler = new Handler();
        // This is the same tick as in onResume, started when the activity is created.
        viewUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shouldBeRefreshing) {
                    switch(selectedTabIndex){
                        case 0:
                            getStatistics();
                            break;
                        case 1:
                            getActiveRides();
                            break;
                        default:
                            break;
                    }
                    viewUpdateHandler.postDelayed(this, viewUpdateTime);
                }
            }
        },1);

        btnActiveRides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is set before the fetch so later ticks keep loading this tab; fetching
                // now avoids waiting up to 15 s.
                selectedTabIndex = 1;
                lvActiveRides.setVisibility(View.VISIBLE);
                svStatistics.setVisibility(View.GONE);

                getActiveRides();
            }
        });

        btnStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the rides button: it swaps visibility to the statistics view and
                // fetches at once.
                selectedTabIndex = 0;
                lvActiveRides.setVisibility(View.GONE);
                svStatistics.setVisibility(View.VISIBLE);

                getStatistics();
            }
        });

        tvVehicleNumber.setText(String.valueOf(_vehicleNumber));
        tvDriverName.setText(_driverName);
    }

    private void getActiveRides(){
        // A new task is built on every call, because an AsyncTask instance can execute only once.
        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());

        GetActiveTargetsByDriverRequest getActiveTargetsByDriverRequest = new GetActiveTargetsByDriverRequest();

        Settings settings = Settings.getInstance(getApplicationContext());
        // If either credential is null or empty, nothing is sent, and the list keeps its last
        // data.
        if(settings.getEmail() != null && settings.getEmail().length() > 0 &&
                settings.getPassword() != null && settings.getPassword().length() > 0){
            getActiveTargetsByDriverRequest.IdDriver = _idDriver;

            // The thread-pool executor lets this task run alongside other tasks in flight instead
            // of queuing behind them on the default serial executor.
            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActiveTargetsByDriverRequest);
        }
    }

    private void getStatistics(){
        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());

        GetDriverShiftStatisticRequest getDriverShiftStatisticRequest = new GetDriverShiftStatisticRequest();

        Settings settings = Settings.getInstance(getApplicationContext());
        // This uses the same credential gate as getActiveRides; without it, the statistics keep
        // their last values.
        if(settings.getEmail() != null && settings.getEmail().length() > 0 &&
                settings.getPassword() != null && settings.getPassword().length() > 0){
            getDriverShiftStatisticRequest.IdDriver = _idDriver;

            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDriverShiftStatisticRequest);
        }
    }

    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {
        if(taxiMessageResponse instanceof GetActiveTargetsByVehicleResponse){
            if(activeRidesAdapter == null){
                // The first response's list seeds the adapter.
                activeRidesAdapter = new ActiveRidesAdapter(this, ((GetActiveTargetsByVehicleResponse) taxiMessageResponse).ActiveRideList);
            }

            // On the first response the adapter is attached; after that, only its items are
            // replaced, so the list view is not reset each tick.
            if(lvActiveRides.getAdapter() == null){
                lvActiveRides.setAdapter(activeRidesAdapter);
            }else{
                activeRidesAdapter.updateItems(((GetActiveTargetsByVehicleResponse) taxiMessageResponse).ActiveRideList);
            }

        }else if(taxiMessageResponse instanceof GetVehicleShiftStatisticResponse){
            GetVehicleShiftStatisticResponse vehicleShiftStatisticResponse = (GetVehicleShiftStatisticResponse)taxiMessageResponse;
            // Each text view below is used unguarded, on the assumption that all of them are bound
            // whenever the scroll view is.
            if(svStatistics != null) {
                tvTaximeterStartKm.setText(String.valueOf(vehicleShiftStatisticResponse.TaximeterStartKm));
                tvTaximeterEndKm.setText(String.valueOf(vehicleShiftStatisticResponse.TaximeterEndKm));
                // The difference is end minus start: 1250 and 1200 give 50.
                tvTaximeterDifferenceKm.setText(String.valueOf(vehicleShiftStatisticResponse.TaximeterEndKm - vehicleShiftStatisticResponse.TaximeterStartKm));
                tvTotalDistanceTravelled.setText(String.valueOf(vehicleShiftStatisticResponse.TotalDistanceTravelled));
                // Free distance is total minus taken: 80 total with 50 taken gives 30.
                tvTotalDistanceTravelledFree.setText(String.valueOf(vehicleShiftStatisticResponse.TotalDistanceTravelled - vehicleShiftStatisticResponse.TakenDistanceTravelled));
                tvTotalDistanceTravelledTaken.setText(String.valueOf(vehicleShiftStatisticResponse.TakenDistanceTravelled));
                tvDoneJobs.setText(String.valueOf(vehicleShiftStatisticResponse.DoneJobsCount));
                tvDispatchedJobs.setText(String.valueOf(vehicleShiftStatisticResponse.DispatchedJobsCount));
                tvStreetPickups.setText(String.valueOf(vehicleShiftStatisticResponse.StreetPickupCount));
                tvAuctions.setText(String.valueOf(vehicleShiftStatisticResponse.AuctionCount));
                tvRefusedJobs.setText(String.valueOf(vehicleShiftStatisticResponse.RefusedJobCount));
                tvCancelledJobs.setText(String.valueOf(vehicleShiftStatisticResponse.CancelledJobCount));
                tvMaxSpeed.setText(String.valueOf(vehicleShiftStatisticResponse.MaxSpeed));
                tvLateJobs.setText(String.valueOf(vehicleShiftStatisticResponse.LateJobsCount));
                tvTotalPaid.setText(String.valueOf(vehicleShiftStatisticResponse.TotalPaid));
                tvPurchaseOrders.setText(String.valueOf(vehicleShiftStatisticResponse.PurchaseOrderCount));
                tvTotalPurchaseOrder.setText(String.valueOf(vehicleShiftStatisticResponse.TotalPurchaseOrder));
                // The total is paid plus purchase orders: 100 and 40 give 140.
                tvTotal.setText(String.valueOf(vehicleShiftStatisticResponse.TotalPaid + vehicleShiftStatisticResponse.TotalPurchaseOrder));
                // Total earned per taken kilometre, e.g. 140 over 50 taken gives 2.8, and per
                // kilometre on the taximeter; 0 while no distance is in.
                tvPricePerKmGps.setText(String.valueOf(vehicleShiftStatisticResponse.TakenDistanceTravelled == 0 ? 0.0 : (vehicleShiftStatisticResponse.TotalPaid + vehicleShiftStatisticResponse.TotalPurchaseOrder) / vehicleShiftStatisticResponse.TakenDistanceTravelled));
                // The guard on equal readings avoids dividing by a zero difference. For example, a
                // total of 140 with readings of 1200 and 1270 gives 140 over 70, which is 2.0.
                tvPricePerKmTaximeter.setText(String.valueOf(vehicleShiftStatisticResponse.TaximeterEndKm == vehicleShiftStatisticResponse.TaximeterStartKm ? 0.0 : (vehicleShiftStatisticResponse.TotalPaid + vehicleShiftStatisticResponse.TotalPurchaseOrder) / (vehicleShiftStatisticResponse.TaximeterEndKm - vehicleShiftStatisticResponse.TaximeterStartKm)));
            }
        }
    }
}
