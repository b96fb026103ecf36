/*
 * Requests the active vehicles for the account in the public Email and Password fields, which are
 * written under the keys email and password. An object reply is read as GetActiveVehiclesResponse.
 */
package com.solteno.requests;

import com.solteno.responses.GetActiveVehiclesResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActiveVehiclesRequest implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";

	private static final String mType = "GetActiveVehicles";

	/**
	 * Assigned directly rather than through chained setters. A null value makes org.json drop the
	 * key, so the body can arrive without email or password.
	 */
	public String Email;
	public String Password;

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mEmailTag, Email);
		o.put(mPasswordTag, Password);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetActiveVehiclesResponse response = new GetActiveVehiclesResponse();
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
