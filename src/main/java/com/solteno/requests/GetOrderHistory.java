/*
 * Builds the request for a user's order history. Email and password are set through chained
 * setters, then toJson writes them, first passing each through RijndaelHelper.Encrypt when
 * AppSettings turns that on. Object and array replies are both parsed into
 * GetOrderHistoryResponse, through fromJson or fromJsonArray respectively.
 */
package com.solteno.requests;

import com.solteno.model.RijndaelHelper;
import com.solteno.responses.GetOrderHistoryResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.util.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderHistory implements TaxiMessage {

	
	private static final String mEmailTag = "email";
	private static final String mPasswordTag = "password";
	
	/**
	 * The wire type name differs from the class name; the server receives "GetAppUserHistory".
	 */
	private static final String mType = "GetAppUserHistory";
	
	
	private String email;
	public String getEmail() {
		return email;
	}
	public GetOrderHistory setEmail(String email) {
		this.email = email;
		return this;
	}
	
	
	private String password;
	public String getPassword() {
		return password;
	}
	public GetOrderHistory setPassword(String password) {
		this.password = password;
		return this;
	}
	
	
		
	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// The setting is read each time a body is built, so changing it affects the next body.
		// Both fields take the same form, never one encrypted and one plain.
		if (AppSettings.getEnableRijndaelEncryption()){
			o.put(mEmailTag, RijndaelHelper.Encrypt(email));
			o.put(mPasswordTag, RijndaelHelper.Encrypt(password));
		} else {
			o.put(mEmailTag, email);
			o.put(mPasswordTag, password);
		}
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetOrderHistoryResponse response = new GetOrderHistoryResponse();
		response.fromJson(json);
		return response;
	}
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		GetOrderHistoryResponse response = new GetOrderHistoryResponse();
		response.fromJsonArray(json);
		return response;
	}
	
}
