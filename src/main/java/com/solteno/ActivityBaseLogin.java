/*
 * Base screen that retries a login with the saved e-mail and password on every resume until one
 * succeeds, recording the outcome in mActivityState for subclasses. The request goes out through
 * SendMessageTask with a loading dialog shown; onResponse hides the dialog and sets REGISTERED or
 * REGISTER_LATER.
 */
package com.solteno;

import android.os.AsyncTask;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.requests.Login;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

public abstract class ActivityBaseLogin extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {
    /**
     * Starts as NOT_LOGGED_IN so the first onResume always sends a login.
     */
    protected int mActivityState = Globals.NOT_LOGGED_IN;
    LoadingDialog loadingDialog = new LoadingDialog(this);

    @Override
    protected void onResume() {
        // Any state other than REGISTERED, including REGISTER_LATER after a failure, retries; this
        // request carries only e-mail and password, with no device id or type.
        if(mActivityState!= Globals.REGISTERED) {
            SendMessageTask send = new SendMessageTask(ActivityBaseLogin.this, getApplicationContext());
            loadingDialog.showLoading("", null);
            Settings settings = Settings.getInstance(ActivityBaseLogin.this);
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Login().setEmail(settings.getEmail()).setPassword(settings.getPassword()));
        }
        super.onResume();
    }

    @Override
    public void onResponse(TaxiMessage taxiMessage, TaxiMessageResponse taxiMessageResponse) {
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
        }
        // REGISTERED needs both response 0 and login status 0. Any other reply, for example
        // response 0 with status 3, sets REGISTER_LATER, so the next resume tries again.
        if (taxiMessageResponse instanceof LoginResponse) {
            if (taxiMessageResponse.getResponse() == 0) {
                LoginResponse loginResponse = (LoginResponse) taxiMessageResponse;
                if (loginResponse.getLoginStatus() == 0) {//success
                    mActivityState = Globals.REGISTERED;

                } else {
                    mActivityState = Globals.REGISTER_LATER;
                }
            } else {
                mActivityState = Globals.REGISTER_LATER;
            }
        } else {
            mActivityState = Globals.REGISTER_LATER;
        }
    }
}
