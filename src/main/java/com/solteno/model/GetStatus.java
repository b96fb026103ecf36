/*
 * Builds the GetStatus request. Chained setters fill the account, isnotify, language, imei and
 * anonymous-order values, and toJson writes them under fixed keys. The object is then passed
 * through HelperMethods.mangleJSONWithEkstraCredentials with the constructor's context before it
 * is serialized. An object reply is read into a GetStatusResponse.
 */
package com.solteno.model;

import android.content.Context;

import com.solteno.requests.TaxiMessage;
import com.solteno.responses.GetStatusResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatus implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	private static final String mIsnotifyTag = "isnotify";
	private static final String mLanguageTag = "language";
	private static final String mImeiTag = "imei";
	private static final String mEnableAnonymousOrdersTag = "enableAnonymousOrders";

	private static final String mType = "GetStatus";

	private Context context;

	private String email;
	public GetStatus setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	public GetStatus setPassword(String password) {
		this.password = password;
		return this;
	}
	/**
	 * Kept as a String, so it is sent as JSON text rather than a boolean, and left out while null.
	 */
	private String isnotify;
	public GetStatus setIsnotify(String isnotify) {
		this.isnotify = isnotify;
		return this;
	}
	private String language;
	public GetStatus setLanguage(String language) {
		this.language = language;
		return this;
	}
	private String imei;
	public GetStatus setImei(String imei) {
		this.imei = imei;
		return this;
	}
	private boolean enableAnonymousOrders;
	public GetStatus setEnableAnonymousOrders(boolean enableAnonymousOrders) {
		this.enableAnonymousOrders = enableAnonymousOrders;
		return this;
	}

	/**
	 * Stores the context for toJson; every other field stays null or false until its setter runs.
	 */
	public GetStatus(Context context) {
		this.context = context;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		o.put(mIsnotifyTag, isnotify);
		o.put(mLanguageTag, language);
		o.put(mImeiTag, imei);
		// The only primitive field here, so the one key written even when nothing was set.
		o.put(mEnableAnonymousOrdersTag, enableAnonymousOrders);
		return HelperMethods.mangleJSONWithEkstraCredentials(o, context).toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		// An object reply is parsed by GetStatusResponse.fromJson and returned through the common
		// response type.
		GetStatusResponse response = new GetStatusResponse();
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
