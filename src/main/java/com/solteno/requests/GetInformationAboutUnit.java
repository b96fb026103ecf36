/*
 * Builds a request carrying one unit id under the "unitId" key. An object reply becomes a
 * GetInformationAboutUnitResponse, while an array reply goes only through the plain LoginResponse
 * array parse.
 */
package com.solteno.requests;

import com.solteno.responses.GetInformationAboutUnitResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInformationAboutUnit implements TaxiMessage {

	
	private static final String mUnitIdTag = "unitId";
	
	private static String mType = "GetInformationAboutUnit";
	
	private String unitId;
	public String getUnitId() {
		return unitId;
	}
	/**
	 * Returns this so the setter can be chained after construction.
	 */
	public GetInformationAboutUnit setUnitId(String unitId) {
		this.unitId = unitId;
		return this;
	}
	
	
	public GetInformationAboutUnit(String unitId)
    {
        this.unitId = unitId;
    }
		
	/**
	 * The isGet flag is ignored; the same type name is returned either way.
	 */
	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// The body is a single-key object, e.g. unit id "42" gives {"unitId":"42"}.
		o.put(mUnitIdTag, unitId);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetInformationAboutUnitResponse response = new GetInformationAboutUnitResponse();
		response.fromJson(json);
		return response;
	}
	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		LoginResponse response = new LoginResponse();
		response.fromJsonArray(json);
		return response;
	}

	
}
