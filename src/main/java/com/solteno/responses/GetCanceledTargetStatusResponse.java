package com.solteno.responses;

import org.json.JSONObject;

public class GetCanceledTargetStatusResponse extends LoginResponse {

	private static final String mTargetCancelTypeTag = "TargetCancelType";

	/**
	 * Why an order ended, sent as the constant's name.
	 */
	public enum TargetCancelTypeEnum {
		NotCanceled, Unhandled, Canceled, Done, NoCustomer, TargetActive, Handled, Deleted
	}

	/**
	 * Stays NotCanceled when the reply names no known type, so the caller shows no dialog.
	 */
	public TargetCancelTypeEnum TargetCancelType = TargetCancelTypeEnum.NotCanceled;

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);

		if (json != null && json.has(mTargetCancelTypeTag)) {
			try {
				this.TargetCancelType = TargetCancelTypeEnum.valueOf(json.getString(mTargetCancelTypeTag));
			} catch (Exception e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
