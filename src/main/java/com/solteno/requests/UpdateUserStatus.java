/*
 * Sends a user's old credentials together with new profile values under the server method
 * UpdateUserStatus. Each of the eight setters stores one value and returns this, toJson writes
 * every value under its own key, and an object reply becomes an UpdateUserStatusResponse.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.UpdateUserStatusResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserStatus implements TaxiMessage {

	private static final String mOldEmailTag = "oldEmail";
	private static final String mOldPasswordTag = "oldPassword";
	private static final String mNameTag = "name";
	private static final String mSurnameTag = "surname";
	private static final String mPhoneTag = "phone";
	private static final String mNewEmailTag = "newEmail";
	private static final String mNewPasswordTag = "newPassword";
	private static final String mIso3LanguageTag = "iso3Language";

	private static final String mType = "UpdateUserStatus";

	/**
	 * Every field starts null, and only what a caller sets reaches the body, because
	 * JSONObject.put removes a key whose value is null.
	 */
	private String oldEmail;
	public UpdateUserStatus setOldEmail(String oldEmail) {
		this.oldEmail = oldEmail;
		return this;
	}
	/**
	 * Sent as plain text inside the JSON body; toJson applies no hashing or encoding of its own.
	 */
	private String oldPassword;
	public UpdateUserStatus setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
		return this;
	}
	private String name;
	public UpdateUserStatus setName(String name) {
		this.name = name;
		return this;
	}
	private String surname;
	public UpdateUserStatus setSurname(String surname) {
		this.surname = surname;
		return this;
	}
	private String phone;
	public UpdateUserStatus setPhone(String phone) {
		this.phone = phone;
		return this;
	}
	private String newEmail;
	public UpdateUserStatus setNewEmail(String newEmail) {
		this.newEmail = newEmail;
		return this;
	}
	private String newPassword;
	public UpdateUserStatus setNewPassword(String newPassword) {
		this.newPassword = newPassword;
		return this;
	}
	private String iso3Language;
	public UpdateUserStatus setIso3Language(String iso3Language) {
		this.iso3Language = iso3Language;
		return this;
	}

	/**
	 * isGet is ignored, so the same method name is used however the task sends the request.
	 */
	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// Example: new UpdateUserStatus().setOldEmail(a).setOldPassword(b).setPhone(p).toJson()
		// yields an object with oldEmail, oldPassword and phone only; name, surname, newEmail,
		// newPassword and iso3Language are absent, not null.
		JSONObject o = new JSONObject();
		o.put(mOldEmailTag, oldEmail);
		o.put(mOldPasswordTag, oldPassword);
		o.put(mNameTag, name);
		o.put(mSurnameTag, surname);
		o.put(mPhoneTag, phone);
		o.put(mNewEmailTag, newEmail);
		o.put(mNewPasswordTag, newPassword);
		o.put(mIso3LanguageTag, iso3Language);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		UpdateUserStatusResponse response = new UpdateUserStatusResponse();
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
