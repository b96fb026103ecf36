/*
 * Keeps the server's record of this device's Firebase messaging token up to date. The framework
 * calls attachBaseContext first, which stores the context and builds the Permission helper.
 * onTokenRefresh then either asks for the phone state permission or reads the device id. It passes
 * the token and id to sendRegistrationToServer, which sends them as an UpdateFirebaseInstanceId
 * request and only logs the outcome.
 */
package com.solteno.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solteno.SendMessageTask;
import com.solteno.permission.Permission;
import com.solteno.requests.TaxiMessage;
import com.solteno.requests.UpdateFirebaseInstanceId;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UpdateFirebaseInstanceIdResponse;
import com.solteno.util.AndroidId;
import com.solteno.util.AppSettings;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceIDSvc";
    /**
     * Set only in attachBaseContext; onTokenRefresh tests it for null before it uses the
     * permission helper.
     */
    private Context ctx;
    Permission permission;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ctx = newBase;
        // Created here rather than at the field because the helper needs the base context, which
        // exists only from this call on.
        permission = new Permission(ctx);
    }

    /**
     * Called when the InstanceID token is refreshed. If the phone state permission is missing it is
     * requested, otherwise the token is sent to the server together with the device id.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Reads a static that AppSettings.initialize fills in; before that it is false and every
        // refresh is ignored.
        if(AppSettings.getEnableMessagingAndPushNotifications()) {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // When the permission is missing, the token is not sent during this refresh; only the
            // permission request is made.
            if(ctx != null && !permission.checkReadPhoneStatePermission()) {
                permission.requestPermissionReadPhoneState();
            } else {
                AndroidId androidIdReader = new AndroidId(ctx);
                String androidId = androidIdReader.getAndroidId();

                Log.d(TAG, "Refreshed token: " + refreshedToken);

                sendRegistrationToServer(refreshedToken, androidId, ctx);
            }
        }
    }

    /**
     * Sends the token together with the device id to the taxi server.
     *
     * @param refreshedToken The new token.
     */
    public static void sendRegistrationToServer(final String refreshedToken, String androidId, Context ctx) {
        // A null device id means no request is sent and nothing is logged.
        if(androidId != null) {
            SendMessageTask sendMessageTask = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                @Override
                public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
                    if (response instanceof UpdateFirebaseInstanceIdResponse) {
                        UpdateFirebaseInstanceIdResponse resp = (UpdateFirebaseInstanceIdResponse) response;

                        if (resp.Success) {
                            Log.d(TAG, "FirebaseInstanceID updated with " + refreshedToken);
                        } else {
                            Log.d(TAG, "Failed to update FirebaseInstanceID");
                        }

                    } else {
                        Log.d(TAG, "Failed to update FirebaseInstanceID");
                    }
                }
            }, ctx);

            TaxiMessage updateFirebaseInstanceId = new UpdateFirebaseInstanceId(androidId, refreshedToken);

            // Runs on the shared thread pool rather than the serial default, so it need not wait
            // behind other AsyncTasks; the listener above gets the reply.
            sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateFirebaseInstanceId);
        }
    }
}
