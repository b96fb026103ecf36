/*
 * Sends an Android id and a token under the server method UpdateFirebaseInstanceId; both values
 * are fixed at construction and written by toJson, and an object reply becomes an
 * UpdateFirebaseInstanceIdResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UpdateFirebaseInstanceIdResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFirebaseInstanceId implements TaxiMessage {

	private static final String mAndroidIdTag = "androidId";
	private static final String mTokenTag = "token";

	private static final String mType = "UpdateFirebaseInstanceId";

	/**
	 * Set only by the constructor; the class has no setters, so sending a changed token needs a
	 * new request object.
	 */
	private String androidId;
	private String token;

	public UpdateFirebaseInstanceId(String androidId, String token) {
		this.androidId = androidId;
		this.token = token;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// A null argument given to the constructor is dropped by JSONObject.put, leaving that key
		// out of the body.
		o.put(mAndroidIdTag, androidId);
		o.put(mTokenTag, token);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		UpdateFirebaseInstanceIdResponse response = new UpdateFirebaseInstanceIdResponse();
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
