/*
 * Sends email, password, imei and deviceType under the type Login, all set through chained
 * setters. Both object and array replies are read as LoginResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	private static final String mImeiTag = "imei";
	private static final String mDeviceTypeTag = "deviceType";

	private static final String mType = "Login";

	private String email;
	/**
	 * Each setter returns this. A field that is never set is null, and put leaves its key out.
	 */
	public Login setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	public Login setPassword(String password) {
		this.password = password;
		return this;
	}
	private String imei;
	public Login setImei(String imei) {
		this.imei = imei;
		return this;
	}
	private String deviceType;
	public Login setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// A new object per call means toJson can be repeated after a field changes, with no stale
		// keys.
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		o.put(mImeiTag, imei);
		o.put(mDeviceTypeTag, deviceType);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		LoginResponse response = new LoginResponse();
		response.fromJson(json);
		return response;
	}

	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		LoginResponse response = new LoginResponse();
		response.fromJsonArray(json);
		return response;
	}

}
