package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendValidationResponse extends LoginResponse {

	private static final String mValidationStatusTag = "ValidationStatus";

	/**
	 * Starts at -1, so a reply without a status matches none of the statuses the screens test
	 * and they fall back to the result code.
	 */
	private int validationStatus = -1;

	public int getValidationStatus() {
		return validationStatus;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mValidationStatusTag)) {
			try {
				this.validationStatus = json.getInt(mValidationStatusTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
