/*
 * Asks the server method UserHasCompanyOrders about one email address; the single setter chains,
 * toJson writes the email, and an object reply becomes a UserHasCompanyOrdersResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UserHasCompanyOrdersResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHasCompanyOrders implements TaxiMessage {

	private static final String mEmailTag = "email";

	private static final String mType = "UserHasCompanyOrders";

	private String email;
	public UserHasCompanyOrders setEmail(String email) {
		this.email = email;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// When no email was set, put drops the null value and the body is "{}".
		o.put(mEmailTag, email);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		UserHasCompanyOrdersResponse response = new UserHasCompanyOrdersResponse();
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
