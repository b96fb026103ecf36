/*
 * Shows the server's list of active vehicles and refreshes it on a repeating timer while the
 * screen is visible. A Handler runs a runnable that calls getActiveVehicles and reposts itself
 * after viewUpdateTime milliseconds as long as shouldBeRefreshing is set. onPause and onDestroy
 * clear the flag and drop pending callbacks, and onResume sets it and starts the loop again. Each
 * request runs as a SendMessageTask with the stored email and password, and its reply arrives in
 * onResponse. That callback builds the adapter on the first reply and updates its items
 * afterwards; tapping a row opens ActivityVehicleDetails.
 */
package com.solteno.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.itemadapter.ActiveVehicleAdapter;
import com.solteno.requests.GetActiveVehiclesRequest;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetActiveVehiclesResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

/**
 * activity_admin_active_vehicles.xml
 */
public class ActivityActiveVehicles extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {

    private static String TAG = "ActivityActiveVehicles";

    private ActiveVehicleAdapter activeVehicleAdapter;

    /**
     * Checked by each timer run before fetching and before rescheduling, so clearing it ends the
     * loop even if a run is already queued.
     */
    private boolean shouldBeRefreshing = true;

    private Handler viewUpdateHandler;
    /**
     * Delay between refreshes in milliseconds; 15000 is 15 seconds.
     */
    private int viewUpdateTime = 15000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shouldBeRefreshing = false;
        // Passing null removes every pending runnable and message on this handler, so no further
        // refresh runs.
        viewUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        shouldBeRefreshing = false;
        viewUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shouldBeRefreshing = true;

        // The first fetch comes 1 ms after resuming and later ones every viewUpdateTime, because
        // the runnable reposts itself.
        viewUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shouldBeRefreshing){
                    Log.d(TAG, "refreshing");
                    getActiveVehicles();

                    viewUpdateHandler.postDelayed(this, viewUpdateTime);
                }
            }
        }, 1);
    }

    public void onBackClick(View v) {
        finish();
    }

    private ListView lvActiveVehicles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_active_vehicles);

        lvActiveVehicles = (ListView)findViewById(R.id.lvActiveVehicles);

        // Created here so that onResume, onPause and onDestroy, which come after onCreate, always
        // find a handler.
        viewUpdateHandler = new Handler();
        viewUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(shouldBeRefreshing){
                    getActiveVehicles();

                    viewUpdateHandler.postDelayed(this, viewUpdateTime);
                }
            }
        }, 1);
    }

    private void getActiveVehicles() {
        SendMessageTask mTask = new SendMessageTask(this, getApplicationContext());

        GetActiveVehiclesRequest req = new GetActiveVehiclesRequest();

        Settings mSettings = Settings.getInstance(getApplicationContext());

        // Without a stored email and password no request is sent, and the list stays as it is.
        if(mSettings.getEmail() == null || mSettings.getEmail().length() <= 0 || mSettings.getPassword() == null || mSettings.getPassword().length() <= 0){
            return;
        }

        req.Email = mSettings.getEmail();
        req.Password = mSettings.getPassword();

        // Runs on the shared thread pool instead of AsyncTask's default serial executor, so the
        // request does not queue behind other tasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse response) {
        // Replies of any other type are ignored.
        if(response instanceof GetActiveVehiclesResponse){
            // The adapter and its click callback are created once, from the first reply's list.
            if(activeVehicleAdapter==null){
                activeVehicleAdapter = new ActiveVehicleAdapter(getApplicationContext(), ((GetActiveVehiclesResponse) response).ActiveVehicleList, new ActiveVehicleAdapter.ActiveVehicleInterface() {
                    @Override
                    public void onActiveVehicleSelected(int idVehicle, int vehicleNumber, String driverName, int idDriver) {
                        Intent activeVehicleDetailsIntent = new Intent(ActivityActiveVehicles.this, ActivityVehicleDetails.class);
                        activeVehicleDetailsIntent.putExtra("idVehicle", idVehicle);
                        activeVehicleDetailsIntent.putExtra("vehicleNumber", vehicleNumber);
                        activeVehicleDetailsIntent.putExtra("driverName", driverName);
                        activeVehicleDetailsIntent.putExtra("idDriver", idDriver);

                        // Details are opened with request code 1, carrying the vehicle id and
                        // number, driver name and driver id.
                        startActivityForResult(activeVehicleDetailsIntent, 1);
                    }
                });
            }

            // The first reply attaches the adapter; later replies replace its items, keeping the
            // same adapter on the list view.
            if(lvActiveVehicles.getAdapter() == null){
                lvActiveVehicles.setAdapter(activeVehicleAdapter);
            }else{
                activeVehicleAdapter.updateItems(((GetActiveVehiclesResponse) response).ActiveVehicleList);
            }
        }
    }
}
