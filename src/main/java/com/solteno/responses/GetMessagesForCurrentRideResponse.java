package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesForCurrentRideResponse extends LoginResponse {

	private static final String mMessagingListTag = "MessagingList";

	/**
	 * The messages of the current ride as sent, each with IdSms, SmsMessage and FromDriver; null
	 * when the reply has none.
	 */
	public JSONArray MessagingList;

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mMessagingListTag)) {
			try {
				this.MessagingList = json.getJSONArray(mMessagingListTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
