/*
 * Asks for a driver's image by a unitId, which is set through a chained setter and sent as a JSON
 * string. An object reply is read as GetDriverImageResponse.
 */
package com.solteno.requests;

import com.solteno.responses.GetDriverImageResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDriverImage implements TaxiMessage {

	private static final String mUnitIdTag = "unitId";

	private static final String mType = "GetDriverImage";

	private String unitId;
	/**
	 * Returns this for chaining. If it is never called, unitId stays null and toJson writes an
	 * empty object, because put with a null value removes the key.
	 */
	public GetDriverImage setUnitId(String unitId) {
		this.unitId = unitId;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mUnitIdTag, unitId);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetDriverImageResponse response = new GetDriverImageResponse();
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
