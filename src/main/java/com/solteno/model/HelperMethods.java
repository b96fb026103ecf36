/*
 * Client calls to the taxi web service at the host held in SendMessageTask.currentConnection, plus
 * a helper that adds an extra user id to outgoing JSON. Each network method builds an endpoint URL
 * and opens a POST connection with 5-second connect and read timeouts. Some also write a JSON
 * body. Each then reads the whole reply and takes fields from the "d" object that wraps the
 * service result. None of them throws: failures are logged and the caller gets a fallback value,
 * so results may be unfilled. The calls block until a reply arrives or a timeout ends them.
 */
package com.solteno.model;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.solteno.SendMessageTask;
import com.solteno.Settings;
import com.solteno.util.AppSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperMethods {
	/**
	 * Fetches the default tariff with an empty POST body. Fields are set in order, so if a key
	 * such as PriceKm is missing, the earlier setters have already run and the returned Tariff is
	 * partly filled. On a connection failure it keeps whatever the Tariff constructor set.
	 */
	public static Tariff getDefaultTariff() {
		Tariff tariff = new Tariff();
		String urlMethod = String.format("http://%s/NetCabAppServer.asmx/GetDefaultTariff",
				SendMessageTask.currentConnection);

		try {
			URL url = new URL(urlMethod);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json; charset=utf-8");
			connection.connect();

			// Each line is read without its terminator and rejoined with "\n"; the JSON parser
			// ignores these line breaks.
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8);

			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr).append("\n");
			streamReader.close();

			// Replies arrive wrapped as {"d": ...}, so every tariff field is read from that inner
			// object.
			JSONObject responseJObj = new JSONObject(responseStrBuilder.toString());
			JSONObject tariffJObj = responseJObj.getJSONObject("d");
			tariff.setIdTariff(tariffJObj.getInt("IdTariff"));
			tariff.setTariffName(tariffJObj.getString("TariffName"));
			tariff.setPriceKm(tariffJObj.getDouble("PriceKm"));
			tariff.setStartFee(tariffJObj.getDouble("StartFee"));
			tariff.setWaitTimeHour(tariffJObj.getDouble("WaitTimeHour"));
			tariff.setDefault(tariffJObj.getBoolean("IsDefault"));

		} catch (Exception ex) {
			Log.d("err", "getDefaultTariff", ex);
		}
		return tariff;
	}

	/**
	 * Asks the service for a route summary between two points, sending the coordinate strings
	 * exactly as given. A failure midway leaves the summary partly set: a missing TotalTime key,
	 * for example, leaves StartPoint and EndPoint filled and the time at its constructor value.
	 */
	public static RouteSummary getRouteSummaryBetweenPoints(String startLat, String startLon, String endLat, String endLon) {
		RouteSummary routeSummary = new RouteSummary();
		String urlMethod = String.format("http://%s/NetCabAppServer.asmx/GetRouteSummaryBetweenPoints",
				SendMessageTask.currentConnection);

		try {
			URL url = new URL(urlMethod);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			// Output must be enabled before getOutputStream is called, or the JSON body cannot be
			// written.
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json; charset=utf-8");

			String jsonString = new JSONObject()
					.put("startLat", startLat)
					.put("startLon", startLon)
					.put("endLat", endLat)
					.put("endLon", endLon)
					.toString();

			OutputStream outputStream = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(jsonString);
			writer.flush();
			// Closing the writer flushes the body; the reply is read only after the whole request
			// has been sent.
			writer.close();
			outputStream.close();

			BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8);

			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr).append("\n");
			streamReader.close();

			JSONObject responseJObj = new JSONObject(responseStrBuilder.toString());
			routeSummary.setStartPoint(responseJObj.getJSONObject("d").getString("StartPoint"));
			routeSummary.setEndPoint(responseJObj.getJSONObject("d").getString("EndPoint"));
			routeSummary.setTotalTime(responseJObj.getJSONObject("d").getInt("TotalTime"));
			routeSummary.setTotalDistance(responseJObj.getJSONObject("d").getInt("TotalDistance"));
		} catch (Exception ex) {
			Log.d("err", "getRouteSummaryBetweenPoints", ex);
		}
		return routeSummary;
	}

	/**
	 * Estimates how many minutes the nearest of up to five taxis needs to reach the user, whose
	 * position comes from SendMessageTask.locationLat and locationLon. It returns 3 when anything
	 * fails. That includes a null array or a null element, because the resulting
	 * NullPointerException is thrown inside the try.
	 */
	public static int getNearestTaxiTime(Location[] locations) {
		int minuteInt = 3;
		String urlMethod = String.format("http://%s/NetCabAppServer.asmx/GetClosestPointDrivingTime",
				SendMessageTask.currentConnection);

		try {
			URL url = new URL(urlMethod);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-type", "application/json; charset=utf-8");

			String startLat = Double.toString(SendMessageTask.locationLat);
			String startLon = Double.toString(SendMessageTask.locationLon);
			String lat1 = "";
			String lon1 = "";
			String lat2 = "";
			String lon2 = "";
			String lat3 = "";
			String lon3 = "";
			String lat4 = "";
			String lon4 = "";
			String lat5 = "";
			String lon5 = "";
			// Only the first five locations are sent. Unused slots go out as empty strings, and
			// any locations beyond the fifth are ignored.
			if (locations.length >= 1) {
				lat1 = Double.toString(locations[0].getLatitude());
				lon1 = Double.toString(locations[0].getLongitude());
			}
			if (locations.length >= 2) {
				lat2 = Double.toString(locations[1].getLatitude());
				lon2 = Double.toString(locations[1].getLongitude());
			}
			if (locations.length >= 3) {
				lat3 = Double.toString(locations[2].getLatitude());
				lon3 = Double.toString(locations[2].getLongitude());
			}
			if (locations.length >= 4) {
				lat4 = Double.toString(locations[3].getLatitude());
				lon4 = Double.toString(locations[3].getLongitude());
			}
			if (locations.length >= 5) {
				lat5 = Double.toString(locations[4].getLatitude());
				lon5 = Double.toString(locations[4].getLongitude());
			}

			String jsonString = new JSONObject()
					.put("startLat", startLat)
					.put("startLon", startLon)
					.put("lat1", lat1)
					.put("lon1", lon1)
					.put("lat2", lat2)
					.put("lon2", lon2)
					.put("lat3", lat3)
					.put("lon3", lon3)
					.put("lat4", lat4)
					.put("lon4", lon4)
					.put("lat5", lat5)
					.put("lon5", lon5)
					.toString();

			OutputStream outputStream = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(jsonString);
			writer.flush();
			writer.close();
			outputStream.close();

			BufferedReader streamReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8);

			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr).append("\n");
			streamReader.close();

			JSONObject responseJObj = new JSONObject(responseStrBuilder.toString());
			int time = responseJObj.getInt("d"); // in seconds
			// Whole minutes plus one. For example, 150 s gives 2 + 1 = 3, and 120 s also gives 3.
			// The estimate never rounds down and is at least 1 for a non-negative time.
			minuteInt = time / 60 + 1; // in minutes
		} catch (Exception ex) {
			Log.e("err", "getNearestTaxiTime", ex);
		}

		return minuteInt;
	}

	/**
	 * Adds ekstraIdAppUser to the given object in place and returns that same object. This happens
	 * only when ekstra mode is on and the stored id is positive; otherwise the JSON passes through
	 * unchanged. A failed put is printed and ignored.
	 */
	static JSONObject mangleJSONWithEkstraCredentials(JSONObject json, Context context) {
		if (AppSettings.getEnableEkstraMode()) {
			int idAppUser = Settings.getInstance(context).getEkstraIdAppUser();
			if (idAppUser > 0)
				try {
					json.put("ekstraIdAppUser", idAppUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

		return json;
	}
}
