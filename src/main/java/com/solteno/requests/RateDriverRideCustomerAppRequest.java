/*
 * Sends a rating for the order idTarget, together with imei, a free-text note and a float rating.
 * The reply, whether an object or an array, is read as LoginResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateDriverRideCustomerAppRequest implements TaxiMessage {

	private static final String mIdTargetTag = "idTarget";
	private static final String mImeiTag = "imei";
	private static final String mNoteTag = "note";
	private static final String mRatingTag = "rating";

	private static final String mType = "RateDriverRideCustomerApp";

	/**
	 * A primitive, so it is sent as 0 if setIdTarget is never called.
	 */
	private int idTarget;
	public RateDriverRideCustomerAppRequest setIdTarget(int idTarget) {
		this.idTarget = idTarget;
		return this;
	}
	private String imei;
	public RateDriverRideCustomerAppRequest setImei(String imei) {
		this.imei = imei;
		return this;
	}
	private String note;
	public RateDriverRideCustomerAppRequest setNote(String note) {
		this.note = note;
		return this;
	}
	/**
	 * No range is enforced here. org.json rejects non-finite numbers, so put throws JSONException
	 * for a NaN or infinite rating.
	 */
	private float rating;
	public RateDriverRideCustomerAppRequest setRating(float rating) {
		this.rating = rating;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mIdTargetTag, idTarget);
		o.put(mImeiTag, imei);
		// A null note removes the key, so a rating without a note sends three keys.
		o.put(mNoteTag, note);
		o.put(mRatingTag, rating);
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
