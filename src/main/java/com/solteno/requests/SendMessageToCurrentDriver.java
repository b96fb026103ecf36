/*
 * Sends a text message tied to a target id under the server method SendMessageToCurrentDriver; the
 * setters chain, toJson writes the two values, and an object reply becomes a
 * SendMessageToDriverResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.SendMessageToDriverResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageToCurrentDriver implements TaxiMessage {

	private static final String mIdTargetTag = "idTarget";
	private static final String mMessageTag = "message";

	private static final String mType = "SendMessageToCurrentDriver";

	/**
	 * A primitive int, so a request built without setIdTarget sends idTarget 0 rather than leaving
	 * the key out.
	 */
	private int idTarget;
	public SendMessageToCurrentDriver setIdTarget(int idTarget) {
		this.idTarget = idTarget;
		return this;
	}
	private String message;
	public SendMessageToCurrentDriver setMessage(String message) {
		this.message = message;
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
		// A null message, unlike idTarget, is dropped by JSONObject.put, so the body then holds
		// only idTarget.
		o.put(mMessageTag, message);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		SendMessageToDriverResponse response = new SendMessageToDriverResponse();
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
