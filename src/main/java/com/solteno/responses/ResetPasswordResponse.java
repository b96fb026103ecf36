/*
 * Interprets a password reset reply. An object with a ResetStatus key sets resetStatus, which is
 * compared against the three RESET_STATUS constants; a missing key or a null object sets response
 * to 3. An array reply, when the base array parse leaves response at 0, always yields
 * RESET_STATUS_UNABLE_SEND without reading the array.
 */
package com.solteno.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordResponse extends LoginResponse {

	private static final String TAG = "ResetPasswordResponse";
	
	public static final int RESET_STATUS_SEND = 0;
	public static final int RESET_STATUS_UNABLE_SEND = 1;
	public static final int RESET_STATUS_NOUSER = 2;
	
	
	public int getResetStatus() {
		return resetStatus;
	}
	
	// -1 until a reply sets it, so a failed request is not taken for a sent reset.
	private int resetStatus = -1;
	private static final String mResetStatusTag = "ResetStatus";
	
	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		
		if (json != null && json.has(mResetStatusTag)){
			try {
				this.resetStatus = json.getInt(mResetStatusTag);
			} catch (JSONException e) {
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}
	@Override
	public void fromJsonArray(JSONArray json) {
		super.fromJsonArray(json);
		
		if (response == 0){
			try {
				
				this.resetStatus = RESET_STATUS_UNABLE_SEND;
				
			} catch (Exception e){
				this.response = 3;
			}
		} else {
			this.response = 3;
		}
	}

}
