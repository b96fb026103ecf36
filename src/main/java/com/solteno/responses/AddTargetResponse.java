package com.solteno.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTargetResponse extends LoginResponse {

	private static final String mTargetStatusTag = "TargetStatus";
	private static final String mIdTargetTag = "IdTarget";
	private static final String mTargetTimeOfArrivalTag = "TargetTimeOfArrival";

	/**
	 * Values expected in TargetStatus: 0 added, 2 out of the service area, 3 only the time of
	 * arrival was sent back.
	 */
	private int targetStatus;
	private int idTarget;
	private String targetTimeOfArrival;

	public int getTargetStatus() {
		return targetStatus;
	}
	public int getIdTarget() {
		return idTarget;
	}
	public String getTargetTimeOfArrival() {
		return targetTimeOfArrival;
	}

	/**
	 * TargetStatus is required; IdTarget and TargetTimeOfArrival are optional.
	 */
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mTargetStatusTag)) {
			try {
				this.targetStatus = json.getInt(mTargetStatusTag);
				this.idTarget = json.optInt(mIdTargetTag, 0);
				this.targetTimeOfArrival = json.optString(mTargetTimeOfArrivalTag, "");
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
