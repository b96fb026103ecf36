/*
 * Fetches the messages for a ride by sending idTarget, and reads an object reply as
 * GetMessagesForCurrentRideResponse.
 */
package com.solteno.requests;

import com.solteno.responses.GetMessagesForCurrentRideResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesForCurrentRide implements TaxiMessage {

	private static final String mIdTargetTag = "idTarget";

	private static final String mType = "GetMessagesForCurrentRide";

	/**
	 * Held as a String, so toJson writes idTarget as a JSON string, unlike the int idTarget in
	 * RateDriverRideCustomerAppRequest. If it is unset, it is null and the key is omitted.
	 */
	private String idTarget;
	public GetMessagesForCurrentRide setIdTarget(String idTarget) {
		this.idTarget = idTarget;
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
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetMessagesForCurrentRideResponse response = new GetMessagesForCurrentRideResponse();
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
