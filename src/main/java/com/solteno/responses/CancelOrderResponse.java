/*
 * Reads CancelOrderStatus after the LoginResponse fields; if the json is null, the key is missing
 * or the value cannot be read as an int, response becomes 3 and the status stays 0.
 */
package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderResponse extends LoginResponse {

	private static final String mCancelOrderStatusTag = "CancelOrderStatus";

	private int cancelOrderStatus;

	public int getCancelOrderStatus() {
		return cancelOrderStatus;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mCancelOrderStatusTag)) {
			try {
				this.cancelOrderStatus = json.getInt(mCancelOrderStatusTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
