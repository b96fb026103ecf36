/*
 * Reads RegisterStatus after the LoginResponse fields; a null json, a missing key or a non-numeric
 * value sets response to 3 and leaves the status at 0.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponse extends LoginResponse {

	private static final String mRegisterStatusTag = "RegisterStatus";

	private int registerStatus;

	public int getRegisterStatus() {
		return registerStatus;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mRegisterStatusTag)) {
			try {
				this.registerStatus = json.getInt(mRegisterStatusTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
