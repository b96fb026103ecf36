/*
 * Reads a reply that carries a Success flag: the inherited fields first, then Success; a missing
 * or non-boolean flag sets response to 3.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageToDriverResponse extends LoginResponse {

	private static final String mSuccessTag = "Success";

	public boolean Success;

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mSuccessTag)) {
			try {
				this.Success = json.getBoolean(mSuccessTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
