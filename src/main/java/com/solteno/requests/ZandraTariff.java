/*
 * Sends a start and an end coordinate pair under the server method ZandraTariff and reads an
 * object reply into a ZandraTariffResponse; four chained setters store the coordinates and toJson
 * writes them.
 */
package com.solteno.requests;

import com.solteno.responses.LoginResponse;
import com.solteno.responses.TaxiMessageResponse;
import com.solteno.responses.ZandraTariffResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZandraTariff implements TaxiMessage {

	private static final String mLatStartTag = "latStart";
	private static final String mLonStartTag = "lonStart";
	private static final String mLatEndTag = "latEnd";
	private static final String mLonEndTag = "lonEnd";

	private static final String mType = "ZandraTariff";

	/**
	 * Boxed Double rather than double, so an unset coordinate is null and is left out of the body
	 * instead of being sent as 0.
	 */
	private Double latStart;
	public ZandraTariff setLatStart(Double latStart) {
		this.latStart = latStart;
		return this;
	}
	private Double lonStart;
	public ZandraTariff setLonStart(Double lonStart) {
		this.lonStart = lonStart;
		return this;
	}
	private Double latEnd;
	public ZandraTariff setLatEnd(Double latEnd) {
		this.latEnd = latEnd;
		return this;
	}
	private Double lonEnd;
	public ZandraTariff setLonEnd(Double lonEnd) {
		this.lonEnd = lonEnd;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// A boxed Double goes to put(String, Object), which drops null and throws JSONException
		// for NaN or infinite values, so toJson fails on such a coordinate.
		o.put(mLatStartTag, latStart);
		o.put(mLonStartTag, lonStart);
		o.put(mLatEndTag, latEnd);
		o.put(mLonEndTag, lonEnd);
		return o.toString();
	}

	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		ZandraTariffResponse response = new ZandraTariffResponse();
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
