/*
 * Sends an email and an iso3Language value under the server method ResetPassword and reads the
 * reply into a ResetPasswordResponse, whichever JSON form the reply takes.
 */
package com.solteno.requests;

import com.solteno.responses.ResetPasswordResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword implements TaxiMessage {

	private static final String mEmailTag = "email";
	private static final String mIso3LanguageTag = "iso3Language";

	private static final String mType = "ResetPassword";

	private String email;
	public ResetPassword setEmail(String email) {
		this.email = email;
		return this;
	}
	private String iso3Language;
	public ResetPassword setIso3Language(String iso3Language) {
		this.iso3Language = iso3Language;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// Unset fields stay null and JSONObject.put leaves their keys out, so a request with no
		// email set produces a body without an email key.
		JSONObject o = new JSONObject();
		o.put(mEmailTag, email);
		o.put(mIso3LanguageTag, iso3Language);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		ResetPasswordResponse response = new ResetPasswordResponse();
		response.fromJson(json);
		return response;
	}

	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		// Unlike the sibling requests, an array reply is read by the same response type as an
		// object reply.
		ResetPasswordResponse response = new ResetPasswordResponse();
		response.fromJsonArray(json);
		return response;
	}

}
