/*
 * Reads a reply holding a UserHasCompanyOrders flag on top of the inherited fields, setting
 * response to 3 when the flag is missing or not a boolean.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHasCompanyOrdersResponse extends LoginResponse {

	private static final String mUserHasCompanyOrdersTag = "UserHasCompanyOrders";

	/**
	 * Stays false on a missing or malformed key, so a caller should check getResponse before
	 * trusting it.
	 */
	private boolean userHasCompanyOrders;

	public boolean getUserHasCompanyOrders() {
		return userHasCompanyOrders;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mUserHasCompanyOrdersTag)) {
			try {
				this.userHasCompanyOrders = json.getBoolean(mUserHasCompanyOrdersTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
