/*
 * Registers a new account. Name, contact, credential, device and iso3Language fields are set
 * through chained setters, and toJson writes them under lower-case keys. An object reply is read
 * as RegisterResponse. Email and password are the only fields with getters, so callers can read
 * them back after building the request.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.RegisterResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register implements TaxiMessage {

	private static final String mNameTag = "name";
	private static final String mSurnameTag = "surname";
	private static final String mPhoneTag = "phone";
	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	private static final String mDeviceTokenTag = "deviceToken";
	private static final String mDeviceTypeTag = "deviceType";
	private static final String mImeiTag = "imei";
	private static final String mIso3LanguageTag = "iso3Language";

	private static final String mType = "Register";

	private String name;
	/**
	 * Setters return this for chaining. Any String left null has its key dropped by put, so
	 * optional fields can simply be skipped.
	 */
	public Register setName(String name) {
		this.name = name;
		return this;
	}
	private String surname;
	public Register setSurname(String surname) {
		this.surname = surname;
		return this;
	}
	private String phone;
	public Register setPhone(String phone) {
		this.phone = phone;
		return this;
	}
	private String email;
	/**
	 * Returns the value last passed to setEmail, or null if it was never called.
	 */
	public String getEmail() {
		return email;
	}
	public Register setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	/**
	 * Returns the password exactly as it was set.
	 */
	public String getPassword() {
		return password;
	}
	public Register setPassword(String password) {
		this.password = password;
		return this;
	}
	private String deviceToken;
	public Register setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
		return this;
	}
	private String deviceType;
	public Register setDeviceType(String deviceType) {
		this.deviceType = deviceType;
		return this;
	}
	private String imei;
	public Register setImei(String imei) {
		this.imei = imei;
		return this;
	}
	/**
	 * Sent as given under the key iso3Language; no length or code check is made here.
	 */
	private String iso3Language;
	public Register setIso3Language(String iso3Language) {
		this.iso3Language = iso3Language;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mNameTag, name);
		o.put(mSurnameTag, surname);
		o.put(mPhoneTag, phone);
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		o.put(mDeviceTokenTag, deviceToken);
		o.put(mDeviceTypeTag, deviceType);
		o.put(mImeiTag, imei);
		o.put(mIso3LanguageTag, iso3Language);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		RegisterResponse response = new RegisterResponse();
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
