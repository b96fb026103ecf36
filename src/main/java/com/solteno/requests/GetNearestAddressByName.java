/*
 * Looks up addresses near a typed name, sent under the key address. Both object and array replies
 * are read into GetNearestAddressByNameResponseArray, so callers get the same type either way.
 */
package com.solteno.requests;

import com.solteno.model.GetNearestAddressByNameResponseArray;
import com.solteno.responses.TaxiMessageResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearestAddressByName implements TaxiMessage {

	private static final String mAddressTag = "address";

	private static final String mType = "GetNearestAddressByName";

	private String address;
	/**
	 * Returns this for chaining. A null address leaves the body as an empty object.
	 */
	public GetNearestAddressByName setAddress(String address) {
		this.address = address;
		return this;
	}

	@Override
	public String getType(boolean isGet) {
		return mType;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(mAddressTag, address);
		return o.toString();
	}

	/**
	 * Both replies are read into the same class, since the search screen casts every reply to it.
	 */
	@Override
	public TaxiMessageResponse parseResponseFromJson(JSONObject json) {
		GetNearestAddressByNameResponseArray response = new GetNearestAddressByNameResponseArray();
		response.fromJson(json);
		return response;
	}

	@Override
	public TaxiMessageResponse parseResponseFromJsonArray(JSONArray json) {
		GetNearestAddressByNameResponseArray response = new GetNearestAddressByNameResponseArray();
		response.fromJsonArray(json);
		return response;
	}

}
