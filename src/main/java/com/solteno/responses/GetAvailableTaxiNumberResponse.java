/*
 * Reads the Free count after the LoginResponse fields; a null json, a missing key or a non-numeric
 * value sets response to 3 and leaves free at 0.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAvailableTaxiNumberResponse extends LoginResponse {

	private static final String mFreeTag = "Free";

	private int free;

	public int getFree() {
		return free;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mFreeTag)) {
			try {
				this.free = json.getInt(mFreeTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
