package com.solteno;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solteno.requests.TaxiMessage;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AlternateHost;
import com.solteno.util.AppSettings;
import com.solteno.util.CompanyTariff;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends one TaxiMessage to the taxi server and hands the parsed reply to the listener on the UI
 * thread. The listener always gets a response; a failed exchange gives response code 1.
 */
public class SendMessageTask extends AsyncTask<TaxiMessage, Void, TaxiMessageResponse> {

	private static final String TAG = "SendMessageTask";
	private static final String mServicePath = "/NetCabAppServer.asmx/";
	private static final String mReplyTag = "d";

	/**
	 * host[:port] of the server that gets every message sent without a url of its own. Model
	 * saves and loads it.
	 */
	public static String currentConnection = AppSettings.getHost();

	/**
	 * The user's last known position, read by HelperMethods.getNearestTaxiTime.
	 */
	public static double locationLat;
	public static double locationLon;

	public interface OnTaxiServiceResponseListener {
		void onResponse(TaxiMessage request, TaxiMessageResponse response);
	}

	public interface OnTaxiServiceEkstraListener {
		void onAlternateHostsFilled(ArrayList<AlternateHost> alternateHosts);
		void onAlternateHostChanged();
		void onPriceListUpdated(CompanyTariff companyTariff);
	}

	private OnTaxiServiceResponseListener listener;
	private String url;
	private boolean keepConnection;
	private TaxiMessage request;

	public SendMessageTask(OnTaxiServiceResponseListener listener, Context context) {
		this(listener, context, null, false);
	}

	/**
	 * url is the service base the message goes to instead of currentConnection's: either
	 * "http://host/NetCabAppServer.asmx/" or a bare host[:port]; null means currentConnection.
	 * With keepConnection set, the host of url becomes currentConnection once it has answered,
	 * so the later messages about the same order reach the same server.
	 */
	public SendMessageTask(OnTaxiServiceResponseListener listener, Context context, String url, boolean keepConnection) {
		this.listener = listener;
		this.url = url;
		this.keepConnection = keepConnection;
	}

	private String getBaseUrl() {
		String base;
		if (url == null) {
			base = "http://" + currentConnection + mServicePath;
		} else if (url.startsWith("http")) {
			base = url;
		} else {
			base = "http://" + url + mServicePath;
		}
		return base.endsWith("/") ? base : base + "/";
	}

	@Override
	protected TaxiMessageResponse doInBackground(TaxiMessage... params) {
		request = params[0];
		try {
			URL address = new URL(getBaseUrl() + request.getType(false));
			HttpURLConnection connection = (HttpURLConnection) address.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json; charset=utf-8");

			Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			writer.write(request.toJson());
			writer.close();

			BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr).append("\n");
			streamReader.close();

			// The server wraps each reply as {"d": ...}; a method returning a string may carry
			// its JSON as that string.
			Object reply = new JSONTokener(responseStrBuilder.toString()).nextValue();
			if (reply instanceof JSONObject && ((JSONObject) reply).has(mReplyTag))
				reply = ((JSONObject) reply).get(mReplyTag);
			if (reply instanceof String)
				reply = new JSONTokener((String) reply).nextValue();

			if (keepConnection && url != null)
				currentConnection = new URL(getBaseUrl()).getAuthority();

			if (reply instanceof JSONArray)
				return request.parseResponseFromJsonArray((JSONArray) reply);
			return request.parseResponseFromJson(reply instanceof JSONObject ? (JSONObject) reply : null);
		} catch (Exception e) {
			Log.d(TAG, "Sending " + request.getType(false) + " failed", e);
			return getFailedResponse(request);
		}
	}

	/**
	 * The reply class the request would have produced, so listeners that check its type still
	 * see it, with response code 1.
	 */
	private static TaxiMessageResponse getFailedResponse(TaxiMessage request) {
		TaxiMessageResponse response = null;
		try {
			response = request.parseResponseFromJson(new JSONObject());
		} catch (Exception e) {
			Log.d(TAG, "No reply class for the failed request", e);
		}
		if (response == null)
			response = new LoginResponse();
		response.setResponse(1);
		return response;
	}

	@Override
	protected void onPostExecute(TaxiMessageResponse response) {
		listener.onResponse(request, response);
	}

}
