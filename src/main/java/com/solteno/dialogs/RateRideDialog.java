/*
 * Activity that lets the user rate a finished ride with stars and a note, sends the rating to the
 * taxi service and hands a result back to MainActivity. onCreate reads the target id, device id,
 * position and connection URL from the launching intent. The confirm button builds a rating
 * request from these values, starts it on the thread-pool executor and finishes without waiting,
 * so the empty onResponse ignores any reply. Back and any failure while sending also go through
 * returnToMainActivity.
 */
package com.solteno.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.solteno.MainActivity;
import com.solteno.SendMessageTask;
import com.solteno.activity.ActivityConnected;
import com.solteno.model.Model;
import com.solteno.requests.RateDriverRideCustomerAppRequest;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

public class RateRideDialog extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {


    boolean loginActive;
    String deviceId;
    private RatingBar ratingBarRide;
    private EditText etNote;
    int idTarget;
    double lon;
    double lat;
    String note;
    float rating;
    String forcedConnectionUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_custom_dialog_rate_ride);


        // getExtras must be non-null; a missing key comes back as null, 0 or false depending on
        // its type.
        Intent myintent = getIntent();
        deviceId = myintent.getExtras().getString("DeviceId");
        idTarget  = myintent.getExtras().getInt("IdTarget");
        lat  = myintent.getExtras().getDouble("latitude");
        lon  = myintent.getExtras().getDouble("longitude");
        loginActive  = myintent.getExtras().getBoolean("loginactive");
        forcedConnectionUrl = myintent.getExtras().getString("forcedConnectionUrl");

        ImageView btnBack = (ImageView) findViewById(R.id.ivBackButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMainActivity();
            }
        });

        ratingBarRide = (RatingBar) findViewById(R.id.ratingBarRide);
        // The listener does nothing; the rating is read from the bar only when confirm is pressed.
        ratingBarRide.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
            }

        });

        etNote = findViewById(R.id.etNote);

        final Button btnConfirmRating = (Button) findViewById(R.id.btnConfirmRateRide);
        btnConfirmRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    SendMessageTask task = null;
                    rating = ratingBarRide.getRating();
                    note = etNote.getText().toString();

                    task = new SendMessageTask(RateRideDialog.this, RateRideDialog.this, forcedConnectionUrl, false);
                    RateDriverRideCustomerAppRequest request = new RateDriverRideCustomerAppRequest();
                    request.setIdTarget(idTarget);
                    request.setImei(deviceId);
                    request.setNote(note);
                    request.setRating(rating);
                    // Runs on the parallel pool rather than the default serial executor, and the
                    // activity finishes right after, before any response can arrive.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                    returnToMainActivity();
                }
                catch (Exception e){
                    returnToMainActivity();
                }
            }
        });

        Button btnShareTa = (Button)findViewById(R.id.btnShareTA);
        boolean enableTripAdvisor = getResources().getBoolean(R.bool.enable_share_ta);
        // INVISIBLE keeps the button's space in the layout, and an invisible view gets no clicks,
        // so the listener below matters only when sharing is enabled.
        if (!enableTripAdvisor){
            btnShareTa.setVisibility(View.INVISIBLE);
        }
        btnShareTa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.trip_advisor_url)));
                startActivity(intent);
            }
        });

        // Clears the shared estimated price kept in Model whenever this screen is created.
        Model.estimatedPrice = "";
    }

    /**
     * Clears MainActivity's rate-ride flag and returns RESULT_OK with the stored position,
     * completetomain set to true and enableLoginLogout set to false, then finishes.
     */
    private void returnToMainActivity(){
        MainActivity.alertOnRateRide = false;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("completetomain",true);
        intent.putExtra("enableLoginLogout",false);
        intent.putExtra("latitude",lat);
        intent.putExtra("longitude", lon);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Replies are not handled; by the time one arrives this activity has normally already
     * finished.
     */
    @Override
    public void onResponse(TaxiMessage request, TaxiMessageResponse response) {

    }
}
