package com.solteno;

import android.os.AsyncTask;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.requests.Login;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

public abstract class ActivityBaseLogin extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {
    protected int mActivityState = 0;
    LoadingDialog loadingDialog = new LoadingDialog(this);

    @Override
    protected void onResume() {
        if(mActivityState!= 5) {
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
        if (taxiMessageResponse instanceof LoginResponse) {
            if (taxiMessageResponse.getResponse() == 0) {
                LoginResponse loginResponse = (LoginResponse) taxiMessageResponse;
                if (loginResponse.getLoginStatus() == 0) {//success
                    mActivityState = 5;

                } else {
                    mActivityState = 4;
                }
            } else {
                mActivityState = 4;
            }
        } else {
            mActivityState = 4;
        }
    }
}
