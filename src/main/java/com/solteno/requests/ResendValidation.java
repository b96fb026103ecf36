/*
 * Sends an email and an iso3Language value under the server method ResendValidation: the chained
 * setters store the two values, toJson writes them under fixed keys, and an object reply becomes a
 * ResendValidationResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.ResendValidationResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResendValidation implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mIso3LanguageTag = "iso3Language";

	private static final String mType = "ResendValidation";

	private String email;
	/**
	 * Each setter returns this, so a request is built in one chain such as new
	 * ResendValidation().setEmail(e).setIso3Language(l).
	 */
	public ResendValidation setEmail(String email) {
		this.email = email;
		return this;
	}
	private String iso3Language;
	public ResendValidation setIso3Language(String iso3Language) {
		this.iso3Language = iso3Language;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// A field left null is dropped by JSONObject.put, so that key is missing from the body
		// rather than sent as null.
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mIso3LanguageTag, iso3Language);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		ResendValidationResponse response = new ResendValidationResponse();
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
