/*
 * Asks for a route between a start coordinate and an end coordinate, with each latitude and
 * longitude set by its own chained setter. toJson writes the four values under startLat, startLon,
 * endLat and endLon. An object reply is read as GetRouteBetweenPointsResponse.
 */
package com.solteno.requests;

import com.solteno.responses.GetRouteBetweenPointsResponse;
import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRouteBetweenPoints implements TaxiMessage {

	private static final String mStartLatTag = "startLat";
	private static final String mStartLonTag = "startLon";
	private static final String mEndLatTag = "endLat";
	private static final String mEndLonTag = "endLon";

	private static final String mType = "GetRouteBetweenPoints";

	/**
	 * Coordinates are kept as Strings, so they are sent as JSON strings exactly as the caller
	 * formatted them, not as numbers. No range or format check is made here.
	 */
	private String startLat;
	public GetRouteBetweenPoints setStartLat(String startLat) {
		this.startLat = startLat;
		return this;
	}
	private String startLon;
	public GetRouteBetweenPoints setStartLon(String startLon) {
		this.startLon = startLon;
		return this;
	}
	private String endLat;
	public GetRouteBetweenPoints setEndLat(String endLat) {
		this.endLat = endLat;
		return this;
	}
	private String endLon;
	public GetRouteBetweenPoints setEndLon(String endLon) {
		this.endLon = endLon;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		// put drops the key of any coordinate left null, so a half-filled request sends fewer than
		// four keys.
		JSONObject o = new JSONObject();
		o.put(mStartLatTag, startLat);
		o.put(mStartLonTag, startLon);
		o.put(mEndLatTag, endLat);
		o.put(mEndLonTag, endLon);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetRouteBetweenPointsResponse response = new GetRouteBetweenPointsResponse();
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
