/*
 * Collects the details of a ride booking on one screen (pickup and destination, ride categories,
 * passenger counts, a note, and now or preorder time) and sends them as an AddTarget request
 * through SendMessageTask. onCreate sets up the views from resource flags and intent extras,
 * restores a saved draft from UnregisterSettings, and starts async requests for company-order
 * rights and, when enabled, a Zandra tariff estimate. Every request reports back to onResponse,
 * which picks its action by response type: it updates the company checkbox or the price panel, or
 * handles the booking result by opening BookingComplete or showing a dialog and re-enabling the
 * book button. Users who must log in first have their choices written to UnregisterSettings before
 * ActivityLogin opens, and a successful booking clears that draft. Pickup and destination come
 * back from SearchActivity through onActivityResult, where a new destination recomputes the
 * estimated price.
 */
package com.solteno;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.AddTarget;
import com.solteno.model.HelperMethods;
import com.solteno.model.Model;
import com.solteno.model.RouteSummary;
import com.solteno.model.Tariff;
import com.solteno.permission.Permission;
import com.solteno.requests.TaxiMessage;
import com.solteno.requests.UserHasCompanyOrders;
import com.solteno.requests.ZandraTariff;
import com.solteno.responses.AddTargetResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UserHasCompanyOrdersResponse;
import com.solteno.responses.ZandraTariffResponse;
import com.solteno.util.AlternateHost;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.solteno.util.CategoryClass;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own listener for request responses, both seek bars and view clicks, so every
 * SendMessageTask created here reports to the same onResponse and must be told apart by the
 * response type.
 */
