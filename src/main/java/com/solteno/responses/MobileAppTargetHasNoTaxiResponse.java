/*
 * Reads the HasNoTarget flag after the LoginResponse fields; a null json, a missing key or a value
 * getBoolean cannot read sets response to 3 and leaves the flag false.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppTargetHasNoTaxiResponse extends LoginResponse {

	private static final String mHasNoTargetTag = "HasNoTarget";

	private boolean hasNoTarget;

	public boolean getHasNoTarget() {
		return hasNoTarget;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mHasNoTargetTag)) {
			try {
				this.hasNoTarget = json.getBoolean(mHasNoTargetTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
