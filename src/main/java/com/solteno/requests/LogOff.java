/*
 * Sends email and password under the type LogOff and reads an object reply as LogOffResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LogOffResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogOff implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";

	private static final String mType = "LogOff";

	private String email;
	/**
	 * Returns this for chaining. An unset email or password is null, and put drops that key from
	 * the body.
	 */
	public LogOff setEmail(String email) {
		this.email = email;
		return this;
	}
	private String password;
	public LogOff setPassword(String password) {
		this.password = password;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// Unlike Login, the body carries only the credentials and no device fields.
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mPasswordTag, password);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		LogOffResponse response = new LogOffResponse();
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
