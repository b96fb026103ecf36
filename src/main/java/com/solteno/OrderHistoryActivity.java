/*
 * Shows the user's past orders in a list. Each time the screen resumes, it shows a loading dialog
 * and sends an order-history request built from the stored email and password through a background
 * SendMessageTask. The reply comes back in onResponse because the activity registers itself as the
 * task's listener. onResponse hides the dialog, turns each JSON entry into an
 * AppUserOrderHistoryItem and hands the resulting list to a HistoryAdapter on the list view found
 * in onCreate.
 */
package com.solteno;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.LoadingDialog;
import com.solteno.requests.GetOrderHistory;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetOrderHistoryResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends ActivityConnected
        implements SendMessageTask.OnTaxiServiceResponseListener {

    private ListView lv_items = null;
    /**
     * Created with the activity as its context. It is shown in onResume and hidden in onResponse,
     * so each resume pairs one show with one hide once the reply arrives.
     */
    LoadingDialog loadingDialog = new LoadingDialog(this);

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order_history);

        lv_items = (ListView) findViewById(R.id.lst_history_items);


    }

    protected void onResume() {
        super.onResume();
        loadingDialog.showLoading("", null);
        // Runs on every resume, not only on first creation, so returning to this screen reloads
        // the history.
        getOrderHistory();
    }

    public void onBacClick(View view) {
        super.onBackPressed();
    }

    private void getOrderHistory() {
        Settings settings = Settings.getInstance(this);

        SendMessageTask sendMessageTask = new SendMessageTask(this, this.getApplicationContext());
        GetOrderHistory getOrderHistory = new GetOrderHistory();
        getOrderHistory.setEmail(settings.getEmail()).setPassword(settings.getPassword());

        // Uses the thread-pool executor so this request runs alongside other async tasks instead
        // of queueing behind them on the default serial executor.
        sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getOrderHistory);
    }

    @Override
    public void onResponse(TaxiMessage message, TaxiMessageResponse response) {
        if (loadingDialog != null)
            loadingDialog.hideLoading();
        // Replies of any other type are ignored once the dialog is hidden.
        if (response instanceof GetOrderHistoryResponse) {
            GetOrderHistoryResponse history = (GetOrderHistoryResponse) response;
            if (history.getOrderHistoryArray() != null) {
                JSONArray orderHistoryArray = history.getOrderHistoryArray();
                try {
                    ArrayList<AppUserOrderHistoryItem> arr = new ArrayList<AppUserOrderHistoryItem>();
                    for (int i = 0; i < orderHistoryArray.length(); i++) {
                        JSONObject order = orderHistoryArray.getJSONObject(i);
                        AppUserOrderHistoryItem appUserOrderHistoryItem = new AppUserOrderHistoryItem();
                        appUserOrderHistoryItem.Status = order.getInt("Status");
                        appUserOrderHistoryItem.Street = order.getString("Street");
                        String dispatchAt = order.getString("DispatchAt");
                        // Strips the "/Date(" prefix and ")/" suffix, so "/Date(1500000000000)/"
                        // becomes "1500000000000", which Date(long) reads as milliseconds since
                        // the epoch.
                        dispatchAt = dispatchAt.replace("/Date(", "").replace(")/", "");
                        appUserOrderHistoryItem.DispatchAt = new Date(Long.parseLong(dispatchAt));
                        arr.add(appUserOrderHistoryItem);
                    }

                    HistoryAdapter historyAdapter = new HistoryAdapter(this, arr);
                    lv_items.setAdapter(historyAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