public class BookingOverview extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static final String TAG = "BookingOverview";


    /**
     * Start fee and per-km price passed in the intent. The default price line is shown only when
     * both are above zero, and Bundle.getDouble yields 0.0 for a missing key, so a missing extra
     * hides the line.
     */
    private Double companyTariffPriceKm,companyTariffStartFee;
    private LinearLayout linearLayoutPrice;
    private TextView tvPriceText;

    /**
     * A value of 0.0 means no destination is set. The estimate request in onCreate, the
     * destination-obligatory check and the book button's branch choice all test the coordinates
     * against zero.
     */
    private Double destinationLat = 0.0;
    private Double destinationLon = 0.0;
    /**
     * Accumulates instead of being assigned. It is reset to 0 when an estimate request starts,
     * raised by 500 at once when the destination address contains AERODROM, and then the response
     * price is added in onResponse. Example: reset to 0, +500, response 1200 gives 1700.
     */
    private Double zandraPrice = 0.0;
    /**
     * Each ZandraTariffResponse overwrites the zone prices and distances. The two distances are
     * summed for the {0} placeholder of the price text.
     */
    private Double zandraInZonePrice = 0.0;
    private Double zandraOutOfZonePrice = 0.0;
    private Double zandraInZoneDistance = 0.0;
    private Double zandraOutOfZoneDistance = 0.0;
    /**
     * Starts empty but is replaced by the intent extra and by destination search results, and
     * either of those can leave it null when the key is absent.
     */
    private String destinationAddress="";
    private LinearLayout llBookTime;
    private TextView tvDestinationAddress,tvBookTimeText;
    /**
     * Kept mutually exclusive by the listeners set in onCreate, so exactly one of now and preorder
     * ends up checked.
     */
    private CheckBox bookAtNow,bookAtPreorder;
    /**
     * loginBool is refreshed by every isLoggedIn call. mainBool comes from the maintosearch extra;
     * it gates the draft restore in onCreate and is passed back to MainActivity from
     * onBackPressed.
     */
    private Boolean loginBool,mainBool;
    private String location, unitId;
    private Double lat, lon;
    private ImageButton bookBtn;
    private TextView tvLocation;
    private CheckBox cbTypeDefaultOn;
    /**
     * The first group of twenty checkboxes. Each one's text and Boolean tag may be replaced from
     * MainActivity's category lists, and bookNow reads the tag to tell vehicle categories (false)
     * from driver categories (true).
     */
    private CheckBox cbType1, cbType2, cbType3, cbType4, cbType5,cbType6, cbType7, cbType8, cbType9, cbType10,
            cbType11, cbType12, cbType13, cbType14, cbType15,cbType16, cbType17, cbType18, cbType19, cbType20;
    private CheckBox orderOnCompany;
    private RelativeLayout select_time_dialog;
    /**
     * Shared by the click listeners of both time checkboxes, so it only holds the state read by
     * the most recent click.
     */
    boolean isChecked;
    private LoadingDialog loadingDialog = new LoadingDialog(this);
    private HapticDialog hapticDialog = new HapticDialog(this);
    /**
     * Gate for the book button. It is set to false once a booking starts and back to true in
     * onResponse when the booking does not succeed, so extra taps while a request is in flight are
     * ignored.
     */
    private boolean processClick = true;

    private Permission permission = new Permission(this);

    /**
     * A second group of twenty boxes. They are shown only when enable_vehicle_types is set, and in
     * that case their states override the vehicle flags that bookNow derived from the first
     * group's tags.
     */
    private CheckBox cbVehicleType1, cbVehicleType2, cbVehicleType3, cbVehicleType4, cbVehicleType5,cbVehicleType6, cbVehicleType7, cbVehicleType8, cbVehicleType9, cbVehicleType10,
            cbVehicleType11, cbVehicleType12, cbVehicleType13, cbVehicleType14, cbVehicleType15,cbVehicleType16, cbVehicleType17, cbVehicleType18, cbVehicleType19, cbVehicleType20;

    private  ClipboardManager clipboard;

    private SeekBar sbNumberOfPeople;
    private TextView tvNumberOfPeopleSelected;

    private SeekBar sbNumberOfKids;
    private TextView tvNumberOfKidsSelected;

    /**
     * When above zero and a matching enabled entry exists in Model.alternateHosts, bookNow sends
     * the booking to that host instead of the default connection.
     */
    private int idAlternateHost = 0;
    /**
     * The time sent with the booking. It starts as the current time, is replaced by a valid picker
     * choice or a restored draft, and bookNow fills it with the current time again if it is still
     * null.
     */
    private Date preorderBookTime = null;

    Button close_button,doneButton;
    Button cancelButton;
    NumberPicker day,month, year, hours, minutes;
    /**
     * One format shared by the time label, the picker parsing and the stored draft time. The fixed
     * UK locale keeps the text the same whatever the device language is.
     */
    private SimpleDateFormat dateFormat;

    private EditText etNote;

    private RelativeLayout rootView;

    /**
     * Last EditText that had focus when a context menu item was chosen. It is passed to bookNow by
     * performTaskOnce and stays null until the context menu has been used.
     */
    EditText focusedEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_overview2);

        // The extras below are read without a null check, so this screen expects to be started
        // with a bundle.
        final Intent bookingIntent = getIntent();

        rootView = findViewById(R.id.rootView);
        // Runs on every global layout pass of the root view, so system UI is hidden again after
        // any relayout, not just once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hideSystemUIWithDelay();
            }
        });

        final LinearLayout linearLayoutDestination = findViewById(R.id.linearLayoutDestination);
        tvDestinationAddress = findViewById(R.id.tvDestinationAddress);
        linearLayoutPrice = findViewById(R.id.linearLayoutPrice);
        // Hidden until a price is known, either from the intent tariff below or from a later
        // estimate.
        linearLayoutPrice.setVisibility(View.GONE);

        // The destination row is removed when the app setting disables destination and price, but
        // the destination values from the intent are still read and sent.
        if(!AppSettings.getEnableDestinationAndPrice()){
            linearLayoutDestination.setVisibility(View.GONE);
        }

        // Bundle.getDouble returns 0.0 and getString returns null for absent keys, which feeds the
        // zero-means-unset rule for the destination.
        Bundle resultBundle = bookingIntent.getExtras();
        lat = resultBundle.getDouble("latitude");
        lon = resultBundle.getDouble("longitude");
        destinationLat = resultBundle.getDouble("destinationLatitude");
        destinationLon = resultBundle.getDouble("destinationLongitude");
        location = resultBundle.getString(Globals.EXTRA_LOCATION);
        destinationAddress = resultBundle.getString("destinationAddress");

        loginBool  = Settings.getInstance(getApplicationContext()).getLoginActive();
        mainBool = resultBundle.getBoolean("maintosearch");
        unitId = resultBundle.getString("unitId");
        idAlternateHost = resultBundle.getInt("idAlternateHost");

        this.tvLocation = findViewById(R.id.tvLocationAdress);

        companyTariffPriceKm = resultBundle.getDouble("companyTariffPriceKm");
        companyTariffStartFee = resultBundle.getDouble("companyTariffStartFee");
        this.tvPriceText = findViewById(R.id.tvPriceText);

        // Both values must be positive. Example: start fee 100 and price per km 50 become "100.00"
        // and "50.00" in the {0} and {1} placeholders of str_default_price.
        if(companyTariffPriceKm > 0 && companyTariffStartFee > 0){
            final NumberFormat formatter = new DecimalFormat("#0.00");
            String str = getResources().getString(R.string.str_default_price)
                    .replace("{0}",formatter.format(companyTariffStartFee))
                    .replace("{1}",formatter.format(companyTariffPriceKm));
            tvPriceText.setText(str);
            linearLayoutPrice.setVisibility(View.VISIBLE);
        }else{
            linearLayoutPrice.setVisibility(View.GONE);
        }

        sbNumberOfPeople = findViewById(R.id.sbNumberOfPeople);
        // This activity handles both seek bars in onProgressChanged and tells them apart by view
        // id.
        sbNumberOfPeople.setOnSeekBarChangeListener(this);

        final LinearLayout llNumOfPeople = findViewById(R.id.llNumOfPeople);
        // Only the row's visibility changes. The seek bar value is still sent with the booking
        // when the row is hidden.
        if(!AppSettings.getShowNumOfPeopleBooking()){
            llNumOfPeople.setVisibility(View.GONE);
        }else {
            llNumOfPeople.setVisibility(View.VISIBLE);
        }

        tvNumberOfPeopleSelected = findViewById(R.id.tvNumberOfPeopleSelected);
        tvBookTimeText = findViewById(R.id.tvBookTimeText);

        final LinearLayout llNumOfKids = findViewById(R.id.llNumOfKids);
        if(!AppSettings.getShowNumOfKidsBooking()){
            llNumOfKids.setVisibility(View.GONE);
        }else {
            llNumOfKids.setVisibility(View.VISIBLE);
        }

        sbNumberOfKids = findViewById(R.id.sbNumberOfKids);
        sbNumberOfKids.setOnSeekBarChangeListener(this);

        tvNumberOfKidsSelected = findViewById(R.id.tvNumberOfKidsSelected);

        final Settings settings = Settings.getInstance(this);

        final String username = settings.getEmail();

        Settings settingsnew = Settings.getInstance(this);
        // Clears the stored destination at the start of a booking. It is written again only after
        // a successful AddTarget in onResponse.
        settingsnew.setDestinationLat("");
        settingsnew.setDestinationLon("");

        // check whether the user has company orders
        this.orderOnCompany = findViewById(R.id.orderOnCmpy);
        // Asks the server whether this email may place company orders. The answer arrives in
        // onResponse, which shows or hides orderOnCompany and returns before any booking handling.
        final SendMessageTask request = new SendMessageTask(this, this.getApplicationContext());
        final UserHasCompanyOrders requestPayload = new UserHasCompanyOrders();
        requestPayload.setEmail(username);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestPayload);

        bookAtNow = findViewById(R.id.bookAtNow);
        bookAtPreorder = findViewById(R.id.bookAtPreorder);
        // Booking for now is the default. Checking preorder later unchecks this through the
        // listeners below.
        bookAtNow.setChecked(true);

        LinearLayout llOptions = findViewById(R.id.llOptions);

        final LinearLayout llPreorder = findViewById(R.id.setPreorder);
        // Resource flag for the whole preorder section. When it is off, bookAtNow stays checked
        // and preorder cannot be chosen.
        if(getResources().getBoolean(R.bool.enable_preorder)){
            llPreorder.setVisibility(View.VISIBLE);
        }else{
            llPreorder.setVisibility(View.GONE);
        }

        // The default preorder time is the moment the screen opens. The label shows it in
        // dd.MM.yyyy HH:mm form.
        preorderBookTime =new Date(System.currentTimeMillis());
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK);
        tvBookTimeText.setText(dateFormat.format(preorderBookTime));
        select_time_dialog = findViewById(R.id.select_time_dialog);
        select_time_dialog.setVisibility(View.GONE); // Initially hide the content view.

        // The time row only makes sense for preorders, so it stays hidden until bookAtPreorder is
        // checked. Tapping it opens the in-layout picker panel.
        llBookTime = findViewById(R.id.llBookTime);
        llBookTime.setVisibility(View.GONE);
        llBookTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_time_dialog.setVisibility(View.VISIBLE);
            }
        });

        // Mutual exclusion: checking now unchecks preorder, and unchecking now checks preorder.
        // The guards only call setChecked when the other box is in the wrong state, so the two
        // listeners do not keep triggering each other.
        bookAtNow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(bookAtPreorder.isChecked())
                        bookAtPreorder.setChecked(false);
                } else {
                    if(!bookAtPreorder.isChecked())
                        bookAtPreorder.setChecked(true);
                }
            }
        });

        // The checked-change listener already handles the case of both boxes being unchecked; this
        // click handler repeats that check for direct taps.
        bookAtNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isChecked = bookAtNow.isChecked();

                if(!isChecked && !bookAtPreorder.isChecked())
                    bookAtPreorder.setChecked(true);


            }
        });

        // Shows or hides the time row on direct taps, and falls back to now when preorder is
        // unchecked.
        bookAtPreorder.setOnClickListener(new View.OnClickListener() {

                                              @Override

                                              public void onClick(View v) {

                                                  isChecked = bookAtPreorder.isChecked();


                                                  if (isChecked)

                                                      llBookTime.setVisibility(View.VISIBLE);

                                                  else {
                                                      llBookTime.setVisibility(View.GONE);

                                                      if (!bookAtNow.isChecked())

                                                          bookAtNow.setChecked(true);

                                                  }

                                              }

                                          }

        );

        // Also runs for programmatic changes, such as restoring a draft time, so the time row
        // follows the preorder state in every case.
        bookAtPreorder.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    llBookTime.setVisibility(View.VISIBLE);
                    if(bookAtNow.isChecked())
                        bookAtNow.setChecked(false);
                } else {
                    llBookTime.setVisibility(View.GONE);
                    if(!bookAtNow.isChecked())
                        bookAtNow.setChecked(true);
                }
            }
        });

        day = findViewById(R.id.day);

        month = findViewById(R.id.month);
        year = findViewById(R.id.year);
        hours = findViewById(R.id.hours);
        minutes = findViewById(R.id.minutes);

        // Starts at 31 days. setMaxDays narrows this to the selected month once the month and year
        // pickers are set.
        day.setMinValue(1);

        day.setMaxValue(31);

        // Month
        month.setMinValue(1);
        month.setMaxValue(12);
        hours.setMinValue(0);
        hours.setMaxValue(23);
        //Minutes
        minutes.setMinValue(0);
        minutes.setMaxValue(59);

        Calendar calendar = Calendar.getInstance();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so 1 is added to match the picker's 1 to 12 range.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        year.setValue(calendar.get(Calendar.YEAR));
        hours.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(calendar.get(Calendar.MINUTE));

        // Preorders can be placed from the current year up to two years ahead.
        year.setMinValue(calendar.get(Calendar.YEAR));
        year.setMaxValue(calendar.get(Calendar.YEAR) + 2);

        // Styles each picker through reflection on NumberPicker internals, because the divider and
        // wheel paint have no public setters here.
        setDividerColor(day);
        setDividerColor(month);
        setDividerColor(year);
        setDividerColor(hours);
        setDividerColor(minutes);

         setNumberPickerTextColor(day);
         setNumberPickerTextColor(month);
         setNumberPickerTextColor(year);
         setNumberPickerTextColor(hours);
         setNumberPickerTextColor(minutes);

        // A change of month can shorten the month, so the day range is recomputed and the day
        // clamped.
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // adjust the number of days for the selected month
                setMaxDays(newVal);
            }
        });
        // The year matters only for February, but the range is recomputed on every year change.
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setMaxDays(month.getValue());
            }
        });

        // Runs once up front so the day range matches the month shown initially.
        setMaxDays(month.getValue());

        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an unpadded string such as "5.3.<year> 9:7:00 ". SimpleDateFormat's
                // default lenient parsing accepts single digits, and parse(String) stops after the
                // minutes, so the trailing ":00 " is ignored.
                String dateToParse = String.valueOf(day.getValue()) + "." + String.valueOf(month.getValue()) + "." + String.valueOf(year.getValue()) + " " + String.valueOf(hours.getValue()) + ":" + String.valueOf(minutes.getValue()) + ":00 ";
                Date d = null;
                try {
                    d = dateFormat.parse(dateToParse);

                    Date currentDate = new Date(System.currentTimeMillis());
                    // Earliest accepted time: now, minus one minute, plus the configured minimum
                    // lead time. Example: a lead time of 30 minutes means a choice 29 or more
                    // minutes ahead is accepted.
                    currentDate.setTime(currentDate.getTime()-60*1000+AppSettings.getPreorderTimeMinInFuture()*60*1000);
                    // A time that is too early shows an alert and returns early, leaving the
                    // picker panel open and the previous time unchanged.
                    if(d.compareTo(currentDate)<0){
                        hapticDialog.showHapticDialog(AppSettings.getAppName(), getResources().getString(R.string.time_in_past_alert),
                                HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticDialogType) {
                                    }
                                },HapticDialog.HapticDialogType.DoNothing,rootView);
                        return;
                    }

                    // Only a time that passes the check becomes the booking time.
                    preorderBookTime =  d;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
                // When parsing failed, d stays null and the label keeps its old text, but the
                // panel still closes below.
                if(d!=null)
                    tvBookTimeText.setText(dateFormat.format(d));

                select_time_dialog.setVisibility(View.GONE);
            }
        });

        // Closing and cancelling both just hide the panel without changing preorderBookTime.
        close_button = findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_time_dialog.setVisibility(View.GONE);

            }
        });
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_time_dialog.setVisibility(View.GONE);
            }
        });

        // Counts hidden boxes across both groups, up to 40. The total decides whether the whole
        // options section is hidden.
        int countHiddenTypes = 0;
        cbType1 = findViewById(R.id.cbType1);
        // Boolean.parseBoolean treats only "true" (ignoring case) as enabled, so any other value
        // of the typeN_enabled string hides that box.
        if(!Boolean.parseBoolean(getString(R.string.type1_enabled))){
            cbType1.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType2 = findViewById(R.id.cbType2);
        if(!Boolean.parseBoolean(getString(R.string.type2_enabled))){
            cbType2.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType3 = findViewById(R.id.cbType3);
        if(!Boolean.parseBoolean(getString(R.string.type3_enabled))){
            cbType3.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType4 = findViewById(R.id.cbType4);
        if(!Boolean.parseBoolean(getString(R.string.type4_enabled))){
            cbType4.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType5 = findViewById(R.id.cbType5);
        if(!Boolean.parseBoolean(getString(R.string.type5_enabled))){
            cbType5.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType6 = findViewById(R.id.cbType6);
        if(!Boolean.parseBoolean(getString(R.string.type6_enabled))){
            cbType6.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType7 = findViewById(R.id.cbType7);
        if(!Boolean.parseBoolean(getString(R.string.type7_enabled))){
            cbType7.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType8 = findViewById(R.id.cbType8);
        if(!Boolean.parseBoolean(getString(R.string.type8_enabled))){
            cbType8.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType9 = findViewById(R.id.cbType9);
        if(!Boolean.parseBoolean(getString(R.string.type9_enabled))){
            cbType9.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType10= findViewById(R.id.cbType10);
        if(!Boolean.parseBoolean(getString(R.string.type10_enabled))){
            cbType10.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType11 = findViewById(R.id.cbType11);
        if(!Boolean.parseBoolean(getString(R.string.type11_enabled))){
            cbType11.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType12 = findViewById(R.id.cbType12);
        if(!Boolean.parseBoolean(getString(R.string.type12_enabled))){
            cbType12.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType13 = findViewById(R.id.cbType13);
        if(!Boolean.parseBoolean(getString(R.string.type13_enabled))){
            cbType13.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType14 = findViewById(R.id.cbType14);
        if(!Boolean.parseBoolean(getString(R.string.type14_enabled))){
            cbType14.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType15 = findViewById(R.id.cbType15);
        if(!Boolean.parseBoolean(getString(R.string.type15_enabled))){
            cbType15.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType16 = findViewById(R.id.cbType16);
        if(!Boolean.parseBoolean(getString(R.string.type16_enabled))){
            cbType16.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType17 = findViewById(R.id.cbType17);
        if(!Boolean.parseBoolean(getString(R.string.type17_enabled))){
            cbType17.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType18 = findViewById(R.id.cbType18);
        if(!Boolean.parseBoolean(getString(R.string.type18_enabled))){
            cbType18.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType19 = findViewById(R.id.cbType19);
        if(!Boolean.parseBoolean(getString(R.string.type19_enabled))){
            cbType19.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbType20 = findViewById(R.id.cbType20);
        if(!Boolean.parseBoolean(getString(R.string.type20_enabled))){
            cbType20.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        // When vehicle types are disabled, all twenty vehicle boxes are hidden and counted,
        // whatever their own flags say.
        boolean isEnableVehicleTypes = getResources().getBoolean(R.bool.enable_vehicle_types);

        cbVehicleType1 = findViewById(R.id.cbVehicleType1);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type1_enabled)) || !isEnableVehicleTypes ){
            cbVehicleType1.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType2 = findViewById(R.id.cbVehicleType2);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type2_enabled)) || !isEnableVehicleTypes){
            cbVehicleType2.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType3 = findViewById(R.id.cbVehicleType3);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type3_enabled)) || !isEnableVehicleTypes){
            cbVehicleType3.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType4 = findViewById(R.id.cbVehicleType4);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type4_enabled)) || !isEnableVehicleTypes){
            cbVehicleType4.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType5 = findViewById(R.id.cbVehicleType5);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type5_enabled)) || !isEnableVehicleTypes){
            cbVehicleType5.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType6 = findViewById(R.id.cbVehicleType6);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type6_enabled)) || !isEnableVehicleTypes){
            cbVehicleType6.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType7 = findViewById(R.id.cbVehicleType7);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type7_enabled)) || !isEnableVehicleTypes){
            cbVehicleType7.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType8 = findViewById(R.id.cbVehicleType8);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type8_enabled)) || !isEnableVehicleTypes){
            cbVehicleType8.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType9 = findViewById(R.id.cbVehicleType9);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type9_enabled)) || !isEnableVehicleTypes){
            cbVehicleType9.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType10= findViewById(R.id.cbVehicleType10);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type10_enabled)) || !isEnableVehicleTypes){
            cbVehicleType10.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType11 = findViewById(R.id.cbVehicleType11);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type11_enabled)) || !isEnableVehicleTypes){
            cbVehicleType11.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType12 = findViewById(R.id.cbVehicleType12);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type12_enabled)) || !isEnableVehicleTypes){
            cbVehicleType12.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType13 = findViewById(R.id.cbVehicleType13);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type13_enabled)) || !isEnableVehicleTypes){
            cbVehicleType13.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType14 = findViewById(R.id.cbVehicleType14);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type14_enabled)) || !isEnableVehicleTypes){
            cbVehicleType14.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType15 = findViewById(R.id.cbVehicleType15);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type15_enabled)) || !isEnableVehicleTypes){
            cbVehicleType15.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType16 = findViewById(R.id.cbVehicleType16);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type16_enabled)) || !isEnableVehicleTypes){
            cbVehicleType16.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType17 = findViewById(R.id.cbVehicleType17);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type17_enabled)) || !isEnableVehicleTypes){
            cbVehicleType17.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType18 = findViewById(R.id.cbVehicleType18);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type18_enabled)) || !isEnableVehicleTypes){
            cbVehicleType18.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType19 = findViewById(R.id.cbVehicleType19);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type19_enabled)) || !isEnableVehicleTypes){
            cbVehicleType19.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        cbVehicleType20 = findViewById(R.id.cbVehicleType20);
        if(!Boolean.parseBoolean(getString(R.string.vehicle_type20_enabled)) || !isEnableVehicleTypes){
            cbVehicleType20.setVisibility(View.GONE);
            countHiddenTypes++;
        }

        // type_default_on is either a single box number or a comma-separated list. isInteger
        // decides: a plain integer such as "3" checks cbType3, 0 checks nothing, and a non-integer
        // value becomes -1 and is handled as a list.
        String  typeToCheck =  getResources().getString(R.string.type_default_on);
        int type;
        if (isInteger(typeToCheck))
            type= Integer.parseInt(typeToCheck);
        else
            type= -1;

        if(type!=0 ) {
            if (type > 0){
                // The view id is looked up by name, so the number has to match an existing cbTypeN
                // id in the layout.
                cbTypeDefaultOn    = findViewById(getResources().getIdentifier("cbType" + String.valueOf(type), "id", getPackageName()));
                cbTypeDefaultOn.setChecked(true);
            }
            else {
                // Splits off one token per pass. Example: "2,5,7" checks cbType2 and then cbType5
                // here, leaving "7" for the final check. Tokens that fail isInteger, such as " 5"
                // with a leading space, are skipped.
                while(typeToCheck.contains(",")){
                    int indexOfComma = typeToCheck.indexOf(",");
                    String typeToken = typeToCheck.substring(0,indexOfComma);
                    typeToCheck = typeToCheck.substring(indexOfComma+1);
                    if (isInteger(typeToken)){
                        type= Integer.parseInt(typeToken);
                        cbTypeDefaultOn    = findViewById(getResources().getIdentifier("cbType" + String.valueOf(type), "id", getPackageName()));
                        cbTypeDefaultOn.setChecked(true);
                    }                }
                // The text after the last comma is never handled by the loop, so it is checked
                // here.
                if (isInteger(typeToCheck)){
                    type= Integer.parseInt(typeToCheck);
                    cbTypeDefaultOn    = findViewById(getResources().getIdentifier("cbType" + String.valueOf(type), "id", getPackageName()));
                    cbTypeDefaultOn.setChecked(true);
                }
            }
        }

        //hide all options layout if all types hidden
        if(countHiddenTypes==40 && !getResources().getBoolean(R.bool.enable_vehicle_types)){
            llOptions.setVisibility(View.GONE);
        }else if(countHiddenTypes==40){
            llOptions.setVisibility(View.GONE);
        }

        etNote = findViewById(R.id.etNote);

        // Used by the context menu for copy and paste in the note field.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        tvLocation.setText(location);
        tvDestinationAddress.setText(destinationAddress);

        // Requests an estimate at start only when both destination coordinates are non-zero and an
        // address is present. getZandraEstimatedPrice itself does nothing unless the Zandra tariff
        // is enabled.
        if (destinationLat != 0.0 && destinationLon != 0.0 && !destinationAddress.isEmpty()) {
            getZandraEstimatedPrice();
        }

        final UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(this);
        final String status = unregisterSettings.getStatus();

        // Restores a draft that bookNow saved before sending the user to login. Status "true"
        // marks a pending draft, and a successful booking sets it back to "false".
        if (mainBool && status.equals("true")) {

            location = unregisterSettings.getAddress();
            tvLocation.setText(unregisterSettings.getAddress());
            etNote.setText(unregisterSettings.getNote());

            // If a stored coordinate does not parse, the value from the intent is kept.
            try {
                lat = Double.parseDouble(unregisterSettings.getLatu());
            } catch (NumberFormatException nfe) {
            }
            try {
                lon = Double.parseDouble(unregisterSettings.getLonu());
            } catch (NumberFormatException nfe) {
            }

            //Types

            cbType1.setChecked(false);
            // Each box is unchecked first and then checked only when the stored value is exactly
            // "true". The restored draft therefore overrides the type_default_on defaults applied
            // above.
            if (unregisterSettings.getType1().equals("true")) {
                cbType1.setChecked(true);
            }
            cbType2.setChecked(false);
            if (unregisterSettings.getType2().equals("true")) {
                cbType2.setChecked(true);
            }
            cbType3.setChecked(false);
            if (unregisterSettings.getType3().equals("true")) {
                cbType3.setChecked(true);
            }
            cbType4.setChecked(false);
            if (unregisterSettings.getType4().equals("true")) {
                cbType4.setChecked(true);
            }
            cbType5.setChecked(false);
            if (unregisterSettings.getType5().equals("true")) {
                cbType5.setChecked(true);
            }
            cbType6.setChecked(false);
            if (unregisterSettings.getType6().equals("true")) {
                cbType6.setChecked(true);
            }
            cbType7.setChecked(false);
            if (unregisterSettings.getType7().equals("true")) {
                cbType7.setChecked(true);
            }
            cbType8.setChecked(false);
            if (unregisterSettings.getType8().equals("true")) {
                cbType8.setChecked(true);
            }
            cbType9.setChecked(false);
            if (unregisterSettings.getType9().equals("true")) {
                cbType9.setChecked(true);
            }
            cbType10.setChecked(false);
            if (unregisterSettings.getType10().equals("true")) {
                cbType10.setChecked(true);
            }
            cbType11.setChecked(false);
            if (unregisterSettings.getType11().equals("true")) {
                cbType11.setChecked(true);
            }
            cbType12.setChecked(false);
            if (unregisterSettings.getType12().equals("true")) {
                cbType12.setChecked(true);
            }
            cbType13.setChecked(false);
            if (unregisterSettings.getType13().equals("true")) {
                cbType13.setChecked(true);
            }
            cbType14.setChecked(false);
            if (unregisterSettings.getType14().equals("true")) {
                cbType14.setChecked(true);
            }
            cbType15.setChecked(false);
            if (unregisterSettings.getType15().equals("true")) {
                cbType15.setChecked(true);
            }
            cbType16.setChecked(false);
            if (unregisterSettings.getType16().equals("true")) {
                cbType16.setChecked(true);
            }
            cbType17.setChecked(false);
            if (unregisterSettings.getType17().equals("true")) {
                cbType17.setChecked(true);
            }
            cbType18.setChecked(false);
            if (unregisterSettings.getType18().equals("true")) {
                cbType18.setChecked(true);
            }
            cbType19.setChecked(false);
            if (unregisterSettings.getType19().equals("true")) {
                cbType19.setChecked(true);
            }
            cbType20.setChecked(false);
            if (unregisterSettings.getType20().equals("true")) {
                cbType20.setChecked(true);
            }

            // A missing or non-numeric stored count falls back to 0 passengers.
            int progress = 0;
            try {
                progress = Integer.parseInt(unregisterSettings.getPersons());
            }catch (NumberFormatException nfe){
                progress = 0;
            }
            sbNumberOfPeople.setProgress(progress);
            tvNumberOfPeopleSelected.setText(Integer.toString(progress));

            // Cleared first so that a draft without a parsable time leaves preorder off. When a
            // time parses, preorder is checked, which also shows the time row through its
            // listener.
            preorderBookTime = null;
            try {
                preorderBookTime =dateFormat.parse(unregisterSettings.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            if(preorderBookTime!=null) {
                bookAtPreorder.setChecked(true);
                tvBookTimeText.setText(dateFormat.format(preorderBookTime));
            }
        }
        // Ekstra mode uses a different book button in the layout. Only the chosen one gets the
        // listener below.
        bookBtn = findViewById(!AppSettings.getEnableEkstraMode() ? R.id.btnBookONow : R.id.btnBookNow);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps while a booking is already in flight; onResponse sets the flag back
                // to true on failure.
                if(processClick){

                    // When a destination is required, a missing or empty address or a zero
                    // coordinate stops the booking with a dialog, leaving the button active.
                    if(AppSettings.getEnableDestinationObligatory()
                         && (destinationAddress == null || destinationAddress.length()<1
                            || destinationLat.compareTo(0.0)==0 || destinationLon.compareTo(0.0)==0)){
                        hapticDialog.showHapticDialog(getResources().getString(R.string.destination_obligatory_title),
                                getResources().getString(R.string.destination_obligatory_message), HapticDialog.HapticDialogButtonType.Close,
                                new HapticDialog.HapticDialogResultListener() {
                                    @Override
                                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticDialogType) {
                                    }
                                },HapticDialog.HapticDialogType.DoNothing);
                        return;

                    }
                    // Three outcomes. A user who is not logged in, with neither anonymous orders
                    // nor ekstra mode allowed, is sent to login. With no usable destination
                    // (longitude zero, and either the address shorter than two characters or
                    // latitude zero) the booking goes out at once, since there is no price to
                    // confirm. Otherwise a price confirmation may be required first.
                    if(!isLoggedIn() && !AppSettings.getEnableAnonymousOrders() && !AppSettings.getEnableEkstraMode()) {
                        final Intent loginIntent = new Intent(BookingOverview.this, ActivityLogin.class);
                        startActivityForResult(loginIntent, Globals.REQUEST_LOGIN);
                    }else if( ((destinationAddress == null || destinationAddress.length()<=1) || !(destinationLat > 0 || destinationLat < 0)) && !(destinationLon > 0 || destinationLon < 0)) {
                        // no destination, so no price to confirm
                        bookBtn.setEnabled(false);
                        bookBtn.setClickable(false);
                        // processClick is cleared only after performTaskOnce has started the
                        // request, so a second tap is rejected from here on.
                        performTaskOnce();
                        processClick = false;
                    }
                    else{
                        // When confirmation is not mandatory, the booking is sent straight away in
                        // the else branch.
                        if(AppSettings.getPriceConfirmationMandatory() ) {
                            // The estimate is shown rounded to whole units, e.g. 1234.6 becomes
                            // "1235". It is whatever zandraPrice holds at the moment of the tap,
                            // so it can still be 0 or 500 if the estimate response has not arrived
                            // yet.
                            hapticDialog.showHapticDialog(AppSettings.getAppName(), "You can expect to pay " + String.format("%.0f", zandraPrice) + " RSD for this ride", HapticDialog.HapticDialogButtonType.YesNo,
                                    new HapticDialog.HapticDialogResultListener() {
                                        @Override
                                        public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticDialogType) {
                                            // Only a Yes on the ConfirmPrice dialog books.
                                            // Answering No leaves the button enabled and
                                            // processClick true, so the user can tap again.
                                            if(hapticDialogType == HapticDialog.HapticDialogType.ConfirmPrice){
                                                if(response== HapticDialog.HapticDialogResponse.Yes) {
                                                    bookBtn.setEnabled(false);
                                                    bookBtn.setClickable(false);
                                                    performTaskOnce();
                                                    processClick = false;
                                                }
                                            }
                                        }
                                    }, HapticDialog.HapticDialogType.ConfirmPrice);

                        } else{
                            bookBtn.setEnabled(false);
                            bookBtn.setClickable(false);
                            performTaskOnce();
                            processClick = false;

                        }
                    }
                }
            }

        });


        // Server categories from MainActivity relabel the first group of boxes. This runs after
        // the enable flags, defaults and draft restore, so it changes text and tags but keeps
        // checked states. It can hide further boxes but never makes a hidden one visible.
        if(MainActivity.driverCategories != null && MainActivity.vehicleCategories != null){
            // With no driver categories, vehicle categories fill the boxes in order and are tagged
            // false. Boxes beyond the list length are hidden, e.g. three categories leave cbType4
            // to cbType20 hidden.
            if(MainActivity.driverCategories.size()==0){
                if(MainActivity.vehicleCategories.size()>0){
                    // The tag later tells bookNow whether this box is a vehicle category. setText
                    // does not change visibility, so a box hidden by its enable flag stays hidden.
                    cbType1.setText(MainActivity.vehicleCategories.get(0));
                    cbType1.setTag(false);
                }else{
                    cbType1.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>1){
                    cbType2.setText(MainActivity.vehicleCategories.get(1));
                    cbType2.setTag(false);
                }else{
                    cbType2.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>2){
                    cbType3.setText(MainActivity.vehicleCategories.get(2));
                    cbType3.setTag(false);
                }else{
                    cbType3.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>3){
                    cbType4.setText(MainActivity.vehicleCategories.get(3));
                    cbType4.setTag(false);
                }else{
                    cbType4.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>4){
                    cbType5.setText(MainActivity.vehicleCategories.get(4));
                    cbType5.setTag(false);
                }else{
                    cbType5.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>5){
                    cbType6.setText(MainActivity.vehicleCategories.get(5));
                    cbType6.setTag(false);
                }else{
                    cbType6.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>6){
                    cbType7.setText(MainActivity.vehicleCategories.get(6));
                    cbType7.setTag(false);
                }else{
                    cbType7.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>7){
                    cbType8.setText(MainActivity.vehicleCategories.get(7));
                    cbType8.setTag(false);
                }else{
                    cbType8.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>8){
                    cbType9.setText(MainActivity.vehicleCategories.get(8));
                    cbType9.setTag(false);
                }else{
                    cbType9.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>9){
                    cbType10.setText(MainActivity.vehicleCategories.get(9));
                    cbType10.setTag(false);
                }else{
                    cbType10.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>10){
                    cbType11.setText(MainActivity.vehicleCategories.get(10));
                    cbType11.setTag(false);
                }else{
                    cbType11.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>11){
                    cbType12.setText(MainActivity.vehicleCategories.get(11));
                    cbType12.setTag(false);
                }else{
                    cbType12.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>12){
                    cbType13.setText(MainActivity.vehicleCategories.get(12));
                    cbType13.setTag(false);
                }else{
                    cbType13.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>13){
                    cbType14.setText(MainActivity.vehicleCategories.get(13));
                    cbType14.setTag(false);
                }else{
                    cbType14.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>14){
                    cbType15.setText(MainActivity.vehicleCategories.get(14));
                    cbType15.setTag(false);
                }else{
                    cbType15.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>15){
                    cbType16.setText(MainActivity.vehicleCategories.get(15));
                    cbType16.setTag(false);
                }else{
                    cbType16.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>16){
                    cbType17.setText(MainActivity.vehicleCategories.get(16));
                    cbType17.setTag(false);
                }else{
                    cbType17.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>17){
                    cbType18.setText(MainActivity.vehicleCategories.get(17));
                    cbType18.setTag(false);
                }else{
                    cbType18.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>18){
                    cbType19.setText(MainActivity.vehicleCategories.get(18));
                    cbType19.setTag(false);
                }else{
                    cbType19.setVisibility(View.GONE);
                }

                if(MainActivity.vehicleCategories.size()>19){
                    cbType20.setText(MainActivity.vehicleCategories.get(19));
                    cbType20.setTag(false);
                }else{
                    cbType20.setVisibility(View.GONE);
                }

            }else{

                // Driver categories only. Boxes are tagged true, so bookNow never reports them as
                // vehicle types.
                if(MainActivity.vehicleCategories.size() == 0){ //only driver

                    if(MainActivity.driverCategories.size()>0){
                        cbType1.setText(MainActivity.driverCategories.get(0));
                        cbType1.setTag(true);
                    }else{
                        cbType1.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>1){
                        cbType2.setText(MainActivity.driverCategories.get(1));
                        cbType2.setTag(true);
                    }else{
                        cbType2.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>2){
                        cbType3.setText(MainActivity.driverCategories.get(2));
                        cbType3.setTag(true);
                    }else{
                        cbType3.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>3){
                        cbType4.setText(MainActivity.driverCategories.get(3));
                        cbType4.setTag(true);
                    }else{
                        cbType4.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>4){
                        cbType5.setText(MainActivity.driverCategories.get(4));
                        cbType5.setTag(true);
                    }else{
                        cbType5.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>5){
                        cbType6.setText(MainActivity.driverCategories.get(5));
                        cbType6.setTag(true);
                    }else{
                        cbType6.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>6){
                        cbType7.setText(MainActivity.driverCategories.get(6));
                        cbType7.setTag(true);
                    }else{
                        cbType7.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>7){
                        cbType8.setText(MainActivity.driverCategories.get(7));
                        cbType8.setTag(true);
                    }else{
                        cbType8.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>8){
                        cbType9.setText(MainActivity.driverCategories.get(8));
                        cbType9.setTag(true);
                    }else{
                        cbType9.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>9){
                        cbType10.setText(MainActivity.driverCategories.get(9));
                        cbType10.setTag(true);
                    }else{
                        cbType10.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>10){
                        cbType11.setText(MainActivity.driverCategories.get(10));
                        cbType11.setTag(true);
                    }else{
                        cbType11.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>11){
                        cbType12.setText(MainActivity.driverCategories.get(11));
                        cbType12.setTag(true);
                    }else{
                        cbType12.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>12){
                        cbType13.setText(MainActivity.driverCategories.get(12));
                        cbType13.setTag(true);
                    }else{
                        cbType13.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>13){
                        cbType14.setText(MainActivity.driverCategories.get(13));
                        cbType14.setTag(true);
                    }else{
                        cbType14.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>14){
                        cbType15.setText(MainActivity.driverCategories.get(14));
                        cbType15.setTag(true);
                    }else{
                        cbType15.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>15){
                        cbType16.setText(MainActivity.driverCategories.get(15));
                        cbType16.setTag(true);
                    }else{
                        cbType16.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>16){
                        cbType17.setText(MainActivity.driverCategories.get(16));
                        cbType17.setTag(true);
                    }else{
                        cbType17.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>17){
                        cbType18.setText(MainActivity.driverCategories.get(17));
                        cbType18.setTag(true);
                    }else{
                        cbType18.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>18){
                        cbType19.setText(MainActivity.driverCategories.get(18));
                        cbType19.setTag(true);
                    }else{
                        cbType19.setVisibility(View.GONE);
                    }

                    if(MainActivity.driverCategories.size()>19){
                        cbType20.setText(MainActivity.driverCategories.get(19));
                        cbType20.setTag(true);
                    }else{
                        cbType20.setVisibility(View.GONE);
                    }

                }else{ //both

                    // Both kinds share the twenty boxes: driver categories first, then vehicle
                    // categories, capped at 20. Example: 15 driver and 8 vehicle names give 15
                    // boxes tagged true, 5 tagged false, and the last 3 vehicle names dropped.
                    ArrayList<CategoryClass> numbers = new ArrayList<CategoryClass>();

                    for (String titleCat: MainActivity.driverCategories) {
                        if(numbers.size() <20)
                            numbers.add(new CategoryClass(titleCat,true));
                        else
                            break;
                    }

                    for (String titleCat: MainActivity.vehicleCategories) {
                        if(numbers.size() <20)
                            numbers.add(new CategoryClass(titleCat,false));
                        else
                            break;
                    }

                    // Each box takes the text and driver flag of the entry at its position, or is
                    // hidden when the list is shorter.
                    if(numbers.size()>0){
                        cbType1.setText(numbers.get(0).displayText);
                        cbType1.setTag(numbers.get(0).isDriver);
                    }else{
                        cbType1.setVisibility(View.GONE);
                    }

                    if(numbers.size()>1){
                        cbType2.setText(numbers.get(1).displayText);
                        cbType2.setTag(numbers.get(1).isDriver);
                    }else{
                        cbType2.setVisibility(View.GONE);
                    }

                    if(numbers.size()>2){
                        cbType3.setText(numbers.get(2).displayText);
                        cbType3.setTag(numbers.get(2).isDriver);
                    }else{
                        cbType3.setVisibility(View.GONE);
                    }

                    if(numbers.size()>3){
                        cbType4.setText(numbers.get(3).displayText);
                        cbType4.setTag(numbers.get(3).isDriver);
                    }else{
                        cbType4.setVisibility(View.GONE);
                    }

                    if(numbers.size()>4){
                        cbType5.setText(numbers.get(4).displayText);
                        cbType5.setTag(numbers.get(4).isDriver);
                    }else{
                        cbType5.setVisibility(View.GONE);
                    }

                    if(numbers.size()>5){
                        cbType6.setText(numbers.get(5).displayText);
                        cbType6.setTag(numbers.get(5).isDriver);
                    }else{
                        cbType6.setVisibility(View.GONE);
                    }

                    if(numbers.size()>6){
                        cbType7.setText(numbers.get(6).displayText);
                        cbType7.setTag(numbers.get(6).isDriver);
                    }else{
                        cbType7.setVisibility(View.GONE);
                    }

                    if(numbers.size()>7){
                        cbType8.setText(numbers.get(7).displayText);
                        cbType8.setTag(numbers.get(7).isDriver);
                    }else{
                        cbType8.setVisibility(View.GONE);
                    }

                    if(numbers.size()>8){
                        cbType9.setText(numbers.get(8).displayText);
                        cbType9.setTag(numbers.get(8).isDriver);
                    }else{
                        cbType9.setVisibility(View.GONE);
                    }

                    if(numbers.size()>9){
                        cbType10.setText(numbers.get(9).displayText);
                        cbType10.setTag(numbers.get(9).isDriver);
                    }else{
                        cbType10.setVisibility(View.GONE);
                    }

                    if(numbers.size()>10){
                        cbType11.setText(numbers.get(10).displayText);
                        cbType11.setTag(numbers.get(10).isDriver);
                    }else{
                        cbType11.setVisibility(View.GONE);
                    }

                    if(numbers.size()>11){
                        cbType12.setText(numbers.get(11).displayText);
                        cbType12.setTag(numbers.get(11).isDriver);
                    }else{
                        cbType12.setVisibility(View.GONE);
                    }

                    if(numbers.size()>12){
                        cbType13.setText(numbers.get(12).displayText);
                        cbType13.setTag(numbers.get(12).isDriver);
                    }else{
                        cbType13.setVisibility(View.GONE);
                    }

                    if(numbers.size()>13){
                        cbType14.setText(numbers.get(13).displayText);
                        cbType14.setTag(numbers.get(13).isDriver);
                    }else{
                        cbType14.setVisibility(View.GONE);
                    }

                    if(numbers.size()>14){
                        cbType15.setText(numbers.get(14).displayText);
                        cbType15.setTag(numbers.get(14).isDriver);
                    }else{
                        cbType15.setVisibility(View.GONE);
                    }

                    if(numbers.size()>15){
                        cbType16.setText(numbers.get(15).displayText);
                        cbType16.setTag(numbers.get(15).isDriver);
                    }else{
                        cbType16.setVisibility(View.GONE);
                    }

                    if(numbers.size()>16){
                        cbType17.setText(numbers.get(16).displayText);
                        cbType17.setTag(numbers.get(16).isDriver);
                    }else{
                        cbType17.setVisibility(View.GONE);
                    }

                    if(numbers.size()>17){
                        cbType18.setText(numbers.get(17).displayText);
                        cbType18.setTag(numbers.get(17).isDriver);
                    }else{
                        cbType18.setVisibility(View.GONE);
                    }

                    if(numbers.size()>18){
                        cbType19.setText(numbers.get(18).displayText);
                        cbType19.setTag(numbers.get(18).isDriver);
                    }else{
                        cbType19.setVisibility(View.GONE);
                    }

                    if(numbers.size()>19){
                        cbType20.setText(numbers.get(19).displayText);
                        cbType20.setTag(numbers.get(19).isDriver);
                    }else{
                        cbType20.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * True only when Integer.parseInt accepts the whole string. Example: "3" and "-3" pass, while
     * "2,5", " 5", an empty string and null fail.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(Exception e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * Sets the day picker's maximum for the given month, 1 to 12, and clamps the current day to
     * it. Example: day 31 with month changed to 4 becomes day 30.
     */
    private void setMaxDays(int month){
        int maxDay = 0;
        switch(month){
            case 1:
                day.setMaxValue(31);
                break;
            case 2:
                // February gets 29 days only when the year picker shows one of the listed years;
                // any other year gets 28.
                if(year.getValue() == 2016 || year.getValue() == 2020 || year.getValue() == 2024
                        || year.getValue() == 2028 || year.getValue() == 2032 || year.getValue() == 2036
                        || year.getValue() == 2040 || year.getValue() == 2044)
                    maxDay = 29;
                else
                    maxDay = 28;
                day.setMaxValue(maxDay);
                break;
            case 3:
                day.setMaxValue(31);
                break;
            case 4:
                day.setMaxValue(30);
                break;
            case 5:
                day.setMaxValue(31);
                break;
            case 6:
                day.setMaxValue(30);
                break;
            case 7:
                day.setMaxValue(31);
                break;
            case 8:
                day.setMaxValue(31);
                break;
            case 9:
                day.setMaxValue(30);
                break;
            case 10:
                day.setMaxValue(31);
                break;
            case 11:
                day.setMaxValue(30);
                break;
            case 12:
                day.setMaxValue(31);

                break;
            // Values outside 1 to 12 fall back to 31 days.
            default:
                day.setMaxValue(31);
                break;
        }

        // Keeps the selected day inside the new range when the month shrinks.
        if(day.getValue()>day.getMaxValue()){
            day.setValue(day.getMaxValue());
        }
    }

    /**
     * Looks up NumberPicker's private mSelectionDivider field by name and replaces it with a solid
     * drawable in main_color_color. If no field has that name, the loop ends without changing
     * anything.
     */
    private void setDividerColor(NumberPicker picker) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // From API level M (23) the colour is resolved against the activity theme;
                    // older levels use the single-argument getColor.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.main_color_color, getTheme())));
                    else
                        pf.set(picker, new ColorDrawable(getResources().getColor(R.color.main_color_color)));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {

                    e.printStackTrace();
                }
                // Stops after the one matching field.
                break;
            }
        }
    }

    /**
     * Recolours both the wheel's paint and the EditText child the picker uses for the selected
     * value, then invalidates so the change is drawn. It acts only on EditText children.
     */
    private void setNumberPickerTextColor(NumberPicker picker) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);

            if (child instanceof EditText) {
                try {

                    // The wheel paint is a private field, reached through reflection on the
                    // picker's runtime class. If the field is missing, the exception is printed
                    // and the colour stays as it was.
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(getResources().getColor(R.color.main_color_color));
                    ((EditText) child).setTextColor(getResources().getColor(R.color.main_color_color));
                    picker.invalidate();

                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Starts the booking with the last focused field as the view argument, or null if the context
     * menu was never used.
     */
    private void performTaskOnce() {
        bookNow(focusedEditText,false);

    }
    /**
     * Registered views get a two-entry menu for copy and paste of their text.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Edit Text");

        // The menu is cleared after super so only the two entries below remain. Both use the
        // view's id as item id, so items are told apart by title.
        menu.clear();
        menu.add(0, v.getId(), 0, "Paste");
        menu.add(0, v.getId(), 0, "Copy");

    }

    /**
     * Acts on the view that currently has focus, cast to EditText. Any exception, for example when
     * no EditText has focus, is printed and the method still returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try{
            // use the currently focused EditText
            focusedEditText =(EditText)getCurrentFocus();
            // For EditText View
            if(item.getTitle()=="Paste"){
                CharSequence pasteData;
                // The current text is read first because a paste appends to it instead of
                // replacing it.
                String fieldText = focusedEditText.getText().toString();
                // check if there is something on the clipboard;
                // do not paste if empty. it would override whatever was typed in the field.
                if (clipboard.hasPrimaryClip() == true) {
                    // The clipboard text is added at the end of the field, not at the cursor
                    // position.
                    pasteData = copyFromClipboard();
                    fieldText = fieldText + pasteData;
                    focusedEditText.setText(fieldText);
                }}
            else if(item.getTitle()=="Copy"){
                // Copies the whole field text under the label "etNote", whichever EditText has
                // focus.
                copyToClipboard("etNote", focusedEditText.getText().toString());
            }
            else {
                // Titles other than Paste and Copy are not handled here.
                return false;

            }
        }catch (Exception e){
            e.printStackTrace();
        }return true;

    }
    /**
     * Replaces the primary clip with a plain-text clip holding the given label and text.
     */
    private void copyToClipboard(String label,String text) {
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }
    /**
     * Only the first clip item is used, and coerceToText turns non-text content into text.
     */
    private CharSequence copyFromClipboard(){
        // return what's in the clipboard
        return clipboard.getPrimaryClip().getItemAt(0).coerceToText(this.getApplicationContext());
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The menu key is swallowed in onKeyDown, but the options menu is still inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.booking_overview, menu);
        return true;
    }

    // called when BOOK NOW button is pressed
    // test for user / no user
    public void bookNow(View v, boolean bookWithConfirmedTargetTime) {
        // prevent double clicking book button
        bookBtn.setEnabled(false);
        // The button is disabled here as well, so callers that bypass the click handler (onClick
        // and the retry after a time-of-arrival dialog) also block a second tap until onResponse
        // re-enables it.
        bookBtn.setClickable(false);

        final UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(this);

        final Settings settings = Settings.getInstance(this);

        // Anonymous ordering is allowed when the user is not logged in and the
        // enable_anonymous_orders string is exactly "true", or in ekstra mode whether logged in or
        // not.
        Boolean createAnonymousOrder = false;
        if(!isLoggedIn() && getResources().getString(R.string.enable_anonymous_orders).equals("true")){
            createAnonymousOrder = true;
        }
        if(AppSettings.getEnableEkstraMode() ){
            createAnonymousOrder = true;
        }

        // Without login or anonymous ordering, the booking is not sent. The whole form is saved as
        // strings to UnregisterSettings with status "true", which onCreate reads back when this
        // screen opens again with maintosearch set.
        if (!isLoggedIn() && createAnonymousOrder==false) {
            unregisterSettings.setStatus("true");
            unregisterSettings.setAddress(location);
            unregisterSettings.setLatu(String.valueOf(lat));
            unregisterSettings.setLonu(String.valueOf(lon));
            unregisterSettings.setType1(String.valueOf(cbType1.isChecked()));
            unregisterSettings.setType2(String.valueOf(cbType2.isChecked()));
            unregisterSettings.setType3(String.valueOf(cbType3.isChecked()));
            unregisterSettings.setType4(String.valueOf(cbType4.isChecked()));
            unregisterSettings.setType5(String.valueOf(cbType5.isChecked()));
            unregisterSettings.setType6(String.valueOf(cbType6.isChecked()));
            unregisterSettings.setType7(String.valueOf(cbType7.isChecked()));
            unregisterSettings.setType8(String.valueOf(cbType8.isChecked()));
            unregisterSettings.setType9(String.valueOf(cbType9.isChecked()));
            unregisterSettings.setType10(String.valueOf(cbType10.isChecked()));
            unregisterSettings.setType11(String.valueOf(cbType11.isChecked()));
            unregisterSettings.setType12(String.valueOf(cbType12.isChecked()));
            unregisterSettings.setType13(String.valueOf(cbType13.isChecked()));
            unregisterSettings.setType14(String.valueOf(cbType14.isChecked()));
            unregisterSettings.setType15(String.valueOf(cbType15.isChecked()));
            unregisterSettings.setType16(String.valueOf(cbType16.isChecked()));
            unregisterSettings.setType17(String.valueOf(cbType17.isChecked()));
            unregisterSettings.setType18(String.valueOf(cbType18.isChecked()));
            unregisterSettings.setType19(String.valueOf(cbType19.isChecked()));
            unregisterSettings.setType20(String.valueOf(cbType20.isChecked()));
            unregisterSettings.setPersons(String.valueOf(sbNumberOfPeople.getProgress()));
            // A time is saved only for preorders, in the shared dd.MM.yyyy HH:mm format, so
            // onCreate can parse it back with the same dateFormat.
            unregisterSettings.setTime(bookAtPreorder.isChecked() ? dateFormat.format(preorderBookTime) : null);
            unregisterSettings.setNote(etNote.getText().toString());
            unregisterSettings.setTseek(null);

            final Intent loginIntent = new Intent(this, ActivityLogin.class);

            startActivityForResult(loginIntent, Globals.REQUEST_LOGIN);

        } else {

            SendMessageTask request;

            // An alternate host is used only when an id was passed and the host list is non-empty.
            // The loop takes the first enabled host with that id.
            if(idAlternateHost>0 && Model.alternateHosts!=null && Model.alternateHosts.size()>0){
                String addTargetUrl=null;
                for (AlternateHost alternateHost:Model.alternateHosts ) {
                    if(alternateHost.IsEnabled && alternateHost.IdAlternateHost==idAlternateHost){
                        // The request address is built from the host's ConnectionUrl. addTargetUrl
                        // stays null when no enabled host matches and is passed on as it is.
                        addTargetUrl = "http://"+alternateHost.ConnectionUrl+"/NetCabAppServer.asmx/";
                        break;
                    }
                }
                request = new SendMessageTask(this,this.getApplicationContext(), addTargetUrl,true);
            }
            else {

                request = new SendMessageTask(this, this.getApplicationContext());

            }

            // The loading dialog stays up until onResponse hides it.
            loadingDialog.showLoading("",null);

            // A booking for now carries the current time. A null left by a failed draft restore is
            // also replaced here.
            if(preorderBookTime==null)
                preorderBookTime =new Date(System.currentTimeMillis());

            // The chain fills every field of the request. Vehicle flag N is true only when box N
            // is checked and its tag is Boolean false, so boxes with a null tag, which means no
            // categories were loaded, never count as vehicle types.
            AddTarget addTargetRequest = new AddTarget(getApplicationContext());

            addTargetRequest.setEmail(settings.getEmail())
                    .setPassword(settings.getPassword())
                    .setAddress(location)
                    .setLat(lat)
                    .setLon(lon)
                    .setDestinationAddress(destinationAddress)
                    .setDestinationLat(destinationLat)
                    .setDestinationLon(destinationLon)
                    .setType1(cbType1.isChecked())
                    .setType2(cbType2.isChecked())
                    .setType3(cbType3.isChecked())
                    .setType4(cbType4.isChecked())
                    .setType5(cbType5.isChecked())
                    .setType6(cbType6.isChecked())
                    .setType7(cbType7.isChecked())
                    .setType8(cbType8.isChecked())
                    .setType9(cbType9.isChecked())
                    .setType10(cbType10.isChecked())
                    .setType11(cbType11.isChecked())
                    .setType12(cbType12.isChecked())
                    .setType13(cbType13.isChecked())
                    .setType14(cbType14.isChecked())
                    .setType15(cbType15.isChecked())
                    .setType16(cbType16.isChecked())
                    .setType17(cbType17.isChecked())
                    .setType18(cbType18.isChecked())
                    .setType19(cbType19.isChecked())
                    .setType20(cbType20.isChecked())
                    .setTypeVehicle1(cbType1.getTag()!= null && (boolean)cbType1.getTag() == false  && cbType1.isChecked())
                    .setTypeVehicle2(cbType2.getTag()!= null && (boolean)cbType2.getTag() == false  && cbType2.isChecked())
                    .setTypeVehicle3(cbType3.getTag()!= null &&  (boolean)cbType3.getTag() == false && cbType3.isChecked())
                    .setTypeVehicle4(cbType4.getTag()!= null &&  (boolean)cbType4.getTag() == false && cbType4.isChecked())
                    .setTypeVehicle5(cbType5.getTag()!= null &&  (boolean)cbType5.getTag() == false && cbType5.isChecked())
                    .setTypeVehicle6(cbType6.getTag()!= null &&  (boolean)cbType6.getTag() == false && cbType6.isChecked())
                    .setTypeVehicle7(cbType7.getTag()!= null &&  (boolean)cbType7.getTag() == false && cbType7.isChecked())
                    .setTypeVehicle8(cbType8.getTag()!= null &&  (boolean)cbType8.getTag() == false && cbType8.isChecked())
                    .setTypeVehicle9(cbType9.getTag()!= null &&  (boolean)cbType9.getTag() == false && cbType9.isChecked())
                    .setTypeVehicle10(cbType10.getTag()!= null && (boolean)cbType10.getTag() == false && cbType10.isChecked())
                    .setTypeVehicle11(cbType11.getTag()!= null &&  (boolean)cbType11.getTag() == false && cbType11.isChecked())
                    .setTypeVehicle12(cbType12.getTag()!= null && (boolean)cbType12.getTag() == false && cbType12.isChecked())
                    .setTypeVehicle13(cbType13.getTag()!= null &&  (boolean)cbType13.getTag() == false && cbType13.isChecked())
                    .setTypeVehicle14(cbType14.getTag()!= null &&  (boolean)cbType14.getTag() == false && cbType14.isChecked())
                    .setTypeVehicle15(cbType15.getTag()!= null && (boolean)cbType15.getTag() == false && cbType15.isChecked())
                    .setTypeVehicle16(cbType16.getTag()!= null && (boolean)cbType16.getTag() == false && cbType16.isChecked())
                    .setTypeVehicle17(cbType17.getTag()!= null && (boolean)cbType17.getTag() == false && cbType17.isChecked())
                    .setTypeVehicle18(cbType18.getTag()!= null && (boolean)cbType18.getTag() == false && cbType18.isChecked())
                    .setTypeVehicle19(cbType19.getTag()!= null &&  (boolean)cbType19.getTag() == false && cbType19.isChecked())
                    .setTypeVehicle20(cbType20.getTag()!= null &&  (boolean)cbType20.getTag() == false && cbType20.isChecked())
                    .setRemark(etNote.getText().toString())
                    .setPreorder(bookAtPreorder.isChecked())
                    .setNumberOfPeople(sbNumberOfPeople.getProgress())
                    .setNumberOfKids(sbNumberOfKids.getProgress())
                    .setBookAtTime(preorderBookTime)
                    .setEnableCompanyOrders(getResources().getBoolean(R.bool.check_company_order_enabled))
                    .setCompanyOrder(orderOnCompany.isChecked()) ;

            // When the separate vehicle boxes are enabled, their states replace all twenty vehicle
            // flags set from the tags above, because later setter calls overwrite earlier ones.
            if(getResources().getBoolean(R.bool.enable_vehicle_types)){
                addTargetRequest.setTypeVehicle1(cbVehicleType1.isChecked())
                        .setTypeVehicle2(cbVehicleType2.isChecked())
                        .setTypeVehicle3(cbVehicleType3.isChecked())
                        .setTypeVehicle4(cbVehicleType4.isChecked())
                        .setTypeVehicle5(cbVehicleType5.isChecked())
                        .setTypeVehicle6(cbVehicleType6.isChecked())
                        .setTypeVehicle7(cbVehicleType7.isChecked())
                        .setTypeVehicle8(cbVehicleType8.isChecked())
                        .setTypeVehicle9(cbVehicleType9.isChecked())
                        .setTypeVehicle10(cbVehicleType10.isChecked())
                        .setTypeVehicle11(cbVehicleType11.isChecked())
                        .setTypeVehicle12(cbVehicleType12.isChecked())
                        .setTypeVehicle13(cbVehicleType13.isChecked())
                        .setTypeVehicle14(cbVehicleType14.isChecked())
                        .setTypeVehicle15(cbVehicleType15.isChecked())
                        .setTypeVehicle16(cbVehicleType16.isChecked())
                        .setTypeVehicle17(cbVehicleType17.isChecked())
                        .setTypeVehicle18(cbVehicleType18.isChecked())
                        .setTypeVehicle19(cbVehicleType19.isChecked())
                        .setTypeVehicle20(cbVehicleType20.isChecked());
            }

            // Anonymous bookings are identified by the Android id. The read-phone-state permission
            // is requested when missing, but the id is still set right away inside a try, so a
            // failure only loses the id for this request.
            if(createAnonymousOrder && isLoggedIn()==false){
                if(permission.checkReadPhoneStatePermission()==false){
                    permission.requestPermissionReadPhoneState();
                    try {
                        addTargetRequest.setImei(new AndroidId(this).getAndroidId()).setEnableAnonymousOrders(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    addTargetRequest.setImei(new AndroidId(this).getAndroidId()).setEnableAnonymousOrders(true);
                }
            }else
               addTargetRequest.setImei("").setEnableAnonymousOrders(false);

            // The unit id is sent only when one was passed in the intent and it is not empty.
            if(unitId!=null && unitId.length() > 0 )
                addTargetRequest.setUnitId(unitId);

            // Runs on the thread pool; the result comes back through onResponse.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addTargetRequest);

        }
    }

    /**
     * Set when the server returns a time of arrival (target status 3). The close handler of the
     * dialog reads it to decide whether to book again.
     */
    private boolean targetTimeToDestinationReceived = false;
    @Override
    public void onResponse(TaxiMessage taxiRequest, TaxiMessageResponse response) {
        // Every response, of any kind, hides the loading dialog.
        if(this.loadingDialog !=null)
            this.loadingDialog.hideLoading();

        // Reset on every response, so only the response that sets it can trigger the rebook.
        targetTimeToDestinationReceived = false;

        String dialogMessage;
        // The company-order answer only toggles the checkbox and returns before any booking
        // handling.
        if (response instanceof UserHasCompanyOrdersResponse ) {
            if(((UserHasCompanyOrdersResponse) response).getUserHasCompanyOrders())
                orderOnCompany.setVisibility(View.VISIBLE);
            else
                orderOnCompany.setVisibility(View.GONE);

             return;
        }
        else if(response instanceof  ZandraTariffResponse){
            // Adds to, not replaces, the value that getZandraEstimatedPrice reset and may have
            // raised by 500, then refreshes the price panel.
            zandraPrice+=((ZandraTariffResponse)response).getPrice();
            zandraInZoneDistance= ((ZandraTariffResponse)response).getDistanceInZone();
            zandraInZonePrice= ((ZandraTariffResponse)response).getPriceInZone();
            zandraOutOfZoneDistance=((ZandraTariffResponse)response).getDistanceOutOfZone();
            zandraOutOfZonePrice=((ZandraTariffResponse)response).getPriceOutOfZone();
            setZandraEstimatedPrice();
            return;
        }
        // Booking responses are read as LoginResponse first. Login status 2 gives the not-verified
        // message, whatever the target status is.
        if (((LoginResponse) response).getLoginStatus() == 2) {
            dialogMessage = getResources().getString(R.string.dialog_login_not_verified_error);
        }
        else if (response instanceof AddTargetResponse && response.getResponse() == 0
                && ((AddTargetResponse) response).getTargetStatus() == 0){
            // Target status 0 with response 0 means the booking was added. The saved draft is
            // cleared, status is set to "false", and the flow moves on to BookingComplete.
            Log.d(TAG, "TARGET_STATUS_ADDED");
            final UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(this);

            // Resets the draft fields to null so no old choices are restored the next time the
            // screen opens; the values passed to setDevicebook and setV are set as they stand.
            unregisterSettings.setDevicebook("2");
            unregisterSettings.setStatus("false");
            unregisterSettings.setAddress(null);
            unregisterSettings.setLatu(null);
            unregisterSettings.setLonu(null);
            unregisterSettings.setType1(null);
            unregisterSettings.setType2(null);
            unregisterSettings.setType3(null);
            unregisterSettings.setType4(null);
            unregisterSettings.setType5(null);
            unregisterSettings.setType6(null);
            unregisterSettings.setType7(null);
            unregisterSettings.setType8(null);
            unregisterSettings.setType9(null);
            unregisterSettings.setType10(null);
            unregisterSettings.setType11(null);
            unregisterSettings.setType12(null);
            unregisterSettings.setType13(null);
            unregisterSettings.setType14(null);
            unregisterSettings.setType15(null);
            unregisterSettings.setType16(null);
            unregisterSettings.setType17(null);
            unregisterSettings.setType18(null);
            unregisterSettings.setType19(null);
            unregisterSettings.setType20(null);
            unregisterSettings.setPersons(null);
            unregisterSettings.setTime(null);
            unregisterSettings.setNote(null);
            unregisterSettings.setTseek(null);

            unregisterSettings.setV(true);

            // In ekstra mode the new target id, the user id and the current connection are logged
            // as an Info event to Mint.
            if(AppSettings.getEnableEkstraMode()) {
                Settings ekstraSettings = Settings.getInstance(getApplicationContext());

                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("EkstraIdAppUser", ekstraSettings.getEkstraIdAppUser());
                hashMap.put("ServiceHost",SendMessageTask.currentConnection);
                hashMap.put("IdTarget",((AddTargetResponse) response).getIdTarget());
                Mint.logEvent("AddTargetResponse",MintLogLevel.Info,hashMap);
            }
            // The destination is stored only now, after the server has accepted the booking.
            // onCreate cleared it at the start.
            Settings settings = Settings.getInstance(getApplicationContext());
            settings.setDestinationLat(String.valueOf(destinationLat));
            settings.setDestinationLon(String.valueOf(destinationLon));

            // Static fields of MainActivity carry the new target id and a returned-from-booking
            // flag back to it.
            MainActivity.idTarget =((AddTargetResponse) response).getIdTarget();
            MainActivity.returnedFromBooking = true;

            final Intent bookedIntent = new Intent(this, BookingComplete.class);

            bookedIntent.putExtra("latitude", lat);
            bookedIntent.putExtra("longitude", lon);
            Log.d("Booked", "Overview lat: " + lat + " lon: " + lon);

            loginBool = isLoggedIn();
            bookedIntent.putExtra("loginactive", loginBool);

            bookedIntent.putExtra("location", location);
            // The result of BookingComplete comes back under REQUEST_BOOK_FINISHED, which closes
            // this screen as well.
            startActivityForResult(bookedIntent, Globals.REQUEST_BOOK_FINISHED);
            return;

        }
        else if (response instanceof AddTargetResponse && response.getResponse() == 0
                && ((AddTargetResponse) response).getTargetStatus() == 2){
            // Target status 2 is logged as out of service area and shown as that message.
            Log.d(TAG, "TARGET_OUT_OF_SERVICE_AREA");
            dialogMessage = getResources().getString(R.string.dialog_out_of_service_area);

        }
        else if (response instanceof AddTargetResponse && response.getResponse() == 0
                && ((AddTargetResponse) response).getTargetStatus() == 3){
            // Target status 3 carries a time of arrival. It is shown in a dialog, and closing the
            // dialog sends the booking again.
            Log.d(TAG, "TARGET_TIME_TO_DESTINATION_RECEIVED");
            AddTargetResponse atr = (AddTargetResponse) response;
            dialogMessage = "Time of Arrival is " + atr.getTargetTimeOfArrival();
            targetTimeToDestinationReceived = true;

        }
        else if (response.getResponse() == 1) {
            // Response code 1 is logged as no connectivity and shown as a connectivity error.
            Log.d(TAG, "RESPONSE_ERROR_NO_CONNECTIVITY");
            dialogMessage = getResources().getString(R.string.dialog_connectivity_error);

        }
        else {
            // Every other outcome gets the generic error message, with the code in the debug log.
            Log.d(TAG, "generic: " + response.getResponse());
            dialogMessage = getResources().getString(R.string.dialog_error_message);
        }
        // Every non-success path reaches this point, so the user can tap book again after reading
        // the dialog.
        bookBtn.setEnabled(true);
        bookBtn.setClickable(true);
        processClick = true;

        // A fresh dialog is used for the result, not the hapticDialog field.
        final HapticDialog hapticDialog = new HapticDialog(this);
        hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title), dialogMessage,
                HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType hapticDialogType) {
                        // The flag set by status 3 turns closing the dialog into a second bookNow
                        // call, which disables the button and shows the loading dialog again.
                        if(targetTimeToDestinationReceived){
                            Toast.makeText(getApplicationContext(),"OK",Toast.LENGTH_LONG).show();
                            bookNow(null, true);
                        }
                    }
                },HapticDialog.HapticDialogType.DoNothing);

    }

    /**
     * Only user drags are handled, so setProgress calls made in code do not re-enter this logic.
     * At least one passenger is kept: when both bars would be zero, the adult bar is forced to 1.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            if (seekBar.getId()==R.id.sbNumberOfPeople) {
                // Example: kids at 0 and the adult bar dragged to 0 snaps back to 1 and the label
                // shows "1".
                if(progress==0 && sbNumberOfKids.getProgress()==0){
                    seekBar.setProgress(1);
                    tvNumberOfPeopleSelected.setText("1");
                }else {
                    tvNumberOfPeopleSelected.setText(Integer.toString(progress));
                }
            }
            else if(seekBar.getId()==R.id.sbNumberOfKids) {

                // Dragging kids to 0 while adults are also at 0 raises adults to 1. The kids label
                // still shows the new value.
                if(progress==0 && sbNumberOfPeople.getProgress()==0){
                    sbNumberOfPeople.setProgress(1);
                    tvNumberOfPeopleSelected.setText("1");
                }
                tvNumberOfKidsSelected.setText(Integer.toString(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Layout click handler that behaves like the system back button.
     */
    public void onBOClick(View v) {

        onBackPressed();

    }

    /**
     * The flag is cleared so MainActivity does not treat this exit as a finished booking.
     */
    @Override
    public void onBackPressed() {
        MainActivity.returnedFromBooking = false;
        UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(BookingOverview.this);
        String status = unregisterSettings.getStatus();

        // With a pending draft, MainActivity gets RESULT_OK and the mainBool value before the
        // activity finishes; super.onBackPressed still runs afterwards.
        if (status.equals("true")) {

            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("loginactive", mainBool);
            setResult(RESULT_OK, main);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Only the btnBookONow id is handled, and it calls bookNow directly without the processClick
     * and destination checks of the main click listener.
     */
    @Override
    public void onClick(View view) {

        if(view.getId()==R.id.btnBookONow){
            bookNow(view, false);
        }
    }


    //address changed
    public void layoutBClicked(View v) {

        // Opens a search for a new pickup address, passing the current login state. The result
        // comes back as REQUEST_SEARCH.
        final Intent searchIntent = new Intent(this, SearchActivity.class);
        searchIntent.putExtra("maintosearch", isLoggedIn());
        startActivityForResult(searchIntent, Globals.REQUEST_SEARCH);
    }

    /**
     * Same search screen, flagged as destination search. Its result is told apart by request code
     * 666.
     */
    public void layoutDestinationClicked(View v){
        final Intent searchIntent = new Intent(this, SearchActivity.class);
        searchIntent.putExtra("is_destination_address",true);
        searchIntent.putExtra("maintosearch", isLoggedIn());
        startActivityForResult(searchIntent, 666);
    }

    @SuppressWarnings("static-access")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than the three below are ignored.
        switch (requestCode) {
            case Globals.REQUEST_SEARCH: // pickup address from search
                // Pickup results are taken whenever data is present, without checking the result
                // code.
                if (data != null) {
                    location = data.getExtras().getString("searchterm");
                    tvLocation.setText(location);

                    lat = data.getExtras().getDouble("searchLat");
                    lon = data.getExtras().getDouble("searchLon");
                }
                break;
            case 666: // destination address from search
                // Destination results are applied only on RESULT_OK, and then data is expected to
                // carry extras.
                if (resultCode == RESULT_OK) {
                    Bundle resultBundle = data.getExtras();
                    destinationLat = resultBundle.getDouble("searchLat");
                    destinationLon = resultBundle.getDouble("searchLon");
                    destinationAddress = resultBundle.getString("searchterm");

                    String destLatStr = Double.toString(destinationLat);
                    String destLonStr = Double.toString(destinationLon);

                    tvDestinationAddress.setText(destinationAddress);

                    // Starts a new async estimate, as getZandraEstimatedPrice does. At this point
                    // zandraPrice holds only 0 or the 500 surcharge; the server price is added
                    // when onResponse runs.
                    if(AppSettings.getEnableZandraTariff()){
                        zandraPrice=0.0;
                        zandraOutOfZoneDistance=0.0;
                        zandraOutOfZonePrice=0.0;
                        zandraInZonePrice=0.0;
                        zandraInZoneDistance=0.0;

                        SendMessageTask getZandraTariff = new SendMessageTask(this,this.getApplicationContext());
                        ZandraTariff zandraTariff = new ZandraTariff();
                        zandraTariff.setLatStart(lat).setLonStart(lon).setLatEnd(destinationLat).setLonEnd(destinationLon);
                        getZandraTariff.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zandraTariff);

                        if(destinationAddress.contains("AERODROM"))
                            zandraPrice+=500;
                    }

                    // Route and default tariff come from HelperMethods and are used only when the
                    // Zandra tariff is off.
                    RouteSummary routeSummary = HelperMethods.getRouteSummaryBetweenPoints(lat.toString(),lon.toString(),destLatStr,destLonStr);
                    Tariff tariff = HelperMethods.getDefaultTariff();

                    double priceKm = 0;
                    double kmPrice = 0;
                    double totalPrice;
                    double kmPriceWithVat;
                    double totalPriceWithVat;
                    int wtime;

                    final NumberFormat formatter = new DecimalFormat("#0.00");
                    final NumberFormat formatterNoDecimals = new DecimalFormat("#0");


                    // In Zandra mode totalPrice is the partial local value and the text built
                    // below is never displayed here. The panel is filled by
                    // setZandraEstimatedPrice once the response arrives.
                    if (AppSettings.getEnableZandraTariff()) {
                        totalPrice=zandraPrice;
                        kmPriceWithVat = 0;
                        totalPriceWithVat = 0;
                        wtime = 0;
                    } else {
                        // Example without flat distance: start fee 100, a 5000 m route and 50 per
                        // km give 100 + 5 × 50 = 350.
                        if(!AppSettings.getEnableTariffCalculationFlatDistance()){
                            priceKm = tariff.getStartFee() + (((double) routeSummary.getTotalDistance() / 1000)* tariff.getPriceKm());
                        }else{
                            priceKm = tariff.getStartFee();
                            // With flat distance, the first part is covered by the start fee.
                            // Example: limit 2 km, fee 100, 50 per km: 5000 m gives 100 + 3 × 50 =
                            // 250, and 1500 m gives just 100.
                            if(routeSummary.getTotalDistance() >= AppSettings.getTariffFlatDistanceLimit()*1000){
                                priceKm += ((routeSummary.getTotalDistance() - AppSettings.getTariffFlatDistanceLimit()*1000) /1000.0) *  tariff.getPriceKm();
                            }
                        }
                        kmPrice = priceKm;
                        // Adds the wait-time hour rate times the route length in km, divided by
                        // 100. Example: rate 200 on a 5 km route adds 10.
                        double waitTimePrice = tariff.getWaitTimeHour() * (routeSummary.getTotalDistance() / 1000) / 100.0;
                        totalPrice = kmPrice + waitTimePrice;
                        // Integer division of the route time by 60, e.g. 754 becomes 12.
                        wtime = routeSummary.getTotalTime() / 60;

                        // Both the km price and the total are scaled by the fixed factor 1.31 for
                        // the {4} and {5} placeholders. Example: 10.00 becomes 13.10.
                        kmPriceWithVat = kmPrice * 1.31;
                        totalPriceWithVat = totalPrice * 1.31;
                    }
                    String str = getResources().getString(R.string.str_price_information);

                    // In Zandra mode both {1} and {2} receive zandraPrice, and the other
                    // placeholders stay unfilled.
                    if(AppSettings.getEnableZandraTariff()) {
                        str = str
                                .replace("{0}",formatter.format(zandraInZoneDistance+zandraOutOfZoneDistance))
                                .replace("{1}", formatter.format(zandraPrice))
                                .replace("{2}", formatter.format(zandraPrice));
                    }else {
                        str = str
                                .replace("{0}",formatter.format((double)routeSummary.getTotalDistance() / 1000));


                        // An app setting chooses whole-number or two-decimal output for the km and
                        // total prices; the time always has no decimals.
                        if(AppSettings.getTariffPriceNoDecimals()){

                            str  = str
                                    .replace("{1}",formatterNoDecimals.format(kmPrice))
                                    .replace("{2}",formatterNoDecimals.format(totalPrice));
                        }else {
                            str  = str
                                    .replace("{1}",formatter.format(kmPrice))
                                    .replace("{2}",formatter.format(totalPrice));
                        }

                        str    = str
                                .replace("{3}",formatterNoDecimals.format(wtime))
                                .replace("{4}",formatter.format(kmPriceWithVat))
                                .replace("{5}",formatter.format(totalPriceWithVat));



                        // When the price is to be shown after the ride, the text is kept in
                        // Model.estimatedPrice and the panel stays hidden.
                        if(!AppSettings.getEstimatedPriceShownAfterRide()) {
                            tvPriceText.setText(str);
                            linearLayoutPrice.setVisibility(View.VISIBLE);
                        }else{
                            Model.estimatedPrice = str;
                            linearLayoutPrice.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // BookingComplete has finished, so its result is passed on unchanged and this screen
            // closes as well.
            case Globals.REQUEST_BOOK_FINISHED: // returned from BookingComplete
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Reads the login flag from Settings on every call and caches it in loginBool as a side
     * effect.
     */
    private Boolean isLoggedIn() {
        Settings settings = Settings.getInstance(getApplicationContext());
        loginBool = settings.getLoginActive();
        return loginBool;
    }
    /**
     * Fills only {0} (the sum of both zone distances) and {1} (zandraPrice) of the price template
     * and shows the panel. Example: 3.5 km in zone and 2 km out of zone show "5.50".
     */
    private void setZandraEstimatedPrice(){
        final NumberFormat formatter = new DecimalFormat("#0.00");
        String str = getResources().getString(R.string.str_price_information)
                .replace("{0}",formatter.format(zandraInZoneDistance+zandraOutOfZoneDistance))
                .replace("{1}",formatter.format(zandraPrice));
        tvPriceText.setText(str);
        linearLayoutPrice.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every Zandra field to zero before sending, so values from an earlier destination
     * cannot mix in. The +500 below lands before the response, which adds the server price on top
     * of it.
     */
    private void getZandraEstimatedPrice(){
        if(AppSettings.getEnableZandraTariff()){
            zandraPrice=0.0;
            zandraOutOfZoneDistance=0.0;
            zandraOutOfZonePrice=0.0;
            zandraInZonePrice=0.0;
            zandraInZoneDistance=0.0;

            SendMessageTask getZandraTariff = new SendMessageTask(this,this.getApplicationContext());
            ZandraTariff zandraTariff = new ZandraTariff();
            zandraTariff.setLatStart(lat).setLonStart(lon).setLatEnd(destinationLat).setLonEnd(destinationLon);
            getZandraTariff.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zandraTariff);

            if(destinationAddress.contains("AERODROM"))
                zandraPrice+=500;
        }
    }
}
