/*
 * Requests shift statistics for the driver in IdDriver, sent under the key idDriver. An object
 * reply is read as GetVehicleShiftStatisticResponse.
 */
package com.solteno.requests;

import com.solteno.responses.GetVehicleShiftStatisticResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverShiftStatisticRequest implements TaxiMessage {

	private static final String mIdDriverTag = "idDriver";

	private static final String mType = "GetDriverShiftStatistic";

	/**
	 * Public field with no setter. As a primitive, an unassigned value goes out as 0.
	 */
	public int IdDriver;

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mIdDriverTag, IdDriver);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetVehicleShiftStatisticResponse response = new GetVehicleShiftStatisticResponse();
		response.fromJson(json);
		return response;
	}

	/**
	 * An array reply is read only as a plain LoginResponse.
	 */
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		LoginResponse response = new LoginResponse();
		response.fromJsonArray(json);
		return response;
	}

}
