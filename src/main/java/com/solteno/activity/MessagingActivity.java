/*
 * Shows the messages of the current ride and sends new ones to the driver. onCreate copies the
 * target id from MainActivity into a static field and loads the list at once. Each send runs a
 * SendMessageToCurrentDriver request and, on success, reloads the whole list through
 * retrieveMessagesForCurrentRide. A reload replaces the adapter, scrolls to the last row, resets
 * the stored unread counter to zero and broadcasts that locally. Both requests run on
 * SendMessageTask with inline listeners.
 */
package com.solteno.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.solteno.MainActivity;
import com.solteno.SendMessageTask;
import com.solteno.itemadapter.MessagingAdapter;
import com.solteno.requests.GetMessagesForCurrentRide;
import com.solteno.requests.SendMessageToCurrentDriver;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetMessagesForCurrentRideResponse;
import com.solteno.responses.SendMessageToDriverResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

public class MessagingActivity extends ActivityConnected {

    /**
     * Replaced on each reload rather than updated in place; scrollMyListViewToBottom reads it, and
     * it stays null until the first list arrives.
     */
    MessagingAdapter adapter = null;
    /**
     * Static, so it is shared by every instance and overwritten by each onCreate; it is kept as
     * text and parsed back to an int for sends.
     */
    public static String idTarget;

    // controls
    private ListView lstMessages;
    private EditText txbMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied before the first load below, which needs it.
        idTarget = Integer.toString(MainActivity.idTarget);

        setContentView(R.layout.activity_messaging);
        lstMessages = (ListView) findViewById(R.id.lst_messages);
        txbMessage = (EditText) findViewById(R.id.txb_message);
        // Within this class, later loads happen only after a successful send.
        retrieveMessagesForCurrentRide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Has the (View) form used for a layout click and behaves like pressing back.
     */
    public void onBacClick(View v){
        onBackPressed();
    }

    public void onSendClick(View v) {
        // retrieve message from edit text
        String message = txbMessage.getText().toString();
        // The field is cleared before sending; a failed send puts the text back.
        txbMessage.setText("");

        // Focus is dropped and the keyboard hidden before the request goes out;
        // hideSoftInputFromWindow needs the field's window token.
        txbMessage.clearFocus();

        InputMethodManager inputManager = (InputMethodManager)
                getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(txbMessage.getWindowToken(), 0);
        }

        // send the message to the driver
        sendTextToDriver(message);
    }

    private void sendTextToDriver(final String message) {
        SendMessageTask task = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
            @Override
            public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
                // Only a successful send triggers a reload. A failed send puts the message back
                // in front of whatever was typed since.
                if (response instanceof SendMessageToDriverResponse &&
                        ((SendMessageToDriverResponse) response).Success)
                    retrieveMessagesForCurrentRide();
                else
                    txbMessage.getText().insert(0, message);
            }
        }, getApplicationContext());

        SendMessageToCurrentDriver request = new SendMessageToCurrentDriver();
        // idTarget was built with Integer.toString in onCreate, but because it is public and
        // static, any value written to it elsewhere must still parse as an int here.
        request.setIdTarget(Integer.parseInt(idTarget));
        request.setMessage(message);

        // Runs on the shared thread pool, so a send and a reload can be in flight at the same
        // time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    public void retrieveMessagesForCurrentRide()
    {
        SendMessageTask task = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
            @Override
            public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
                // A response of any other type, or one with a null list, is ignored, and the old
                // adapter and unread counter are kept.
                if (response instanceof GetMessagesForCurrentRideResponse) {
                    GetMessagesForCurrentRideResponse messagesResponse = (GetMessagesForCurrentRideResponse)response;

                    if (messagesResponse.MessagingList != null) {
                        adapter = new MessagingAdapter(getApplicationContext(), messagesResponse.MessagingList);
                        // The adapter is built here but attached inside runOnUiThread, where views
                        // may be touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lstMessages.setAdapter(adapter);
                                scrollMyListViewToBottom();
                            }
                        });

                        // We have also read the messages from the server, therefore we also
                        // set the number of unread messages to zero.
                        SharedPreferences sp =
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor spe = sp.edit();
                        // The unread count lives under "msgs_unread" in the default shared
                        // preferences; apply writes it asynchronously.
                        spe.putInt("msgs_unread", 0);
                        spe.apply();

                        // Local broadcast with action "NOW" whose "messageReceived" extra is the
                        // array {"", "0"}; only receivers registered with LocalBroadcastManager in
                        // this process get it.
                        Intent changeMessageButton = new Intent();
                        changeMessageButton.putExtra(
                                "messageReceived", new String[]{"", "0"});
                        changeMessageButton.setAction("NOW");
                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                sendBroadcast(changeMessageButton);
                    }
                }
            }
        }, getApplicationContext());

        GetMessagesForCurrentRide request = new GetMessagesForCurrentRide();
        // This request takes the id as the String itself, unlike the send request.
        request.setIdTarget(idTarget);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }


    private void scrollMyListViewToBottom() {
        if (lstMessages != null && adapter != null) {
            // Posted to the list's message queue, so it runs after setAdapter has returned. With
            // 12 messages row 11 is selected; an empty list gives index -1.
            lstMessages.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    lstMessages.setSelection(adapter.getCount() - 1);
                }
            });
        }
    }
}
