package com.solteno.model;

import com.solteno.responses.LoginResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The addresses that match a typed name, as parallel arrays: index i of street, lat and lon
 * describes the same address. The arrays are never null, since the search screen reads them
 * whatever the result code.
 */
public class GetNearestAddressByNameResponseArray extends LoginResponse {

	private static final String mStreetTag = "Street";
	private static final String mLatTag = "Lat";
	private static final String mLonTag = "Lon";

	private String[] street = new String[0];
	private double[] lat = new double[0];
	private double[] lon = new double[0];

	public String[] getStreet() {
		return street;
	}
	public double[] getLat() {
		return lat;
	}
	public double[] getLon() {
		return lon;
	}

	/**
	 * The addresses come as an array, so an object reply holds none.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		this.response = 3;
	}

	@Override
	public void fromJsonArray(JSONArray json) {
		super.fromJsonArray(json);

		if (response == 0) {
			try {
				String[] street = new String[json.length()];
				double[] lat = new double[json.length()];
				double[] lon = new double[json.length()];
				for (int i = 0; i < json.length(); ++i) {
					JSONObject o = json.getJSONObject(i);
					street[i] = o.getString(mStreetTag);
					lat[i] = o.getDouble(mLatTag);
					lon[i] = o.getDouble(mLonTag);
				}
				this.street = street;
				this.lat = lat;
				this.lon = lon;
			} catch (JSONException e) {
				this.response = 3;
			}
		}
	}

}
