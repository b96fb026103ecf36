package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every reply. response is 0 when the reply was read, 1 when the server could not be
 * reached and 3 when the reply lacked what the parser needs.
 */
public class TaxiMessageResponse {

	protected int response;

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public void fromJson(JSONObject json) {
		if (json == null) {
			this.response = 3;
		}
	}

	public void fromJsonArray(JSONArray json) {
		if (json == null) {
			this.response = 3;
		}
	}

}
