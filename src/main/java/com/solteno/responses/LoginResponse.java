package com.solteno.responses;

import org.json.JSONObject;

public class LoginResponse extends TaxiMessageResponse {

	private static final String mLoginStatusTag = "LoginStatus";
	private static final String mNameTag = "Name";
	private static final String mLastnameTag = "Lastname";
	private static final String mPhoneTag = "Phone";
	private static final String mIdAppUserTag = "IdAppUser";

	private int loginStatus;
	private String name;
	private String lastname;
	private String phone;
	private int idAppUser;

	public int getLoginStatus() {
		return loginStatus;
	}
	public String getName() {
		return name;
	}
	public String getLastname() {
		return lastname;
	}
	public String getPhone() {
		return phone;
	}
	public int getIdAppUser() {
		return idAppUser;
	}

	/**
	 * Every key is optional, so any object leaves response at 0; the subclasses check their own
	 * keys. Only a login reply carries the user's details.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null) {
			this.loginStatus = json.optInt(mLoginStatusTag, 0);
			this.name = json.optString(mNameTag, "");
			this.lastname = json.optString(mLastnameTag, "");
			this.phone = json.optString(mPhoneTag, "");
			this.idAppUser = json.optInt(mIdAppUserTag, 0);
		}
	}

}
