/*
 * Sends a full user record under the type AddAppUserLocallyForEkstra: name, contact, credential
 * and device fields, plus an int ekstraIdAppUser. Callers fill it through setters that return this
 * and then call toJson. Both object and array replies are read as LoginResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAppUserLocallyForEkstra implements TaxiMessage {

	private static final String mNameTag = "name";
	private static final String mSurnameTag = "surname";
	private static final String mPhoneTag = "phone";
	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	private static final String mDeviceTokenTag = "deviceToken";
	private static final String mDeviceTypeTag = "deviceType";
	private static final String mImeiTag = "imei";
	private static final String mEkstraIdAppUserTag = "ekstraIdAppUser";

	private static final String mType = "AddAppUserLocallyForEkstra";

	private String name;
	/**
	 * Each setter returns this for chaining. A String field that is never set stays null, and
	 * JSONObject.put with a null value leaves that key out of the body instead of sending null.
	 */
	public AddAppUserLocallyForEkstra setName(String name) {
		this.name = name;
		return this;
	}
	private String surname;
	public AddAppUserLocallyForEkstra setSurname(String surname) {
		this.surname = surname;
		return this;
	}
	private String phone;
	public AddAppUserLocallyForEkstra setPhone(String phone) {
		this.phone = phone;
		return this;
	}
	private String email;
	public AddAppUserLocallyForEkstra setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	public AddAppUserLocallyForEkstra setPassword(String password) {
		this.password = password;
		return this;
	}
	private String deviceToken;
	public AddAppUserLocallyForEkstra setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
		return this;
	}
	private String deviceType;
	public AddAppUserLocallyForEkstra setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		return this;
	}
	private String imei;
	public AddAppUserLocallyForEkstra setImei(String imei) {
		this.imei = imei;
		return this;
	}
	/**
	 * Because it is a primitive, toJson always writes it, as 0 when setEkstraIdAppUser was never
	 * called.
	 */
	private int ekstraIdAppUser;
	public AddAppUserLocallyForEkstra setEkstraIdAppUser(int ekstraIdAppUser) {
		this.ekstraIdAppUser = ekstraIdAppUser;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// A fresh object is built on every call, so toJson can be called again after a setter
		// changes a value.
		JSONObject o = new JSONObject();
		o.put(mNameTag, name);
		o.put(mSurnameTag, surname);
		o.put(mPhoneTag, phone);
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		o.put(mDeviceTokenTag, deviceToken);
		o.put(mDeviceTypeTag, deviceType);
		o.put(mImeiTag, imei);
		o.put(mEkstraIdAppUserTag, ekstraIdAppUser);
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
