/*
 * Reads an int under EkstraIdAppUser on top of the LoginResponse fields; a null json, a missing
 * key or a non-numeric value sets response to 3 and leaves the id at 0.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAnonymousAppUserLocallyForEkstraResponse extends LoginResponse {

	private static final String mEkstraIdAppUserTag = "EkstraIdAppUser";

	private int ekstraIdAppUser;

	public int getEkstraIdAppUser() {
		return ekstraIdAppUser;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mEkstraIdAppUserTag)) {
			try {
				this.ekstraIdAppUser = json.getInt(mEkstraIdAppUserTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
