/*
 * Shows the booking-complete screen and, after 10 seconds, automatically finishes it by calling
 * onBookCompleteClick, which saves the customer coordinates to Settings, records a "true" booking
 * status through DatabaseHandler and returns a result intent to the caller. The coordinates,
 * location text and login flag come from the launching intent in onCreate and are sent back
 * unchanged in that result. The handler, runnable and bookingClosed flag are static, so they are
 * shared by every instance of the activity. A click on any share button cancels the pending
 * auto-close before it opens a link in a browser.
 */
package com.solteno;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.solteno.model.Model;
import com.galdavex.netcab.R;

import java.net.URLEncoder;

/**
 * BookingComplete class is an activity that is shown when user is logged in and requests a taxi
 **/
public class BookingComplete extends Activity {

    /**
     * Filled from the launching intent's extras in onCreate and copied back into the result intent
     * by onBookCompleteClick.
     */
    private double customerLat;
    private double customerLon;
    private String customerPosition;
    private boolean loginBool;

    /**
     * Static, so the pending post outlives this instance; onResume schedules a new one only while
     * handler is null, and onCreate always replaces both.
     */
    private static Handler handler;
    private static Runnable runnable;
    /**
     * Reset to false by each onCreate and set true once onBookCompleteClick runs, so a runnable
     * that fires after completion does nothing.
     */
    private static boolean bookingClosed = false;

    @Override
    protected void onResume() {
        super.onResume();
        //Create the handler here
        if (handler == null) {
            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    //Do not click on button to close activity user has canceled
                    if (bookingClosed == false) {
                        onBookCompleteClick(null);
                    }
                }
            };
            // 10000 ms is 10 seconds before the screen closes itself.
            handler.postDelayed(runnable, 10000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops the pending runnable from calling onBookCompleteClick on an
        // activity that is being destroyed.
        cancelHandler();
        Model.saveModelState(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, because Android throws if a window
        // feature is requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_book_complete);

        Intent intent = getIntent();

        //User called book=complete activity, he is still logged in
        bookingClosed = false;

        // The launching intent must carry extras; missing keys fall back to 0.0 for the doubles,
        // null for the location and false for the login flag.
        customerLat = intent.getExtras().getDouble("latitude");
        customerLon = intent.getExtras().getDouble("longitude");
        customerPosition = intent.getExtras().getString("location");
        loginBool = intent.getExtras().getBoolean("loginactive");
        //Start animating user position
        MainActivity.mapHasMoved = true;

        //Share buttons
        ImageButton btnFB = (ImageButton) findViewById(R.id.btnShareFB);
        ImageButton btnGP = (ImageButton) findViewById(R.id.btnShareGP);
        ImageButton btnTW = (ImageButton) findViewById(R.id.btnShareTW);
        ImageButton btnTA = (ImageButton) findViewById(R.id.btnShareTA);

        // When the string resource reads exactly "false", all four buttons become INVISIBLE and
        // keep their layout space; otherwise each disabled button becomes GONE and leaves no gap.
        if (getString(R.string.enable_sharing).equals("false")) {
            btnFB.setVisibility(View.INVISIBLE);
            btnGP.setVisibility(View.INVISIBLE);
            btnTW.setVisibility(View.INVISIBLE);
            btnTA.setVisibility(View.INVISIBLE);
        } else {
            //Hide not enabled share buttons
            if (getResources().getBoolean(R.bool.enable_share_fb) == false) {
                btnFB.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.enable_share_gp) == false) {
                btnGP.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.enable_share_tw) == false) {
                btnTW.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.enable_share_ta) == false) {
                btnTA.setVisibility(View.GONE);
            }
        }

        // Each share handler cancels the auto-close first, so the activity stays open while the
        // browser shows the link.
        btnFB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHandler();
                final String shareUrl = getString(R.string.share_url);
                final String sharePostTitleSuffix = getString(R.string.share_name);

                // Only the title is encoded; the share URL is appended as it stands.
                final String url = "http://www.facebook.com/sharer/sharer.php?u="
                        + shareUrl + "&title=" + urlEncode(sharePostTitleSuffix);
                openUrlInBrowser(url);
            }
        });

        btnGP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHandler();
                final String shareUrl = getString(R.string.share_url);
                final String url = "https://plus.google.com/share?url="+ shareUrl;
                openUrlInBrowser(url);
            }
        });

        btnTW.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHandler();
                final String shareUrl = getString(R.string.share_url);
                final String sharePostTitle = urlEncode(getString(R.string.share_name));

                // The status is the encoded title, a "+" that decodes to a space, then the URL; a
                // title of "My taxi" gives "My+taxi+" followed by the URL.
                final String url = "http://twitter.com/intent/tweet?status="
                        + sharePostTitle + "+" + shareUrl;
                openUrlInBrowser(url);
            }
        });

        btnTA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelHandler();
                final String url = getResources().getString(R.string.trip_advisor_url);
                openUrlInBrowser(url);
            }
        });

        //Create the handler here
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                //Do not click on button to close activity user has canceled
                if (bookingClosed == false) {
                    onBookCompleteClick(null);
                }
            }
        };
        handler.postDelayed(runnable, 10000);
    }

    /**
     * Removes only the pending posts of the current static runnable; handler stays non-null, so a
     * later onResume does not reschedule.
     */
    private void cancelHandler() {
        if (handler != null && runnable != null) {
            //Do not click on button to close activity user has canceled
            handler.removeCallbacks(runnable);
        }
    }

    private void openUrlInBrowser(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * Form-encodes with UTF-8, so spaces become "+" and reserved characters become percent
     * escapes; on any exception the input is returned unencoded.
     */
    private String urlEncode(String s){
        try{
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (Exception e){
            return s;
        }
    }

    /**
     * The view argument is never read, so the runnable can pass null.
     */
    public void onBookCompleteClick(View view) {

        Settings settings = Settings.getInstance(this);
        // Coordinates are stored as strings, for example 45.5 becomes "45.5".
        settings.setLat(Double.toString(customerLat));
        settings.setLon(Double.toString(customerLon));
        Log.d("Booked", "Complete lat: " + customerLat + " lon: " + customerLon);

        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("completetomain", true);
        intent.putExtra("enableLoginLogout", false);
        intent.putExtra("latitude", customerLat);
        intent.putExtra("longitude", customerLon);
        intent.putExtra("location", customerPosition);
        intent.putExtra("loginactive", loginBool);
        intent.putExtra("bookComplete", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        DatabaseHandler db = new DatabaseHandler(this);
        // addStatus deletes every existing row before inserting, so the table ends with this
        // single "true" row.
        db.addStatus(new Booking(settings.getEmail(), settings.getPassword(), "true"));

        // Set before finish so that a runnable still pending skips a second completion.
        bookingClosed = true;
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back moves the whole task to the background rather than finishing, so this activity and
        // its pending auto-close stay alive; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return(true);
        }
        return(super.onKeyDown(keyCode, event));
    }

}
