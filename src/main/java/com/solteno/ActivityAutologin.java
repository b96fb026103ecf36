/*
 * Startup screen that restores saved settings, may take a login e-mail from an incoming deep link,
 * and asks for location permission. After a one-second delay it tries a silent login before moving
 * on to the main screen or the manual login screen. Control runs from onCreate to autoLogin, then
 * through SendMessageTask to onResponse, and on to startMainActivity or startLoginActivity.
 * Permission answers, returns from settings screens and connectivity or location changes from the
 * base class re-enter that chain. The Settings singleton is the shared state: its e-mail, password
 * and login-active flag decide which request is sent and where the user lands.
 */
package com.solteno;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.facebook.applinks.AppLinkData;
import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.dialogs.HapticDialog.HapticDialogButtonType;
import com.solteno.dialogs.HapticDialog.HapticDialogResponse;
import com.solteno.dialogs.HapticDialog.HapticDialogResultListener;
import com.solteno.dialogs.HapticDialog.HapticDialogType;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.model.Model;
import com.solteno.permission.Permission;
import com.solteno.requests.AddExistingUserFromSavedData;
import com.solteno.requests.Login;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;
import com.splunk.mint.Mint;

import java.io.UnsupportedEncodingException;

/**
 * Acts as the SendMessageTask listener for the logins autoLogin sends, so their replies arrive in
 * onResponse.
 */
