/*
 * Collects the number of adults and children for a taxi trip and sends the booking to the server
 * through SendMessageTask, with this activity as the listener for every reply. onCreate reads
 * pickup, destination, host and timing from the launching Intent, sets up the two pickers, and
 * starts a Zandra tariff request when a destination is known. Confirm either stores the form in
 * UnregisterSettings and opens the login screen, or builds an AddTarget request and sends it.
 * onResponse then adds tariff results to the price fields, opens BookingComplete on success, or
 * shows a dialog. The processClick flag and the zandra price fields are shared between the click
 * handler, onResponse and onActivityResult.
 */
package com.solteno;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.AddTarget;
import com.solteno.model.Model;
import com.solteno.permission.Permission;
import com.solteno.requests.TaxiMessage;
import com.solteno.requests.ZandraTariff;
import com.solteno.responses.AddTargetResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UserHasCompanyOrdersResponse;
import com.solteno.responses.ZandraTariffResponse;
import com.solteno.util.AlternateHost;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ZandraNumberOfPeopleActivity extends ActivityConnected
        implements SendMessageTask.OnTaxiServiceResponseListener {
    private static final String TAG = "ZandraNumberOfPeople";
    private String location;
    private Double lat, lon;
    /**
     * Destination coordinates start at 0.0, and the check before the tariff request treats 0.0 as
     * no destination.
     */
    private Double destinationLat = 0.0;
    private Double destinationLon = 0.0;
    /**
     * Running estimated price. It is reset to 0.0 before each tariff request, then raised by the
     * airport surcharge and by the price in each ZandraTariffResponse, because onResponse adds to
     * it rather than assigning it.
     */
    private Double zandraPrice = 0.0;
    private Double zandraInZonePrice = 0.0;
    private Double zandraOutOfZonePrice = 0.0;
    private Double zandraInZoneDistance = 0.0;
    private Double zandraOutOfZoneDistance = 0.0;
    private Double companyTariffStartFee;
    private String destinationAddress = "";
    /**
     * Guards the confirm button. It is set false once a booking is sent and set back to true only
     * when onResponse shows a dialog, so taps are ignored while a request is pending.
     */
    boolean processClick = true;
    private Boolean mainBool, loginBool;
    /**
     * True when the Intent's "bookingNow" extra is false; bookNow passes it to
     * AddTarget.setPreorder.
     */
    private Boolean preorder = false;
    /**
     * Zero or negative means the default server; a positive id selects an entry of
     * Model.alternateHosts in bookNow.
     */
    private int idAlternateHost = 0;
    Button btnConfirm;
    Button btnCancel;
    NumberPicker adults;
    NumberPicker kids;
    private String unitId;
    private SimpleDateFormat dateFormat;
    LoadingDialog loadingDialog = new LoadingDialog(this);
    HapticDialog hapticDialog = new HapticDialog(this);
    Permission permission = new Permission(this);
    /**
     * Stays null unless the Intent carried a parsable "preorderBookTime". bookNow fills it with
     * the current time if it is still null when a booking is sent, so later sends from this screen
     * reuse that time.
     */
    private Date preorderBookTime = null;
    private Double companyTariffPriceKm;
    /**
     * Set only when an AddTargetResponse carries target status 3; the dialog's close handler reads
     * it to decide whether to resend the booking.
     */
    boolean targetTimeToDestinationReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_of_people);
        adults = findViewById(R.id.adults);
        // Adults default to a range of 1 to 4. The kids listener lowers this minimum to 0 while at
        // least one child is chosen.
        adults.setMinValue(1);
        adults.setMaxValue(4);
        adults.setValue(1);
        setDividerColor(adults);
        setNumberPickerTextColor(adults);
        // This pattern parses the incoming preorder time and also formats it for
        // UnregisterSettings, so the caller must send the time as day.month.year hour:minute.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK);
        kids = (NumberPicker) findViewById(R.id.kids);
        kids.setMinValue(0);
        kids.setMaxValue(4);
        kids.setValue(0);
        setDividerColor(kids);
        setNumberPickerTextColor(kids);
        kids.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int newVal) {

                // Example: setting kids to 2 lets adults drop to 0. If kids then return to 0 while
                // adults shows 0, adults is set to 1 before the minimum goes back to 1, so zero
                // adults with zero kids is not left selected.
                if (newVal > 0){
                    adults.setMinValue(0);
                } else if (newVal == 0 && adults.getValue() == 0){
                    adults.setValue(1);
                    adults.setMinValue(1);
                } else if (newVal == 0 && adults.getValue() != 0) {
                    adults.setMinValue(1);
                }
            }
        });

        Intent myIntent = getIntent();

        // getExtras() is dereferenced directly, so the launching Intent must carry extras. Missing
        // double keys read as 0.0, and a missing host id reads as 0, which selects the default
        // host.
        idAlternateHost = myIntent.getExtras().getInt("idAlternateHost");
        lat = myIntent.getExtras().getDouble("latitude");
        lon = myIntent.getExtras().getDouble("longitude");
        destinationLat = myIntent.getExtras().getDouble("destinationLatitude");
        destinationLon = myIntent.getExtras().getDouble("destinationLongitude");
        location = myIntent.getExtras().getString(Globals.EXTRA_LOCATION);
        destinationAddress = myIntent.getExtras().getString("destinationAddress");
        unitId = myIntent.getExtras().getString("unitId");
        // An absent "bookingNow" reads as false, which makes the order a preorder.
        if(myIntent.getExtras().getBoolean("bookingNow")){
            preorder = false;
        } else {
            preorder = true;
        }
        try{
            // If the extra is missing or malformed, parse throws, the exception is only printed,
            // and preorderBookTime stays null.
            String dateInString = myIntent.getExtras().getString("preorderBookTime");
            Date date = dateFormat.parse(dateInString);
            if(dateInString != "null"){
                preorderBookTime = date;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // The estimate is requested only when both destination coordinates are non-zero and an
        // address is present; getZandraEstimatedPrice also checks the Zandra tariff setting.
        if(destinationLat != 0.0 && destinationLon != 0.0 && destinationAddress.length() > 0){
            getZandraEstimatedPrice();
        }

        btnCancel = (Button) findViewById(R.id.nopCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirm = (Button) findViewById(R.id.nopConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (processClick) {
                    if (!isLoggedIn() && !AppSettings.getEnableAnonymousOrders() && !AppSettings.getEnableEkstraMode()) {
                        // bookNow keeps the form in UnregisterSettings before it opens the login screen.
                        bookNow(false);
                    } else {
                        // The test passes when the address is longer than one character and the
                        // latitude is non-zero, or when the longitude alone is non-zero. Every
                        // branch ends in the same booking call; only this branch can ask for price
                        // confirmation first.
                        if (((destinationAddress != null && destinationAddress.length() > 1) && (destinationLat > 0 || destinationLat < 0))
                                || (destinationLon > 0 || destinationLon < 0)) {
                            if (AppSettings.getPriceConfirmationMandatory()) {
                                // "{0}" is replaced by zandraPrice rounded to whole units, so
                                // 1234.6 is shown as "1235". The figure is whatever the tariff
                                // replies and the surcharge have added up to at the moment of the
                                // tap.
                                String message = getResources().getString(R.string.str_price_information);
                                //Confirm is on
                                hapticDialog.showHapticDialog(AppSettings.getAppName(),
                                        message.replace("{0}", String.format("%.0f", zandraPrice)),
                                        HapticDialog.HapticDialogButtonType.YesNo,
                                        new HapticDialog.HapticDialogResultListener() {
                                            @Override
                                            public void onButtonPressed(HapticDialog.HapticDialogResponse response,
                                                                        HapticDialog.HapticDialogType type) {
                                                // Only a Yes on a ConfirmPrice dialog sends the
                                                // booking. A No leaves processClick true, so the
                                                // button can be pressed again.
                                                if (type == HapticDialog.HapticDialogType.ConfirmPrice) {
                                                    if(response == HapticDialog.HapticDialogResponse.Yes){
                                                        performTaskOnce();
                                                        processClick = false;
                                                    }
                                                }
                                            }
                                        }, HapticDialog.HapticDialogType.ConfirmPrice, findViewById(R.id.llNumberOfPeople));
                            } else {
                                performTaskOnce();
                                processClick = false;
                            }
                        } else {
                            performTaskOnce();
                            processClick = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Colours the picker's numbers by reaching the private NumberPicker field mSelectorWheelPaint
     * through reflection, and also colours the EditText child that shows the current value. If the
     * field is absent or inaccessible, the exception is printed and the default colours stay.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(this.getResources().getColor(R.color.main_color_color));
                    ((EditText)child).setTextColor(this.getResources().getColor(R.color.main_color_color));
                    // Forces a redraw so the new paint colour shows at once.
                    numberPicker.invalidate();
                }
                catch(NoSuchFieldException e){
                    e.printStackTrace();
                }
                catch(IllegalAccessException e){
                    e.printStackTrace();
                }
                catch(IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the private mSelectionDivider drawable with a solid main_color_color drawable. The
     * field is found by scanning NumberPicker's declared fields by name; the loop stops at the
     * first match, and the picker is unchanged if no field matches.
     */
    private void setDividerColor(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable;
                    // From API 23 the theme-aware getColor overload is used; older versions only
                    // have the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        colorDrawable = new ColorDrawable(getResources().getColor(R.color.main_color_color, getTheme()));
                    } else {
                        colorDrawable = new ColorDrawable(getResources().getColor(R.color.main_color_color));
                    }
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Reads the login flag from Settings on every call instead of caching it, so a login finished
     * on another screen is seen by the next check; the value is also kept in loginBool.
     */
    private Boolean isLoggedIn(){
        loginBool = com.solteno.Settings.getInstance( getApplicationContext() ).getLoginActive();
        return loginBool;
    }

    /**
     * Entry point for the confirm paths; it always starts a fresh booking with
     * bookWithConfirmedTargetTime false.
     */
    private void performTaskOnce() {
        bookNow(false);
    }

    /**
     * Either saves the order form and opens login, or builds an AddTarget request and sends it on
     * the thread pool, with the reply arriving in onResponse. It is called from the confirm button
     * and again from the arrival-time dialog.
     */
    public void bookNow(boolean bookWithConfirmedTargetTime){
        UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(this);
        Settings settings = Settings.getInstance(this);
        // Here anonymous ordering is read from the enable_anonymous_orders string resource
        // compared with "true", while the confirm button reads AppSettings. An order counts as
        // anonymous through this resource only when the user is not logged in.
        Boolean anonymousOrdersEnabled = getResources().getString(R.string.enable_anonymous_orders).equals("true");
        Boolean anonymousOrder = false;
        if (!isLoggedIn() && anonymousOrdersEnabled){
            anonymousOrder = true;
        }
        //Ekstra order is always anonymous
        if (AppSettings.getEnableEkstraMode()){
            anonymousOrder = true;
        }
        // This path writes status "true", the pickup address and coordinates as strings, the adult
        // count and the formatted preorder time or null. Every type slot, the note and tseek are
        // cleared, and the child count is not saved. ActivityLogin is started with REQUEST_LOGIN.
        if (!isLoggedIn() && !anonymousOrder) {
            unregisterSettings.setStatus("true");
            unregisterSettings.setAddress(location);
            unregisterSettings.setLatu(String.valueOf(lat));
            unregisterSettings.setLonu(String.valueOf(lon));
            unregisterSettings.setType1("");
            unregisterSettings.setType2("");
            unregisterSettings.setType3("");
            unregisterSettings.setType4("");
            unregisterSettings.setType5("");
            unregisterSettings.setType6("");
            unregisterSettings.setType7("");
            unregisterSettings.setType8("");
            unregisterSettings.setType9("");
            unregisterSettings.setType10("");
            unregisterSettings.setType11("");
            unregisterSettings.setType12("");
            unregisterSettings.setType13("");
            unregisterSettings.setType14("");
            unregisterSettings.setType15("");
            unregisterSettings.setType16("");
            unregisterSettings.setType17("");
            unregisterSettings.setType18("");
            unregisterSettings.setType19("");
            unregisterSettings.setType20("");
            unregisterSettings.setPersons(String.valueOf(adults.getValue()));
            unregisterSettings.setTime(preorderBookTime == null ? null : dateFormat.format(preorderBookTime));
            unregisterSettings.setNote("");

            unregisterSettings.setTseek(null);

            startActivityForResult(new Intent(ZandraNumberOfPeopleActivity.this, ActivityLogin.class), Globals.REQUEST_LOGIN);
        } else {
            SendMessageTask sendMessageTask = null;
            // The default connection is used when no alternate host was requested or none are
            // loaded. Otherwise the first enabled host with a matching id supplies the base URL.
            if (idAlternateHost <= 0 || Model.alternateHosts == null || !(Model.alternateHosts.size() > 0)) {
                sendMessageTask = new SendMessageTask(this, getApplicationContext());
            } else {
                String url = null;
                for (AlternateHost alternateHost :Model.alternateHosts) {
                    if (!alternateHost.IsEnabled) continue;
                    if (alternateHost.IdAlternateHost == idAlternateHost){
                        url = "http://" + alternateHost.ConnectionUrl + "/NetCabAppServer.asmx/";
                        break;
                    }
                }
                // If no enabled host matches, url stays null and is still passed together with the
                // true flag.
                sendMessageTask = new SendMessageTask(this, getApplicationContext(), url, true);
            }
            // The loading dialog is shown before the request; onResponse hides it first, for every
            // reply type.
            loadingDialog.showLoading("", null);
            // An immediate booking gets the current time as its book-at time. Because the field
            // keeps that value, a resend from the arrival-time dialog uses the same time.
            if(preorderBookTime == null){
                preorderBookTime = new Date(System.currentTimeMillis());
            }
            AddTarget addTarget = new AddTarget(getApplicationContext());
            // The request carries the stored email and password, both ends of the trip, the adult
            // and child counts and the preorder flag. Each of the twenty type flags and twenty
            // vehicle-type flags is sent as false, and the remark is empty.
            addTarget.setEmail(settings.getEmail())
                    .setPassword(settings.getPassword())
                    .setAddress(location)
                    .setLat(lat)
                    .setLon(lon)
                    .setDestinationAddress(destinationAddress)
                    .setDestinationLat(destinationLat)
                    .setDestinationLon(destinationLon)
                    .setType1(false).setType2(false)
                    .setType3(false).setType4(false)
                    .setType5(false).setType6(false)
                    .setType7(false).setType8(false)
                    .setType9(false).setType10(false)
                    .setType11(false).setType12(false)
                    .setType13(false).setType14(false)
                    .setType15(false).setType16(false)
                    .setType17(false).setType18(false)
                    .setType19(false).setType20(false)
                    .setTypeVehicle1(false).setTypeVehicle2(false)
                    .setTypeVehicle3(false).setTypeVehicle4(false)
                    .setTypeVehicle5(false).setTypeVehicle6(false)
                    .setTypeVehicle7(false).setTypeVehicle8(false)
                    .setTypeVehicle9(false).setTypeVehicle10(false)
                    .setTypeVehicle11(false).setTypeVehicle12(false)
                    .setTypeVehicle13(false).setTypeVehicle14(false)
                    .setTypeVehicle15(false).setTypeVehicle16(false)
                    .setTypeVehicle17(false).setTypeVehicle18(false)
                    .setTypeVehicle19(false).setTypeVehicle20(false)
                    .setRemark("")
                    .setPreorder(preorder)
                    .setNumberOfPeople(adults.getValue())
                    .setNumberOfKids(kids.getValue())
                    .setBookAtTime(preorderBookTime)
                    .setEnableCompanyOrders(getResources().getBoolean(R.bool.check_company_order_enabled))
                    .setCompanyOrder(false);
            if(getResources().getBoolean(R.bool.enable_vehicle_types)){
                addTarget.setTypeVehicle1(false).setTypeVehicle2(false)
                        .setTypeVehicle3(false).setTypeVehicle4(false)
                        .setTypeVehicle5(false).setTypeVehicle6(false)
                        .setTypeVehicle7(false).setTypeVehicle8(false)
                        .setTypeVehicle9(false).setTypeVehicle10(false)
                        .setTypeVehicle11(false).setTypeVehicle12(false)
                        .setTypeVehicle13(false).setTypeVehicle14(false)
                        .setTypeVehicle15(false).setTypeVehicle16(false)
                        .setTypeVehicle17(false).setTypeVehicle18(false)
                        .setTypeVehicle19(false).setTypeVehicle20(false);
            }
            // An anonymous request identifies the device by its Android id in the IMEI field. If
            // the phone-state permission is not granted, the permission is requested, but the id
            // is filled in at once without waiting for the user's answer, and failures are only
            // printed. In Ekstra mode, a logged-in user still sends a normal order, because this
            // check also requires being logged out.
            if (anonymousOrder && !isLoggedIn()){
                if (!permission.checkReadPhoneStatePermission()){
                    permission.requestPermissionReadPhoneState();
                    try {
                        addTarget.setImei(new AndroidId(this).getAndroidId())
                                .setEnableAnonymousOrders(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    addTarget.setImei(new AndroidId(this).getAndroidId())
                            .setEnableAnonymousOrders(true);
                }
            } else {
                //Normal order
                addTarget.setImei("")
                        .setEnableAnonymousOrders(false);
            }
            // The unit id is added only when the Intent supplied a non-empty one.
            if (unitId != null && unitId.length() > 0){
                addTarget.setUnitId(unitId);
            }

            // THREAD_POOL_EXECUTOR lets this request run alongside a tariff request that is still
            // pending, instead of queuing behind it on AsyncTask's serial executor.
            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addTarget);
        }
    }

    /**
     * Handles every reply from the SendMessageTask instances this activity starts and tells them
     * apart by response class. Any reply that is neither UserHasCompanyOrdersResponse nor
     * ZandraTariffResponse is cast to LoginResponse, so other reply types must extend it or the
     * cast throws ClassCastException.
     */
    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse response) {
        if (loadingDialog != null){
            loadingDialog.hideLoading();
        }
        // Cleared on every reply, so closing a later dialog resends the booking only if that reply
        // again carries status 3.
        targetTimeToDestinationReceived = false;
        int status;
        String message = "";
        if (response instanceof UserHasCompanyOrdersResponse){
            ((UserHasCompanyOrdersResponse) response).getUserHasCompanyOrders();
            return;
        }
        // A tariff reply adds its price to zandraPrice, which keeps any airport surcharge, and
        // overwrites the zone distances and prices. For example, a surcharge of 500 plus a reply
        // price of 1200 gives 1700.
        if (response instanceof ZandraTariffResponse){
            zandraPrice += ((ZandraTariffResponse) response).getPrice();
            zandraInZoneDistance = ((ZandraTariffResponse) response).getDistanceInZone();
            zandraInZonePrice = ((ZandraTariffResponse) response).getPriceInZone();
            zandraOutOfZoneDistance = ((ZandraTariffResponse) response).getDistanceOutOfZone();
            zandraOutOfZonePrice = ((ZandraTariffResponse) response).getPriceOutOfZone();
            setZandraEstimatedPrice();
            return;
        }
        status = ((LoginResponse)response).getLoginStatus();
        // Login status 2 is checked before any target status, so an unverified account gets that
        // message even when the reply is an AddTargetResponse.
        if (status == 2){
            //Login error not verified error
            message = getResources().getString(R.string.dialog_login_not_verified_error);
        } else if (response instanceof AddTargetResponse && response.getResponse() == 0 && ((AddTargetResponse)response).getTargetStatus() == 0){
            //Addtarget ok -> Target added
            Log.d(TAG, "TARGET_STATUS_ADDED");
            // On success, the saved pre-login form is cleared to nulls, status is set to "false"
            // and devicebook to "2", and setV(true) is called.
            UnregisterSettings unregisterSettings = UnregisterSettings.getInstance(this);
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
            // In Ekstra mode, the app user id, the connection in use and the new target id are
            // sent to Splunk Mint as an "AddTargetResponse" info event.
            if (AppSettings.getEnableEkstraMode()){
                Settings netCabSettings = com.solteno.Settings.getInstance(getApplicationContext());
                HashMap<String, Object> addTargetResponse = new HashMap<String, Object>();
                addTargetResponse.put("EkstraIdAppUser", netCabSettings.getEkstraIdAppUser());
                addTargetResponse.put("ServiceHost", SendMessageTask.currentConnection);
                addTargetResponse.put("IdTarget", ((AddTargetResponse)response).getIdTarget());
                Mint.logEvent("AddTargetResponse", MintLogLevel.Info, addTargetResponse);
            }
            com.solteno.Settings settings = com.solteno.Settings.getInstance(getApplicationContext());
            settings.setDestinationLat(String.valueOf(destinationLat));
            settings.setDestinationLon(String.valueOf(destinationLon));
            // Static fields on MainActivity carry the new target id and a returned-from-booking
            // flag to that screen.
            MainActivity.idTarget = ((AddTargetResponse)response).getIdTarget();
            MainActivity.returnedFromBooking = true;
            Intent intent = new Intent(this, BookingComplete.class);
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lon);
            Log.d("Booked", "Overview lat: "+lat + " lon: "+lon);
            intent.putExtra("loginactive", isLoggedIn());
            intent.putExtra("location", location);
            // This path returns before the dialog, so processClick stays false. BookingComplete's
            // result comes back to onActivityResult, which then finishes this screen.
            startActivityForResult(intent, Globals.REQUEST_BOOK_FINISHED);
            return;
        } else if (response instanceof AddTargetResponse && response.getResponse() == 0 && ((AddTargetResponse)response).getTargetStatus() == 2){
            //Addtarget ok ->  Target out of service area
            Log.d(TAG, "TARGET_OUT_OF_SERVICE_AREA");
            message = getResources().getString(R.string.dialog_out_of_service_area);
        } else if (response instanceof AddTargetResponse && response.getResponse() == 0 && ((AddTargetResponse)response).getTargetStatus() == 3){
            AddTargetResponse addTargetResponse = (AddTargetResponse)response;
            Log.d(TAG, "TARGET_TIME_TO_DESTINATION_RECEIVED");
            // Status 3 shows the arrival time in the dialog and arms
            // targetTimeToDestinationReceived.
            message = "Time of Arrival is " + addTargetResponse.getTargetTimeOfArrival();
            targetTimeToDestinationReceived = true;
        } else if (response.getResponse() == 1){
            //No connectivity -> Internet connection not available
            Log.d(TAG, "RESPONSE_ERROR_NO_CONNECTIVITY");
            message = getResources().getString(R.string.dialog_connectivity_error);
        } else {
            Log.d(TAG, "generic: "+response.getResponse());
            message = getResources().getString(R.string.dialog_error_message);
        }
        // Every reply that reaches the dialog re-enables the confirm button.
        processClick = true;
        new HapticDialog(this).showHapticDialog(getResources().getString(R.string.dialog_title),
                message, HapticDialog.HapticDialogButtonType.Close, new HapticDialog.HapticDialogResultListener() {
                    @Override
                    public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType type) {
                        // Only after a status 3 reply does closing the dialog show a toast and
                        // resend the booking with bookWithConfirmedTargetTime true. A further
                        // status 3 reply repeats this cycle.
                        if (targetTimeToDestinationReceived){
                            Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_LONG).show();
                            bookNow(true);
                        }
                    }
                }, HapticDialog.HapticDialogType.DoNothing, findViewById(R.id.llNumberOfPeople));
    }

    /**
     * Puts the sum of in-zone and out-of-zone distance into "{0}" and the price into "{1}", each
     * with two decimals, so 7.5 becomes "7.50" and 0 becomes "0.00".
     */
    private void setZandraEstimatedPrice() {
        NumberFormat numberFormat = new DecimalFormat("#0.00");

        String message = getResources().getString(R.string.str_price_information);
        message = message.replace("{0}", numberFormat.format(zandraInZoneDistance + zandraOutOfZoneDistance));
        message = message.replace("{1}", numberFormat.format(zandraPrice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards BookingComplete's data to this screen's caller with RESULT_OK and closes this
        // screen.
        switch (requestCode) {
            case Globals.REQUEST_BOOK_FINISHED:
                setResult(RESULT_OK, data);
                finish();
                break;
            case Globals.REQUEST_SEARCH:
                // A pickup search result is applied whenever data is present, whatever the
                // resultCode.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    location = bundle.getString("searchterm");
                    lat = bundle.getDouble("searchLat");
                    lon = bundle.getDouble("searchLon");
                }
                break;
            // Request code 666 returns a new destination, and with RESULT_OK the data must be
            // non-null. The price fields are reset and a new tariff request is sent with the same
            // steps as getZandraEstimatedPrice.
            case 666:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    destinationLat = bundle.getDouble("searchLat");
                    destinationLon = bundle.getDouble("searchLon");
                    destinationAddress = bundle.getString("searchterm");
                    if (AppSettings.getEnableZandraTariff()){
                        zandraPrice = 0.0;
                        zandraOutOfZoneDistance = 0.0;
                        zandraOutOfZonePrice = 0.0;
                        zandraInZonePrice = 0.0;
                        zandraInZoneDistance = 0.0;
                        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
                        ZandraTariff zandraTariff = new ZandraTariff();
                        zandraTariff.setLatStart(lat);
                        zandraTariff.setLonStart(lon);
                        zandraTariff.setLatEnd(destinationLat);
                        zandraTariff.setLonEnd(destinationLon);
                        sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zandraTariff);
                        //Fixed surcharge for airport addresses
                        if (destinationAddress.contains("AERODROM")){
                            zandraPrice += 500;
                        }
                    }
                    NumberFormat numberFormat = new DecimalFormat("#0.00");

                    String message = getResources().getString(R.string.str_price_information);
                    // The placeholders are filled only when the Zandra tariff is on; "{1}" and
                    // "{2}" both receive zandraPrice.
                    if (AppSettings.getEnableZandraTariff()){
                        message = message.replace("{0}", numberFormat.format(zandraInZoneDistance + zandraOutOfZoneDistance));
                        message = message.replace("{1}", numberFormat.format(zandraPrice));
                        message = message.replace("{2}", numberFormat.format(zandraPrice));
                    }
                }
                break;
        }
    }


    /**
     * Resets the five price fields and sends one ZandraTariff request from pickup to destination;
     * the result arrives later in onResponse, which adds to zandraPrice. Nothing happens when the
     * Zandra tariff setting is off.
     */
    private void getZandraEstimatedPrice() {
        if (AppSettings.getEnableZandraTariff()){
            zandraPrice = 0.0;
            zandraOutOfZoneDistance = 0.0;
            zandraOutOfZonePrice = 0.0;
            zandraInZonePrice = 0.0;
            zandraInZoneDistance = 0.0;
            SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext());
            ZandraTariff zandraTariff = new ZandraTariff();
            zandraTariff.setLatStart(lat);
            zandraTariff.setLonStart(lon);
            zandraTariff.setLatEnd(destinationLat);
            zandraTariff.setLonEnd(destinationLon);
            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zandraTariff);
            //Fixed surcharge for airport addresses
            if (destinationAddress.contains("AERODROM")){
                zandraPrice += 500;
            }
        }
    }
}
