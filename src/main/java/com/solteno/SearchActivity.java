/*
 * Lets the user pick an address by typing. Each text change or search press sends a
 * nearest-address-by-name request to the taxi service; when that yields no streets and Google
 * search is enabled, a Google Places autocomplete query runs and ParserTask parses its JSON. Each
 * task captures the counter sentSearchRequest when created and compares it when its result
 * arrives, so only the latest request fills the list. Tapping a suggestion puts its text and
 * coordinates into an intent, returns it as this activity's result and finishes.
 */
package com.solteno;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solteno.activity.ActivityConnected;
import com.solteno.dialogs.HapticDialog;
import com.solteno.model.AddressSuggestionArrayAdapter;
import com.solteno.model.GetNearestAddressByNameResponseArray;
import com.solteno.requests.GetNearestAddressByName;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AppSettings;
import com.galdavex.netcab.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SearchActivity extends ActivityConnected implements SendMessageTask.OnTaxiServiceResponseListener {
    private static final String TAG = "SearchActivity";
    private ClipboardManager clipboard;

    AutoCompleteTextView editText;
    Intent intent;
    ImageButton searchButton;
    ListView listview;

    PlacesTaskGoogle placesTaskGoogle;
    EditText focusedEditText;
    private Boolean loginActive;

    /**
     * Search counter, bumped on the UI thread by every text change and by every ParserTask start.
     * Tasks compare it with their captured value to decide whether their reply is still the
     * newest.
     */
    int sentSearchRequest = 0;
    private Boolean is_destination_address;
    LinearLayout llSearchActivityLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The launching intent must carry extras; a missing "maintosearch" or
        // "is_destination_address" key reads as false.
        loginActive = getIntent().getExtras().getBoolean("maintosearch");

        // When true, the chosen address is added to the original launch intent; otherwise a new
        // MainActivity intent carrying a loginactive flag is returned.
        is_destination_address = getIntent().getExtras().getBoolean("is_destination_address");
        setContentView(R.layout.activity_search);


        llSearchActivityLayout = (LinearLayout) findViewById(R.id.llSearchActivityLayout);
        // Fires after every layout pass, so the system UI is hidden again whenever the layout
        // changes, for example when the keyboard opens.
        llSearchActivityLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                hideSystemUIWithDelay();
            }
        });

        editText = (AutoCompleteTextView) findViewById(R.id.searchetEmail);
        searchButton = (ImageButton) findViewById(R.id.imageButton1);
        listview = (ListView) findViewById(R.id.listView1);
        // A threshold of 1 lets the auto-complete view react from the first typed character.
        editText.setThreshold(1);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (new ConnectionDetector(SearchActivity.this.getApplicationContext())
                        .isConnectingToInternet()) {
                    // Bumping the counter before the request is built gives the new task a number
                    // no older task holds. For example, typing "ab" sends requests numbered 1 and
                    // 2; if reply 1 arrives after request 2 was sent, 1 != 2 and reply 1 is
                    // dropped.
                    sentSearchRequest++;
                    getAddressByString(s.toString());
                } else {
                    showAlertDialog(
                            "No Internet Connection",
                            "You don't have internet connection.");
                }
            }
        });

        searchButton.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // The search button sends the trimmed text without bumping the counter, so its
                // task takes the current number.
                if (new ConnectionDetector(SearchActivity.this.getApplicationContext())
                        .isConnectingToInternet())
                    getAddressByString(editText.getText().toString().trim());
                else
                    showAlertDialog(
                            "No Internet Connection",
                            "You don't have internet connection.");
            }

        });
    }

    /**
     * Replaces the default context menu items with Paste and Copy, each using the pressed view's
     * id as its item id.
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle("Edit Text");
        menu.clear();
        menu.add(0, view.getId(), 0, "Paste");
        menu.add(0, view.getId(), 0, "Copy");
    }

    /**
     * Acts on whichever view currently has focus. A focused view that is not an EditText throws
     * ClassCastException, which is caught, and the method still returns true.
     */
    public boolean onContextItemSelected(MenuItem item) {
        try {
            focusedEditText = (EditText) this.getCurrentFocus();
            if (item.getTitle() == "Paste") {
                String strFocusedEditText = focusedEditText.getText()
                        .toString();
                if (clipboard.hasPrimaryClip()) {
                    // Paste appends the clipboard text to the end of the existing text rather than
                    // inserting it at the cursor.
                    focusedEditText.setText(strFocusedEditText
                            + copyFromClipboard());
                }

            } else if (item.getTitle() == "Copy") {
                copyToClipboard("editText", focusedEditText.getText()
                        .toString());
            } else {
                // Any other item is passed on to other handlers by returning false.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void copyToClipboard(String label, String text) {
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    private CharSequence copyFromClipboard() {
        ClipData clipData = clipboard.getPrimaryClip();
        // Only the first clip item is used; coerceToText turns non-text items, such as URIs, into
        // text.
        ClipData.Item item = clipData.getItemAt(0);
        return item.coerceToText(getApplicationContext());
    }

    /**
     * Reads the whole response body line by line and joins the lines without separators. data is
     * assigned only after a full read, so any error while connecting or reading returns an empty
     * string. Only an IOException from closing the stream in finally can escape.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * thisRequest is captured when this task is constructed, which happens when a taxi-service
     * reply has no streets.
     */
    private class PlacesTaskGoogle extends AsyncTask<String, Void, String> {
        int thisRequest = sentSearchRequest;

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                Log.d("SearchActivityRevGeo", "SearchActivity: GoogleMaps");
                String apiKey = AppSettings.getGoogleMapsApiKey();
                // COMPOSE INPUT PARAMETERS
                String strInput;
                try {
                    // Encoding keeps spaces and symbols in the typed text from breaking the query
                    // string; for example, "Main St" becomes "Main+St".
                    strInput = "input=" + URLEncoder.encode(url[0], "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    strInput = "";
                    e1.printStackTrace();
                }

                // Biases results to the configured default location and radius; strictbounds
                // limits them to that area, and the language follows the device locale.
                String strLocation = "location=" + AppSettings.getDefaultLat() + "," + AppSettings.getDefaultLon();
                String strRadius = "radius=" + AppSettings.getGoogleSearchRadius();
                String strParameters = strInput + "&&" + "rankby=distance" + "&" + strLocation + "&" + strRadius;
                strParameters += "&language=" + Locale.getDefault().getLanguage();
                strParameters += "&strictbounds";
                strParameters += "&key=" + apiKey;

                // compose request
                String strUrl = AppSettings.getGooglePlacesBaseUrl() + "autocomplete/json?" + strParameters;
                // the API key is masked in the log
                Log.d(TAG, strUrl.replace("&key=" + apiKey, "&key=***"));
                // download data
                try {
                    // On failure data stays empty, and that empty string is still handed to
                    // ParserTask, where the JSON parse fails.
                    data = downloadUrl(strUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }


        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // Parses only if no newer search has been issued since this task was created.
            if (thisRequest == sentSearchRequest) {
                ParserTask parserTask = new ParserTask();
                if (string != null) {
                    parserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, string);
                }
            }

        }
    }

    /**
     * Sends the name lookup through an anonymous SendMessageTask that handles its own result
     * inline, so the activity's onResponse is not involved.
     */
    private void getAddressByString(String s) {

        SendMessageTask sendMessageTask = new SendMessageTask(this, getApplicationContext()) {

            // Captured at construction, which is after onTextChanged's increment, so it equals the
            // counter as of this request.
            int thisRequest = sentSearchRequest;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected TaxiMessageResponse doInBackground(TaxiMessage... params) {
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(final TaxiMessageResponse response) {
                super.onPostExecute(response);
                Log.d(TAG, "RESPONSE: thisRequest:" + thisRequest + ", sentSearchRequest: " + sentSearchRequest);
                if (thisRequest == sentSearchRequest) {
                    final GetNearestAddressByNameResponseArray streets = (GetNearestAddressByNameResponseArray) response;

                    if (streets != null) {
                        // NO RESULTS
                        if (streets.getStreet().length == 0 && AppSettings.getUseGoogleSearch()) {
                            PlacesTaskGoogle placesTaskGoogle = new PlacesTaskGoogle();
                            placesTaskGoogle.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
                            return;
                        }
                        AddressSuggestionArrayAdapter adapter = new AddressSuggestionArrayAdapter(getBaseContext(), streets);

                        // Assign adapter to ListView
                        listview.setAdapter(adapter);
                        // listen for selection
                        listview.setTextFilterEnabled(true);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView parent, View view, int position, long id) {
                                Intent myIntent;
                                TextView tv = null;
                                if (view instanceof TextView) {
                                    tv = (TextView) view;
                                } else {
                                    tv = ((TextView) (view.findViewById(R.id.text1)));
                                }
                                // The code reads each row's tag as an array of strings: latitude
                                // at index 1, longitude at 2 and display text at 3. Indexes 1 and
                                // 2 must parse with Double.parseDouble.
                                Object[] rowTag = (Object[]) tv.getTag();

                                if (is_destination_address) {
                                    // Reusing the launch intent returns the caller's original
                                    // extras together with the new ones.
                                    Intent intent = getIntent();
                                    intent.putExtra("searchterm", rowTag[3].toString());
                                    intent.putExtra("searchLat", Double.parseDouble(rowTag[1].toString()));
                                    intent.putExtra("searchLon", Double.parseDouble(rowTag[2].toString()));
                                    intent.putExtra("showSearchedAddress", true);
                                    intent.putExtra("dontRefreshAfterScroll", true);
                                    // When this activity is embedded, the result
                                    // is set on the parent.
                                    if (getParent() == null)
                                        setResult(RESULT_OK, intent);
                                    else
                                        getParent().setResult(RESULT_OK, intent);
                                    finish();
                                } else {

                                    myIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    myIntent.putExtra("searchterm", rowTag[3].toString());
                                    myIntent.putExtra("searchLat", Double.parseDouble(rowTag[1].toString()));
                                    myIntent.putExtra("searchLon", Double.parseDouble(rowTag[2].toString()));
                                    myIntent.putExtra("showSearchedAddress", true);
                                    myIntent.putExtra("dontRefreshAfterScroll", true);
                                    // Passes the login state received at launch back to
                                    // MainActivity.
                                    if (loginActive) {
                                        myIntent.putExtra("loginactive", true);
                                    } else {
                                        myIntent.putExtra("loginactive", false);
                                    }

                                    // Unlike the destination branch, this result is always set on
                                    // this activity itself, even when it is embedded.
                                    SearchActivity.this.setResult(RESULT_OK, myIntent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        };

        GetNearestAddressByName req = new GetNearestAddressByName();
        req.setAddress(s);
        sendMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
    }

    /**
     * The button listener does nothing, so the dialog only informs the user and closes.
     */
    public void showAlertDialog(String title, String message) {
        HapticDialog hapticDialog = new HapticDialog(this);
        hapticDialog.showHapticDialog(title, message, HapticDialog.HapticDialogButtonType.Confirm, new HapticDialog.HapticDialogResultListener() {
            @Override
            public void onButtonPressed(HapticDialog.HapticDialogResponse response, HapticDialog.HapticDialogType dialogType) {

            }
        }, HapticDialog.HapticDialogType.DoNothing);
    }

    /**
     * Parses a Places autocomplete reply into a list of string maps and shows them. Coordinates
     * are found by geocoding only after a row is tapped.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject jObject;

        @Override
        protected void onPreExecute() {
            // Starting a parse bumps the counter, so any Places reply still in flight fails its
            // check and is not parsed over this one. It is bumped here, on the UI thread, so that
            // a keystroke made while the parse runs keeps the newer number.
            sentSearchRequest++;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                // Any parse failure leaves places null, and that null is what onPostExecute
                // receives.
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // No staleness check runs here, so the parsed result always replaces the list.
            AddressSuggestionArrayAdapter adapter = new AddressSuggestionArrayAdapter(getBaseContext(), result);

            // Assign adapter to ListView
            listview.setAdapter(adapter);
            // listen for selection
            listview.setTextFilterEnabled(true);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    TextView tv;
                    TextView tvSub = null;
                    Intent myIntent;
                    // Plain text rows have no sub-address. Composite rows add the sub-address
                    // after a space; for example, "Main Street" and "North" give "Main Street
                    // North".
                    if (view instanceof TextView) {
                        tv = (TextView) view;
                    } else {
                        tv = ((TextView) (view.findViewById(R.id.text1)));
                        tvSub = ((TextView) (view.findViewById(R.id.tvSubAddress)));
                    }

                    if (is_destination_address) {
                        Intent intent = getIntent();
                        intent.putExtra("searchterm", tv.getText()
                                + (tvSub != null ? (" " + tvSub.getText().toString()) : ""));
                        intent.putExtra("showSearchedAddress", true);
                        intent.putExtra("dontRefreshAfterScroll", true);
                        if (loginActive) {
                            intent.putExtra("loginactive", true);
                        } else {
                            intent.putExtra("loginactive", false);
                        }
                        // Asks for at most one match for the combined text. If none is found or
                        // the lookup throws IOException, the result carries no searchLat or
                        // searchLon.
                        Geocoder geoCoder = new Geocoder(getBaseContext());
                        try {
                            List<Address> addresses = geoCoder
                                    .getFromLocationName(tv.getText().toString()
                                            + (tvSub != null ? (" " + tvSub
                                            .getText().toString())
                                            : ""), 1);
                            if (addresses != null && addresses.size() > 0) {
                                double dLat = addresses.get(0).getLatitude();
                                double dLon = addresses.get(0).getLongitude();
                                intent.putExtra("searchLat", dLat);
                                intent.putExtra("searchLon", dLon);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // An embedding parent receives the result instead of this activity.
                        if (getParent() == null)
                            setResult(RESULT_OK, intent);
                        else
                            getParent().setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        myIntent = new Intent(
                                getApplicationContext(),
                                MainActivity.class);
                        myIntent.putExtra("searchterm", tv.getText()
                                + (tvSub != null ? (" " + tvSub.getText().toString()) : ""));
                        myIntent.putExtra("showSearchedAddress", true);
                        myIntent.putExtra("dontRefreshAfterScroll", true);
                        if (loginActive) {
                            myIntent.putExtra("loginactive", true);
                        } else {
                            myIntent.putExtra("loginactive", false);
                        }
                        Geocoder geoCoder = new Geocoder(getBaseContext());
                        try {
                            List<Address> addresses = geoCoder
                                    .getFromLocationName(tv.getText().toString()
                                            + (tvSub != null ? (" " + tvSub
                                            .getText().toString()) : ""), 1);
                            if (addresses != null && addresses.size() > 0) {
                                double dLat = addresses.get(0).getLatitude();
                                double dLon = addresses.get(0).getLongitude();
                                myIntent.putExtra("searchLat", dLat);
                                myIntent.putExtra("searchLon", dLon);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Unlike the taxi-service branch, this one also routes the result to an
                        // embedding parent.
                        if (getParent() == null)
                            setResult(RESULT_OK, myIntent);
                        else
                            getParent().setResult(RESULT_OK, myIntent);
                        finish();
                    }
                }
            });
        }
    }

    // EMPTY FUNCTION TO SATISFY INTERFACE USAGE
    @Override
    public void onResponse(TaxiMessage message, TaxiMessageResponse response) {
        //mechanism not used here
    }

    /**
     * Wired from the layout; it goes through onBackPressed, which only defers to the default
     * behaviour.
     */
    public void onBacClick(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The activity is finished before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes without setting a result, so the caller gets RESULT_CANCELED unless a result was set
     * earlier.
     */
    public void onBPressed()
    {
        finish();
    }
}