public class ActivityAutologin extends ActivityConnected
        implements SendMessageTask.OnTaxiServiceResponseListener {
    View llAutoLoginLayout;
    HapticDialog hapticDialog = new HapticDialog(this);
    LoadingDialog loadingDialog = new LoadingDialog(this);
    /**
     * Request code shared by the location-settings and wireless-settings screens; a return with it
     * always goes to startMainActivity, which re-checks network and GPS.
     */
    int requestCodeSettings = 1;
    Permission permission = new Permission(this);
    /**
     * Limits the read-phone-state prompt to one per activity instance, so a refusal leads to a
     * login with an empty device id instead of another prompt.
     */
    boolean phoneStateAsked = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission answer, granted or refused and whatever its request code, restarts the
        // login attempt; autoLogin re-checks what it needs itself.
        autoLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.initialize(this);
        Model.loadModelState(getApplicationContext());

        // The completion callback ignores the fetched data, so this call does not change the
        // screen's flow.
        AppLinkData.fetchDeferredAppLinkData(getApplicationContext(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                }
        );
        // The session key depends on Ekstra mode.
        if(!AppSettings.getEnableEkstraMode()) {
            Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY");
        }else{
            Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_API_KEY_EKSTRA");
        }

        setContentView(R.layout.activity_autologin);
        llAutoLoginLayout = findViewById(R.id.llAutoLoginLayout);

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        Intent intent = getIntent();
        // Deep-link data is read only in Ekstra mode, and before the permission check, so a link's
        // e-mail is already in Settings when autoLogin reads it.
        if (intent != null&& AppSettings.getEnableEkstraMode()){
            Uri url = intent.getData();
            if(url != null){
                // Deep link segments: "un" carries a Base64 encoded e-mail
                String data = url.getSchemeSpecificPart();
                String[] splitedData = data.split("/");
                Settings settings = Settings.getInstance(getApplicationContext());
                // Each segment is a two-letter key, one separator character and a payload;
                // segments of two characters or fewer and keys other than "un" are skipped. For a
                // segment shaped "un=<payload>", the key is "un" and substring(3) starts just
                // after the separator.
                for (String str:splitedData) {
                    if(str.length() > 2){
                        String parDesc = str.substring(0,2);
                        switch (parDesc){
                            case "un":
                                byte[] bytes = Base64.decode(str.substring(3), Base64.DEFAULT);
                                try {
                                    String username = new String(bytes, "UTF-8");
                                    settings.setEmail(username);
                                    // An active login with a non-empty e-mail makes autoLogin take
                                    // the saved-credentials path.
                                    settings.setLoginActive(true);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }
        }



        // Only fine location is requested (code 1340); its answer reaches
        // onRequestPermissionsResult, which calls autoLogin, so both branches end in autoLogin.
        if (permission.lacksPermissions(permissions)) {
            permission.requestMultiplePermissions(permissions, 1340);
        } else {
            autoLogin();
        }
    }

    private void autoLogin() {
        // Runs the check one second later on this thread's looper; each call posts its own attempt
        // and nothing cancels an earlier one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
                Boolean isInternetPresent = connectionDetector.isConnectingToInternet();

                if (isInternetPresent) {
                    // With internet present but mConnected false, this attempt ends without
                    // sending anything or leaving the screen.
                    if (mConnected) {
                        SendMessageTask send = new SendMessageTask(ActivityAutologin.this, getApplicationContext());
                        Settings settings = Settings.getInstance(ActivityAutologin.this);
                        // Saved e-mail plus active login selects a login with stored credentials;
                        // otherwise an anonymous login with empty fields is sent.
                        if (settings.getEmail().length() > 0 && settings.getLoginActive() == true) {
                            registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

                            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            // Three outcomes: permission missing and not yet asked, so it asks and
                            // stops; permission granted, so it logs in with the Android id as
                            // device id; permission missing after one ask, so it falls to the
                            // block below and logs in with an empty id.
                            if (permission.checkReadPhoneStatePermission() == false) {
                                if (!phoneStateAsked) {
                                    // asked once; its answer (1339) runs this again, which logs in with the id or without it
                                    phoneStateAsked = true;
                                    permission.requestPermissionReadPhoneState();
                                    return;
                                }
                            } else {
                                String androidId = new AndroidId(ActivityAutologin.this).getAndroidId();
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new Login().setEmail(settings.getEmail()).setPassword(settings.getPassword()).setImei(androidId).setDeviceType("android"));
                                } else {
                                    // Without GPS no login is sent; startMainActivity then shows
                                    // the GPS prompt if the network is present.
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    startMainActivity();
                                }
                            }
                            // Re-checked instead of using an else so that the already-asked case,
                            // which skips the block above, still sends a login; when the
                            // permission is granted, this block is skipped.
                            if (permission.checkReadPhoneStatePermission() == false) {
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new Login().setEmail(settings.getEmail()).setPassword(settings.getPassword()).setImei("").setDeviceType("android"));
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.hideLoading();
                                    }
                                    startMainActivity();
                                }
                            }
                        } else {
                            // Anonymous login: empty e-mail, password, device id and device type.
                            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new Login().setEmail("").setPassword("").setImei("").setDeviceType(""));
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.hideLoading();
                                }
                                startMainActivity();
                            }
                        }
                    }
                } else {
                    onConnectivityChanged(false);
                }

            }
        }, 1000);
    }

    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
        }
        // Only a successful reply (response 0) to a login whose status is neither 0 nor 3 can lead
        // to manual login, and only in Zandra mode; every other case, including failed or
        // non-login replies, goes to startMainActivity. Example: response 0, status 2, Zandra mode
        // on gives startLoginActivity; the same with Zandra mode off gives startMainActivity.
        if (taxiMessageResponse instanceof LoginResponse) {
            if (taxiMessageResponse.getResponse() == 0) {
                LoginResponse loginResponse = (LoginResponse) taxiMessageResponse;
                if (loginResponse.getLoginStatus() == 0) {//uspesan login
                    startMainActivity();
                } else {
                    if (loginResponse.getLoginStatus() == 3) {
                        startMainActivity();
                    } else {
                              if (AppSettings.getEnableZandraMode()) { //user has to go to manual login
                            startLoginActivity();
                        }else{
                            startMainActivity();
                        }
                    }
                }
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 comes back from either settings screen; 1341 and 1339 both retry the login.
        if (requestCode == requestCodeSettings) {
            startMainActivity();
        } else if (requestCode == 1341) {
            autoLogin();
        } else if (requestCode == 1339) {
            autoLogin();
        }
    }

    private void startMainActivity() {
        Settings settings = Settings.getInstance(this);
        // Re-registers the saved user only when both e-mail and password are non-empty. The
        // request runs in the background and its reply is ignored, so navigation below does not
        // wait for it.
        if (settings != null && settings.getEmail().compareTo("") != 0 && settings.getPassword().compareTo("") != 0) {
            Log.d("ActivityAutoLogin", "AddExistingUserFromSavedData");
            AddExistingUserFromSavedData obj = new AddExistingUserFromSavedData();
            obj.setDeviceToken(new AndroidId(this).getAndroidId())
                    .setDeviceType("android")
                    .setEmail(settings.getEmail())
                    .setPassword(settings.getPassword())
                    .setName(settings.getName())
                    .setSurname(settings.getSurname())
                    .setPhone(settings.getMobile());
            SendMessageTask send = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                @Override
                public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {

                }
            }, this);
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, obj);
        } else {
            Log.d("ActivityAutoLogin", "AddExistingUserFromSavedData skipped");
        }

        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();

        // Navigation needs both network and GPS; otherwise the matching prompt is shown, and its
        // No button calls this method again, which re-checks both.
        if (isInternetPresent) {
            if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // In Zandra mode, a user without an active login goes to manual login. Everyone
                // else reaches MainActivity marked REGISTER_LATER; CLEAR_TOP closes activities
                // above an existing MainActivity in the task, and finish keeps Back from returning
                // here.
                if(AppSettings.getEnableZandraMode() && !Settings.getInstance(getApplicationContext()).getLoginActive()){
                    startLoginActivity();
                }else{
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Globals.EXTRA_CONNECTION_STATE, Globals.REGISTER_LATER);
                startActivity(intent);
                finish();
            }
            } else {
                showGPSDisabledAlertToUser(false);
            }
        } else {
            onConnectivityChanged(false);
        }

    }

    private void startLoginActivity() {
        ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = connectionDetector.isConnectingToInternet();
        // Without internet this does nothing and the screen stays as it is.
        if (isInternetPresent) {
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * When clear is false, the GPS prompt is shown; when it is true, as passed when location turns
     * on, the prompt is hidden and navigation is retried.
     */
    private void showGPSDisabledAlertToUser(boolean clear) {
        if (!clear) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.gps_disabled_alert_message),
                    HapticDialogButtonType.YesNo, new HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialogResponse response, HapticDialogType type) {
                            if (response == HapticDialogResponse.Yes) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The return from location settings arrives in onActivityResult
                                // with requestCodeSettings, which calls startMainActivity to
                                // re-check GPS.
                                startActivityForResult(callGPSSettingIntent, requestCodeSettings);
                            } else if (response == HapticDialogResponse.No) {
                                startMainActivity();
                            }
                        }
                    }, HapticDialogType.DoNothing, llAutoLoginLayout);
        } else {
            hapticDialog.hideHapticDialog();
            startMainActivity();
        }
    }

    @Override
    protected void onConnectivityChanged(boolean state) {
        // When state is false, a network prompt is shown whose Yes opens wireless settings under
        // the same request code as the GPS prompt. When it is true, the prompt is hidden and the
        // user moves on by the same Zandra-mode rule that startMainActivity applies.
        if (!state) {
            hapticDialog.showHapticDialog(getResources().getString(R.string.dialog_error),
                    getResources().getString(R.string.dialog_connectivity_error),
                    HapticDialogButtonType.YesNo, new HapticDialogResultListener() {
                        @Override
                        public void onButtonPressed(HapticDialogResponse response, HapticDialogType type) {
                            if (response == HapticDialogResponse.Yes) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                startActivityForResult(callGPSSettingIntent, requestCodeSettings);
                            } else if (response == HapticDialogResponse.No) {
                                startMainActivity();
                            }
                        }
                    }, HapticDialogType.DoNothing, llAutoLoginLayout);
        } else {
            hapticDialog.hideHapticDialog();
            if(AppSettings.getEnableZandraMode() && !Settings.getInstance(getApplicationContext()).getLoginActive()){
                startLoginActivity();
            }else{
                startMainActivity();
            }
        }
    }

    @Override
    protected void onLocationStateChanged(boolean state) {
        showGPSDisabledAlertToUser(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on autoLogin's saved-credentials path, so it may not be
        // registered here; unregisterReceiver throws in that case and the catch absorbs it.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for CommonUtilities.DISPLAY_MESSAGE_ACTION broadcasts while autoLogin has it
     * registered.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WakeLocker.acquire(ActivityAutologin.this);
            WakeLocker.release();
        }
    };


}
