package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserStatusResponse extends LoginResponse {

	private static final String mUserStatusTag = "UserStatus";

	/**
	 * Starts at -1, so a reply without a status matches none of the statuses the screens test
	 * and they fall back to the result code.
	 */
	private int userStatus = -1;

	public int getUserStatus() {
		return userStatus;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mUserStatusTag)) {
			try {
				this.userStatus = json.getInt(mUserStatusTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
