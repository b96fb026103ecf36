/*
 * Builds the AddAnonymousAppUserLocallyForEkstra message from a device type and an imei, which are
 * set through chained setters. toJson serialises the two values, and an object reply from the
 * server is read as an AddAnonymousAppUserLocallyForEkstraResponse.
 */
package com.solteno.requests;

import com.solteno.responses.AddAnonymousAppUserLocallyForEkstraResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAnonymousAppUserLocallyForEkstra implements TaxiMessage {

	private static final String mDeviceTypeTag = "deviceType";
	private static final String mImeiTag = "imei";

	private static final String mType = "AddAnonymousAppUserLocallyForEkstra";

	private String deviceType;
	/**
	 * Returns this so the two setters can be chained. A field left unset stays null, and
	 * org.json's put then drops its key from the body.
	 */
	public AddAnonymousAppUserLocallyForEkstra setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		return this;
	}
	private String imei;
	public AddAnonymousAppUserLocallyForEkstra setImei(String imei) {
		this.imei = imei;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mDeviceTypeTag, deviceType);
		o.put(mImeiTag, imei);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		AddAnonymousAppUserLocallyForEkstraResponse response = new AddAnonymousAppUserLocallyForEkstraResponse();
		response.fromJson(json);
		return response;
	}

	/**
	 * An array reply is read only as a plain LoginResponse.
	 */
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		LoginResponse response = new LoginResponse();
		response.fromJsonArray(json);
		return response;
	}

}
