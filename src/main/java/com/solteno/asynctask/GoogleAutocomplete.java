package com.solteno.asynctask;

import android.os.AsyncTask;

import com.solteno.PlaceJSONParser;
import com.solteno.util.AppSettings;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Asks Places autocomplete for suggestions to the typed text, with the same parameters as
 * SearchActivity, and hands the parsed list to the listener together with the request number it
 * was built with.
 */
public class GoogleAutocomplete extends AsyncTask<String, Void, List<HashMap<String, String>>> {

	/**
	 * result is null when the request or the parsing failed.
	 */
	public interface GoogleAutocompleteResult {
		void onResult(int number, List<HashMap<String, String>> result);
	}

	private GoogleAutocompleteResult listener;
	private int requestNumber;

	public GoogleAutocomplete(GoogleAutocompleteResult listener, int requestNumber) {
		this.listener = listener;
		this.requestNumber = requestNumber;
	}

	@Override
	protected List<HashMap<String, String>> doInBackground(String... input) {
		HttpURLConnection urlConnection = null;
		try {
			// Ranked by distance from the configured default point and kept within the configured
			// radius around it.
			String strParameters = "input=" + URLEncoder.encode(input[0], "utf-8")
					+ "&rankby=distance"
					+ "&location=" + AppSettings.getDefaultLat() + "," + AppSettings.getDefaultLon()
					+ "&radius=" + AppSettings.getGoogleSearchRadius()
					+ "&language=" + Locale.getDefault().getLanguage()
					+ "&strictbounds"
					+ "&key=" + AppSettings.getGoogleMapsApiKey();

			URL url = new URL(AppSettings.getGooglePlacesBaseUrl() + "autocomplete/json?" + strParameters);
			urlConnection = (HttpURLConnection) url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();

			return new PlaceJSONParser().parse(new JSONObject(sb.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(List<HashMap<String, String>> result) {
		listener.onResult(requestNumber, result);
	}
}
